/*
 * Shows a RongIM conversation chosen by the targetId and title query parameters of the launching
 * URI, with a back button and, for group chats only, a quit button. onCreate binds the views
 * before initTitle, because initTitle writes the title and sets the quit button's visibility.
 * initTitle also sets targetId, which the quit button's listener reads later. A group quit runs
 * from the button to getGroupId, which looks the group up in the cached group list, then to a
 * confirm dialog and a POST that closes the screen on success. A one-to-one chat instead fetches
 * the peer's profile to replace the title and refresh RongIM's user cache. When the chat is opened
 * from a push or recreated while offline, handleNoticeMessage reconnects RongIM with the cached
 * token.
 */
package com.bj.wenwen.ui.activity.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.GroupInfo;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.google.gson.Gson;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.TextUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends FragmentActivity {

    /**
     * Filled from the URI in initTitle; the quit button uses it to find the group id.
     */
    String targetId = "";
    String title = "";
    private TextView mTitle, mBack, mRightText;
    private boolean isGroup = false;
    /**
     * True only when the URI's isFromPush parameter is exactly "true".
     */
    private boolean isPush = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        mTitle = findViewById(R.id.title);
        mBack = findViewById(R.id.back);
        mRightText = findViewById(R.id.right_text);
        initTitle();
        initEvent();
        // Runs last, after the UI is set up, so a reconnect does not delay drawing the screen.
        handleNoticeMessage(savedInstanceState);


    }

    private void handleNoticeMessage(Bundle savedInstanceState) {

        Intent intent = getIntent();
        Uri data = null;
        if (intent != null) {
            data = intent.getData();
        }
        String isFromPush = null;
        if (data != null) {
            isFromPush = data.getQueryParameter("isFromPush");
        }
        // Any value other than exactly "true", including a missing parameter, gives false.
        isPush = isFromPush == null || !isFromPush.equals("true") ? false : true;
        // Separates an explicit "false" from a missing parameter, which only counts as a reconnect
        // reason when the activity is being recreated.
        boolean isFromPushFalse = isFromPush != null && isFromPush.equals("false") ? true : false;
        /*
         * 判断 isFromPush 是 "true" 还是 "false" 或者 null。
         * 为 "true" 表示收到 push 消息，这时候需要进行重连。
         * 为 "false" 时，如果连接状态是 DISCONNECTED 也需要重连。
         * 页面被重建且未连接时同样重连。
         */
        if (isPush || (isFromPushFalse && RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) ||
                savedInstanceState != null && !RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {

            // The token defaults to "" when none is cached; connect is given no callback, so its
            // result is not observed here.
            String cacheToken = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.RONGTOKEN, "");

            RongIM.connect(cacheToken, null);

        }
    }


    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The quit button is only visible for group targets (see initTitle), so this listener only
        // fires in group chats.
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int groupId = getGroupId(targetId);
                showDeleteDialog(groupId);
            }
        });
    }

    /**
     * 退出群组
     */
    private void quitGroup(int groupId) {
        // POSTs {"group_id": groupId} with the user's bearer token; groupId is -1 when getGroupId
        // found no match.
        String url = UrlConfig.QUITGROUPS;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        JSONObject json = new JSONObject();
        try {
            json.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.with(this)
                .url(url)
                .postjson(json.toString())
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    // A network failure shows a message, and the chat stays open.
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.showShort(ChatActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.getInstance().error("-----quitresult----->>" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 0) {
                                // Stores an exited-group flag in preferences before finishing; the
                                // chat screen does not read this flag itself.
                                PreferencesUtil.getInstance().saveParam(PreferencesConfig.EXITGROUP, true);
                                ToastUtil.showShort(ChatActivity.this, "已退出群聊！");
                                finish();
                            } else {
                                // A non-zero code leaves the chat open and shows the server's
                                // message; a body that is not valid JSON is only printed.
                                ToastUtil.showShort(ChatActivity.this, json.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Parses the cached group-list JSON and scans it in order for the entry whose rong_id equals
     * targetId, returning that entry's numeric id. For example, an entry with rong_id "Group7" and
     * id 3 returns 3 for targetId "Group7". Returns -1 when the cache is empty or nothing matches.
     */
    private int getGroupId(String targetId) {
        String groups = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.GROUP, "");
        if (!TextUtil.isEmpty(groups)) {
            Gson gson = new Gson();
            GroupInfo info = gson.fromJson(groups, GroupInfo.class);
            for (GroupInfo.DataBean data : info.getData()) {
                if (data.getRong_id().equals(targetId)) {
                    return data.getId();
                }
            }
        }
        return -1;
    }

    private void showDeleteDialog(final int id) {
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes 90% of the screen width and 30% of its height, for example 972 by 576
        // pixels on a 1080 by 1920 display.
        int width = (int) (displayMetrics.widthPixels * 0.9);
        int height = (int) (displayMetrics.heightPixels * 0.3);
        final AlertDialog dialog = new AlertDialog.Builder(this).setContentView(R.layout.dialog_update)
                .fromcenter(true)
                .setWithAndHeight(width, height)
                .setCancelable(false)
                .show();
        TextView tv_msg = (TextView) dialog.getView(R.id.tv_message);
        TextView tv_cancel = (TextView) dialog.getView(R.id.tv_right);
        TextView tv_exit = (TextView) dialog.getView(R.id.tv_left);
        // The left button is relabelled as the confirm action, and the right one cancels.
        tv_exit.setText("确定");
        View v_line = dialog.getView(R.id.line);
        tv_msg.setText("是否确定退出" + title + "?");
        tv_cancel.setVisibility(View.VISIBLE);
        v_line.setVisibility(View.VISIBLE);
        dialog.setOnclickListener(R.id.tv_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the request and then dismisses the dialog at once; the result arrives
                // later in quitGroup's callbacks.
                quitGroup(id);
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

    private void initTitle() {
        UserInfo userInfo = (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
        // Registers the signed-in user with RongIM only when the cached profile has a non-zero
        // user id.
        if (RongIM.getInstance() != null && userInfo.getData().getUser_info() != null && userInfo.getData().getUser_info().getUser_id() != 0) {
            RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(userInfo.getData().getUser_info().getUser_id() + "", userInfo.getData().getUser_info().getNickname(), Uri.parse(userInfo.getData().getUser_info().getAvatar())));
            RongIM.getInstance().setMessageAttachedUserInfo(true); //消息中携带当前用户信息
        }
        RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目
        // The launching URI must carry targetId and title.
        targetId = getIntent().getData().getQueryParameter("targetId");
        LogUtil.getInstance().error("-----targetId---->>>" + targetId);
        title = getIntent().getData().getQueryParameter("title");
        mTitle.setText(title);
        // Any targetId containing "Group" is treated as a group chat. Every other targetId is
        // parsed below as an integer user id.
        if (targetId.contains("Group")) {
            isGroup = true;
            mRightText.setVisibility(View.VISIBLE);
        } else {
            isGroup = false;
            mRightText.setVisibility(View.INVISIBLE);
            if (!android.text.TextUtils.isEmpty(targetId)) {
                getUserInfoData(Integer.valueOf(targetId));
            }
        }
    }

    /**
     * GETs GETUSERSINFOBYUSERID + userId + "/info"; for user 42 the path ends in "42/info".
     */
    private void getUserInfoData(int userId) {

        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        String url = UrlConfig.GETUSERSINFOBYUSERID + userId + "/info";
        HttpUtils.with(ChatActivity.this)
                .url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.getInstance().error("-------result---" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("code") == 0) {
                                JSONObject userjson = object.getJSONObject("data").getJSONObject("user_info");
                                mTitle.setText(userjson.getString("nickname"));
                                if (RongIM.getInstance() != null) {
                                    // Refreshing RongIM's cache makes this peer's messages show
                                    // the server's current nickname and avatar.
                                    RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(userjson.get("user_id") + "", userjson.getString("nickname"), Uri.parse(userjson.getString("avatar"))));
                                }

                            } else {
                                if (object.getInt("code") == 401) {
                                    Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
                                    // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                    // the user cannot return to this chat without logging in
                                    // again. The toast below still appears.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                ToastUtil.showShort(ChatActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

}
