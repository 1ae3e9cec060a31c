/*
 * Shows a notice dialog from the dialog_alert_prompt layout whose confirm button only closes it.
 * The window's decor view is cleared of its background and padding in onCreate, after
 * setContentView, so the layout's own background and shape fill the dialog edge to edge.
 */
package com.qq5.wawa.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.weltelor.android.R;

/**
 * Tells that at least two dolls must be chosen before delivery can be applied for.
 */
public class AlertPromptDialog extends AlertDialog {

    public AlertPromptDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_prompt);

        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        findViewById(R.id.alert_prompt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
