package com.zalderix.baselibrary.navigationbar;

/**
 * 类描述：NavigationBar 接口
 */
public interface INavigationBar {
    //绑定布局
    int bindLayoutId();

    //View 应用
    void applyView();
}
