// Stand-in for the ShanYan (chuanglan) one-key login SDK's OneKeyLoginManager (the real SDK is not served by Maven
// Central, and there is no carrier network to take the phone number from). It signs in one stand-in phone number,
// STANDIN_PHONE: after init (answered with 1022, the SDK's success code), openLoginAuth opens the auth page
// (view.ShanYanOneKeyActivity) and reports it opened (1000); there the user ticks the privacy box and taps the one-key
// button, reported as the sign-in (1000) with the JSON {"token": ...} holding a fresh token, which the app sends to its
// server (the server stand-in takes any such token for this number), or goes back, reported as 1011 (cancelled).
// Without init, openLoginAuth reports code 1023 with an innerDesc. getPrivacyCheckBox is that page's box.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneKeyLoginManager {

    private static final int SUCCESS = 1000;
    private static final int INIT_SUCCESS = 1022;
    private static final int NOT_INITIALISED = 1023;
    private static final int CANCELLED = 1011;
    /** The phone number the stand-in carrier gives (the server stand-in's one-key account has it too). */
    public static final String STANDIN_PHONE = "13900000000";

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();

    private Context context;
    private boolean debug;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private CheckBox privacyCheckBox;
    private boolean loadingVisible;
    private OpenLoginAuthListener openLoginAuthListener;
    private OneKeyLoginListener oneKeyLoginListener;
    private boolean finishOnLogin;
    private Activity authPage;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        this.context = context.getApplicationContext();
        privacyCheckBox = new CheckBox(this.context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(INIT_SUCCESS, result(INIT_SUCCESS, "init success"));
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    listener.getPhoneInfoStatus(NOT_INITIALISED, result(NOT_INITIALISED, "SDK not initialised"));
                } else {
                    listener.getPhoneInfoStatus(INIT_SUCCESS, result(INIT_SUCCESS, "pre-fetch success"));
                }
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        this.portraitConfig = portrait;
        this.landscapeConfig = landscape;
    }

    public void openLoginAuth(final boolean finishOnLogin, OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        this.openLoginAuthListener = openListener;
        this.oneKeyLoginListener = loginListener;
        this.finishOnLogin = finishOnLogin;
        if (context == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (openLoginAuthListener != null) {
                        openLoginAuthListener.getOpenLoginAuthStatus(NOT_INITIALISED, result(NOT_INITIALISED, "SDK not initialised"));
                    }
                }
            });
            return;
        }
        context.startActivity(new Intent(context, ShanYanOneKeyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The auth page is showing. */
    public void onPageOpened(Activity page, CheckBox privacy) {
        authPage = page;
        privacyCheckBox = privacy;
        if (openLoginAuthListener != null) {
            openLoginAuthListener.getOpenLoginAuthStatus(SUCCESS, result(SUCCESS, "auth page opened"));
        }
    }

    /** The one-key button was tapped with the privacy box ticked. */
    public void onLoginTapped() {
        loadingVisible = true;
        if (oneKeyLoginListener != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("token", UUID.randomUUID().toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            oneKeyLoginListener.getOneKeyLoginStatus(SUCCESS, json.toString());
        }
        if (finishOnLogin) {
            finishAuthActivity();
        }
    }

    /** The user went back from the auth page. */
    public void onPageCancelled() {
        if (oneKeyLoginListener != null) {
            oneKeyLoginListener.getOneKeyLoginStatus(CANCELLED, result(CANCELLED, "user cancelled"));
        }
    }

    public void onPageClosed(Activity page) {
        if (authPage == page) {
            authPage = null;
        }
    }

    public void finishAuthActivity() {
        loadingVisible = false;
        if (authPage != null) {
            authPage.finish();
        }
    }

    public void removeAllListener() {
        openLoginAuthListener = null;
        oneKeyLoginListener = null;
    }

    public void setLoadingVisibility(boolean visible) {
        loadingVisible = visible;
    }

    public CheckBox getPrivacyCheckBox() {
        return privacyCheckBox;
    }

    private static String result(int code, String desc) {
        JSONObject json = new JSONObject();
        try {
            json.put("innerCode", code);
            json.put("innerDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
