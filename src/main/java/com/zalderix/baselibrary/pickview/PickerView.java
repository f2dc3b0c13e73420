/*
 * onDraw paints the rows within reach of the center, with mSelected in the middle shifted by
 * mOffset, shrinking and fading each row with its distance from the center. Dragging adds finger
 * movement to mOffset and steps mSelected whenever the offset passes half a row. On release or
 * cancel the offset returns to 0 and the listener receives the selected text. setData resets the
 * selection to the first item.
 */
package com.zalderix.baselibrary.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动，松手后停在最近的一项并回调 onSelect
 */
public class PickerView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_SELECTED = 0xff333333;
    private static final int COLOR_NORMAL = 0xff999999;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final float mItemHeight;
    /**
     * setData stores the caller's list itself, so later changes to that list show on the next
     * draw. The list must not be null.
     */
    private List<String> mData = new ArrayList<>();
    private int mSelected;
    // 拖动中的偏移量（px），向下为正
    private float mOffset;
    private float mLastY;
    private onSelectListener mListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        // Each row is 2.2 text sizes tall. For example, 18sp at a scaled density of 3 is 54px,
        // giving rows of 118.8px.
        mItemHeight = mTextSize * 2.2f;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * 选中与 text 相同的一项（不回调）；没有则不变
     */
    public void setSelected(String text) {
        int index = mData.indexOf(text);
        if (index >= 0) {
            mSelected = index;
            mOffset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is five rows, e.g. 5 x 118.8 = 594px. resolveSize lets an exact
        // spec, or a smaller at-most spec, win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Rows that fit above the center, plus one, so partly visible edge rows are drawn too. A
        // 594px view gives centerY 297 and half 3.
        int half = (int) (centerY / mItemHeight) + 1;
        for (int i = -half; i <= half; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            // 离中心越远字越小、越淡
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (centerY + mItemHeight));
            mPaint.setTextSize(mTextSize * (0.7f + 0.3f * scale));
            mPaint.setColor(i == 0 ? COLOR_SELECTED : COLOR_NORMAL);
            // setAlpha after setColor replaces the color's own alpha, so both colors fade the same
            // way.
            mPaint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent centers the glyphs
            // vertically on y.
            canvas.drawText(mData.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the change since the last event is added, which is why mLastY is refreshed
                // on every move.
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // 拖过半项就换到相邻一项
                while (mOffset > mItemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    // For example, with rows of 118.8 an offset of 70 steps back one item and
                    // leaves -48.8. At the first item the loop stops and the offset keeps growing.
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffset += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the partial offset makes the selection whichever row was nearest when
                // the finger lifted.
                mOffset = 0;
                invalidate();
                if (mListener != null && !mData.isEmpty()) {
                    // Fires on every release, even when the selection did not change, including a
                    // plain tap.
                    mListener.onSelect(mData.get(mSelected));
                }
                break;
        }
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving.
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
