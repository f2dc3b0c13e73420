/*
 * Shows the reminder schedule, one row per medication time, listing that time's drugs and a switch
 * for the reminder. convert builds the drug text and sets the switch from is_notice. A user's
 * toggle reports the row's medication_time and the new status to the listener.
 */
package com.bj.wenwen.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.bj.wenwen.R;
import com.bj.wenwen.model.Clock;
import com.bj.wenwen.model.Drug;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒：每个服药时间一行，列出该时间的药物，开关控制是否提醒。
 */
public class RecyclerClockAdapter extends CommonRecyclerAdapter<Clock> {

    private List<Clock> mDatas;
    private OnChangeLitener mOnChangeLitener;

    public RecyclerClockAdapter(Context context) {
        this(context, new ArrayList<Clock>());
    }

    private RecyclerClockAdapter(Context context, List<Clock> datas) {
        super(context, datas, R.layout.item_clock);
        mDatas = datas;
    }

    public void setData(List<Clock> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void convert(final ViewHolder holder, final Clock item) {
        StringBuilder drugs = new StringBuilder();
        for (Drug drug : item.getMlist()) {
            // A newline goes only between entries. Two drugs give the first name, a full-width
            // space, value and unit, then a line break and the second, with no trailing newline.
            // An empty drug list gives empty text.
            if (drugs.length() > 0) {
                drugs.append("\n");
            }
            drugs.append(drug.getDrug_name()).append("\u3000").append(drug.getValue()).append(drug.getUnit());
        }
        holder.setText(R.id.tv_time, item.getMedication_time())
                .setText(R.id.tv_drugs, drugs);
        Switch swNotice = holder.getView(R.id.sw_notice);
        // Only a user's toggle reports a change, not the state set while binding.
        swNotice.setOnCheckedChangeListener(null);
        // Only is_notice 1 turns the switch on; 0 or any other value shows it off.
        swNotice.setChecked(item.getIs_notice() == 1);
        swNotice.setOnCheckedChangeListener((buttonView, isChecked) ->
                mOnChangeLitener.onChange(buttonView, holder.getAdapterPosition(), item.getMedication_time(), isChecked ? 1 : 0));
    }

    public void setOnChangeLitener(OnChangeLitener onChangeLitener) {
        mOnChangeLitener = onChangeLitener;
    }

    /**
     * status: 1 提醒开启, 0 关闭.
     */
    public interface OnChangeLitener {

        void onChange(View view, int pos, String medication_time, int status);
    }
}
