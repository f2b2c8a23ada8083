// Stand-in for the Weibo SDK's AuthInfo (the real SDK is not served by Maven Central): the app key, redirect URL and
// scope that IWBAPI.registerApp takes.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
