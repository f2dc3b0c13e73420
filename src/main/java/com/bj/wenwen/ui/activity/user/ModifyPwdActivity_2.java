/*
 * Completes a password change for a phone number already verified by SMS. The number and code
 * arrive as intent extras in initView. The confirm button checks the two typed passwords and posts
 * them with the number and code as JSON. parseData then reads the reply. The base activity runs
 * setContentView, initTitle, initView and initData before the user can click, so mobile and
 * messageCode are filled before btnOkClick reads them. On success the number is stored in
 * preferences before returning to the login screen.
 */
package com.bj.wenwen.ui.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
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

/**
 * Second step of changing the password. It takes the phone number and the SMS code from the
 * launching intent and submits a new password for that number; the server checks the code.
 */
public class ModifyPwdActivity_2 extends BaseSkinActivity {

    @ViewById(R.id.et_pwd1)
    public EditText mEtPwd1;
    @ViewById(R.id.et_pwd2)
    private EditText mEtPwd2;


    /**
     * These default to empty, but initView overwrites them with getStringExtra, which gives null
     * when the extra is absent. JSONObject.put with a null value removes the key instead of
     * storing it.
     */
    private String mobile = "";
    private String messageCode = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_modifypwd_2);
    }

    @Override
    protected void initTitle() {
        /**
         * 初始化头部
         */
        new DefaultNavigationBar.Builder(this)
                .setTitle("修改密码")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).builder();
    }

    @Override
    protected void initView() {
        mobile = getIntent().getStringExtra("mobile");
        messageCode = getIntent().getStringExtra("message_code");

    }

    @Override
    protected void initData() {

    }


    /**
     * 确认更改
     */
    @OnClick(R.id.btn_ok)
    private void btnOkClick() {
        // Both fields are trimmed, so a password of only spaces counts as empty, and leading or
        // trailing spaces never reach the server.
        String strPwd1 = mEtPwd1.getText().toString().trim();
        String strPwd2 = mEtPwd2.getText().toString().trim();
        if (TextUtils.isEmpty(strPwd1)) {
            ToastUtil.showShort(ModifyPwdActivity_2.this, "请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(strPwd2)) {
            ToastUtil.showShort(ModifyPwdActivity_2.this, "请输入确认密码");
            return;
        }
        // The comparison runs after trimming: "abc " and "abc" match and are sent as "abc".
        if (!strPwd1.equals(strPwd2)) {
            ToastUtil.showShort(ModifyPwdActivity_2.this, "两次输入的密码不一致");
            return;
        }

        // The body carries mobile_phone, message_code and password. getData is called inside the
        // try, so a failing put skips the request entirely.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile_phone", mobile);
            json.put("message_code", messageCode);
            json.put("password", strPwd1);
            getData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 修改密码-提交修改数据
     */
    private void getData(String param) {
        String url = UrlConfig.MODIFYPWD;
        // The loading dialog opened in onPreExecute is closed first in both onError and onSuccess,
        // so it never stays up after a reply or failure.
        HttpUtils.with(ModifyPwdActivity_2.this)
                .url(url)
                .postjson(param)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(ModifyPwdActivity_2.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String t) {
                        dismissLoadingDialog();
                        parseData(t);
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param t
     */
    private void parseData(String t) {
        try {
            JSONObject json = new JSONObject(t);
            int code = json.getInt("code");
            // Only code 0 counts as success. Any other code shows the server's message and keeps
            // the user here to retry. A reply that is not JSON or lacks "code" throws, and the
            // exception is only printed, so the user sees nothing after the dialog closes.
            if (code == 0) {
                //将手机号保存进SP,便于登录
                PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERMOBILE, mobile);
                Intent intent = new Intent(ModifyPwdActivity_2.this, LoginActivity.class);
                // CLEAR_TOP reuses a login activity already in the task and finishes those above
                // it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                ToastUtil.showShort(ModifyPwdActivity_2.this, json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
