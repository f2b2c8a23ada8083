/*
 * Callback interface handing back one string message to its listener.
 */
package com.fenrorex.app51zxw.callback;

/**
 * 字符串返回回调
 */
public interface StringCallback {
    void onMessage(String message);
}
