// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): how a header moves; this
// layout moves it with the content (Translate).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
