// Stand-in for SmartRefreshLayout 1.0.x's OnRefreshListener (a pull-to-refresh container): called on a pull down.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
