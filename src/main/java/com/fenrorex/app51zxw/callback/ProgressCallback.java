package com.fenrorex.app51zxw.callback;

/**
 * onRange gives the bar length, onProgress reports current against that total, and onSize gives
 * the byte size.
 */
public interface ProgressCallback {
    void onCancel2();

    void onIdle();
    //进度值
    void onProgress(int current, int total);
    //进度条长度
    void onRange(int total);
    //总大小
    void onSize(long size);
}
