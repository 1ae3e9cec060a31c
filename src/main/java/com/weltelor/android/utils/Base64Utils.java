/*
 * Decodes Base64 text with Android's default flags and reads the bytes as UTF-8.
 */
package com.weltelor.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Utils {

    public static String getFromBase64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
