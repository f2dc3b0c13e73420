/*
 * Picture-viewer settings assembled through the nested Builder and handed to the viewer as one
 * Serializable object. The caller sets a list of image addresses, a start page, whether to show
 * the page counter and a placeholder resource. build() then copies those builder values into the
 * final public fields, so every field must stay serializable for the Intent extra to work.
 */
package com.zalderix.baselibrary.pictureviewer.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片浏览的配置，经 Intent 传给 ImagePagerActivity
 */
public class PictureConfig implements Serializable {
    public final ArrayList<String> list;
    public final int position;
    public final boolean isShowNumber;
    public final int placeHolder;

    private PictureConfig(Builder builder) {
        // The list reference is assigned, not copied, so later edits to the caller's ArrayList
        // show through in the viewer.
        list = builder.mList;
        position = builder.mPosition;
        isShowNumber = builder.mIsShowNumber;
        placeHolder = builder.mPlaceHolder;
    }

    public static class Builder {
        /**
         * Defaults to an empty list, so build() without setListData gives a viewer with zero pages
         * instead of a null list.
         */
        private ArrayList<String> mList = new ArrayList<>();
        /**
         * Left unset, the start page is 0 (the first image) and the placeholder resource id is 0.
         */
        private int mPosition;
        private boolean mIsShowNumber;
        private int mPlaceHolder;

        public Builder setListData(ArrayList<String> list) {
            mList = list;
            return this;
        }

        public Builder setPosition(int position) {
            mPosition = position;
            return this;
        }

        /**
         * 本查看器不提供保存图片，下载相关的两个参数不使用
         */
        public Builder setDownloadPath(String downloadPath) {
            return this;
        }

        /**
         * 是否显示 "当前/总数"
         */
        public Builder setIsShowNumber(boolean isShowNumber) {
            mIsShowNumber = isShowNumber;
            return this;
        }

        public Builder needDownload(boolean needDownload) {
            return this;
        }

        public Builder setPlacrHolder(int placeHolder) {
            mPlaceHolder = placeHolder;
            return this;
        }

        public PictureConfig build() {
            return new PictureConfig(this);
        }
    }
}
