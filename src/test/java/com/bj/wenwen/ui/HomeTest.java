/*
 * Drives MainActivity's home screen against the test server. Each test logs in, seeds data through
 * server calls and starts the activity. It then checks what the activity writes to
 * PreferencesUtil, to the RongIM client and to its views. Loads are asynchronous, so a test first
 * waits for the value a load produces and only then asserts the rest. The header and daily-summary
 * tests keep their ActivityController so that pause().resume() can replay the reload that runs
 * when the screen comes back. midnight() and daysSince() use the system default zone, the same
 * zone the expected dates are built in.
 */
package com.bj.wenwen.ui;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.MainActivity;
import com.bj.wenwen.ui.activity.bills.BillsActivity;
import com.bj.wenwen.ui.activity.event.EventListActivity;
import com.bj.wenwen.ui.activity.record.RecordActivity;
import com.bj.wenwen.ui.activity.report.CheckReportActivity;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.ui.activity.warn.WarnActivity;
import com.google.gson.JsonObject;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTestCase {

    /**
     * Preference store read and written by both the app and these tests: tests seed it to act as
     * other screens would, and read it to see what the activity cached.
     */
    private final PreferencesUtil prefs = PreferencesUtil.getInstance();

    @Test
    public void startLoadsOwnProfile() {
        String token = logIn();
        String avatar = host() + "/upload/useravatar/me.jpg";
        // The profile is changed on the server before MainActivity starts, so the values asserted
        // below can only come from the activity's own profile load; the response's user_id is the
        // id the RongIM user must carry.
        JsonObject me = call("user/info/update", token, "{\"nickname\":\"小红\",\"avatar\":\"" + avatar + "\"}")
                .getAsJsonObject("data");
        start(MainActivity.class);
        // The nickname is the sign that the load finished; the other cached fields are checked
        // only after it appears.
        waitFor(() -> "小红".equals(prefs.getParam(PreferencesConfig.USERNAME, "")));
        assertEquals("小红", ((UserInfo) prefs.getObject(PreferencesConfig.USERINFO)).getData().getUser_info().getNickname());
        assertEquals("1514736000", prefs.getParam(PreferencesConfig.SICKTIME, ""));
        assertEquals(avatar, prefs.getParam(PreferencesConfig.USERAVATAR, ""));
        // Fully qualified because the app's own UserInfo model is imported under the same simple
        // name.
        io.rong.imlib.model.UserInfo rong = RongIM.getInstance().getCurrentUserInfo();
        assertEquals(me.get("user_id").getAsString(), rong.getUserId());
        assertEquals("小红", rong.getName());
        assertEquals(avatar, rong.getPortraitUri().toString());

        // With a bad token the next profile load fails with code 401. The failed reply is still
        // cached as USERINFO, the user is sent to LoginActivity, and the nickname cached earlier
        // stays in place.
        prefs.saveParam(PreferencesConfig.USERTOKEN, "expired");
        start(MainActivity.class);
        waitFor(() -> ((UserInfo) prefs.getObject(PreferencesConfig.USERINFO)).getCode() == 401);
        waitForToast("登录已失效，请重新登录");
        assertEquals(LoginActivity.class, nextStarted());
        assertEquals("小红", prefs.getParam(PreferencesConfig.USERNAME, ""));
    }

    @Test
    public void headerCountsDaysOfTheCurrentEvent() {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Before any event is chosen, the header shows a default event whose time is the account's
        // sick time, stored in RECORDEVENT as name&seconds with EVENTID 0.
        waitFor(() -> "与病魔抗争".equals(text(main, R.id.tv_event)));
        assertEquals("小明", text(main, R.id.tv_nickname));
        assertEquals("第 " + daysSince(1514736000L) + " 天", text(main, R.id.tv_last_time));
        assertEquals(0, prefs.getParam(PreferencesConfig.EVENTID, -1));
        assertEquals("与病魔抗争&1514736000", prefs.getParam(PreferencesConfig.RECORDEVENT, ""));

        // as the event list stores the user's choice
        long tenDaysAgo = midnight(LocalDate.now().minusDays(10));
        // This name itself contains '&'; the expected header shows that only the last '&' field is
        // read as the time and the rest, "复查&化疗", is kept as the name.
        prefs.saveParam(PreferencesConfig.EVENTID, 7);
        prefs.saveParam(PreferencesConfig.RECORDEVENT, "复查&化疗&" + tenDaysAgo);
        // Resuming makes the activity reread both preferences; ten midnights back from today gives
        // "第 10 天".
        controller.pause().resume();
        assertEquals("复查&化疗", text(main, R.id.tv_event));
        assertEquals("第 10 天", text(main, R.id.tv_last_time));
    }

    @Test
    public void dailySummaryShowsTheChosenDay() {
        String token = logIn();
        LocalDate today = LocalDate.now();
        // Records sit at noon, well inside today, and the second temperature is a minute later so
        // the two keep their order.
        long noon = midnight(today) + 12 * 3600;
        addRecord(token, 2, noon, "\"value\":\"36.5\",\"unit\":\"℃\"");
        addRecord(token, 2, noon + 60, "\"value\":\"37.2\",\"unit\":\"℃\"");
        // A pressure record carries its reading in max_value and min_value; value is 0, and the
        // reading is shown as "120/80".
        addRecord(token, 4, noon, "\"value\":\"0\",\"unit\":\"mmHg\",\"max_value\":\"120\",\"min_value\":\"80\"");
        addRecord(token, 6, noon, "\"value\":\"250\",\"unit\":\"ml\"");
        addRecord(token, 6, noon, "\"value\":\"300\",\"unit\":\"ml\"");
        addRecord(token, 7, noon, "\"value\":\"400\",\"unit\":\"ml\"");
        addRecord(token, 9, noon, "\"value\":\"170\",\"unit\":\"cm\"");
        addRecord(token, 10, noon, "\"value\":\"120\",\"unit\":\"g/L\"");
        // The only weight record is three days back, so today's summary must hide rl_tz.
        addRecord(token, 8, midnight(today.minusDays(3)) + 3600, "\"value\":\"60\",\"unit\":\"kg\"");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // tv_in is the sum of both type 6 records, 250 + 300 = 550ml. It appears only after the
        // day's records load, so the test waits for it.
        waitFor(() -> "550ml".equals(text(main, R.id.tv_in)));
        assertEquals("36.5℃ 37.2℃", items(main, R.id.recycler_temp));
        assertEquals("120/80", items(main, R.id.recycler_pressure));
        assertEquals("400ml", text(main, R.id.tv_out));
        assertEquals("170cm", text(main, R.id.tv_sg));
        assertEquals("120g/L", text(main, R.id.tv_xhdb));
        assertGone(main, R.id.ll_xueyang, R.id.ll_xl, R.id.rl_tz, R.id.rl_bxb, R.id.tv_nodata);

        TabLayout tabs = main.findViewById(R.id.tablayout);
        // The expected dates put today at index 29, so three days back is 29 − 3 = 26, and ten
        // days back, used below, is 19.
        assertEquals(30, tabs.getTabCount());
        View day = tabs.getTabAt(26).getCustomView();
        assertEquals(today.minusDays(3).format(DateTimeFormatter.ofPattern("MM月dd日")), text(day, R.id.tv_date));
        tabs.getTabAt(26).select();
        waitFor(() -> main.findViewById(R.id.rl_tz).getVisibility() == View.VISIBLE);
        assertEquals("60kg", text(main, R.id.tv_tz));
        assertGone(main, R.id.ll_tw, R.id.ll_xueya, R.id.rl_in, R.id.rl_out, R.id.rl_sg, R.id.rl_xhdb, R.id.tv_nodata);
        // coming back to the screen reloads the chosen day
        addRecord(token, 10, midnight(today.minusDays(3)) + 7200, "\"value\":\"130\",\"unit\":\"g/L\"");
        // The new record is on the chosen day, not today; seeing it after resume shows that the
        // reload uses the selected tab.
        controller.pause().resume();
        waitFor(() -> "130g/L".equals(text(main, R.id.tv_xhdb)));
        assertEquals("60kg", text(main, R.id.tv_tz));

        // Tab 19 is ten days back, a day with no records, so only tv_nodata is shown.
        tabs.getTabAt(19).select();
        waitFor(() -> main.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertGone(main, R.id.rl_tz);

        click(main, R.id.tv_today);
        waitFor(() -> main.findViewById(R.id.rl_in).getVisibility() == View.VISIBLE);
        assertEquals("550ml", text(main, R.id.tv_in));
        assertGone(main, R.id.tv_nodata);

        // tv_zhedie toggles ll_record_area and switches its own label between "展开" and "折叠".
        click(main, R.id.tv_zhedie);
        assertEquals("展开", text(main, R.id.tv_zhedie));
        assertGone(main, R.id.ll_record_area);
        click(main, R.id.tv_zhedie);
        assertEquals("折叠", text(main, R.id.tv_zhedie));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_record_area).getVisibility());
    }

    @Test
    public void menuOpensItsScreens() {
        logIn();
        MainActivity main = start(MainActivity.class);
        // Entries and screens are matched by index, so the two arrays must keep the same length
        // and order.
        int[] entries = {R.id.ll_record, R.id.ll_warn, R.id.ll_check, R.id.ll_event, R.id.ll_bill};
        Class<?>[] screens = {RecordActivity.class, WarnActivity.class, CheckReportActivity.class,
                EventListActivity.class, BillsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i], nextStarted());
        }
    }

    private static long midnight(LocalDate day) {
        // Start of the given day in the system default zone, in epoch seconds, the unit the
        // server's record_time and the app's event time use.
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long daysSince(long seconds) {
        // Whole days from the given second to today's midnight, by integer division; for the
        // default event time this is the day count the header must show.
        return (midnight(LocalDate.now()) - seconds) / 86400;
    }

    private static void addRecord(String token, int type, long time, String fields) {
        // remarks and record_name are sent empty; fields must be ready-made JSON members, appended
        // unescaped after them.
        call("daily_record/create", token, "{\"type\":" + type + ",\"record_time\":" + time + ",\"remarks\":\"\","
                + "\"record_name\":\"\"," + fields + "}");
    }

    /** The texts of a horizontal list's items, space-separated. */
    private static String items(MainActivity main, int id) {
        // Only laid-out children are read, so items scrolled out of the list are missing from the
        // result; each child's tv_1 text is joined with single spaces, e.g. "36.5℃ 37.2℃".
        RecyclerView list = main.findViewById(id);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(i == 0 ? "" : " ").append(text(list.getChildAt(i), R.id.tv_1));
        }
        return texts.toString();
    }

    private static void assertGone(MainActivity main, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failing check names the view
            // that was still shown.
            assertEquals(main.getResources().getResourceEntryName(id), View.GONE, main.findViewById(id).getVisibility());
        }
    }
}
