/*
 * Shows the medication reminder list for one day and lets the user switch a reminder's notice on
 * or off. The header date starts from DateUtil's current date and can be changed with a date
 * picker. The field currentDate records that date, and reload uses it to choose between the
 * today-list request and the per-date query. Both requests feed parseData, which refills the
 * shared datas list, binds it to a new adapter and routes switch changes to ChangeStatus. A
 * successful ChangeStatus calls reload again.
 */
package com.bj.wenwen.ui.activity.warn;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.RecyclerClockAdapter;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Clock;
import com.bj.wenwen.model.Drug;
import com.bj.wenwen.ui.activity.user.LoginActivity;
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

public class WarnActivity extends BaseSkinActivity {
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;
    @ViewById(R.id.tv_date)
    private TextView mTvDate;
    /**
     * Shared result list, cleared when each list request starts and filled by parseData when its
     * response arrives.
     */
    private List<Clock> datas = new ArrayList<>();
    private RecyclerClockAdapter adapter;
    /**
     * Date in yyyy-MM-dd form. reload compares it with the current date, and the date picker
     * splits it into year, month and day, so it must keep that form.
     */
    private String currentDate = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_warnlist);
    }

    @Override
    protected void initTitle() {
        // The back arrow in the bar only finishes this screen.
        new DefaultNavigationBar.Builder(this).setTitle("用药提醒").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).builder();
    }

    @Override
    protected void initView() {
        // Stores the formatted date that reload later compares against and the picker starts from.
        currentDate = DateUtil.getTime("yyyy-MM-dd");
        // The header shows the date in Chinese year-month-day form, then a full-width space, then
        // the weekday that DateUtil.getWeek gives for DateUtil.getDate(0).
        mTvDate.setText(DateUtil.getTime("yyyy年MM月dd日") + "　" + DateUtil.getWeek(DateUtil.getDate(0)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and reloads the date shown in the header, which may be a picked one.
        reload();
    }

    /**
     * When currentDate equals the string DateUtil.getTime gives at call time, the today list is
     * fetched; otherwise the date query runs. If the day rolls over while the screen stays open,
     * the stored date therefore moves to the date query.
     */
    private void reload() {
        if (currentDate.equals(DateUtil.getTime("yyyy-MM-dd"))) {
            getWarnData();
        } else {
            quaryDrugs(currentDate);
        }
    }

    private void getWarnData() {
        datas.clear();
        String url = UrlConfig.DRUGSLISTTODAY;
        // The token comes from preferences with an empty default and is sent as a Bearer
        // Authorization header. All three requests in this class build it the same way.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failure only closes the loading dialog, so the views stay as they were
                        // even though datas was already cleared.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }

    /**
     * Expects code, message and data.lists, where each entry has is_notice, medication_time and a
     * medication_lists array of id, drug_name, unit and value. Each entry becomes one Clock that
     * holds its Drug list and is appended to datas.
     */
    private void parseData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("code") == 0) {
                JSONArray dataArray = json.getJSONObject("data").getJSONArray("lists");
                for (int i = 0; i < dataArray.length(); i++) {
                    Clock clock = new Clock();
                    clock.setIs_notice(dataArray.getJSONObject(i).getInt("is_notice"));
                    clock.setMedication_time(dataArray.getJSONObject(i).getString("medication_time"));

                    JSONArray array = dataArray.getJSONObject(i).getJSONArray("medication_lists");
                    List<Drug> drugs = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        Drug drug = new Drug();
                        drug.setId(array.getJSONObject(j).getInt("id"));
                        drug.setDrug_name(array.getJSONObject(j).getString("drug_name"));
                        drug.setUnit(array.getJSONObject(j).getString("unit"));
                        drug.setValue(array.getJSONObject(j).getString("value"));
                        drugs.add(drug);
                    }
                    clock.setMlist(drugs);
                    datas.add(clock);
                }
                // A non-empty result hides the empty-state layout and shows the list. It builds a
                // fresh layout manager and adapter each time and attaches the change listener to
                // that new adapter. An empty lists array shows the empty-state layout instead.
                if (datas.size() > 0) {
                    mLlNoreult.setVisibility(View.GONE);
                    mRecyclerview.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(WarnActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mRecyclerview.setLayoutManager(layoutManager);
                    mRecyclerview.setNestedScrollingEnabled(false);
                    adapter = new RecyclerClockAdapter(this);
                    adapter.setData(datas);
                    mRecyclerview.setAdapter(adapter);
                    adapter.setOnChangeLitener(new RecyclerClockAdapter.OnChangeLitener() {
                        @Override
                        public void onChange(View view, int pos, String medication_time, int status) {
                            // Request body for a switch change; for example, medication_time
                            // "08:00" with status 1 becomes
                            // {"medication_time":"08:00","status":1}.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("medication_time", medication_time);
                                json.put("status", status);
                                ChangeStatus(json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    mLlNoreult.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                }
            } else {
                // Code 401 opens LoginActivity. The server message is toasted for every non-zero
                // code, 401 included.
                if (json.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(WarnActivity.this, json.getString("message"));
            }
        } catch (JSONException e) {
            // A missing key or a malformed body ends parsing here. Clocks already added stay in
            // datas, but the visibility and adapter steps are skipped.
            e.printStackTrace();
        }

    }

    /**
     * Posts the JSON body to the notice change endpoint. Only a response with code 0 leads to
     * reload; any other code leaves the screen unchanged.
     */
    private void ChangeStatus(String body) {
        String url = UrlConfig.CHANGENOTICE;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .postjson(body)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(WarnActivity.this, "网络异常，请稍后重试");
                        // Binds the rows again, so the switch shows the unchanged status.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 0) {
                                // Success reloads the date shown in the header.
                                reload();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    @Override
    protected void initData() {

    }

    @OnClick(R.id.rl_warn)
    private void rlWarnClick() {
        // Coming back from the drug list triggers onResume, so changes made there show up here.
        startActivity(DrugListActivity.class);
    }

    @OnClick(R.id.ll_date)
    private void llDateClick() {

        // Picking a date stores it, updates the header and calls quaryDrugs directly rather than
        // going through reload. Picking the current day therefore also uses the date query.
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                currentDate = time;
                mTvDate.setText(DateUtil.TransDate(time, "yyyy年MM月dd日") + "　" + DateUtil.getWeek(time));
                quaryDrugs(time);
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-" + "01" + "-" + "01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        // The range passed above runs from January 1 of the year 100 years before
        // DateUtil.getYear() up to the current minute. The subtraction happens on the int before
        // string concatenation, so a year Y gives "(Y-100)-01-01 00:00". YMD mode limits selection
        // to year, month and day.
        timeSelector.setMode(TimeSelector.MODE.YMD);
        // Opens the picker on currentDate. A value without three numeric dash-separated parts
        // would throw here.
        String[] date = currentDate.split("-");
        timeSelector.setCurrentTime(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]), 0, 0);
        timeSelector.show();
    }

    private void quaryDrugs(String time) {
        datas.clear();
        // The date is reformatted to yyyyMMdd for the dateNum query parameter. The response goes
        // through the same parseData as the today list, so both endpoints must return the same
        // shape.
        String s = DateUtil.TransDate(time, "yyyyMMdd");
        String url = UrlConfig.QUARYMEDICATIONS + "?dateNum=" + s;
        LogUtil.getInstance().error("-------url-----" + url);
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(url)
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
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }
}
