/*
 * Collects one medication reminder in a form and posts it to the server as JSON. The drug name
 * comes back from a search screen started for a result. Start and end dates come from date
 * selectors, unit and frequency from bottom dialogs with a PickerView, and dose times from a time
 * selector that appends each time to a shared buffer. On save, the displayed text is read back and
 * validated in a fixed order, and the frequency name is mapped to its id through the rates list.
 * The body is then sent with the stored token, and parseData closes the screen on code 0 or shows
 * the server message.
 */
package com.bj.wenwen.ui.activity.warn;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Rate;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.pickview.PickerView;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.timeselector.TimeSelector;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加用药
 */
public class AddDrugActivity extends BaseSkinActivity {

    @ViewById(R.id.tv_datetime)
    private TextView mTvDatetime;
    @ViewById(R.id.tv_name)
    private TextView mTvName;
    @ViewById(R.id.et_value)
    private EditText mEtValue;
    @ViewById(R.id.tv_unit)
    private TextView mTvUnit;
    @ViewById(R.id.tv_date)
    private TextView mTvDate;
    @ViewById(R.id.tv_time)
    private TextView mTvTime;
    @ViewById(R.id.tv_endtime)
    private TextView mTvEndtime;
    @ViewById(R.id.et_remark)
    private EditText mEtRemark;


    /**
     * Filled only by initRateData, which runs when the frequency dialog opens; btnSaveClick
     * searches this list to turn the shown frequency name into its id.
     */
    private List<Rate> rates = new ArrayList<>();
    /**
     * The name the frequency picker starts on; it matches the first entry added by initRateData,
     * and each scroll in the picker overwrites it.
     */
    private String rateName = "每天";
    /**
     * Holds -1 until btnSaveClick (or getRateId) finds a rate whose name equals the shown
     * frequency; a failed search leaves the earlier value, and that value is sent as "type".
     */
    private int rateId = -1;

    private List<String> units = new ArrayList<>();
    /**
     * Both the unit picker's starting item and the value copied into the unit field when the user
     * confirms.
     */
    private String unitName = "片";

