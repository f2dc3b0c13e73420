/*
 * Shows one day's health records for the logged-in user, grouped by kind, and lets the user pick
 * another day, add a record, open the chart screen, or delete a record with a long press. Each
 * time the screen resumes, the shown day resets to today and today's records load. The date picker
 * loads the chosen day instead. Both paths send a request with the bearer token from preferences
 * and pass the JSON reply to parseRecordData, which appends groups to the shared datas list and
 * builds a new adapter. A delete posts the record id and, on success, reloads the day held in
 * currentDate.
 */
package com.bj.wenwen.ui.activity.record;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.RecyclerAdapter;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Record;
import com.bj.wenwen.model.RecordsList;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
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

public class RecordActivity extends BaseSkinActivity {

    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;

    @ViewById(R.id.ll_lines)
    private LinearLayout mLlLines;

    @ViewById(R.id.ll_addrecord)
    private LinearLayout mLlAddrecord;

    @ViewById(R.id.tv_date)
    private TextView mTvDate;

    /**
     * Empty-state layout. It is shown only when a reply has code 0 but yields no groups; on a
     * network error it is hidden together with the list.
     */
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;

    /**
     * Groups to show, appended by parseRecordData in a fixed kind order. It must be cleared before
     * each load because parsing only appends. onResume, getRecordByDate and parseDeleteData each
     * clear it.
     */
    List<RecordsList> datas = new ArrayList<>();

