package com.zalderix.baselibrary.recyclerview.adapter;

/**
 * The boolean result reports whether the long press was consumed.
 */
public interface OnLongClickListener {
    //RecyclerView  item 长按
    boolean onLongClick(int position);
}
