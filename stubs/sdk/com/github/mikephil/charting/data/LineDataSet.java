// Stand-in for MPAndroidChart 3.0.x's LineDataSet (a chart renderer): a data set with its line settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float mLineWidth;
    private float mCircleRadius;
    private float mCubicIntensity;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setCubicIntensity(float intensity) {
        mCubicIntensity = intensity;
    }
}
