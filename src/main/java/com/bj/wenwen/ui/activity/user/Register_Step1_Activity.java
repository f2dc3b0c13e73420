/*
 * Registers a phone-number account from one screen. The code button checks the number, posts an
 * SMS request and starts a 60-second countdown that locks the button. The next button posts
 * number, code and password; on code 0 it stores the returned token and opens step two. The
 * TimeCount timer and both request callbacks share mTvCode, and the failure paths cancel the timer
 * and restore the button's label and clickability. The timer is created in initData, so it exists
 * before any click handler or onDestroy touches it.
 */
package com.bj.wenwen.ui.activity.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.ui.activity.ProtocolActivity;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.RegexUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Step1_Activity extends BaseSkinActivity {

    @ViewById(R.id.et_username)
    private EditText mEtUsername;
    @ViewById(R.id.et_code)
    private EditText mEtCode;
    @ViewById(R.id.et_password)
    private EditText mEtPassword;

    @ViewById(R.id.tv_code)
    private TextView mTvCode;
    @ViewById(R.id.tv_f_pwd)
    private TextView mTvFPwd;

    private int flag = -1;
    private String msg_code = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initTitle() {
        /**
         * 初始化头部
         */
        new DefaultNavigationBar.Builder(this)
                .setTitle("注册")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).builder();
    }

    @Override
    protected void initView() {

    }


    /**
     * This is created once in initData and reused by start, cancel and onDestroy. Calling start
     * after a cancel begins a fresh 60-second count.
     */
    private TimeCount time;

    @Override
    protected void initData() {
        //初始化计时器
        time = new TimeCount(60000, 1000);
    }

    /**
     * 获取验证码点击事件
     */
    @OnClick(R.id.tv_code)
    private void tvCodeClick() {
        // The number is checked twice: empty gets one prompt, and a non-empty value failing
        // RegexUtil.isMobileExact gets another. No request is sent in either case, and the
        // countdown does not start.
        String mobile = mEtUsername.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort(Register_Step1_Activity.this, "请输入要注册的手机号！");
            return;
        }
        if (!RegexUtil.isMobileExact(mobile)) {
            ToastUtil.showShort(Register_Step1_Activity.this, "无效手机号");
            return;
        }
        // The body carries the phone number and a fixed type value of "0" as a string.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile_phone", mobile);
            json.put("type", "0");
            LogUtil.getInstance().error("------" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSMSData(json.toString());
        // The countdown starts as soon as the request is sent, without waiting for the reply. A
        // network failure or a non-zero code resets it.
        time.start();//开始计时
    }

    /**
     * 获取验证码接口数据
     */
    private void getSMSData(String param) {
        String url = UrlConfig.SMSCODE;
        HttpUtils.with(Register_Step1_Activity.this)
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
                        // On network failure the timer is cancelled and the label restored, so the
                        // user can ask again at once instead of waiting out the countdown.
                        time.cancel();
                        mTvCode.setText("获取验证码");
                        mTvCode.setClickable(true);
                        ToastUtil.showShort(Register_Step1_Activity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String t) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(t);
                            int code = json.getInt("code");
                            // Code 0 needs no action here because the countdown is already
                            // running. Any other code undoes it as onError does and shows the
                            // server's message.
                            if (code != 0) {
                                if (time != null) {
                                    time.cancel();
                                    mTvCode.setText("获取验证码");
                                    mTvCode.setClickable(true);
                                }
                                ToastUtil.showShort(Register_Step1_Activity.this, json.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 用户注册协议
     */
    @OnClick(R.id.tv_protocol)
    private void tvProtocolClick() {
        //用户注册协议
        startActivity(ProtocolActivity.class);

    }

    /**
     * 下一步
     */
    @OnClick(R.id.btn_next)
    private void btnNextClick() {
        // Unlike the code button, this handler only checks for empty fields; the number is not run
        // through the mobile regex here.
        String username = mEtUsername.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort(Register_Step1_Activity.this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(Register_Step1_Activity.this, "请输入验证码");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(Register_Step1_Activity.this, "请输入密码");
            return;
        }

        // The countdown is stopped and the button reset before the request is sent, so after a
        // failed registration a fresh code can be requested right away. The phone number is also
        // saved to preferences before the server answers, so it is stored even when registration
        // fails.
        time.cancel();
        mTvCode.setText("获取验证码");
        mTvCode.setClickable(true);
        //保存手机号到SP中
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERMOBILE, username);

        JSONObject json = new JSONObject();
        try {
            json.put("mobile_phone", username);
            json.put("message_code", code);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        flag = 1;
        doRegister(json.toString());
    }

    /**
     * 注册账号
     * @param param
     */
    private void doRegister(String param) {
        String url = UrlConfig.USERREGISTER;
        HttpUtils.with(Register_Step1_Activity.this)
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
                        ToastUtil.showShort(Register_Step1_Activity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String t) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject(t);
                            int code = json.getInt("code");
                            // Success expects a data object holding token. If either is missing,
                            // getJSONObject or getString throws, the exception is only printed and
                            // step two never opens.
                            if (code == 0) {
                                JSONObject data = json.getJSONObject("data");
                                String token = data.getString("token");
                                //保存
                                PreferencesUtil.getInstance().saveParam(PreferencesConfig.USERTOKEN, token);
                                // Step two reads this saved token for its Bearer header, so the
                                // save has to come before this start.
                                startActivity(Register_Step2_Activity.class);

                            } else {
                                ToastUtil.showShort(Register_Step1_Activity.this, json.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @OnClick(R.id.btn_login)
    private void btnLoginClick() {
        // The timer is stopped before leaving so no tick writes to mTvCode afterwards; onDestroy
        // cancels it again, which a CountDownTimer allows.
        time.cancel();
        Intent intent = new Intent(Register_Step1_Activity.this, LoginActivity.class);
        // CLEAR_TOP reuses a login activity already in the task and drops those above it; finish
        // closes this screen in case none was there.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps pending ticks or onFinish from updating views of a finished
        // activity.
        time.cancel();
    }

    /**
     * 验证码倒计时组件
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the full 60 seconds pass, the label changes to the re-request text and the
            // button becomes clickable again.
            mTvCode.setText("重新获取");
            mTvCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is cleared on every tick, which keeps the button locked for the whole
            // countdown. Only onFinish, a failed request or the next button re-enables it.
            mTvCode.setClickable(false);
            // Whole seconds come from integer division: 42800 ms left shows 42秒.
            mTvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
