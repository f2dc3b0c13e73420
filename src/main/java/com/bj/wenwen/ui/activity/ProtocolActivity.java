/*
 * Shows the static layout activity_protocol under a titled navigation bar whose left button closes
 * the screen. initView and initData are empty because the layout needs no setup in code.
 */
package com.bj.wenwen.ui.activity;

import android.view.View;

import com.bj.wenwen.R;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;

/**
 * The user agreement that registration links to.
 */
public class ProtocolActivity extends BaseSkinActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("用户注册协议")
                .setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever screen started this one.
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
}
