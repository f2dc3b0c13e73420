/*
 * Shows the chosen report images in a grid, with a trailing add tile while fewer than mMaxImgCount
 * are chosen. setImages rebuilds the row list from the caller's images and appends null for the
 * tile. convert draws null as the add icon with no delete button, and draws real items through
 * Glide from their file path. Both listeners are called without a null check, so set them before
 * rows are shown. An image reports its adapter position, which equals its index in the caller's
 * list because the tile is always last.
 */
package com.bj.wenwen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bj.wenwen.R;
import com.bumptech.glide.Glide;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.framelibrary.pictureselector.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告图片：已选图片加一个"添加"格子（未达上限时）。The add tile reports position -1.
 */
public class ImagePickerAdapter extends CommonRecyclerAdapter<ImageItem> {

    // The selected images, followed by null for the add tile while below the limit
    private List<ImageItem> mItems;
    private int mMaxImgCount;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private OnDeleteItemClickListener mOnDeleteItemClickListener;

    public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
        this(context, new ArrayList<ImageItem>(), data, maxImgCount);
    }

    /**
     * The same new list serves as the base adapter's data and as mItems, so setImages refills that
     * one list in place instead of swapping in another.
     */
    private ImagePickerAdapter(Context context, List<ImageItem> items, List<ImageItem> data, int maxImgCount) {
        super(context, items, R.layout.item_image_picker);
        mItems = items;
        mMaxImgCount = maxImgCount;
        setImages(data);
    }

    public void setImages(List<ImageItem> data) {
        mItems.clear();
        mItems.addAll(data);
        // With a limit of 9, 3 images give 4 rows, the last being the add tile; 9 images give 9
        // rows and no tile.
        if (mItems.size() < mMaxImgCount) {
            mItems.add(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(final ViewHolder holder, ImageItem item) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        if (item == null) {
            ivImg.setImageResource(android.R.drawable.ic_input_add);
            holder.setViewVisibility(R.id.iv_delete, View.GONE);
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, -1));
        } else {
            Glide.with(ivImg.getContext()).load(new File(item.path)).into(ivImg);
            holder.setViewVisibility(R.id.iv_delete, View.VISIBLE);
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, holder.getAdapterPosition()));
            holder.getView(R.id.iv_delete).setOnClickListener(v -> mOnDeleteItemClickListener.onItemDelete(v, holder.getAdapterPosition()));
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setDeleteItemClickListener(OnDeleteItemClickListener listener) {
        mOnDeleteItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnDeleteItemClickListener {
        void onItemDelete(View view, int position);
    }
}
