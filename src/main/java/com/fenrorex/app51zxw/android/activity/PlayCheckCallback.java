/*
 * Login callback for VideoActivity that, after a successful login, resets local data, reloads the
 * current user and then either starts a purchase or plays the video; a failed login does nothing.
 * When the cover is "3", a visible chatDataCache dialog is closed and then asked to request a
 * purchase, with the outcome going to PaymentCallback; otherwise the player is stopped, the given
 * index, line and progress play, and message 4 is posted.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.util.AppUtils;

class PlayCheckCallback implements LoginHelper.LoginCallback {
    final VideoActivity activity;
    final ArticleEntity article;
    final int index;
    final int line;
    final int progress;

    PlayCheckCallback(VideoActivity activity, ArticleEntity article, int index, int line, int progress) {
        this.activity = activity;
        this.article = article;
        this.index = index;
        this.line = line;
        this.progress = progress;
    }

    @Override
    public void onLoginResult(boolean result) {
        if (result) {
            activity.resetLocalDb();
            // Refreshed before branching because requestPurchase below is passed this field.
            activity.currentUser = AppUtils.getCurrentUser();
            if (article.getCover().equals("3")) {
                //显示支付框
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.chatDataCache != null
                        && activity.chatDataCache.isShowing()) {
                    activity.chatDataCache.dismiss();
                }
                activity.chatDataCache.requestPurchase(article, activity.currentUser, new PaymentCallback(this));
            } else {
                //播放
                activity.vodPlayer.stopPlay(true);
                activity.playVideo(index, line, false, progress);
                activity.getMainHandler().sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onPayResult(boolean result, boolean notLogin, Object data) {

    }
}
