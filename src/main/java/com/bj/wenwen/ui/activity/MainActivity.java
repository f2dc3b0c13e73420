/*
 * Hosts the main tabbed screen and its start-up work. initView adds the home tab, starts the
 * services, registers this activity as Rong's user and group info provider, seeds Rong's group
 * cache and schedules the unread badge listener. initData then sends three authorized requests:
 * the profile, the version check and the Rong token, the last of which opens the Rong connection.
 * A version reply with code 0 opens an update dialog; confirming asks for storage permission,
 * downloads the APK, checks its package and signature against this app and starts the installer.
 * The isforce flag from that reply decides whether refusing or cancelling ends the process.
 */
package com.bj.wenwen.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bj.wenwen.R;
import com.bj.wenwen.app.XiaoBaiApplication;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.GroupInfo;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.service.GuardService;
import com.bj.wenwen.service.JobWakeUpService;
import com.bj.wenwen.service.TimerService;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.ui.fragment.FragmentManagerHelper;
import com.bj.wenwen.ui.fragment.FriendFragment;
import com.bj.wenwen.ui.fragment.HomeFragment;
import com.bj.wenwen.ui.fragment.MeFragment;
import com.bj.wenwen.ui.fragment.VideoFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.http.downlAndupload.OkHttpUtil;
import com.zalderix.baselibrary.http.downlAndupload.ProgressListener;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.TextUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 主页面
 */
public class MainActivity extends BaseSkinActivity implements RongIM.UserInfoProvider,RongIM.GroupInfoProvider{
    /**
     * Root of external storage with a trailing slash. The update APK is saved directly under it,
     * named after the last path segment of the download URL.
     */
    private static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /**
     * Swaps tab fragments inside the main_tab_fl container. Only the home fragment is added up
     * front; the others are created on their first tap.
     */
    private FragmentManagerHelper mFragmentHelper;

    @ViewById(R.id.home_rb)
    private RadioButton mHomeRb;
    @ViewById(R.id.video_rb)
    private RadioButton mVideoRb;
    @ViewById(R.id.me_rb)
    private RadioButton mMeRb;
    @ViewById(R.id.friend_rb)
    private RadioButton mFriendRb;

    /**
     * Badge over the message tab, shown, hidden and relabelled by mCountListener.
     */
    @ViewById(R.id.tv_tabBadge)
    private TextView mTvTabBadge;

    private HomeFragment mHomeFragment;
    private VideoFragment mVideoFragment;
    private MeFragment mMeFragment;
    /**
     * Typed as a plain Fragment because it holds the Rong ConversationListFragment built by
     * initConversationList.
     */
    private Fragment mMsgFragment;
    private FriendFragment mFriendFragment;

    private RxPermissions rxPermissions;

