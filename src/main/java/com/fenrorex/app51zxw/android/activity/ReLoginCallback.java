/*
 * Login callback installed by PayCallback for a forced re-login; on any login result it stops the
 * player and replays the stored index, line and progress, and it ignores payment results.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.data.api.LoginHelper;

class ReLoginCallback implements LoginHelper.LoginCallback {
    final PayCallback payCallback;

    ReLoginCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onPayResult(boolean result, boolean notLogin, Object data) {

    }

    @Override
    public void onLoginResult(boolean result) {
        payCallback.activity.vodPlayer.stopPlay(true);
        payCallback.activity.playVideo(payCallback.index, payCallback.line, false, payCallback.progress);
    }
}
