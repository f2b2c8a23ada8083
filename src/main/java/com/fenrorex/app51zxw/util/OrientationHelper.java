/*
 * A per-activity helper that builds the picture-in-picture window's three buttons and routes their
 * taps back to a ConnectivityListener. It also watches connectivity for that same listener. The
 * constructor registers both receivers on the activity, so each instance needs release before the
 * activity goes away. Tapping play or pause flips the stored playing flag and rebuilds the
 * window's params, so the middle button switches between the two. After release the listener is
 * null, so later broadcasts do nothing.
 */
package com.fenrorex.app51zxw.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.util.Rational;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The players' picture-in-picture window (rewind, play/pause and fast-forward buttons) and the
 * watch on the network connection; both report to the player through ConnectivityListener.
 */
public class OrientationHelper {

    /**
     * The action and extra name which control was tapped; the intent is limited to this package
     * and the receiver is not exported.
     */
    private static final String ACTION_PIP_CONTROL = "com.fenrorex.app51zxw.PIP_CONTROL";
    private static final String EXTRA_CONTROL = "control";
    private static final int CONTROL_REWIND = 1;
    private static final int CONTROL_PAUSE = 2;
    private static final int CONTROL_PLAY = 3;
    private static final int CONTROL_FAST_FORWARD = 4;

    private final Activity activity;
    private ConnectivityListener listener;
    private boolean playing;
    private View videoView;
    private int lastNetworkType;
    private boolean released;

    public interface ConnectivityListener {
        void rewind();

        void pause();

        void resumePlayback();

        void fastForward();

        /** The device went onto another connection (e.g. back online, or Wi-Fi to mobile data). */
        default void onConnectivityChanged() {
        }
    }

    /**
     * Only pause and play change the window's buttons; rewind and fast-forward leave playing
     * unchanged. A missing extra reads as 0 and falls to default.
     */
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            switch (intent.getIntExtra(EXTRA_CONTROL, 0)) {
                case CONTROL_REWIND:
                    listener.rewind();
                    break;
                case CONTROL_PAUSE:
                    listener.pause();
                    playing = false;
                    updatePictureInPicture();
                    break;
                case CONTROL_PLAY:
                    listener.resumePlayback();
                    playing = true;
                    updatePictureInPicture();
                    break;
                case CONTROL_FAST_FORWARD:
                    listener.fastForward();
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = AppUtils.getNetworkType(context);
            // Only a change of type counts. Losing the network (type 0) updates lastNetworkType
            // but makes no callback, so going offline and back reports once, on reconnect.
            if (type != lastNetworkType) {
                lastNetworkType = type;
                if (type != 0 && listener != null) {
                    listener.onConnectivityChanged();
                }
            }
        }
    };

    public OrientationHelper(Activity activity) {
        this.activity = activity;
        this.lastNetworkType = AppUtils.getNetworkType(activity);
        ContextCompat.registerReceiver(activity, controlReceiver, new IntentFilter(ACTION_PIP_CONTROL),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setConnectivityListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    /** Whether the user lets this app use picture-in-picture. */
    public static boolean hasPipPermission(Activity activity) {
        // Picture-in-picture and its app-op exist from Android 8.0 (O), so older systems report no
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED
        // counts as not allowed.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),
                activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** Shows the video in a picture-in-picture window with its playback buttons. */
    public void enterPictureInPicture(boolean playing, View videoView) {
        this.playing = playing;
        this.videoView = videoView;
        // The flag and view are stored even on older systems, but no window opens there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.enterPictureInPictureMode(buildParams());
        }
    }

    private void updatePictureInPicture() {
        // Skipped after release, or once the activity has left picture-in-picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !released && activity.isInPictureInPictureMode()) {
            activity.setPictureInPictureParams(buildParams());
        }
    }

    private PictureInPictureParams buildParams() {
        List<RemoteAction> actions = new ArrayList<>();
        // The buttons appear as rewind, then play or pause, then fast-forward; only the middle one
        // depends on playing.
        actions.add(action(CONTROL_REWIND, android.R.drawable.ic_media_rew, "后退"));
        if (playing) {
            actions.add(action(CONTROL_PAUSE, android.R.drawable.ic_media_pause, "暂停"));
        } else {
            actions.add(action(CONTROL_PLAY, android.R.drawable.ic_media_play, "播放"));
        }
        actions.add(action(CONTROL_FAST_FORWARD, android.R.drawable.ic_media_ff, "快进"));
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder().setActions(actions);
        int width = videoView == null ? 0 : videoView.getWidth();
        int height = videoView == null ? 0 : videoView.getHeight();
        // The system takes ratios between 1:2.39 and 2.39:1 only.
        if (width > 0 && height > 0 && width * 100 <= height * 239 && height * 100 <= width * 239) {
            builder.setAspectRatio(new Rational(width, height));
        } else {
            builder.setAspectRatio(new Rational(16, 9));
        }
        return builder.build();
    }

    private RemoteAction action(int control, int icon, String title) {
        Intent intent = new Intent(ACTION_PIP_CONTROL);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_CONTROL, control);
        // Using each control as the request code keeps the four PendingIntents distinct.
        // FLAG_UPDATE_CURRENT refreshes the extra on reuse, and FLAG_IMMUTABLE is required when
        // targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, control, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new RemoteAction(Icon.createWithResource(activity, icon), title, title, pendingIntent);
    }

    public void release() {
        if (released) {
            return;
        }
        // Setting released first makes a second call return at once and stops
        // updatePictureInPicture from rebuilding the params.
        released = true;
        listener = null;
        try {
            activity.unregisterReceiver(controlReceiver);
            activity.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }
}
