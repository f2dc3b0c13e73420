package com.bj.wenwen.adapter;

import android.view.View;

/**
 * Row click and long click of the single-choice lists; position indexes the caller's list.
 */
public interface OnItemClickLitener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
