package com.fenrorex.app51zxw.callback;

/**
 * onProgress passes one value, onRange a pair of positions (DialogHelper sends the confirmed group
 * and child), and onSize gives the byte size.
 */
public interface ProgressCallback {
    void onCancel2();

    void onIdle();
    //进度值
    void onProgress(int progress);
    //进度条长度
    void onRange(int start, int end);
    //总大小
    void onSize(long size);
}
