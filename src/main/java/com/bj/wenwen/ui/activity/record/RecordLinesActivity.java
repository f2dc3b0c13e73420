/*
 * Shows a user's measurement records as a chart over a chosen date range, fetched with the saved
 * bearer token from two server endpoints. initView fills in the type and a default seven-day
 * range, then initData trims the type list and runs the first query; that query reads those text
 * fields, so this order matters. A query for record_type 14 asks for daily totals and goes through
 * parseTotalData to a grouped bar chart, while any other type asks for individual records and goes
 * through parseRecordData to a line chart. The entry lists, the x-axis value lists and record_type
 * are shared fields: each parse step clears them and the chart builders refill them, and only one
 * of the two charts is visible at a time.
 */
package com.bj.wenwen.ui.activity.record;

import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.RecordTypeData;
import com.bj.wenwen.model.IOTotal;
import com.bj.wenwen.model.Record;
import com.bj.wenwen.model.RecordType;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.view.MyMarkerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordLinesActivity extends BaseSkinActivity {

    @ViewById(R.id.tv_startTime)
    private TextView mTvStartTime;
    @ViewById(R.id.tv_endTime)
    private TextView mTvEndTime;
    @ViewById(R.id.tv_type)
    private TextView mTvType;
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;

    @ViewById(R.id.barchart)
    private BarChart mBarchart;
    @ViewById(R.id.linechart)
    private LineChart mLinechart;

    /**
     * Y values for the first and second line; the second only gets entries when record_type is 4.
     * parseRecordData clears both before generateDataLine appends, so repeated queries do not
     * stack points.
     */
    ArrayList<Entry> primaryEntries = new ArrayList<>();
    ArrayList<Entry> secondaryEntries = new ArrayList<>();
    private List<Record> records = new ArrayList<>();
    private List<IOTotal> ioTotals = new ArrayList<>();
    /**
     * Day stamps for the bar chart x-axis, one per parsed total, cleared in parseTotalData and
     * filled in genernateDataBar. MyXFormatter holds this same list object, so its labels follow
     * later refills.
     */
    private List<Long> xdates = new ArrayList<Long>();
    /**
     * Record times for the line chart x-axis, kept in the same order as primaryEntries, so the
     * entry index used as x picks its own time in MyXFormatter.
     */
    private List<Long> xvalues = new ArrayList<Long>();
    /**
     * Starts at -1 and is set in initData from typeName; it picks the endpoint in btnQuaryClick
     * and decides which JSON fields are read and how many lines are drawn.
     */
    private int record_type = -1;
    /**
     * Default type name used when no last-queried type was saved; it is also the entry the picker
     * preselects.
     */
    private String typeName = "体温";
    private List<RecordType.DataBean> types = new ArrayList<>();
    private String year = "";
    private String month = "";
    private String day = "";
    private boolean isInput = false;
    private boolean outInput = false;

    /**
     * The first color draws the main line, the intake bars, the axes and the grid; the second
     * draws the second blood-pressure line and the output bars.
     */
    public static final int[] PIE_COLORS = {
            Color.rgb(93, 222, 217),
            Color.rgb(242, 104, 104),
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activtiy_recordlines);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("曲线图")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).builder();
    }

    @Override
    protected void initView() {
        // Restores the type last confirmed in the picker; an empty saved value keeps the default
        // typeName and the layout's text.
        String type = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.LASTQUARYRECORD, "");
        if (!TextUtils.isEmpty(type)) {
            typeName = type;
            mTvType.setText(typeName);
        }
        // Start is six days before today and end is today, a seven-day window counting both ends;
        // both use the yyyy年MM月dd日 pattern that btnQuaryClick parses back.
        mTvStartTime.setText(DateUtil.TransDate(DateUtil.getDate(-6), "yyyy年MM月dd日"));
        mTvEndTime.setText(DateUtil.getTime("yyyy年MM月dd日"));

    }


    @Override
    protected void initData() {

        types = RecordTypeData.getAll(this);

        //去掉出入量
        for (RecordType.DataBean type : types) {
            // Each loop removes at most the first match and breaks right away, because going on
            // with a for-each after removing from the list would risk a
            // ConcurrentModificationException. Dropping both intake/output names keeps them out of
            // the picker.
            if (type.getName().equals("出入量-排出")) {
                types.remove(type);
                break;
            }
        }
        //去掉出入量
        for (RecordType.DataBean type : types) {
            if (type.getName().equals("出入量-摄入")) {
                types.remove(type);
                break;
            }
        }
        // Resolved after initView has restored the saved name, so the first query uses the
        // remembered type.
        record_type = RecordTypeData.getTypeId(this, typeName);

        // Runs the first query straight away with the default range and the resolved type.
        btnQuaryClick();
    }

    /**
     * Sends the type and both stamps as query parameters. A successful response goes to
     * parseRecordData, while a failure only shows a toast and leaves the current chart as it was.
     */
    private void getRecordData(int record_type, long start, long end) {

        String url = UrlConfig.QUARYRECORDS
                + "?type="
                + record_type
                + "&startTime="
                + start
                + "&endTime="
                + end;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");

        HttpUtils.with(RecordLinesActivity.this)
                .url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.showShort(RecordLinesActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        parseRecordData(result);
                    }
                });

    }

    /**
     * Rebuilds records and the line chart from a response in which code 0 means success and data
     * is an array of records. Any other code shows the server's message, and 401 also opens the
     * login screen first. A JSONException from a missing required field or a bad body is printed
     * and stops parsing, leaving the lists in whatever state they had reached.
     */
    private void parseRecordData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.getInt("code") == 0) {
                JSONArray jsonArr = object.getJSONArray("data");
                // Clearing here, before the loop, keeps old points and times from mixing with the
                // new ones, since generateDataLine only appends.
                records.clear();
                xvalues.clear();
                primaryEntries.clear();
                secondaryEntries.clear();

                Record record;
                for (int i = 0; i < jsonArr.length(); i++) {
                    record = new Record();
                    record.setId(jsonArr.getJSONObject(i).getInt("id"));
                    // record_name is optional: a missing key falls back to an empty name instead
                    // of aborting the whole parse.
                    try {
                        record.setRecord_name(jsonArr.getJSONObject(i).getString("record_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        record.setRecord_name("");
                    }
                    record.setDate_num(jsonArr.getJSONObject(i).getString("date_num"));
                    record.setRecord_time(jsonArr.getJSONObject(i).getLong("record_time"));
                    record.setUnit(jsonArr.getJSONObject(i).getString("unit"));

                    record.setValue(jsonArr.getJSONObject(i).getString("value"));

                    // Only type 4 reads max_value and min_value, which generateDataLine plots as
                    // two lines in place of value.
                    if (record_type == 4) {
                        record.setMax(jsonArr.getJSONObject(i).getString("max_value"));
                        record.setMin(jsonArr.getJSONObject(i).getString("min_value"));
                    }

                    records.add(record);

                }
                // The bar chart is hidden whatever the result, since only one chart is shown at a
                // time; an empty array shows the no-result layout instead of the line chart.
                mBarchart.setVisibility(View.GONE);
                if (records.size() > 0) {
                    initLineChart(records);
                    mLlNoreult.setVisibility(View.GONE);
                    mLinechart.setVisibility(View.VISIBLE);
                } else {
                    mLlNoreult.setVisibility(View.VISIBLE);
                    mLinechart.setVisibility(View.GONE);
                }

            } else {
                if (object.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a bottom picker listing the names left in types, starting on the current typeName.
     * Confirming stores the name for the next launch and resolves record_type, but no query runs
     * until the query button is pressed.
     */
    @OnClick(R.id.rl_type)
    private void rlTypeClick() {

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_type)
                .frombottom(true)
                .fullWidth()
                .show();
        PickerView pv_type = (PickerView) dialog.findViewById(R.id.pv_type);
        List<String> data = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            data.add(types.get(i).getName());
        }
        pv_type.setData(data);
        pv_type.setSelected(typeName);
        pv_type.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                typeName = text;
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
                mTvType.setText(typeName);
                PreferencesUtil.getInstance().saveParam(PreferencesConfig.LASTQUARYRECORD, typeName);
                record_type = RecordTypeData.getTypeId(RecordLinesActivity.this, typeName);
                dialog.dismiss();
            }
        });
    }


    /**
     * Lets the user pick the start day from a range running from January 1 a hundred years before
     * the current year up to now, opening on today. The chosen time is rewritten as the
     * yyyy年MM月dd日 text that btnQuaryClick parses.
     */
    @OnClick(R.id.rl_start)
    private void rlStartClick() {
        TimeSelector timeSelector = new TimeSelector(RecordLinesActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvStartTime.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        // YMD mode limits the picker to year, month and day; hour and minute start at 0.
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    /**
     * Same picker as rlStartClick, but it writes the end day.
     */
    @OnClick(R.id.rl_end)
    private void rlEndClick() {
        TimeSelector timeSelector = new TimeSelector(RecordLinesActivity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvEndTime.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    /**
     * Reads both dates back from the on-screen text, so the shown dates are the only source of the
     * range.
     */
    @OnClick(R.id.btn_quary)
    private void btnQuaryClick() {

        long start = DateUtil.dateToStamp(mTvStartTime.getText().toString().trim(), "yyyy年MM月dd日");
        long end = DateUtil.dateToStamp(mTvEndTime.getText().toString().trim(), "yyyy年MM月dd日");

        String st;
        String et;
        // Type 14 goes to the daily totals endpoint with plain digit dates; every other type goes
        // to the record endpoint with stamps.
        if (record_type != 14) {
            // The end stamp is the start of the chosen day in seconds, so one day (86,400 s) is
            // added to include that whole day.
            getRecordData(record_type, start, end + 3600 * 24);
        } else {
            // Stripping the three unit characters turns the shown yyyy年MM月dd日 into yyyyMMdd
            // digits, the same pattern parseTotalData later reads from dateNum.
            st = mTvStartTime.getText().toString().trim().replace("年", "").replace("月", "").replace("日", "");
            et = mTvEndTime.getText().toString().trim().replace("年", "").replace("月", "").replace("日", "");
            LogUtil.getInstance().error("---st---->>>" + st);
            LogUtil.getInstance().error("---et---->>>" + et);
            getTotal(st, et);
        }

    }

    /**
     * Unlike getRecordData, this request shows a loading dialog in onPreExecute and dismisses it
     * in both the success and the error callback.
     */
    private void getTotal(String st, String et) {

        String url = UrlConfig.GETTOTAL
                + "?startDate="
                + st
                + "&endDate="
                + et;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");

        HttpUtils.with(RecordLinesActivity.this)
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
                                 ToastUtil.showShort(RecordLinesActivity.this, "网络异常，请稍后重试");
                             }

                             @Override
                             public void onSuccess(String result) {
                                 dismissLoadingDialog();

                                 parseTotalData(result);
                             }
                         }

                );

    }

    /**
     * Expects data.total to be an array of daily objects with dateNum, input and output strings.
     * Success rebuilds ioTotals and the bar chart; other codes are handled as in parseRecordData.
     */
    private void parseTotalData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("code") == 0) {

                JSONArray jsonArr = object.getJSONObject("data").getJSONArray("total");
                ioTotals.clear();
                // xdates is cleared here because genernateDataBar only appends to it.
                xdates.clear();
                IOTotal ioTotal;
                for (int i = 0; i < jsonArr.length(); i++) {
                    ioTotal = new IOTotal();
                    ioTotal.setDateNum(jsonArr.getJSONObject(i).getString("dateNum"));
                    ioTotal.setInput(jsonArr.getJSONObject(i).getString("input"));
                    ioTotal.setOutput(jsonArr.getJSONObject(i).getString("output"));

                    ioTotals.add(ioTotal);
                }

                // The line chart is hidden whatever the result; an empty total array shows the
                // no-result layout instead of the bar chart.
                mLinechart.setVisibility(View.GONE);
                if (ioTotals.size() > 0) {
                    initBarChart(ioTotals);
                    mLlNoreult.setVisibility(View.GONE);
                    mBarchart.setVisibility(View.VISIBLE);
                } else {
                    mLlNoreult.setVisibility(View.VISIBLE);
                    mBarchart.setVisibility(View.GONE);
                }

            } else {
                if (object.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, object.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //折线图
    private float ratio = 1f;

    /**
     * Builds the data first, because the zoom below depends on how many points generateDataLine
     * put into primaryEntries. The chart is zoomed so that about six points fit across the view
     * and the rest are reached by dragging, with pinch scaling turned off.
     */
    private void initLineChart(List<Record> records) {

        LineData data = generateDataLine(records);

        mLinechart.zoom(1f, 1f, 0f, 0f);//重置
        mLinechart.getDescription().setEnabled(false);
        // no description text
        mLinechart.setDrawGridBackground(false);
        mLinechart.setTouchEnabled(true);
        mLinechart.setDragDecelerationFrictionCoef(0.9f);
        mLinechart.setDragEnabled(true);
        mLinechart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mLinechart.setHighlightPerDragEnabled(true);
        mLinechart.setPinchZoom(true);
        // Chart zoom multiplies the current scale, so zooming by the inverse of the previous ratio
        // undoes the last build's zoom; without this step each query would zoom in further.
        mLinechart.zoom(1f / ratio, 1f, 0f, 0f);// 重置
        // Example: 18 points give 18 / 6 = 3, so the chart is zoomed three times and about six
        // points show; 4 points give about 0.67, which is clamped to 1 and no zoom is applied.
        ratio = primaryEntries.size() / 6F;

        LogUtil.getInstance().error("--------ratio------>>>" + ratio);
        LogUtil.getInstance().error("--------e1.size()------>>>" + primaryEntries.size());

        if (ratio > 1f) {
            mLinechart.zoom(ratio, 1f, 0f, 0f);
        } else {
            ratio = 1f;
        }


        mLinechart.animateXY(1500, 1500, Easing.EasingOption.EaseInSine, Easing.EasingOption.EaseInSine);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(mLinechart); // For bounds control
        mLinechart.setMarker(mv); // Set the marker to the chart

        XAxis xAxis = mLinechart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-40);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setGridColor(PIE_COLORS[0]);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setGridLineWidth(1f);
        // Granularity 1 keeps one label per whole x index, so each label maps to one record time.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setAxisLineColor(PIE_COLORS[0]);
        xAxis.setAxisLineWidth(1f);
        xAxis.setDrawAxisLine(true);
        // The formatter is only set when there are times, because the modulo in MyXFormatter would
        // divide by zero on an empty list.
        if (xvalues.size() > 0) {
            MyXFormatter formatter = new MyXFormatter(xvalues, "MM-dd HH:mm");
            xAxis.setValueFormatter(formatter);
        }

        YAxis leftAxis = mLinechart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        // The y-axis always starts at 0, whatever the data's range.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGridLineWidth(2f);
        leftAxis.setGridColor(PIE_COLORS[0]);
        leftAxis.setAxisLineColor(PIE_COLORS[0]);
        leftAxis.setAxisLineWidth(2f);

        YAxis rightAxis = mLinechart.getAxisRight();
        rightAxis.setEnabled(false);

        // Data is attached last, after the axes, the marker and the zoom are set.
        mLinechart.setData(data);

    }

    /**
     * Fills the shared entry and time lists from records, using the record index as x, and wraps
     * them in line data sets. Type 4 gives two sets from max and min, labeled systolic and
     * diastolic with the type's unit; other types give one set from value, labeled with the type
     * name and unit. A value that is not numeric makes Float.valueOf throw a NumberFormatException
     * out of this method.
     */
    private LineData generateDataLine(List<Record> records) {

        LineData cd;

        //收缩压
        if (record_type == 4) {

            for (int i = 0; i < records.size(); i++) {
                primaryEntries.add(new Entry(i, Float.valueOf(records.get(i).getMax())));
                secondaryEntries.add(new Entry(i, Float.valueOf(records.get(i).getMin())));

                // Times are added in the same order as the entries, so x index i is labeled with
                // the time of record i.
                xvalues.add(records.get(i).getRecord_time());
            }

            LineDataSet d1 = new LineDataSet(primaryEntries, "收缩压" + RecordTypeData.getUnit(RecordLinesActivity.this, record_type));
            LineDataSet d2 = new LineDataSet(secondaryEntries, "舒张压" + RecordTypeData.getUnit(RecordLinesActivity.this, record_type));

            d1.setLineWidth(2.5f);
            d2.setLineWidth(2.5f);
            d1.setCircleRadius(2.5f);
            d2.setCircleRadius(2.5f);
            d1.setColor(PIE_COLORS[0]);
            d2.setColor(PIE_COLORS[1]);
            d1.setDrawValues(true);
            d1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // The pattern #.0 prints one decimal place and drops a zero integer part, so
                    // 120 shows as 120.0 and 0.5 as .5.
                    return new DecimalFormat("#.0").format(value);
                }
            });
            d2.setDrawValues(true);
            d2.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return new DecimalFormat("#.0").format(value);
                }
            });

            d1.setCubicIntensity(0.6f);
            d2.setCubicIntensity(0.6f);

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
            sets.add(d1);
            sets.add(d2);

            cd = new LineData(sets);

        } else {
            for (int i = 0; i < records.size(); i++) {
                primaryEntries.add(new Entry(i, Float.valueOf(records.get(i).getValue())));
                xvalues.add(records.get(i).getRecord_time());
            }


            LineDataSet d1 = new LineDataSet(primaryEntries, RecordTypeData.getTypeName(RecordLinesActivity.this, record_type) + RecordTypeData.getUnit(RecordLinesActivity.this, record_type));

            d1.setLineWidth(2.5f);
            d1.setCircleRadius(2.5f);
            d1.setColor(PIE_COLORS[0]);
            d1.setDrawValues(true);
            d1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return new DecimalFormat("#.0").format(value);
                }
            });
            d1.setCubicIntensity(0.6f);

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
            sets.add(d1);
            cd = new LineData(sets);
        }

        return cd;
    }

    //柱状图

    private void initBarChart(List<IOTotal> ioTotals) {
        // Builds and attaches the bar data before styling; genernateDataBar also fills xdates,
        // which the x-axis formatter below reads.
        genernateDataBar(ioTotals);

        mBarchart.getDescription().setEnabled(false);
        mBarchart.setPinchZoom(false);
        mBarchart.setScaleEnabled(false);
        mBarchart.setDrawBarShadow(false);
        mBarchart.setDrawGridBackground(false);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(mBarchart);//使用的图表；
        mBarchart.setMarker(mv);

        Legend l = mBarchart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        // The legend is drawn inside the chart area, stacked vertically in the top right corner.
        l.setDrawInside(true);
        l.setYOffset(0f);
        l.setXOffset(10f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);

        XAxis xAxis = mBarchart.getXAxis();
        xAxis.setGranularity(1f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-40);
        // Centered labels put each date in the middle of its group of two bars instead of at the
        // group's left edge.
        xAxis.setCenterAxisLabels(true);
        xAxis.setGridColor(PIE_COLORS[0]);
        xAxis.setDrawGridLines(false);

        MyXFormatter formatter = new MyXFormatter(xdates, "MM-dd");
        xAxis.setValueFormatter(formatter);
        xAxis.setAxisLineColor(PIE_COLORS[0]);
        xAxis.setAxisLineWidth(1f);

        YAxis leftAxis = mBarchart.getAxisLeft();
        // Abbreviates large axis values, so 1500 shows as 1.5k.
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(35f);
        // The left axis starts at 1, and setSpaceTop(35) leaves 35 percent of the axis range free
        // above the tallest bar.
        leftAxis.setAxisMinimum(1f);
        leftAxis.setAxisLineColor(PIE_COLORS[0]);
        leftAxis.setAxisLineWidth(2f);

        YAxis rightAxis = mBarchart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Turns each daily total into an intake bar and an output bar at x = day index, and records
     * that day's date for the labels; it then groups the two sets and sizes the x range to fit.
     * Input and output must be numeric strings, since Float.parseFloat throws otherwise. A dateNum
     * that fails to parse is printed and skipped, which leaves xdates shorter than the bar lists.
     */
    private void genernateDataBar(List<IOTotal> ioTotals) {

        // Each group is 2 × (0.4 + 0.0) + 0.2 = 1.0 wide, so one day takes exactly one x unit.
        float groupSpace = 0.2f;
        float barSpace = 0.0f; // x2 dataset
        float barWidth = 0.4f; // x2 dataset

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();


        // With start at 1, end - start + 1 equals the number of totals.
        int start = 1;
        int end = ioTotals.size();

        for (int i = 0; i < end; i++) {
            yVals1.add(new BarEntry(i, Float.parseFloat(ioTotals.get(i).getInput())));
            yVals2.add(new BarEntry(i, Float.parseFloat(ioTotals.get(i).getOutput())));

            try {

                // Parses yyyyMMdd and scales the result down by 1000 before storing it as the
                // stamp that MyXFormatter passes to stampToDate.
                xdates.add(DateUtil.stringToLong(ioTotals.get(i).getDateNum(), "yyyyMMdd") / 1000);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        BarDataSet set1, set2;

        set1 = new BarDataSet(yVals1, "摄入（ml）");
        set1.setColor(PIE_COLORS[0]);
        set2 = new BarDataSet(yVals2, "排出（ml）");
        set2.setColor(PIE_COLORS[1]);
        BarData colorData = new BarData(set1, set2);

        colorData.setValueFormatter(new LargeValueFormatter());
        mBarchart.setData(colorData);

        // specify the width each bar should have
        mBarchart.getBarData().setBarWidth(barWidth);

        // restrict the x-axis range
        mBarchart.getXAxis().setAxisMinimum(0f);

        // barData.getGroupWith(...) is a helper that calculates the width each group takes based on the defined bar width, group space and bar space
        mBarchart.getXAxis().setAxisMaximum(0f + mBarchart.getBarData().getGroupWidth(groupSpace, barSpace) * (end - start + 1));
        // groupBars shifts each pair so that group i starts at i times the group width, counting
        // from 0; with 7 days the groups fill 0 to 7, matching the axis maximum set above.
        mBarchart.groupBars(0f, groupSpace, barSpace);

        mBarchart.invalidate();

        Matrix mMatrix = new Matrix();
        // The x scale is 2 × (count / 10) using integer division: 25 days give 2 × 2 = 4, so about
        // a quarter of the groups are in view. refresh applies this matrix as the chart's touch
        // matrix.
        mMatrix.postScale(2f * ((end - start + 1) / 10), 1f);// X轴上放大
        mBarchart.getViewPortHandler().refresh(mMatrix, mBarchart, false);

        // Bars grow upward over one second after the viewport has been set.
        mBarchart.animateY(1000);
    }

    /**
     * Maps an x value to a string by truncating it to an int and wrapping it by the list size, so
     * indices past the end cycle back to the start.
     */
    public class XFormatter implements IAxisValueFormatter {

        private List<String> mDate;

        public XFormatter(List<String> values) {
            mDate = values;
            LogUtil.getInstance().error("---mDate----->>>" + mDate.size());
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return mDate.get((int) value % mDate.size());
        }
    }

    /**
     * 时间格式化
     */
    public class MyXFormatter implements IAxisValueFormatter {
        private static final String TAG = "MyXFormatter";

        /**
         * The same list object the caller keeps refilling, so labels follow the newest data
         * without building a new formatter.
         */
        private List<Long> mValues;
        private String format;

        public MyXFormatter(List<Long> values, String format) {
            mValues = values;
            this.format = format;
        }

        /**
         * -1 gets an empty label. Any other value is truncated to an int index and wrapped by the
         * list size, so 8.0 with 6 times gives index 2, and that time is formatted with the stored
         * pattern.
         */
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (value == -1) {
                return "";
            } else {
                int i = (int) value % mValues.size();
                return DateUtil.stampToDate(mValues.get(i), format);
            }
        }
    }
}
