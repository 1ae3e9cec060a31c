/*
 * Builds the delivery request screen for caught dolls. On start it loads two things into
 * adapter-backed lists: the delivery application for the intent's "catch_id", and the user's saved
 * addresses. Both loads run again whenever the activity restarts. On submit, the apply id from the
 * first request and the checked address from the second are sent together as a create-order
 * request. When the dolls total fewer than two, a footer shows the shipping cost in coins, the
 * coin balance and a recharge link; otherwise the footer is removed.
 */
package com.weltelor.android.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.Address;
import com.weltelor.android.bean.Doll;
import com.weltelor.android.bean.User;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.pay.PayActivity;
import com.weltelor.android.ui.adapter.AddressChooseAdapter;
import com.weltelor.android.ui.adapter.OrderDeliveryAdapter;
import com.weltelor.android.ui.dialog.WarmPromptDialog;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.utils.UIUtils;

import java.util.List;

/**
 * 类描述：发货申请
 */
public class OrderDeliveryActivity extends BaseTopBarActivity implements View.OnClickListener {

    /**
     * Lists the user's addresses; the adapter's checked flags are the only source for the address
     * sent with the order.
     */
    private RecyclerView mAddressChooseRecyclerView;

    private AddressChooseAdapter mAddressChooseAdapter;

    private RecyclerView mOrderDeliveryRecyclerView;

