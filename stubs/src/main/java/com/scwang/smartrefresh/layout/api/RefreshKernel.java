// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the layout as handed to a
// header when the header joins it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
