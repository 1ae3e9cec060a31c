/*
 * Binds each Address to a row showing name, phone and full address, with edit and delete buttons
 * registered as child clicks. The adapter does not handle those clicks itself; BaseQuickAdapter
 * passes them to whatever item-child click listener the owning screen registers.
 */
package com.weltelor.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.Address;

public class AddressManagerAdapter extends BaseQuickAdapter<Address, AddressManagerAdapter.AddressManagerHolder> {

    public AddressManagerAdapter() {
        super(R.layout.item_address_manager);
    }

    @Override
    protected void convert(AddressManagerHolder helper, Address item) {
        helper.addOnClickListener(R.id.address_edit_action);
        helper.addOnClickListener(R.id.address_delete_action);
        helper.mAddressName.setText(item.getName());
        helper.mAddressPhone.setText(item.getPhone());
        // The two address parts are joined with one space, so a prefix "A" and a detail "B" show
        // as "A B".
        helper.mAddressPreAndDetail.setText(item.getAddress_pre() + " " + item.getDetailed_address());
    }

    public static class AddressManagerHolder extends BaseViewHolder {
        public TextView mAddressName;
        public TextView mAddressPhone;
        public TextView mAddressPreAndDetail;

        public AddressManagerHolder(View view) {
            super(view);
            mAddressName = view.findViewById(R.id.address_name);
            mAddressPhone = view.findViewById(R.id.address_phone);
            mAddressPreAndDetail = view.findViewById(R.id.address_pre_and_detail);
        }
    }
}
