/*
 * Login-helper callback for a VideoMiniActivity that acts only on payment results for one episode
 * at a given index and line. On success it refreshes the buy state, plays that index and line,
 * posts message 4, records the episode as current and dismisses playerHelper. When payment fails
 * with notLogin set, it clears the saved user, shows a toast that the account is signed in
 * elsewhere, and starts a one-key login whose callback, MiniReLoginCallback, replays the same
 * index and line. A failure without notLogin does nothing.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Handler;
import android.os.Looper;

import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;

class MiniPayCallback implements LoginHelper.LoginCallback {
    final VideoMiniActivity activity;
    final int index;
    final int line;
    final ArticleEntity episode;

    MiniPayCallback(VideoMiniActivity activity, int index, int line, ArticleEntity episode) {
        this.activity = activity;
        this.index = index;
        this.line = line;
        this.episode = episode;
    }

    @Override
    public void onLoginResult(boolean result) {

    }

    @Override
    public void onPayResult(boolean result, boolean notLogin, Object data) {
        if (result) {
            activity.checkBuyState(true);
            activity.playVideo(index, false, line);
            activity.getMainHandler().sendEmptyMessage(4);
            activity.currentEpisode = episode;
            activity.playerHelper.dismiss();
        } else if (notLogin) {
            AppUtils.saveCurrentUser((User) null);
            // Posted through a main-looper Handler so the toast is shown on the UI thread whatever
            // thread runs this callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.hjq.toast.ToastUtils.show("       当前账号已经在其他设备登录，需重新登录       ");
                }
            });
            AppUtils.sharedConfig = new MiniReLoginCallback(this);
            activity.startOneKeyLogin();
        }
    }
}
