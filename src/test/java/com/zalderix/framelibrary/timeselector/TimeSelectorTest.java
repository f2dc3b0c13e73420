/*
 * Opens a TimeSelector dialog limited to 2020-03-15 08:00 through 2021-02-10 18:30 in each mode,
 * turns its wheels and confirms. Each case checks the formatted string handed to the callback.
 * Every case opens a fresh selector on the same activity. Results pile up in mResults, so confirm
 * reads the newest one.
 */
package com.zalderix.framelibrary.timeselector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.bj.wenwen.AppTestCase;
import com.zalderix.framelibrary.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TimeSelectorTest extends AppTestCase {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> mResults = new ArrayList<>();

    /**
     * Mode and start time are set before show, and the dialog is taken as the latest one shown.
     */
    private Dialog open(TimeSelector.MODE mode, int year, int month, int day, int hour, int minute) {
        TimeSelector selector = new TimeSelector(mActivity, mResults::add, "2020-03-15 08:00", "2021-02-10 18:30");
        selector.setMode(mode);
        selector.setCurrentTime(year, month, day, hour, minute);
        selector.show();
        return ShadowDialog.getLatestDialog();
    }

    private String confirm(Dialog dialog) {
        dialog.findViewById(R.id.tv_select).performClick();
        // Idling the main looper lets work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return mResults.get(mResults.size() - 1);
    }

    @Test
    public void resultsFollowModeWheelsAndRange() {
        assertEquals("2020-05-07", confirm(open(TimeSelector.MODE.YMD, 2020, 5, 7, 0, 0)));
        Dialog dialog = open(TimeSelector.MODE.YMD, 2020, 5, 7, 0, 0);
        spin(dialog.findViewById(R.id.month_pv), 4);
        spin(dialog.findViewById(R.id.day_pv), -2);
        // Month 5 plus 4 is 9, and day 7 minus 2 is 5.
        assertEquals("2020-09-05", confirm(dialog));

        dialog = open(TimeSelector.MODE.YMD, 2020, 3, 20, 0, 0);
        // Day 20 minus 40 is expected to stop at the range start, 15 March.
        spin(dialog.findViewById(R.id.day_pv), -40);
        assertEquals("2020-03-15", confirm(dialog));
        dialog = open(TimeSelector.MODE.YMD, 2020, 3, 20, 0, 0);
        spin(dialog.findViewById(R.id.year_pv), 1);
        // A year on would be 2021-03-20, past the end, so the date is expected to be held at 10
        // February.
        assertEquals("2021-02-10", confirm(dialog));
        // A start time before the range is expected to open on its first day.
        assertEquals("2020-03-15", confirm(open(TimeSelector.MODE.YMD, 2019, 1, 1, 0, 0)));

        assertEquals("2021-01", confirm(open(TimeSelector.MODE.YM, 2021, 1, 0, 0, 0)));
        dialog = open(TimeSelector.MODE.YM, 2020, 12, 0, 0, 0);
        spin(dialog.findViewById(R.id.month_pv), -2);
        assertEquals("2020-10", confirm(dialog));

        assertEquals("09:05", confirm(open(TimeSelector.MODE.HM, 0, 0, 0, 9, 5)));
        dialog = open(TimeSelector.MODE.HM, 0, 0, 0, 9, 5);
        spin(dialog.findViewById(R.id.hour_pv), 20);
        spin(dialog.findViewById(R.id.minute_pv), -3);
        // Hour 9 plus 20 is expected to stop at 23 rather than wrap, and minute 5 minus 3 gives
        // 02; the range's 18:30 end does not bound HM mode.
        assertEquals("23:02", confirm(dialog));
    }
}
