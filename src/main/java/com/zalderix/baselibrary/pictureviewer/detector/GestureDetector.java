/*
 * A detector takes MotionEvents through onTouchEvent, reports to the OnGestureListener it was
 * given, and says whether it is scaling.
 */
package com.zalderix.baselibrary.pictureviewer.detector;

import android.view.MotionEvent;

import com.zalderix.baselibrary.pictureviewer.listener.OnGestureListener;

public interface GestureDetector {

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

}
