/*
 * Drives a paged list on top of the pull-to-refresh list screen. bindView takes the adapter from
 * the subclass, wires the refresh and load-more gestures, and sends the first request. Each
 * request posts the login token, the current page and the number of rows already loaded, plus any
 * fields the subclass adds, to the subclass's URL path. The reply is parsed into the type argument
 * T and appended to the adapter. currentPage moves forward only when a page returns rows, so an
 * empty reply can be asked for again.
 */
package com.weltelor.android

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltelor.android.base.RefreshRecyclerFragment
import com.weltelor.android.network.HttpData
import com.weltelor.android.network.NetMessage
import com.weltelor.android.network.WaApiManager
import com.weltelor.android.network.rxJava.MySubscriber
import com.weltelor.android.utils.ParseJsonUtils
import java.lang.reflect.ParameterizedType

abstract class RefreshPageFragment<T> :RefreshRecyclerFragment(){
    lateinit var mAdapter:BaseQuickAdapter<T,out BaseViewHolder>
    /**
     * The 1-based page sent with the next request; it is reset to 1 on refresh and raised by one
     * after each non-empty page.
     */
    var currentPage=1

    abstract fun initAdapter():BaseQuickAdapter<T,out BaseViewHolder>
    abstract fun getUrlPath():String
    abstract fun addPostExtraData(map: HashMap<String, String>)
    abstract fun dontHaveAnyData()
    override fun bindView(view: View) {
        super.bindView(view)
        mAdapter=initAdapter()
        mRecyclerView.layoutManager=LinearLayoutManager(mBaseActivity)
        mRefresh.setEnableRefresh(true).setEnableLoadmore(true).setOnRefreshListener { it->
            mAdapter.setNewData(null)
            // Because the data was cleared just above, the next request sends page 1 with a
            // loaded-row count of 0.
            currentPage=1
            sendRequestForData()
        }.setOnLoadmoreListener { it->
            sendRequestForData()
        }
        sendRequestForData()
    }
    open fun sendRequestForData(){
        val map=HttpData.getPageData(RunTimeInfo.getInstance().loginToken,currentPage.toString(),mAdapter.data.size.toString())
        addPostExtraData(map)
        WaApiManager.getInstance().sendRequest(getUrlPath(),object :MySubscriber(){
            override fun onNext(netMessage: NetMessage) {
                // Skips all UI work when the host activity has been destroyed, because the reply
                // can arrive after the screen has closed.
                if(mBaseActivity!=null&&!mBaseActivity.isDestroyed) {
                    mRefresh.finishLoadmore().finishRefresh()
                    // Entity class comes from the concrete subclass's type argument
                    val type= this@RefreshPageFragment.javaClass.genericSuperclass as ParameterizedType
                    // The subclass must extend RefreshPageFragment directly with a real class as
                    // its argument, such as RefreshPageFragment<CoinBill>; otherwise these casts
                    // throw.
                    val clazz=type.actualTypeArguments[0] as Class<T>
                    val data= ParseJsonUtils.jsonToList(netMessage.data,clazz)
                    // An empty first page hands off to dontHaveAnyData. An empty later page shows
                    // a no-more-data toast and leaves currentPage unchanged.
                    if(data.size==0){
                        if(currentPage==1){
                            dontHaveAnyData()
                            return
                        }
                        else{
                            Toast.makeText(mBaseActivity,"没有更多数据了",Toast.LENGTH_SHORT).show()
                        }
                    }
                    if(data.size>0){
                        mAdapter.addData(data)
                        currentPage++
                    }
                }
            }
        },map)
    }
}
