/*
 * Shows a list of addresses in which one can be marked. The choice lives in each Address's checked
 * flag, not in the views. convert copies that flag into the CheckBox and gives both the box and
 * the whole row the same select action, which rewrites the flags and redraws every row.
 */
package com.weltelor.android.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.Address;

public class AddressChooseAdapter extends BaseQuickAdapter<Address, AddressChooseAdapter.AddressChooseHolder> {

    public AddressChooseAdapter() {
        super(R.layout.item_address_choose);
    }

    @Override
    protected void convert(AddressChooseHolder helper, Address item) {
        // The index is taken at bind time by indexOf, which returns the first element equal to
        // item. The click handlers below use this index later, so it reflects the list as it stood
        // when the row was bound.
        final int position = getData().indexOf(item);
        helper.mPreDetail.setText(item.getAddress_pre() + item.getDetailed_address());
        // Rows are recycled, so both branches set the box explicitly from the model flag instead
        // of trusting the view's previous state.
        if (item.isChecked()) {
            helper.mCheckBox.setChecked(true);
        } else {
            helper.mCheckBox.setChecked(false);
        }
        helper.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one leaves at most one address checked.
                // Tapping the box of the address already chosen keeps it checked: its flag is set
                // back to true, and the redraw replaces the CheckBox's own toggle with the model
                // value.
                for(int i = 0; i < getData().size(); i++){
                    getData().get(i).setChecked(false);
                }
                getData().get(position).setChecked(true);
                notifyDataSetChanged();
            }
        });
        helper.mAddressRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < getData().size(); i++){
                    getData().get(i).setChecked(false);
                }
                getData().get(position).setChecked(true);
                notifyDataSetChanged();
            }
        });
    }

    public static class AddressChooseHolder extends BaseViewHolder {
        public TextView mPreDetail;
        public CheckBox mCheckBox;
        public RelativeLayout mAddressRoot;

        public AddressChooseHolder(View view) {
            super(view);
            mPreDetail = view.findViewById(R.id.address_pre_and_detail);
            mCheckBox = view.findViewById(R.id.item_checkbox);
            mAddressRoot = view.findViewById(R.id.item_address_root);
        }
    }
}
