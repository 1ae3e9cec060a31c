/*
 * Shows a prompt dialog with a transparent window background and 20 dp side padding, and reports
 * user actions to an optional WarmListener. The "now_ask" view calls onAsk and leaves the dialog
 * open. The "no_use" view dismisses it, and every dismissal, whatever its cause, calls onDismiss.
 * The listener is read when a click or dismissal happens, so it can be set before or after the
 * dialog is shown.
 */
package com.weltelor.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.weltelor.android.R;
import com.weltelor.android.utils.ScreenUtils;

public class WarmPromptDialog extends AlertDialog {

    private Context mContext;

    /**
     * Set directly or through setWarmListener. While null, clicks and dismissals report to no one.
     */
    public WarmListener mWarmListener;

    public WarmPromptDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_warm_prompt);
        // The 20 dp side padding is turned into pixels by ScreenUtils.dip2px for the current
        // screen.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setPadding(
                ScreenUtils.dip2px(mContext, 20),
                0,
                ScreenUtils.dip2px(mContext, 20),
                0);

        findViewById(R.id.now_ask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWarmListener != null) {
                    mWarmListener.onAsk();
                }
            }
        });

        // Set in onCreate, so it replaces any dismiss listener set on this dialog before it was
        // first shown.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mWarmListener != null) {
                    mWarmListener.onDismiss();
                }
            }
        });

        findViewById(R.id.no_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setWarmListener(WarmListener warmListener) {
        this.mWarmListener = warmListener;
    }

    public interface WarmListener {
        void onAsk();

        void onDismiss();
    }

}
