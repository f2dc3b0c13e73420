/*
 * Title bar built from a Builder and inserted as the first child of the Activity's content view.
 * The constructor takes the root view of the content, wraps it in a vertical LinearLayout when
 * needed and inflates frame_navigation_bar at index 0. applyView then fills in the title, back and
 * right-text views from the Builder. It reads the content view, so it must be built after
 * setContentView, as in BaseSkinActivity.initTitle.
 */
package com.zalderix.framelibrary.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderix.baselibrary.navigationbar.INavigationBar;
import com.zalderix.framelibrary.R;

/**
 * 类描述：默认标题栏，插入到 Activity 内容布局的顶部
 */
public class DefaultNavigationBar implements INavigationBar {

    private final Builder mBuilder;
    private final View mBarView;

    private DefaultNavigationBar(Builder builder) {
        mBuilder = builder;
        // The context must be an Activity; any other context fails with ClassCastException.
        Activity activity = (Activity) builder.mContext;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout passed to
        // setContentView.
        View root = content.getChildAt(0);
        LinearLayout parent;
        // A vertical LinearLayout root is used as it is, so the bar simply stacks above its
        // existing children.
        if (root instanceof LinearLayout && ((LinearLayout) root).getOrientation() == LinearLayout.VERTICAL) {
            parent = (LinearLayout) root;
        } else {
            // 根布局不是竖直 LinearLayout 时，用一个竖直 LinearLayout 包起来
            parent = new LinearLayout(activity);
            parent.setOrientation(LinearLayout.VERTICAL);
            content.removeView(root);
            content.addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A height of 0 with weight 1 makes the old root fill all the space below the bar.
            parent.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // Inflated with the parent so the bar's layout params apply, but not attached until
        // addView puts it at index 0, above everything else.
        mBarView = LayoutInflater.from(activity).inflate(bindLayoutId(), parent, false);
        parent.addView(mBarView, 0);
        applyView();
    }

    @Override
    public int bindLayoutId() {
        return R.layout.frame_navigation_bar;
    }

    @Override
    public void applyView() {
        ((TextView) mBarView.findViewById(R.id.title)).setText(mBuilder.mTitle);
        View back = mBarView.findViewById(R.id.back);
        // A null listener leaves the back view with no click action.
        back.setOnClickListener(mBuilder.mLeftClickListener);
        if (mBuilder.mHideLeftIcon) {
            // INVISIBLE rather than GONE keeps the back view's space, so the rest of the bar does
            // not shift.
            back.setVisibility(View.INVISIBLE);
        }
        TextView rightText = (TextView) mBarView.findViewById(R.id.right_text);
        // Without right text, the view keeps the visibility and text its layout gives it and gets
        // no listener.
        if (mBuilder.mRightText != null) {
            rightText.setText(mBuilder.mRightText);
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(mBuilder.mRightClickListener);
        }
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mRightText;
        private View.OnClickListener mLeftClickListener;
        private View.OnClickListener mRightClickListener;
        private boolean mHideLeftIcon;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setLeftClickListener(View.OnClickListener listener) {
            mLeftClickListener = listener;
            return this;
        }

        public Builder setRightText(String text) {
            mRightText = text;
            return this;
        }

        public Builder setRightClickListener(View.OnClickListener listener) {
            mRightClickListener = listener;
            return this;
        }

        public Builder hideLeftIcon() {
            mHideLeftIcon = true;
            return this;
        }

        /**
         * Each call builds and inserts a new bar, so calling it twice puts two bars at the top.
         */
        public DefaultNavigationBar builder() {
            return new DefaultNavigationBar(this);
        }
    }
}
