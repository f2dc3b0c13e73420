/*
 * Lists disease types with a radio button checked where the disease id equals mSelection. A tap
 * only reports the row position through OnItemClickLitener, and long taps are not wired.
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
 * 患病类型列表，单选，按疾病 id 选中；the caller changes the selection on click.
 */
public class SingleDiseaseAdapter extends CommonRecyclerAdapter<Disease> {

    /**
     * Holds a disease id, not a row position, so it stays on the same disease when rows move.
     */
    private int mSelection = -1;
    private OnItemClickLitener mOnItemClickLitener;

    public SingleDiseaseAdapter(Context context, List<Disease> datas) {
        super(context, datas, R.layout.item_disease);
    }

    @Override
    public void convert(final ViewHolder holder, Disease item) {
        holder.setText(R.id.tv_name, item.getName());
        RadioButton rbCheck = holder.getView(R.id.rb_check);
        rbCheck.setChecked(item.getId() == mSelection);
        holder.itemView.setOnClickListener(v -> mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition()));
    }

    /**
     * Stores the id only; the caller refreshes the list to redraw the radios.
     */
    public void setSelection(int diseaseId) {
        mSelection = diseaseId;
    }

    public int getSelection() {
        return mSelection;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }
}
