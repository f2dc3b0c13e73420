// Stand-in for MPAndroidChart 3.0.x's IMarker (a chart renderer): what a chart shows at a highlighted value. Nothing is
// drawn or highlighted here, so it declares nothing.
package com.github.mikephil.charting.components;

public interface IMarker {
}
