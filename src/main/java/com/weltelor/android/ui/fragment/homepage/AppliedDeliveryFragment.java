/*
 * Lists the user's toy orders in a pull-to-refresh, paged RecyclerView. mCurrentPage is the state
 * everything shares: bindView loads page 1, onRefresh resets it to 1, onLoadMoreRequested
 * increments it, and sendRequestForToyOrders asks "toy/orders" for that page, 10 orders at a time,
 * with the login token. The reply handler uses the page number to decide whether to replace the
 * list and stop the spinner or append and close the footer. An empty or failed later page moves
 * the counter back. Tapping an order opens its details, and tapping a child view opens its express
 * link in a web view.
 */
package com.weltelor.android.ui.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.assist.DividerItemDecoration;
import com.weltelor.android.base.BaseFragment;
import com.weltelor.android.bean.Order;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.WebViewActivity;
import com.weltelor.android.ui.activity.homepage.OrderDetailActivity;
import com.weltelor.android.ui.adapter.AppliedDeliveryAdapter;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.view.EmptyDataView;

import java.util.List;

public class AppliedDeliveryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The 1-based page that the next request asks for. It is raised before a load-more request and
     * lowered again if that page brings nothing.
     */
    private int mCurrentPage = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private AppliedDeliveryAdapter mAppliedDeliveryAdapter;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_applied_delivery;
    }

    @Override
    public void bindView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.applied_delivery_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.applied_delivery_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mBaseActivity, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divider_8);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLayoutManager(linearLayoutManager);
        mAppliedDeliveryAdapter = new AppliedDeliveryAdapter(mBaseActivity);
        recyclerView.setAdapter(mAppliedDeliveryAdapter);

        mAppliedDeliveryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The position indexes the adapter's current data, so it matches whatever pages
                // are loaded.
                Order order = (Order) baseQuickAdapter.getData().get(position);
                Intent intent = new Intent(mBaseActivity, OrderDetailActivity.class);
                intent.putExtra("order_id", order.getOrder_id());
                startActivity(intent);
            }
        });

        mAppliedDeliveryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Order order = (Order) baseQuickAdapter.getData().get(position);
                // The express link goes inside a nested Bundle under "bundle", not as a direct
                // extra.
                Intent intent = new Intent(mBaseActivity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", order.getExpress_link());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        // Keeps the load-more footer from firing while the loaded items do not fill the
        // RecyclerView.
        mAppliedDeliveryAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        mAppliedDeliveryAdapter.setOnLoadMoreListener(this, recyclerView);

        // The first load, with mCurrentPage still at 1.
        sendRequestForToyOrders();
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the reply replace the whole list instead of appending.
        mCurrentPage = 1;
        sendRequestForToyOrders();
    }

    private void sendRequestForToyOrders() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // A null or empty parse counts as no orders.
                List<Order> orderList = ParseJsonUtils.jsonToList(netMessage.data, Order.class);
                if (orderList != null && orderList.size() > 0) {
                    if (mCurrentPage == 1) {
                        // Page 1 replaces the data and stops the pull-to-refresh spinner. Later
                        // pages append and close the footer's loading state.
                        mAppliedDeliveryAdapter.setNewData(orderList);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        mAppliedDeliveryAdapter.addData(orderList);
                        mAppliedDeliveryAdapter.loadMoreComplete();
                    }
                } else {
                    if (mCurrentPage == 1) {
                        // Clears any previously shown orders before showing the empty view.
                        mAppliedDeliveryAdapter.setNewData(null);
                        mAppliedDeliveryAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                                .setEmptyImage(R.drawable.default_02)
                                .setEmptyText("什么都还没有呐，再去试试手气！")
                                .create());
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // The page that came back empty is not counted. For example, after pages 1
                        // and 2, a load-more asks for 3. If it is empty, the counter returns to 2
                        // and load-more ends.
                        mCurrentPage--;
                        mAppliedDeliveryAdapter.loadMoreEnd(true);
                    }
                }
            }

            // A failure on page 1 clears the list, shows the network error view and stops the
            // refresh spinner. One on a later page keeps the pages already loaded.
            @Override public void onError(Throwable e) {
                super.onError(e);
                if (mCurrentPage == 1) {
                    mAppliedDeliveryAdapter.setNewData(null);
                    mAppliedDeliveryAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                            .setEmptyImage(R.drawable.default_03)
                            .setEmptyText("网络似乎出现了问题...").create());
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A later page that failed is asked for again from the footer, so none is
                    // skipped.
                    mCurrentPage--;
                    mAppliedDeliveryAdapter.loadMoreFail();
                }
            }
        };

        // Page number and page size are both sent as strings. The size is fixed at "10".
        WaApiManager.getInstance().sendRequest("toy/orders", loginSubscriber,
                HttpData.getToyOrdersData(RunTimeInfo.getInstance().getLoginToken(),
                        String.valueOf(mCurrentPage),
                        "10"));
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request so the handler sees the new page as a later page and
        // appends.
        mCurrentPage++;
        sendRequestForToyOrders();
    }
}
