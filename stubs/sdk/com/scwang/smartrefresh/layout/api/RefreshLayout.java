// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout (a pull-to-refresh container): what a listener may call back.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadmore();
}
