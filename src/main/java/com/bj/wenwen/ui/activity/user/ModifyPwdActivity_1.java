/*
 * First step of password reset: the user enters a phone number, requests an SMS code, and then
 * passes the number and code to the second step. Requesting a code checks the number, posts it to
 * the SMS endpoint and starts a 60-second countdown, which disables the request button and shows
 * the seconds left. The countdown is cancelled and the button restored when the request fails,
 * when the server answers with a nonzero code, when the user moves to the next step, and when the
 * activity is destroyed. The single timer in time is shared by all of these paths.
 */
package com.bj.wenwen.ui.activity.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.UrlConfig;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.RegexUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity_1 extends BaseSkinActivity {

    @ViewById(R.id.et_username)
    private EditText mEtUsername;
    @ViewById(R.id.et_code)
    private EditText mEtCode;
    @ViewById(R.id.tv_code)
    private TextView mTvCode;
    @ViewById(R.id.btn_next)
    private Button mBtnNext;
    /**
     * Created in initData, so it must exist before any click reaches getCode or btnNextClick, and
     * before onDestroy.
     */
    private TimeCount time;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_modifypwd_1);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("验证帐号")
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

    }

    @Override
    protected void initData() {
        // 60 000 ms in total, with one tick every 1 000 ms.
        time = new TimeCount(60 * 1000,1000);
    }

    //获取验证码
    @OnClick(R.id.tv_code)
    private void tvCodeClick(){
        getCode();
    }

    //点击下一步
    @OnClick(R.id.btn_next)
    private void btnNextClick(){
        String mobile = mEtUsername.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        // The checks run in order: empty number, then RegexUtil.isMobileExact, then empty code;
        // only the first failure is shown.
        if(TextUtils.isEmpty(mobile)) ToastUtil.showShort(this,"请输入已注册的手机号！");
        else if(!RegexUtil.isMobileExact(mobile)) ToastUtil.showShort(this,"无效手机号");
        else if(TextUtils.isEmpty(code)) ToastUtil.showShort(this,"请输入验证码");
        else {
            // The server checks the code when the new password is sent; a wrong one is refused there.
            time.cancel();
            // The button is reset because the timer was just stopped, so coming back from step two
            // allows a new request at once.
            mTvCode.setText("获取验证码");
            mTvCode.setClickable(true);
            Intent intent = new Intent(this,ModifyPwdActivity_2.class);
            intent.putExtra("mobile",mobile);
            intent.putExtra("message_code",code);
            startActivity(intent);
        }

    }

    //获取验证码
    private void getCode() {
        String mobile = mEtUsername.getText().toString().trim();
        if(TextUtils.isEmpty(mobile)) ToastUtil.showShort(this,"请输入已注册的手机号！");
        else if(!RegexUtil.isMobileExact(mobile)) ToastUtil.showShort(this,"无效手机号");
        else {
            JSONObject json = new JSONObject();
            try {
                json.put("mobile_phone",mobile);
                // The type is sent as the string "1", not as a number.
                json.put("type","1");
                LogUtil.getInstance().error("------" + json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getSmsCode(json.toString());
            // The countdown starts as soon as the request is sent, before any reply; the callbacks
            // below undo it on failure.
            time.start();
        }
    }

    /**
     *发送验证码
     */
    private void getSmsCode(String s) {
        String url = UrlConfig.SMSCODE;
        HttpUtils.with(this)
                .url(url)
                .postjson(s)
                .execute(new HttpCallBack<String>() {

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        // A network failure cancels the countdown and resets the label, so the
                        // user can try again right away.
                        time.cancel();
                        mTvCode.setText("获取验证码");
                        mTvCode.setClickable(true);
                        ToastUtil.showShort(ModifyPwdActivity_1.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        try {
                            JSONObject object = new JSONObject(result);
                            // Code 0 leaves the countdown running; any other code stops it and
                            // shows the server's message.
                            if(object.getInt("code") != 0) {
                                if(time != null) {
                                    time.cancel();
                                    mTvCode.setText("获取验证码");
                                    mTvCode.setClickable(true);
                                }
                                ToastUtil.showShort(ModifyPwdActivity_1.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks from writing to mTvCode after the screen is gone.
        time.cancel();
    }

    /**
     * Drives the code button's label: each tick disables the button and shows the whole seconds
     * left, and onFinish enables it again with a retry label.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mTvCode.setText("重新获取");
            mTvCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTvCode.setClickable(false);
            // Integer division drops the remainder; for example, 59 400 ms left shows "59秒".
            mTvCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
