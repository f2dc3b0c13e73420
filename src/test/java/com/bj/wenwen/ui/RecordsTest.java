/*
 * Drives the daily record screens through their views and checks the results against replies from
 * call. Each test logs in and seeds records with daily_record/create, using that token, at whole
 * hours of chosen days. It then reads back the day list, the add form and the trend charts. The
 * helpers do four jobs: turn a day and hour into epoch seconds for record_time, build
 * blood-pressure fields, flatten the day list into an ordered map from shown text to row, and read
 * chart points.
 */
package com.bj.wenwen.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.ui.activity.record.AddRecordActivity;
import com.bj.wenwen.ui.activity.record.RecordActivity;
import com.bj.wenwen.ui.activity.record.RecordLinesActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordsTest extends AppTestCase {

    /**
     * Date pattern the screens show; the tests format expected dates with it and also parse shown
     * dates back with it.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    /**
     * Epoch seconds of that hour sharp on that day in the system zone, so an hour of 9 is expected
     * to appear in the list as 09:00.
     */
    private static long secs(LocalDate day, int hour) {
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * fields is a comma-joined run of JSON members without braces, appended after record_time, so
     * passing bp(120, 80) sends record_time followed by type 4 and the pressure members in one
     * object.
     */
    private static void add(String token, long secs, String fields) {
        call("daily_record/create", token, "{\"record_time\":" + secs + "," + fields + "}");
    }

    /**
     * Both pressures travel as strings in max_value and min_value while value stays "0"; bp(120,
     * 80) is expected to show in the list as 120/80mmHg.
     */
    private static String bp(int max, int min) {
        return "\"type\":4,\"value\":\"0\",\"max_value\":\"" + max + "\",\"min_value\":\"" + min + "\",\"unit\":\"mmHg\"";
    }

    /** The shown records, "section HH:mm　value", each with its row. */
    private static Map<String, View> records(Activity activity) {
        // Each child of the list is a section whose tv_name holds the section name and whose
        // ll_records holds one row per record; the key is the section name, a space, and the row's
        // tv_1 text.
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The LinkedHashMap keeps on-screen order, which the tests compare as a list; two rows
        // with identical text in one section would collapse into one key.
        Map<String, View> rows = new LinkedHashMap<>();
        // Only laid-out children are read, and a list that is not VISIBLE yields an empty map,
        // which the waitFor size checks treat as not loaded yet.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            ViewGroup section = list.getChildAt(i).findViewById(R.id.ll_records);
            for (int j = 0; j < section.getChildCount(); j++) {
                rows.put(text(list.getChildAt(i), R.id.tv_name) + " " + text(section.getChildAt(j), R.id.tv_1), section.getChildAt(j));
            }
        }
        return rows;
    }

    /**
     * Y value of entry index in data set set; in these charts sets 0 and 1 are the two series and
     * index follows the x order.
     */
    private static float y(ChartData<?> data, int set, int index) {
        return data.getDataSetByIndex(set).getEntryForIndex(index).getY();
    }

    @Test
    public void dayRecordsShowInSectionsAndAnotherDayIsPicked() {
        String token = logIn();
        // The last-year record lies outside today's list, so it appears only after the date dialog
        // moves the shown day back a year.
        LocalDate today = LocalDate.now(), lastYear = today.minusYears(1);
        add(token, secs(today, 8), "\"type\":2,\"value\":\"36.5\",\"unit\":\"℃\"");
        add(token, secs(today, 9), bp(120, 80));
        add(token, secs(today, 10), "\"type\":7,\"value\":\"300\",\"record_name\":\"小便\",\"unit\":\"ml\"");
        add(token, secs(lastYear, 7), "\"type\":8,\"value\":\"60\",\"unit\":\"kg\"");

        RecordActivity activity = start(RecordActivity.class);
        // Three of the four seeded records fall on today, so waiting for exactly three rows also
        // waits out the load.
        waitFor(() -> records(activity).size() == 3);
        // Blood pressure at 09:00 is expected before temperature at 08:00, so sections follow a
        // fixed order rather than record time.
        assertEquals(Arrays.asList("血压 09:00　120/80mmHg", "体温 08:00　36.5℃", "出入量-排出 10:00　小便　300ml"),
                new ArrayList<>(records(activity).keySet()));

        click(activity, R.id.tv_tip);
        // Moves the year wheel one place back before confirming; the wait below then expects only
        // the weight record from a year ago.
        spin(R.id.year_pv, -1);
        clickInDialog(R.id.tv_select);
        waitFor(() -> records(activity).keySet().equals(Collections.singleton("体重 07:00　60kg")));
        // tv_date only has to begin with the chosen day in the shown pattern; any text after it is
        // ignored.
        assertTrue(text(activity, R.id.tv_date).startsWith(lastYear.format(SHOWN)));

        // a delete there reloads the day shown
        add(token, secs(lastYear, 8), "\"type\":9,\"value\":\"170\",\"unit\":\"cm\"");
        records(activity).get("体重 07:00　60kg").performLongClick();
        clickInDialog(R.id.tv_delete);
        waitForToast("删除成功");
        waitFor(() -> records(activity).keySet().equals(Collections.singleton("身高 08:00　170cm")));
    }

    @Test
    public void longPressedRecordIsDeleted() {
        String token = logIn();
        LocalDate today = LocalDate.now();
        add(token, secs(today, 8), "\"type\":2,\"value\":\"36.5\",\"unit\":\"℃\"");
        add(token, secs(today, 9), "\"type\":2,\"value\":\"37.2\",\"unit\":\"℃\"");
        RecordActivity activity = start(RecordActivity.class);
        waitFor(() -> records(activity).size() == 2);

        // Rows are found by their full shown text, section name included, so the 09:00 temperature
        // is the one pressed.
        records(activity).get("体温 09:00　37.2℃").performLongClick();
        clickInDialog(R.id.tv_delete);
        waitForToast("删除成功");
        waitFor(() -> records(activity).keySet().equals(Collections.singleton("体温 08:00　36.5℃")));
        // The server's today reply confirms the delete reached it: one temperature is left and it
        // is the 36.5 one.
        JsonArray left = call("daily_record/today", token, null).getAsJsonObject("data").getAsJsonArray("temperature");
        assertEquals(1, left.size());
        assertEquals("36.5", left.get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void recordsAreAddedWithTheirTypes() {
        String token = logIn();
        AddRecordActivity activity = start(AddRecordActivity.class);
        // Confirming the type dialog at once keeps its initial choice; the range message below
        // shows that choice is temperature.
        click(activity, R.id.rl_type);
        clickInDialog(R.id.tv_select);
        // A lone dot counts as no value, giving the enter-a-value message instead of a save.
        type(activity, R.id.et_value, ".");
        click(activity, R.id.btn_save);
        assertEquals("请输入记录的数值", ShadowToast.getTextOfLatestToast());
        // a type scrolled to and then cancelled is not the one saved
        click(activity, R.id.rl_type);
        spin(R.id.pv_type, 1);
        clickInDialog(R.id.tv_cancle);
        // 43 lies outside the accepted temperature range, so save shows the range message; 36.8
        // then passes and the screen finishes.
        type(activity, R.id.et_value, "43");
        click(activity, R.id.btn_save);
        assertEquals("请输入正确范围的体温数据", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_value, "36.8");
        click(activity, R.id.btn_save);
        // The activity finishes once the save succeeds; only then is the success toast read.
        waitFor(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The saved record_time must equal the date and minute the form showed, parsed with the
        // shown pattern plus HH:mm, so its seconds are zero.
        long time = LocalDateTime.parse(text(activity, R.id.tv_date) + " " + text(activity, R.id.tv_time),
                DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm")).atZone(ZoneId.systemDefault()).toEpochSecond();

        AddRecordActivity pressure = start(AddRecordActivity.class);
        click(pressure, R.id.rl_type);
        spin(R.id.pv_type, 2);
        clickInDialog(R.id.tv_select);
        // This type switches the form to two fields, et_h and et_l, with unit mmHg; they are
        // stored as max_value 130 and min_value 85.
        assertEquals("mmHg", text(pressure, R.id.tv_unit));
        type(pressure, R.id.et_h, "130");
        type(pressure, R.id.et_l, "85");
        click(pressure, R.id.btn_save);
        waitFor(pressure::isFinishing);

        AddRecordActivity intake = start(AddRecordActivity.class);
        click(intake, R.id.rl_type);
        spin(R.id.pv_type, 2);
        clickInDialog(R.id.tv_select);
        // An intake needs a name and a whole number of millilitres; 150.5 is refused with a toast
        // and the activity stays open, so no intake reaches the server.
        type(intake, R.id.et_in_name, "米汤");
        type(intake, R.id.et_value, "150.5");
        click(intake, R.id.btn_save);
        waitForToast("出入量请填写整数毫升");
        assertFalse(intake.isFinishing());

        AddRecordActivity output = start(AddRecordActivity.class);
        click(output, R.id.rl_type);
        spin(R.id.pv_type, 1);
        clickInDialog(R.id.tv_select);
        // Cancelling the output-name dialog closes it without a choice; reopening it and picking
        // tv_2 sets the record_name checked at the end.
        click(output, R.id.rl_out_name);
        clickInDialog(R.id.tv_cancel);
        assertFalse(latestDialog().isShowing());
        click(output, R.id.rl_out_name);
        clickInDialog(R.id.tv_2);
        type(output, R.id.et_value, "200");
        click(output, R.id.btn_save);
        waitFor(output::isFinishing);

        // The day the first form showed is turned into yyyyMMdd for the dateNum query that reads
        // back the saved records.
        String day = LocalDate.parse(text(activity, R.id.tv_date), SHOWN).format(DateTimeFormatter.BASIC_ISO_DATE);
        JsonObject data = call("daily_record/query?dateNum=" + day, token, null).getAsJsonObject("data");
        JsonObject temperature = data.getAsJsonArray("temperature").get(0).getAsJsonObject();
        assertEquals(2, temperature.get("type").getAsInt());
        assertEquals("36.8", temperature.get("value").getAsString());
        assertEquals(time, temperature.get("record_time").getAsLong());
        JsonObject bp = data.getAsJsonArray("blood_pressure").get(0).getAsJsonObject();
        // Blood pressure is stored as type 4 with both pressures as strings.
        assertEquals(Arrays.asList(4, "130", "85"), Arrays.asList(bp.get("type").getAsInt(), bp.get("max_value").getAsString(), bp.get("min_value").getAsString()));
        JsonObject out = data.getAsJsonArray("output").get(0).getAsJsonObject();
        assertEquals(Arrays.asList(7, "大便", "200", "ml"), Arrays.asList(out.get("type").getAsInt(), out.get("record_name").getAsString(),
                out.get("value").getAsString(), out.get("unit").getAsString()));
    }

    @Test
    public void trendChartShowsOnlyTheChosenRange() {
        String token = logIn();
        // Anchors on this month's first day, where the range built below ends, so only the records
        // five days before and on that day fall inside it.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // Two years back lies before a start moved back one year, and three days after the first
        // lies after the end, so both must stay out of the chart.
        add(token, secs(first.minusYears(2), 9), bp(150, 95));
        add(token, secs(first.minusDays(5), 9), bp(130, 85));
        add(token, secs(first, 8), bp(120, 80));
        add(token, secs(first.plusDays(3), 9), bp(140, 90));
        RecordLinesActivity activity = start(RecordLinesActivity.class);
        click(activity, R.id.rl_type);
        spin(R.id.pv_type, 2);
        clickInDialog(R.id.tv_select);
        click(activity, R.id.rl_start);
        spin(R.id.year_pv, -1);
        clickInDialog(R.id.tv_select);
        click(activity, R.id.rl_end);
        // Moving the day wheel 31 places back leaves the end on day one of this month, as the
        // assertion below checks.
        spin(R.id.day_pv, -31);
        clickInDialog(R.id.tv_select);
        assertEquals(first.format(SHOWN), text(activity, R.id.tv_endTime));
        click(activity, R.id.btn_quary);

        LineChart chart = activity.findViewById(R.id.linechart);
        waitFor(() -> chart.getData() != null);
        // A blood-pressure query draws two line series, systolic then diastolic, each label ending
        // in mmHg.
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals("收缩压mmHg", chart.getData().getDataSetByIndex(0).getLabel());
        assertEquals("舒张压mmHg", chart.getData().getDataSetByIndex(1).getLabel());
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The in-range records are 130/85 and then 120/80 in date order, so series 0 reads 130,
        // 120 and series 1 reads 85, 80.
        assertEquals(Arrays.asList(130f, 120f, 85f, 80f), Arrays.asList(y(chart.getData(), 0, 0), y(chart.getData(), 0, 1),
                y(chart.getData(), 1, 0), y(chart.getData(), 1, 1)));
    }

    @Test
    public void intakeAndOutputBarsSumEachDay() {
        String token = logIn();
        LocalDate today = LocalDate.now();
        // Today holds intakes of 200 ml at 08:00 and 300 ml at 12:00 plus one 400 ml output;
        // yesterday holds a single 100 ml intake.
        add(token, secs(today, 8), "\"type\":6,\"value\":\"200\",\"record_name\":\"水\",\"unit\":\"ml\"");
        add(token, secs(today, 12), "\"type\":6,\"value\":\"300\",\"record_name\":\"粥\",\"unit\":\"ml\"");
        add(token, secs(today, 9), "\"type\":7,\"value\":\"400\",\"record_name\":\"小便\",\"unit\":\"ml\"");
        add(token, secs(today.minusDays(1), 9), "\"type\":6,\"value\":\"100\",\"record_name\":\"水\",\"unit\":\"ml\"");
        RecordLinesActivity activity = start(RecordLinesActivity.class);
        click(activity, R.id.rl_type);
        // A spin of 20 places ends on the intake-and-output type, whose name the next line checks.
        spin(R.id.pv_type, 20);
        clickInDialog(R.id.tv_select);
        assertEquals("出入量", text(activity, R.id.tv_type));
        click(activity, R.id.btn_quary);

        BarChart chart = activity.findViewById(R.id.barchart);
        waitFor(() -> chart.getData() != null);
        assertEquals("摄入（ml）", chart.getData().getDataSetByIndex(0).getLabel());
        assertEquals("排出（ml）", chart.getData().getDataSetByIndex(1).getLabel());
        // The bar chart holds seven entries per series, one per day, with index 6 for today and
        // index 5 for yesterday.
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        // Per-day sums: today intake 200 + 300 = 500 and output 400; yesterday intake 100 and
        // output 0, so a day with no records still gets a zero bar.
        assertEquals(Arrays.asList(100f, 500f, 0f, 400f), Arrays.asList(y(chart.getData(), 0, 5), y(chart.getData(), 0, 6),
                y(chart.getData(), 1, 5), y(chart.getData(), 1, 6)));
    }
}
