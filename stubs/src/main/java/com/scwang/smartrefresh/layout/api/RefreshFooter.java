// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the view shown below the
// content while it is pulled up to load more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshFooter {
    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
