/*
 * Callback interface with a single no-argument completion notification.
 */
package com.fenrorex.app51zxw.callback;

/**
 * 空回调
 */
public interface VoidCallback {

    void onComplete();
}
