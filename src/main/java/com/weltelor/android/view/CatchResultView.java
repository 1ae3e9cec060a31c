/*
 * Shows the result screen after a catch attempt, with an image, two choice buttons and a
 * ten-second countdown. Setup inflates the layout, wires both buttons and starts the countdown
 * during construction. setResult switches the image and button styling between the success and
 * failure looks. Pressing either button cancels the countdown before calling the listener. If the
 * countdown runs out, the listener's rest callback fires as though rest had been pressed.
 */
package com.weltelor.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelor.android.R;
import com.weltelor.android.hepler.GlideLoader;

public class CatchResultView extends LinearLayout {
    /**
     * Values accepted by setResult; any other value leaves the image and labels as the layout
     * defines them.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;

    private ImageView mCatchResultImage;
    private TextView mCatchAgainText;
    private TextView mCatchRestText;
    /**
     * Created and started once in init, so the countdown begins when the view is constructed, not
     * when it is shown or given a result.
     */
    private CountDownTimer mCountDownTimer;
    private CatchResultListener mCatchResultListener;

    public CatchResultView(Context context) {
        super(context);
        init();
    }

    public CatchResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CatchResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        // Inflated with a null parent, so the XML root's layout params are dropped and it simply
        // becomes this centered layout's only child.
        View animation = LayoutInflater.from(getContext()).inflate(R.layout.layout_catch_result, null);
        mCatchResultImage = animation.findViewById(R.id.catch_animation);
        mCatchRestText = animation.findViewById(R.id.catch_rest);
        mCatchAgainText = animation.findViewById(R.id.catch_again);
        TextView timeCount = animation.findViewById(R.id.time_count);

        // The countdown starts before any listener can be set; a listener set later still receives
        // a rest call on timeout.
        startTime(timeCount);
        mCatchRestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the timer's onFinish from sending a second rest call
                // after the user has already chosen.
                mCountDownTimer.cancel();
                if (mCatchResultListener != null) {
                    mCatchResultListener.onRest();
                }
            }
        });

        mCatchAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountDownTimer.cancel();
                if (mCatchResultListener != null) {
                    mCatchResultListener.onAgain();
                }
            }
        });

        addView(animation);
    }

    public void setResult(int result) {
        // Returns before loading when the hosting Activity is already destroyed; a context that is
        // not an Activity always proceeds.
        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
            return;
        }
        switch (result) {
            case FAILED:
                GlideLoader.displayImage(getContext(), mCatchResultImage, R.drawable.play_fail_bg);
                mCatchRestText.setText("无力再战");
                mCatchAgainText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_big_green_bg));
                break;
            case SUCCESS:
                GlideLoader.displayImage(getContext(), mCatchResultImage, R.drawable.play_success_bg);
                mCatchRestText.setText("休息再战");
                mCatchAgainText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_big_pink_bg));
                break;
        }
    }

    private void startTime(TextView textView) {
        // Runs for 10,000 ms, ticking every 1,000 ms; integer division truncates, so 9,400 ms left
        // shows as 9 seconds.
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText("倒计时 " + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // A timeout is reported the same way as pressing the rest button.
                if (mCatchResultListener != null) {
                    mCatchResultListener.onRest();
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // a result view removed or closed before its choice makes none
        mCountDownTimer.cancel();
    }

    public interface CatchResultListener {
        void onRest();

        void onAgain();
    }

    /**
     * Null is allowed; the buttons then only stop the countdown.
     */
    public void setCatchResultListener(CatchResultListener catchResultListener) {
        mCatchResultListener = catchResultListener;
    }
}