    private String download_url="";//升级下载地址
    private int force =0;//是否强制更新 1为强制
    private String tips="";//升级提示
    /**
     * Derived from force in parseVersionData, true only when force is 1. It is read by both update
     * dialogs and by the download failure path.
     */
    private boolean isforce=false;
    /**
     * Filled by the latest findUserById response and handed to Rong's user cache.
     */
    String userId="";//会话用户
    String name="";//会话用户信息
    String avatar="";//会话用户信息
    /**
     * Starts empty and is replaced by the saved group list in initView when one exists.
     */
    private List<GroupInfo.DataBean> groupBeans = new ArrayList<>();//群组信息
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initView() {
         // Created with the activity so the update dialog's confirm handler can request storage
         // permissions later.
         rxPermissions = new RxPermissions(this);
        // Reaching the main screen stores the login flag that SplashActivity reads to skip the
        // login screen on the next launch.
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.ISLOGIN, true);
        mFragmentHelper = new FragmentManagerHelper(getSupportFragmentManager(), R.id.main_tab_fl);
        mHomeFragment = new HomeFragment();
        // getUserInfo's reply calls setUserInfo and setEventInfo on mHomeFragment, so it must be
        // set before that reply arrives.
        mFragmentHelper.add(mHomeFragment);
        //开启定时服务
        startService(new Intent(this, TimerService.class));
        //开启守护进程
        Intent intent = new Intent(this, GuardService.class);
        startService(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent(this, JobWakeUpService.class));
        }
        // The second argument turns on Rong's caching of the info supplied here; getUserInfo and
        // getGroupInfo below are the provider callbacks.
        RongIM.setUserInfoProvider(this,true);
        RongIM.setGroupInfoProvider(this,true);

        // When a saved GROUP string exists, it is parsed as GroupInfo and each entry is pushed
        // into Rong's group cache with its rong_id, its name and a null portrait. Group names
        // reach Rong this way because getGroupInfo below always returns null.
        String groups= (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.GROUP,"");
        if (!TextUtil.isEmpty(groups)){
            Gson gson = new Gson();
            GroupInfo groupInfo = gson.fromJson(groups, GroupInfo.class);
            groupBeans = groupInfo.getData();
            for (GroupInfo.DataBean groupBean : groupBeans) {
                RongIM.getInstance().refreshGroupInfoCache(new Group(groupBean.getRong_id(), groupBean.getName(), null));
            }
        }
        // Registration is deferred inside that method by 500 ms, so the badge is not updated
        // during that first half second.
        initUnreadCountListener();
    }

    @Override
    protected void initData() {
        // Each of the three calls builds its own request with the saved token. Every error
        // callback is empty, so a failed request leaves the screen as it is.
        getUserInfo();
        doCheckVersion();
        getRongToekn();
    }
    /**
     * @description 获取融云token
     */
    private void getRongToekn() {
        String url = UrlConfig.RONGTOKEN;
        // The saved user token is sent as a Bearer header; if none is saved, the header is just
        // "Bearer " with nothing after it.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization",
                        "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only code 0 is acted on: data.token is saved under RONGTOKEN and
                            // used to connect. Any other code is dropped silently, and malformed
                            // JSON is dropped with a printed stack trace.
                            if(json.getInt("code") ==0){
                                String rongtoken = json.getJSONObject("data").getString("token");
                                PreferencesUtil.getInstance().saveParam(PreferencesConfig.RONGTOKEN, rongtoken);
                                connectRongYunServer(rongtoken);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    private void connectRongYunServer(String rongtoken) {
        /**
         * IMKit SDK调用第二步,建立与服务器的连接
         */
        LogUtil.getInstance().error("---connectRongYunServer----");
        // Connects only when getCurProcessName returns the package name itself, which on Android
        // is the app's default process name; in any other process of the app the call is skipped.
        if(getApplicationInfo().packageName.equals(XiaoBaiApplication.getCurProcessName(getApplicationContext()))){
            // All three callbacks only log. A rejected token or a connection error neither retries
            // nor fetches a new token.
            RongIMClient.connect(rongtoken, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    LogUtil.getInstance().error("----onTokenIncorrect---->>");
                }
                @Override
                public void onSuccess(String userid) {
                    LogUtil.getInstance().error("----onSuccess---->>"+userid);
                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtil.getInstance().error("----onError---->>"+errorCode);
                }
            });
        }
    }

    /**
     * @description 检查版本更新
     */
    private void doCheckVersion() {
        // The installed versionName goes into app_version, so when the lookup fails the query
        // carries app_version= with no value.
        String url = UrlConfig.UPDAYEVERSION + "?app_version=" + obtainLocalVersion() + "&device_type=1";
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization","Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        parseVersionData(result);
                    }
                });
    }

    /**
     * @description 解析版本更新数据
     */
    private void parseVersionData(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            // Reply codes: 0 opens the update dialog, 3 shows the up-to-date toast, and 401 sends
            // the user to login; any other code does nothing. A missing field under data, for
            // example no download_url, throws JSONException and shows the parse-error toast before
            // any dialog opens.
            if (object.getInt("code") == 0) {
                JSONObject obj = object.getJSONObject("data");
                force = obj.getInt("force");
                tips = obj.getString("tips");
                    download_url = obj.getString("download_url");
                    // A force of 1 gives isforce true; 0 or any other value gives false.
                    isforce=force==1?true:false;
                        showUpdateDialog(tips);
            }else if(object.getInt("code") ==3){
                ToastUtil.showShort(MainActivity.this,"已是最新版本");
            }else if(object.getInt("code") == 401){
                startActivityToTop(LoginActivity.class);
            }
        } catch (JSONException e) {
            ToastUtil.showShort(MainActivity.this,"数据解析错误");
        }
    }
    /**
     * @description 用户信息
     */
    private void getUserInfo() {
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(UrlConfig.USERINFO)
                .addHeaders("Authorization",
                        "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        UserInfo userInfo = null;
                        try {
                            userInfo = gson.fromJson(result,UserInfo.class);
                            // The whole parsed reply is saved under user_info before its code is
                            // checked, so it is stored even for error codes.
                            PreferencesUtil.getInstance().saveParam("user_info",userInfo);
                            if(userInfo.getCode()==0){
                                if(userInfo!=null){
                                    // The numeric user_id is turned into a string by
                                    // concatenation, so 42 becomes "42". That string is used both
                                    // as the push alias and as the Rong user id below.
                                    setAlias(""+userInfo.getData().getUser_info().getUser_id());
                                    PreferencesUtil.getInstance().saveParam("user_name",userInfo.getData().getUser_info().getNickname());
                                    String sicktime = ""+userInfo.getData().getUser_info().getSick_time();
                                    PreferencesUtil.getInstance().saveParam("sick_time",sicktime);
                                    PreferencesUtil.getInstance().saveParam("user_avatar",userInfo.getData().getUser_info().getAvatar());
                                    mHomeFragment.setUserInfo();
                                    mHomeFragment.setEventInfo();
                                    // Rong is given the current user's id, nickname and avatar,
                                    // and setMessageAttachedUserInfo(true) makes outgoing messages
                                    // carry that info.
                                    if(RongIM.getInstance() != null){
                                        RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(""+userInfo.getData().getUser_info().getUser_id(), userInfo.getData().getUser_info().getNickname(), Uri.parse(userInfo.getData().getUser_info().getAvatar())));
                                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                                    }
                                }
                            }else {
                                // Codes 401 and 1020 also send the user to login. Every non-zero
                                // code shows the server's message as a toast.
                                if(userInfo.getCode() == 401||userInfo.getCode() == 1020){
                                    startActivityToTop(LoginActivity.class);
                                }
                                ToastUtil.showShort(MainActivity.this,userInfo.getMessage());
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Each tab handler creates its fragment on first use and reuses it afterwards. The home, video
     * and me tabs also log an analytics event; the friend and message tabs do not.
     */
    @OnClick(R.id.home_rb)
    private void homeRbClick() {
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
        }
        MobclickAgent.onEvent(this,"tab_homepage");
        mFragmentHelper.switchFragment(mHomeFragment);
    }

    @OnClick(R.id.video_rb)
    private void videoRbClick() {
        if (mVideoFragment == null) {
            mVideoFragment = new VideoFragment();
        }
        MobclickAgent.onEvent(this,"tab_video");
        mFragmentHelper.switchFragment(mVideoFragment);
    }

    @OnClick(R.id.me_rb)
    private void meRbClick() {
        if (mMeFragment == null) {
            mMeFragment = new MeFragment();
        }
        MobclickAgent.onEvent(this, "me");
        mFragmentHelper.switchFragment(mMeFragment);
    }

    @OnClick(R.id.friend_rb)
    private void friendRbClick() {
        if (mFriendFragment == null) {
            mFriendFragment = new FriendFragment();
        }
        mFragmentHelper.switchFragment(mFriendFragment);
    }

    /**
     * The message tab shows Rong's conversation list, which is built once and then kept in
     * mMsgFragment.
     */
    @OnClick(R.id.msg_rb)
    private void msgRbClick() {
        if (mMsgFragment == null) {
            mMsgFragment = initConversationList();
        }
        mFragmentHelper.switchFragment(mMsgFragment);
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back, it returns true and the activity stays; otherwise
        // the normal back handling runs.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    private Fragment initConversationList() {
        if (mMsgFragment == null) {
            ConversationListFragment fragment = new ConversationListFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊的消息不聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群聊的消息不聚合显示
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统的消息不聚合显示
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组的消息不聚合显示
                    .build();
            fragment.setUri(uri);
            return fragment;
        } else {
            return mMsgFragment;
        }
    }

    /**
     * Time of the last first back press in portrait, in epoch milliseconds. It is zero until then,
     * so the very first press always just shows the toast.
     */
    private long mExitTime;

    /**
     * 双击退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        boolean returnValue;

        // Double-back exit applies only in portrait and only to a non-repeated back event. A
        // second press within 2000 ms exits: presses at 10000 and 11500 ms call System.exit(0),
        // while presses at 10000 and 12500 ms just show the toast again and restart the window.
        // Returning true consumes the key, so the default back handling does not run for it.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    ToastUtil.showShort(this,"再按一次退出应用");
                    mExitTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
                returnValue = true;
            } else {
                returnValue = super.onKeyDown(keyCode, event);
            }
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;

    }
    /**
     * Same lookup as the about screen: the installed package's versionName, or the empty string if
     * the lookup throws.
     */
    private String obtainLocalVersion() {
        String appversion = "";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            appversion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return appversion;
    }

    /**
     * @description 弹出系统升级提示弹窗
     */
    private void showUpdateDialog(String tips) {
        // The dialog is sized to 90% of the screen width and 30% of its height, for example 972 by
        // 648 pixels on a 1080 by 2160 screen. setCancelable(false) leaves the buttons as the way
        // out.
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        int width = (int) (outMetrics.widthPixels * 0.9);
        int height = (int) (outMetrics.heightPixels * 0.3);
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setContentView(R.layout.dialog_update)
                .fromcenter(true)
                .setWithAndHeight(width, height)
                .setCancelable(false)
                .show();
        TextView tv_msg = (TextView) dialog.getView(R.id.tv_message);
        TextView tv_cancel = (TextView) dialog.getView(R.id.tv_right);
        View v_line = dialog.getView(R.id.line);
        // A forced update hides the right-hand cancel button and its divider, leaving only the
        // confirm button.
        if(isforce){
            tv_cancel.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        }else{
            tv_cancel.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        }
        tv_msg.setText(tips);
        dialog.setOnclickListener(R.id.tv_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update dialog is dismissed right after the permission request starts, before
                // the answer arrives. The answer then either opens the progress dialog or, for a
                // forced update that is refused, ends the process.
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                // 用户已经同意该权限
                                showProgressDialog();
                            } else {
                                // 用户拒绝了该权限
                                ToastUtil.showShort(MainActivity.this, "拒绝了相关权限");
                                if(isforce){
                                    System.exit(0);
                                }
                            }
                        });
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_right, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }
    /**
     * 显示下载进度的弹窗
     */
    private void showProgressDialog() {
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = (int) (outMetrics.widthPixels * 0.9);
        // The width is 90% of the screen as before, but the height is a fixed 300 pixels.
        int height =300;
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setContentView(R.layout.dialog_progress)
                .fromcenter(true)
                .setWithAndHeight(width, height)
                .setCancelable(false)
                .show();

        TextView tv = (TextView) dialog.getView(R.id.download_text);
        ProgressBar progressBar = (ProgressBar) dialog.getView(R.id.download_progress);
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling a forced update ends the process. Cancelling an optional one cancels
                // the calls OkHttpUtil holds for this activity and closes the dialog; a cancelled
                // call that then reaches onFailure shows no toast.
                if(isforce){
                    System.exit(0);
                }else{
                    OkHttpUtil.cancleAll(MainActivity.this);
                    dialog.dismiss();
                }
            }
        });
        // The download starts as soon as the progress dialog is shown; its text and bar are passed
        // in so the progress callback can update them.
        downApk(tv, progressBar, dialog);
    }

    private void downApk(TextView tv, ProgressBar progressBar, AlertDialog dialog) {
        /* 第一步获取所下载的apk名称 */
        String fileName = download_url.split("/")[download_url.split("/").length - 1];
        LogUtil.getInstance().error("fileName=="+fileName);
        /* 第二步下载文件 */
        OkHttpUtil.downloadFile(this,download_url, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done){
                LogUtil.getInstance().error("currentBytes=="+currentBytes+"==contentLength=="+contentLength+"==done=="+done);
                // Multiplying before dividing keeps the integer percentage from truncating to
                // zero; 512000 of 2048000 bytes gives 25.
                int progress = (int)(currentBytes * 100 / contentLength);
                progressBar.setProgress(progress);
                tv.setText(progress + "%");
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.getInstance().error("--------->>"+e.toString());
                // A download the user did not cancel says so; an optional one also closes its
                // dialog, while a forced one keeps it, whose cancel ends the process.
                if(!call.isCanceled()){
                    if(!isforce){
                        dialog.dismiss();
                    }
                    ToastUtil.showShort(MainActivity.this, "网络异常，请稍后重试");
                }
                // Failures whose text contains "closed" also cancel the call.
                if(e.toString().contains("closed")){
                    call.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response==null){
                    return;
                }
                // The APK is written under the external storage root, and an existing file with
                // the same name is overwritten.
                File file = new File(basePath + "/" + fileName);
                // Both streams are closed even when reading or writing fails; a failure then ends
                // as a failed download does.
                try (InputStream inputStream = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }

                /* 第三步安装apk */
                dialog.dismiss();
                // The progress dialog closes first. An APK whose package name or signatures differ
                // from this app's is deleted and not offered for install, leaving only a log line.
                if (!isSignedLikeThisApp(file)) {
                    LogUtil.getInstance().error("apk signature mismatch: " + fileName);
                    file.delete();
                    return;
                }
                installFile(file);
            }
        });

    }

    /**
     * 校验下载的apk与当前应用包名及签名一致
     */
    private boolean isSignedLikeThisApp(File file) {
        // Reads the archive's package name and signatures with GET_SIGNATURES and compares them
        // with the installed package's. The result is true only when the package names match and
        // both signature arrays are non-null and equal element by element, in the same order.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A file the package manager cannot parse yields null and counts as a mismatch.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 安装apk
     */
    private void installFile(File file) {

        // Opens the saved APK with the package-archive MIME type so the system installer handles
        // it, started as a new task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    /**
     * @description 设置别名
     */
    private void setAlias(String userId) {
        // Registers the user id string as this device's push alias.
        JPushInterface.setAlias(this, userId, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // 这是个回调的动作。根据返回的代码进行相应的动作。
                switch (code) {

                }
            }
        });
    }
    @Override
    public io.rong.imlib.model.UserInfo getUserInfo(String s){
        io.rong.imlib.model.UserInfo info = null;
        try {
            info = findUserById(s);
        } catch (IOException e) {
        }
        return info;
    }

    /**
     * The request is asynchronous, so nothing is known yet and null is returned; the answer
     * refreshes Rong's cache for this id when it arrives.
     */
    private io.rong.imlib.model.UserInfo findUserById(String id) throws IOException {
        {
            String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
            // The URL is GETUSERSINFOBYUSERID followed by the id and /info, so id 42 gives a URL
            // ending in 42/info.
            String url = UrlConfig.GETUSERSINFOBYUSERID+id+"/info";
            HttpUtils.with(this)
                    .url(url)
                    .addHeaders("Authorization",
                            "Bearer " + token)
                    .execute(new HttpCallBack<String>() {
                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONObject user = object.getJSONObject("data").getJSONObject("user_info");
                                userId = ""+user.getInt("user_id");
                                name = user.getString("nickname");
                                avatar = user.getString("avatar");
                                // Rong's cache entry is keyed by the user_id in the reply, not by
                                // the id that was requested.
                                RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(userId, name, Uri.parse(avatar)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
            return null;
    }


    @Override
    public Group getGroupInfo(String s){
        return null;
    }

    /**
     * 设置会话界面顶部提示未读消息数目
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

        @Override
        public void onMessageIncreased(int count) {
            LogUtil.getInstance().error("count:"+count);
            // Badge text: 0 hides the badge, 1 to 99 shows the number (42 shows "42"), and any
            // other count, including 100 and above, shows "99+".
            if (count == 0) {
                mTvTabBadge.setVisibility(View.GONE);
            } else if(count > 0 && count < 100) {
                mTvTabBadge.setVisibility(View.VISIBLE);
                mTvTabBadge.setText(count + "");
            } else {
                mTvTabBadge.setVisibility(View.VISIBLE);
                mTvTabBadge.setText("99+");
            }
        }
    };

    /**
     * 设置接收未读消息的监听器,用于更新对应的未读数目
     */
    private void initUnreadCountListener() {
        // The listener is registered for counts from these five conversation types.
        final Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE
        };
        // The Handler is created on the thread running initView, so the registration runs on that
        // thread 500 ms later.
        Handler handler  = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
            }
        }, 500);
    }
}
