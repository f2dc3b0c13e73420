/*
 * A form screen that records one measurement and posts it to a server as JSON. The selected type
 * name decides which rows are visible, and its looked-up id decides which inputs are checked and
 * sent. Saving runs in a fixed order: `btnSaveClick` reads every field, `checkValue` stops at the
 * first failing rule, `getParams` builds the JSON body and `saveRecord` posts it with a bearer
 * token. The type chosen in the picker is saved to preferences under "record_type", so `initView`
 * restores it the next time the screen opens. The date and time labels are both display and
 * storage; `getParams` parses them back into a timestamp.
 */
package com.bj.wenwen.ui.activity.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.RecordTypeData;
import com.bj.wenwen.model.RecordType;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.pickview.PickerView;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.timeselector.TimeSelector;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRecordActivity extends BaseSkinActivity {

    @ViewById(R.id.tv_date)
    private TextView mTvDate;
    @ViewById(R.id.tv_time)
    private TextView mTvTime;
    @ViewById(R.id.tv_type)
    private TextView mTvType;
    @ViewById(R.id.tv_unit)
    private TextView mTvUnit;
    @ViewById(R.id.et_value)
    private EditText mEtValue;
    @ViewById(R.id.et_remark)
    private EditText mEtRemark;
    @ViewById(R.id.btn_save)
    private Button mBtnSave;
    @ViewById(R.id.rl_in_name)
    private RelativeLayout mRlInName;
    @ViewById(R.id.rl_out_name)
    private RelativeLayout mRlOutName;
    @ViewById(R.id.tv_out_name)
    private TextView mTvOutName;
    @ViewById(R.id.et_in_name)
    private EditText mEtInName;
    @ViewById(R.id.rl_name)
    private RelativeLayout mRlName;
    @ViewById(R.id.et_name)
    private EditText mEtName;
    @ViewById(R.id.rl_value)
    private RelativeLayout mRlValue;
    @ViewById(R.id.ll_blood)
    private LinearLayout mLlBlood;
    @ViewById(R.id.rl_time)
    private RelativeLayout mRlTime;
    @ViewById(R.id.et_h)
    private EditText mEtH;
    @ViewById(R.id.et_l)
    private EditText mEtL;
    @ViewById(R.id.rl_type)
    private RelativeLayout mRlType;
    @ViewById(R.id.rl_unit)
    private RelativeLayout mRlUnit;
    @ViewById(R.id.rl_date)
    private RelativeLayout mRlDate;

    /**
     * Id of the confirmed type, used only by `checkValue`; it stays -1 until `initView` finds a
     * saved type or the picker confirms one.
     */
    private int typeId=-1;
    /**
     * Name of the current type; it decides row visibility, and `getParams` derives its own type id
     * from it.
     */
    private String typeName = "体温";

    /**
     * Type entries offered by the picker, filled by `initData`.
     */
    private List<RecordType.DataBean> types = new ArrayList<>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_addrecord);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("添加记录")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .builder();
    }

    @Override
    protected void initView() {
        // The date label uses the same "yyyy年MM月dd日" pattern that `getParams` parses, so the two
        // must change together.
        mTvDate.setText(DateUtil.getTime("yyyy年MM月dd日"));
        mTvTime.setText(DateUtil.getCurrentTime());
        String type = (String) PreferencesUtil.getInstance().getParam("record_type", "");
        // With no saved type, the type and unit labels keep their layout text, `typeId` stays -1,
        // and the rows still follow the default `typeName`.
        if (!TextUtils.isEmpty(type)){
            typeName = type;
            mTvType.setText(typeName);
            mTvUnit.setText(RecordTypeData.getUnit(this,typeName));
            typeId = RecordTypeData.getTypeId(this,typeName);
        }
        setViewsByType(typeName);

    }

    /**
     * Every branch sets all six rows, so switching types fully replaces the previous layout. Any
     * name not matched below falls to the last branch, which shows the time and single-value rows.
     */
    private void setViewsByType(String typeName) {
        // This branch is the only one that hides the time row.
        if ("药品名".equals(typeName)) {
            mRlName.setVisibility(View.VISIBLE);
            mRlInName.setVisibility(View.GONE);
            mRlOutName.setVisibility(View.GONE);
            mRlTime.setVisibility(View.GONE);
            mRlValue.setVisibility(View.VISIBLE);
            mLlBlood.setVisibility(View.GONE);
        } else if ("出入量-摄入".equals(typeName)) {
            mRlInName.setVisibility(View.VISIBLE);
            mRlName.setVisibility(View.GONE);
            mRlOutName.setVisibility(View.GONE);
            mRlTime.setVisibility(View.VISIBLE);
            mRlValue.setVisibility(View.VISIBLE);
            mLlBlood.setVisibility(View.GONE);
        } else if ("出入量-排出".equals(typeName)) {
            mRlOutName.setVisibility(View.VISIBLE);
            mRlName.setVisibility(View.GONE);
            mRlInName.setVisibility(View.GONE);
            mRlTime.setVisibility(View.VISIBLE);
            mRlValue.setVisibility(View.VISIBLE);
            mLlBlood.setVisibility(View.GONE);
        } else if ("血压".equals(typeName)) {
            mRlOutName.setVisibility(View.GONE);
            mRlName.setVisibility(View.GONE);
            mRlInName.setVisibility(View.GONE);
            mRlTime.setVisibility(View.VISIBLE);
            mRlValue.setVisibility(View.GONE);
            mLlBlood.setVisibility(View.VISIBLE);
        } else {
            mRlName.setVisibility(View.GONE);
            mRlInName.setVisibility(View.GONE);
            mRlOutName.setVisibility(View.GONE);
            mRlTime.setVisibility(View.VISIBLE);
            mRlValue.setVisibility(View.VISIBLE);
            mLlBlood.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The list is replaced here, not filled, so the picker sees only what this step leaves.
        types = RecordTypeData.getAll(this);
        Iterator<RecordType.DataBean> iterator = types.iterator();
        // Entries are removed through the iterator, because removing from the list during
        // iteration would throw `ConcurrentModificationException`. Only entries whose name equals
        // "出入量" exactly are dropped.
        while (iterator.hasNext()) {
            RecordType.DataBean type = iterator.next();
            if (type.getName().equals("出入量")) {
                iterator.remove();
            }
        }
    }


    @OnClick(R.id.btn_save)
    private void btnSaveClick() {
        // Every field is read whatever its visibility. The checks and `getParams` then pick which
        // values count, based on the type id.
        String date = mTvDate.getText().toString().trim();
        String time = mTvTime.getText().toString().trim();
        String type = mTvType.getText().toString().trim();
        String value = mEtValue.getText().toString().trim();
        String drugname = mEtName.getText().toString().trim();
        String h = mEtH.getText().toString();
        String l = mEtL.getText().toString();
        String inname = mEtInName.getText().toString().trim();
        String outname = mTvOutName.getText().toString();
        String unit = mTvUnit.getText().toString().trim();
        String remark = mEtRemark.getText().toString().trim();
        // Nothing is sent unless every check passes; a failed check has already shown its own
        // toast.
        if (checkValue(date, time, type, value,drugname, h, l,inname,outname,unit)) {
            String params = getParams(date, time, type, value,drugname, h, l,inname,outname,unit,remark);
            saveRecord(params);
        }
    }

    private void saveRecord(String params) {
        // If no token is stored, the default "" yields the header "Bearer ".
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this).url(UrlConfig.ADDRECORD).postjson(params).addHeaders("Authorization","Bearer " + token).execute(new HttpCallBack<String>(){

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The loading dialog shown here is dismissed in both `onError` and `onSuccess`, so
                // every outcome clears it.
                showLoadingDialog();
            }

            @Override
            public void onError(Exception ex) {
                // The activity stays open with the entered data.
                dismissLoadingDialog();
                ToastUtil.showShort(AddRecordActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    // A code of 0 counts as success: the analytics event is logged and the screen
                    // closes.
                    if (object.getInt("code") == 0){
                        MobclickAgent.onEvent(AddRecordActivity.this,"button_save_record");
                        ToastUtil.showShort(AddRecordActivity.this,"添加成功");
                        finish();
                    } else {
                        // For 401 the login screen is opened, and the server message is still
                        // toasted below.
                        if (object.getInt("code") == 401){
                            //需要重新登录
                            startActivityToTop(LoginActivity.class);
                        }
                        ToastUtil.showShort(AddRecordActivity.this,object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(AddRecordActivity.this, "数据异常");
                }
            }
        });
    }

    private String getParams(String date, String time, String type, String value, String drugname, String h, String l, String inname, String outname, String unit, String remark) {
        // If parsing fails, `record_time` stays 0 and a timestamp of 0 is sent.
        long record_time = 0 ;
        try {
            record_time = DateUtil.stringToLong(date + " " + time, "yyyy年MM月dd日 HH:mm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The id is looked up again from `typeName` rather than read from the `typeId` field.
        int typeid = RecordTypeData.getTypeId(this,typeName);
        String record_name = "";
        String maxvalue = "";
        String minvalue = "";
        // Only ids 1, 6 and 7 carry a name, taken from the drug, intake and output inputs. Every
        // other id sends an empty `record_name`.
        switch (typeid){
            case 1:
                record_name = drugname;
                break;
            case 6:
                record_name = inname;
                break;
            case 7:
                record_name = outname;
                break;
        }
        // For id 4 the two blood inputs go into `max_value` and `min_value`, and `value` is forced
        // to "0".
        if (typeid == 4){
            maxvalue = h;
            minvalue = l;
            value = "0";
        }
        JSONObject json = new JSONObject();
        try {
            // Integer division turns milliseconds into whole seconds: 90,061,500 ms is sent as
            // 90061.
            json.put("record_time",record_time/1000);
            json.put("type",typeid);
            json.put("value",value);
            json.put("unit",unit);
            json.put("remarks",remark);
            json.put("record_name",record_name);
            json.put("max_value",maxvalue);
            json.put("min_value",minvalue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private boolean checkValue(String date, String time, String type, String value, String drugname, String h, String l, String inname, String outname, String unit) {
        // The branches form one else-if chain, so only the first failing rule is reported. Their
        // order decides which message the user sees.
        boolean isValid = true;
        if (TextUtils.isEmpty(date)){
            ToastUtil.showShort(this,"请选择记录的日期");
            isValid = false;
        } else if (TextUtils.isEmpty(time)){
            ToastUtil.showShort(this,"请选择记录的时间");
            isValid = false;
        } else if (TextUtils.isEmpty(type)){
            ToastUtil.showShort(this,"请选择记录的类型");
            isValid = false;
        } else if (typeId == 1 && TextUtils.isEmpty(drugname)){
            ToastUtil.showShort(this,"请输入药品名称");
            isValid = false;
        } else if (typeId == 6 && TextUtils.isEmpty(inname)){
            ToastUtil.showShort(this,"请输入摄入物品名称");
            isValid = false;
        } else if (typeId == 7 && TextUtils.isEmpty(outname)){
            ToastUtil.showShort(this,"请选择排出物名称");
            isValid = false;
        } else if (typeId != 4 && !isNumber(value)){
            ToastUtil.showShort(this,"请输入记录的数值");
            isValid = false;
        } else if ((typeId == 2 && Double.valueOf(value)<36) || (typeId == 2 && Double.valueOf(value)>42)){
            ToastUtil.showShort(this,"请输入正确范围的体温数据");
            isValid = false;
        } else if (typeId == 4 && TextUtils.isEmpty(h)){
            ToastUtil.showShort(this,"请输入收缩压的数值");
            isValid = false;
        } else if (typeId == 4 && TextUtils.isEmpty(l)){
            ToastUtil.showShort(this,"请输入舒张压的数值");
            isValid = false;
        } else if (TextUtils.isEmpty(unit)){
            ToastUtil.showShort(this,"请选择记录的单位");
            isValid = false;
        }
        return isValid;
    }

    /**
     * The test is whether `Double.valueOf` accepts the string. For example, "36.5" returns true,
     * while "" and "abc" throw `NumberFormatException` and return false.
     */
    private static boolean isNumber(String value) {
        try {
            Double.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @OnClick(R.id.rl_date)
    private void rlDateClick() {
        // Java evaluates the range start left to right: the year is parsed, 100 is subtracted as
        // an int, and only then is "-01-01 00:00" appended. A year string of "1950" therefore
        // gives "1850-01-01 00:00". The range ends at the current minute.
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picked value is reformatted into the pattern that `getParams` expects for
                // the date part.
                mTvDate.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        // In YMD mode only the date fields matter, so the hour and minute are passed as 0.
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()),
                Integer.valueOf(DateUtil.getMonth()),
                Integer.valueOf(DateUtil.getDay()),
                0, 0);
        timeSelector.show();
    }

    @OnClick(R.id.rl_time)
    private void rlTimeClick() {
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker's string is stored as given. `getParams` parses it as "HH:mm" after
                // the date, and a mismatch leaves the timestamp at 0.
                mTvTime.setText(time);
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.HM);
        // In HM mode only the hour and minute are used, so the year, month and day are passed as
        // 0.
        timeSelector.setCurrentTime(0, 0, 0, Integer.valueOf(DateUtil.getHour()), Integer.valueOf(DateUtil.getMinute()));
        timeSelector.show();
    }

    @OnClick(R.id.rl_type)
    private void rlTypeClick() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setContentView(R.layout.dialog_type)
                .frombottom(true).fullWidth().show();
        PickerView pv_type = (PickerView) dialog.findViewById(R.id.pv_type);
        // The wheel lists names in the order of `types`, as filtered by `initData`.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            data.add(types.get(i).getName());
        }

        pv_type.setData(data);

        // The wheel opens on the currently confirmed type.
        pv_type.setSelected(typeName);

        // The wheel's name is kept apart and becomes typeName only on confirm, so cancelling
        // leaves the confirmed type in place.
        final String[] picked = {typeName};
        pv_type.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                picked[0] = text;
            }
        });

        dialog.setOnclickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming updates all state tied to the type together: label, unit, visible
                // rows, the saved preference and `typeId`.
                typeName = picked[0];
                mTvType.setText(typeName);
                mTvUnit.setText(RecordTypeData.getUnit(AddRecordActivity.this,typeName));
                setViewsByType(typeName);
                // Saving the name lets `initView` restore this type the next time the screen
                // opens.
                PreferencesUtil.getInstance().saveParam("record_type",typeName);
                typeId = RecordTypeData.getTypeId(AddRecordActivity.this,typeName);
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.rl_out_name)
    private void rlOutNameClick() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setContentView(R.layout.dialog_bottom_3)
                .frombottom(true).fullWidth().show();
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_1 = (TextView) dialog.findViewById(R.id.tv_1);
        tv_1.setText("小便");
        dialog.setOnclickListener(R.id.tv_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text set here is read as `outname` on save and sent as `record_name` for id
                // 7.
                mTvOutName.setText("小便");
                dialog.dismiss();
            }
        });
        TextView tv_2 = (TextView) dialog.findViewById(R.id.tv_2);
        tv_2.setText("大便");
        dialog.setOnclickListener(R.id.tv_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option writes a fixed label, so the output name can only take one of these
                // two values.
                mTvOutName.setText("大便");
                dialog.dismiss();
            }
        });
    }
}
