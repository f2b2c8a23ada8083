/*
 * Handles taps on the playback notification by relaunching the activity class that App reports as
 * current, bringing its task back to the front. It does nothing when there is no current activity.
 */
package com.fenrorex.app51zxw.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrorex.app51zxw.android.app.App;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity curActivity = App.getInstance().getCurrentActivity();
        if (curActivity == null) return;
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only the class is reused; the intent carries no extras from the current activity.
        startIntent.setClass(context, curActivity.getClass());
        // 从非Activity上下文启动需要新任务标志，并将已有任务带回前台
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(startIntent);
    }
}
