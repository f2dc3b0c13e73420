/*
 * Full-screen pager that shows each address in a PictureConfig as one page loaded by Glide.
 * Callers go through startActivity, which puts the config into the Intent, and onCreate reads it
 * back. onCreate then attaches an ImageAdapter over the config list, jumps to the start page and
 * keeps a "current/total" label updated from the page-change listener. The adapter and the label
 * both read mConfig, so it has to be assigned before the adapter is set.
 */
package com.zalderix.baselibrary.pictureviewer.ui.activityorfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderix.baselibrary.R;
import com.bumptech.glide.Glide;
import com.zalderix.baselibrary.pictureviewer.config.PictureConfig;

/**
 * 左右翻页查看大图
 */
public class ImagePagerActivity extends Activity {
    /**
     * Extra key shared by startActivity and onCreate; both sides must use the same key.
     */
    private static final String EXTRA_CONFIG = "picture_config";

    private PictureConfig mConfig;
    private TextView mTvNumber;

    public static void startActivity(Context context, PictureConfig config) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // PictureConfig is Serializable, so the whole object travels as one serializable extra.
        intent.putExtra(EXTRA_CONFIG, config);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_image_pager);
        mConfig = (PictureConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        mTvNumber = findViewById(R.id.base_tv_number);
        ViewPager pager = findViewById(R.id.base_pager);
        pager.setAdapter(new ImageAdapter());
        // The listener is added before setCurrentItem, and showNumber is also called directly
        // below to cover a start page where no page change fires, such as position 0.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
        pager.setCurrentItem(mConfig.position);
        // Visibility is only ever raised here; when isShowNumber is false the label keeps the
        // visibility the layout gives it, although its text is still updated.
        if (mConfig.isShowNumber) {
            mTvNumber.setVisibility(View.VISIBLE);
        }
        showNumber(mConfig.position);
    }

    private void showNumber(int position) {
        // Positions are zero-based, so the third of five images reads "3/5".
        mTvNumber.setText((position + 1) + "/" + mConfig.list.size());
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mConfig.list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is made for every page and destroyItem only detaches it, so views
            // are not reused between pages.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ImagePagerActivity.this).load(mConfig.list.get(position))
                    .placeholder(mConfig.placeHolder).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
