package com.fenrorex.app51zxw.android.alipay.util;

import android.util.Log;

public class AlipayLogUtil {

    private static final String TAG = "alipay";

    /** Writes an Alipay result to the log. */
    public static void log(String message) {
        Log.i(TAG, message == null ? "null" : message);
    }
}
