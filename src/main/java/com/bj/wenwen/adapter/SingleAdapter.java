/*
 * Lists major events with a date formatted as yyyy-MM-dd and a radio button checked on the row
 * whose event id equals mSelection. A tap does not change the selection. The tap passes the row
 * position to the package's OnItemClickLitener, and the caller then calls setSelection.
 */
package com.bj.wenwen.adapter;

import android.content.Context;
import android.widget.RadioButton;

import com.bj.wenwen.R;
import com.bj.wenwen.model.EventRecord;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;

import java.util.List;

/**
 * 大事件列表，单选。The selection is an event id, so it survives reloads and paging.
 */
public class SingleAdapter extends CommonRecyclerAdapter<EventRecord> {

    /**
     * Holds an event id; -1 checks no row as long as no event has that id.
     */
    private int mSelection = -1;
    private OnItemClickLitener mOnItemClickLitener;

    public SingleAdapter(Context context, List<EventRecord> datas) {
        super(context, datas, R.layout.item_event_single);
    }

    @Override
    public void convert(final ViewHolder holder, EventRecord item) {
        holder.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_date, DateUtil.stampToDate(item.getTime(), "yyyy-MM-dd"));
        RadioButton rbCheck = holder.getView(R.id.rb_check);
        rbCheck.setChecked(item.getId() == mSelection);
        holder.itemView.setOnClickListener(v -> mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            mOnItemClickLitener.onItemLongClick(v, holder.getAdapterPosition());
            return true;
        });
    }

    /**
     * Does not refresh the list, so the caller must call notifyDataSetChanged for the radios to
     * follow.
     */
    public void setSelection(int eventId) {
        mSelection = eventId;
    }

    public int getSelection() {
        return mSelection;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }
}
