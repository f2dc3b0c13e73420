/*
 * Shows a paged list of videos fetched from the server with the token saved in preferences, and
 * supports pull-to-refresh and load-more. getVideoData chooses between the first-page URL and the
 * saved next-page link by reading the isRefresh and isLoadMore flags, which also decide whether a
 * loading dialog appears and which indicator to stop. parseData clears those flags, stores the
 * paging links, appends each parsed Video to datas and shows either the list or the empty view.
 * The adapter keeps the same datas list, so new rows only need a notify. A player is released when
 * its row is recycled while it is the manager's current player, and on onStop.
 */
package com.bj.wenwen.ui.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.VideoAdapter;
import com.bj.wenwen.adapter.VideoViewHolder;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Video;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.view.RecyclerViewDivider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinFragment;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe 视频界面
 */
public class VideoFragment extends BaseSkinFragment {

    /**
     * Paging links taken from the last successful response; next_page_url is what load-more
     * requests.
     */
    private String next_page_url = "", prev_page_url = "";

    private VideoAdapter adapter;
    /**
     * Only one of these is expected to be set at a time; both must be cleared when a request ends,
     * or the next request picks the wrong URL and leaves an indicator spinning.
     */
    private boolean isRefresh = false, isLoadMore = false;

    List<Video> datas = new ArrayList<>();
    @ViewById(R.id.recycler_video)
    private RecyclerView mRecyclerVideo;
    @ViewById(R.id.refreshlayout)
    private SmartRefreshLayout mRefreshlayout;

    @ViewById(R.id.ll_noreult)
    private
    LinearLayout mLlNoreult;
    private NiceVideoPlayer niceVideoPlayer;

    @Override
    protected void initView() {
        mRefreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // parseData appends each page to datas, so a refresh empties the list first or the
                // new first page would follow the old rows; the adapter is told at once.
                datas.clear();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                isRefresh=true;
                getVideoData(null);
            }
        });
        mRefreshlayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isLoadMore=true;
                // The server marks the last page with a JSON null, which getString turns into the
                // text "null", so that text means no further page exists; before the first page
                // has arrived the link is still empty, and no page is known either.
                if ("null".equals(next_page_url) || "".equals(next_page_url)){
                    refreshlayout.finishLoadmore();
                    isLoadMore=false;
                    ToastUtil.showShort(getActivity(), "没有更多数据啦");
                }else{
                    getVideoData(next_page_url);

                }
            }
        });
        mRecyclerVideo.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                NiceVideoPlayer niceVideoPlayer = ((VideoViewHolder) holder).mVideoPlayer;
                if (niceVideoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                }
            }
        });
    }

    /**
     * 获取视频数据
     */
    private void getVideoData(String next_page_url) {
        // Pull gestures already show their own header or footer indicator, so the dialog appears
        // only for the automatic first load.
        if (!isRefresh && !isLoadMore){
            //加载进度条
            showLoadingDialog();
        }
        String url;
        // A refresh or a first load always starts from the base URL and ignores the argument; only
        // load-more uses the link it was given.
        if (!isLoadMore){
            url=UrlConfig.GETVIDEOS;
        }else{
            url=next_page_url;
        }
        //token
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(getActivity()).url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                        // If the flags were not cleared here, a stale isLoadMore would make a
                        // later refresh request the old next page instead of the first one.
                        dismissLoadingDialog();
                        if (isRefresh){
                            mRefreshlayout.finishRefresh();
                            isRefresh=false;
                        }
                        if (isLoadMore){
                            isLoadMore=false;
                            mRefreshlayout.finishLoadmore();
                        }
                        ToastUtil.showShort(getActivity(), "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        // parseData clears the flags and stops the indicators itself.
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any video still playing once the fragment is no longer visible.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    protected void initData() {
        //禁止滑动头部跟随内容
        mRefreshlayout.setEnableHeaderTranslationContent(false);

        mRecyclerVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerVideo.setHasFixedSize(true);
        mRecyclerVideo.addItemDecoration(new RecyclerViewDivider(getActivity(),
                LinearLayoutManager.VERTICAL, 20, ContextCompat.getColor(getActivity(), R.color.main_bg)));

        mRecyclerVideo.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                niceVideoPlayer = ((VideoViewHolder) holder).mVideoPlayer;
                // Only the player the manager is currently playing is released, so recycling other
                // rows never stops the active video.
                if (niceVideoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                }
            }
        });
        //直接获取视频数据
        getVideoData(null);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    /**
     * 解析Json数据
     */
    private void parseData(String data) {
        // The flags are cleared before parsing, so a JSONException below still ends the refresh or
        // load-more animation.
        if (isRefresh){
            mRefreshlayout.finishRefresh();
            isRefresh=false;
        }
        if (isLoadMore){
            isLoadMore=false;
            mRefreshlayout.finishLoadmore();
        }

       try{
           JSONObject object=new JSONObject(data);
           if (object.getInt("code")==0){

               prev_page_url = object.getJSONObject("data").getString("prev_page_url");
               next_page_url = object.getJSONObject("data").getString("next_page_url");
               // Each page's items sit under data.lists beside the two paging links.
               JSONArray jsonArray = object.getJSONObject("data").getJSONArray("lists");

               // A missing or wrongly typed key throws, and the rows already added from this page
               // stay in datas even though the adapter is not notified.
               for (int i=0;i<jsonArray.length();i++){
                   Video v=new Video();
                   v.setId(jsonArray.getJSONObject(i).getInt("id"));
                   v.setTitle(jsonArray.getJSONObject(i).getString("vedio_title"));
                   v.setImageUrl(jsonArray.getJSONObject(i).getString("vedio_imageurl"));
                   v.setVideoUrl(jsonArray.getJSONObject(i).getString("vedio_url"));
                   v.setLength(jsonArray.getJSONObject(i).getLong("vedio_len"));
                   datas.add(v);
               }
               // The check covers the whole list, not this page, so an empty later page keeps the
               // existing rows on screen, while an empty first page after a refresh shows the
               // no-result view.
               if (datas.size()==0){
                   mLlNoreult.setVisibility(View.VISIBLE);
                   mRecyclerVideo.setVisibility(View.GONE);
               }else{
                   mLlNoreult.setVisibility(View.GONE);
                   mRecyclerVideo.setVisibility(View.VISIBLE);
                   // The adapter is created on the first non-empty result and keeps a reference to
                   // datas, so later pages only need a notify because the list is changed in
                   // place.
                   if (adapter==null){
                       adapter=new VideoAdapter(getActivity(),datas);
                       mRecyclerVideo.setAdapter(adapter);
                   }else{
                       adapter.notifyDataSetChanged();
                   }
               }

           }else{
               //后台返回未登录
               if (object.getInt("code")==401){
                   startActivityToTop(LoginActivity.class);
               }
               ToastUtil.showShort(getActivity(),object.getString("message"));
           }
       }catch (JSONException e){
           e.printStackTrace();
           ToastUtil.showShort(getActivity(), "数据异常");
       }

    }
}
