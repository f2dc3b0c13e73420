/*
 * Lets the user enter an event name and pick a date, then posts both to the server as a new event.
 * The date row opens a year-month-day picker, and its result replaces the shown date. The save
 * button checks both fields, turns the shown date back into a timestamp and passes the JSON body
 * to saveData. saveData sends it with the stored user token as a bearer header. parseData reads
 * the reply: code 0 closes the screen, and any other code shows the server message, after first
 * opening the login screen when the code is 401.
 */
package com.bj.wenwen.ui.activity.event;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddEventActivity extends BaseSkinActivity {

    @ViewById(R.id.et_name)
    private EditText mEtName;
    @ViewById(R.id.tv_date)
    private TextView mTvDate;
    @ViewById(R.id.btn_save)
    private Button mBtnSave;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_addevent);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar
                .Builder(this)
                .setTitle("添加事件")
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
        // The date starts at today, in the same pattern that btnSaveClick parses, so saving
        // without opening the picker still gives a timestamp.
        mTvDate.setText(DateUtil.getTime("yyyy年MM月dd日"));
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.rl_date})
    private void rlDateClick(){
        // The handler gets the picked time as a string and rewrites it in the display pattern that
        // btnSaveClick later parses.
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvDate.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, (Integer.valueOf(DateUtil.getYear()) - 100) + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        // Opens the picker on today's date; hour and minute are 0 because YMD mode only lets the
        // user choose a date.
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    @OnClick({R.id.btn_save})
    private void btnSaveClick(){
        String name = mEtName.getText().toString().trim();
        String date = mTvDate.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            ToastUtil.showShort(this, "请输入事件名称");
            return;
        }
        // The length is counted in chars after trimming, so a 10-character name passes and an
        // 11-character name is rejected.
        if(name.length() > 10){
            ToastUtil.showShort(this, "事件名称太长啦");
            return;
        }
        if(TextUtils.isEmpty(date)){
            ToastUtil.showShort(this, "请选择事件发生时间");
            return;
        }
        // Parsed with the same pattern the view was filled with; the resulting long is sent as
        // event_time.
        long time = DateUtil.dateToStamp(date, "yyyy年MM月dd日");

        JSONObject json = new JSONObject();
        try {
            json.put("event_name", name);
            json.put("event_time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.getInstance().error("---json----->>>" + json.toString());
        saveData(json.toString());
    }

    private void saveData(String json){
        // The token saved at login goes into the Authorization header as "Bearer <token>".
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(UrlConfig.CREATEEVENT)
                .postjson(json)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // The loading dialog opens before the request and is closed in both
                        // onError and onSuccess.
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(AddEventActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoadingDialog();
                        parseData(data);
                    }
                });
    }

    private void parseData(String data){
        try {
            JSONObject json = new JSONObject(data);
            // A reply without an int code, or one that is not JSON, lands in the catch; the stack
            // trace is printed and the screen stays open.
            if(json.getInt("code") == 0){
                MobclickAgent.onEvent(AddEventActivity.this, "button_save_landmark");
                ToastUtil.showShort(this, "保存成功");
                finish();
            } else {
                if( json.getInt("code") == 401){
                    // The login screen is opened on 401, and the server message is still shown
                    // after it.
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
