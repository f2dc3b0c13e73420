/*
 * Shows two tabs: a paged list of other users filtered by disease, and a list of discussion groups
 * that can be joined and opened as chats. The user list comes from getFriendData, which initData,
 * pull-to-refresh, load-more and the disease popup all call; the shared flags isRefresh and
 * isLoadMore tell it which URL to use, whether to show the loading dialog and which animation to
 * finish. Pages are added to the one dataBeans list that the adapter wraps, so clearing it before
 * a request turns the next response into a replacement. The group list is fetched by getGroupData,
 * when the group tab is chosen, after a successful join, and on resume while the exit flag is set.
 * The same group list answers RongIM's group info lookups.
 */
package com.bj.wenwen.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.DiseaseTypeData;
import com.bj.wenwen.model.DiseaseType;
import com.bj.wenwen.model.Friend;
import com.bj.wenwen.model.GroupInfo;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.friend.FriendDesActivity;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.view.RecyclerViewDivider;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.GlideRoundTransform;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.TextUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinFragment;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a RongIM group info provider, the fragment is asked for a group's name and picture by its
 * chat id, and answers from the loaded group list in getGroupInfo.
 */
public class FriendFragment extends BaseSkinFragment implements RongIM.GroupInfoProvider {
    @ViewById(R.id.left_text)
    private TextView mLeftText;
    @ViewById(R.id.right_text)
    private TextView mRightText;
    @ViewById(R.id.smartrefreshlayout)
    private SmartRefreshLayout mRefreshlayout;
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    @ViewById(R.id.recyclerview_group)
    private RecyclerView mRecyclerviewGroup;
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;
    @ViewById(R.id.ll_left)
    private LinearLayout mLlLeft;
    @ViewById(R.id.img_left)
    private ImageView mImgLeft;
    @ViewById(R.id.img_right)
    private ImageView mImgRight;
    private PopupWindow mPopupWindow;
    private String diseaseName="";
    /**
     * Every loaded page in arrival order. The friend adapter is built around this same list
     * object, so it must be cleared and refilled in place, never replaced.
     */
    private List<Friend.DataBean.ListsBean> dataBeans=new ArrayList<>();
    /**
     * The position of each group here is also its index into groups_img and groups_img_name.
     */
    private List<GroupInfo.DataBean> groupBeans=new ArrayList<>();
    private CommonRecyclerAdapter adapter;
    private CommonRecyclerAdapter groupAdapter;
    /**
     * Filled from each response. It stays "" until the first page arrives, and load-more treats ""
     * as no further page.
     */
    private String next_page_url="";
    private String prev_page_url="";
    /**
     * True only between a pull-to-refresh and its response. It suppresses the loading dialog and
     * tells the callback to finish the refresh animation.
     */
    private boolean isRefresh=false;
    /**
     * True only between a load-more and its response. It makes getFriendData request next_url
     * instead of the base URL.
     */
    private boolean isLoadMore=false;
    /**
     * -1 until initView reads the saved user's disease id. Choosing a disease in the popup changes
     * it.
     */
    private int diseaseId =-1;
    /**
     * True while the group tab is shown. The friend result views stay hidden while it is set.
     */
    private boolean isChat=false;
    @Override
    protected void initView() {
        // Reads the user saved under "user_info", so a logged-in user must already be stored.
        UserInfo userInfo= (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
        String disease_name=userInfo.getData().getUser_info().getDisease_name();
        mLeftText.setText(TextUtil.isEmpty(disease_name)?"筛选":disease_name);
        mLeftText.setTextColor(getResources().getColor(R.color.font_black));
        mRightText.setTextColor(getResources().getColor(R.color.color_gray));
        diseaseId = userInfo.getData().getUser_info().getDisease_id();
        // The refresh header draws over the list instead of pushing it down.
        mRefreshlayout.setEnableHeaderTranslationContent(false);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The true argument asks RongIM to cache the Group objects that getGroupInfo returns.
        RongIM.setGroupInfoProvider(this,true);
        //给recyclerview添加分割线
        mRecyclerview.addItemDecoration(new RecyclerViewDivider(
                getActivity(), LinearLayoutManager.VERTICAL, 20, ContextCompat.getColor(getActivity(), R.color.main_bg)
        ));
        // The group list gets a 10-pixel gap, half of the friend list's.
        mRecyclerviewGroup.addItemDecoration(new RecyclerViewDivider(
                getActivity(), LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(getActivity(), R.color.main_bg)
        ));
        //下拉刷新
        mRefreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is cleared before the request so that the first page that comes back
                // replaces the rows instead of being appended; the adapter is told at once.
                dataBeans.clear();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                // Because this is set, getFriendData skips the loading dialog and ends the refresh
                // animation when the response comes back.
                isRefresh=true;
               getFriendData(diseaseId,null);
            }
        });
        //上拉加载
        mRefreshlayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // This is set before the check, so getFriendData uses next_page_url. The no-more
                // branch sets it back itself because no request is made.
                isLoadMore=true;
                // Load-more stops when the stored next page URL is the text "null", or still empty
                // before the first page has arrived. Any other stored value is requested as the
                // next page.
                if("null".equals(next_page_url)||"".equals(next_page_url)){
                    refreshlayout.finishLoadmore();
                    isLoadMore=false;
                    ToastUtil.showShort(getActivity(),"没有更多数据啦");
               }else{
                   // The stored next page URL is requested as it is, and disease_id is still added
                   // as a parameter.
                   getFriendData(diseaseId,next_page_url);
                }
            }
        });
    }

    /**
     * Builds a new popup of disease types on every tap. Picking one resets the user list to page
     * one for that disease.
     */
    private void initPopupWindow() {
        List<DiseaseType.DataBean> beans= DiseaseTypeData.getAll(getActivity());
        // Collections.reverse reorders in place whatever list getAll returned.
        Collections.reverse(beans);//将该数组反转
        View popupView = getLayoutInflater().inflate(R.layout.popupwindow_diseasetype, null);
        // The popup is focusable and accepts outside touches with a transparent background, so a
        // tap outside it closes it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RecyclerView pv_type = (RecyclerView) popupView.findViewById(R.id.pv_type);
        pv_type.setLayoutManager(new LinearLayoutManager(getActivity()));
        pv_type.setAdapter(new CommonRecyclerAdapter<DiseaseType.DataBean>(getActivity(),beans,R.layout.item_text) {
            @Override
            public void convert(ViewHolder holder, final DiseaseType.DataBean item) {
                holder.setText(R.id.tv_name,item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                        mLeftText.setText(item.getName());
                        // Both flags are false here, so the request below shows the loading dialog
                        // and uses the base URL. Clearing first makes the new disease's first page
                        // replace the old rows.
                        dataBeans.clear();
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                        diseaseId =item.getId();
                        getFriendData(diseaseId,null);
                    }
                });
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The flag is not reset here, so while it stays true every resume fetches the group list
        // again.
        boolean isExit = (boolean) PreferencesUtil.getInstance().getParam(PreferencesConfig.EXITGROUP,false);
        if(isExit){//退群要刷新群聊页面
            getGroupData();
        }
    }

    @Override
    protected void initData() {
        getFriendData(diseaseId,null);
    }
    /**
     * Fetches one page of users for a disease and appends it to dataBeans. Flags choose the mode,
     * for example: refresh (isRefresh true, isLoadMore false) uses the base URL with no dialog,
     * load-more uses next_url with no dialog, and a first load or filter change uses the base URL
     * with the dialog.
     */
    private void getFriendData(int diseaseId,String next_url) {
        if(!isRefresh&&!isLoadMore){
            showLoadingDialog();
        }
        String url="";
        if(!isLoadMore){
            url=UrlConfig.DISEASEUSERS;
        }else{
            url=next_url;
        }
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        // The token is sent as a bearer header. If none is saved, the header is just "Bearer ".
        HttpUtils.with(getActivity())
                .url(url)
                .addParams("disease_id",diseaseId)
                .addHeaders("Authorization","Bearer "+token)
                .execute(new HttpCallBack<String>() {
                    // Both callbacks clear isRefresh and isLoadMore and finish the refresh or
                    // load-more animation.
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        if(isRefresh){
                            mRefreshlayout.finishRefresh();
                            isRefresh=false;
                        }
                        if(isLoadMore){
                            isLoadMore=false;
                            mRefreshlayout.finishLoadmore();
                        }
                        ToastUtil.showShort(getActivity(),"网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                       if(isRefresh){
                           mRefreshlayout.finishRefresh();
                           isRefresh=false;
                       }
                       if(isLoadMore){
                           isLoadMore=false;
                           mRefreshlayout.finishLoadmore();
                       }
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only code 0 is treated as data. Any other code shows the server's
                            // message.
                            if (json.getInt("code") == 0) {
                                Gson gson = new Gson();
                                Friend friend = gson.fromJson(result, Friend.class);
                                 prev_page_url=friend.getData().getPrev_page_url();
                                 next_page_url=friend.getData().getNext_page_url();
                                 // Appends the page. Refresh and filter changes cleared the list
                                 // before calling, so for them this is the whole list.
                                 dataBeans.addAll ( friend.getData().getLists());
                                 setDatas(dataBeans);

                            }else {
                                // 401 opens the login screen, and the server message is still
                                // shown.
                                if(json.getInt("code")==401){
                                    startActivityToTop(LoginActivity.class);
                                }
                                ToastUtil.showShort(getActivity(),json.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The adapter is built once around the dataBeans list itself. Later calls only notify it,
     * which works because rows are added to and removed from that same list. An empty list shows
     * the no-result view instead. A page that arrives while the group tab is chosen shows neither.
     */
    private void setDatas(List<Friend.DataBean.ListsBean> friends) {
        if(friends.size()>0){
            mLlNoreult.setVisibility(View.GONE);
            // The list stays hidden when data arrives while the group tab is shown. llLeftClick
            // shows it again.
            mRecyclerview.setVisibility(isChat?View.GONE:View.VISIBLE);
            if(adapter==null){
                adapter=new CommonRecyclerAdapter<Friend.DataBean.ListsBean>(getActivity(),friends,R.layout.item_friend) {
                    @Override
                    public void convert(ViewHolder holder, final Friend.DataBean.ListsBean item) {
                        ImageView imageView = holder.getView(R.id.img_user);
                        if(!TextUtils.isEmpty(item.getUser_info().getAvatar())){
                            Glide.with(getActivity())
                                    .load(item.getUser_info().getAvatar())
                                    .transform(new GlideRoundTransform(getActivity(),10))
                                    .into(imageView);
                        }else{
                            imageView.setImageResource(R.drawable.default_avator);
                        }
                        holder.setText(R.id.tv_name,item.getUser_info().getNickname());
                        holder.setImageResource(R.id.img_sex,item.getUser_info().getSex()==1?R.drawable.nan:R.drawable.nv);
                        ImageView img_sex = (ImageView) holder.getView(R.id.img_sex);
                        img_sex.setBackgroundResource(item.getUser_info().getSex()==1?R.drawable.tv_circle_bule_border:R.drawable.tv_circle_pink_border);
                        String birthday=item.getUser_info().getBirthday();
                        if(!TextUtils.isEmpty(birthday)){
                           // The age is the current year minus the first four characters of the
                           // birthday, so the birthday must start with a four-digit year, and
                           // month and day are ignored.
                           String birthYear= birthday.substring(0,4);
                            holder.setText(R.id.tv_age,(Integer.valueOf(DateUtil.getYear())-Integer.parseInt(birthYear))+"岁");
                        }else{
                            holder.setText(R.id.tv_age,"未知");
                        }
                        holder.setText(R.id.tv_city,item.getUser_info().getRegion_name());
                        holder.setText(R.id.tv_sign,TextUtils.isEmpty(item.getUser_info().getSignature())?"还没有设置签名":item.getUser_info().getSignature());
                        // The tag views are filled only when the user has no label; otherwise they
                        // are set back as a new row shows them, so a reused row keeps no old tags.
                        String label = item.getUser_info().getLabel();
                        if(TextUtils.isEmpty(label)){
                            // With no label, tag1 reads administrator for community admins.
                            // Otherwise it shows identity, where 1 means patient and any other
                            // value means patient's family.
                            if(item.getUser_info().getIs_community_admin()==0){
                                holder.setText(R.id.tv_tag1,(item.getUser_info().getIdentity()==1)?"患者":"患者家属");
                            }else{
                                holder.setText(R.id.tv_tag1,"圈子管理员");
                            }
                            if(!TextUtil.isEmpty(item.getUser_info().getDisease_name())){
                                holder.setText(R.id.tv_tag2,item.getUser_info().getDisease_name());
                                holder.setViewVisibility(R.id.tv_tag2,View.VISIBLE);
                            }else{
                                holder.setViewVisibility(R.id.tv_tag2,View.GONE);
                            }

                           holder.setViewVisibility(R.id.tv_tag3,View.GONE);
                        }else{
                            // With a label, tag1 is emptied but not hidden, and tags 2 and 3 are
                            // hidden.
                            holder.setText(R.id.tv_tag1,"");
                            holder.setViewVisibility(R.id.tv_tag2,View.GONE);
                            holder.setViewVisibility(R.id.tv_tag3,View.GONE);
                        }
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(getActivity(), FriendDesActivity.class);
                                // The details screen receives the user's id under "userId".
                                intent.putExtra("userId",item.getUser_info().getUser_id());
                                startActivity(intent);
                            }
                        });
                    }
                };
                mRecyclerview.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }else{
          mLlNoreult.setVisibility(isChat?View.GONE:View.VISIBLE);
            mRecyclerview.setVisibility(View.GONE);
        }
    }

    /**
     * Posts {"group_id": groupId} as JSON. On code 0 it reloads the group list so the joined state
     * updates, then opens the group's chat by its RongIM id and name.
     */
    private void joinGroup(int groupId, final String rongId, final String groupName) {
        showLoadingDialog();
        String url= UrlConfig.JOINGROUPS;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        JSONObject json=new JSONObject();
        try {
            json.put("group_id",groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.with(getActivity())
                .url(url)
                .postjson(json.toString())
                .addHeaders("Authorization","Bearer "+token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(getActivity(),"网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        LogUtil.getInstance().error("-----joinresult----->>" + result);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            if (json.getInt("code") == 0) {
                                ToastUtil.showShort(getActivity(), "可以聊天了！");
                                // getGroupData clears groupBeans at once, so the list is empty
                                // until the new response arrives.
                                getGroupData();
                                RongIM.getInstance().startGroupChat(getActivity(),rongId,groupName);
                            } else {
                                if(json.getInt("code")==401){
                                    startActivityToTop(LoginActivity.class);
                                }
                                ToastUtil.showShort(getActivity(),json.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the group adapter once around groupBeans and only notifies it later. Each call also
     * sets a new layout manager and sets the adapter again.
     */
    private void setGroupDatas(List<GroupInfo.DataBean> groups) {
        LogUtil.getInstance().error("-----group.size----->>"+groups.size());
        mRecyclerviewGroup.setLayoutManager(new LinearLayoutManager(getActivity()));
        if(groupAdapter==null){
            groupAdapter=new CommonRecyclerAdapter<GroupInfo.DataBean>(getActivity(),groups,R.layout.item_group) {
                @Override
                public void convert(ViewHolder holder, final GroupInfo.DataBean item) {
                    holder.setText(R.id.tv_name,item.getName());
                    TextView tv_status = holder.getView(R.id.tv_status);
                    // is_joined 0 shows the join button. Any other value keeps the row's space but
                    // hides the button.
                    if(item.getIs_joined()==0){
                        tv_status.setText("加入");
                        tv_status.setVisibility(View.VISIBLE);
                    }else{
                        tv_status.setVisibility(View.INVISIBLE);
                    }
                    holder.setText(R.id.tv_count,Html.fromHtml("成员数("+"<font color='#58d9d6'>"+item.getUsers_count()+"</font>"+")"));
                    // The picture comes from groups_img at the row's position. That array has
                    // fifteen entries, so this relies on at most fifteen groups.
                    holder.setImageResource(R.id.img,groups_img[holder.getPosition()]);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          // Tapping a group not yet joined asks to join it first. A joined group
                          // opens its chat directly.
                          if(item.getIs_joined()==0){//没加入显示dialog
                              showJoinDialog(item.getId(),item.getName(),item.getRong_id());
                          }else{//已加入，跳到聊天界面
                              RongIM.getInstance().startGroupChat(getActivity(),item.getRong_id(),item.getName());
                          }
                        }
                    });
                }
            };
        }else{
            groupAdapter.notifyDataSetChanged();
        }
        mRecyclerviewGroup.setAdapter(groupAdapter);
    }
    /**
     * Local pictures for the group rows, picked by position. Their order must match
     * groups_img_name.
     */
    private int[] groups_img=new int[]{
            R.drawable.img_b,
            R.drawable.img_t,
            R.drawable.img_m0,
            R.drawable.img_m1,
            R.drawable.img_m2,
            R.drawable.img_m3,
            R.drawable.img_m4,
            R.drawable.img_m5,
            R.drawable.img_m6,
            R.drawable.img_m7,
            R.drawable.img_cll,
            R.drawable.img_cml,
            R.drawable.img_jml,
            R.drawable.img_atl,
            R.drawable.img_qt
    };
    /**
     * Names of the same pictures on the file server, used to build the group image URIs given to
     * RongIM. Same order and count as groups_img.
     */
    private String[] groups_img_name=new String[]{
            "img_b.png",
            "img_t.png",
            "img_m0.png",
            "img_m1.png",
            "img_m2.png",
            "img_m3.png",
            "img_m4.png",
            "img_m5.png",
            "img_m6.png",
            "img_m7.png",
            "img_cll.png",
            "img_cml.png",
            "img_jml.png",
            "img_atl.png",
            "img_qt.png"
    };
    /**
     * Asks whether to join a group. The dialog is 90% of the screen width and 30% of its height,
     * for example 972 by 576 pixels on a 1080 by 1920 display. It can only be closed by one of its
     * two buttons.
     */
    private void showJoinDialog(final int groupId, final String groupName, final String rongId) {
        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = (int) (outMetrics.widthPixels * 0.9);
        int height = (int) (outMetrics.heightPixels * 0.3);
        final AlertDialog dialog=new AlertDialog.Builder(getActivity())
                .setContentView(R.layout.dialog_update)
                .fromcenter(true)
                .setWithAndHeight(width,height)
                .setCancelable(false)
                .show();

        TextView tv_msg = (TextView) dialog.getView(R.id.tv_message);
        TextView tv_cancel = (TextView) dialog.getView(R.id.tv_right);
        TextView tv_left = (TextView) dialog.getView(R.id.tv_left);
        tv_left.setText("确定");
        View v_line = dialog.getView(R.id.line);
        tv_msg.setText("是否确定加入"+groupName+"?");
        tv_cancel.setVisibility(View.VISIBLE);
        v_line.setVisibility(View.VISIBLE);
        dialog.setOnclickListener(R.id.tv_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join request starts before the dialog is dismissed. Its own loading dialog
                // and result arrive afterwards.
                joinGroup(groupId,rongId,groupName);
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //获取讨论组
    private void getGroupData() {
        // The list is cleared before the request is sent, so the response replaces it instead of
        // being appended; the adapter is told at once.
        groupBeans.clear();
        if(groupAdapter!=null){
            groupAdapter.notifyDataSetChanged();
        }
        // The loading dialog is shown after the list is emptied, so the empty state is visible
        // while the request runs.
        showLoadingDialog();
        String url=UrlConfig.GROUPS;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(getActivity())
                .url(url)
                .addHeaders("Authorization","Bearer "+token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(getActivity(),"网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        LogUtil.getInstance().error("-----groupresult----->>" + result);
                        Gson gson = new Gson();
                        // The response is parsed straight into GroupInfo, and its code field
                        // decides success.
                        GroupInfo info = gson.fromJson(result, GroupInfo.class);
                        if (info.getCode() == 0) {
                            groupBeans.addAll(info.getData());
                            setGroupDatas(groupBeans);
                            // The raw response is saved under the GROUP preference key.
                            PreferencesUtil.getInstance().saveParam(PreferencesConfig.GROUP,result);
                          for(int i=0;i<groupBeans.size();i++){
                              // Pushes each group's chat id, name and server image URL into
                              // RongIM's cache. Group i uses groups_img_name[i], matching the row
                              // pictures.
                              RongIM.getInstance().refreshGroupInfoCache(new Group(groupBeans.get(i).getRong_id(),groupBeans.get(i).getName(), Uri.parse(UrlConfig.FileServer+"/assets/statics/groupimgs/"+groups_img_name[i])));
                          }
                        }else{
                            ToastUtil.showShort(getActivity(),info.getMessage());
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend;
    }
 /**
  * Opens the disease popup only on the user tab, 5 pixels below the label. The label is also made
  * unclickable on the group tab.
  */
 @OnClick(R.id.left_text)
 private void leftTextClick(View v){
     if(!isChat){
         initPopupWindow();
         mPopupWindow.showAsDropDown(v,0, 5);
     }
 }
    @Override
    public Group getGroupInfo(String rongId) {
        if(groupBeans.size()>0){
            for(int i=0;i<groupBeans.size();i++){
                if(groupBeans.get(i).getRong_id().equals(rongId)){
                    return new Group(groupBeans.get(i).getRong_id(),groupBeans.get(i).getName(), Uri.parse(UrlConfig.FileServer+"/assets/statics/groupimgs/"+groups_img_name[i]));
                }
            }
        }
        return null;
    }

    @OnClick(R.id.ll_left)
    private void llLeftClick(){
        mLeftText.setTextColor(getResources().getColor(R.color.font_black));
        mRightText.setTextColor(getResources().getColor(R.color.color_gray));
        isChat=false;
        mLeftText.setClickable(true);
        mImgLeft.setVisibility(View.VISIBLE);
        mImgRight.setVisibility(View.INVISIBLE);
        mRefreshlayout.setEnableRefresh(true);
        mRefreshlayout.setEnableLoadmore(true);
        mRecyclerview.setVisibility(View.VISIBLE);
        mRecyclerviewGroup.setVisibility(View.GONE);
    }
    @OnClick(R.id.ll_right)
    private void llRightClick(){
        mLeftText.setTextColor(getResources().getColor(R.color.color_gray));
        mRightText.setTextColor(getResources().getColor(R.color.font_black));
        isChat=true;
        mLeftText.setClickable(false);
        mImgLeft.setVisibility(View.INVISIBLE);
        mImgRight.setVisibility(View.VISIBLE);
        mRefreshlayout.setEnableRefresh(false);
        mRefreshlayout.setEnableLoadmore(false);
        mRecyclerview.setVisibility(View.GONE);
        mRecyclerviewGroup.setVisibility(View.VISIBLE);
        mLlNoreult.setVisibility(View.GONE);
        getGroupData();
    }


}
