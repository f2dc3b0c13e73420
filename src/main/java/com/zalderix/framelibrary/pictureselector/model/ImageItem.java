/*
 * Serializable holder of one chosen image path, sent back in the result intent.
 */
package com.zalderix.framelibrary.pictureselector.model;

import java.io.Serializable;

/**
 * 类描述：选中的图片
 */
public class ImageItem implements Serializable {

    public String path;
}
