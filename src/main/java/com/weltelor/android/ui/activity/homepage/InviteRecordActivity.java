/*
 * Shows the user's invite history as a list of pages of 10, with pull-to-refresh and load-more.
 * mCurrentPage is the one piece of state shared by onRefresh, which resets it to 1,
 * onLoadMoreRequested, which increments it, and the request callback. The callback reads it to
 * decide whether to replace or append the list. It also decrements it when a later page comes back
 * empty or fails, so the counter stays on the last page that held data. init sets up the list and
 * asks for page 1.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请记录
 */
public class InviteRecordActivity extends BaseTopBarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private InviteRecordAdapter mInviteRecordAdapter;

    /**
     * One-based page number sent with each request; 1 means a fresh list.
     */
    private int mCurrentPage = 1;

    public InviteRecordActivity() {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_invite_record;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_11));

        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.invite_record_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.invite_record_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mBaseActivity, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divider_1);
        recyclerView.addItemDecoration(itemDecoration);
        mInviteRecordAdapter = new InviteRecordAdapter();
        recyclerView.setAdapter(mInviteRecordAdapter);
        // Load-more stays off while the items do not fill the RecyclerView, so a short first page
        // does not trigger a request for page 2.
        mInviteRecordAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        // Registers this activity's onLoadMoreRequested for the footer, tied to this RecyclerView.
        mInviteRecordAdapter.setOnLoadMoreListener(this, recyclerView);

        sendRequestForInviteRecordLog();

    }

    private List<InviteRecord> initData() {
        List<InviteRecord> inviteRecordList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            InviteRecord inviteRecord = new InviteRecord();
            inviteRecordList.add(inviteRecord);
        }

        return inviteRecordList;
    }

    private void sendRequestForInviteRecordLog() {
        MySubscriber loginSubscriber = new MySubscriber() {

            @Override
            public void onNext(NetMessage netMessage) {
                // A null result and an empty list are handled the same way, as "no records".
                List<InviteRecord> inviteRecordList = ParseJsonUtils.jsonToList(netMessage.data, InviteRecord.class);
                if (inviteRecordList != null && inviteRecordList.size() > 0) {
                    // Page 1 comes from init or a pull-to-refresh, so it replaces the list and
                    // stops the spinner. A later page is appended and the footer's loading state
                    // is ended.
                    if (mCurrentPage == 1) {
                        mInviteRecordAdapter.setNewData(inviteRecordList);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        mInviteRecordAdapter.addData(inviteRecordList);
                        mInviteRecordAdapter.loadMoreComplete();
                    }
                } else {
                    if (mCurrentPage == 1) {
                        // Clearing the data first makes the adapter show the empty view, which
                        // invites the user to invite friends.
                        mInviteRecordAdapter.setNewData(null);
                        mInviteRecordAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                                .setEmptyImage(R.drawable.default_06)
                                .setEmptyText("邀请好友双方均可获得60金币，快去邀请吧！")
                                .create());
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Example: with pages 1 and 2 shown, load-more sets the page to 3. An
                        // empty reply sets it back to 2 and ends load-more with true, so the end
                        // footer is hidden. A pull-to-refresh starts again from 1.
                        mCurrentPage--;
                        mInviteRecordAdapter.loadMoreEnd(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // An error on page 1 clears the list, shows the network-error view and stops the
                // refresh spinner; one on a later page keeps the pages already loaded.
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

        // The parameters come from getSystemMessageData, with the token, the current page as a
        // string and a fixed page size of "10".
        WaApiManager.getInstance().sendRequest("user/invite_log", loginSubscriber,
                HttpData.getSystemMessageData(RunTimeInfo.getInstance().getLoginToken(),
                        String.valueOf(mCurrentPage), "10"));
    }


    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, so the callback replaces the list instead
        // of appending to it.
        mCurrentPage = 1;
        sendRequestForInviteRecordLog();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is incremented before the request; the callback decrements it if this page is
        // empty or fails.
        mCurrentPage++;
        sendRequestForInviteRecordLog();
    }
}
