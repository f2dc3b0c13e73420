/*
 * Base RecyclerView adapter for lists where every row uses the same layout. onCreateViewHolder
 * inflates mLayoutId into the shared ViewHolder type, and onBindViewHolder hands the item at that
 * position to the subclass's convert. Item count and binding both read the caller's list directly.
 */
package com.zalderix.baselibrary.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用单布局 Adapter：持有调用者的 list（不复制），数据变化后调用者 notifyDataSetChanged 即可
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private final LayoutInflater mInflater;
    private final List<T> mData;
    private final int mLayoutId;

    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ViewHolder(mInflater.inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Runs on every bind, including when a recycled holder is rebound, so it should set every view
     * it changes instead of relying on the freshly inflated state.
     */
    public abstract void convert(ViewHolder holder, T item);
}
