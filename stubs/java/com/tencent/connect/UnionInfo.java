// Stand-in for the QQ Connect SDK's UnionInfo (the real SDK is not served by Maven Central, and QQ's server cannot be
// reached): getUnionId answers, on the main looper, for the session the QQToken holds, with the JSON the SDK gives
// (client_id, openid, unionid); the stand-in QQ account's unionid is STANDIN_UNIONID. Without a valid session it
// answers onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo {

    public static final String STANDIN_UNIONID = "qq-standin-unionid";

    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(-1, "not signed in to QQ", null));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("client_id", token.getAppId());
                    response.put("openid", token.getOpenId());
                    response.put("unionid", STANDIN_UNIONID);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(response);
            }
        });
    }
}
