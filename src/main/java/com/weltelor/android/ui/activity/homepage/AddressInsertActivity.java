/*
 * Creates a delivery address, or edits the one passed in the "address_info" extra. When an address
 * is passed, the four fields start with its values. The region field changes only through
 * CityPickDialog. On save, the inputs are checked in a fixed order and only the first missing one
 * is reported by a toast. When all are present, the same add endpoint is called. The screen closes
 * only after the server replies with success.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.Address;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.dialog.CityPickDialog;
import com.weltelor.android.utils.UIUtils;

public class AddressInsertActivity extends BaseTopBarActivity {

    private EditText mNameText;
    private EditText mPhoneText;
    private TextView mAddressPreText;
    private EditText mDetailText;

    @Override
    protected int getContentView() {
        return R.layout.activity_address_insert;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // This is null when the screen is opened from the manager's add button, which puts no
        // extra. A null value later selects the create path.
        final Address addressInfo = (Address) getIntent().getSerializableExtra("address_info");

        mNameText = (EditText) findViewById(R.id.address_name);
        mPhoneText = (EditText) findViewById(R.id.address_phone);
        mAddressPreText = (TextView) findViewById(R.id.address_pre);
        mDetailText = (EditText) findViewById(R.id.address_detail);

        if (addressInfo != null) {
            mNameText.setText(addressInfo.getName());
            mPhoneText.setText(addressInfo.getPhone());
            mAddressPreText.setText(addressInfo.getAddress_pre());
            mDetailText.setText(addressInfo.getDetailed_address());
        }

        setTitle(getString(R.string.drawer_title_10));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        // The region text is never typed. It changes only when the dialog hands back the chosen
        // address string.
        mAddressPreText.setOnClickListener(v -> {

            CityPickDialog cityPickDialog = new CityPickDialog(mBaseActivity);

            cityPickDialog.setOnAddressReceiveListener(address -> mAddressPreText.setText(address));

            cityPickDialog.show();
        });

        findViewById(R.id.save_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mNameText.getText().toString();
                String phone = mPhoneText.getText().toString();
                String pre = mAddressPreText.getText().toString();
                String detail = mDetailText.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "请填写收件人姓名");
                }else if (TextUtils.isEmpty(phone)) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "请填写联系方式");
                }else if (pre.equals("选择地区")) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "请选择地区");
                }else if (TextUtils.isEmpty(detail)) {
                    UIUtils.showToastMessageShortly(mBaseActivity, "请填写具体地址");
                } else {
                    // One endpoint serves both cases. An empty address_id is sent for a new
                    // address, and the passed address's id, as a string, is sent for an edit.
                    if (addressInfo == null) {
                        sendRequestForAddAddress(name,phone,pre,detail,"");
                    }else {
                        sendRequestForAddAddress(name,phone,pre,detail, String.valueOf(addressInfo.getId()));
                    }
                }
            }
        });


    }

    private void sendRequestForAddAddress(String name,String phone,String pre,String detail,String address_id) {

        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                UIUtils.showToastMessageShortly(mBaseActivity, "地址保存成功!");
                finish();
            }

            // A failure gets only the base subscriber's handling. The screen stays open with the
            // inputs kept, so saving can be tried again.
            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        WaApiManager.getInstance().sendRequest("user/add_delivery_address", loginSubscriber,
                HttpData.getAddAddressData(RunTimeInfo.getInstance().getLoginToken(), name, phone, pre, detail, address_id));
    }
}
