package com.weltelor.android.utils;

import android.text.TextUtils;

/**
 * Reads a pay result of the form "resultStatus={9000};result={...};memo={...}".
 * resultStatus "9000" means paid and "8000" means still being confirmed.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The value runs from "key={" to the "}" that ends the part, i.e. the one before the next
     * ";" part or the last "}" of the text.
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix) + 1;
        if (!rawResult.startsWith(prefix, start)) {
            return null;
        }
        start += prefix.length();
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf("}");
        }
        return end < start ? null : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
