/*
 * Payment callback built by PlayCheckCallback that reads activity, index, line and progress from
 * it. On success it stops the player, replays from progress and shows either a payment-succeeded
 * toast with a paid-status refresh (notLogin true) or an already-paid toast (false). On every
 * result it then posts message 4 and closes chatDataCache if still showing.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.data.api.LoginHelper;

class PaymentCallback implements LoginHelper.LoginCallback {
    final PlayCheckCallback playCheck;

    PaymentCallback(PlayCheckCallback playCheck) {
        this.playCheck = playCheck;
    }

    @Override
    public void onLoginResult(boolean result) {

    }

    @Override
    public void onPayResult(boolean result, boolean notLogin, Object data) {
        if (result) {
            //已经支付成功，直接播放
            playCheck.activity.vodPlayer.stopPlay(true);
            playCheck.activity.playVideo(playCheck.index, playCheck.line, false, playCheck.progress);
            if (notLogin) {
                com.hjq.toast.ToastUtils.show("支付成功");
                playCheck.activity.refreshPaidStatus();
            } else {
                com.hjq.toast.ToastUtils.show("此视频已经支付过，请放心使用");
            }
        }
        playCheck.activity.getMainHandler().sendEmptyMessage(4);
        // The finishing and destroyed checks keep dismiss from running once the activity's window
        // is going away.
        if (!playCheck.activity.isFinishing() && !playCheck.activity.isDestroyed() && playCheck.activity.chatDataCache != null
                && playCheck.activity.chatDataCache.isShowing()) {
            playCheck.activity.chatDataCache.dismiss();
        }
    }
}
