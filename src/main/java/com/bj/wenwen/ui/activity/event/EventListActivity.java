/*
 * Shows the user's events as a selectable list, fetched from the server page by page, with
 * pull-to-refresh, load-more, add and delete. onResume, refresh and a successful delete all clear
 * the list and ask getData for the first page, while load-more asks for next_page_url. parseData
 * fills or extends datas. It puts a local entry built from the user's sick_time in front when the
 * list is empty. It also keeps the saved selected id and a "name&time" record in preferences in
 * step with the items. A tap selects an item; a long press opens a delete dialog that refuses to
 * remove the last event or the selected one.
 */
package com.bj.wenwen.ui.activity.event;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.OnItemClickLitener;
import com.bj.wenwen.adapter.SingleAdapter;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.EventRecord;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.LogUtil;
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

public class EventListActivity extends BaseSkinActivity {

    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    @ViewById(R.id.refreshlayout)
    private SmartRefreshLayout mRefreshlayout; //下拉刷新布局
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult; //空数据提示

    /**
     * The list behind the adapter: it is cleared before each first-page load and appended to by
     * load-more.
     */
    private List<EventRecord> datas = new ArrayList<>();
    private SingleAdapter adapter;

    /**
     * Holds the server's next_page_url as text; the load-more listener stops when it is the string
     * "null".
     */
    private String next_page_url = "";
    private String prev_page_url = "";

