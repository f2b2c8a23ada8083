/*
 * Payment callback for VideoActivity tied to one chapter, index, line and start progress. A
 * successful result plays from that progress, shows a toast, posts message 4, records the chapter
 * as current and closes the chatDataCache dialog if it is still showing on a live activity. A
 * failure with notLogin set clears the saved user, posts a signed-in-elsewhere toast to the main
 * thread and opens one-key login with ReLoginCallback, which replays the same video; a failure
 * without notLogin does nothing.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Handler;
import android.os.Looper;

import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;

class PayCallback implements LoginHelper.LoginCallback {
    final int index;
    final int line;
    final int progress;
    final VideoActivity activity;
    final ArticleEntity chapter;

    PayCallback(VideoActivity activity, int index, int line, int progress, ArticleEntity chapter) {
        this.activity = activity;
        this.index = index;
        this.line = line;
        this.progress = progress;
        this.chapter = chapter;
    }

    @Override
    public void onLoginResult(boolean result) {

    }

    @Override
    public void onPayResult(boolean result, boolean notLogin, Object data) {
       //支付
        if (result) {
            activity.playVideo(index, line, false, progress);
            // Inside the success branch notLogin picks the outcome: true gives the
            // payment-succeeded toast plus a paid-status refresh, false gives the already-paid
            // toast only.
            if (notLogin) {
                com.hjq.toast.ToastUtils.show("支付成功");
                activity.refreshPaidStatus();
            } else {
                com.hjq.toast.ToastUtils.show("此视频已经支付过，请放心使用");
            }
            activity.getMainHandler().sendEmptyMessage(4);
            activity.currentChapter = chapter;
            if (!activity.isFinishing() && !activity.isDestroyed() && activity.chatDataCache != null
                    && activity.chatDataCache.isShowing()) {
                activity.chatDataCache.dismiss();
            }
        } else if (notLogin) {
            AppUtils.saveCurrentUser((User) null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.hjq.toast.ToastUtils.show("       当前账号已经在其他设备登录，需重新登录       ");
                }
            });
            AppUtils.sharedConfig = new ReLoginCallback(this);
            activity.showOneKeyLogin();
        }
    }
}
