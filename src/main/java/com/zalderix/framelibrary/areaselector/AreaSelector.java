/*
 * Shows a bottom-anchored, full-width dialog with two linked RegionPickerViews. Picking a province
 * refills the city picker with that province's children and takes its selection as the current
 * city. The fields hold the current choice, starting from the defaults. Confirm passes the city
 * name and id, joined by a hyphen, to the ResultHandler, and cancel only dismisses. The
 * constructor shows the dialog immediately.
 */
package com.zalderix.framelibrary.areaselector;

import android.content.Context;
import android.view.View;

import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.framelibrary.R;

public class AreaSelector {
    private Context mContext;
    /**
     * provinceId must be the id of the province named here, because the initial city list is
     * loaded by that id while the province picker is positioned by name.
     */
    private String province="北京";
    private int provinceId=110000;
    private String city="东城";
    private int cityId=110100;
    private ResultHandler handler;

    public AreaSelector(Context context, ResultHandler resultHandler) {
        mContext = context;
        handler = resultHandler;
        initDialog();
    }

    private void initDialog(){
        final AlertDialog dialog=new AlertDialog.Builder(mContext).setContentView(R.layout.dialog_area_selector)
                .frombottom(true).fullWidth().show();
        final RegionPickerView pv_province=(RegionPickerView)dialog.getView(R.id.province_pv);
        final RegionPickerView pv_city=(RegionPickerView)dialog.getView(R.id.city_pv);
        pv_province.setData(AreaData.getProvinceData(mContext));
        pv_province.setOnSelectListener(new RegionPickerView.onSelectListener() {

            @Override
            public void onSelect(String text,int selectId,int parentId) {
                province=text;
                provinceId=selectId;
                // The city picker is refilled before its selection is read, so city and cityId
                // follow the new province instead of keeping a city from the old one.
                pv_city.setData(AreaData.getCityData(mContext,selectId));
                city = pv_city.getSelected().getName();
                cityId = pv_city.getSelected().getId();
            }
        });
        pv_province.setSelected(province);
        // The first city list is loaded straight from provinceId rather than through the province
        // listener.
        pv_city.setData(AreaData.getCityData(mContext,provinceId));
        pv_city.setOnSelectListener(new RegionPickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int selectId, int parentId) {
                city=text;
                cityId=selectId;
            }
        });
        pv_city.setSelected(city);
        dialog.setOnclickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the city is reported, for example 东城-110100 with the defaults; province and
                // provinceId are tracked but not sent.
                handler.handle(city+ "-" +cityId);
                dialog.dismiss();
            }
        });

    }

    public interface ResultHandler{
        void handle(String result);
    }
}
