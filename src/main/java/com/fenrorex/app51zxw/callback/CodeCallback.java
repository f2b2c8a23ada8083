/*
 * Callback interface delivering a single integer code to its listener.
 */
package com.fenrorex.app51zxw.callback;

public interface CodeCallback {
    void onCode(int code);
}