    /**
     * Both flags choose which indicator to stop in parseData or onError. isLoadMore also decides
     * whether getData uses the passed URL.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    /**
     * Id of the selected event: read from preferences in initView, changed by a tap, and used to
     * mark the selection in the adapter.
     */
    private int eventId = 0;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_event);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar
                .Builder(this)
                .setTitle("大事件")
                .setRightText("添加")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(AddEventActivity.class);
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

    @Override
    protected void initView() {
        // Keeps the list in place while the refresh header is pulled down.
        mRefreshlayout.setEnableHeaderTranslationContent(false);

        // Falls back to -1 when no selection is saved, so the local sick_time entry, whose id is
        // 0, is not written back as the selection.
        eventId = (Integer) PreferencesUtil.getInstance().getParam(PreferencesConfig.EVENTID, -1);

        //下拉刷新
        mRefreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Emptying datas first lets parseData put the sick_time entry back in front.
                datas.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // With isRefresh set, getData skips the loading dialog, because the header already
                // shows progress, and the callbacks know to finish the refresh.
                isRefresh = true;
                getData(null);
            }
        });

        //上拉加载
        mRefreshlayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                LogUtil.getInstance().error("------next_page_url---->>>" + next_page_url);
                // Set before the check so getData uses the passed URL; it is cleared at once when
                // there is no next page.
                isLoadMore = true;
                if ("null".equals(next_page_url)) {
                    refreshlayout.finishLoadmore();
                    isLoadMore = false;
                    ToastUtil.showShort(EventListActivity.this, "没有更多数据啦");
                } else {
                    getData(next_page_url);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the screen comes back to the front, so an event saved
        // in AddEventActivity shows up.
        datas.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getData(null);
    }

    private void getData(String url) {

        // The blocking dialog appears only for plain loads (onResume, after a delete); refresh and
        // load-more have their own indicators.
        if (!isRefresh && !isLoadMore) {
            showLoadingDialog();
        }

        // only a load-more request uses the given page url
        if (!isLoadMore) {
            // Any call that is not a load-more ignores its argument and uses the first-page URL,
            // which is why callers pass null.
            url = UrlConfig.GETEVENTS;
        }
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        if (isRefresh) {
                            mRefreshlayout.finishRefresh();
                            isRefresh = false;
                        }
                        if (isLoadMore) {
                            isLoadMore = false;
                            mRefreshlayout.finishLoadmore();
                        }
                        ToastUtil.showShort(EventListActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoadingDialog();
                        parseData(data);
                    }
                });

    }

    @Override
    protected void initData() {

    }

    private void parseData(String data) {
        // The indicators are stopped and the flags cleared before parsing, so an error code or a
        // parse failure cannot leave the header or footer spinning.
        if (isRefresh) {
            mRefreshlayout.finishRefresh();
            isRefresh = false;
        }
        if (isLoadMore) {
            isLoadMore = false;
            mRefreshlayout.finishLoadmore();
        }
        try {
            JSONObject json = new JSONObject(data);
            if (json.getInt("code") == 0) {
                JSONObject object = json.getJSONObject("data");
                int total = object.getInt("total");

                // Read on each successful page, so the next load-more follows the latest server
                // link.
                next_page_url = object.getString("next_page_url");
                prev_page_url = object.getString("prev_page_url");

                JSONArray eventArray = object.getJSONArray("lists");

                UserInfo userInfo = (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
                int sickDate = userInfo.getData().getUser_info().getSick_time();
                // When sick_time is non-zero, a local entry with id 0 goes into the list before
                // the server items of the first page; the list is cleared before each first-page
                // load, and a load-more appends to it.
                if (sickDate != 0 && datas.isEmpty()) {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.setId(0);
                    eventRecord.setName("与病魔抗争");
                    eventRecord.setTime(sickDate);
                    // The local entry's name and time are written to preferences only when the
                    // saved selection is this entry (id 0).
                    if(eventId == 0){
                        PreferencesUtil.getInstance().saveParam(PreferencesConfig.EVENTID, 0);
                        PreferencesUtil.getInstance().saveParam(PreferencesConfig.RECORDEVENT, eventRecord.getName() + "&" + eventRecord.getTime());
                    }
                    datas.add(eventRecord);
                }
                for (int h = 0; h < eventArray.length(); h++) {
                    EventRecord eventRecord = new EventRecord();
                    JSONObject item = eventArray.getJSONObject(h);
                    eventRecord.setId(item.getInt("id"));
                    eventRecord.setName(item.getString("event_name"));
                    eventRecord.setTime(item.getLong("event_time"));
                    // When a server item matches the saved selection, its current name and time
                    // are stored again as "name&time"; for example, name A and time 1500 give
                    // "A&1500".
                    if(eventId == item.getInt("id")){
                        PreferencesUtil.getInstance().saveParam(PreferencesConfig.EVENTID, item.getInt("id"));
                        PreferencesUtil.getInstance().saveParam(PreferencesConfig.RECORDEVENT, eventRecord.getName() + "&" + eventRecord.getTime());
                    }
                    datas.add(eventRecord);
                }
                LogUtil.getInstance().error("------datas--------" + datas.size());
                // Set once, so a load-more keeps the scroll position.
                if (mRecyclerview.getLayoutManager() == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mRecyclerview.setLayoutManager(layoutManager);
                }
                // A reply with no server items and no sick_time entry shows the empty-result view
                // instead of the list.
                if (datas.size() == 0) {
                    mLlNoreult.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                } else {
                    mLlNoreult.setVisibility(View.GONE);
                    mRecyclerview.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty load and marked with the saved
                    // selection; later loads reuse it and only notify it.
                    if (adapter == null) {
                        adapter = new SingleAdapter(this, datas);
                        mRecyclerview.setAdapter(adapter);
                        adapter.setSelection(eventId);
                    } else {
                        LogUtil.getInstance().error("-------notifyDataSetChanged--------");
                        adapter.notifyDataSetChanged();
                    }
                    // The listener is set again after each load; it reads datas when tapped, so
                    // the position indexes the current list.
                    adapter.setOnItemClickLitener(new OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A tap keeps the memory field, the adapter's selection and both
                            // preferences in step, then redraws to move the mark.
                            eventId = datas.get(position).getId();
                            adapter.setSelection(eventId);
                            PreferencesUtil.getInstance().saveParam(PreferencesConfig.EVENTID, datas.get(position).getId());
                            PreferencesUtil.getInstance().saveParam(PreferencesConfig.RECORDEVENT, datas.get(position).getName() + "&" + datas.get(position).getTime());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            showDeleteDialog(position);
                        }
                    });
                }
            } else {
                if (json.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(EventListActivity.this, json.getString("message"));
            }
        } catch (JSONException e) {
            // A missing field or a reply that is not JSON ends here; the loading dialog is closed
            // and a parse-error toast is shown.
            dismissLoadingDialog();
            ToastUtil.showShort(EventListActivity.this, "数据解析错误");
        }
    }

    /**
     * Scans datas in order and returns the index of the first event with this id, or -1 when there
     * is none.
     */
    private int getEventPositon(int id){
        int index = -1;
        for(int i = 0; i < datas.size(); i++){
            if(datas.get(i).getId() == id){
                index = i;
                break;
            }
        }
        return index;
    }

    private void showDeleteDialog(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_2)
                .frombottom(true)
                .fullWidth()
                .show();
        dialog.setOnclickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: a single remaining event is kept, then the selected event is
                // protected, and only otherwise is the delete request sent.
                if(datas.size() == 1){
                    ToastUtil.showShort(EventListActivity.this, "必须保留至少一个事件");
                } else if(adapter.getSelection() == datas.get(position).getId()){
                    ToastUtil.showShort(EventListActivity.this, "不能删除已选中的事件，请取消选中后再删除");
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        // Only the event id is sent; the list is not changed until the server
                        // confirms.
                        json.put("event_id", datas.get(position).getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
                    HttpUtils.with(EventListActivity.this)
                            .url(UrlConfig.DELETEEVENT)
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
                                    ToastUtil.showShort(EventListActivity.this, "网络异常，请稍后重试");
                                }

                                @Override
                                public void onSuccess(String data) {
                                    dismissLoadingDialog();
                                    parseDeleteData(data);
                                }
                            });
                }
                // Runs on every branch, so the dialog closes whether or not a request was sent.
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
            JSONObject json = new JSONObject(data);
            if (json.getInt("code") == 0) {
                ToastUtil.showShort(this, "删除成功");
                // On success the list is reloaded from the first page rather than the row being
                // removed locally, so paging and the sick_time entry start over.
                datas.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData(null);
            } else {
                // On 401 the login screen is opened with CLEAR_TOP, and the server message is
                // still shown.
                if (json.getInt("code") == 401) {
                    Intent intent = new Intent(EventListActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ToastUtil.showShort(this, json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
