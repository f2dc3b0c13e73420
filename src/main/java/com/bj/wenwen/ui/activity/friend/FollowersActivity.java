/*
 * Lists the followers of the user whose id arrives as the "userId" intent extra, under a
 * navigation bar titled as a followers list. initView reads that id, and initData uses it, so
 * initView must run first. initData fetches the user's followers endpoint while showing a loading
 * dialog. parseData turns each entry's user_info object into a UserModel, then attaches a
 * RecyclerView adapter that draws avatar, name, sex, age and role tags. A 401 response sends the
 * user to the login screen.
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

/**
 * 粉丝列表
 */

public class FollowersActivity extends BaseSkinActivity {
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    /**
     * Stays -1 when the extra is missing, which gives the request path "user/-1/followers".
     */
    private int userId = -1;
    /**
     * Holds the parsed followers. parseData appends to this list without clearing it first.
     */
    private List<UserModel> datas = new ArrayList<>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_followers);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("粉丝列表")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .builder();
    }

    @Override
    protected void initView() {
        userId = getIntent().getIntExtra("userId", -1);
    }

    @Override
    protected void initData() {
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        showLoadingDialog();
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        String url = UrlConfig.ROOT + "user/" + userId + "/followers";
        HttpUtils.with(this)
                .url(url)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }

    /**
     * Expects {"code", "data": {"lists": [{"user_info": {...}}]}}. A missing key or a wrong type
     * throws JSONException, which is only printed. Entries parsed before the failure stay in
     * datas, but no adapter is attached, so the list stays empty on screen.
     */
    private void parseData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.getInt("code") == 0) {
                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("lists");
                for (int i = 0; i < jsonArray.length(); i++) {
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
                // The adapter is attached only after every entry has been added to datas, so the
                // list renders once with all items.
                mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerview.setAdapter(new CommonRecyclerAdapter<UserModel>(this, datas, R.layout.item_followers) {
                    @Override
                    public void convert(ViewHolder holder, UserModel item) {
                        ImageView img = (ImageView) holder.getView(R.id.img_user);
                        // The follow button of each row is hidden on this screen.
                        holder.getView(R.id.btn).setVisibility(View.INVISIBLE);
                        // An empty avatar URL falls back to the bundled default image instead of a
                        // Glide load.
                        if (!TextUtils.isEmpty(item.getAvatar())) {
                            Glide.with(FollowersActivity.this).load(item.getAvatar())
                                    .transform(new GlideRoundTransform(FollowersActivity.this, 10))
                                    .into(img);
                        } else {
                            img.setImageResource(R.drawable.default_avator);
                        }
                        holder.setText(R.id.tv_name, item.getNickname());
                        // A sex of 1 gets the male icon and a blue border; any other value gets
                        // the female icon and a pink border.
                        holder.setImageResource(R.id.img_sex, item.getSex() == 1 ? R.drawable.nan : R.drawable.nv);
                        ImageView img_sex = (ImageView) holder.getView(R.id.img_sex);
                        img_sex.setBackgroundResource(item.getSex() == 1 ? R.drawable.tv_circle_bule_border : R.drawable.tv_circle_pink_border);
                        String birthday = item.getBirthday();
                        if (!TextUtils.isEmpty(birthday)) {
                            // The age is the current year from DateUtil minus the first four
                            // characters of the birthday. Month and day are ignored, so the shown
                            // age can be one year above the exact age.
                            String birthYear = birthday.substring(0, 4);
                            holder.setText(R.id.tv_age, Integer.valueOf(DateUtil.getYear()) - Integer.parseInt(birthYear) + "岁");
                        } else {
                            holder.setText(R.id.tv_age, "未知");
                        }
                        // Non-admins get an identity tag: 1 is shown as patient, and any other
                        // value as a patient's family member. Admins always get the circle
                        // administrator label.
                        if (item.getIs_community_admin() == 0) {
                            holder.setText(R.id.tv_tag1, item.getIdentity() == 1 ? "患者" : "患者家属");
                        } else {
                            holder.setText(R.id.tv_tag1, "圈子管理员");
                        }
                    }
                });

            } else {
                // Every non-zero code shows the server's message, and 401 also opens the login
                // screen.
                if (object.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, object.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
