// Stand-in for the QQ Connect SDK's Tencent (the real SDK is not served by Maven Central, and there is no QQ app on
// the host). It signs in one stand-in QQ account: login completes on the main looper with the JSON the SDK gives
// (ret, openid STANDIN_OPENID, a fresh access_token, expires_in 7776000 s) and starts that session, which
// setAccessToken/setOpenId may set again; createInstance keeps one instance per app id, as the SDK does, so the
// session lasts until logout or until the app runs anew (another Application). onActivityResultData has nothing to
// deliver, since no QQ activity is started.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    public static final String STANDIN_OPENID = "qq-standin-openid";
    private static final String EXPIRES_IN = "7776000";

    private static final Map<String, Tencent> instances = new HashMap<>();
    private static boolean permissionGranted;
    private static Context application;

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (application != context.getApplicationContext()) {
            instances.clear();
            application = context.getApplicationContext();
        }
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    /** The user's consent to the SDK's privacy terms; the stand-in only records it. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        token.setAccessToken(accessToken, EXPIRES_IN);
        token.setOpenId(STANDIN_OPENID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", STANDIN_OPENID);
                    response.put("access_token", accessToken);
                    response.put("expires_in", Long.parseLong(EXPIRES_IN));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }
}
