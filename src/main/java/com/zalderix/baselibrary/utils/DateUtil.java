/*
 * Static helpers that format the current time or given date strings, shift dates by days, months
 * or years, and measure gaps between dates. Formatters are created inside each call, never shared,
 * and use the default locale and time zone except in getDays, which reads in UTC. Several methods
 * absorb parse errors: TransDate and addDay fall back to today's yyyy-MM-dd and getWeek falls back
 * to 周一. dateToStamp, stampToDate and getLong take or give seconds, while stringToLong gives
 * milliseconds.
 */
package com.zalderix.baselibrary.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 获取系统时间
     */
    public static final String getTime(String format) {
        // Formats the current instant in the device's default time zone; a malformed pattern
        // throws IllegalArgumentException from the SimpleDateFormat constructor.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    public static final String getYear() {
        return getTime("yyyy");
    }

    public static final String getMonth() {
        // Characters 5 and 6 of yyyy-MM-dd are the two month digits, so the month keeps its
        // leading zero (04, not 4).
        return getTime("yyyy-MM-dd").substring(5, 7);
    }

    public static final String getDay() {
        // substring(8) keeps the two day digits after the second hyphen.
        return getTime("yyyy-MM-dd").substring(8);
    }

    public static final String getHour() {
        // Positions 11 and 12 of yyyy-MM-dd HH:mm hold the 24-hour hour, zero-padded.
        return getTime("yyyy-MM-dd HH:mm").substring(11, 13);
    }

    public static final String getMinute() {
        // Everything from position 14 is the two minute digits.
        return getTime("yyyy-MM-dd HH:mm").substring(14);
    }

    public static final String getCurrentTime() {
        return getTime("HH:mm");
    }

    /**
     * Formats today moved by i days as yyyy-MM-dd; a negative i goes back.
     */
    public static final String getDate(int i) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = getAddDayDate(i);
        return formatter.format(curDate);
    }

    /**
     * Calendar.add on MONTH clamps the day when the target month is shorter, so the 31st moved
     * into a 30-day month becomes the 30th.
     */
    public static final String getMonthDate(int i) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = getAddMonthDate(i);
        return formatter.format(curDate);
    }

    /**
     * Adding whole years also clamps, so the 29th of February lands on the 28th in a non-leap
     * year.
     */
    public static final String getYearDate(int i) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = getAddYearDate(i);
        return formatter.format(curDate);

    }

    /**
     * Reads d only as yyyy-MM-dd and rewrites it in the given pattern. Parsing is lenient by
     * default, so a month of 13 rolls into the next year, and text after the date is ignored. Any
     * exception, including a bad output pattern, yields today in yyyy-MM-dd instead.
     */
    public static final String TransDate(String d, String format) {
        String s;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatter.parse(d);
            SimpleDateFormat formatter1 = new SimpleDateFormat(format);

            s = formatter1.format(date);
        } catch (Exception e) {
            Log.e("Exception", "", e);
            s = getTime("yyyy-MM-dd");
        }
        return s;
    }

    /**
     * Same as above, but the caller chooses the input pattern f1; the fallback is still today in
     * yyyy-MM-dd, not in f2.
     */
    public static final String TransDate(String d, String f1, String f2) {
        String s;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(f1);
            Date date = formatter.parse(d);
            SimpleDateFormat formatter1 = new SimpleDateFormat(f2);

            s = formatter1.format(date);
        } catch (Exception e) {
            Log.e("Exception", "", e);
            s = getTime("yyyy-MM-dd");
        }
        return s;
    }

    /**
     * 获取日期是星期几
     *
     * @param d :"2016-4-5"
     */
    public static final String getWeek(String d) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatter.parse(d);
            // Date.getDay numbers the weekday in the local zone from 0 for Sunday to 6 for
            // Saturday, which is the order of the chain below.
            int i = date.getDay();
            if (i == 0) {
                return "周日";
            } else if (i == 1) {
                return "周一";
            } else if (i == 2) {
                return "周二";
            } else if (i == 3) {
                return "周三";
            } else if (i == 4) {
                return "周四";
            } else if (i == 5) {
                return "周五";
            } else if (i == 6) {
                return "周六";
            }
        } catch (Exception e) {
            Log.e("Exception", "", e);
        }
        // Reached only when parsing throws, since getDay stays within 0 to 6, so unreadable text
        // gives the same answer as a Monday.
        return "周一";
    }

    private static final Date getAddDayDate(int i) {
        Calendar calendar = Calendar.getInstance();
        // add on DAY_OF_YEAR carries across the year boundary instead of wrapping within the same
        // year.
        calendar.add(Calendar.DAY_OF_YEAR, i);
        return calendar.getTime();
    }

    private static final Date getAddMonthDate(int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, i);
        return calendar.getTime();
    }

    private static final Date getAddYearDate(int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, i);
        return calendar.getTime();
    }

    /**
     * 获取2个时间相差多少天
     */
    public static long getDays(String end_time, String start_time) {

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        // Read as UTC days, so a daylight saving change between the dates takes no hour off.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If either string fails to parse, m stays 0 and the result is 0, the same as for two
        // equal dates.
        long m = 0;
        try {
            m = sdf.parse(end_time).getTime()
                    - sdf.parse(start_time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The gap is whole days, and a negative gap stays negative.
        return m / (24 * 60 * 60 * 1000);

    }

    /**
     * 获取当前时间和要比较的时间的差
     */
    public static String DataCompare(String s) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = null;
        Date date = null;
        long timeLong = 0;
        try {
            // Formatting and reparsing now cuts it to whole seconds, matching the precision of the
            // parsed input before subtracting.
            now = df.parse(df.format(new Date()));
            date = df.parse(s);
            // abs makes future times read as past ones, so a time two minutes ahead still shows
            // 2分钟前.
            timeLong = Math.abs(now.getTime() - date.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division truncates in every bucket: a gap of 90,000 ms fails this test, passes
        // the next and gives 90000/1000/60 = 1, shown as 1分钟前.
        if (timeLong < 60 * 1000) {
            timeLong = timeLong / 1000;
            // A gap under one second truncates to 0. A parse failure also leaves timeLong at 0, so
            // unparsable text shows 刚刚 too.
            if (timeLong == 0) {
                s = "刚刚";
            } else {
                s = timeLong + "秒前";
            }
        } else if (timeLong < 60 * 60 * 1000) {
            timeLong = timeLong / 1000 / 60;
            s = timeLong + "分钟前";
        } else if (timeLong < 60 * 60 * 24 * 1000) {
            timeLong = timeLong / 60 / 60 / 1000;
            s = timeLong + "小时前";
        } else if (timeLong < 60 * 60 * 24 * 7 * 1000) {
            // The seven-day bound, 604,800,000 ms, still fits in an int. The four-week bound,
            // 2,419,200,000, exceeds Integer.MAX_VALUE (2,147,483,647), which is why that product
            // starts with 60L.
            timeLong = timeLong / 1000 / 60 / 60 / 24;
            s = timeLong + "天前";
        } else if (timeLong < 60L * 60 * 24 * 7 * 4 * 1000) {
            // 四周以内按周显示
            timeLong = timeLong / 1000 / 60 / 60 / 24 / 7;
            s = timeLong + "周前";
        } else {
            // Past four weeks the input is cut to positions 5 to 9, the MM-dd part of a
            // zero-padded yyyy-MM-dd HH:mm:ss; with an unpadded month or day the slice shifts.
            s = s.substring(5, 10);
        }

        return s;
    }

    /**
     * 日期转换成时间戳
     *
     * @param s "2016-12-23 23:59:59"
     * @param format "yyyy-MM-dd HH:mm:ss"
     */
    public static long dateToStamp(String s,String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            // Parsing uses the default time zone, so the same text gives different stamps on
            // devices in different zones.
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The result is in seconds, not milliseconds; text that does not match the format gives 0.
        return date == null ? 0 : date.getTime() / 1000;
    }

    /**
     * 时间戳转换成日期
     *
     */
    public static String stampToDate(long s,String format) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Scales seconds back to milliseconds to pair with dateToStamp; s = 1 becomes 1000 ms, so
        // a millisecond value passed here lands far in the future.
        Date date = new Date(s * 1000);
        res = simpleDateFormat.format(date);
        return res;
    }


    /**
     * 根据指定格式解析时间
     *
     * @param strDate 时间字符串
     * @param pattern 时间格式
     */
    public static Date parse(String strDate, String pattern) {
        Date date = null;
        // Parsing is skipped and null returned when TextUtil.isEmpty reports the text empty; a
        // failed parse also leaves null, so callers must check.
        if (!TextUtil.isEmpty(strDate)) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(pattern);
                date = df.parse(strDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * 格式化时间
     *
     * @param date    需要格式化的时间
     * @param pattern 时间格式
     * @return 返回格式化后的时间
     */
    public static String format(Date date, String pattern) {
        String returnValue = "";
        // A null date gives an empty string rather than throwing.
        if (date != null) {
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            returnValue = df.format(date);
        }
        return (returnValue);
    }

    /**
     * 增加天
     */
    public static final String addDay(String d, int i) {
        // Reads and writes d with the same yyyy-MM-dd formatter, so input and result share a
        // layout; i = -1 steps back a day, carrying across month and year ends. Any failure falls
        // back to today.
        String s;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatter.parse(d);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, i);
            Date curDate = calendar.getTime();
            s = formatter.format(curDate);
        } catch (Exception e) {
            Log.e("Exception", "", e);
            s = getTime("yyyy-MM-dd");
        }
        return s;
    }

    /**
     * 基于当前日期，计算与给定时间戳（秒）相差的天数
     */
    public static final int getLong(long time) {
        LogUtil.getInstance().error("-----time----->>" + time);
        long dur = 0;
        try {
            // Formatting today and reparsing it with a date-only pattern gives local midnight in
            // ms, and the stamp in seconds is scaled by 1000 before subtracting. A stamp 36 hours
            // before midnight gives 129,600,000 / 86,400,000 = 1. A later stamp gives a negative
            // count, and a parse failure leaves dur at 0.
            dur = DateUtil.stringToLong(DateUtil.getTime("yyyy年MM月dd日"), "yyyy年MM月dd日") - time * 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int day = (int) (dur / (1000 * 60 * 60 * 24));// 天数
        return day;
    }


    /**
     * 将字符串转为时间戳
     *
     * @param strTime
     * @param formatType
     */
    public static long stringToLong(String strTime, String formatType)
            throws ParseException {
        // Returns epoch milliseconds, unlike the seconds of dateToStamp; a ParseException from
        // stringToDate is not caught here and reaches the caller.
        Date date = stringToDate(strTime, formatType); // String类型转成date类型
        if (date == null) {
            return 0;
        } else {
            long currentTime = date.getTime(); // date类型转成long类型
            return currentTime;
        }
    }

    /**
     * 将字符串转为时间
     *
     * @param strTime
     * @param formatType
     */
    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.parse(strTime);
    }
}