    // 当前时间
    //current year month day
    private String currentDate = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_record);
    }

    @Override
    protected void initTitle() {
        // Builds the title bar; the left button only finishes this screen.
        new DefaultNavigationBar.Builder(this)
                .setTitle("每日记录")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .builder();
    }

    @Override
    protected void initView() {

    }

    /**
     * Runs on first show and on every return, for example back from AddRecordActivity. So a day
     * picked earlier is always replaced by today, and the list is refetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The yyyy-MM-dd form matters: tvTipClick splits currentDate on "-" into three integers to
        // preselect the picker.
        currentDate = DateUtil.getTime("yyyy-MM-dd");
        // The header is the formatted date, then an ideographic space (U+3000), then the week name
        // from DateUtil.
        mTvDate.setText(DateUtil.getTime("yyyy年MM月dd日") + "\u3000" + DateUtil.getWeek(DateUtil.getDate(0)));
        datas.clear();
        getRecordData();
    }

    @Override
    protected void initData() {

    }


    /**
     * Loads today's records from the endpoint for today's records, which takes no date parameter.
     * It does not clear datas itself; onResume does that first.
     */
    private void getRecordData() {
        // The token comes from preferences with "" as the default, so the header is always sent,
        // even with an empty token.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(RecordActivity.this).url(UrlConfig.QUARYTODAYRECORDS).addHeaders("Authorization", "Bearer " + token).execute(new HttpCallBack<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            // Both the list and the empty view are hidden, so neither a stale list nor a false "no
            // result" remains; only the toast reports the failure.
            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(RecordActivity.this, "网络异常，请稍后重试");
                mRecyclerview.setVisibility(View.GONE);
                mLlNoreult.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                parseRecordData(result);
            }
        });
    }

    /**
     * Loads one chosen day. The date is converted by DateUtil.TransDate to the yyyyMMdd form and
     * sent as the dateNum query parameter. The reply goes through the same parseRecordData as
     * today's load.
     */
    private void getRecordByDate(String time) {
        // Cleared here because parseRecordData appends to datas. Without this, the chosen day's
        // groups would follow the old ones.
        datas.clear();
        String s = DateUtil.TransDate(time, "yyyyMMdd");
        String url = UrlConfig.QUARYDAILYRECORD + "?dateNum=" + s;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");

        HttpUtils.with(RecordActivity.this).url(url).addHeaders("Authorization", "Bearer " + token).execute(new HttpCallBack<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(RecordActivity.this, "网络异常，请稍后重试");
                mRecyclerview.setVisibility(View.GONE);
                mLlNoreult.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                parseRecordData(result);
            }
        });
    }

    /**
     * Turns a reply into display groups. On code 0, each kind is read from "data" as a string and
     * parsed again as JSON. The six list kinds are arrays, and the six single kinds are an object
     * or an empty string. A missing required key throws JSONException, which is caught only at the
     * end. That stops the whole parse: groups already appended stay in datas, but no adapter is
     * set, so the screen keeps what it showed before.
     */
    private void parseRecordData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("code") == 0) {
                JSONObject data = json.getJSONObject("data");

                List<Record> oxygen_datas = new ArrayList<>();
                String blood_oxygen = data.getString("blood_oxygen");
                // The field is read with getString and parsed again from its text, so the value
                // may arrive as a JSON array.
                JSONArray json_oxygen = new JSONArray(blood_oxygen);
                for (int i = 0; i < json_oxygen.length(); i++) {
                    Record record = new Record();
                    record.setId(json_oxygen.getJSONObject(i).getInt("id"));
                    record.setValue(json_oxygen.getJSONObject(i).getString("value"));
                    record.setRecord_time(json_oxygen.getJSONObject(i).getLong("record_time"));
                    record.setUnit(json_oxygen.getJSONObject(i).getString("unit"));
                    oxygen_datas.add(record);
                }
                // A group is added only when it has at least one record. This keeps the
                // datas.size() check below a count of non-empty kinds.
                if (oxygen_datas.size() > 0) {
                    datas.add(new RecordsList("血氧", R.drawable.img_oxygen, oxygen_datas));
                }

                List<Record> pressure_datas = new ArrayList<>();
                String blood_pressure = data.getString("blood_pressure");

                JSONArray json_pressure = new JSONArray(blood_pressure);
                for (int i = 0; i < json_pressure.length(); i++) {
                    Record record = new Record();
                    record.setId(json_pressure.getJSONObject(i).getInt("id"));
                    // Blood pressure records differ from the others: value, max_value and
                    // min_value are each optional and fall back to "" when absent. id, record_time
                    // and unit are still required and end the parse if missing.
                    try {
                        record.setValue(json_pressure.getJSONObject(i).getString("value"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        record.setValue("");
                    }

                    try {
                        record.setMax(json_pressure.getJSONObject(i).getString("max_value"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        record.setMax("");
                    }
                    try {
                        record.setMin(json_pressure.getJSONObject(i).getString("min_value"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        record.setMin("");
                    }
                    record.setRecord_time(json_pressure.getJSONObject(i).getLong("record_time"));
                    record.setUnit(json_pressure.getJSONObject(i).getString("unit"));
                    pressure_datas.add(record);
                }
                if (pressure_datas.size() > 0) {
                    datas.add(new RecordsList("血压", R.drawable.img_pressure, pressure_datas));
                }

                List<Record> rate_datas = new ArrayList<>();
                String heart_rate = data.getString("heart_rate");

                JSONArray json_rate = new JSONArray(heart_rate);
                // Heart rate entries need id, value, record_time and unit; any of them missing
                // ends the whole parse.
                for (int i = 0; i < json_rate.length(); i++) {
                    Record record = new Record();
                    record.setId(json_rate.getJSONObject(i).getInt("id"));
                    record.setValue(json_rate.getJSONObject(i).getString("value"));
                    record.setRecord_time(json_rate.getJSONObject(i).getLong("record_time"));
                    record.setUnit(json_rate.getJSONObject(i).getString("unit"));
                    rate_datas.add(record);
                }
                if (rate_datas.size() > 0) {
                    datas.add(new RecordsList("心率", R.drawable.img_xinlv, rate_datas));
                }

                List<Record> temperature_datas = new ArrayList<>();
                String temperature = data.getString("temperature");
                LogUtil.getInstance().error("---------->>>" + temperature);
                JSONArray json_temperature = new JSONArray(temperature);
                // Temperature entries need the same four keys as heart rate; only the order they
                // are read in differs.
                for (int i = 0; i < json_temperature.length(); i++) {
                    Record record = new Record();
                    record.setValue(json_temperature.getJSONObject(i).getString("value"));
                    record.setId(json_temperature.getJSONObject(i).getInt("id"));
                    record.setUnit(json_temperature.getJSONObject(i).getString("unit"));
                    record.setRecord_time(json_temperature.getJSONObject(i).getLong("record_time"));
                    temperature_datas.add(record);
                }
                if (temperature_datas.size() > 0) {
                    datas.add(new RecordsList("体温", R.drawable.img_tiwen, temperature_datas));
                }

                List<Record> input_datas = new ArrayList<>();
                String input = data.getString("input");

                JSONArray json_input = new JSONArray(input);
                // Intake entries also carry a required record_name besides the usual four keys.
                for (int i = 0; i < json_input.length(); i++) {
                    Record record = new Record();
                    record.setId(json_input.getJSONObject(i).getInt("id"));
                    record.setValue(json_input.getJSONObject(i).getString("value"));
                    record.setRecord_time(json_input.getJSONObject(i).getLong("record_time"));
                    record.setRecord_name(json_input.getJSONObject(i).getString("record_name"));
                    record.setUnit(json_input.getJSONObject(i).getString("unit"));
                    input_datas.add(record);
                }
                if (input_datas.size() > 0) {
                    datas.add(new RecordsList("出入量-摄入", R.drawable.img_in, input_datas));
                }

                List<Record> out_datas = new ArrayList<>();
                String out = data.getString("output");

                JSONArray json_out = new JSONArray(out);
                // Output entries have the same shape as intake entries, including the required
                // record_name.
                for (int i = 0; i < json_out.length(); i++) {
                    Record record = new Record();
                    record.setId(json_out.getJSONObject(i).getInt("id"));
                    record.setValue(json_out.getJSONObject(i).getString("value"));
                    record.setRecord_time(json_out.getJSONObject(i).getLong("record_time"));
                    record.setRecord_name(json_out.getJSONObject(i).getString("record_name"));
                    record.setUnit(json_out.getJSONObject(i).getString("unit"));

                    out_datas.add(record);
                }
                if (out_datas.size() > 0) {
                    datas.add(new RecordsList("出入量-排出", R.drawable.img_out, out_datas));
                }

                List<Record> weight_datas = new ArrayList<>();

                String w = data.getString("weight");
                // Single-record kinds start here. An empty string means no record for that day,
                // and no group is added. Otherwise the text is parsed as one object, which becomes
                // a one-element group.
                if (!TextUtils.isEmpty(w)) {
                    JSONObject json_weight = new JSONObject(w);
                    String weight = json_weight.getString("value");
                    Record record = new Record();
                    record.setValue(weight);
                    record.setId(json_weight.getInt("id"));
                    record.setRecord_time(json_weight.getLong("record_time"));
                    record.setUnit(json_weight.getString("unit"));
                    weight_datas.add(record);
                    datas.add(new RecordsList("体重", R.drawable.img_tz, weight_datas));
                }

                List<Record> height_datas = new ArrayList<>();
                String h = data.getString("height");
                // Height follows the weight pattern: empty means skip; otherwise id, value,
                // record_time and unit are all required.
                if (!TextUtils.isEmpty(h)) {
                    JSONObject json_height = new JSONObject(h);
                    String height = json_height.getString("value");
                    Record record = new Record();
                    record.setValue(height);
                    record.setId(json_height.getInt("id"));
                    record.setRecord_time(json_height.getLong("record_time"));
                    record.setUnit(json_height.getString("unit"));
                    height_datas.add(record);
                    datas.add(new RecordsList("身高", R.drawable.img_sg, height_datas));
                }

                List<Record> hemoglobin_datas = new ArrayList<>();
                String hemoglobin = data.getString("hemoglobin");
                // Hemoglobin, leukocyte, platelet and neutrophil blocks below repeat the weight
                // pattern with their own titles and icons.
                if (!TextUtils.isEmpty(hemoglobin)) {
                    JSONObject json_hemoglobin = new JSONObject(hemoglobin);
                    String xhdb = json_hemoglobin.getString("value");
                    Record record = new Record();
                    record.setValue(xhdb);
                    record.setId(json_hemoglobin.getInt("id"));
                    record.setRecord_time(json_hemoglobin.getLong("record_time"));
                    record.setUnit(json_hemoglobin.getString("unit"));
                    hemoglobin_datas.add(record);
                    datas.add(new RecordsList("血红蛋白", R.drawable.img_xhdb, hemoglobin_datas));
                }

                List<Record> leukocyte_datas = new ArrayList<>();
                String leukocyte = data.getString("leukocyte");
                if (!TextUtils.isEmpty(leukocyte)) {
                    JSONObject json_leukocyte = new JSONObject(leukocyte);
                    String bxb = json_leukocyte.getString("value");
                    Record record = new Record();
                    record.setValue(bxb);
                    record.setId(json_leukocyte.getInt("id"));
                    record.setRecord_time(json_leukocyte.getLong("record_time"));
                    record.setUnit(json_leukocyte.getString("unit"));
                    leukocyte_datas.add(record);
                    datas.add(new RecordsList("白细胞", R.drawable.img_bxb, leukocyte_datas));
                }

                List<Record> platelet_datas = new ArrayList<>();
                String platelet = data.getString("platelet");
                if (!TextUtils.isEmpty(platelet)) {
                    JSONObject json_platelet = new JSONObject(platelet);
                    String xxb = json_platelet.getString("value");
                    Record record = new Record();
                    record.setValue(xxb);
                    record.setId(json_platelet.getInt("id"));
                    record.setRecord_time(json_platelet.getLong("record_time"));
                    record.setUnit(json_platelet.getString("unit"));
                    platelet_datas.add(record);

                    datas.add(new RecordsList("血小板", R.drawable.img_xxb, platelet_datas));
                }

                List<Record> neutrophile_granulocyte_datas = new ArrayList<>();
                String neutrophile_granulocyte = data.getString("neutrophile_granulocyte");
                if (!TextUtils.isEmpty(neutrophile_granulocyte)) {
                    JSONObject json_neutrophile_granulocyte = new JSONObject(neutrophile_granulocyte);
                    String zxlxb = json_neutrophile_granulocyte.getString("value");
                    Record record = new Record();
                    record.setValue(zxlxb);
                    record.setId(json_neutrophile_granulocyte.getInt("id"));
                    // The record is added before its time and unit are set. It is the same object,
                    // so the group still sees the values set afterwards.
                    neutrophile_granulocyte_datas.add(record);
                    record.setRecord_time(json_neutrophile_granulocyte.getLong("record_time"));
                    record.setUnit(json_neutrophile_granulocyte.getString("unit"));
                    datas.add(new RecordsList("中性粒细胞", R.drawable.img_zxlxb, neutrophile_granulocyte_datas));
                }

                // A new layout manager and a new adapter are created on every successful load, so
                // the adapter always holds the current datas.
                if (datas.size() > 0) {
                    mLlNoreult.setVisibility(View.GONE);
                    mRecyclerview.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mRecyclerview.setLayoutManager(layoutManager);
                    RecyclerAdapter adapter = new RecyclerAdapter(this);
                    adapter.setData(datas);
                    mRecyclerview.setAdapter(adapter);
                    // Long-pressing an item passes the record id reported by the adapter to the
                    // delete dialog. A short click does nothing.
                    adapter.setOnItemClickLitener(new RecyclerAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int pos, int id) {

                        }

                        @Override
                        public void onItemLongClick(View view, int pos, int id) {
                            showDeleteDialog(id);
                        }
                    });

                } else {
                    mLlNoreult.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                }
            } else {

                // Code 401 opens the login screen on top. The server message is still shown as a
                // toast for every nonzero code.
                if (json.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }

                ToastUtil.showShort(this, json.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-width bottom dialog with delete and cancel buttons. Delete posts {"record_id":
     * id} with the bearer token, and the reply goes to parseDeleteData. The id is captured by the
     * click listener, so each dialog deletes only the record that was long-pressed.
     */
    private void showDeleteDialog(int id) {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_2)
                .frombottom(true)
                .fullWidth()
                .show();
        dialog.setOnclickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = new JSONObject();
                try {
                    json.put("record_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");

                HttpUtils.with(RecordActivity.this)
                        .url(UrlConfig.DELETERECORD)
                        .postjson(json.toString())
                        .addHeaders("Authorization", "Bearer " + token)
                        .execute(new HttpCallBack<String>() {
                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                showLoadingDialog();
                            }

                            @Override
                            public void onError(Exception e) {
                                dismissLoadingDialog();
                                ToastUtil.showShort(RecordActivity.this, "网络异常，请稍后重试");
                            }

                            @Override
                            public void onSuccess(String s) {
                                dismissLoadingDialog();
                                parseDeleteData(s);
                            }
                        });

                // The dialog closes as soon as the request starts. The result is reported only
                // through the loading dialog and a toast.
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }


    /**
     * After a successful delete, the list is cleared and the records of the day shown are reloaded.
     */
    private void parseDeleteData(String s) {

        try {
            JSONObject object = new JSONObject(s);
            if (object.getInt("code") == 0) {
                ToastUtil.showShort(this, "删除成功");
                datas.clear();
                // The reload goes through getRecordByDate with currentDate, even when the day
                // shown is today. This keeps the same day on screen after a delete.
                getRecordByDate(currentDate);
            } else {
                // A 401 sends the user to login, as on load; the message toast follows in every
                // nonzero case.
                if (object.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }

                ToastUtil.showShort(this, object.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @OnClick(R.id.ll_lines)
    private void llLinesClick() {
        // Sends an analytics event before opening the chart screen.
        MobclickAgent.onEvent(RecordActivity.this, "button_generate_graph");
        startActivity(RecordLinesActivity.class);
    }

    @OnClick(R.id.ll_addrecord)
    private void llAddrecordClick() {
        // When the user returns from adding a record, onResume resets to today and reloads.
        startActivity(AddRecordActivity.class);
    }

    /**
     * Opens a year-month-day picker. The earliest selectable time is January 1, 00:00, of the year
     * 100 years before the current one. For example, a current year Y gives (Y-100) + "-01-01
     * 00:00". Java evaluates left to right, so the subtraction happens before the string is
     * joined. The latest selectable time is the current moment.
     */
    @OnClick(R.id.tv_tip)
    private void tvTipClick() {
        TimeSelector timeSelector = new TimeSelector(RecordActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Stores the chosen day so that a later delete reloads that day rather than today.
                currentDate = time;
                mTvDate.setText(DateUtil.TransDate(time, "yyyy年MM月dd日") + "\u3000" + DateUtil.getWeek(time));
                getRecordByDate(time);

            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        // Preselects the picker from currentDate, split on "-" into year, month and day; hour and
        // minute are passed as 0. This relies on currentDate keeping its dash-separated
        // year-month-day start.
        String[] date = currentDate.split("-");
        timeSelector.setCurrentTime(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]), 0, 0);
        timeSelector.show();
    }
}
