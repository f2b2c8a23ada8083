/*
 * Keeps one app-wide broadcast receiver for connectivity changes and passes each change of network
 * type to a static list of listeners. registerConnectivityReceiver must run before any callback
 * can arrive, while listeners can be added or removed at any time. Each type from
 * AppUtils.getNetworkType is compared with the last one seen, so repeated broadcasts for the same
 * type reach no listener.
 */
package com.fenrorex.app51zxw.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the network connection for the whole app and tells the registered screens when it is
 * lost or comes back over Wi-Fi or mobile data.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Only onNetworkLost has to be written. The connect callbacks fall back to onNetworkAvailable,
     * so a listener that does not care which network it got overrides just that one. This receiver
     * never calls onLoginStateChanged.
     */
    public interface NetworkListener {
        void onNetworkLost();

        default void onWifiConnected() {
            onNetworkAvailable();
        }

        default void onMobileConnected() {
            onNetworkAvailable();
        }

        default void onNetworkAvailable() {
        }

        default void onLoginStateChanged() {
        }
    }

    /**
     * Copy-on-write lets onReceive iterate while listeners add or remove themselves from inside
     * their callbacks, without a ConcurrentModificationException.
     */
    private static final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private static NetworkReceiver receiver;
    private static Context registeredContext;

    private int lastType;

    private NetworkReceiver(Context context) {
        // Seeding lastType means a broadcast that reports the state already known at registration
        // is dropped rather than passed on as a change.
        lastType = AppUtils.getNetworkType(context);
    }

    /** Starts watching (once per application). */
    public static synchronized void registerConnectivityReceiver(Context context) {
        Context appContext = context.getApplicationContext();
        // Calling this again with the same application context does nothing; a different context
        // gets a new receiver.
        if (receiver != null && registeredContext == appContext) {
            return;
        }
        registeredContext = appContext;
        receiver = new NetworkReceiver(appContext);
        ContextCompat.registerReceiver(appContext, receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = AppUtils.getNetworkType(context);
        if (type == lastType) {
            return;
        }
        lastType = type;
        for (NetworkListener listener : listeners) {
            // Type 0 means no network and 1 means mobile data; any other value is treated as
            // Wi-Fi.
            if (type == 0) {
                listener.onNetworkLost();
            } else if (type == 1) {
                listener.onMobileConnected();
            } else {
                listener.onWifiConnected();
            }
        }
    }
}
