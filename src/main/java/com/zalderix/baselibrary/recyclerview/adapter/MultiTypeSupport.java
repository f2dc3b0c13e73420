/*
 * Picks a layout resource id from an item and its position.
 */
package com.zalderix.baselibrary.recyclerview.adapter;

public interface MultiTypeSupport<T> {
    int getLayoutId(T item, int position);
}
