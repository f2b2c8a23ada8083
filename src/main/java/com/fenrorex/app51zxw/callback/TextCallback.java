/*
 * Callback interface for start, start-message, stop and warning text notifications.
 */
package com.fenrorex.app51zxw.callback;

public interface TextCallback {
    void onStart2();

    void onStartMessage(String info);

    void onStop2();

    void onWarning2(String info);
}
