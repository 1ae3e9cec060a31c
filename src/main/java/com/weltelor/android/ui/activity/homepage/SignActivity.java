/*
 * Shows a check-in board of day cells in two rows, plus a check-in button. On start it fetches the
 * daily state from user/daily_checkin, writes each day's coin amount, lights the days already
 * checked, and sets the button state. Tapping the button posts user/check_in; on success the lit
 * days advance from a local count instead of being fetched again. mCurrentDays links the two
 * requests: the daily response sets it, and each successful check-in adds one. Views are reached
 * by child index, so each row layout must keep day cells and connector images alternating.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.android.R;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.UIUtils;
import com.weltelor.android.view.MagicTextView;

// 签到界面
public class SignActivity extends BaseTopBarActivity {

    /**
     * Day count taken from the daily response's checkin_times and raised by one after each
     * successful check-in, so a check-in is expected to succeed only after the daily response has
     * arrived.
     */
    private int mCurrentDays = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_sign;
    }

    private LinearLayout mTopSignLayout;
    private LinearLayout mBottomLayout;
    private MagicTextView mMagicTextView;
    private ImageView mSignButton;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_18));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        mTopSignLayout = (LinearLayout) findViewById(R.id.top_sign_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_sign_layout);
        mMagicTextView = (MagicTextView) findViewById(R.id.have_sign_days);
        mSignButton = (ImageView) findViewById(R.id.sign_button);
        mSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps are dropped here; after a success the button is also
                // disabled through updateSignButton(1, …).
                if (!UIUtils.isFastDoubleClick()) {
                    sendRequestForCheckIn();
                }
            }
        });
        // The board state is loaded once per init; later changes come only from a successful
        // check-in.
        sendRequestForDailyCheckIn();
    }

    /**
     * Splits a comma-separated list of coin amounts, one per day, and writes "+amount金币" into each
     * day cell. Indices 0–3 go to the top row and 4 and up go to the bottom row. Cells sit at even
     * child positions because odd positions hold connector images, and inside a cell the text is
     * child 2. Example: for "5,10,15,20,25", index 4 puts "+25金币" into bottom child 0. The layout
     * needs a cell for every entry.
     */
    private void updateDailyView(String daily_coins) {
        String[] coins = daily_coins.split(",");
        for (int i = 0; i < coins.length; i++) {
            if (i < 4) {
                LinearLayout linearLayout = (LinearLayout) mTopSignLayout.getChildAt(i * 2);
                TextView textView = (TextView) linearLayout.getChildAt(2);
                textView.setText("+" + coins[i] + "金币");
            } else {
                LinearLayout linearLayout = (LinearLayout) mBottomLayout.getChildAt((i - 4) * 2);
                TextView textView = (TextView) linearLayout.getChildAt(2);
                textView.setText("+" + coins[i] + "金币");
            }
        }
    }

    /**
     * Marks the first checkin_times days as done. Each day cell's child 0 gets sign_action, and
     * the connector after it gets sign_line, except after the last cell of a row (i = 3 on top, i
     * = 6 on the bottom). Cells past the count are not touched. Example: 5 lights top cells 0–3
     * with connectors 1, 3 and 5, then bottom cell 0 and bottom connector 1.
     */
    private void updateCheckInView(int checkin_times) {
        for (int i = 0; i < checkin_times; i++) {
            if (i < 4) {
                LinearLayout linearLayout = (LinearLayout) mTopSignLayout.getChildAt(i * 2);
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                imageView.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.sign_action));
                if (i != 3) {
                    ImageView lineView = (ImageView) mTopSignLayout.getChildAt(i * 2 + 1);
                    lineView.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.sign_line));
                }
            } else {
                LinearLayout linearLayout = (LinearLayout) mBottomLayout.getChildAt((i - 4) * 2);
                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                imageView.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.sign_action));
                if (i != 6) {
                    ImageView lineView = (ImageView) mBottomLayout.getChildAt((i - 4) * 2 + 1);
                    lineView.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.sign_line));
                }
            }
        }
    }

    /**
     * Chooses between two button states from the server flags. checkin_toady 0 means today is not
     * yet checked, so the button is enabled and the label is blue; any other value disables the
     * button and greys the label. The work is posted to the UI thread, so callers need not be on
     * it.
     */
    private void updateSignButton(final int checkin_toady, final int checkin_times) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkin_toady == 0) {
                    mSignButton.setEnabled(true);
                    mSignButton.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.sign_button));
                    mMagicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    mMagicTextView.setStyle("#3C86F2", "#FFFFFF", "#FFFFFF", 3, 14);
                    mMagicTextView.setShadowLayer(2, 0, 2, "#FFFFFF");
                    // With zero days the label is hidden, and sign_button_0 replaces the drawable
                    // set just above.
                    if (checkin_times == 0) {
                        mMagicTextView.setVisibility(View.GONE);
                        mSignButton.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.sign_button_0));
                    } else {
                        mMagicTextView.setVisibility(View.VISIBLE);
                        mMagicTextView.setText("已签到" + checkin_times + "天");
                    }
                } else {
                    mSignButton.setEnabled(false);
                    mSignButton.setImageDrawable(ContextCompat.getDrawable(mBaseActivity, R.drawable.sign_button_normal));
                    mMagicTextView.setVisibility(View.VISIBLE);
                    mMagicTextView.setText("已签到" + checkin_times + "天");
                    mMagicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    mMagicTextView.setStyle("#868686", "#FFFFFF", "#FFFFFF", 3, 14);
                    mMagicTextView.setShadowLayer(2, 0, 2, "#FFFFFF");
                }
            }
        });
    }

    private void sendRequestForDailyCheckIn() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // daily_coins is a comma-separated string, checkin_times is a day count, and
                // checkin_toady is 0 while today is unchecked.
                final String daily_coins = netMessage.data.getAsJsonObject().get("daily_coins").getAsString();
                final int checkin_times = netMessage.data.getAsJsonObject().get("checkin_times").getAsInt();
                final int checkin_toady = netMessage.data.getAsJsonObject().get("checkin_toady").getAsInt();
                // Stored before the views update, so a later check-in counts on from this value.
                mCurrentDays = checkin_times;
                updateDailyView(daily_coins);
                updateCheckInView(checkin_times);
                updateSignButton(checkin_toady, checkin_times);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        WaApiManager.getInstance().sendRequest("user/daily_checkin", loginSubscriber, HttpData.getLoginTokenData());
    }

    private void sendRequestForCheckIn() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // The count is not taken from this response. The local count goes up by one, and
                // today is marked done with a literal 1, which disables the button. Example: with
                // 2 days known, the board lights 3 days and the label shows 3.
                mCurrentDays++;
                updateCheckInView(mCurrentDays);
                updateSignButton(1, mCurrentDays);
                // The response's coins field is passed on as a string and shown in the toast text.
                showToast(netMessage.data.getAsJsonObject().get("coins").getAsString());
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        WaApiManager.getInstance().sendRequest("user/check_in", loginSubscriber, HttpData.getLoginTokenData());
    }

    /**
     * Builds a centred, long-duration toast from the layout_sign_success view rather than the
     * default toast text. The view is inflated with no parent because the toast hosts it.
     */
    private void showToast(String coins) {
        Toast toast = new Toast(mBaseActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        View rootView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_sign_success, null);
        TextView textView = (TextView) rootView.findViewById(R.id.custom_toast);
        textView.setText("签到成功，获得" + coins + "金币");
        toast.setView(rootView); //设置布局
        toast.show();
    }
}
