/*
 * Contract the picture grid calls to draw each thumbnail at a requested pixel size.
 */
package com.zalderix.framelibrary.pictureselector.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 类描述：图片选择器的图片加载器，由使用方实现
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
