/*
 * Robolectric tests of the event list and add-event screens, with events put on the test server
 * through event/create. The list always begins with a built-in entry that is not stored on the
 * server; one row is chosen at a time and the choice is kept in preferences. The tests cover
 * refresh and load-more paging, a lost connection, the rules on deleting an event and saving a new
 * one with its date. Rows are read as the views the RecyclerView has laid out, so settle or a wait
 * precedes each read.
 */
package com.bj.wenwen.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.ui.activity.event.AddEventActivity;
import com.bj.wenwen.ui.activity.event.EventListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventsTest extends AppTestCase {

    /**
     * Creates an event on the server and returns the id from the answer's data.
     */
    private static int event(String token, String name, long time) {
        return call("event/create", token, "{\"event_name\":\"" + name + "\",\"event_time\":" + time + "}")
                .getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * The events stored on the server, which exclude the list's built-in first row.
     */
    private static JsonArray serverEvents(String token) {
        return call("event/events", token, null).getAsJsonObject("data").getAsJsonArray("lists");
    }

    /**
     * Collects the rows the RecyclerView has laid out as child views, not every adapter item.
     */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Each row's name, with * appended when its radio button is checked, so a whole list compares
     * in one assertion.
     */
    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(text(row, R.id.tv_name) + (((RadioButton) row.findViewById(R.id.rb_check)).isChecked() ? "*" : ""));
        }
        return names;
    }

    /**
     * Starts a pull refresh, failing if the layout does not start it, and waits for it to end.
     */
    private static void refresh(Activity activity) {
        SmartRefreshLayout layout = activity.findViewById(R.id.refreshlayout);
        assertTrue(layout.autoRefresh());
        waitFor(() -> !layout.isRefreshing());
        settle();
    }

    /**
     * Reads a preference with an empty-string default.
     */
    private static Object pref(String key) {
        return PreferencesUtil.getInstance().getParam(key, "");
    }

    @Test
    public void eventsAreListedAndTheTappedOneStaysChosen() {
        String token = logIn();
        // The list shows the built-in entry ahead of these two server events.
        event(token, "手术", 1520000000L);
        int chemo = event(token, "化疗", 1530000000L);
        // the home screen leaves the sick-time entry chosen
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.EVENTID, 0);
        EventListActivity activity = start(EventListActivity.class);
        waitFor(() -> rows(activity).size() == 3);
        assertEquals(Arrays.asList("与病魔抗争*", "手术", "化疗"), names(activity));

        // Tapping the third row moves the check to it, and the choice survives a refresh: EVENTID
        // holds the event's id and RECORDEVENT its name and time joined by &.
        rows(activity).get(2).performClick();
        settle();
        assertEquals(Arrays.asList("与病魔抗争", "手术", "化疗*"), names(activity));
        refresh(activity);
        assertEquals(Arrays.asList("与病魔抗争", "手术", "化疗*"), names(activity));
        assertEquals(chemo, PreferencesUtil.getInstance().getParam(PreferencesConfig.EVENTID, -1));
        assertEquals("化疗&1530000000", pref(PreferencesConfig.RECORDEVENT));

        // a second page adds only its own events
        for (int i = 1; i <= 9; i++) {
            event(token, "复查" + i, 1540000000L + i);
        }
        refresh(activity);
        // scrolled down, the list stays where it was when the next page arrives
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Scrolling to position 10 moves the built-in row off the top before more is loaded.
        list.scrollToPosition(10);
        settle();
        String top = names(activity).get(0);
        assertTrue(!"与病魔抗争".equals(top));
        SmartRefreshLayout layout = activity.findViewById(R.id.refreshlayout);
        assertTrue(layout.autoLoadmore());
        waitFor(() -> !layout.isLoading());
        settle();
        assertEquals(top, names(activity).get(0));
        // The 11 server events plus the built-in entry make 12 items, and the second page does not
        // repeat the built-in one.
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            all.add(text(row(list, i), R.id.tv_name));
        }
        assertEquals(12, all.size());
        assertEquals(1, Collections.frequency(all, "与病魔抗争"));
    }

    @Test
    public void aLostConnectionIsToldAndEndsTheIndicators() {
        String token = logIn();
        // Eleven events give the list more than its first few rows.
        for (int i = 1; i <= 11; i++) {
            event(token, "复查" + i, 1540000000L + i);
        }
        EventListActivity activity = start(EventListActivity.class);
        waitFor(() -> rows(activity).size() > 3);
        SmartRefreshLayout layout = activity.findViewById(R.id.refreshlayout);
        // With event/events offline, a refresh shows the network toast and leaves an empty list
        // with the indicator stopped; a load-more attempt also ends.
        offline("event/events");
        assertTrue(layout.autoRefresh());
        waitForToast("网络异常，请稍后重试");
        // the cleared list shows no rows of the old load
        waitFor(() -> rows(activity).isEmpty() && !layout.isRefreshing());
        assertTrue(layout.autoLoadmore());
        waitFor(() -> !layout.isLoading());
        // Back online, a refresh brings the built-in first row back.
        online();
        refresh(activity);
        assertEquals("与病魔抗争", names(activity).get(0));
    }

    @Test
    public void onlyAnUnchosenEventOfSeveralIsDeleted() {
        String token = logIn();
        EventListActivity activity = start(EventListActivity.class);
        // A fresh account lists only the built-in row, and deleting the last event is refused.
        waitFor(() -> rows(activity).size() == 1);
        rows(activity).get(0).performLongClick();
        clickInDialog(R.id.tv_delete);
        assertEquals("必须保留至少一个事件", ShadowToast.getTextOfLatestToast());

        event(token, "手术", 1520000000L);
        int chemo = event(token, "化疗", 1530000000L);
        refresh(activity);
        // With the third row chosen, deleting it is refused; deleting the unchosen second row
        // succeeds, leaving the built-in row and the chosen event, and the server keeps just that
        // one.
        rows(activity).get(2).performClick();
        settle();
        rows(activity).get(2).performLongClick();
        clickInDialog(R.id.tv_delete);
        assertEquals("不能删除已选中的事件，请取消选中后再删除", ShadowToast.getTextOfLatestToast());
        rows(activity).get(1).performLongClick();
        clickInDialog(R.id.tv_delete);
        waitForToast("删除成功");
        waitFor(() -> rows(activity).size() == 2);
        assertEquals(Arrays.asList("与病魔抗争", "化疗*"), names(activity));
        assertEquals(1, serverEvents(token).size());
        assertEquals(chemo, serverEvents(token).get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void eventIsAddedWithItsDay() {
        String token = logIn();
        EventListActivity list = start(EventListActivity.class);
        list.findViewById(R.id.right_text).performClick();
        AddEventActivity activity = (AddEventActivity) startNext();
        // An empty name and then an eleven-character name are refused before saving.
        click(activity, R.id.btn_save);
        assertEquals("请输入事件名称", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_name, "第一次住院治疗后的复查");
        click(activity, R.id.btn_save);
        assertEquals("事件名称太长啦", ShadowToast.getTextOfLatestToast());

        // Surrounding spaces are trimmed before saving, and the date set one year back is saved as
        // that day's start in epoch seconds.
        type(activity, R.id.et_name, " 手术 ");
        click(activity, R.id.rl_date);
        spin(R.id.year_pv, -1);
        clickInDialog(R.id.tv_select);
        LocalDate day = LocalDate.now().minusYears(1);
        assertEquals(day.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(activity, R.id.tv_date));
        click(activity, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(activity.isFinishing());
        JsonObject saved = serverEvents(token).get(0).getAsJsonObject();
        assertEquals("手术", saved.get("event_name").getAsString());
        assertEquals(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), saved.get("event_time").getAsLong());
    }
}
