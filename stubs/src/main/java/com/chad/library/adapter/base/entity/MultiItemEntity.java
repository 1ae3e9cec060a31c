// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): an item that
// picks its own row layout in a BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
