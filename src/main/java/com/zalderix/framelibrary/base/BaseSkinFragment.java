/*
 * Base fragment that inflates its layout without attaching it, injects views against that root and
 * runs initView and initData before returning it. Like BaseSkinActivity, it also offers helpers to
 * start activities and to show and hide a loading dialog, bound to the hosting activity.
 */
package com.zalderix.framelibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalderix.baselibrary.ioc.ViewUtils;

/**
 * 类描述：Fragment 基类：inflate getLayoutId() → 注入 → initView() → initData()
 */
public abstract class BaseSkinFragment extends Fragment {

    private LoadingDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View root = inflater.inflate(getLayoutId(), container, false);
        // The root is passed in because getView() still returns null until onCreateView has
        // returned.
        ViewUtils.inject(root, this);
        initView();
        initData();
        return root;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected void startActivity(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    protected void startActivityToTop(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void showLoadingDialog() {
        // When getActivity() is null, show returns the previous instance unchanged and nothing is
        // shown.
        mLoadingDialog = LoadingDialog.show(getActivity(), mLoadingDialog);
    }

    protected void dismissLoadingDialog() {
        LoadingDialog.dismiss(mLoadingDialog);
    }
}
