/*
 * Shows the signed-in user's medication list, fetched page by page with a bearer token, and lets
 * the user add entries or delete one by long-pressing it. Every load goes through getData, whose
 * successful reply lands in parseData. Pull-to-refresh, onResume and a successful delete all clear
 * the shared list and request the first page, while load-more requests the stored next-page URL
 * and appends to the list. The isRefresh and isLoadMore flags tell getData which URL to use and
 * whether to show a loading dialog first. They also tell parseData and the error path which
 * SmartRefreshLayout animation to end.
 */
package com.bj.wenwen.ui.activity.warn;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Drug;
import com.bj.wenwen.model.Rate;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.view.RecyclerViewDivider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.TextUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugListActivity extends BaseSkinActivity {
    @ViewById(R.id.refreshlayout)
    private SmartRefreshLayout mRefreshlayout;
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    /**
     * Shared by all pages. Refresh paths clear it, load-more appends to it, and the first parse
     * binds one adapter over the whole list that later parses only notify.
     */
    private List<Drug> datas =new ArrayList<>();
    /**
     * Created by the first parse that yields rows; later parses only notify it, so it stays bound
     * to the same datas list.
     */
    private CommonRecyclerAdapter<Drug> adapter;
    /**
     * Replaced on each successful reply; load-more stops when it holds the text "null", which is
     * what org.json's getString returns for a JSON null.
     */
    private String next_page_url = "";
    private String prev_page_url = "";
    /**
     * True from a pull-to-refresh until its reply or error arrives; isLoadMore works the same way
     * for a load-more.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Lookup table built by initRateData; convert maps a drug's type to the name of the Rate with
     * the same id.
     */
    private List<Rate> rates =new ArrayList<>();
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_druglist);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("用药列表")
                .setRightText("添加")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(AddDrugActivity.class);
                    }
                })
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).builder();
    }

    @Override
    protected void initView() {
        initRecyclerView();
        mRefreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The flag is set before the request so getData takes the first-page URL, skips
                // its own up-front dialog call, and lets parseData end the refresh animation.
                isRefresh=true;
                // Cleared now rather than on reply because parseData appends; without this the
                // first page would be added after the old rows.
                datas.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData(null);
            }
        });

        mRefreshlayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                isLoadMore=true;
                // Last page reached: no request is made, so the load-more animation and flag are
                // ended here.
                if ("null".equals(next_page_url)) {
                    refreshlayout.finishLoadmore();
                    isLoadMore=false;
                    ToastUtil.showShort(DrugListActivity.this, "没有更多数据啦");
                } else {
                    getData(next_page_url);
                }
            }
        });
    }

    private void getData(String next_page_url) {
        // Only a load started with neither flag set calls this up front; onPreExecute below also
        // calls it for every request.
        if(!isRefresh&&!isLoadMore){
            showLoadingDialog();
        }
        String url;
        // The parameter is used only for load-more; any other call ignores it and fetches the
        // first page from UrlConfig.DRUGSLIST.
        if(isLoadMore){
            url=next_page_url;
        }else {
            url= UrlConfig.DRUGSLIST;
        }
        // The token is read on every call, so one saved after login is used; with no saved token
        // the header is just "Bearer ".
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this).url(url)
                .addHeaders("Authorization","Bearer "+token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        // Both flags are cleared and their animations ended so the next gesture
                        // can start; the list keeps what it held before.
                        if(isRefresh){
                            mRefreshlayout.finishRefresh();
                            isRefresh=false;
                        }
                        if(isLoadMore){
                            isLoadMore=false;
                            mRefreshlayout.finishLoadmore();
                        }
                        ToastUtil.showShort(DrugListActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String object) {
                        dismissLoadingDialog();
                        parseData(object);
                    }
                });
    }

    @Override
    protected void initData() {
        // Only the rate table is built here; the list is fetched in onResume, which runs each time
        // the screen returns, e.g. after AddDrugActivity closes.
        initRateData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same reset as a pull-to-refresh, but with both flags false, so getData uses the
        // first-page URL and calls the loading dialog up front.
        datas.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getData(null);
    }

    private void initRecyclerView() {
        // Keeps the list in place while the refresh header is pulled down.
        mRefreshlayout.setEnableHeaderTranslationContent(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 20, ContextCompat.getColor(this, R.color.main_bg)));
    }

    private void initRateData() {
        rates.clear();
        // Ids 1 to 6 are the values compared with Drug.type in convert; a type outside them shows
        // an empty rate.
        rates.add(new Rate(1,"每天"));
        rates.add(new Rate(2,"每隔一天"));
        rates.add(new Rate(3,"每隔两天"));
        rates.add(new Rate(4,"每周"));
        rates.add(new Rate(5,"每隔一周"));
        rates.add(new Rate(6,"每月"));
    }

    private void parseData(String data) {
        // Flags are reset and animations ended before parsing, so even a bad reply lets the next
        // refresh or load-more start.
        if(isRefresh){
            mRefreshlayout.finishRefresh();
            isRefresh=false;
        }
        if(isLoadMore){
            isLoadMore=false;
            mRefreshlayout.finishLoadmore();
        }
        try {
            JSONObject object = new JSONObject(data);
            if (object.getInt("code") == 0) {
                JSONObject jsonObject = object.getJSONObject("data");
                // Both URLs are replaced on every successful page; prev_page_url is stored but not
                // read in this class.
                next_page_url = jsonObject.getString("next_page_url");
                prev_page_url = jsonObject.getString("prev_page_url");
                JSONArray jsonArray = jsonObject.getJSONArray("lists");
                // Rows are appended, so load-more pages accumulate after earlier ones; a missing
                // key throws, aborting the rest of the page but keeping rows already added.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Drug drug =new Drug();
                    JSONObject o = jsonArray.getJSONObject(i);
                    drug.setId(o.getInt("id"));
                    drug.setDrug_name(o.getString("drug_name"));
                    drug.setValue(o.getString("value"));
                    drug.setMedication_time(o.getString("medication_time"));
                    drug.setUnit(o.getString("unit"));
                    drug.setType(o.getInt("type"));
                    drug.setStartTime(o.getLong("startTime"));
                    drug.setEndTime(o.getLong("endTime"));
                    drug.setRemark(o.getString("remark"));
                    datas.add(drug);
                }
                LogUtil.getInstance().error("------datas--------" + datas.size());

                // The no-result view shows only when nothing at all is held; an empty load-more
                // page after earlier rows still takes the else branch.
                if (datas.size() == 0) {
                    mLlNoreult.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                } else {
                    mLlNoreult.setVisibility(View.GONE);
                    mRecyclerview.setVisibility(View.VISIBLE);
                    // Later parses only notify, since the existing adapter already holds this same
                    // datas object.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    adapter = new CommonRecyclerAdapter<Drug>(DrugListActivity.this, datas, R.layout.item_drug) {
                        @Override
                        public void convert(ViewHolder holder, Drug drug) {
                            // Value and unit are joined with no space, e.g. "2" and "mg" give
                            // "2mg".
                            String value = drug.getValue() + drug.getUnit();
                            String typeName="";
                            int type=drug.getType();
                            for (Rate rate:rates){
                                if(rate.getId()==type){
                                    typeName=rate.getName();
                                    break;
                                }
                            }
                            String time = drug.getMedication_time();
                            StringBuffer buffer=new StringBuffer();
                            try {
                                JSONArray array=new JSONArray(time);
                                 if(array.length()==1){
                                     buffer.append(array.getString(0));
                                 }else {
                                     for (int i=0;i<array.length();i++){
                                         buffer.append(array.getString(i)).append("　");
                                     }
                                 }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String startTime="";
                            // A stamp of 0 means no date and leaves the field empty; any other
                            // stamp is formatted as yyyy-MM-dd.
                            if(drug.getStartTime()!=0){
                               startTime= DateUtil.stampToDate(drug.getStartTime(),"yyyy-MM-dd");
                            }
                            String endTime="";
                            if(drug.getEndTime()!=0){
                                endTime= DateUtil.stampToDate(drug.getEndTime(),"yyyy-MM-dd");
                            }
                            holder.setText(R.id.tv_name,drug.getDrug_name())
                                    .setText(R.id.tv_value, value)
                                    .setText(R.id.tv_rate, typeName)
                                    .setText(R.id.tv_time, buffer.toString())
                                    .setText(R.id.tv_startTime, startTime)
                                    .setText(R.id.tv_endTime, endTime);
                            LinearLayout ll_remark = holder.getView(R.id.ll_remark);
                            // Both branches set visibility because row views are reused; an empty
                            // remark hides the remark row.
                            if (!TextUtil.isEmpty(drug.getRemark())) {
                                holder.setText(R.id.tv_remark, drug.getRemark());
                                ll_remark.setVisibility(View.VISIBLE);
                            } else {
                                ll_remark.setVisibility(View.GONE);
                            }
                            // Each bind replaces the listener, so a reused row deletes the drug it
                            // now shows.
                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    showDeleteDialog(drug.getId());
                                    // Returning false leaves the long click unconsumed.
                                    return false;
                                }
                            });

                        }
                    };
                    mRecyclerview.setAdapter(adapter);
                }
            } else {
                // On 401 the login screen is opened and the server's message is still shown.
                if(object.getInt("code") == 401){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, object.getString("message"));
            }
        } catch (JSONException e) {
            // Shown for any missing key or non-JSON reply; rows parsed before the error stay in
            // the list.
            ToastUtil.showShort(this, "数据解析错误");
        }

    }

    private void showDeleteDialog(int id) {
        LogUtil.getInstance().error("----id----->>>"+id);
        // Bottom sheet from dialog_bottom_2 holding the delete and cancel buttons wired below.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_2)
                .frombottom(true)// 设置从底部显示
                .fullWidth()// 充满全屏
                .show();
        dialog.setOnclickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject json=new JSONObject();
                try {
                    // The server identifies the row by medication_id, the drug id taken from the
                    // list reply.
                    json.put("medication_id",id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");

                HttpUtils.with(DrugListActivity.this).url(UrlConfig.DELETEDRUG)
                        .postjson(json.toString())
                        .addHeaders("Authorization","Bearer "+token)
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
                            public void onSuccess(String object) {
                                dismissLoadingDialog();
                                parseDeleteData(object);

                            }
                        });
                // The dialog closes as soon as the request is started; the list changes only when
                // parseDeleteData sees success.
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void parseDeleteData(String object) {
        try {
            JSONObject json =new JSONObject(object);
            if(json.getInt("code")==0){
                ToastUtil.showShort(this,"删除成功");
                // The whole list is reloaded from the first page with both flags false; adapter is
                // set here because a delete can only start from one of its rows.
                datas.clear();
                adapter.notifyDataSetChanged();
                getData(null);
            }else {
                if(json.getInt("code") == 401){
                    startActivityToTop(LoginActivity.class);
                }
                // Any other code shows the server's message; a reply that is not valid JSON is
                // only printed.
                ToastUtil.showShort(this,json.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
