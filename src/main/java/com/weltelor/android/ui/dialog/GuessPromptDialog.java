/*
 * Asks the user whether to join a guess on a doll play. It shows the guess cost and cover image, a
 * help section that opens and closes, and a guess button that can be greyed out or relabelled with
 * a countdown. setDollPlay and setEnabled are read only in onCreate, which runs on the first show,
 * so they must be called before it. setTime, setResumeDisable, setEnabledWithShow and
 * setIsGuessVisibility act on the live views and do nothing until onCreate has run. Tapping guess
 * calls the registered listener, if there is one, and then closes the dialog.
 */
package com.weltelor.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.utils.ScreenUtils;

public class GuessPromptDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;

    private TextView mPromptCost;
    private ImageView mPromptImage;

    private TextView mGuessButton;

    private TextView mIsGuessText;

    private DollPlay mDollPlay;

    /**
     * Read once in onCreate to style and enable the guess button. To change it after the dialog
     * has been created, use setEnabledWithShow.
     */
    private boolean mIsEnabled = true;

    public GuessPromptDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guess_prompt);

        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setPadding(ScreenUtils.dip2px(mContext, 20), 0, ScreenUtils.dip2px(mContext, 20), 0);

        // The Boolean tag on the help button records whether the help content is showing. onClick
        // reads and flips this tag, so it must be set before the first tap.
        findViewById(R.id.prompt_help_button).setTag(false);
        findViewById(R.id.prompt_help_button).setOnClickListener(this);

        findViewById(R.id.give_up_button).setOnClickListener(this);
        findViewById(R.id.guess_button).setOnClickListener(this);

        mPromptCost = (TextView) findViewById(R.id.prompt_cost);
        mPromptImage = (ImageView) findViewById(R.id.prompt_image);

        mGuessButton = (TextView) findViewById(R.id.guess_button);
        mIsGuessText = (TextView) findViewById(R.id.is_guess_text);
        mGuessButton.setEnabled(mIsEnabled);

        // These grey and golden styles match the ones in setEnabledWithShow, so the same flag
        // gives the same look on either path.
        if (!mIsEnabled) {
            mGuessButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.small_round_grey_bg));
            mGuessButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_grey));
        } else {
            mGuessButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.small_round_golden_bg));
            mGuessButton.setTextColor(ContextCompat.getColor(mContext, R.color.white_0));
        }

        findViewById(R.id.prompt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuessPromptDialog.this.dismiss();
            }
        });

        // Without a doll play, the cost and image keep their layout defaults. A guess cost of 10
        // is shown as "10金币".
        if (mDollPlay != null) {
            mPromptCost.setText(mDollPlay.getDetail().getGuess_cost() + "金币");
            GlideLoader.displayImage(mContext, mPromptImage, mDollPlay.getDetail().getToy_cover());
        }

        // Resetting on dismiss means the dialog shows again with the help section closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The help button's tag follows, so the next tap shows the content again.
                findViewById(R.id.prompt_content_layout).setVisibility(View.GONE);
                findViewById(R.id.prompt_help_button).setTag(false);
            }
        });

        // This replaces the listener registered on the same button earlier in onCreate, so guess
        // taps run this lambda: it calls the listener first and then closes the dialog.
        mGuessButton.setOnClickListener(v -> {
            if (mGuessPromptListener != null) {
                mGuessPromptListener.onGuessAction();
            }
            dismiss();
        });
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setIsGuessVisibility(int b) {
        if (mIsGuessText != null) {
            mIsGuessText.setVisibility(b);
        }
    }

    /**
     * Meant to be called again with each new number of seconds. For example, 5 shows the guess
     * label followed by "5秒" in brackets.
     */
    public void setTime(int time) {
        if (mGuessButton != null)
            mGuessButton.setText("竞猜（" + time + "秒）");
    }

    /**
     * Restores the plain label and leaves the enabled state and style unchanged.
     */
    public void setResumeDisable() {
        if (mGuessButton != null)
            mGuessButton.setText("竞猜");
    }

    public GuessPromptDialog setEnabled(boolean b) {
        mIsEnabled = b;
        return this;
    }

    /**
     * Unlike setEnabled, this applies at once to the button that is showing. It also resets the
     * label, which drops any countdown.
     */
    public void setEnabledWithShow(boolean b) {
        if (mGuessButton != null) {
            if (!b) {
                mGuessButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.small_round_grey_bg));
                mGuessButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_grey));
            } else {
                mGuessButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.small_round_golden_bg));
                mGuessButton.setTextColor(ContextCompat.getColor(mContext, R.color.white_0));
            }
            mGuessButton.setText("竞猜");
            mGuessButton.setEnabled(b);
        }
    }

    public GuessPromptDialog setDollPlay(DollPlay doll) {
        mDollPlay = doll;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prompt_help_button:
                // A tag of false means the content is hidden, so the tap shows it. The tag is then
                // flipped so that the next tap hides it again.
                if (!(Boolean) view.getTag())
                    findViewById(R.id.prompt_content_layout).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.prompt_content_layout).setVisibility(View.GONE);
                view.setTag(!(Boolean) view.getTag());
                break;
            case R.id.give_up_button:
                dismiss();
                break;
            case R.id.guess_button:
                if (mGuessPromptListener != null) {
                    mGuessPromptListener.onGuessAction();
                }
                dismiss();
                break;
        }
    }

    public GuessPromptDialog setGuessPromptListener(GuessPromptListener guessPromptListener) {
        this.mGuessPromptListener = guessPromptListener;
        return this;
    }

    private GuessPromptListener mGuessPromptListener;

    public interface GuessPromptListener {
        void onGuessAction();
    }
}
