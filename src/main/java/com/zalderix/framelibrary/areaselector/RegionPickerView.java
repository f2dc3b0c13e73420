/*
 * Wraps a PickerView that scrolls through region names and maps the chosen name back to its
 * Area.DataBean. setData feeds the names in and takes the first bean as the current selection.
 * When the picker reports a new name, its callback looks the bean up by name and passes the bean's
 * name, id and parent id to the listener. Lookup is by name, so when two beans share a name the
 * first one always wins.
 */
package com.zalderix.framelibrary.areaselector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalderix.baselibrary.pickview.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：地区滚轮，按名称显示 Area.DataBean 列表
 */
public class RegionPickerView extends FrameLayout {

    private final PickerView mPickerView;
    private List<Area.DataBean> mData = new ArrayList<>();
    /**
     * Current selection; null when the data is empty or a reported name matches no bean.
     */
    private Area.DataBean mSelected;
    private onSelectListener mListener;

    public RegionPickerView(Context context) {
        this(context, null);
    }

    public RegionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPickerView = new PickerView(context);
        addView(mPickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // PickerView reports only the text, so find maps it back to a bean; an unknown name clears
        // mSelected and the listener is skipped.
        mPickerView.setOnSelectListener(text -> {
            mSelected = find(text);
            if (mListener != null && mSelected != null) {
                mListener.onSelect(mSelected.getName(), mSelected.getId(), mSelected.getParent_id());
            }
        });
    }

    /**
     * 设置数据后选中第一项
     */
    public void setData(List<Area.DataBean> data) {
        // The caller's list is kept without copying; later edits to it change what find searches
        // but not the names already shown.
        mData = data;
        List<String> names = new ArrayList<>();
        for (Area.DataBean bean : data) {
            names.add(bean.getName());
        }
        mPickerView.setData(names);
        // Assigned directly, so this default selection never reaches the listener.
        mSelected = data.isEmpty() ? null : data.get(0);
    }

    /**
     * 按名称选中（不回调）；没有该名称时不变
     */
    public void setSelected(String name) {
        Area.DataBean bean = find(name);
        if (bean != null) {
            mSelected = bean;
            mPickerView.setSelected(name);
        }
    }

    public Area.DataBean getSelected() {
        return mSelected;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    /**
     * Linear scan in list order that returns the first bean whose name is equal to the given one.
     */
    private Area.DataBean find(String name) {
        for (Area.DataBean bean : mData) {
            if (bean.getName().equals(name)) {
                return bean;
            }
        }
        return null;
    }

    public interface onSelectListener {
        void onSelect(String text, int selectId, int parentId);
    }
}
