/*
 * Builds a bottom-sheet text input with a switch that toggles danmaku mode, and hands validated
 * text to a listener. The dialog and its views are built once in the constructor, so show and
 * dismiss reuse the same content. The switch only changes the hint. Its checked state is read
 * again at send time to choose the length limit. A valid send calls the listener and then closes
 * the sheet.
 */
package com.weltelor.android.view;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.android.R;
import com.weltelor.android.utils.SoftKeyboardUtils;
import com.kyleduo.switchbutton.SwitchButton;

public class CustomInputView {
    /**
     * Built once in the constructor, so text typed earlier is still there when the sheet is shown
     * again.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private CustomInputListener mCustomInputListener;

    public interface CustomInputListener {
        void onSendClick(boolean isDanmaku, String inputText);
    }

    public CustomInputView(Activity activity) {
        initView(activity);
    }

    private void initView(Activity activity) {
        View bottomView = LayoutInflater.from(activity).inflate(R.layout.layout_custom_input, null, false);
        EditText editText = bottomView.findViewById(R.id.input_field);
        TextView sendButton = bottomView.findViewById(R.id.send_input);
        SwitchButton switchButton = bottomView.findViewById(R.id.sb_ios);
        // Changes only the hint; the danmaku flag itself is read from the switch again when send
        // is pressed.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editText.setHint("开启弹幕，2金币/条");
                } else {
                    editText.setHint("想和大家说点什么");
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDanmaku = switchButton.isChecked();
                String result = editText.getText().toString();
                // Checks run in order: empty text first, then the limit for the current mode. A
                // message may be up to 30 chars and a danmaku up to 15, both counted by
                // String.length().
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(activity, "请输入内容后再进行发送", Toast.LENGTH_SHORT).show();
                } else if (result.length() > 30 && !isDanmaku) {
                    Toast.makeText(activity, "消息不能超过三十个字符", Toast.LENGTH_SHORT).show();
                } else if (result.length() > 15 && isDanmaku) {
                    Toast.makeText(activity, "弹幕不能超过十五个字符", Toast.LENGTH_SHORT).show();
                } else {
                    // With no listener, valid text is discarded but the sheet still closes.
                    if (mCustomInputListener != null) {
                        mCustomInputListener.onSendClick(isDanmaku, result);
                    }
                    dismiss();
                }
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setContentView(bottomView);
        // Deferred with post so the keyboard request runs on a later main-thread pass instead of
        // during construction.
        editText.post(() -> SoftKeyboardUtils.openKeyboard(editText, activity));
    }

    public void show() {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.show();
        }
    }

    public void dismiss() {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }
    }


    public void setCustomInputListener(CustomInputListener customInputListener) {
        mCustomInputListener = customInputListener;
    }
}
