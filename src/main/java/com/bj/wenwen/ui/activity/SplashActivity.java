/*
 * Shows a full-screen splash for one second, then opens the main screen if the saved login flag is
 * set, or the login screen otherwise. It then finishes itself so back does not return to it.
 */
package com.bj.wenwen.ui.activity;

import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.utils.PreferencesUtil;

/**
 * @Description: 启动页面
 */
public class SplashActivity extends BaseSkinActivity {
    private Handler handler;

    @Override
    protected void setContentView() {
        // The no-title feature must be requested before the layout is set, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initView() {
        handler = new Handler();
        boolean isLogin= (boolean) PreferencesUtil.getInstance().getParam(PreferencesConfig.ISLOGIN,false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLogin){
                    startActivity(MainActivity.class);
                }else {
                    startActivity(LoginActivity.class);
                }

                finish();
            }
        }, 1000);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending callbacks keeps the delayed navigation from firing after the splash
        // has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
