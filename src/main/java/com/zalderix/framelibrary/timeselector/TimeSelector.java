/*
 * Shows a bottom dialog of wheel pickers and passes the chosen date or time to the handler as
 * zero-padded text. The year, month and day wheels are bounded by the start and end stamps parsed
 * in the constructor. Changing the year refills the months, and each month change refills the
 * days. At every refill the current value is clamped into the new range, so the stored fields
 * always hold values the wheels show. Set the mode and current time before calling show.
 */
package com.zalderix.framelibrary.timeselector;

import android.content.Context;
import android.view.View;

import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.pickview.PickerView;
import com.zalderix.framelibrary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 类描述：日期/时间选择弹窗；日期限制在 start 与 end（"yyyy-MM-dd HH:mm"）之间
 */
public class TimeSelector {

    public enum MODE { YMD, YM, HM }

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private MODE mMode = MODE.YMD;
    private int mYear, mMonth, mDay, mHour, mMinute;
    private PickerView mMonthPv, mDayPv;

    /**
     * If either date fails to parse, the error is printed and that bound stays at the current
     * moment.
     */
    public TimeSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        mContext = context;
        mHandler = handler;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            mStart.setTime(format.parse(startDate));
            mEnd.setTime(format.parse(endDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(MODE mode) {
        mMode = mode;
    }

    /**
     * month 从 1 开始；用不到的部分传 0
     */
    public void setCurrentTime(int year, int month, int day, int hour, int minute) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
    }

    /**
     * Each call builds a new dialog and refills the wheels from the stored fields.
     */
    public void show() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setContentView(R.layout.frame_time_selector)
                .frombottom(true).fullWidth().show();
        PickerView yearPv = dialog.getView(R.id.year_pv);
        mMonthPv = dialog.getView(R.id.month_pv);
        mDayPv = dialog.getView(R.id.day_pv);
        PickerView hourPv = dialog.getView(R.id.hour_pv);
        PickerView minutePv = dialog.getView(R.id.minute_pv);
        // HM mode hides the date wheels and clamps hour and minute into 0..23 and 0..59.
        if (mMode == MODE.HM) {
            yearPv.setVisibility(View.GONE);
            mMonthPv.setVisibility(View.GONE);
            mDayPv.setVisibility(View.GONE);
            mHour = fill(hourPv, 0, 23, mHour);
            mMinute = fill(minutePv, 0, 59, mMinute);
        } else {
            hourPv.setVisibility(View.GONE);
            minutePv.setVisibility(View.GONE);
            if (mMode == MODE.YM) {
                // In YM mode the day wheel is still filled but hidden, and its value is left out
                // of the result.
                mDayPv.setVisibility(View.GONE);
            }
            // Years run from the start year to the end year; updateMonths then fills the months
            // and days in turn.
            mYear = fill(yearPv, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), mYear);
            updateMonths();
        }
        // A new year can narrow the month and day ranges, so both are refilled and re-clamped.
        yearPv.setOnSelectListener(text -> {
            mYear = Integer.parseInt(text);
            updateMonths();
        });
        mMonthPv.setOnSelectListener(text -> {
            mMonth = Integer.parseInt(text);
            updateDays();
        });
        mDayPv.setOnSelectListener(text -> mDay = Integer.parseInt(text));
        hourPv.setOnSelectListener(text -> mHour = Integer.parseInt(text));
        minutePv.setOnSelectListener(text -> mMinute = Integer.parseInt(text));
        dialog.setOnclickListener(R.id.tv_cancle, v -> dialog.dismiss());
        // Builds, for example, "09:05" for HM, "2019-03" for YM and "2019-03-07" for YMD.
        dialog.setOnclickListener(R.id.tv_select, v -> {
            dialog.dismiss();
            String time;
            if (mMode == MODE.HM) {
                time = pad(mHour) + ":" + pad(mMinute);
            } else if (mMode == MODE.YM) {
                time = mYear + "-" + pad(mMonth);
            } else {
                time = mYear + "-" + pad(mMonth) + "-" + pad(mDay);
            }
            mHandler.handle(time);
        });
    }

    private void updateMonths() {
        // Calendar months start at 0, hence +1. With a start of 2018-03-15, the year 2018 offers
        // months 03..12, and any later year before the end year offers 01..12.
        int from = mYear == mStart.get(Calendar.YEAR) ? mStart.get(Calendar.MONTH) + 1 : 1;
        int to = mYear == mEnd.get(Calendar.YEAR) ? mEnd.get(Calendar.MONTH) + 1 : 12;
        mMonth = fill(mMonthPv, from, to, mMonth);
        updateDays();
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        // clear() drops the time fields so that getActualMaximum gives the real month length; for
        // example, February 2020 gives 29.
        month.set(mYear, mMonth - 1, 1);
        boolean startMonth = mYear == mStart.get(Calendar.YEAR) && mMonth == mStart.get(Calendar.MONTH) + 1;
        boolean endMonth = mYear == mEnd.get(Calendar.YEAR) && mMonth == mEnd.get(Calendar.MONTH) + 1;
        int from = startMonth ? mStart.get(Calendar.DAY_OF_MONTH) : 1;
        // In the start month the days begin at the start day, and in the end month they stop at
        // the end day.
        int to = endMonth ? mEnd.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDay = fill(mDayPv, from, to, mDay);
    }

    /**
     * 填入 from..to（补零），选中 selected（超出范围时取最近的一端），返回实际选中的值
     */
    private static int fill(PickerView pv, int from, int to, int selected) {
        List<String> data = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            data.add(pad(i));
        }
        pv.setData(data);
        // Clamps into the range; for example, a month passed as 0 with range 3..12 selects 3.
        selected = Math.max(from, Math.min(to, selected));
        pv.setSelected(pad(selected));
        return selected;
    }

    private static String pad(int value) {
        // Pads single digits, so 5 becomes "05" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
