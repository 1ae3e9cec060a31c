/*
 * Shows a fixed reward message, with two figures highlighted in colour, and two buttons that both
 * just close the dialog.
 */
package com.weltelor.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.utils.ScreenUtils;

public class CoinPromptDialog extends AlertDialog {

    private Context mContext;

    public CoinPromptDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coin_prompt);

        // The transparent decor view lets the layout's own background show. Equal left and right
        // padding from ScreenUtils.dip2px(mContext, 20) keeps the dialog in from the screen edges.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setPadding(ScreenUtils.dip2px(mContext, 20), 0, ScreenUtils.dip2px(mContext, 20), 0);

        TextView promptMessage = (TextView) findViewById(R.id.prompt_message);

        // Built as HTML font tags so that Html.fromHtml colours each run: black for the running
        // text and #FE6704 for the two figures. The text is fixed and takes no input.
        String text = "<font color='#000000'>恭喜你获得</font>";
        text += "<font color='#FE6704'>60金币</font>";
        text += "<font color='#000000'>，价值</font>";
        text += "<font color='#FE6704'>6元</font>";
        text += "<font color='#000000'>，可以最多免费抓3次娃娃哦！</font>";

        promptMessage.setText(Html.fromHtml(text));

        // Both buttons only dismiss, and nothing is reported back to the caller.
        findViewById(R.id.dialog_catch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoinPromptDialog.this.dismiss();
            }
        });

        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoinPromptDialog.this.dismiss();
            }
        });
    }

}
