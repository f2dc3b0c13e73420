/*
 * Feedback screen: the confirm button takes the trimmed text from the input box and posts it as
 * {"content": text} with the stored token as a Bearer header. The reply's code decides the
 * outcome. Code 0 closes the screen with a success toast, 401 opens the login screen, and any
 * other code shows the server's message.
 */
package com.bj.wenwen.ui.activity.user;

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

public class RemarkActivity extends BaseSkinActivity{
    @ViewById(R.id.et_content)
    private EditText mEtContent;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_remark);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("意见反馈").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).builder();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.btn_ok)
    private void btnOkClick(){
        String contStr=mEtContent.getText().toString().trim();
        // Trimming first means input of only spaces, such as "   ", counts as empty and gets the
        // prompt instead of being sent.
        if (!TextUtils.isEmpty(contStr)){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("content",contStr);
                doPost(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            ToastUtil.showShort(this,"请输入您的宝贵意见");
        }
    }

    private void doPost(String s) {
        String url= UrlConfig.FEEDBACK;
        String token=(String)PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(this).url(url).postjson(s).addHeaders("Authorization","Bearer "+token).execute(new HttpCallBack<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The loading dialog shown here is dismissed on both error and success, before any
                // outcome is reported.
                showLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(RemarkActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                parseData(s);
            }
        });
    }

    private void parseData(String s) {
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject(s);
            if (jsonObject.getInt("code")==0){
                // The toast is shown after finish is called, so the success message is still
                // visible as the screen closes.
                finish();
                ToastUtil.showShort(this,"提交成功");
            }else {
                if (jsonObject.getInt("code")==401){
                    startActivityToTop(LoginActivity.class);
                }
                // For 401 the login screen is opened and the server's message is shown as well.
                ToastUtil.showShort(this,jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON, or lacks code or message, is reported with a
            // parse-error toast rather than silently ignored.
            ToastUtil.showShort(this,"数据解析错误");
        }
    }
}
