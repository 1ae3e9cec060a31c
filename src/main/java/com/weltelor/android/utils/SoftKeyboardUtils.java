/*
 * Moves focus to a field and asks the input method to show for it.
 */
package com.weltelor.android.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardUtils {

    /**
     * Focuses the field and shows the input method for it.
     */
    public static void openKeyboard(EditText editText, Context context) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method manager the keyboard is not shown, though focus has already
        // moved.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
