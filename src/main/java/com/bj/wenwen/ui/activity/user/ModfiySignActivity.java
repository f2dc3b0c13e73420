/*
 * Edits the user's signature and posts it to the same user-info update endpoint the nickname
 * screen uses. The current text arrives as the "sign" extra. The confirm button sends
 * {"signature": text} with the stored token in a Bearer header. On code 0 the new text goes back
 * to the caller under "sign" with RESULT_OK. Unlike the nickname screen, this one does not touch
 * the cached "user_info" object.
 */
package com.bj.wenwen.ui.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.TextUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModfiySignActivity extends BaseSkinActivity {
    @ViewById(R.id.et_name)
    private EditText mEtName;
    @ViewById(R.id.btn_ok)
    private Button mBtnOk;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_modifysign);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("用户签名")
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
        String sign = getIntent().getStringExtra("sign");
        mEtName.setText(sign);
    }

    @Override
    protected void initData() {

    }
    //确定按钮
    @OnClick(R.id.btn_ok)
    private void btnOkClick(){
        String sign = mEtName.getText().toString().trim();
        // Uses the base library's TextUtil, not Android's TextUtils; blank input after trimming
        // falls through to the toast in the else branch.
        if(!TextUtil.isEmpty(sign)) {
            JSONObject json = new JSONObject();
            try {
                json.put("signature",sign);
                updateData(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShort(this,"签名不能为空");
        }
    }

    private void updateData(String s) {
        String url = UrlConfig.COMPLETEUSERINFO;
        showLoadingDialog();
        // A missing token gives the header value "Bearer " on its own.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(this)
                .url(url).postjson(s)
                .addHeaders("Authorization","Bearer "+ token)
                .execute(new HttpCallBack<String>() {


                    @Override
                    public void onError(Exception e) {
                        // A failure only closes the loading dialog, with no toast.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }

    private void parseData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if(object.getInt("code") == 0) {
                ToastUtil.showShort(this,"修改成功！");
                Intent intent = new Intent();
                intent.putExtra("sign", mEtName.getText().toString().trim());
                setResult(RESULT_OK,intent);
                finish();
            } else {
                // 401 is the only code with its own handling: the login screen is brought to the
                // top, then the server message is shown, as for any nonzero code.
                switch (object.getInt("code")) {
                    case 401:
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
