/*
 * Shows the user's invite and claim records as a paged list with pull-to-refresh and load-more.
 * The first load, refresh and load-more all call sendRequestForWelfareLog, which posts
 * user/welfare_log for mCurrentPage with a page size of 10 and reuses the system-message parameter
 * builder. The handler uses mCurrentPage to choose between replacing and appending. Rows have no
 * click action.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.assist.DividerItemDecoration;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.InviteRecord;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.adapter.InviteRecordAdapter;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.view.EmptyDataView;

import java.util.List;

// 领取记录界面
public class WelfareListActivity extends BaseTopBarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private InviteRecordAdapter mInviteRecordAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based page of the last request. Load-more raises it before sending, and an empty or failed
     * later page lowers it, so it names the last page that produced rows.
     */
    private int mCurrentPage = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_welfare_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_20));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.welfare_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.welfare_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mBaseActivity, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divider_1);
        recyclerView.addItemDecoration(itemDecoration);
        mInviteRecordAdapter = new InviteRecordAdapter();
        recyclerView.setAdapter(mInviteRecordAdapter);
        // Asks the adapter to turn load-more off while the rows do not fill the RecyclerView.
        mInviteRecordAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        mInviteRecordAdapter.setOnLoadMoreListener(this, recyclerView);
        sendRequestForWelfareLog();
    }

    private void sendRequestForWelfareLog() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                List<InviteRecord> inviteRecordList = ParseJsonUtils.jsonToList(netMessage.data, InviteRecord.class);
                // A null list and an empty list both count as no more data.
                if (inviteRecordList != null && inviteRecordList.size() > 0) {
                    if (mCurrentPage == 1) {
                        // Page 1 replaces everything, so a refresh drops earlier pages.
                        mInviteRecordAdapter.setNewData(inviteRecordList);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        mInviteRecordAdapter.addData(inviteRecordList);
                        mInviteRecordAdapter.loadMoreComplete();
                    }
                } else {
                    if (mCurrentPage == 1) {
                        // The list is cleared first, so the empty view shows even if rows from an
                        // earlier load were present.
                        mInviteRecordAdapter.setNewData(null);
                        mInviteRecordAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                                .setEmptyImage(R.drawable.default_01)
                                .setEmptyText("暂时没有任何领取记录！")
                                .create());
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Example: page 2 returns nothing, the number falls back to 1, and
                        // loadMoreEnd(true) ends load-more with the footer hidden; a later refresh
                        // starts from 1 again.
                        mCurrentPage--;
                        mInviteRecordAdapter.loadMoreEnd(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // On page 1 the list is cleared so the network-error empty view shows, and the
                // refresh spinner stops; a later page keeps the pages already loaded.
                if (mCurrentPage == 1) {
                    mInviteRecordAdapter.setNewData(null);
                    mInviteRecordAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                            .setEmptyImage(R.drawable.default_03)
                            .setEmptyText("网络似乎出现了问题...")
                            .create());
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A later page that failed is asked for again from the footer, so none is
                    // skipped.
                    mCurrentPage--;
                    mInviteRecordAdapter.loadMoreFail();
                }
            }
        };
        // Page and size are sent as strings through HttpData.getSystemMessageData, with the size
        // fixed at 10.
        WaApiManager.getInstance().sendRequest("user/welfare_log", loginSubscriber,
                HttpData.getSystemMessageData(RunTimeInfo.getInstance().getLoginToken(), String.valueOf(mCurrentPage), "10"));

    }

    @Override
    public void onRefresh() {
        // Reset before the request, because both the request and its handler read it.
        mCurrentPage = 1;
        sendRequestForWelfareLog();
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before sending so the request asks for the next page; the handlers lower it on an
        // empty or failed page.
        mCurrentPage++;
        sendRequestForWelfareLog();
    }
}
