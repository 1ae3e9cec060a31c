/*
 * Shows a grid of function shortcuts, each with an icon and a name. Tapping an entry passes its
 * action type and value to PageJumpManager.INSTANCE.jumpPage, which decides where to go. Each
 * holder sets its own width when it is created: a quarter of the screen width after subtracting a
 * fixed margin.
 */
package com.weltelor.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.bean.Function;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.manager.PageJumpManager;
import com.weltelor.android.utils.ScreenUtils;

public class FunctionAdapter extends BaseQuickAdapter<Function, FunctionAdapter.FunctionHolder> {

    private Context mContext;

    public FunctionAdapter(Context mContext) {
        super(R.layout.item_main_function);
        this.mContext = mContext;
    }

    @Override
    protected void convert(FunctionHolder helper, final Function item) {
        GlideLoader.displayImage(mContext, helper.mIcon, item.getIcon());
        helper.mText.setText(item.getName());
        // The listener captures item, so each bind replaces the previous handler and a tap always
        // uses the Function currently bound to the row.
        helper.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageJumpManager.INSTANCE.jumpPage(item.getAction_type(), item.getAction_value());
            }
        });
    }

    public static class FunctionHolder extends BaseViewHolder {
        public LinearLayout mRoot;
        public ImageView mIcon;
        public TextView mText;

        public FunctionHolder(View view) {
            super(view);
            mRoot = view.findViewById(R.id.function_root);
            mIcon = view.findViewById(R.id.function_icon);
            mText = view.findViewById(R.id.function_text);

            // With a screen width of 1080 and dip2px returning 72, each entry is (1080 - 72) / 4 =
            // 252 wide, and integer division drops any remainder. The height is left as the layout
            // sets it.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (ScreenUtils.getScreenWidth(view.getContext()) - ScreenUtils.dip2px(view.getContext(), 24)) / 4;
            view.setLayoutParams(layoutParams);
        }
    }
}
