/*
 * Payment callback built by MiniPlayCheckCallback that reads activity, index and line from it. On
 * success it marks the purchase, stops the player and replays that index and line; on any result
 * it then posts message 4 and dismisses playerHelper.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.data.api.LoginHelper;

class MiniPaymentCallback implements LoginHelper.LoginCallback {
    final MiniPlayCheckCallback playCheck;

    MiniPaymentCallback(MiniPlayCheckCallback playCheck) {
        this.playCheck = playCheck;
    }

    @Override
    public void onLoginResult(boolean result) {

    }

    @Override
    public void onPayResult(boolean result, boolean notLogin, Object data) {
        if (result) {
            playCheck.activity.checkBuyState(true);
            playCheck.activity.vodPlayer.stopPlay(true);
            playCheck.activity.playVideo(playCheck.index, false, playCheck.line);
        }
        playCheck.activity.getMainHandler().sendEmptyMessage(4);
        playCheck.activity.playerHelper.dismiss();
    }
}
