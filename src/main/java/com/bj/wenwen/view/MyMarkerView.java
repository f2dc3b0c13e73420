/*
 * Passes its context and layout straight to MarkerView and adds no drawing or content logic of its
 * own.
 */
package com.bj.wenwen.view;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * 曲线图上选中点的标记，布局为 custom_marker_view。
 */
public class MyMarkerView extends MarkerView {

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
