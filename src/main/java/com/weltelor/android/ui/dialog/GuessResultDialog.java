/*
 * Shows how a guess turned out. setResult chooses between a losing title, message and image (0)
 * and a winning set with the section name highlighted (1), and a single button closes the dialog.
 */
package com.weltelor.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.utils.ScreenUtils;

public class GuessResultDialog extends AlertDialog {

    private Context mContext;

    /**
     * Read only in onCreate, so setResult must be called before the first show. Any value other
     * than 0 or 1 leaves the title, text and image as the layout defines them.
     */
    private int mResult = 0;

    public GuessResultDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guess_result);

        // The transparent decor lets the layout background show, and the same
        // ScreenUtils.dip2px(mContext, 20) value pads the left and right.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setPadding(ScreenUtils.dip2px(mContext, 20), 0, ScreenUtils.dip2px(mContext, 20), 0);

        TextView guessResult = (TextView) findViewById(R.id.guess_result);
        TextView guessContent = (TextView) findViewById(R.id.guess_content);
        ImageView guessImage = (ImageView) findViewById(R.id.guess_image);

        switch (mResult) {
            case 0:
                guessResult.setText("失之交臂");
                guessContent.setText("好遗憾，没有猜中，没有获得娃娃~~再接再厉哦！");
                guessImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.lose_bg));
                break;
            case 1:
                guessResult.setText("竞猜成功");

                // Built as HTML font tags so that Html.fromHtml colours the section name #FE5985
                // and the rest of the text black.
                String text = "<font color='#000000'>恭喜获得娃娃！你可以在</font>";
                text += "<font color='#FE5985'>【我的娃娃】</font>";
                text += "<font color='#000000'>或者直接点击自己的头像查看</font>";

                guessContent.setText(Html.fromHtml(text));

                guessImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.success_bg));
                break;
        }

        // The only button, and all it does is close the dialog.
        findViewById(R.id.i_know_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public GuessResultDialog setResult(int result) {
        this.mResult = result;
        return this;
    }
}
