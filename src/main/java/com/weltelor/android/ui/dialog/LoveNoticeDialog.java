/*
 * Shows a text notice supplied through setContent, with one acknowledge button. The button
 * notifies the registered listener, if there is one, and then closes the dialog.
 */
package com.weltelor.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.weltelor.android.R;

public class LoveNoticeDialog extends AlertDialog {

    private Context mContext;
    /**
     * Copied into the text view only in onCreate, so setContent must be called before the dialog
     * is first shown.
     */
    private String mContent;
    private LoveNoticeListener mLoveNoticeListener;

    public LoveNoticeDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_love_notice);

        // A transparent decor with no padding lets the layout's own background fill the window.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        TextView content = (TextView) findViewById(R.id.love_content);
        content.setText(mContent);

        findViewById(R.id.i_know_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so the dialog is still showing while it runs.
                if (mLoveNoticeListener != null) {
                    mLoveNoticeListener.onKnowAction();
                }
                dismiss();
            }
        });
    }

    public LoveNoticeDialog setContent(String content) {
        this.mContent = content;
        return this;
    }

    public LoveNoticeDialog setLoveNoticeListener(LoveNoticeListener loveNoticeListener) {
        this.mLoveNoticeListener = loveNoticeListener;
        return this;
    }

    public interface LoveNoticeListener {
        void onKnowAction();
    }
}
