/*
 * Prepares a silent, ongoing notification with a custom layout whose play, forward and close
 * buttons send broadcasts limited to this package. onCreate builds the RemoteViews first and then
 * the Notification from them, and refreshNotification repeats that order after clearing both.
 * Bound clients get the instance through MusicBinder and read the manager, notification and views
 * through the getters. The service itself never posts the notification.
 */
package com.fenrorex.app51zxw.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;

import com.fenrorex.app51zxw.R;

public class MusicService extends LifecycleService {

    /**
     * Set by createChannel on API 26 and up, or directly in buildNotification below that.
     * refreshNotification clears it before rebuilding.
     */
    private NotificationManager notificationManager;

    private Notification notification;

    /**
     * Custom layout used by the notification. It must exist before buildNotification runs, because
     * that method passes it as both the legacy and the custom content.
     */
    private RemoteViews remoteViews;

    /**
     * Makes a silent channel: lights, vibration and sound are all switched off, so it makes no
     * noise even at high importance. It also stores the manager in notificationManager.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(false);
        channel.enableVibration(false);//是否震动
        channel.setVibrationPattern(new long[]{0});//设置震动模式
        channel.setSound(null, null);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    private void buildNotification() {
        String channelId = "com.51zxw.net.play";
        String channelName = "视频播放";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(channelId, channelName, importance);
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Tapping the notification body sends a broadcast to NotificationClickReceiver instead of
        // opening an activity directly.
        Intent intent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        // Ongoing and not auto-cancelled, so tapping it does not remove it. setOnlyAlertOnce keeps
        // later updates from alerting again.
        notification = new NotificationCompat.Builder(this, channelId)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logoico)
                .setContent(remoteViews)
                .setCustomContentView(remoteViews)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build();
    }

    /**
     * FLAG_IMMUTABLE exists from API 23. Below that, 0 adds nothing to the other flags.
     */
    private static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private void initRemoteViews() {
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_play);

        Intent playIntent = new Intent("play");
        playIntent.setPackage(getPackageName());
        // All three PendingIntents use request code 0, but their actions differ, so the system
        // keeps them apart instead of reusing one.
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(this, 0, playIntent, immutableFlag());
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_play, pendingPlayIntent);

        Intent forwardIntent = new Intent("forward");
        forwardIntent.setPackage(getPackageName());
        PendingIntent pendingForwardIntent = PendingIntent.getBroadcast(this, 0, forwardIntent, immutableFlag());
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_forward, pendingForwardIntent);

        Intent closeIntent = new Intent("close");
        closeIntent.setPackage(getPackageName());
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 0, closeIntent, immutableFlag());
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_close, pendingNextIntent);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Notification getNotification() {
        return notification;
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    /**
     * Order matters: the views are rebuilt first because buildNotification reads remoteViews. The
     * Notification is a new object, so callers holding the old one must call getNotification
     * again.
     */
    public void refreshNotification() {
        remoteViews = null;
        notificationManager = null;
        initRemoteViews();
        buildNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return new MusicBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initRemoteViews();
        buildNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets a bound client reach this instance directly, which only works inside the same process.
     */
    public class MusicBinder extends Binder {

        public MusicService getService() {
            return MusicService.this;
        }
    }
}
