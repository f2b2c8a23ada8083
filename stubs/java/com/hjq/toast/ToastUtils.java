// Stand-in for the hjq Toast library's ToastUtils (not served by Maven Central): shows an Android Toast
// with the application context, posted to the main thread.
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static Toast current;

    private ToastUtils() {
    }

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static void show(final CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private static void showNow(CharSequence text) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        current.show();
    }

    /** Without init(), the running application (from the framework's ActivityThread) is used. */
    private static Context getContext() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    appContext = ((Context) app).getApplicationContext();
                }
            } catch (Exception ignored) {
            }
        }
        return appContext;
    }
}
