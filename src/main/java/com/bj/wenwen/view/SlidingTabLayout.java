/*
 * Hides TabLayout's built-in indicator and paints its own 2dp accent bar after the children are
 * drawn. redrawIndicator stores a page position and scroll fraction and invalidates the view.
 * dispatchDraw then interpolates the bar's edges between that tab and the next.
 */
package com.bj.wenwen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bj.wenwen.R;

/**
 * TabLayout that draws its own indicator, moved by the pager's scroll through redrawIndicator.
 */
public class SlidingTabLayout extends TabLayout {

    private Paint mIndicatorPaint;
    private int mIndicatorHeight;
    /**
     * Starts at 0, so the bar sits under the first tab until redrawIndicator is called.
     */
    private int mPosition;
    private float mPositionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Height 0 hides the built-in indicator, so only the bar drawn in dispatchDraw shows.
        setSelectedTabIndicatorHeight(0);
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // 2dp converted to pixels and truncated; at density 2.75 this gives 5.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void redrawIndicator(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The first child is cast to the tab strip, whose children are the tab views in order.
        ViewGroup strip = (ViewGroup) getChildAt(0);
        View tab = strip.getChildAt(mPosition);
        // A position beyond the tab count draws nothing.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between two pages the indicator slides towards the next tab
        View next = strip.getChildAt(mPosition + 1);
        if (next != null && mPositionOffset > 0) {
            // For example, a tab at 0..100, the next at 100..220 and offset 0.25 give left 25 and
            // right 130.
            left += (next.getLeft() - left) * mPositionOffset;
            right += (next.getRight() - right) * mPositionOffset;
        }
        // Tab edges are relative to the strip, so the strip's left is added. The bar fills the
        // bottom mIndicatorHeight pixels of this view.
        canvas.drawRect(strip.getLeft() + left, getHeight() - mIndicatorHeight, strip.getLeft() + right, getHeight(), mIndicatorPaint);
    }
}
