/*
 * Shows the courier company and tracking number for one order. init reads order_id from the
 * launching intent, sets up a list whose adapter holds a header view, and requests
 * "toy/order_detail" with the login token and that id. The response is parsed into an Order, and
 * updateView writes its express and express_no fields into the two TextViews inside the header.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.Logistics;
import com.weltelor.android.bean.Order;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.adapter.LogisticsAdapter;
import com.weltelor.android.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 娃娃物流信息
 */
public class LogisticsActivity extends BaseTopBarActivity {

    private LogisticsAdapter mLogisticsAdapter;
    private TextView mExpress;
    private TextView mExpressNo;

    public LogisticsActivity() {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_logistics;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_16));

        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        // If the intent has no "order_id" extra the value is 0, and the request is still sent with
        // "0".
        long order_id = getIntent().getLongExtra("order_id", 0);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.logistics_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(linearLayoutManager);

        mLogisticsAdapter = new LogisticsAdapter();
        recyclerView.setAdapter(mLogisticsAdapter);

        // Passing recyclerView as parent with attachToRoot false gives the header the list's
        // layout params without attaching it; the adapter adds it as a header instead.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_logistics_header, recyclerView, false);
        mLogisticsAdapter.addHeaderView(header);

        // These views are looked up in the inflated header rather than through the activity,
        // because the header sits inside the list, not in the activity layout.
        mExpress = (TextView) header.findViewById(R.id.log_express);
        mExpressNo = (TextView) header.findViewById(R.id.log_express_no);

        sendRequestForOrderDetail(String.valueOf(order_id));
    }

    private List<Logistics> initData() {
        List<Logistics> logisticsList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Logistics logistics = new Logistics();
            logisticsList.add(logistics);
        }

        return logisticsList;
    }

    /**
     * Fills only the two header fields, which the adapter shows above its items.
     */
    private void updateView(Order order) {
        mExpressNo.setText(order.getExpress_no());
        mExpress.setText(order.getExpress());
    }


    private void sendRequestForOrderDetail(String order_id) {
        MySubscriber loginSubscriber = new MySubscriber() {

            @Override
            public void onNext(NetMessage netMessage) {

                // The order detail in the response data is parsed into an Order bean, and its two
                // fields go straight into the header.
                Order order = ParseJsonUtils.getObjectFromJson(netMessage.data, Order.class);

                updateView(order);

            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };

        // The order id is sent as a string together with the current login token.
        WaApiManager.getInstance().sendRequest("toy/order_detail", loginSubscriber,
                HttpData.getOrderDetailData(RunTimeInfo.getInstance().getLoginToken(), order_id));
    }
}
