/*
 * Lists disease choices at sign-up with a radio button on each row and keeps at most one row
 * selected. A tap stores that row's position and redraws the whole list, so every row rebinds
 * against the new position.
 */
package com.bj.wenwen.adapter;

import android.content.Context;
import android.widget.RadioButton;

import com.bj.wenwen.R;
import com.bj.wenwen.model.Disease;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;

import java.util.List;

/**
 * 注册时选择患病类型：单选，自己处理点击，按行号记录选中项。
 */
public class DiseaseListAdapter extends CommonRecyclerAdapter<Disease> {

    /**
     * Holds a row position, not a disease id, so it points at a different disease if the list is
     * reordered or refilled.
     */
    private int mSelectedPos = -1;

    public DiseaseListAdapter(Context context, List<Disease> datas) {
        super(context, datas, R.layout.item_disease);
    }

    @Override
    public void convert(final ViewHolder holder, Disease item) {
        holder.setText(R.id.tv_name, item.getName());
        RadioButton rbCheck = holder.getView(R.id.rb_check);
        rbCheck.setChecked(holder.getLayoutPosition() == mSelectedPos);
        holder.itemView.setOnClickListener(v -> {
            mSelectedPos = holder.getAdapterPosition();
            // Rebinding every row is what unchecks the radio of the previously chosen row.
            notifyDataSetChanged();
        });
    }

    /**
     * -1 until a row is tapped.
     */
    public int getSelectedPos() {
        return mSelectedPos;
    }
}
