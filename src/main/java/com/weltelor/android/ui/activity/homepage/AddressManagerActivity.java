/*
 * Lists the user's delivery addresses in a swipe-to-refresh list, where each row can be edited or
 * deleted. The whole list is fetched again on first open, on a pull to refresh, and in onRestart.
 * Taps on row buttons reach one child-click listener, which tells them apart by view id. Edit
 * hands the Address to AddressInsertActivity. Delete sends a request and removes the row locally
 * only after the server succeeds. An empty reply and a failed request both clear the rows and show
 * an empty view, each with its own image and text.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.Address;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.adapter.AddressManagerAdapter;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.view.EmptyDataView;

import java.util.List;

public class AddressManagerActivity extends BaseTopBarActivity implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AddressManagerAdapter mAddressManagerAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_address_manager;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_5));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        // No extra is put on this intent, which is what makes AddressInsertActivity create a new
        // address instead of editing one.
        setTopRightButton("添加", new OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(AddressManagerActivity.this,AddressInsertActivity.class);
                startActivity(intent);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.address_manager_swipe_refresh);
        // Pulling down calls onRefresh below, which reloads the full list from the server.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.address_manager_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAddressManagerAdapter = new AddressManagerAdapter();
        recyclerView.setAdapter(mAddressManagerAdapter);
        mAddressManagerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The position is captured at click time; the delete callback looks the row up
                // again by its id, in case the list changed before the server replied.
                Address address = (Address) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.address_delete_action:
                        sendRequestForDelAddress(String.valueOf(address.getId()),position);
                        break;
                    case R.id.address_edit_action:{
                        Intent intent = new Intent(mBaseActivity,AddressInsertActivity.class);
                        // The Address object itself travels as the extra. AddressInsertActivity
                        // reads it back with getSerializableExtra to fill its fields and to send
                        // its id on save.
                        intent.putExtra("address_info",address);
                        startActivity(intent);
                    }
                        break;
                }
            }
        });

        sendRequestForUserAddress();
    }

    /**
     * onRestart runs when this screen comes back after being stopped, for example after
     * AddressInsertActivity finishes. The list then shows an added or edited address without a
     * manual pull.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        sendRequestForUserAddress();
    }

    @Override
    public void onRefresh() {
        sendRequestForUserAddress();
    }

    private void sendRequestForUserAddress(){
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {

                // A null list and an empty list both take the empty branch. setNewData(null)
                // clears the rows so the empty view can appear.
                List<Address> addressList = ParseJsonUtils.jsonToList(netMessage.data,Address.class);

                if (addressList != null && addressList.size() > 0) {
                    mAddressManagerAdapter.setNewData(addressList);
                }else {
                    mAddressManagerAdapter.setNewData(null);
                    mAddressManagerAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                            .setEmptyImage(R.drawable.default_04)
                            .setEmptyText("还没有收货地址~").create());
                }

                // The spinner is stopped here on both success paths, and in onError.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);

                // Old rows are dropped on failure as well, so the network-error view replaces the
                // list instead of sitting under it.
                mAddressManagerAdapter.setNewData(null);
                mAddressManagerAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                        .setEmptyImage(R.drawable.default_03)
                        .setEmptyText("网络似乎出现了问题...").create());
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };
        WaApiManager.getInstance().sendRequest("user/delivery_address", loginSubscriber, HttpData.getLoginTokenData());
    }

    private void sendRequestForDelAddress(final String address_id,final int position){
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {

                List<Address> addressList = mAddressManagerAdapter.getData();
                // The loop stops at the first row whose id, turned to a string, equals address_id.
                // If no row matches, the list stays unchanged, for example when a refresh has
                // already removed it.
                for (int i = 0; i < addressList.size(); i++) {
                    if (String.valueOf(addressList.get(i).getId()).equals(address_id)) {
                        mAddressManagerAdapter.remove(i);
                        break;
                    }
                }
            }

            // A failed delete leaves the row in place, and only the base subscriber's error
            // handling runs.
            @Override
            public void onError(Throwable t) {
                super.onError(t);

            }
        };
        WaApiManager.getInstance().sendRequest("user/del_delivery_address", loginSubscriber,
                HttpData.getDelAddressData(RunTimeInfo.getInstance().getLoginToken(), address_id));
    }
}
