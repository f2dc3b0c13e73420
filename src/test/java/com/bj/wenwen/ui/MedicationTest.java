package com.bj.wenwen.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.ui.activity.warn.AddDrugActivity;
import com.bj.wenwen.ui.activity.warn.DrugListActivity;
import com.bj.wenwen.ui.activity.warn.QuaryMedicationsActivity;
import com.bj.wenwen.ui.activity.warn.WarnActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedicationTest extends AppTestCase {

    /**
     * Both storage permissions are denied or granted together in the drug table test.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void reminderSlotsForTodayAndChosenDay() {
        String token = logIn();
        LocalDate today = LocalDate.now();
        int lastYear = today.getYear() - 1;
        // This plan started before last year's January 1 and has no end, so it covers both today
        // and that day, with slots at 08:00 and 20:00.
        addPlan(token, "伊马替尼", 1, LocalDate.of(lastYear, 1, 1).minusDays(10), null, "\"08:00\",\"20:00\"", "");
        // This plan starts today, so it shows only in today's list.
        addPlan(token, "叶酸", 1, today, null, "\"08:00\"", "");
        ActivityController<WarnActivity> controller = Robolectric.buildActivity(WarnActivity.class).setup();
        WarnActivity activity = controller.get();
        RecyclerView slots = activity.findViewById(R.id.recyclerview);
        waitFor(() -> slots.getAdapter() != null);
        // Slots are grouped by time: the 08:00 slot lists both drugs on separate lines, and the
        // 20:00 slot only the first.
        assertEquals(2, slots.getAdapter().getItemCount());
        assertEquals("08:00", text(slots.getChildAt(0), R.id.tv_time));
        assertEquals("伊马替尼　2片\n叶酸　2片", text(slots.getChildAt(0), R.id.tv_drugs));
        assertEquals("伊马替尼　2片", text(slots.getChildAt(1), R.id.tv_drugs));

        click(activity, R.id.ll_date);
        // Steps of -12 and -31 exceed any month and day, so the wheels stop at their first entry
        // and the chosen date is January 1 of last year, whatever today is.
        spin(R.id.year_pv, -1);
        spin(R.id.month_pv, -12);
        spin(R.id.day_pv, -31);
        clickInDialog(R.id.tv_select);
        // On that day only the first plan is active, and its two times still give two slots.
        waitFor(() -> "伊马替尼　2片".equals(text(slots.getChildAt(0), R.id.tv_drugs)));
        assertEquals(2, slots.getAdapter().getItemCount());
        assertTrue(text(activity, R.id.tv_date).startsWith(lastYear + "年01月01日"));

        // back from the plan list, and after a switch, the picked day is still listed
        RecyclerView.Adapter<?> picked = slots.getAdapter();
        // Each reload installs a new adapter, so waiting for a different instance waits for the
        // reload; the reloaded list must still show the picked day, not today.
        controller.pause().resume();
        waitFor(() -> slots.getAdapter() != picked);
        assertEquals("伊马替尼　2片", text(slots.getChildAt(0), R.id.tv_drugs));
        RecyclerView.Adapter<?> resumed = slots.getAdapter();
        // Toggling a switch also reloads; that reload keeps the picked day too and shows the 20:00
        // switch off.
        slots.getChildAt(1).findViewById(R.id.sw_notice).performClick();
        waitFor(() -> slots.getAdapter() != resumed);
        assertEquals("伊马替尼　2片", text(slots.getChildAt(0), R.id.tv_drugs));
        assertFalse(((Switch) slots.getChildAt(1).findViewById(R.id.sw_notice)).isChecked());
        assertTrue(text(activity, R.id.tv_date).startsWith(lastYear + "年01月01日"));
    }

    @Test
    public void switchReminderOff() {
        String token = logIn();
        addPlan(token, "伊马替尼", 1, LocalDate.now(), null, "\"08:00\",\"20:00\"", "");
        WarnActivity activity = start(WarnActivity.class);
        RecyclerView slots = activity.findViewById(R.id.recyclerview);
        waitFor(() -> slots.getAdapter() != null);
        RecyclerView.Adapter<?> before = slots.getAdapter();
        // Child 1 is the 20:00 slot; switches start on.
        Switch evening = slots.getChildAt(1).findViewById(R.id.sw_notice);
        assertTrue(evening.isChecked());
        evening.performClick();
        waitFor(() -> slots.getAdapter() != before);
        assertFalse(((Switch) slots.getChildAt(1).findViewById(R.id.sw_notice)).isChecked());
        assertTrue(((Switch) slots.getChildAt(0).findViewById(R.id.sw_notice)).isChecked());
        // The server's today list keeps the slot order, so only its second entry has is_notice 0.
        JsonArray lists = call("medication/today", token, null).getAsJsonObject("data").getAsJsonArray("lists");
        assertEquals(1, lists.get(0).getAsJsonObject().get("is_notice").getAsInt());
        assertEquals(0, lists.get(1).getAsJsonObject().get("is_notice").getAsInt());

        // a switch that could not be sent goes back
        offline("medication/notice");
        // The flip shows at once, the send fails with a toast, and waiting for checked shows that
        // the switch was restored.
        slots.getChildAt(0).findViewById(R.id.sw_notice).performClick();
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> ((Switch) slots.getChildAt(0).findViewById(R.id.sw_notice)).isChecked());
    }

    @Test
    public void planListAndDelete() {
        String token = logIn();
        // Fixed dates give stable texts in the start and end fields.
        addPlan(token, "伊马替尼", 1, LocalDate.of(2024, 1, 1), LocalDate.of(2024, 3, 1), "\"08:00\",\"20:00\"", "饭后");
        // Rate 4 is shown as "每周" and rate 1 as "每天"; a null end is sent as 0.
        addPlan(token, "叶酸", 4, LocalDate.of(2024, 2, 1), null, "\"09:00\"", "");
        DrugListActivity activity = start(DrugListActivity.class);
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The plan added later is row 0.
        View folic = rows.getChildAt(0), imatinib = rows.getChildAt(1);
        assertEquals("叶酸", text(folic, R.id.tv_name));
        assertEquals("每周", text(folic, R.id.tv_rate));
        assertEquals("09:00", text(folic, R.id.tv_time));
        // An empty remark hides ll_remark.
        assertEquals(View.GONE, folic.findViewById(R.id.ll_remark).getVisibility());
        assertEquals("2片", text(imatinib, R.id.tv_value));
        assertEquals("每天", text(imatinib, R.id.tv_rate));
        // Each time is followed by a full-width space, the last one included.
        assertEquals("08:00　20:00　", text(imatinib, R.id.tv_time));
        assertEquals("2024-01-01", text(imatinib, R.id.tv_startTime));
        assertEquals("2024-03-01", text(imatinib, R.id.tv_endTime));
        assertEquals("饭后", text(imatinib, R.id.tv_remark));

        // A long press opens the delete dialog; after deletion the list reloads to one row and the
        // server holds only the other plan.
        folic.performLongClick();
        clickInDialog(R.id.tv_delete);
        waitForToast("删除成功");
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        JsonArray left = call("medication/medications", token, null).getAsJsonObject("data").getAsJsonArray("lists");
        assertEquals(1, left.size());
        assertEquals("伊马替尼", left.get(0).getAsJsonObject().get("drug_name").getAsString());
    }

    @Test
    public void planPagesAndFailedLoads() {
        String token = logIn();
        // Eleven plans are one more than the first page of ten.
        for (int i = 1; i <= 11; i++) {
            addPlan(token, "叶酸" + i, 1, LocalDate.of(2024, 1, 1), null, "\"09:00\"", "");
        }
        DrugListActivity activity = start(DrugListActivity.class);
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        SmartRefreshLayout layout = activity.findViewById(R.id.refreshlayout);
        waitFor(() -> rows.getAdapter() != null);
        RecyclerView.Adapter<?> adapter = rows.getAdapter();
        assertEquals(10, adapter.getItemCount());
        offline("medication/medications");
        // autoLoadmore returns true when it starts a load; with the endpoint offline the load ends
        // with the error toast and isLoading false, and the list stays at ten.
        assertTrue(layout.autoLoadmore());
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> !layout.isLoading());
        online();
        // The next load-more appends the eleventh plan into the same adapter instance.
        assertTrue(layout.autoLoadmore());
        waitFor(() -> adapter.getItemCount() == 11);
        assertSame(adapter, rows.getAdapter());

        // a refresh that fails leaves no rows of the emptied list
        offline("medication/medications");
        // Both the adapter count and the RecyclerView's children are checked, so views still drawn
        // from before the refresh would fail the test.
        assertTrue(layout.autoRefresh());
        waitFor(() -> adapter.getItemCount() == 0 && rows.getChildCount() == 0);
    }

    @Test
    public void addPlan() {
        String token = logIn();
        AddDrugActivity activity = start(AddDrugActivity.class);
        click(activity, R.id.ll_name);
        ShadowActivity.IntentForResult lookup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QuaryMedicationsActivity.class.getName(), lookup.intent.getComponent().getClassName());
        // The lookup screen's reply is delivered as RESULT_OK with the drugName extra that
        // QuaryMedicationsActivity sets.
        shadowOf(activity).receiveResult(lookup.intent, Activity.RESULT_OK, new Intent().putExtra("drugName", "伊马替尼"));
        click(activity, R.id.rl_datetime);
        // The start date dialog is accepted unchanged, which gives today's midnight.
        clickInDialog(R.id.tv_select);
        click(activity, R.id.rl_endtime);
        // An end date one year back makes the save below fail with the end-before-start toast.
        spin(R.id.year_pv, -1);
        clickInDialog(R.id.tv_select);
        type(activity, R.id.et_value, "2");
        click(activity, R.id.rl_unit);
        // One step on the unit wheel gives 粒, and three steps on the rate wheel give type 4.
        spin(R.id.pv_type, 1);
        clickInDialog(R.id.tv_select);
        click(activity, R.id.rl_rate);
        spin(R.id.pv_type, 3);
        clickInDialog(R.id.tv_select);
        pickTime(activity, 8);
        // Adding 08:00 a second time is refused with a toast and nothing is appended.
        pickTime(activity, 8);
        assertEquals("已添加该时间", ShadowToast.getTextOfLatestToast());
        pickTime(activity, 20);
        // Times are kept in the order picked, each followed by ';'.
        assertEquals("08:00;20:00;", text(activity, R.id.tv_time));
        click(activity, R.id.btn_save);
        assertEquals("结束时间不能小于或等于开始时间", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.rl_endtime);
        // Turning the end year forward again gives an end in next year, as the stored endTime
        // shows, so the save passes.
        spin(R.id.year_pv, 1);
        clickInDialog(R.id.tv_select);
        click(activity, R.id.btn_save);
        waitForToast("添加成功");
        assertTrue(activity.isFinishing());
        JsonObject plan = call("medication/medications", token, null).getAsJsonObject("data").getAsJsonArray("lists")
                .get(0).getAsJsonObject();
        assertEquals("伊马替尼", plan.get("drug_name").getAsString());
        assertEquals("2", plan.get("value").getAsString());
        assertEquals("粒", plan.get("unit").getAsString());
        assertEquals(4, plan.get("type").getAsInt());
        // medication_time is stored as a JSON array of "HH:mm" strings.
        assertEquals("[\"08:00\",\"20:00\"]", plan.get("medication_time").toString());
        LocalDate today = LocalDate.now();
        assertEquals(today.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), plan.get("startTime").getAsLong());
        assertEquals(today.getYear() + 1, Instant.ofEpochSecond(plan.get("endTime").getAsLong()).atZone(ZoneId.systemDefault()).getYear());
    }

    @Test
    public void drugLookupInLocalTable() {
        String token = logIn();
        // With a bad token the first sync is refused and the login-expired toast is shown.
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERTOKEN, "expired");
        start(QuaryMedicationsActivity.class);
        waitForToast("登录已失效，请重新登录");
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERTOKEN, token);
        // Without storage permission the table cannot be filled, so the search finds nothing.
        shadowOf(app).denyPermissions(STORAGE);
        QuaryMedicationsActivity refused = start(QuaryMedicationsActivity.class);
        waitForToast("拒绝了相关权限");
        type(refused, R.id.et_key, "替尼");
        assertEquals("没有查询到该药品", ShadowToast.getTextOfLatestToast());

        // neither the refused reply nor the refused storage moved the sync time
        shadowOf(app).grantPermissions(STORAGE);
        QuaryMedicationsActivity activity = start(QuaryMedicationsActivity.class);
        // The wait ends once this granted run has synced; a search before that would find nothing.
        waitFor(() -> !(boolean) PreferencesUtil.getInstance().getParam(PreferencesConfig.ISFIRSTREQUEST, true));
        type(activity, R.id.et_key, "替尼");
        RecyclerView rows = activity.findViewById(R.id.recycler_drugs);
        // Two drugs in the table contain 替尼.
        assertEquals(2, rows.getAdapter().getItemCount());
        type(activity, R.id.et_key, "青霉素");
        // No match shows ll_noreult along with the not-found toast.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_noreult).getVisibility());
        assertEquals("没有查询到该药品", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_key, "伊马");
        // settle() lets the list update before its rows are counted.
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        // Clicking a row returns its name to the caller as drugName with RESULT_OK and finishes
        // the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("伊马替尼", shadowOf(activity).getResultIntent().getStringExtra("drugName"));
        assertTrue(activity.isFinishing());
    }

    private static void addPlan(String token, String name, int rate, LocalDate start, LocalDate end, String times, String remark) {
        ZoneId zone = ZoneId.systemDefault();
        // name and remark are inserted unescaped, so they must not contain '"' or '\'; times must
        // already be quoted and comma-separated. The dose is always 2 片, and a null end is sent as
        // 0.
        call("medication/create", token, "{\"drug_name\":\"" + name + "\",\"type\":" + rate + ",\"unit\":\"片\",\"value\":\"2\",\"startTime\":"
                + start.atStartOfDay(zone).toEpochSecond() + ",\"endTime\":" + (end == null ? 0 : end.atStartOfDay(zone).toEpochSecond())
                + ",\"remark\":\"" + remark + "\",\"medication_time\":[" + times + "]}");
    }

    private static void pickTime(Activity activity, int hour) {
        click(activity, R.id.rl_time);
        // Steps of -24 and -60 bring the hour and minute wheels to their first entry, so the hour
        // then equals the steps forward and the minute is 00; e.g. pickTime(a, 20) gives 20:00.
        spin(R.id.hour_pv, -24);
        spin(R.id.hour_pv, hour);
        spin(R.id.minute_pv, -60);
        clickInDialog(R.id.tv_select);
    }
}