    private List<String> times = new ArrayList<>();
    private String time = "8:00";
    /**
     * Dose times joined as "HH:mm;" entries with a trailing separator, for example "8:00;12:30;";
     * the time text view shows this text and save splits it back into a list.
     */
    private StringBuffer buffer = new StringBuffer();

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_adddrug);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("添加用药")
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

    }

    @Override
    protected void initData() {

    }


    @OnClick(R.id.ll_name)
    private void llNameClick() {
        // Request code 0 is not checked in onActivityResult, so any OK result from this launch
        // sets the name.
        Intent intent = new Intent(this, QuaryMedicationsActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The search screen must put the chosen name under the "drugName" extra; a cancelled
            // search leaves the name unchanged.
            mTvName.setText(data.getStringExtra("drugName"));
        }
    }


    @OnClick(R.id.rl_datetime)
    private void rlDatetimeClick() {
        // The date is shown as "yyyy年MM月dd日", and save parses it back with that same pattern, so
        // the two formats must stay in step.
        TimeSelector timeSelector = new TimeSelector(AddDrugActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvDatetime.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, (Integer.valueOf(DateUtil.getYear()) - 1) + "-01-01 00:00", (Integer.valueOf(DateUtil.getYear()) + 1) + "-12-30 00:00");
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }


    @OnClick(R.id.rl_unit)
    private void rlUnitClick() {
        // Rebuilds the list on each open, so repeated opens never duplicate entries.
        initUnitData();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_type)
                .frombottom(true)
                .fullWidth()
                .show();
        PickerView pv_type = (PickerView) dialog.findViewById(R.id.pv_type);
        pv_type.setData(units);
        // The picker starts on the last confirmed or scrolled value, because onSelect below writes
        // unitName even when the dialog is later cancelled.
        pv_type.setSelected(unitName);
        pv_type.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                unitName = text;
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
                // Only confirming copies the value into the visible field; cancel leaves the field
                // as it was.
                mTvUnit.setText(unitName);
                dialog.dismiss();
            }
        });
    }

    private void initUnitData() {
        units.clear();
        units.add("g");
        units.add("mg");
        units.add("ml");
        units.add("片");
        units.add("粒");
        units.add("支");
        units.add("丸");
        units.add("袋");
        units.add("瓶");
    }

    @OnClick(R.id.rl_time)
    private void rlTimeClick() {
        TimeSelector timeSelector = new TimeSelector(AddDrugActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // A time already present in the joined text is refused with a toast, so each
                // chosen time is normally added once.
                if (buffer.toString().contains(time)) {
                    ToastUtil.showShort(AddDrugActivity.this, "已添加该时间");
                    return;
                } else {
                    buffer.append(time).append(";");
                    mTvTime.setText(buffer.toString());
                }
            }
        }, (Integer.valueOf(DateUtil.getYear()) - 100) + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.HM);
        timeSelector.setCurrentTime(0, 0, 0, Integer.valueOf(DateUtil.getHour()), Integer.valueOf(DateUtil.getMinute()));
        timeSelector.show();

    }

    @OnClick(R.id.btn_save)
    private void btnSaveClick() {
        String drugName = mTvName.getText().toString();
        String startTime = mTvDatetime.getText().toString().trim();
        String endTime = mTvEndtime.getText().toString().trim();
        String drugValue = mEtValue.getText().toString().trim();
        String drugUnit = mTvUnit.getText().toString().trim();
        String drugRate = mTvDate.getText().toString().trim();
        String drugTime = mTvTime.getText().toString().trim();
        String remark = mEtRemark.getText().toString().trim();
        // checkValue shows its own toast and returns false on the first failed rule, so nothing is
        // built or sent for an incomplete form.
        if (checkValue(drugName, startTime, endTime, drugValue, drugUnit, drugRate, drugTime)) {
            JSONObject json = new JSONObject();
            // Maps the displayed frequency name to its numeric id; if rates is still empty or no
            // name matches, rateId keeps its previous value.
            for (Rate drug_rate : rates) {
                if (drugRate.equals(drug_rate.getName())) {
                    rateId = drug_rate.getId();
                    break;
                }
            }
            try {
                json.put("drug_name", drugName);
                json.put("type", rateId);
                json.put("unit", drugUnit);
                json.put("value", drugValue);
                // Both dates are turned into timestamps from the "yyyy年MM月dd日" text the date
                // pickers wrote.
                json.put("startTime", DateUtil.dateToStamp(mTvDatetime.getText().toString(), "yyyy年MM月dd日"));
                json.put("endTime", DateUtil.dateToStamp(mTvEndtime.getText().toString(), "yyyy年MM月dd日"));
                json.put("remark", remark);
                JSONArray timeArray = new JSONArray();
                // Java's split drops trailing empty strings, so "8:00;12:30;" yields just "8:00"
                // and "12:30" for the medication_time array.
                String times[] = drugTime.split(";");
                for (String time : times) {
                    timeArray.put(time);
                }
                json.put("medication_time", timeArray);
                saveData(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveData(String s) {
        // The full request body is logged before sending.
        LogUtil.getInstance().error("-------ss---" + s);
        String url = UrlConfig.ADDDRUGS;
        // The token is read from preferences with an empty default; with no stored token the
        // header becomes just "Bearer ".
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(AddDrugActivity.this)
                .url(url)
                .postjson(s)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // The loading dialog shown here is dismissed in both onError and
                        // onSuccess, so each outcome clears it.
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the activity stays open so the user can save again.
                        dismissLoadingDialog();
                        ToastUtil.showShort(AddDrugActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoadingDialog();
                        // A successful HTTP response can still be a failure; parseData decides
                        // from the body's code.
                        parseData(data);
                    }
                });
    }

    private void parseData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // code 0 is success. For 401 the login screen is started and the server message is
            // still shown. A body without an integer "code" throws JSONException, which shows
            // "数据异常".
            if (jsonObject.getInt("code") == 0) {
                // The analytics event is recorded only for a successful save, before the screen
                // closes.
                MobclickAgent.onEvent(this, "button_save_medcine_reminder");
                ToastUtil.showShort(AddDrugActivity.this, "添加成功");
                finish();
            } else {
                if (jsonObject.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                // A body with no "message" string also throws and ends in the "数据异常" toast below.
                ToastUtil.showShort(AddDrugActivity.this, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShort(AddDrugActivity.this, "数据异常");
        }
    }

    /**
     * Rules run top to bottom and only the first failure is reported, so the user fixes one field
     * per attempt; moving a check changes which message appears first.
     */
    private boolean checkValue(String drugName, String startTime, String endTime, String drugValue, String drugUnit, String drugRate, String drugTime) {
        boolean flag = false;
        if (TextUtils.isEmpty(drugName)) {
            ToastUtil.showShort(this, "添加用药名称");
        } else if (TextUtils.isEmpty(startTime)) {
            ToastUtil.showShort(this, "添加开始时间");
        } else if (TextUtils.isEmpty(endTime)) {
            ToastUtil.showShort(this, "添加结束时间");
        } else if (DateUtil.getDays(DateUtil.TransDate(endTime, "yyyy年MM月dd日", "yyyy-MM-dd"), DateUtil.TransDate(startTime, "yyyy年MM月dd日", "yyyy-MM-dd")) <= 0) {
            ToastUtil.showShort(this, "结束时间不能小于或等于开始时间");
        } else if (TextUtils.isEmpty(drugValue)) {
            ToastUtil.showShort(this, "添加用药量");
        } else if (TextUtils.isEmpty(drugUnit)) {
            ToastUtil.showShort(this, "添加用药单位");
        } else if (TextUtils.isEmpty(drugRate)) {
            ToastUtil.showShort(this, "添加用药频率");
        } else if (TextUtils.isEmpty(drugTime)) {
            ToastUtil.showShort(this, "添加用药时间段");
        } else {
            flag = true;
        }
        return flag;
    }

    private void initRateData() {
        rates.clear();
        // The ids 1 to 6 are the values sent as "type"; the names must match the picker text
        // exactly, because save looks ids up by name.
        rates.add(new Rate(1, "每天"));
        rates.add(new Rate(2, "每隔一天"));
        rates.add(new Rate(3, "每隔两天"));
        rates.add(new Rate(4, "每周"));
        rates.add(new Rate(5, "每隔一周"));
        rates.add(new Rate(6, "每月"));
    }

    @OnClick(R.id.rl_rate)
    private void rlRateClick() {
        initRateData();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_type)
                .frombottom(true)
                .fullWidth()
                .show();
        PickerView pv_type = (PickerView) dialog.findViewById(R.id.pv_type);
        // The picker takes plain strings, so the names are copied out in list order.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < rates.size(); i++) {
            data.add(rates.get(i).getName());
        }
        pv_type.setData(data);
        pv_type.setSelected(rateName);
        pv_type.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Written on every scroll, so a cancelled dialog still changes the item the picker
                // starts on next time.
                rateName = text;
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
                mTvDate.setText(rateName);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the id of the first rate whose name equals the argument and also stores it in
     * rateId; with no match it returns 0 and leaves rateId unchanged.
     */
    private int getRateId(String name) {
        int resultId = 0;
        for (Rate rate : rates) {
            if (name.equals(rate.getName())) {
                resultId = rate.getId();
                rateId = resultId;
                return resultId;
            }
        }
        return resultId;
    }

    @OnClick(R.id.rl_endtime)
    private void rlEndtimeClick() {
        TimeSelector timeSelector = new TimeSelector(AddDrugActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Uses the same display pattern as the start date, which checkValue and
                // btnSaveClick both parse back.
                mTvEndtime.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, (Integer.valueOf(DateUtil.getYear()) - 1) + "-01-01 00:00", (Integer.valueOf(DateUtil.getYear()) + 1) + "-12-30 00:00");
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }
}
