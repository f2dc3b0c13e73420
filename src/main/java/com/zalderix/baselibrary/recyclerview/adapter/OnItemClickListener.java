package com.zalderix.baselibrary.recyclerview.adapter;

/**
 * * 类描述：条目的点击事件
 */

public interface OnItemClickListener {
    //item的点击事件，
    void onItemClick(int position);



}
