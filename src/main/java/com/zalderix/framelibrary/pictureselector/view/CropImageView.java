/*
 * Holds only the crop-frame shape enum that the grid's crop step reads.
 */
package com.zalderix.framelibrary.pictureselector.view;

/**
 * 类描述：裁剪框设置；裁剪本身由 ImageGridActivity 按中心区域完成
 */
public class CropImageView {

    public enum Style { RECTANGLE, CIRCLE }
}
