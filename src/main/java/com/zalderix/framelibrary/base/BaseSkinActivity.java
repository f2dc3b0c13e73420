/*
 * Base activity that fixes the order of its subclass hooks in onCreate. It also offers helpers to
 * start activities and to show and hide one loading dialog per activity. Injection needs the
 * content view to be set first, and initTitle runs after injection so a title bar such as
 * DefaultNavigationBar can be inserted into the finished content view.
 */
package com.zalderix.framelibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalderix.baselibrary.ioc.ViewUtils;

/**
 * 类描述：Activity 基类：setContentView() → 注入 → initTitle() → initView() → initData()
 */
public abstract class BaseSkinActivity extends AppCompatActivity {

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // Runs after setContentView so the view hierarchy it works on already exists.
        ViewUtils.inject(this);
        initTitle();
        initView();
        initData();
    }

    protected abstract void setContentView();

    protected abstract void initTitle();

    protected abstract void initView();

    protected abstract void initData();

    protected void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void startActivityToTop(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        // CLEAR_TOP: if the target is already in the task, the activities above it are finished
        // and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void showLoadingDialog() {
        // show returns the instance it used, and that instance is stored for reuse on later calls
        // and for dismissLoadingDialog.
        mLoadingDialog = LoadingDialog.show(this, mLoadingDialog);
    }

    protected void dismissLoadingDialog() {
        LoadingDialog.dismiss(mLoadingDialog);
    }
}
