/*
 * Exercises the health report screens. It covers the tabbed list by report type with paging,
 * refresh and network failures, the detail screen with its picture grid and pager, deletion by
 * long press, and adding a report whose pictures are uploaded before saving. Reports are seeded
 * with health_report/create using a title, a local-midnight time, a type and image keys. Results
 * are checked on screen and through health_report/reports. The pick helper feeds generated JPEG
 * files to the add screen as a picker result, and press holds a touch on a view until its long
 * press fires.
 */
package com.bj.wenwen.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.ui.activity.report.AddCheckReportActivity;
import com.bj.wenwen.ui.activity.report.CheckReportActivity;
import com.bj.wenwen.ui.activity.report.ReportDesActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalderix.baselibrary.pictureviewer.ui.activityorfragment.ImagePagerActivity;
import com.zalderix.framelibrary.pictureselector.model.ImageItem;
import com.zalderix.framelibrary.pictureselector.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends AppTestCase {

    @Test
    public void browseReportsByType() {
        String token = logIn();
        // Type 1 gets one report with two pictures; type 2 gets eleven reports on eleven
        // successive days, one more than the ten rows expected on the first page.
        addReport(token, 1, "流式复查", "2023-11-01", "\"upload/report/a.jpg\",\"upload/report/b.jpg\"");
        for (int i = 1; i <= 11; i++) {
            addReport(token, 2, "血常规" + i, "2023-11-" + (10 + i), "\"upload/report/c.jpg\"");
        }
        CheckReportActivity activity = start(CheckReportActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // One tab per report type; the checks below show tab index 1 lists the type-2 reports.
        assertEquals(6, tabs.getTabCount());
        assertEquals("血常规", tabs.getTabAt(1).getText());
        RecyclerView first = list(activity, 0);
        waitFor(() -> first.getAdapter() != null);
        assertEquals(1, first.getAdapter().getItemCount());
        assertEquals("流式复查", text(first.getChildAt(0), R.id.tv_title));
        assertEquals("2023年11月01日", text(first.getChildAt(0), R.id.tv_date));
        // tv_num shows the picture count, 2 here, and tv_date the report day in the shown date
        // pattern.
        assertEquals("2", text(first.getChildAt(0), R.id.tv_num));

        tabs.getTabAt(1).select();
        waitFor(() -> list(activity, 1).getAdapter() != null);
        RecyclerView second = list(activity, 1);
        assertEquals(10, second.getAdapter().getItemCount());
        // Newest first: the eleventh report, dated latest, heads the list.
        assertEquals("血常规11", text(second.getChildAt(0), R.id.tv_title));
        SmartRefreshLayout refresh = page(activity, 1).findViewById(R.id.refreshlayout);
        // From here the reports endpoint fails, so both load-more and refresh must end their
        // spinner with the network message.
        offline("health_report/reports");
        refresh.autoLoadmore();
        waitForToast("网络异常，请稍后重试");
        assertFalse(refresh.isLoading());
        // Clears the last toast so the next wait needs a fresh network message instead of matching
        // the one already shown.
        ShadowToast.reset();
        refresh.autoRefresh();
        second.scrollBy(0, 300); // the user scrolls before the reply: no row is bound from the emptied list
        waitForToast("网络异常，请稍后重试");
        assertFalse(refresh.isRefreshing());
        online();
        refresh.autoRefresh(); // the first page again, not the next page of the failed load
        waitFor(() -> second.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<?> adapter = second.getAdapter();
        refresh.autoLoadmore();
        // The eleventh report arrives as the second page, giving 10 + 1 rows.
        waitFor(() -> list(activity, 1).getAdapter().getItemCount() == 11);
        assertSame(adapter, second.getAdapter()); // the page is added to the same adapter, so the list keeps its place
        refresh.autoLoadmore();
        // With all eleven loaded, a further load-more gives the no-more-data toast.
        assertEquals("没有更多数据啦", ShadowToast.getTextOfLatestToast());
        // Tab index 2 has no seeded reports, so its page shows the ll_noreult view.
        waitFor(() -> page(activity, 2).findViewById(R.id.ll_noreult).getVisibility() == View.VISIBLE);
    }

    @Test
    public void viewReportOpensTappedPicture() {
        String token = logIn();
        // One type-2 report with two pictures, so its detail grid has two cells.
        addReport(token, 2, "血常规复查", "2023-11-15", "\"upload/report/a.jpg\",\"upload/report/b.jpg\"");
        CheckReportActivity activity = start(CheckReportActivity.class);
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitFor(() -> list(activity, 1).getAdapter() != null);
        list(activity, 1).getChildAt(0).performClick();
        // The tapped row opens the detail screen showing the title, the day and the name of the
        // report type.
        ReportDesActivity des = (ReportDesActivity) startNext();
        assertEquals("血常规复查", text(des, R.id.tv_title));
        assertEquals("2023年11月15日", text(des, R.id.tv_date));
        assertEquals("血常规", text(des, R.id.tv_type));
        RecyclerView grid = des.findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        ImagePagerActivity pager = (ImagePagerActivity) startNext();
        // Tapping cell 1 opens the pager on the second picture: the counter reads 2/2 and the
        // zero-based current item is 1.
        assertEquals("2/2", text(pager, R.id.base_tv_number));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.base_pager)).getCurrentItem());
        grid.getAdapter().notifyDataSetChanged(); // the cells are bound again
        row(grid, 1).performClick();
        // After the rebinding, the same cell must still open the second picture.
        assertEquals("2/2", text(startNext(), R.id.base_tv_number));
    }

    @Test
    public void deleteReport() {
        String token = logIn();
        // The untitled report is newer, so it sits in row 0 and is the one deleted; the older
        // titled one should remain.
        addReport(token, 1, "旧报告", "2023-10-01", "\"upload/report/a.jpg\"");
        addReport(token, 1, "", "2023-11-01", "\"upload/report/b.jpg\"");
        CheckReportActivity activity = start(CheckReportActivity.class);
        waitFor(() -> list(activity, 0).getAdapter() != null);
        press(list(activity, 0).getChildAt(0)); // a finger held down until the long press
        assertNull(nextStarted()); // the press opens no report under the dialog
        clickInDialog(R.id.tv_delete);
        waitForToast("删除成功");
        waitFor(() -> list(activity, 0).getAdapter().getItemCount() == 1);
        assertEquals("旧报告", text(row(list(activity, 0), 0), R.id.tv_title));
        // Row 0 showed the untitled report before the delete, so this checks that the row now in
        // that place shows the remaining title with its title view visible.
        assertEquals(View.VISIBLE, row(list(activity, 0), 0).findViewById(R.id.tv_title).getVisibility());
        // The server's type-1 list confirms the delete reached it.
        JsonArray left = call("health_report/reports?type=1", token, null).getAsJsonObject("data").getAsJsonArray("lists");
        assertEquals(1, left.size());
        assertEquals("旧报告", left.get(0).getAsJsonObject().get("report_title").getAsString());
    }

    @Test
    public void addReportWithPicture() throws Exception {
        String token = logIn();
        AddCheckReportActivity activity = start(AddCheckReportActivity.class);
        type(activity, R.id.et_remark, "骨穿复查");
        click(activity, R.id.right_text);
        // Saving with a title but no picture is refused with the add-a-report message.
        assertEquals("请添加报告单", ShadowToast.getTextOfLatestToast());

        waitFor(() -> ReflectionHelpers.getField(activity, "oss") != null); // the upload credentials have arrived
        pick(activity, "a/scan1.jpg", "b/scan1.jpg"); // two pictures of the same name
        // The list reference is read once, so the wait below sees keys added to that same list as
        // each upload completes.
        List<String> keys = ReflectionHelpers.getField(activity, "mUrls");
        waitFor(() -> keys.size() == 2); // the app has the uploaded keys
        // Both files are named scan1.jpg, yet their keys differ, so one upload cannot overwrite
        // the other.
        assertNotEquals(keys.get(0), keys.get(1));
        JsonArray sent = new JsonArray();
        for (String key : keys) {
            // Each key sits under upload/report/ and ends with the file name, and a request for
            // host()/key must answer HTTP 200.
            assertTrue(key, key.startsWith("upload/report/") && key.endsWith("scan1.jpg"));
            assertEquals(200, status(key));
            sent.add(key);
        }

        click(activity, R.id.right_text);
        waitForToast("保存成功");
        assertTrue(activity.isFinishing());
        JsonObject report = call("health_report/reports?type=1", token, null).getAsJsonObject("data")
                .getAsJsonArray("lists").get(0).getAsJsonObject();
        assertEquals("骨穿复查", report.get("report_title").getAsString());
        // The saved report_images equals the uploaded keys in the order they were collected.
        assertEquals(sent, report.get("report_images"));
    }

    @Test
    public void addReportPictureWithoutUploadCredentials() throws Exception {
        logIn();
        // The upload-credential endpoint fails from the start, so opening the screen shows the
        // network message and the later upload fails.
        offline("aliyun/oss/sts");
        AddCheckReportActivity activity = start(AddCheckReportActivity.class);
        waitForToast("网络异常，请稍后重试");
        pick(activity, "scan2.jpg");
        // The picked picture still enters the grid, but its upload fails with the upload-failed
        // toast.
        waitForToast("上传云端失败");
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        row(grid, 0).findViewById(R.id.iv_delete).performClick(); // the picture that was not uploaded
        assertEquals(1, grid.getAdapter().getItemCount()); // the add tile alone
        click(activity, R.id.right_text);
        // With the picture removed, saving is refused as when nothing was added.
        assertEquals("请添加报告单", ShadowToast.getTextOfLatestToast());
    }

    /** Chooses new pictures (paths under the app's files) in the picker, as the album option does. */
    private void pick(AddCheckReportActivity activity, String... paths) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Child 0 is the add tile; it opens a dialog whose tv_1 option starts the picture picker
        // for a result.
        clickInDialog(R.id.tv_1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker itself is never run; the recorded request is only checked to target
        // ImageGridActivity.
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            File jpeg = new File(app.getFilesDir(), path);
            // Creates subfolders such as a/ and b/ so ImageIO can write nested paths.
            jpeg.getParentFile().mkdirs();
            // Each file gets a different height, 48, then 49 and so on, so two pictures of one
            // name still differ in content.
            ImageIO.write(new BufferedImage(64, 48 + items.size(), BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            ImageItem item = new ImageItem();
            item.path = jpeg.getPath();
            items.add(item);
        }
        // Answers the recorded picker request with result code 1004 and the chosen ImageItem list
        // under extra_result_items.
        shadowOf(activity).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", items));
    }

    /** Holds a finger on the view until the long press, then lifts it. */
    private static void press(View view) {
        // ACTION_DOWN at (10, 10) with event time 0; idling the main looper for a second lets the
        // view's pending long-press callback run while the touch is still down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The ACTION_UP at time 1000 arrives after the long press was handled, so the view
        // performs no click, which deleteReport relies on.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addReport(String token, int type, String title, String day, String images) {
        // report_time is local midnight of the given ISO day; images is a comma-joined list of
        // quoted keys placed inside the JSON array.
        long time = LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        call("health_report/create", token, "{\"report_title\":\"" + title + "\",\"report_time\":" + time + ",\"type\":" + type
                + ",\"report_images\":[" + images + "]}");
    }

    private static View page(CheckReportActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Finds the tab's fragment through the pager adapter and returns its root view, which
        // holds that tab's refresh layout, list and empty view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static RecyclerView list(CheckReportActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.recycler_report);
    }

    private static int status(String key) {
        try {
            // Returns the HTTP status for host()/key; any exception is rethrown as an
            // AssertionError so the test fails with the cause attached.
            return ((HttpURLConnection) new URL(host() + "/" + key).openConnection()).getResponseCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
