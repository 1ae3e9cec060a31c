/*
 * Shows the user's system messages as a paged list with pull-to-refresh and load-more. The first
 * load and both gestures go through sendRequestForMessageLog, which sends user/message_log for
 * mCurrentPage with a page size of 10. The response handler reads mCurrentPage again to decide
 * whether to replace the list (page 1) or append to it. Tapping a row hands its action type and
 * value to PageJumpManager.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.assist.DividerItemDecoration;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.SystemMessage;
import com.weltelor.android.manager.PageJumpManager;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.adapter.SystemMessageAdapter;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.view.EmptyDataView;

import java.util.List;

// 系统消息
public class SystemMessageActivity extends BaseTopBarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SystemMessageAdapter mSystemMessageAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based page of the last request. Refresh resets it to 1, load-more raises it before
     * sending, and an empty or failed later page lowers it again, so it ends on the last page that
     * returned data.
     */
    private int mCurrentPage = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_system_message;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_6));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.system_message_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.system_message_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mBaseActivity, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divider_1);
        recyclerView.addItemDecoration(itemDecoration);
        mSystemMessageAdapter = new SystemMessageAdapter();
        recyclerView.setAdapter(mSystemMessageAdapter);
        mSystemMessageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SystemMessage systemMessage = (SystemMessage) adapter.getData().get(position);
                PageJumpManager.INSTANCE.jumpPage(systemMessage.getAction_type(), systemMessage.getAction_value());
            }
        });
        mSystemMessageAdapter.setOnLoadMoreListener(this, recyclerView);
        // Asks the adapter to turn load-more off while the rows do not fill the RecyclerView.
        mSystemMessageAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        sendRequestForMessageLog();
    }

    @Override
    public void onRefresh() {
        // Reset before sending, because both the request and its handler read the page number.
        mCurrentPage = 1;
        sendRequestForMessageLog();
    }

    private void sendRequestForMessageLog() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                List<SystemMessage> systemMessageList = ParseJsonUtils.jsonToList(netMessage.data, SystemMessage.class);
                // A null list and an empty list are both treated as no data.
                if (systemMessageList != null && systemMessageList.size() > 0) {
                    if (mCurrentPage == 1) {
                        // Page 1 replaces the data, so a refresh drops any pages loaded before it.
                        mSystemMessageAdapter.setNewData(systemMessageList);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        mSystemMessageAdapter.addData(systemMessageList);
                        mSystemMessageAdapter.loadMoreComplete();
                    }
                } else {
                    // When page 1 comes back empty, only the empty view is set. The adapter's data
                    // is not replaced here, so rows from an earlier load stay on screen.
                    if (mCurrentPage == 1) {
                        mSystemMessageAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                                .setEmptyImage(R.drawable.default_02)
                                .setEmptyText("暂无通知")
                                .create());
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Example: page 3 returns nothing, the number goes back to 2, and
                        // loadMoreEnd(true) ends load-more; passing true hides the footer.
                        mCurrentPage--;
                        mSystemMessageAdapter.loadMoreEnd(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // On error the existing data stays. The empty view only appears if the list is
                // empty.
                if (mCurrentPage == 1) {
                    mSystemMessageAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                            .setEmptyImage(R.drawable.default_03)
                            .setEmptyText("网络似乎出现了问题...")
                            .create());
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A later page that failed is asked for again from the footer, so none is
                    // skipped.
                    mCurrentPage--;
                    mSystemMessageAdapter.loadMoreFail();
                }
            }
        };
        // Page and size are sent as strings, with the size fixed at 10.
        WaApiManager.getInstance().sendRequest("user/message_log", loginSubscriber,
                HttpData.getSystemMessageData(RunTimeInfo.getInstance().getLoginToken(), String.valueOf(mCurrentPage), "10"));
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before sending because sendRequestForMessageLog reads the field; the handlers
        // lower it again on an empty or failed page.
        mCurrentPage++;
        sendRequestForMessageLog();
    }
}
