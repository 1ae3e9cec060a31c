/*
 * Adapts one list of Function items to grid cells. getView inflates item_main_function only when
 * no recycled view comes in, then binds the item's icon through GlideLoader and its name. A tap on
 * the cell root passes the item's action type and value to PageJumpManager.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.bean.Function;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.manager.PageJumpManager;

import java.util.List;

/**
 * One page of function shortcuts for a GridView; a tap goes to PageJumpManager with the item's
 * action type and value.
 */
public class FunctionGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Function> mFunctions;

    public FunctionGridViewAdapter(Context mContext, List<Function> functions) {
        this.mContext = mContext;
        this.mFunctions = functions;
    }

    @Override
    public int getCount() {
        return mFunctions.size();
    }

    @Override
    public Function getItem(int position) {
        return mFunctions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since items carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; because icon, text and listener are all rebound below, it
        // never keeps the previous item's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_function, parent, false);
        }
        final Function item = getItem(position);
        GlideLoader.displayImage(mContext, (ImageView) convertView.findViewById(R.id.function_icon), item.getIcon());
        ((TextView) convertView.findViewById(R.id.function_text)).setText(item.getName());
        // A fresh listener is set on each bind, capturing this call's final item, so a reused cell
        // opens the item it now shows.
        convertView.findViewById(R.id.function_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageJumpManager.INSTANCE.jumpPage(item.getAction_type(), item.getAction_value());
            }
        });
        return convertView;
    }
}
