/*
 * Checks the date helpers in the system default time zone. It covers whole-day counts from a
 * seconds stamp, parsing and formatting of seconds stamps, day offsets across month and year ends
 * including the 2024 leap day, and weekday names. Expected values are computed with java.time, so
 * they hold whatever day the test runs.
 */
package com.zalderix.baselibrary.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void dayCounterCountsWholeDaysFromSecondsOrADate() {
        LocalDate today = LocalDate.now();
        assertEquals(0, DateUtil.getLong(midnight(today)));
        assertEquals(1, DateUtil.getLong(midnight(today.minusDays(1))));
        // Yesterday's midnight plus one hour is expected to count 0, so a part day is not rounded
        // up.
        assertEquals(0, DateUtil.getLong(midnight(today.minusDays(1)) + 3600));
        // sick_time kept as yyyy-MM-dd, as the home header's fallback reads it
        assertEquals(40, DateUtil.getLong(DateUtil.dateToStamp(today.minusDays(40).toString(), "yyyy-MM-dd")));
    }

    @Test
    public void stampsAreSecondsAndRoundTrip() {
        long stamp = DateUtil.dateToStamp("2024-02-29 23:59:59", "yyyy-MM-dd HH:mm:ss");
        assertEquals(LocalDateTime.of(2024, 2, 29, 23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond(), stamp);
        assertEquals("2024-02-29 23:59:59", DateUtil.stampToDate(stamp, "yyyy-MM-dd HH:mm:ss"));
        // One second past 23:59:59 on 29 February rolls into 1 March.
        assertEquals("2024-03-01", DateUtil.stampToDate(stamp + 1, "yyyy-MM-dd"));
        // A string that does not match the pattern yields 0 instead of throwing.
        assertEquals(0, DateUtil.dateToStamp("2024年02月29日", "yyyy-MM-dd"));
    }

    @Test
    public void dateStripRunsOverMonthAndYearEnds() {
        assertEquals(LocalDate.now().toString(), DateUtil.getDate(0));
        assertEquals(LocalDate.now().minusDays(29).toString(), DateUtil.getDate(-29));
        // 2024 is a leap year, so 28 February plus two days passes 29 February and lands on 1
        // March.
        assertEquals("2024-03-01", DateUtil.addDay("2024-02-28", 2));
        assertEquals("2024-01-31", DateUtil.addDay("2024-02-01", -1));
        assertEquals("2024-01-01", DateUtil.addDay("2023-12-31", 1));
        // The result is the first date minus the second: from 31 January to 29 February 2024 is 29
        // days, and one more reaches 1 March.
        assertEquals(30, DateUtil.getDays("2024-03-01", "2024-01-31"));
        assertEquals(-1, DateUtil.getDays("2023-12-31", "2024-01-01"));
        assertEquals("02月29日", DateUtil.TransDate("2024-02-29", "MM月dd日"));
    }

    @Test
    public void weekdaysAreNamedFromSunday() {
        String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        for (int i = 0; i < names.length; i++) {
            // 3 March 2024 is a Sunday, so offsets 0 to 6 walk from Sunday to Saturday.
            assertEquals(names[i], DateUtil.getWeek(DateUtil.addDay("2024-03-03", i)));
        }
    }

    private static long midnight(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }
}
