/*
 * Base fragment that inflates the shared refresh-and-list layout, binds its SmartRefreshLayout and
 * RecyclerView, and gives them the classic header and footer. Subclasses must call super.bindView
 * before using mRefresh or mRecyclerView, because both are lateinit.
 */
package com.weltelor.android.base

import android.view.View
import com.weltelor.android.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import android.support.v7.widget.RecyclerView

open class RefreshRecyclerFragment : BaseFragment(){
    protected lateinit var mRefresh:SmartRefreshLayout
    protected lateinit var mRecyclerView:RecyclerView
    override fun setLayoutId(): Int {
        return R.layout.fragment_refresh_recycler
    }

    override fun bindView(view: View) {
        mRefresh=view.findViewById(R.id.refresh)
        mRecyclerView=view.findViewById(R.id.recyclerview)
        mRefresh.setRefreshHeader(ClassicsHeader(mBaseActivity))
        mRefresh.setRefreshFooter(ClassicsFooter(mBaseActivity))
    }
}
