/*
 * Shows one month's bills together with that month's total, the year's total and the overall
 * total. Users can pick another month, open AddBillActivity, or delete a bill by long-pressing it.
 * currentDate holds the month in yyyyMM form and is shared by loading, reloading after a delete,
 * and the month picker. getCharges sends the month with the stored bearer token, parseChargeData
 * fills charges and the three totals, and setViews renders them. onResume resets currentDate to
 * the current month and reloads, so returning from AddBillActivity shows fresh data.
 */
package com.bj.wenwen.ui.activity.bills;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.ChargeTypeData;
import com.bj.wenwen.model.Charge;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.timeselector.TimeSelector;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsActivity extends BaseSkinActivity {
    /*views*/
    @ViewById(R.id.tv_month_num)
    private TextView mTvMonthNum;
    @ViewById(R.id.tv_year_num)
    private TextView mTvYearNum;
    @ViewById(R.id.tv_total)
    private TextView mTvTotal;
    @ViewById(R.id.tv_year)
    private TextView mTvYear;
    @ViewById(R.id.tv_month)
    private TextView mTvMonth;
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;

    /*属性*/
    private String currentDate="";
    /**
     * Reused across loads: it is cleared before each refill and handed to the new adapter in
     * setViews.
     */
    private List<Charge> charges = new ArrayList<>();
    /**
     * Totals from the last successful response, assigned before the list is rendered.
     */
    private double month_total;
    private double year_total;
    private double total;
    /*设置布局*/
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_bill);
    }

    /*初始化标题*/
    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("账单")
                .setRightText("添加")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(AddBillActivity.class);
                    }
                })
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .builder();

    }

    /*初始化View*/
    @Override
    protected void initView() {
        // Set here as well, but onResume overwrites it with the same current-month value before
        // loading.
        currentDate = DateUtil.getTime("yyyyMM");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting on every resume means a month chosen in the picker is replaced by the current
        // month after returning from another screen.
        currentDate = DateUtil.getTime("yyyyMM");
        getCharges(currentDate);
        // The yyyyMM value splits at index 4: the first four characters are the year and the rest
        // the month.
        mTvYear.setText(currentDate.substring(0, 4) + "年");
        mTvMonth.setText(currentDate.substring(4) + "月");
    }

    @Override
    protected void initData() {

    }

    private void getCharges(String date) {
        String url = UrlConfig.QUARYCHARGES;
        // An empty string is used when no token is stored, giving the header value "Bearer " with
        // nothing after it.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this).url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .addParams("month", date)
                .execute(new HttpCallBack<String>() {

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        // On a failed request only the loading dialog is closed; the previous list
                        // and totals stay on screen.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String data) {
                        MobclickAgent.onEvent(BillsActivity.this, "button_search_bill");
                        dismissLoadingDialog();
                        // Parsing happens after the loading dialog is closed, so errors found
                        // while parsing appear as toasts with no dialog open.
                        parseChargeData(data);
                    }
                });
    }

    private void parseChargeData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // The three totals and the list are all read from the data object; a missing key
            // throws JSONException, which is caught below before setViews runs, so the views keep
            // their previous content.
            if (json.getInt("code") == 0) {
                month_total = json.getJSONObject("data").getDouble("month_total");
                year_total = json.getJSONObject("data").getDouble("year_total");
                total = json.getJSONObject("data").getDouble("total");
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                // Cleared only after all totals were read successfully, so a malformed response
                // does not empty the list.
                charges.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Charge charge = new Charge();
                    // Every field is kept as a string; amount, create_time and type are converted
                    // only when an item is displayed.
                    charge.setAmount(jsonArray.getJSONObject(i).getString("amount"));
                    charge.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
                    charge.setId(jsonArray.getJSONObject(i).getString("id"));
                    charge.setName(jsonArray.getJSONObject(i).getString("name"));
                    charge.setType(jsonArray.getJSONObject(i).getString("type"));
                    charges.add(charge);
                }
                setViews(month_total, year_total, total, charges);
            } else {
                // For any non-zero code the server message is toasted; 401 also brings the login
                // screen to the top.
                if (json.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new layout manager on each call, and a new adapter whenever the list is non-empty,
     * so each load fully redraws the list.
     */
    private void setViews(double month_total, double year_total, double total, List<Charge> charges) {
        mTvMonthNum.setText(getNum(month_total, ""));
        mTvYearNum.setText(getNum(year_total, ""));
        mTvTotal.setText(getNum(total, ""));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        // An empty month hides the list and shows the no-result layout instead.
        if (charges.size() == 0) {
            mRecyclerview.setVisibility(View.GONE);
            mLlNoreult.setVisibility(View.VISIBLE);
        } else {
            mRecyclerview.setVisibility(View.VISIBLE);
            mLlNoreult.setVisibility(View.GONE);
            mRecyclerview.setAdapter(new CommonRecyclerAdapter<Charge>(this, charges, R.layout.item_charge) {
                @Override
                public void convert(ViewHolder holder, final Charge item) {
                    holder.setText(R.id.tv_name, item.getName());
                    // The amount string is parsed with Double.valueOf and shown with a yuan sign,
                    // e.g. "1234.5" becomes "￥1,234.5".
                    holder.setText(R.id.tv_charge, getNum(Double.valueOf(item.getAmount()), "￥"));
                    // create_time is parsed as a long and formatted by DateUtil.stampToDate into
                    // the Chinese year-month-day form.
                    holder.setText(R.id.tv_date, DateUtil.stampToDate(Long.parseLong(item.getCreate_time()), "yyyy年MM月dd日"));
                    // The numeric type id is mapped back to its category name by ChargeTypeData
                    // and shown in square brackets.
                    holder.setText(R.id.tv_type, "[" + ChargeTypeData.getTypeName(BillsActivity.this, Integer.valueOf(item.getType())) + "]");

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showDeleteDialog(item.getId());
                            // Returning false leaves the long press unconsumed; the dialog is
                            // shown in either case.
                            return false;
                        }
                    });
                }
            });
        }

    }

    /**
     * Asks for confirmation in a bottom dialog; only the delete button sends a request, using the
     * id captured from the long-pressed item.
     */
    private void showDeleteDialog(final String id) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_2)
                .frombottom(true)
                .fullWidth()
                .show();
        dialog.setOnclickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = new JSONObject();
                try {
                    // The server identifies the bill to remove by the charge_id key.
                    json.put("charge_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
                HttpUtils.with(BillsActivity.this).url(UrlConfig.DELETECHARGES)
                        .postjson(json.toString())
                        .addHeaders("Authorization", "Bearer " + token)
                        .execute(new HttpCallBack<String>() {

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                showLoadingDialog();
                            }

                            @Override
                            public void onError(Exception e) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess(String data) {
                                dismissLoadingDialog();
                                parseDeleteData(data);
                            }
                        });
                // The dialog closes as soon as the request starts, without waiting for its result.
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void parseDeleteData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.getInt("code") == 0) {
                ToastUtil.showShort(this, "删除成功");
                // On success the same month is fetched again, so the totals and list reflect the
                // deletion.
                getCharges(currentDate);
            } else {
                if (object.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*选择年月*/
    @OnClick(R.id.ll_date)
    private void llDateClick() {
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Relies on the YM result being year and month joined by a dash: index 0 is the
                // year, index 1 the month, and removing the dashes yields the yyyyMM form stored
                // in currentDate.
                String[] date = time.split("-");
                mTvYear.setText(date[0] + "年");
                mTvMonth.setText(date[1] + "月");
                currentDate = time.replace("-", "");
                getCharges(currentDate);
            }
        }, Integer.valueOf(DateUtil.getYear()) - 10 + "-01-01 00:00",
                DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YM);
        // Preselects the month currently displayed; Integer.valueOf drops a leading zero in the
        // month part.
        int year = Integer.valueOf(currentDate.substring(0, 4));
        int month = Integer.valueOf(currentDate.substring(4));
        timeSelector.setCurrentTime(year, month, 0, 0, 0);
        timeSelector.show();
    }

    /**
     * Prefixes the pattern with format and groups thousands with at most two decimals, dropping
     * trailing zeros, e.g. 1234.567 gives "1,234.57" and 1234.5 gives "1,234.5".
     */
    private String getNum(double num, String format) {
        DecimalFormat df = new DecimalFormat(format + ",###.##");
        return df.format(num);
    }


}
