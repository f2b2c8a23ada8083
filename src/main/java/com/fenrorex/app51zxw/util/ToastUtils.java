package com.fenrorex.app51zxw.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown with a given context. The duration is Toast.LENGTH_SHORT / LENGTH_LONG, or a time
 * in milliseconds (more than 2000 ms shows a long toast).
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        int length;
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            length = duration;
        } else {
            length = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
        Toast.makeText(context.getApplicationContext(), text, length).show();
    }
}
