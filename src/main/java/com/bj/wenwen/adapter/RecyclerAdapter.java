/*
 * Shows one day's records grouped by kind. Each section row has an icon and a name, and it
 * inflates one sub-row per Record showing that record's time and a value text chosen by the
 * section name. Taps and long taps on a sub-row report the section's adapter position and the
 * record's id. They go through the nested listener interface, not the package's
 * OnItemClickLitener.
 */
package com.bj.wenwen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.model.Record;
import com.bj.wenwen.model.RecordsList;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日记录：每种记录一组（图标、名称），组内逐条显示时间和数值。
 */
public class RecyclerAdapter extends CommonRecyclerAdapter<RecordsList> {

    private List<RecordsList> mDatas;
    private OnItemClickLitener mOnItemClickLitener;

    public RecyclerAdapter(Context context) {
        this(context, new ArrayList<RecordsList>());
    }

    private RecyclerAdapter(Context context, List<RecordsList> datas) {
        super(context, datas, R.layout.item_record_section);
        mDatas = datas;
    }

    /**
     * Copies the sections, so the caller may clear its list for the next load.
     */
    public void setData(List<RecordsList> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void convert(final ViewHolder holder, RecordsList item) {
        holder.setImageResource(R.id.img_icon, item.getResId())
                .setText(R.id.tv_name, item.getRecordname());
        LinearLayout llRecords = holder.getView(R.id.ll_records);
        // A recycled holder still contains the previous section's sub-rows, so they are removed
        // before this section's records are added.
        llRecords.removeAllViews();
        for (final Record record : item.getDatas()) {
            View view = LayoutInflater.from(llRecords.getContext()).inflate(R.layout.item_record_sub, llRecords, false);
            TextView tv1 = view.findViewById(R.id.tv_1);
            // The time is formatted as HH:mm and joined to the value text by a full-width space
            // (U+3000).
            tv1.setText(DateUtil.stampToDate(record.getRecord_time(), "HH:mm") + "\u3000" + getValueText(item.getRecordname(), record));
            view.setOnClickListener(v -> mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition(), record.getId()));
            view.setOnLongClickListener(v -> {
                mOnItemClickLitener.onItemLongClick(v, holder.getAdapterPosition(), record.getId());
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            llRecords.addView(view);
        }
    }

    /**
     * Matches the section name exactly. 血压 gives max/min plus unit, e.g. 120/80mmHg. The intake
     * and output sections put the record's own name, a full-width space, then value and unit, e.g.
     * 200ml. Any other section gives value plus unit.
     */
    private String getValueText(String recordName, Record record) {
        if ("血压".equals(recordName)) {
            return record.getMax() + "/" + record.getMin() + record.getUnit();
        }
        if ("出入量-摄入".equals(recordName) || "出入量-排出".equals(recordName)) {
            return record.getRecord_name() + "\u3000" + record.getValue() + record.getUnit();
        }
        return record.getValue() + record.getUnit();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * id is the id of the record that was touched, pos the section's position.
     */
    public interface OnItemClickLitener {

        void onItemClick(View view, int pos, int id);

        void onItemLongClick(View view, int pos, int id);
    }
}
