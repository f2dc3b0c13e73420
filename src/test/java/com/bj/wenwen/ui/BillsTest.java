/*
 * Robolectric tests of the bills screens: the monthly list with its month, year and all-time sums,
 * deleting a bill by long press, and adding one through the type, date and time pickers. Bills are
 * put on the test server with charge/create, and each screen is checked against what the server's
 * charge lists then return.
 */
package com.bj.wenwen.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.ui.activity.bills.AddBillActivity;
import com.bj.wenwen.ui.activity.bills.BillsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BillsTest extends AppTestCase {

    @Test
    public void monthBillsAndAnotherMonth() {
        // Two bills today and one last January: the month and year sums are 1000 + 123.5 = 1,123.5
        // because last year's bill is in neither, while the total adds its 50 for 1,173.5.
        String token = logIn();
        LocalDate today = LocalDate.now();
        int lastYear = today.getYear() - 1;
        addBill(token, "伊马替尼", 1, "1000", today.atTime(0, 10));
        addBill(token, "血常规", 2, "123.5", today.atTime(0, 20));
        addBill(token, "住院费", 3, "50", LocalDateTime.of(lastYear, 1, 5, 9, 0));
        BillsActivity activity = start(BillsActivity.class);
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("1,123.5", text(activity, R.id.tv_month_num));
        assertEquals("1,123.5", text(activity, R.id.tv_year_num));
        assertEquals("1,173.5", text(activity, R.id.tv_total));
        assertEquals(2, rows.getAdapter().getItemCount());
        // Rows are newest first, so the 00:20 bill precedes the 00:10 one; type 2 shows as [检查],
        // and amounts get a yuan sign and a thousands separator.
        View first = rows.getChildAt(0);
        assertEquals("血常规", text(first, R.id.tv_name));
        assertEquals("￥123.5", text(first, R.id.tv_charge));
        assertEquals("[检查]", text(first, R.id.tv_type));
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(first, R.id.tv_date));
        assertEquals("￥1,000", text(rows.getChildAt(1), R.id.tv_charge));

        // Picking January of last year reloads the list with just the 50 bill; the all-time total
        // does not depend on the month picked.
        click(activity, R.id.ll_date);
        spin(R.id.year_pv, -1);
        spin(R.id.month_pv, -12);
        clickInDialog(R.id.tv_select);
        waitFor(() -> "50".equals(text(activity, R.id.tv_month_num)));
        assertEquals(lastYear + "年", text(activity, R.id.tv_year));
        assertEquals("01月", text(activity, R.id.tv_month));
        assertEquals("50", text(activity, R.id.tv_year_num));
        assertEquals("1,173.5", text(activity, R.id.tv_total));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("[住院]", text(rows.getChildAt(0), R.id.tv_type));
    }

    @Test
    public void deleteBill() {
        String token = logIn();
        addBill(token, "伊马替尼", 1, "1000", LocalDate.now().atTime(0, 10));
        addBill(token, "血常规", 2, "123.5", LocalDate.now().atTime(0, 20));
        BillsActivity activity = start(BillsActivity.class);
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null);
        // Long-pressing the first row, the newer bill, and deleting it leaves only the 1000 bill
        // on screen and on the server.
        rows.getChildAt(0).performLongClick();
        clickInDialog(R.id.tv_delete);
        waitForToast("删除成功");
        waitFor(() -> "1,000".equals(text(activity, R.id.tv_month_num)));
        assertEquals(1, rows.getAdapter().getItemCount());
        JsonArray left = call("charge/charges", token, null).getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(1, left.size());
        assertEquals("伊马替尼", left.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void addBill() {
        String token = logIn();
        AddBillActivity activity = start(AddBillActivity.class);
        click(activity, R.id.rl_type);
        // The type picker's second entry (spin 1) shows as 检查 and is saved as type 2.
        spin(R.id.pv_type, 1);
        clickInDialog(R.id.tv_select);
        assertEquals("检查", text(activity, R.id.tv_type));
        type(activity, R.id.et_value, "88.8");
        click(activity, R.id.btn_save);
        // With an amount but no name, saving is refused.
        assertEquals("请输入账单名称", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_name, "CT");
        click(activity, R.id.rl_date);
        // Year back one with month and day down to their first entries gives 1 January of last
        // year; hour and minute are first spun down to their first entries, then up 9 and 30,
        // giving 09:30.
        spin(R.id.year_pv, -1);
        spin(R.id.month_pv, -12);
        spin(R.id.day_pv, -31);
        clickInDialog(R.id.tv_select);
        click(activity, R.id.rl_time);
        spin(R.id.hour_pv, -24);
        spin(R.id.hour_pv, 9);
        spin(R.id.minute_pv, -60);
        spin(R.id.minute_pv, 30);
        clickInDialog(R.id.tv_select);
        click(activity, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(activity.isFinishing());
        int lastYear = LocalDate.now().getYear() - 1;
        // The month query is the year followed by a two-digit month, here 01.
        JsonObject bill = call("charge/charges?month=" + lastYear + "01", token, null).getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("CT", bill.get("name").getAsString());
        assertEquals(2, bill.get("type").getAsInt());
        assertEquals("88.8", bill.get("amount").getAsString());
        assertEquals(LocalDateTime.of(lastYear, 1, 1, 9, 30).atZone(ZoneId.systemDefault()).toEpochSecond(),
                bill.get("create_time").getAsLong());
    }

    /**
     * Sends one bill to the server, its time given as epoch seconds in the device zone and name
     * and amount placed into the JSON text as given.
     */
    private static void addBill(String token, String name, int type, String amount, LocalDateTime time) {
        call("charge/create", token, "{\"name\":\"" + name + "\",\"type\":" + type + ",\"amount\":\"" + amount
                + "\",\"create_time\":" + time.atZone(ZoneId.systemDefault()).toEpochSecond() + "}");
    }
}
