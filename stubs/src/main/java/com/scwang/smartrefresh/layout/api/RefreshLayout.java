// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the pull-to-refresh
// layout as its listeners and headers see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout finishRefresh();
}
