/*
 * The Builder collects layout, gravity, window animation, size and cancelability, and show()
 * applies them in one pass. It creates the dialog with BaseDialogStyle, sets the content view,
 * adjusts the window and shows it. The constructor is private, so a dialog only comes from show()
 * and already has its content when callers use getView or setOnclickListener.
 */
package com.zalderix.baselibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalderix.baselibrary.R;

/**
 * 自定义布局的对话框，用 Builder 创建并显示
 */
public class AlertDialog extends Dialog {

    private AlertDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
    }

    /**
     * 布局中没有该 id 时返回 null
     */
    public <T extends View> T getView(int viewId) {
        // The cast to T is unchecked, so asking for the wrong view type fails with
        // ClassCastException where the result is assigned.
        return findViewById(viewId);
    }

    /**
     * 布局中没有该 id 时忽略
     */
    public void setOnclickListener(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Defaults to 0, which names no layout, so setContentView must be called before show().
         */
        private int mLayoutId;
        private boolean mCancelable = true;
        private int mGravity = Gravity.CENTER;
        /**
         * 0 means no custom animation, and show() then leaves the window animation given by the
         * style.
         */
        private int mAnimations;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        /**
         * 居中显示，isAnimation 为 true 时带弹出动画
         */
        public Builder fromcenter(boolean isAnimation) {
            mGravity = Gravity.CENTER;
            // Passing false resets the animation to 0, undoing an animation set by an earlier
            // call.
            mAnimations = isAnimation ? android.R.style.Animation_Dialog : 0;
            return this;
        }

        /**
         * 从底部显示，isAnimation 为 true 时从底部滑入
         */
        public Builder frombottom(boolean isAnimation) {
            mGravity = Gravity.BOTTOM;
            mAnimations = isAnimation ? android.R.style.Animation_InputMethod : 0;
            return this;
        }

        /**
         * 宽度充满屏幕
         */
        public Builder fullWidth() {
            // Only the width changes; the height stays as set, WRAP_CONTENT by default.
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        /**
         * 宽高（px）
         */
        public Builder setWithAndHeight(int width, int height) {
            // Takes raw pixels or LayoutParams constants, and replaces any width set earlier by
            // fullWidth.
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(mContext);
            dialog.setContentView(mLayoutId);
            dialog.setCancelable(mCancelable);
            Window window = dialog.getWindow();
            window.setGravity(mGravity);
            // The size is applied here, so whichever of fullWidth and setWithAndHeight was called
            // last decides the width.
            window.setLayout(mWidth, mHeight);
            if (mAnimations != 0) {
                window.setWindowAnimations(mAnimations);
            }
            dialog.show();
            return dialog;
        }
    }
}
