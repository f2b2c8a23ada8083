/*
 * Login callback for VideoMiniActivity that decides, after a successful login, whether a chosen
 * article plays directly; a failed login does nothing. The paid path asks playerHelper for a
 * purchase with the current user, page URL and episode count, handing the outcome to
 * MiniPaymentCallback; the free path stops the player, plays the given index and line and posts
 * message 4.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.util.AppUtils;

class MiniPlayCheckCallback implements LoginHelper.LoginCallback {
    final VideoMiniActivity activity;
    final ArticleEntity article;
    final int index;
    final int line;

    MiniPlayCheckCallback(VideoMiniActivity activity, ArticleEntity article, int index, int line) {
        this.activity = activity;
        this.article = article;
        this.index = index;
        this.line = line;
    }

    @Override
    public void onLoginResult(boolean result) {
        if (result) {
            activity.clearFocusTable();
            // equals is called on the value of getCover(), so a null cover throws a
            // NullPointerException here.
            if (article.getCover().equals("3")) {
                //需要付款的
                activity.playerHelper.requestPurchase(article, AppUtils.getCurrentUser(), activity.appPageUrl,
                        activity.episodeCount, new MiniPaymentCallback(this));
            } else {
                activity.vodPlayer.stopPlay(true);
                activity.playVideo(index, false, line);
                activity.getMainHandler().sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onPayResult(boolean result, boolean notLogin, Object data) {

    }
}
