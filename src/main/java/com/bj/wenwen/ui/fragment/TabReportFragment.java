/*
 * Lists reports of one type, taken from the "typeId" argument, in a pull-to-refresh list with
 * paging, opens a report on tap and offers deletion on long press. Every load goes through
 * getReportsData and parseData, which append to the shared datas list that the adapter is built
 * over once. Resume, refresh and a successful delete clear datas first, while load-more keeps it
 * and follows next_page_url. The isRefresh and isLoadMore flags decide whether the loading dialog
 * shows and which URL is requested, and parseData or onError reset them and stop the matching
 * indicator.
 */
package com.bj.wenwen.ui.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Report;
import com.bj.wenwen.ui.activity.report.ReportDesActivity;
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
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinFragment;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabReportFragment extends BaseSkinFragment {

    @ViewById(R.id.refreshlayout)
    private SmartRefreshLayout mRefreshlayout;
    @ViewById(R.id.recycler_report)
    private RecyclerView mRecyclerReport;

    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;

    /**
     * Paging links from the last successful reply; a JSON null arrives through getString as the
     * text "null", which the load-more listener treats as the last page.
     */
    private String next_page_url = "";
    private String prev_page_url = "";
    /**
     * Set by the refresh and load-more listeners before a request and cleared when it completes;
     * while either is true no loading dialog is shown.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Report type used for first-page requests and passed on to the detail screen; stays -1 until
     * initData reads it.
     */
    private int typeId=-1;
    private List<Report> datas=new ArrayList<>();
    private int currentId=-1;
    @Override
    protected void initView() {
        initEvent();
        mRefreshlayout.setEnableHeaderTranslationContent(false);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerReport.setLayoutManager(linearLayoutManager);
        mRecyclerReport.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL,20, ContextCompat.getColor(getActivity(),R.color.main_bg)));

    }

    @Override
    protected void initData() {
        // getInt gives 0 when the key is absent, and getArguments must not be null, so the
        // fragment has to be created with an arguments Bundle.
        typeId=this.getArguments().getInt("typeId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabreports;
    }

    @Override
    public void onResume() {
        LogUtil.getInstance().error("-------onResume-----------");
        // Each resume clears the list and notifies the adapter before reloading page one, because
        // replies are appended; without this, returning from the detail screen would add the same
        // reports again.
        datas.clear();
        if (mRecyclerReport.getAdapter() != null) {
            mRecyclerReport.getAdapter().notifyDataSetChanged();
        }
        // Issued before super.onResume; with both flags normally false here, the blocking loading
        // dialog is shown.
        getReportsData(typeId,null);
        super.onResume();
    }

    private void initEvent() {

        mRefreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Empties the list at once, since the coming first page is appended rather than
                // replacing the old rows.
                datas.clear();
                if (mRecyclerReport.getAdapter() != null) {
                    mRecyclerReport.getAdapter().notifyDataSetChanged();
                }
                isRefresh = true;
                getReportsData(typeId,null);
            }
        });

        mRefreshlayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                isLoadMore = true;

                // Compared with the literal "null" that getString returns for a JSON null, meaning
                // the server has no further page.
                if ("null".equals(next_page_url)) {
                    refreshlayout.finishLoadmore();
                    isLoadMore = false;
                    ToastUtil.showShort(getActivity(), "没有更多数据啦");
                } else {
                    // The type is passed as -1 because the next-page URL from the server is used
                    // as is and the type is not added.
                    getReportsData(-1, next_page_url);
                }
            }
        });
    }

    private void getReportsData(int typeId, String nextpageurl) {

        // Pull gestures show their own indicators, so the blocking dialog appears only for resume
        // and post-delete loads.
        if (!isRefresh && !isLoadMore) {
            showLoadingDialog();
        }

            String url="";
            // First-page URL example: with typeId 2 this is GETREPORTS + "?type=2".
            if (!isLoadMore){
                url= UrlConfig.GETREPORTS+"?type="+typeId;
                LogUtil.getInstance().error("-----url------"+url);
            }else {
                url=nextpageurl;
            }

            String token= (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
            HttpUtils.with(getActivity())
                    .url(url)
                    .addHeaders("Authorization","Bearer "+token)
                    .execute(new HttpCallBack<String>() {
                        @Override
                        public void onError(Exception ex) {
                            dismissLoadingDialog();
                            // Stops the indicators and resets the flags as parseData does.
                            if (isRefresh) {
                                mRefreshlayout.finishRefresh();
                                isRefresh = false;
                            }
                            if (isLoadMore) {
                                isLoadMore = false;
                                mRefreshlayout.finishLoadmore();
                            }
                            ToastUtil.showShort(getActivity(), "网络异常，请稍后重试");
                        }

                        @Override
                        public void onSuccess(String result) {
                            dismissLoadingDialog();
                            parseData(result);
                        }
                    });
    }

    private void parseData(String data) {

        if (isRefresh) {
            mRefreshlayout.finishRefresh();
            isRefresh = false;
        }
        if (isLoadMore) {
            isLoadMore = false;
            mRefreshlayout.finishLoadmore();
        }

        try {
            JSONObject object=new JSONObject(data);
            if (object.getInt("code")==0){

                // data, both page links and lists must all be present; a missing one throws
                // JSONException, which is only printed, and the list and paging links keep their
                // earlier values.
                prev_page_url = object.getJSONObject("data").getString("prev_page_url");
                next_page_url = object.getJSONObject("data").getString("next_page_url");

                JSONArray jsonArray=object.getJSONObject("data").getJSONArray("lists");
                for (int i = 0; i <jsonArray.length() ; i++) {
                    Report report=new Report();
                    report.setId(jsonArray.getJSONObject(i).getInt("id"));
                    report.setTitle(jsonArray.getJSONObject(i).getString("report_title"));
                    report.setTime(jsonArray.getJSONObject(i).getLong("report_time"));
                    // Read as a string and parsed again as an array, which works whether the
                    // server sends a JSON array or its text; each element counts toward the image
                    // number shown in the row.
                    String images=jsonArray.getJSONObject(i).getString("report_images");
                    JSONArray jsonArrayImages=new JSONArray(images);


                    List<String> strings=new ArrayList<>();
                    for (int j = 0; j <jsonArrayImages.length() ; j++) {

                        LogUtil.getInstance().error("------jsonArrayImages--------"+jsonArrayImages.getString(j));
                        strings.add(jsonArrayImages.getString(j));
                    }
                    report.setImages(strings);
                    datas.add(report);
                }

                LogUtil.getInstance().error("------datas--------"+datas.size());
                // Tests the accumulated list, so an empty later page after earlier results still
                // shows the list rather than the no-result view.
                if (datas.size()==0){
                    mLlNoreult.setVisibility(View.VISIBLE);
                    mRecyclerReport.setVisibility(View.GONE);
                }else {
                    mLlNoreult.setVisibility(View.GONE);
                    mRecyclerReport.setVisibility(View.VISIBLE);

                    // The adapter is built once over datas; later responses only notify it.
                    if (mRecyclerReport.getAdapter() != null) {
                        mRecyclerReport.getAdapter().notifyDataSetChanged();
                        return;
                    }
                    mRecyclerReport.setAdapter(new CommonRecyclerAdapter<Report>(getActivity(),datas,R.layout.item_report) {
                        @Override
                        public void convert(ViewHolder holder, final Report report) {


                            String title=report.getTitle();
                            // A null or empty title hides the title view instead of leaving a
                            // blank line.
                            if (!TextUtils.isEmpty(title)){
                                holder.setText(R.id.tv_title,report.getTitle());
                                holder.getView(R.id.tv_title).setVisibility(View.VISIBLE);
                            }else {
                                holder.getView(R.id.tv_title).setVisibility(View.GONE);
                            }

                            // report_time is passed to DateUtil as a timestamp and formatted as
                            // year, month and day.
                            holder.setText(R.id.tv_date, DateUtil.stampToDate(report.getTime(),"yyyy年MM月dd日"));
                            holder.setText(R.id.tv_num,""+report.getImages().size());

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getActivity(), ReportDesActivity.class);
                                    // The Report object travels as an intent extra, so Report has
                                    // to be Serializable or Parcelable for this call to compile.
                                    intent.putExtra("report",report);
                                    intent.putExtra("typeId",typeId);
                                    startActivity(intent);
                                }
                            });

                            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // Returns true so the long press is consumed and no tap, and
                                    // so no detail screen, follows it.
                                    showDeleteDialog(report.getId());
                                    return true;
                                }
                            });
                        }
                    });
                }

            }else {
                // 401 opens the login screen; every non-zero code, 401 included, also shows the
                // server's message.
                if (object.getInt("code")==401){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(getActivity(),object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom sheet confirming deletion of the report with the given id.
     */
    private void showDeleteDialog(final int reportId) {
        final AlertDialog dialog=new AlertDialog.Builder(getActivity())
                .setContentView(R.layout.dialog_bottom_2)
                .frombottom(true)
                .fullWidth()
                .show();

        dialog.setOnclickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject json=new JSONObject();
                try {
                    // put throws only for a null name, so the catch is not reached here; the body
                    // is {"report_id": id}.
                    json.put("report_id",reportId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String token= (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
                HttpUtils.with(getActivity())
                        .url(UrlConfig.DELETEREPORT)
                        .postjson(json.toString())
                        .addHeaders("Authorization","Bearer "+token)
                        .execute(new HttpCallBack<String>() {
                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                // The loading dialog is shown in onPreExecute, so it appears only
                                // once the request actually starts.
                                showLoadingDialog();
                            }

                            @Override
                            public void onError(Exception ex) {
                                dismissLoadingDialog();
                                ToastUtil.showShort(getActivity(), "网络异常，请稍后重试");
                            }

                            @Override
                            public void onSuccess(String result) {
                                dismissLoadingDialog();
                                parseDeleteData(result);
                            }
                        });
                // The sheet closes as soon as the request is sent; the reply is handled later by
                // parseDeleteData.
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

    /**
     * On code 0 the list is cleared and page one of the current type is reloaded, so the deleted
     * report disappears. On 401 the login screen is opened with CLEAR_TOP, and every failure code
     * shows the server's message. A malformed reply is only printed.
     */
    private void parseDeleteData(String data){

        try {
            JSONObject object=new JSONObject(data);
            if (object.getInt("code")==0){
                ToastUtil.showShort(getActivity(),"删除成功");
                datas.clear();
                if (mRecyclerReport.getAdapter() != null) {
                    mRecyclerReport.getAdapter().notifyDataSetChanged();
                }
                getReportsData(typeId,null);
            }else {
                if (object.getInt("code")==401){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ToastUtil.showShort(getActivity(),object.getString("message"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
}