    private OrderDeliveryAdapter mOrderDeliveryAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_order_delivery;
    }

    /**
     * Header shown while no address exists; tapping it opens the address creation screen, and it
     * is removed once addresses load.
     */
    private View mAddressHeaderView;

    /**
     * Footer holding the add-address action, inflated again by addAddressFooterView each time a
     * non-empty address list loads.
     */
    private View mAddressFooterView;

    /**
     * Label above the address list, made visible only when at least one address is returned.
     */
    private TextView mAddressTextView;

    /**
     * Footer text showing the coin balance, filled by sendRequestForUserInfo.
     */
    private TextView mAccountView;

    /**
     * Order footer with shipping cost, balance and recharge link; kept as a field so the apply
     * response can fill its labels.
     */
    private View mOrderFooterView;

    /**
     * Apply id from the apply-delivery response; it stays 0 until that response arrives, so a
     * submit before then sends "0".
     */
    private long mApplyId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_13));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                OrderDeliveryActivity.this.onBackPressed();
            }
        });
        mAddressTextView = (TextView) findViewById(R.id.address_text);
        findViewById(R.id.order_delivery_submit_action).setOnClickListener(this);

        mAddressChooseRecyclerView = (RecyclerView) findViewById(R.id.address_choose_recycler_view);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mBaseActivity);
        mAddressChooseRecyclerView.setLayoutManager(linearLayoutManager1);
        mAddressChooseAdapter = new AddressChooseAdapter();
        mAddressChooseRecyclerView.setAdapter(mAddressChooseAdapter);
        // Inflated with the list as parent but not attached, so layout params come from the
        // RecyclerView while the adapter owns placement.
        mAddressHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_address_empty, mAddressChooseRecyclerView, false);
        mAddressChooseAdapter.addHeaderView(mAddressHeaderView);
        mAddressHeaderView.findViewById(R.id.address_empty_root).setOnClickListener(this);
        mOrderDeliveryRecyclerView = (RecyclerView) findViewById(R.id.caught_doll_recycler_view);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mBaseActivity);
        mOrderDeliveryRecyclerView.setLayoutManager(linearLayoutManager2);
        mOrderDeliveryAdapter = new OrderDeliveryAdapter(mBaseActivity);
        mOrderDeliveryRecyclerView.setAdapter(mOrderDeliveryAdapter);
        View order_footer = LayoutInflater.from(this).inflate(R.layout.layout_order_delivery_footer, mOrderDeliveryRecyclerView, false);
        mOrderDeliveryAdapter.addFooterView(order_footer);
        mOrderFooterView = order_footer;
        TextView rechargeView = (TextView) order_footer.findViewById(R.id.order_delivery_recharge_action);
        rechargeView.setOnClickListener(this);
        mAccountView = (TextView) order_footer.findViewById(R.id.order_delivery_account);
        SpannableString spannableString = new SpannableString("立即充值");
        // Indices 0 to 4 cover all four characters of the label, so the whole recharge text is
        // underlined.
        spannableString.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        rechargeView.setText(spannableString);

        // Two separate requests; each callback fills only its own adapter, so their completion
        // order does not matter.
        sendRequestForApplyDelivery();
        sendRequestForUserAddress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading on restart picks up addresses added in AddressInsertActivity and any change to
        // the application.
        sendRequestForApplyDelivery();
        sendRequestForUserAddress();
        // A footer count of 1 means the shipping-cost footer is still attached, so the balance is
        // refreshed, for example after returning from PayActivity.
        if (mOrderDeliveryAdapter != null && mOrderDeliveryAdapter.getFooterLayoutCount() == 1) {
            sendRequestForUserInfo();
        }
    }

    private void addAddressFooterView() {
        // Removing the previous footer first stops repeated loads, such as one per restart, from
        // stacking several add-address footers.
        if (mAddressFooterView != null) {
            mAddressChooseAdapter.removeFooterView(mAddressFooterView);
        }
        mAddressFooterView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_address_insert, mAddressChooseRecyclerView, false);
        mAddressChooseAdapter.addFooterView(mAddressFooterView);
        mAddressFooterView.findViewById(R.id.add_address_action).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_address_action:
            case R.id.address_empty_root: {
                Intent intent = new Intent(this, AddressInsertActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.order_delivery_recharge_action: {
                Intent intentRecharge = new Intent(this, PayActivity.class);
                startActivity(intentRecharge);
                break;
            }
            case R.id.order_delivery_submit_action: {
                // An empty id means no address is checked, so the order is blocked with a toast.
                if (TextUtils.isEmpty(getAddressId())) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "至少选择一个收货地址!");
                } else {
                    UIUtils.showPromptDialog(mBaseActivity, "提示", "确定提交订单？", "确定", "取消", null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The address id is read again when the user confirms, so it
                                    // reflects the selection at that moment.
                                    sendRequestForSubmitOrder(String.valueOf(mApplyId), getAddressId());
                                }
                            }, true);
                }
                break;
            }
        }
    }


    /**
     * Scans every address and returns the id of the last one whose checked flag is set, as a
     * string; returns "" when the list is empty or none is checked.
     */
    private String getAddressId() {
        List<Address> addressList = mAddressChooseAdapter.getData();
        String address_id = "";
        for (Address address : addressList) {
            if (address.isChecked()) {
                address_id = "" + address.getId();
            }
        }
        return address_id;
    }

    /**
     * 获取发货申请数据
     */
    private void sendRequestForApplyDelivery() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // Stored first so the submit step can send it together with the chosen address.
                mApplyId = netMessage.apply_id;
                List<Doll> dolls = ParseJsonUtils.jsonToList(netMessage.data, Doll.class);
                mOrderDeliveryAdapter.setNewData(dolls);
                // Sums each doll's toy_num rather than counting entries: one entry with toy_num 2
                // gives 2 and removes the footer, while one entry with toy_num 1 gives 1 and keeps
                // it.
                int number = 0;
                for (Doll doll : dolls) {
                    number += doll.getToy_num();
                }

                if (number > 1) {
                    mOrderDeliveryAdapter.removeAllFooterView();
                } else {
                    // delivery_cost is read from the raw response object rather than from data,
                    // and is used as text in both footer labels.
                    String delivery_cost = netMessage.allData.getAsJsonObject().get("delivery_cost").getAsString();
                    ((TextView) mOrderFooterView.findViewById(R.id.delivery_text_1)).setText(delivery_cost + "金币");
                    ((TextView) mOrderFooterView.findViewById(R.id.delivery_text_2)).setText("不足两个娃娃,需要支付运费金币" + delivery_cost + "个");
                    // The footer checkbox is disabled, so the shipping charge cannot be deselected
                    // here.
                    mOrderFooterView.findViewById(R.id.item_checkbox).setEnabled(false);
                    // The balance is fetched only when the footer stays, since its only display is
                    // inside that footer.
                    sendRequestForUserInfo();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        //执行请求
        WaApiManager.getInstance().sendRequest("toy/apply_delivery", loginSubscriber,
                HttpData.getApplyDeliveryData(RunTimeInfo.getInstance().getLoginToken(), getIntent().getStringExtra("catch_id"))
        );
    }

    /**
     * 获取收货地址数据
     */
    private void sendRequestForUserAddress() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                List<Address> addressList = ParseJsonUtils.jsonToList(netMessage.data, Address.class);
                if (addressList != null && addressList.size() > 0) {
                    // The first address is pre-checked, so getAddressId returns its id unless the
                    // adapter changes the flags.
                    addressList.get(0).setChecked(true);
                    mAddressTextView.setVisibility(View.VISIBLE);
                    // Swaps the empty-state header for the add-address footer once any address
                    // exists.
                    mAddressChooseAdapter.removeHeaderView(mAddressHeaderView);
                    addAddressFooterView();
                } else {
                    mAddressTextView.setVisibility(View.GONE);
                }
                // The list is set after the flag changes, so the adapter binds the first item
                // already checked.
                mAddressChooseAdapter.setNewData(addressList);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        //执行请求
        WaApiManager.getInstance().sendRequest("user/delivery_address", loginSubscriber, HttpData.getLoginTokenData());
    }

    /**
     * 获取getUserInfo数据
     */
    private void sendRequestForUserInfo() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                User user = ParseJsonUtils.getObjectFromJson(netMessage.data, User.class);
                // Shown as the coin balance inside the order footer.
                mAccountView.setText("我的金币：" + user.getAccount());
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        //执行请求
        WaApiManager.getInstance().sendRequest("user/info", loginSubscriber, HttpData.getLoginTokenData());
    }

    /**
     * 获取CreateOrder数据
     */
    private void sendRequestForSubmitOrder(String apply_id, String address_id) {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // Code 30003 is handled as insufficient balance: only a toast is shown and the
                // screen stays open so the user can recharge.
                if (netMessage.code == 30003) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "账户余额不足，请充值！");
                } else {
                    UIUtils.showToastMessageShortly(mBaseActivity, "提交订单成功!");
                    final WarmPromptDialog warmPromptDialog = new WarmPromptDialog(mBaseActivity);
                    // Confirming and dismissing the dialog both close the delivery screen after a
                    // successful order.
                    warmPromptDialog.setWarmListener(new WarmPromptDialog.WarmListener() {
                        @Override
                        public void onAsk() {
                            OrderDeliveryActivity.this.finish();
                        }

                        @Override
                        public void onDismiss() {
                            OrderDeliveryActivity.this.finish();
                        }
                    });
                    warmPromptDialog.show();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        //执行请求
        WaApiManager.getInstance().sendRequest("toy/create_order", loginSubscriber,
                HttpData.getCreateOrderData(RunTimeInfo.getInstance().getLoginToken(), apply_id, address_id));
    }
}
