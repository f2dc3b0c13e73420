/*
 * Lets the user edit their nickname and send it to the user-info update endpoint. The current
 * value arrives as the "nickname" extra. On confirm, the trimmed text is posted as JSON with the
 * stored token in a Bearer header. On success, the cached UserInfo object is updated and the new
 * name is returned to the caller through setResult; a 401 sends the user back to login.
 */
package com.bj.wenwen.ui.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.UserInfo;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModfiyNickNameActivity extends BaseSkinActivity {
    @ViewById(R.id.et_name)
    private EditText mEtName;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_modifynickname);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("修改昵称")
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
        // Shows whatever the caller passed; a missing extra leaves the field empty.
        String nickname = getIntent().getStringExtra("nickname");
        mEtName.setText(nickname);
    }


    @Override
    protected void initData() {

    }
    //确定按钮
    @OnClick(R.id.btn_ok)
    private void btnOkClick(){
        String name = mEtName.getText().toString().trim();
        // Input made only of spaces trims to empty and is rejected here.
        if(TextUtils.isEmpty(name)) ToastUtil.showShort(this,"昵称不能为空！");
        else {
            JSONObject json = new JSONObject();
            try {
                json.put("nickname",name);
                getData(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //修改个人昵称
    private void getData(String s) {
        String url = UrlConfig.COMPLETEUSERINFO;
        showLoadingDialog();
        // Falls back to an empty token, which gives the header "Bearer " with nothing after it.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(this)
                .url(url).postjson(s)
                .addHeaders("Authorization","Bearer "+ token)
                .execute(new HttpCallBack<String>() {


                    @Override
                    public void onError(Exception e) {
                        // A network error only closes the dialog; no message is shown and the
                        // screen stays open.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }

    private void parseData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if(object.getInt("code") == 0) {
                ToastUtil.showShort(this,"修改成功！");

                // The cached profile under "user_info" is changed in place and saved back, so the
                // stored copy matches the new nickname.
                UserInfo userInfo = (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
                userInfo.getData().getUser_info().setNickname(mEtName.getText().toString().trim());
                PreferencesUtil.getInstance().saveParam("user_info",userInfo);

                Intent intent = new Intent();
                // The caller gets the trimmed nickname back under the same "nickname" key it
                // passed in.
                intent.putExtra("nickname",mEtName.getText().toString().trim());
                setResult(RESULT_OK,intent);
                finish();
            } else {
                switch (object.getInt("code")) {
                    case 401:
                        // On 401 the login screen is brought to the top, and the toast below still
                        // shows the server's message.
                        startActivityToTop(LoginActivity.class);
                        break;
                }
                ToastUtil.showShort(this,object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
