// Stand-in for the Weibo SDK's IWBAPI (the real SDK is not served by Maven Central): the calls the app makes;
// WBAPIFactory's stand-in implements them.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public interface IWBAPI {

    boolean isWBAppInstalled();

    void registerApp(Context context, AuthInfo authInfo);

    void authorize(WbAuthListener listener);

    void authorizeCallback(int requestCode, int resultCode, Intent data);
}
