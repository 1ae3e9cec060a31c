/*
 * Shows one order's details. It reads "order_id" from the intent, requests that order, and
 * updateView fills the post time, address, status, courier fields and doll list from the parsed
 * Order. The status value chooses the status label and whether the three courier layouts are
 * visible. The logistics and copy buttons get their listeners only once the order has arrived.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.Order;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.WebViewActivity;
import com.weltelor.android.ui.adapter.LogisticsAdapter;
import com.weltelor.android.ui.adapter.OrderDeliveryAdapter;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.utils.UIUtils;

public class OrderDetailActivity extends BaseTopBarActivity {

    /**
     * Reuses OrderDeliveryAdapter to list the dolls in the order.
     */
    private RecyclerView mOrderDeliveryRecyclerView;

    private OrderDeliveryAdapter mOrderDeliveryAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_order_detail;
    }

    private LogisticsAdapter mLogisticsAdapter;

    private TextView mCheckLogistical;

    private TextView mPostTime;

    private TextView mOrderAddress;

    private TextView mOrderStatus;

    private TextView mExpressNo;

    private TextView mExpress;

    private TextView mCopyAction;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_15));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                OrderDetailActivity.this.onBackPressed();
            }
        });
        mPostTime = (TextView) findViewById(R.id.detail_post_time);
        mOrderAddress = (TextView) findViewById(R.id.detail_order_address);
        mOrderStatus = (TextView) findViewById(R.id.detail_order_address);
        // Falls back to 0 when the intent carries no order id, and that 0 is still sent in the
        // request.
        long order_id = getIntent().getLongExtra("order_id", 0);
        mOrderStatus = (TextView) findViewById(R.id.detail_order_status);
        mExpressNo = (TextView) findViewById(R.id.detail_express_no);
        mExpress = (TextView) findViewById(R.id.detail_express);
        mCheckLogistical = (TextView) findViewById(R.id.detail_check_logistical);
        mCopyAction = (TextView) findViewById(R.id.copy_action);

        mOrderDeliveryRecyclerView = (RecyclerView) findViewById(R.id.caught_doll_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        mOrderDeliveryRecyclerView.setLayoutManager(linearLayoutManager);
        mOrderDeliveryAdapter = new OrderDeliveryAdapter(mBaseActivity);
        mOrderDeliveryRecyclerView.setAdapter(mOrderDeliveryAdapter);

        // The id is sent as a string; the views keep their layout defaults until the response
        // reaches updateView.
        sendRequestForOrderDetail(String.valueOf(order_id));
    }

    private void updateView(final Order order) {
        mPostTime.setText(order.getPost_time());
        mOrderAddress.setText(order.getOrder_address());
        // Status 1 hides the three courier layouts, while 2 and 3 show them; any other value
        // leaves the status text and layout visibility unchanged.
        switch (order.getStatus()) {
            case 1:
                mOrderStatus.setText("备货中");
                findViewById(R.id.layout_1).setVisibility(View.GONE);
                findViewById(R.id.layout_2).setVisibility(View.GONE);
                findViewById(R.id.layout_3).setVisibility(View.GONE);
                break;
            case 2:
                mOrderStatus.setText("已发货");
                findViewById(R.id.layout_1).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_3).setVisibility(View.VISIBLE);
                break;
            case 3:
                mOrderStatus.setText("已签收");
                findViewById(R.id.layout_1).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_3).setVisibility(View.VISIBLE);
                break;
        }
        mExpressNo.setText(order.getExpress_no());
        mExpress.setText(order.getExpress());
        mOrderDeliveryAdapter.setNewData(order.getToy_detail());
        // The listener captures this order, so it opens the link from the latest response;
        // WebViewActivity receives it as "url" inside a bundle extra named "bundle".
        mCheckLogistical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mBaseActivity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", order.getExpress_link());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
        mCopyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the tracking number text currently on screen, with no clip label.
                cmb.setPrimaryClip(ClipData.newPlainText(null, mExpressNo.getText().toString()));
                UIUtils.showToastMessageShortly(mBaseActivity, "运单编号复制成功");
            }
        });
    }

    /**
     * 获取订单详情
     */
    private void sendRequestForOrderDetail(String order_id) {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // Parsed as a single Order object and handed to updateView.
                final Order order = ParseJsonUtils.getObjectFromJson(netMessage.data, Order.class);
                updateView(order);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        //执行请求
        WaApiManager.getInstance().sendRequest("toy/order_detail", loginSubscriber, HttpData.getOrderDetailData(RunTimeInfo.getInstance().getLoginToken(), order_id));
    }
}
