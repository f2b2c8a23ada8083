package com.fenrorex.app51zxw.util;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting: once the user has accepted the user agreement, an uncaught exception is written
 * to the log before the previous handler (the system's) ends the app. Page statistics go through
 * MobclickAgent.onResume/onPause.
 */
public class AnalyticsHelper {

    private static boolean installed;

    public static synchronized void init(Context context) {
        if (installed || AppUtils.shouldShowLicense()) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("crash", "version " + AppUtils.getVersionName() + ", thread " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
