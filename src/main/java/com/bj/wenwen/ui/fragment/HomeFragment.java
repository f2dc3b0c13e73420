/*
 * Builds the home screen: the signed-in user's avatar and nickname, a day counter for a stored
 * event, a scrollable strip of the last 30 dates, and the health records of the chosen date.
 * initData fills the shared times list and wires a ViewPager of blank pages to the tab strip.
 * onResume then refreshes the header and loads the records of the current page. Choosing another
 * page also calls getRecordtData, whose network callback hands the reply to parseRecordData. That
 * method refills four shared lists behind horizontal RecyclerViews and fills several single-value
 * cards, hiding each section that has no data. onResume indexes times by the pager's current item,
 * so times must already be filled by initData.
 */
package com.bj.wenwen.ui.fragment;

import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.RecordFragmentAdapter;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Record;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.bills.BillsActivity;
import com.bj.wenwen.ui.activity.event.EventListActivity;
import com.bj.wenwen.ui.activity.record.RecordActivity;
import com.bj.wenwen.ui.activity.report.CheckReportActivity;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.ui.activity.warn.WarnActivity;
import com.bj.wenwen.view.SlidingTabLayout;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.DpPxUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ScreenUtil;
import com.zalderix.baselibrary.utils.TextUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinFragment;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;
import com.zalderix.framelibrary.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseSkinFragment {
    @ViewById(R.id.title)
    private TextView mTitle;
    @ViewById(R.id.img_avatar)
    private ImageView mImgAvatar;
    @ViewById(R.id.tv_nickname)
    private TextView mTvNickname;
    @ViewById(R.id.tv_last_time)
    private TextView mTvLastTime;
    @ViewById(R.id.tv_event)
    private TextView mTvEvent;
    @ViewById(R.id.recycler_oxygen)
    private RecyclerView mRecyclerOxygen;
    @ViewById(R.id.recycler_pressure)
    private RecyclerView mRecyclerPressure;
    @ViewById(R.id.recycler_heart)
    private RecyclerView mRecyclerHeart;
    @ViewById(R.id.recycler_temp)
    private RecyclerView mRecyclerTemp;

    /**
     * Header and list-container pairs for the four sections drawn as horizontal lists.
     */
    @ViewById(R.id.txt_xueyang)
    private TextView mTxtXueyang;
    @ViewById(R.id.ll_xueyang)
    private LinearLayout mLlXueyang;
    @ViewById(R.id.txt_xueya)
    private TextView mTxtXueya;
    @ViewById(R.id.ll_xueya)
    private LinearLayout mLlXueya;
    @ViewById(R.id.txt_xl)
    private TextView mTxtXl;
    @ViewById(R.id.ll_xl)
    private LinearLayout mLlXl;
    @ViewById(R.id.txt_tw)
    private TextView mTxtTw;
    @ViewById(R.id.ll_tw)
    private LinearLayout mLlTw;

    /**
     * Header and card pairs for the single-value sections; their value texts (mTvTz, mTvIn and so
     * on) are declared further down.
     */
    @ViewById(R.id.txt_tz)
    private TextView mTxtTz;
    @ViewById(R.id.rl_tz)
    private RelativeLayout mRlTz;
    @ViewById(R.id.txt_sheru)
    private TextView mTxtSheru;
    @ViewById(R.id.rl_in)
    private RelativeLayout mRlIn;
    @ViewById(R.id.txt_paichu)
    private TextView mTxtPaichu;
    @ViewById(R.id.rl_out)
    private RelativeLayout mRlOut;
    @ViewById(R.id.txt_sg)
    private TextView mTxtSg;
    @ViewById(R.id.rl_sg)
    private RelativeLayout mRlSg;

    @ViewById(R.id.txt_xxdb)
    private TextView mTxtXxdb;
    @ViewById(R.id.rl_xhdb)
    private RelativeLayout mRlXhdb;
    @ViewById(R.id.txt_baixibao)
    private TextView mTxtBaixibao;
    @ViewById(R.id.rl_bxb)
    private RelativeLayout mRlBxb;
    @ViewById(R.id.txt_xxb)
    private TextView mTxtXxb;
    @ViewById(R.id.rl_xxb)
    private RelativeLayout mRlXxb;
    @ViewById(R.id.txt_zxlxb)
    private TextView mTxtZxlxb;
    @ViewById(R.id.rl_zxlxb)
    private RelativeLayout mRlZxlxb;

    @ViewById(R.id.tablayout)
    private SlidingTabLayout mTablayout;
    @ViewById(R.id.view)
    private View mView;
    @ViewById(R.id.viewPager)
    private ViewPager mViewPager;

    @ViewById(R.id.bg)
    private ImageView mBg;
    @ViewById(R.id.fr)
    private RelativeLayout mFr;
    /**
     * Shown only when parseRecordData finds no section with data for the day.
     */
    @ViewById(R.id.tv_nodata)
    private TextView mTvNodata;

    /**
     * One yyyy-MM-dd string per pager page and per tab, oldest first, so an index means the same
     * date in the pager, the tab strip and the listener.
     */
    private List<String> times = new ArrayList<>();

    /**
     * These four lists are the backing lists of the adapters created in parseRecordData, so they
     * are cleared in place rather than replaced.
     */
    List<Record> temperature_datas = new ArrayList<>();
    List<Record> rate_datas = new ArrayList<>();
    List<Record> pressure_datas = new ArrayList<>();
    List<Record> oxygen_datas = new ArrayList<>();

    /**
     * Collects the names of the sections shown for the current day; only its size is read, to
     * choose between the data and the no-data text.
     */
    List<String> record_item = new ArrayList<>();

    /**
     * Millilitre totals for the day's intake and output entries, reset to zero before each request
     * and summed again during parsing.
     */
    private int input = 0,output = 0;

    @ViewById(R.id.tv_today)
    private TextView mTvToday;

    /**
     * Intentionally empty: all view setup happens in initData and onResume.
     */
    @Override
    protected void initView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserInfo();
        setEventInfo();
       // Refreshes the chosen day's records on every resume; the first time that is today, the last
       // page. The pager listener is added after the jump to the last page, so that first selection
       // fires no request and this call supplies the data.
       // Dates turn from yyyy-MM-dd into the yyyyMMdd form the query expects.
       getRecordtData(times.get(mViewPager.getCurrentItem()).replace("-",""));

    }

    /**
     * Refreshes only the avatar and nickname, on both hiding and showing; the event counter and
     * the records are not reloaded here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setUserInfo();
    }

    @Override
    protected void initData() {
        // Runs the date and pager setup; times must be filled before onResume reads it.
        initTimeData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }


    /**
     *
     * 处理最近30天的日期
     */
    private void initTimeData() {
        // start lies 29 days before end, and the loop bound below is inclusive, so a span of 29
        // gives 30 entries: start plus 0 through start plus 29, ending on end.
        String start = DateUtil.getDate(-29);
        String end = DateUtil.getDate(0);
        long duration = DateUtil.getDays(end,start);
        // Clearing first keeps a repeated call from appending a second run of dates after the
        // first.
        times.clear();
        for (int i = 0; i <= duration; i++){
            times.add(DateUtil.addDay(start,i));
        }
        setTimeData();
    }

    /**
     * 设置日期数据
     */
    private void setTimeData(){
        // Each page is an EmptyFragment; the pages only drive date selection, and the records are
        // drawn in this fragment's own views.
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < times.size(); i++){
            EmptyFragment fragment = new EmptyFragment();
            fragments.add(fragment);
        }
        mViewPager.setAdapter(new RecordFragmentAdapter(fragments, times, getActivity().getSupportFragmentManager(),getActivity()));
        mTablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager makes one tab per adapter page, so tab i and times.get(i) refer to
        // the same date in the loop further down.
        mTablayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(times.size() - 1);
        //重新设置tab的属性
        LinearLayout linearLayout = (LinearLayout) mTablayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tab_divider));
        linearLayout.setDividerPadding(DpPxUtil.dp2px(getActivity(),20));


        //滑动时重绘tab指示器，选中某天时加载当天数据
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the page index and scroll fraction on every scroll frame, so the
                // indicator follows the drag and does not jump at the end.
                mTablayout.redrawIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether by swipe, tab tap or tvTodayClick, starts a new
                // request for that date.
                getRecordtData(times.get(position).replace("-",""));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Replaces each default tab view with a two-line date view and tags the tab's own view
        // with its position.
        for (int i = 0; i < mTablayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
                if (tab.getCustomView() != null) {
                    View tabView = (View) tab.getCustomView().getParent();
                    tabView.setTag(i);
                }
            }
        }
    }

    private View getTabView(int position) {
        // Inflated without a parent; the tab supplies the layout parameters when it adds the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_time, null);
        TextView tv_date =  view.findViewById(R.id.tv_date);
        TextView tv_week =  view.findViewById(R.id.tv_week);

        // The first line shows the month and day in a fixed pattern, the second the weekday of the
        // same date.
        tv_date.setText(DateUtil.TransDate(times.get(position),"MM月dd日"));
        tv_week.setText(DateUtil.getWeek(times.get(position)));
        return view;
    }

    public void setUserInfo(){
        // The stored object is checked level by level; if any level is null, the avatar and
        // nickname keep whatever they showed before.
        UserInfo userInfo = (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
        if (userInfo != null && userInfo.getData() != null && userInfo.getData().getUser_info() != null) {
            UserInfo.DataBean.UserInfoBean userInfoBean = userInfo.getData().getUser_info();
            if (!TextUtils.isEmpty(userInfoBean.getAvatar())) {
                // A non-empty avatar URL is loaded through Glide and cropped to a circle; an empty
                // one falls back to the bundled round default.
                Glide.with(getActivity())
                        .load(userInfoBean.getAvatar())
                        .transform(new GlideCircleTransform(getActivity()))
                        .into(mImgAvatar);
            } else {
                mImgAvatar.setImageResource(R.drawable.default_avator_round);
            }
            mTvNickname.setText(userInfoBean.getNickname());
        }
    }

    /**
     * RECORDEVENT holds "name&timestamp". EVENTID 0 marks the illness-onset event, whose start
     * comes from sick_time rather than from the stored string.
     */
    public void setEventInfo() {
        // The empty default means that a missing key takes the else branch, the same as a stored
        // empty string.
        String event = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.RECORDEVENT, "");
        if (!TextUtil.isEmpty(event)) {
            LogUtil.getInstance().error("----event----->>" + event);
            // The name may itself hold '&', so the stamp is what follows the last one.
            String eventName = event.substring(0, event.lastIndexOf("&"));
            int days = 0;
            // Defaults to -1 when absent, so only an explicitly saved 0 takes the sick_time
            // branch.
            int id = (Integer) PreferencesUtil.getInstance().getParam(PreferencesConfig.EVENTID, -1);
            if (id == 0){
                // sick_time is first read as a numeric stamp; if it does not parse as a long, it
                // is read again as a yyyy-MM-dd date. DateUtil.getLong then turns the stamp into
                // the day number shown.
                String sick_time = (String) PreferencesUtil.getInstance().getParam("sick_time", "");
                try {
                    days = DateUtil.getLong(Long.valueOf(sick_time));
                } catch (Exception e) {
                    Log.e("tag","------>>>" + e.toString());
                    long time = DateUtil.dateToStamp(sick_time,"yyyy-MM-dd");
                    days = DateUtil.getLong(time);
                }
            }else{
               // Requires a part after the last '&' that parses as a long.
               long stamp = Long.valueOf(event.substring(event.lastIndexOf("&") + 1));
               days = DateUtil.getLong(stamp);
            }
            // Only the number sits inside the big tag, so Html.fromHtml enlarges the count and
            // leaves the surrounding text at normal size.
            String text = "第 <big>" + days + "</big> 天";
            mTvLastTime.setText(Html.fromHtml(text));
            mTvEvent.setText(eventName);
            mTvLastTime.setVisibility(View.VISIBLE);
            mTvEvent.setVisibility(View.VISIBLE);
        } else {
            // With no stored event, the header falls back to sick_time under a fixed name.
            String eventName = "与病魔抗争";
            String sick_time = (String) PreferencesUtil.getInstance().getParam("sick_time", "");
            // A sick_time of "0" counts as no date, the same as an empty one, so both views are
            // hidden.
            if (!TextUtil.isEmpty(sick_time) && !sick_time.equals("0")) {
                int days = 0;
                try {
                    days = DateUtil.getLong(Long.valueOf(sick_time));
                } catch (Exception e) {
                    Log.e("tag","------>>>" + e.toString());
                    long time = DateUtil.dateToStamp(sick_time,"yyyy-MM-dd");
                    days = DateUtil.getLong(time);
                }

                String text = "第 <big>" + days + "</big> 天";
                mTvLastTime.setText(Html.fromHtml(text));
                mTvEvent.setText(eventName);
                mTvLastTime.setVisibility(View.VISIBLE);
                mTvEvent.setVisibility(View.VISIBLE);
                // Saves a synthetic event with id 0 and the string "name&sick_time". The next call
                // then takes the first branch, where id 0 again derives the day count from
                // sick_time.
                PreferencesUtil.getInstance().saveParam(PreferencesConfig.EVENTID,0);
                PreferencesUtil.getInstance().saveParam(PreferencesConfig.RECORDEVENT,"与病魔抗争&" + sick_time);
            } else {
                // INVISIBLE rather than GONE keeps the header's layout space when there is no
                // event.
                mTvLastTime.setVisibility(View.INVISIBLE);
                mTvEvent.setVisibility(View.INVISIBLE);
            }
        }

    }
    /**
     * 获得每日的信息
     */
    private void getRecordtData(String date) {
        // The lists are the same instances the adapters were built on, and the totals are summed
        // afresh. Clearing them here keeps one day's entries from piling onto another's; the bound
        // adapters are told at once.
        temperature_datas.clear();
        rate_datas.clear();
        pressure_datas.clear();
        oxygen_datas.clear();
        for (RecyclerView list : new RecyclerView[]{mRecyclerTemp, mRecyclerHeart, mRecyclerPressure, mRecyclerOxygen}) {
            if (list.getAdapter() != null) {
                list.getAdapter().notifyDataSetChanged();
            }
        }

        // record_item and the totals are reset before the request starts, so a failed request
        // leaves them empty rather than holding the previous day's values.
        record_item.clear();

        input = 0;output = 0;

        // date arrives without dashes and goes out as the dateNum query parameter. The stored
        // token is sent as a Bearer header, or an empty one if none is saved.
        String url = UrlConfig.QUARYHOMEDATAS + "?dateNum=" + date;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(getActivity()).url(url).addHeaders("Authorization","Bearer " + token).execute(new HttpCallBack<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The loading dialog opened here is closed in both onError and onSuccess.
                showLoadingDialog();
            }

            // The cards of the day shown before are hidden, as they do not belong to this date.
            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(getActivity(), "网络异常，请稍后重试");
                for (int i = 0; i < mLlRecordArea.getChildCount(); i++) {
                    mLlRecordArea.getChildAt(i).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                parseRecordData(result);
            }
        });
    }

    /**
     * Works through the sections in a fixed order. A missing required key throws a JSONException,
     * which the outer catch only logs, so every section after the failing one keeps the visibility
     * it had before.
     */
    private void parseRecordData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Code 0 means success. Any other code shows the server's message, and 401 also opens
            // the login screen first.
            if (json.getInt("code") == 0){

                JSONObject data = json.getJSONObject("data").getJSONObject("daily_record");
                // getString coerces a non-string value to its JSON text, so the field parses the
                // same whether the server sends an array or a string holding one.
                String blood_oxygen = data.getString("blood_oxygen");
                JSONArray json_oxygen = new JSONArray(blood_oxygen);
                for (int i = 0; i < json_oxygen.length(); i++){
                    Record record = new Record();
                    record.setValue(json_oxygen.getJSONObject(i).getString("value"));
                    record.setRecord_time(json_oxygen.getJSONObject(i).getLong("record_time"));
                    record.setUnit(json_oxygen.getJSONObject(i).getString("unit"));
                    oxygen_datas.add(record);
                }
                // A new layout manager and adapter are set on each successful load; the adapter
                // wraps the shared oxygen_datas list.
                if (oxygen_datas.size() > 0){
                    mTxtXueyang.setVisibility(View.VISIBLE);
                    mLlXueyang.setVisibility(View.VISIBLE);
                    record_item.add("血氧");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
                    mRecyclerOxygen.setLayoutManager(layoutManager);
                    mRecyclerOxygen.setAdapter(new CommonRecyclerAdapter<Record>(getActivity(), oxygen_datas, R.layout.item_record_sub) {
                        @Override
                        public void convert(ViewHolder holder, Record r) {
                            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.ll_root).getLayoutParams();
                            // Three items fit across the screen after 70dp of margins. For
                            // example, a 1080px screen at density 3 loses 210px, giving (1080 -
                            // 210) / 3 = 290px per item.
                            layoutParams.width = (ScreenUtil.getInstance(getActivity()).getScreenWidth() - DpPxUtil.dp2px(getActivity(), 70)) / 3;
                            holder.getView(R.id.ll_root).setLayoutParams(layoutParams);
                            holder.setText(R.id.tv_1, r.getValue() + r.getUnit());
                        }
                    });
                }else {
                    mTxtXueyang.setVisibility(View.GONE);
                    mLlXueyang.setVisibility(View.GONE);
                }

                String blood_pressure = data.getString("blood_pressure");
                JSONArray json_pressure = new JSONArray(blood_pressure);

                for (int i = 0; i < json_pressure.length(); i++){
                    Record record = new Record();
                    // value, max_value and min_value are each optional and fall back to an empty
                    // string, but record_time and unit are required.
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
                if (pressure_datas.size() > 0){
                    mTxtXueya.setVisibility(View.VISIBLE);
                    mLlXueya.setVisibility(View.VISIBLE);
                    record_item.add("血压");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
                    mRecyclerPressure.setLayoutManager(layoutManager);
                    mRecyclerPressure.setAdapter(new CommonRecyclerAdapter<Record>(getActivity(), pressure_datas, R.layout.item_record_sub) {
                        @Override
                        public void convert(ViewHolder holder, Record r) {
                            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.ll_root).getLayoutParams();
                            layoutParams.width = (ScreenUtil.getInstance(getActivity()).getScreenWidth() - DpPxUtil.dp2px(getActivity(), 70)) / 3;
                            holder.getView(R.id.ll_root).setLayoutParams(layoutParams);
                            // Blood pressure shows max/min without a unit. For example, max "120"
                            // and min "80" show "120/80", and a missing min shows "120/".
                            holder.setText(R.id.tv_1, r.getMax() + "/" + r.getMin());
                        }
                    });
                }else {
                    mTxtXueya.setVisibility(View.GONE);
                    mLlXueya.setVisibility(View.GONE);
                }

                String heart_rate = data.getString("heart_rate");
                JSONArray json_rate = new JSONArray(heart_rate);
                for (int i = 0; i < json_rate.length(); i++){
                    Record record = new Record();
                    record.setValue(json_rate.getJSONObject(i).getString("value"));
                    record.setRecord_time(json_rate.getJSONObject(i).getLong("record_time"));
                    record.setUnit(json_rate.getJSONObject(i).getString("unit"));
                    rate_datas.add(record);
                }

                if (rate_datas.size() > 0){
                    mTxtXl.setVisibility(View.VISIBLE);
                    mLlXl.setVisibility(View.VISIBLE);
                    record_item.add("心率");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
                    mRecyclerHeart.setLayoutManager(layoutManager);
                    mRecyclerHeart.setAdapter(new CommonRecyclerAdapter<Record>(getActivity(), rate_datas, R.layout.item_record_sub) {
                        @Override
                        public void convert(ViewHolder holder, Record r) {
                            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.ll_root).getLayoutParams();
                            layoutParams.width = (ScreenUtil.getInstance(getActivity()).getScreenWidth() - DpPxUtil.dp2px(getActivity(), 70)) / 3;
                            holder.getView(R.id.ll_root).setLayoutParams(layoutParams);
                            holder.setText(R.id.tv_1, r.getValue() + r.getUnit());
                        }
                    });
                }else{
                    mTxtXl.setVisibility(View.GONE);
                    mLlXl.setVisibility(View.GONE);
                }

                String temperature = data.getString("temperature");
                JSONArray json_temperature = new JSONArray(temperature);
                for (int i = 0; i < json_temperature.length(); i++){
                    Record record = new Record();
                    record.setValue(json_temperature.getJSONObject(i).getString("value"));
                    // Unlike the other list sections, temperature also requires an integer id on
                    // every entry.
                    record.setId(json_temperature.getJSONObject(i).getInt("id"));
                    record.setUnit(json_temperature.getJSONObject(i).getString("unit"));
                    record.setRecord_time(json_temperature.getJSONObject(i).getLong("record_time"));
                    temperature_datas.add(record);
                }

                if (temperature_datas.size() > 0){
                    record_item.add("体温");
                    mTxtTw.setVisibility(View.VISIBLE);
                    mLlTw.setVisibility(View.VISIBLE);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(OrientationHelper.HORIZONTAL);

                    mRecyclerTemp.setLayoutManager(layoutManager);
                    mRecyclerTemp.setAdapter(new CommonRecyclerAdapter<Record>(getActivity(), temperature_datas, R.layout.item_record_sub) {
                        @Override
                        public void convert(ViewHolder holder, Record r) {
                            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.ll_root).getLayoutParams();
                            layoutParams.width = (ScreenUtil.getInstance(getActivity()).getScreenWidth() - DpPxUtil.dp2px(getActivity(), 70)) / 3;
                            holder.getView(R.id.ll_root).setLayoutParams(layoutParams);
                            holder.setText(R.id.tv_1, r.getValue() + r.getUnit());
                        }
                    });

                }else{
                    mLlTw.setVisibility(View.GONE);
                    mTxtTw.setVisibility(View.GONE);
                }

                // Intake and output are not listed: their entries are summed into a single total.
                // Integer.valueOf requires each value to be a whole-number string; for example,
                // "200" and "150" give 350, shown as "350ml".
                String input_s = data.getString("input");
                JSONArray json_input = new JSONArray(input_s);
                if (json_input.length() > 0){
                    for (int i = 0; i < json_input.length(); i++){
                        String in = json_input.getJSONObject(i).getString("value");
                        input = input + Integer.valueOf(in).intValue();
                    }
                    mTvIn.setText(input + "ml");
                    mTxtSheru.setVisibility(View.VISIBLE);
                    mRlIn.setVisibility(View.VISIBLE);
                    record_item.add("摄入");
                }else {
                    mRlIn.setVisibility(View.GONE);
                    mTxtSheru.setVisibility(View.GONE);
                }

                String out_s = data.getString("output");
                JSONArray json_out = new JSONArray(out_s);
                if (json_out.length() > 0){
                    for (int i = 0; i < json_out.length(); i++){
                        String out = json_out.getJSONObject(i).getString("value");
                        output = output + Integer.valueOf(out).intValue();
                    }
                    mTvOut.setText(output + "ml");
                    mTxtPaichu.setVisibility(View.VISIBLE);
                    mRlOut.setVisibility(View.VISIBLE);
                    record_item.add("排出");
                }else {
                    mRlOut.setVisibility(View.GONE);
                    mTxtPaichu.setVisibility(View.GONE);
                }

                // Weight, height and the blood counts are single objects. An empty string means no
                // entry for the day; otherwise the text must parse as an object with a value.
                String weightJson = data.getString("weight");
                if (!TextUtils.isEmpty(weightJson)){
                    JSONObject json_weight = new JSONObject(weightJson);
                    String weight = json_weight.getString("value");
                    // Weight and height append a fixed unit, while the four blood-count cards take
                    // their unit from the reply.
                    mTvTz.setText(weight + "kg");
                    mTxtTz.setVisibility(View.VISIBLE);
                    mRlTz.setVisibility(View.VISIBLE);
                    record_item.add("体重");
                }else{
                    mRlTz.setVisibility(View.GONE);
                    mTxtTz.setVisibility(View.GONE);
                }

                String heightJson = data.getString("height");
                if (!TextUtils.isEmpty(heightJson)){
                    JSONObject json_height = new JSONObject(heightJson);
                    String height = json_height.getString("value");
                    mTvSg.setText(height + "cm");
                    mTxtSg.setVisibility(View.VISIBLE);
                    mRlSg.setVisibility(View.VISIBLE);
                    record_item.add("身高");
                }else{
                    mRlSg.setVisibility(View.GONE);
                    mTxtSg.setVisibility(View.GONE);
                }

                String hemoglobin = data.getString("hemoglobin");
                if (!TextUtils.isEmpty(hemoglobin)){
                    JSONObject json_hemoglobin = new JSONObject(hemoglobin);
                    String xhdb = json_hemoglobin.getString("value");
                    mTvXhdb.setText(xhdb + json_hemoglobin.getString("unit"));
                    mTxtXxdb.setVisibility(View.VISIBLE);
                    mRlXhdb.setVisibility(View.VISIBLE);
                    record_item.add("血红蛋白");
                }else{
                    mRlXhdb.setVisibility(View.GONE);
                    mTxtXxdb.setVisibility(View.GONE);
                }

                String leukocyte = data.getString("leukocyte");
                if (!TextUtils.isEmpty(leukocyte)){
                    JSONObject json_leukocyte = new JSONObject(leukocyte);
                    String bxb = json_leukocyte.getString("value");
                    mTvBxb.setText(bxb + json_leukocyte.getString("unit"));
                    mTxtBaixibao.setVisibility(View.VISIBLE);
                    mRlBxb.setVisibility(View.VISIBLE);
                    record_item.add("白细胞");
                }else{
                    mRlBxb.setVisibility(View.GONE);
                    mTxtBaixibao.setVisibility(View.GONE);
                }

                String platelet = data.getString("platelet");
                if (!TextUtils.isEmpty(platelet)){
                    JSONObject json_platelet = new JSONObject(platelet);
                    String xxb = json_platelet.getString("value");
                    mTvXxb.setText(xxb + json_platelet.getString("unit"));
                    mTxtXxb.setVisibility(View.VISIBLE);
                    mRlXxb.setVisibility(View.VISIBLE);
                    record_item.add("血小板");
                }else{
                    mRlXxb.setVisibility(View.GONE);
                    mTxtXxb.setVisibility(View.GONE);
                }

                String neutrophile_granulocyte = data.getString("neutrophile_granulocyte");
                if (!TextUtils.isEmpty(neutrophile_granulocyte)){
                    JSONObject json_neutrophile_granulocyte = new JSONObject(neutrophile_granulocyte);
                    String zxlxb = json_neutrophile_granulocyte.getString("value");
                    mTvZxlxb.setText(zxlxb + json_neutrophile_granulocyte.getString("unit"));
                    mTxtZxlxb.setVisibility(View.VISIBLE);
                    mRlZxlxb.setVisibility(View.VISIBLE);
                    record_item.add("中性粒细胞");
                }else{
                    mRlZxlxb.setVisibility(View.GONE);
                    mTxtZxlxb.setVisibility(View.GONE);
                }

                // The no-data text appears only when none of the twelve sections added a name to
                // record_item.
                if (record_item.size() == 0){
                    mTvNodata.setVisibility(View.VISIBLE);
                }else{
                    mTvNodata.setVisibility(View.GONE);
                }

            }else {
                if (json.getInt("code") == 401) {
                    // After the login screen opens, the message is still shown by the line below.
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(getActivity(),json.getString("message"));
            }
        } catch (JSONException e) {
            // Parse errors are only logged; the loading dialog was already dismissed in onSuccess.
            e.printStackTrace();
        }
    }


    @ViewById(R.id.ll_check)
    private LinearLayout mLlCheck;
    @ViewById(R.id.ll_warn)
    private LinearLayout mLlWarn;
    @ViewById(R.id.ll_record)
    private LinearLayout mLlRecord;
    @ViewById(R.id.ll_event)
    private LinearLayout mLlEvent;
    /**
     * The container whose children onError hides, and whose visibility the fold button toggles.
     */
    @ViewById(R.id.ll_record_area)
    private LinearLayout mLlRecordArea;

    @ViewById(R.id.tv_zhedie)
    private TextView mTvZhedie;

    /**
     * Value texts for the single-value cards, filled in parseRecordData.
     */
    @ViewById(R.id.tv_in)
    private TextView mTvIn;
    @ViewById(R.id.tv_out)
    private TextView mTvOut;
    @ViewById(R.id.tv_tz)
    private TextView mTvTz;
    @ViewById(R.id.tv_sg)
    private TextView mTvSg;
    @ViewById(R.id.tv_xhdb)
    private TextView mTvXhdb;
    @ViewById(R.id.tv_bxb)
    private TextView mTvBxb;
    @ViewById(R.id.tv_xxb)
    private TextView mTvXxb;
    @ViewById(R.id.tv_zxlxb)
    private TextView mTvZxlxb;

    @OnClick(R.id.tv_today)
    private void tvTodayClick(){
        // The last index is the newest date (29 with 30 dates); moving there loads it through the
        // page listener.
        mViewPager.setCurrentItem(times.size() - 1);
    }

    @OnClick(R.id.tv_zhedie)
    private void tvZhedieClick(){
        MobclickAgent.onEvent(getActivity(),"button_fold_unfold");
        // Toggles the record area; setImg receives true when the area is now visible.
        mLlRecordArea.setVisibility(mLlRecordArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        setImg(mLlRecordArea.getVisibility() == View.VISIBLE ? true : false);
    }

    private void setImg(boolean isZheDie){
        Drawable drawable;
        // A visible area gets the up icon and the fold label, a hidden one the down icon and the
        // expand label.
        if (isZheDie){
            drawable = getResources().getDrawable(R.drawable.img_up);
            mTvZhedie.setText("折叠");
        }else{
            drawable = getResources().getDrawable(R.drawable.img_down);
            mTvZhedie.setText("展开");
        }
        // setCompoundDrawables draws using the drawable's bounds, so without setting them here the
        // icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvZhedie.setCompoundDrawables(null, null, drawable, null);
    }

    @OnClick(R.id.ll_record)
    private void llRecordClick(){
        // Each menu click logs a named analytics event before opening its screen.
        MobclickAgent.onEvent(getActivity(),"menu_everyday_record");
        startActivity(RecordActivity.class);
    }

    @OnClick(R.id.ll_warn)
    private void llWarnClick(){
        MobclickAgent.onEvent(getActivity(),"menu_medcine_reminder");
        startActivity(WarnActivity.class);
    }

    @OnClick(R.id.ll_check)
    private void llCheckClick(){
        MobclickAgent.onEvent(getActivity(),"menu_inspection_report");
        startActivity(CheckReportActivity.class);
    }

    @OnClick(R.id.ll_event)
    private void llEventClick(){
        MobclickAgent.onEvent(getActivity(),"menu_landmark");
        startActivity(EventListActivity.class);
    }

    /**
     * ll_bill needs no injected field; the click binding uses only the view id.
     */
    @OnClick(R.id.ll_bill)
    private void llBillClick(){
        MobclickAgent.onEvent(getActivity(),"menu_bill");
        startActivity(BillsActivity.class);
    }
}
