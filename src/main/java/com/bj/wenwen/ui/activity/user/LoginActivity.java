/*
 * Handles phone-and-password login and sends the user to a screen chosen by the server's result
 * code. A click on the login button trims both fields, checks that neither is empty, saves the
 * mobile number and posts JSON to the login URL. parsaData then reads the response, stores the
 * returned token and opens the main screen or a registration step. initData reads the saved number
 * back to prefill the next visit, and two links lead to password reset and to registration.
 */
package com.bj.wenwen.ui.activity.user;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;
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

public class LoginActivity extends BaseSkinActivity {

    @ViewById(R.id.et_username)
    private EditText mEtUsername;
    @ViewById(R.id.et_password)
    private EditText mEtPassword;
    @ViewById(R.id.tv_f_pwd)
    private TextView mTvFPwd;
    @ViewById(R.id.tv_go_register)
    private TextView mTvGoRegister;
    @ViewById(R.id.btn_login)
    private Button mBtnLogin;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("登录")
                .hideLeftIcon()
                .builder();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Prefills the phone field with the number from the last login attempt, whether or not
        // that attempt succeeded.
        String moile = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERMOBILE,"");
        if(!TextUtils.isEmpty(moile)) mEtUsername.setText(moile);
    }

    //登录操作
    @OnClick(R.id.btn_login)
    private void btnLoginClick(){
        String mobile = mEtUsername.getText().toString().trim();
        String pwd = mEtPassword.getText().toString().trim();
        // checkVaue only tests for empty text; it does not check the number's format.
        if(checkVaue(mobile,pwd)) {

            doLogin(mobile,pwd);
        }
    }

    private void doLogin(String mobile ,String pwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile_phone",mobile);
            json.put("password",pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The number is saved before the request is sent, so it is remembered even when the login
        // fails or the network errors.
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERMOBILE,mobile);
        HttpUtils.with(this).url(UrlConfig.USERLOGIN).postjson(json.toString()).execute(new HttpCallBack<String>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // This loading dialog is closed again in both onError and onSuccess.
                showLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(LoginActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                parsaData(result);
            }
        });

    }

    private void parsaData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Any JSONException, such as a missing data or token field, is caught below and only
            // logged, so the rest of that branch is skipped. For example, code 0 without "data"
            // shows no toast and stays on this screen.
            switch (object.getInt("code")){
                case 0://登录成功
                    // The token is stored first because the profile screens read USERTOKEN to
                    // build their Bearer header.
                    PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERTOKEN,object.getJSONObject("data").getString("token"));
                    ToastUtil.showShort(this, "登录成功");
                    finish();
                    //统计登录用户
                    MobclickAgent.onProfileSignIn((String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERMOBILE,""));
                    startActivityToTop(MainActivity.class);
                    break;
                case 1030://信息未完善
                    ToastUtil.showShort(this,"用户信息未完善");
                    PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERTOKEN,object.getJSONObject("data").getString("token"));
                    // Unlike code 1031, this branch keeps the login screen open under step two.
                    startActivity(Register_Step2_Activity.class);
                    break;
                case 1031:
                    PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERTOKEN,object.getJSONObject("data").getString("token"));
                    startActivity(Register_Step3_Activity.class);
                    finish();
                    break;
                default:
                    // Any other code shows the server's message text.
                    ToastUtil.showShort(this, object.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a toast and returns false for the first empty field it finds, checking the phone
     * before the password.
     */
    private boolean checkVaue(String mobile, String pwd) {
        if(TextUtils.isEmpty(mobile)){
            ToastUtil.showShort(this,"请输入手机号");
            return false;
        }
        if(TextUtils.isEmpty(pwd)) {
            ToastUtil.showShort(this,"输入密码");
            return false;
        }
        return true;
    }

    //跳转到修改密码界面
    @OnClick(R.id.tv_f_pwd)
    private void tvFPwdClick(){
        startActivity(ModifyPwdActivity_1.class);
    }
    //用户注册
    @OnClick(R.id.tv_go_register)
    private void tvGoRegisterClick(){
        startActivity(Register_Step1_Activity.class);
    }

}
