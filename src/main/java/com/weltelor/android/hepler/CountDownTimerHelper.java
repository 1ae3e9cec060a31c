/*
 * Drives a TextView from a CountDownTimer. Each tick shows the whole seconds left in one of two
 * formats, chosen by the type. On finish, type 0 re-enables the view and type 1 hides it. An
 * optional listener gets each tick's second count.
 */
package com.weltelor.android.hepler;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class CountDownTimerHelper extends CountDownTimer {

    private TextView mTextView;
    private Context mContext;
    private int mType;
    private CountDownListener mCountDownListener;

    public CountDownTimerHelper(Context context, TextView textView, long millisInFuture, long countDownInterval, int type) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        mContext = context;
        mType = type;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setVisibility(View.VISIBLE);
        // The view stays disabled for the whole count, so it cannot be tapped again until onFinish
        // re-enables it for type 0.
        mTextView.setEnabled(false);
        switch (mType) {
            case 0:
                // Integer division truncates: with 59500 ms left, this shows "59秒".
                mTextView.setText(millisUntilFinished / 1000 + "秒");
                break;
            case 1:
                mTextView.setText(millisUntilFinished / 1000 + "″");
                break;
        }
        // The listener is optional and can be set after start; it gets the same truncated count,
        // e.g. 59.
        if(mCountDownListener != null){
            mCountDownListener.onTick(millisUntilFinished/1000);
        }
    }

    @Override
    public void onFinish() {
        // A type other than 0 or 1 leaves the view visible and disabled after the count ends.
        switch (mType) {
            case 0:
                mTextView.setEnabled(true);
                mTextView.setText("获取验证码");
                break;
            case 1:
                mTextView.setVisibility(View.GONE);
                mTextView.setText("0");
                break;
        }
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        mCountDownListener = countDownListener;
    }

    public interface CountDownListener{
        void onTick(long second);
    }
}
