// Stand-in for MPAndroidChart 3.0.x's YAxis (a chart renderer): a y axis and its top space.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float mSpacePercentTop;

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }
}
