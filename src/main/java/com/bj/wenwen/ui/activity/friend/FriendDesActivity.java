/*
 * Shows another user's profile, identified by the integer "userId" from the launching intent, and
 * lets the viewer follow or unfollow that user, open a private chat with them, or open their
 * followers and subscriptions lists. initData builds its request URL from userId, so initView must
 * read the extra first. The GET response is parsed by setViews, which fills the views and stores
 * the nickname and both counts in fields. The click handlers later read those fields.
 * llGuanzhuClick decides between follow and unfollow from the label text that setViews or doUpdate
 * last wrote, and doUpdate changes that label, the follower count and the viewer's cached
 * user_info only after the server replies with code 0.
 */
package com.bj.wenwen.ui.activity.friend;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bumptech.glide.Glide;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;
import com.zalderix.framelibrary.view.GlideCircleTransform;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendDesActivity extends BaseSkinActivity {

    @ViewById(R.id.img_back)
    private ImageView mImgBack;
    @ViewById(R.id.avator)
    private ImageView mAvator;
    @ViewById(R.id.tv_nickname)
    private TextView mTvNickname;
    @ViewById(R.id.tv_sign)
    private TextView mTvSign;
    @ViewById(R.id.tv_city)
    private TextView mTvCity;
    @ViewById(R.id.tv_guanzhu)
    private TextView mTvGuanzhu;
    @ViewById(R.id.img_guanzhu)
    private ImageView mImgGuanzhu;
    @ViewById(R.id.ll_guanzhu)
    private LinearLayout mLlGuanzhu;
    @ViewById(R.id.ll_sendmsg)
    private LinearLayout mLlSendmsg;
    @ViewById(R.id.tv_fensicount)
    private TextView mTvFensicount;
    @ViewById(R.id.ll_fensi)
    private LinearLayout mLlFensi;
    @ViewById(R.id.tv_guanzhucount)
    private TextView mTvGuanzhucount;
    @ViewById(R.id.ll_gz)
    private LinearLayout mLlGz;
    @ViewById(R.id.tv_post_count)
    private TextView mTvPostCount;
    /**
     * These fields are written by setViews and read by the click handlers. Until the profile
     * loads, both counts stay 0, so neither list can be opened, and nickname stays empty.
     */
    private int userId = 0;
    private int followers_count = 0;
    private int subscribers_count = 0;
    private String nickname = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_friend_des);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initView() {
        // A missing extra yields -1, which replaces the field's initial 0. initData still requests
        // with -1, but llSendmsgClick refuses it.
        userId = getIntent().getIntExtra("userId", -1);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        // With no stored token the default is "", so the header sent is just "Bearer " and the
        // server answer decides what happens.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        // The id is concatenated between the configured prefix and "/info", so userId 42 requests
        // the prefix followed by "42/info".
        String url = UrlConfig.GETUSERSINFOBYUSERID + userId + "/info";
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>(){

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(FriendDesActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        setViews(result);
                    }
                });

    }

    private void setViews(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Code 0 is the only success path. Any other code leaves the views as laid out and
            // shows the server's message.
            if(object.getInt("code") ==0){
                JSONObject d = object.getJSONObject("data");
                JSONObject user = d.getJSONObject("user_info");

                nickname = user.getString("nickname");
                mTvNickname.setText(nickname);

                // Every getString and getInt here throws JSONException on a missing key. The catch
                // below only prints it, so the views already set keep their values and the rest
                // stay unfilled.
                mTvSign.setText(TextUtils.isEmpty(user.getString("signature"))?"签名:　无个性，不签名":"签名:　"+user.getString("signature"));
                mTvCity.setText(user.getString("region_name"));
                if(!TextUtils.isEmpty(user.getString("avatar"))){
                    Glide.with(this).load(user.getString("avatar")).transform(new GlideCircleTransform(this)).into(mAvator);
                }else{
                    mAvator.setImageResource(R.drawable.default_avator_round);
                }
                // A value of exactly 1 shows the followed label and pressed icon, and any other
                // value shows the follow state. The label text set here is the state that
                // llGuanzhuClick reads back.
                int is_subscribed = d.getInt("is_subscribed") ;
                if(is_subscribed == 1) {
                    mTvGuanzhu.setText("已关注");
                    mImgGuanzhu.setImageResource(R.drawable.guanzhu_press);
                } else {
                    mTvGuanzhu.setText("关注");
                    mImgGuanzhu.setImageResource(R.drawable.guanzhu);
                }
                followers_count = d.getInt("followers_count");
                mTvFensicount.setText(followers_count + "");
                subscribers_count = d.getInt("subscribers_count");
                mTvGuanzhucount.setText(subscribers_count+"");
            } else {
                if(object.getInt("code") == 401){
                    // The login screen is opened and the toast below still shows the server's
                    // message.
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this,object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.img_back)
    private void imgBackClick() {
        finish();
    }

    @OnClick(R.id.ll_guanzhu)
    private void llGuanzhuClick(){
        showLoadingDialog();
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        String url;
        // The follow state is taken from the label text, so this literal must match the one
        // written in setViews and doUpdate exactly. The loading dialog shown above is dismissed by
        // doUpdate's callbacks.
        if("已关注".equals(mTvGuanzhu.getText().toString())) {
            url = UrlConfig.UNSUBSCRIBE;
            doUpdate(1, token, url);
        } else {
            url = UrlConfig.SUBSCRIBE;
            doUpdate(2, token, url);
        }

    }

    // flag 1 = unsubscribe, otherwise subscribe
    private void doUpdate(final int flag, String token, String url) {
        JSONObject json = new JSONObject();
        try {
            // Only the target user_id goes in the JSON body. The viewer is identified by the
            // bearer token header.
            json.put("user_id", userId);
            LogUtil.getInstance().error("-----url--" + url );

            HttpUtils.with(this)
                    .url(url)
                    .postjson(json.toString())
                    .addHeaders("Authorization", "Bearer " + token)
                    .execute(new HttpCallBack<String>(){

                        @Override
                        public void onError(Exception e) {
                            dismissLoadingDialog();
                            ToastUtil.showShort(FriendDesActivity.this, "网络异常，请稍后重试");
                        }

                        @Override
                        public void onSuccess(String result) {
                            dismissLoadingDialog();
                            try {
                                JSONObject object = new JSONObject(result);
                                // The screen is updated locally instead of being reloaded. For
                                // example, with 5 followers an unsubscribe shows 4 and a subscribe
                                // shows 6. The viewer's own cached subscriptions count moves the
                                // opposite way for the viewer's profile.
                                if(object.getInt("code")==0){
                                    if(flag ==1){
                                        mTvGuanzhu.setText("关注");
                                        followers_count--;
                                        mTvFensicount.setText(followers_count+"");
                                        mImgGuanzhu.setImageResource(R.drawable.guanzhu);
                                        // The cached user_info is read from preferences, the viewer
                                        // follows one user fewer, and it is written back.
                                        UserInfo userInfo = (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
                                        userInfo.getData().setSubscribers_count(userInfo.getData().getSubscribers_count() - 1);
                                        PreferencesUtil.getInstance().saveParam("user_info",userInfo);
                                    }else{
                                        followers_count++;
                                        mTvFensicount.setText(followers_count+"");
                                        mTvGuanzhu.setText("已关注");
                                        mImgGuanzhu.setImageResource(R.drawable.guanzhu_press);
                                        UserInfo userInfo = (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
                                        userInfo.getData().setSubscribers_count(userInfo.getData().getSubscribers_count() + 1);
                                        PreferencesUtil.getInstance().saveParam("user_info",userInfo);
                                    }
                                    // Only the success path returns here. Error codes fall through
                                    // to the message toast.
                                    return;
                                } else {
                                    if(object.getInt("code") == 401){
                                        startActivityToTop(LoginActivity.class);
                                    }
                                    ToastUtil.showShort(FriendDesActivity.this,object.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.ll_sendmsg)
    private void llSendmsgClick(){
        // The chat is opened with the id as a string and the loaded nickname, which is still empty
        // if the profile request has not succeeded.
        if(RongIM.getInstance()!=null && userId !=-1){
            RongIM.getInstance().startPrivateChat(this, ""+userId, nickname );
        }
    }

    @OnClick(R.id.ll_fensi)
    private void llFensiClick(){
        // Opening the followers list requires a loaded count above zero, so a user with no
        // followers, or an unloaded profile, does nothing on tap.
        if(followers_count > 0 ){
            Intent intent = new Intent(this , FollowersActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_gz)
    private void llGzClick(){
        // This mirrors the followers check, using the subscriptions count.
        if(subscribers_count >0){
            Intent intent = new Intent(this,SubscribesActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }
}
