/*
 * Shows an about screen whose only dynamic content is the installed app's version name, read from
 * the package manager during view setup. The title bar's left button closes the screen.
 */
package com.bj.wenwen.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;

public class AboutActivity extends BaseSkinActivity{

    @ViewById(R.id.tv_version)
    private TextView mTvVersion;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("关于")
                .setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).builder();
    }

    @Override
    protected void initView() {
        mTvVersion.setText("当前版本-"+obtainLocalVersion());
    }

    @Override
    protected void initData() {

    }

    /**
     * Looks up this app's own package info with no extra flags and returns its versionName. If the
     * lookup throws, the stack trace is printed and the empty default is returned, so the label
     * reads only the prefix.
     */
    private String obtainLocalVersion() {
        String appversion = "";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            appversion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return appversion;
    }
}
