// Stand-in for the Weibo SDK's WBAPIFactory (the real SDK is not served by Maven Central, and there is no Weibo app
// on the host). The IWBAPI it creates signs in one stand-in Weibo account: the stand-in "Weibo app" counts as
// installed, and authorize, after registerApp, completes on the main looper with an Oauth2AccessToken holding the
// uid STANDIN_UID and a fresh access token valid for 30 days (onError when registerApp was not called).
// authorizeCallback has nothing to deliver, since no Weibo activity is started.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.util.UUID;

public class WBAPIFactory {

    public static final String STANDIN_UID = "weibo-standin-uid";

    public static IWBAPI createWBAPI(Context context) {
        return new StandInWBAPI();
    }

    private static class StandInWBAPI implements IWBAPI {

        private AuthInfo authInfo;

        @Override
        public boolean isWBAppInstalled() {
            return true;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public void authorize(final WbAuthListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (authInfo == null) {
                        listener.onError(new UiError(-1, "registerApp was not called", null));
                        return;
                    }
                    long expires = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
                    listener.onComplete(new Oauth2AccessToken(STANDIN_UID, UUID.randomUUID().toString(), expires));
                }
            });
        }

        @Override
        public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        }
    }
}
