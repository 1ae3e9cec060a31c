/*
 * A dialog with transparent, unpadded window chrome that shows mPromptText and closes on its
 * confirm button. The text must be set with setPromptText before the dialog is first shown.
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

/**
 * Prompt after a claim, with one button that closes it; the text comes from setPromptText.
 */
public class ReceivePromptDialog extends AlertDialog {

    private String mPromptText;

    public ReceivePromptDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_receive_prompt);

        // Clearing the decor's background and padding leaves only the dialog_receive_prompt
        // layout's own drawing on screen.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        ((TextView) findViewById(R.id.receive_prompt_text)).setText(mPromptText);

        findViewById(R.id.receive_prompt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Returns this for chaining. onCreate reads the field once, so calling this after the dialog
     * is first shown does not change the text.
     */
    public ReceivePromptDialog setPromptText(String promptText) {
        this.mPromptText = promptText;
        return this;
    }
}
