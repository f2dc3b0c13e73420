// Stand-in for MPAndroidChart 3.0.x's Description (a chart renderer): the chart's description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
