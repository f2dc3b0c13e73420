/*
 * Lists the users that the user identified by the intent's "userId" subscribes to. initView reads
 * the id, and initData fetches the list with the stored bearer token. parseData turns each entry
 * into a UserModel, appends it to datas, and installs an adapter that binds each model into the
 * item_followers row with its action button hidden. Error codes are reported with a toast, and a
 * 401 also opens the login screen.
 */
package com.bj.wenwen.ui.activity.friend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.UserModel;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bumptech.glide.Glide;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.GlideRoundTransform;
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

public class SubscribesActivity extends BaseSkinActivity {

    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    private int userId = -1;
    private List<UserModel> datas = new ArrayList<>();

    @Override
    protected void setContentView() {
        // The followers screen's layout is reused here, so this screen depends on it containing a
        // recyclerview with that id.
        setContentView(R.layout.activity_followers);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("关注列表")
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
        // A missing extra gives -1, which is still put into the URL.
        userId = getIntent().getIntExtra("userId", -1 );
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        // The id sits between "user/" and "/subscribes", so userId 7 requests ROOT +
        // "user/7/subscribes".
        String url = UrlConfig.ROOT + "user/"+userId+"/subscribes";
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization","Bearer " + token)
                .execute(new HttpCallBack<String>(){
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(SubscribesActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }


    /**
     * Expects data.lists, each entry holding a user_info with all six keys. A missing key aborts
     * the whole parse with a message, so the adapter is never set. datas is only appended to,
     * never cleared.
     */
    private void parseData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if(object.getInt("code") == 0) {
                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("lists");
                for(int i = 0 ; i  < jsonArray.length() ; i++ ) {
                    UserModel u = new UserModel();
                    JSONObject j = jsonArray.getJSONObject(i).getJSONObject("user_info");
                    u.setUser_id(j.getInt("user_id"));
                    u.setNickname(j.getString("nickname"));
                    u.setAvatar(j.getString("avatar"));
                    u.setSex(j.getInt("sex"));
                    u.setBirthday(j.getString("birthday"));
                    u.setIdentity(j.getInt("identity"));
                    datas.add(u);
                }
                // The layout manager and adapter are set after the loop finishes. Rows appear
                // together once every entry has parsed, and never if one entry fails.
                mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerview.setAdapter(new CommonRecyclerAdapter<UserModel>(this, datas, R.layout.item_followers) {
                    @Override
                    public void convert(ViewHolder holder, UserModel item) {
                        ImageView img = (ImageView) holder.getView(R.id.img_user);
                        View btn = holder.getView(R.id.btn);
                        // INVISIBLE rather than GONE keeps the button's space, so rows keep the
                        // same layout as on the followers screen.
                        btn.setVisibility(View.INVISIBLE);
                        if(!TextUtils.isEmpty(item.getAvatar())){
                            Glide.with(SubscribesActivity.this).load(item.getAvatar()).transform(new GlideRoundTransform(SubscribesActivity.this,10)).into(img);
                        }else{
                            img.setImageResource(R.drawable.default_avator);
                        }
                        holder.setText(R.id.tv_name, item.getNickname());
                        // Sex 1 gets one icon with a blue border, and every other value gets the
                        // other icon with a pink border.
                        holder.setImageResource(R.id.img_sex, item.getSex() ==1 ? R.drawable.nan: R.drawable.nv);
                        ImageView img_sex = (ImageView) holder.getView(R.id.img_sex);
                        img_sex.setBackgroundResource(item.getSex() ==1 ? R.drawable.tv_circle_bule_border : R.drawable.tv_circle_pink_border);

                        String birthday = item.getBirthday();
                        if(!TextUtils.isEmpty(birthday)){
                            // The age is the current year minus the first four characters of the
                            // birthday read as a number, so a birth year 30 below the current year
                            // shows "30岁". Unlike the age, which shows "未知" for an empty birthday,
                            // this calculation assumes the birthday begins with a four-digit year.
                            String birthYear = birthday.substring(0,4);
                            holder.setText(R.id.tv_age,(Integer.valueOf(DateUtil.getYear()) - Integer.parseInt(birthYear))+"岁");
                        }else{
                            holder.setText(R.id.tv_age, "未知");
                        }

                        // A nonzero admin flag overrides the identity tag. Otherwise identity 1
                        // gets one label and every other value gets the other.
                        if(item.getIs_community_admin() == 0){
                            holder.setText(R.id.tv_tag1,item.getIdentity() == 1 ? "患者" : "患者家属");
                        }else{
                            holder.setText(R.id.tv_tag1,"圈子管理员");
                        }

                    }
                });


            } else {
                // On a 401 the login screen is opened, and the server's message is still toasted.
                if(object.getInt("code") == 401){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this,object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike FriendDesActivity, a malformed or incomplete response also shows a generic
            // data-error toast here, besides printing the trace.
            ToastUtil.showShort(this, "数据异常");
        }
    }
}
