/*
 * Runs the sign-in screen. It offers password login, a one-key carrier login page that opens on
 * its own when the screen starts, and third-party login through WeChat, QQ and Weibo. Each
 * third-party path resolves a provider id (the WeChat or QQ unionid, or the Weibo uid) and passes
 * it to loginThirdParty with mode "2", "1" or "3". Every successful path ends with the same steps:
 * store the user and its appTPW value, clear LastSignDay, set the push alias and course tags,
 * notify AppUtils.sharedConfig once, broadcast login_success, and finish the screen one second
 * later. Password, QQ, Weibo and WeChat attempts all require the agreement checkbox to be ticked.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.connect.UnionInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements WbAuthListener so the Weibo SDK reports authorization results straight to the
 * onComplete, onError and onCancel methods below.
 */
public class LoginActivity extends BaseActivity implements WbAuthListener {

    @BindView(R.id.ed_username)
    EditText etUsername;
    @BindView(R.id.ed_pass)
    EditText etPass;
    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.iv_showpass)
    ImageView ivShowPass;
    @BindView(R.id.cb_agreement)
    CheckBox cbAgreement;
    @BindView(R.id.tv_one_key_login)
    TextView tvOneKeyLogin;

    /**
     * Built in onCreate and used both by tencent.login and by onActivityResult, so QQ results that
     * arrive as an activity result reach the same handler.
     */
    private IUiListener qqListener;
    /**
     * Created lazily on the first loginQQ call and kept for later attempts; fetchQqUnionId refuses
     * to continue while it is null.
     */
    private Tencent tencent;
    /**
     * Replaced by a fresh instance on every loginWb call; onActivityResult forwards Weibo results
     * to whichever instance is current.
     */
    private IWBAPI wbApi;
    /**
     * Created and registered once, on the first loginWx call, and then reused.
     */
    private IWXAPI wxApi;
    private App app;
    /**
     * Allows one automatic retry after a Weibo error. Nothing shown resets it, so once the retry
     * has happened, every later error in this activity instance only shows a toast.
     */
    private boolean weiboRetried = false;

    @BindView(R.id.tv_app_privacy)
    TextView tvLicense;

    /**
     * Takes the authorization code from the wxcode extra of a "wechat_login" broadcast, exchanges
     * it at WeChat's access_token endpoint, and passes the returned unionid to loginThirdParty
     * with mode "2". Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wechat_login")) {
                String wxcode = intent.getStringExtra("wxcode");
                if (wxcode != null) {
                    final KProgressHUD progressHud = KProgressHUD.create(LoginActivity.this);
                    progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                    progressHud.setLabel("正在提交,请稍后...");
                    progressHud.setCancellable(false);
                    progressHud.setAnimationSpeed(2);
                    progressHud.setDimAmount(0.5f);
                    // The HUD is shown only while the activity is not finishing, because a dialog
                    // shown on a finishing activity has no live window to attach to.
                    if (!isFinishing()) {
                        progressHud.show();
                    }
                    // The code is URI-encoded so that any reserved characters in it cannot break
                    // the query string.
                    String urlweixin = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                            + Uri.encode(wxcode) + "&grant_type=authorization_code";
                    Request.Builder requestBuilderwx = new Request.Builder().url(urlweixin);
                    Request requestwx = requestBuilderwx.build();
                    OkHttpClient clientwx = new OkHttpClient().newBuilder().addInterceptor(new ServerRoute()).build();
                    // enqueue runs the call on an OkHttp worker thread, so both callbacks switch
                    // to runOnUiThread before touching the HUD or showing toasts.
                    clientwx.newCall(requestwx).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismissal is skipped once the activity is finishing or
                                    // destroyed. The IllegalArgumentException that a detached
                                    // dialog can throw is logged instead of propagated. Every HUD
                                    // dismissal in this class uses the same guard.
                                    if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                                        try {
                                            progressHud.dismiss();
                                        } catch (IllegalArgumentException e) {
                                            Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                                        }
                                    }
                                    ToastUtils.show("微信登录失败");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = null;
                            try {
                                // The body is read on the worker thread. If the read fails, ret
                                // stays null and the UI step reports a failed login.
                                body = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A final copy is needed so the anonymous Runnable can capture the
                            // body.
                            final String ret = body;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                                        try {
                                            progressHud.dismiss();
                                        } catch (IllegalArgumentException e) {
                                            Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                                        }
                                    }
                                    if (ret == null) {
                                        ToastUtils.show("微信登录失败");
                                        return;
                                    }
                                    JSONObject jsonwx = JSON.parseObject(ret);
                                    String unionid = jsonwx.getString("unionid");
                                    // Any token response without a unionid field is reported as a
                                    // failed WeChat login.
                                    if (unionid != null) {
                                        loginThirdParty(unionid, "2");
                                    } else {
                                        ToastUtils.show("微信登录失败");
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    /**
     * Message code 1 starts WeChat login, 2 starts QQ and 3 starts Weibo. The handler is passed to
     * AppUtils.buildOneKeyLoginConfig each time the one-key page is configured. It also runs the
     * delayed finish after each successful login.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    loginWx();
                    break;
                case 2:
                    loginQQ();
                    break;
                case 3:
                    loginWb();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        app = App.getInstance();
        // Stores the token from the login response on tencent before requesting the union id. This
        // order matters because fetchQqUnionId checks the session and builds UnionInfo from
        // tencent's token. Cancel and warning callbacks do nothing.
        qqListener = new IUiListener() {

            @Override
            public void onComplete(Object response) {
                org.json.JSONObject jsonResponse = (org.json.JSONObject) response;
                saveQqToken(jsonResponse);
                fetchQqUnionId();
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.show("QQ登录失败" + uiError.errorMessage);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        };
        etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The show-password icon is visible only while the password field has text, and
                // hides again when the field is emptied.
                if (etPass.getText().toString().length() == 0) {
                    ivShowPass.setVisibility(View.GONE);
                } else {
                    ivShowPass.setVisibility(View.VISIBLE);
                }
            }
        });

        // When the caller sets isOneKey, the automatic one-key page is skipped and its entry link
        // is hidden. Otherwise the video screens are closed and the one-key page opens after a 500
        // ms delay plus a further 300 ms.
        boolean isOneKey = getIntent().getBooleanExtra("isOneKey", false);
        if (!isOneKey) {
            app.finishVideoActivity();
            app.finishVideoMiniActivity();
            Handler mainHandler = new Handler();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The theme config must be applied before startOneKeyAuth calls openLoginAuth;
                    // the inner 300 ms delay separates the two steps.
                    OneKeyLoginManager.getInstance().setAuthThemeConfig(
                            AppUtils.buildOneKeyLoginConfig(getApplicationContext(), false, handler), null);
                    Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startOneKeyAuth(null);
                        }
                    }, 300);
                }
            }, 500);
        } else {
            tvOneKeyLogin.setVisibility(View.INVISIBLE);
        }
        //协议点击监听
        SpannableString spannableString = new SpannableString("我已阅读并同意《云知行课堂用户协议》、《隐私政策》");
        // The offsets index into the agreement sentence. Positions 7 to 17 hold the first
        // bracketed title including its brackets, 18 is the separator, and 19 to 24 hold the
        // privacy-policy title, so the exclusive ends 18 and 25 cover exactly each title. The
        // color span and click span of each title share the same range.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), 7, 18, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan span = new UrlSpan("https://appserv.learnsite.example/zt_html5/about_fuwu.html");
        spannableString.setSpan(span, 7, 18, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), 19, 25, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan span2 = new UrlSpan("https://appserv.learnsite.example/zt_html5/about_yinse.html");
        spannableString.setSpan(span2, 19, 25, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        tvLicense.setMovementMethod(LinkMovementMethod.getInstance());
        tvLicense.setText(spannableString);

        IntentFilter intentFilter = new IntentFilter("wechat_login");
        // From API 33 the not-exported flag goes directly to registerReceiver; older levels go
        // through ContextCompat with the same flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the receiver is guarded by this app's own signature permission instead.
            ContextCompat.registerReceiver(this, wechatReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; every created instance registers, so every
        // destroyed one unregisters.
        unregisterReceiver(wechatReceiver);
    }

    @OnClick({R.id.tv_one_key_login, R.id.tv_reg, R.id.tv_forget, R.id.iv_showpass, R.id.ibn_category_return})
    public void onClick(View view) {
        switch (view.getId()) {
            // Re-applies the theme config before opening the page, in the same order as the
            // automatic path in onCreate.
            case R.id.tv_one_key_login:
                OneKeyLoginManager.getInstance().setAuthThemeConfig(
                        AppUtils.buildOneKeyLoginConfig(getApplicationContext(), false, handler), null);
                startOneKeyAuth(null);
                break;
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.iv_showpass:
                // 129 is the value the else branch sets, text class plus password variation. When
                // the password is currently hidden, this branch makes it visible.
                if (etPass.getInputType() == 129) {
                    //显示密码
                    etPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivShowPass.setImageResource(R.drawable.pass_btn_p);
                } else {
                    //隐藏密码
                    etPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    ivShowPass.setImageResource(R.drawable.pass_btn_d);
                }
                // Changing the input type can move the cursor, so it is placed back at the end of
                // the text.
                etPass.setSelection(etPass.getText().length());
                break;
            case R.id.tv_forget:
                Intent intent = new Intent(this, ForgetPassActivity.class);
                startActivity(intent);
                // The forgot-password and register pages replace this screen rather than stacking
                // on top of it.
                finish();
                break;
            case R.id.tv_reg:
                Intent intent1 = new Intent(this, RegActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }

    @OnClick(R.id.bt_login)
    public void login() {
        // The checks run in order: empty user name, empty password, then the agreement. The first
        // failure shows a toast and returns before any network call.
        if (etUsername.getText().toString().length() == 0) {
            ToastUtils.show("请输入用户名或邮箱地址或手机号");
            return;
        }
        if (etPass.getText().toString().length() == 0) {
            ToastUtils.show("请输入密码");
            return;
        }
        if(!cbAgreement.isChecked()) {
            ToastUtils.show("请勾选同意协议");
            return;
        }

        // activityCount is incremented here on each reType 0 reply. Once it exceeds 4, attempts
        // are refused until more than 60 seconds after the time stored as LoginCountTime. Example:
        // a fifth rejection at time T makes the count 5 and stores T. An attempt at T plus 30
        // seconds is refused, and one at T plus 61 seconds goes through.
        if (app.activityCount > 4) {
            String lastTime = PreferenceManager.getDefaultSharedPreferences(app).getString("LoginCountTime", "");
            String now = AppUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
            boolean isOver = isOverLoginInterval(now, lastTime);
            if (!isOver) {
                ToastUtils.show("频繁登陆错误，请稍后重试");
                return;
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("userName", etUsername.getText().toString());
        // The trimmed password is sent as its AppUtils.md5Lower digest; the same digest is later
        // stored on the user.
        String MD5Pass = AppUtils.md5Lower(etPass.getText().toString().trim());
        map.put("userPw", MD5Pass);
        map.put("userSb", "");
        // checkCode is md5Lower of the raw user name, the password digest, the literal run2020 and
        // the version name, joined without separators.
        String s = etUsername.getText().toString() + MD5Pass + "run2020" + AppUtils.getVersionName();
        String checkCode = AppUtils.md5Lower(s);
        map.put("checkCode", checkCode);

        // 初始化一个KProgressHUD
        final KProgressHUD progressHud = KProgressHUD.create(this);
        // 设置样式
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // 设置提示文字
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        if (!isFinishing()) {
            progressHud.show();
        }
        ApiClient.getInstance().loginNew(map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                    try {
                        progressHud.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                    }
                }
                // reType 0 is treated as a rejected login and its mes text is shown; any other
                // value takes the success branch.
                int reType = jsonObject.getJSONObject("data").getIntValue("reType");
                if (reType == 0) {
                    ToastUtils.show(jsonObject.getJSONObject("data").getString("mes"));
                    app.activityCount++;
                    // Each rejection past the fourth refreshes LoginCountTime, so the 60-second
                    // wait restarts from the latest rejection.
                    if (app.activityCount > 4) {
                        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LoginCountTime", AppUtils.getNowTime("yyyy-MM-dd HH:mm:ss")).apply();
                    }
                }else {
                    User user = jsonObject.getJSONObject("data").getObject("user", User.class);

                    JSONObject data = jsonObject.getJSONObject("data");
                    String checkB = data.getString("checkB");
                    // checkB must equal md5Lower of the returned userPw, or of the local password
                    // digest when the reply has none, followed by back2020 and the version name. A
                    // mismatch aborts with a toast before anything is stored. A reply without
                    // checkB skips the comparison.
                    String s = (user.getUserPw() != null ? user.getUserPw() : MD5Pass) + "back2020" + AppUtils.getVersionName();
                    if (checkB != null && !checkB.equals(AppUtils.md5Lower(s))) {
                        ToastUtils.show("登录(数据请求失败)");
                        return;
                    }
                    // The stored password is always the locally computed digest, whatever the
                    // server returned.
                    user.setUserPw(MD5Pass);
                    String tPw = data.getJSONObject("user").getString("appTPW");
                    AppUtils.saveAppTpw(tPw);
                    AppUtils.saveCurrentUser(user);
                    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LastSignDay", "").apply();
                    app.setAlias(user.getUserId());
                    app.updateCourseTags(user.getUserId(), true);
                    ToastUtils.show("登录成功");
                    // Finishing is delayed 1000 ms on handler, while the steps below run
                    // immediately.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    // sharedConfig is notified and then cleared, so a pending login callback fires
                    // at most once.
                    if (AppUtils.sharedConfig != null) {
                        AppUtils.sharedConfig.onLoginResult(true);
                        AppUtils.sharedConfig = null;
                    }
                    onLoginSuccess();
                }


            }

            @Override
            public void onError(String errorMsg) {
                if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                    try {
                        progressHud.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                    }
                }
                ToastUtils.show(errorMsg);
            }
        });
    }

    @OnClick(R.id.ll_qq)
    public void loginQQ() {
        if(!cbAgreement.isChecked()) {
            ToastUtils.show("请先阅读协议并勾选同意");
            return;
        }
        if (tencent == null) {
            // Created only on the first QQ attempt.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        // A still-valid session skips the QQ login page and goes straight to the union id lookup.
        if (!tencent.isSessionValid()) {
            tencent.login(this, "get_simple_userinfo", qqListener);
        } else {
            fetchQqUnionId();
        }
    }

    @OnClick(R.id.ll_weibo)
    public void loginWb() {
        // The installed check runs before the agreement check, so a device without Weibo gets the
        // install prompt even when the box is unticked.
        IWBAPI preCheck = WBAPIFactory.createWBAPI(this);
        if (!preCheck.isWBAppInstalled()) {
            ToastUtils.show("请先安装微博");
            return;
        }
        if(!cbAgreement.isChecked()) {
            ToastUtils.show("请先阅读协议并勾选同意");
            return;
        }
        // registerApp comes before authorize. The result returns through onActivityResult and then
        // reaches this activity's WbAuthListener methods.
        wbApi = WBAPIFactory.createWBAPI(this);
        AuthInfo info = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.learnsite.example/login/newlogin/wbcallback", "");
        wbApi.registerApp(this, info);
        wbApi.authorize(this);
    }

    @OnClick(R.id.ll_wechat)
    public void loginWx() {
        if (!AppUtils.isWeixinInstalled(this)) {
            ToastUtils.show("请安装微信");
            return;
        }
        if(!cbAgreement.isChecked()) {
            ToastUtils.show("请先阅读协议并勾选同意");
            return;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // wechatReceiver expects the resulting code as the wxcode extra of a wechat_login
        // broadcast.
        req.state = "wechat_login";
        wxApi.sendReq(req);
    }

    @Override
    public void onComplete(Oauth2AccessToken oauth2AccessToken) {
        // The Weibo uid becomes the provider id, sent with mode "3".
        if (oauth2AccessToken != null && oauth2AccessToken.getUid() != null) {
            loginThirdParty(oauth2AccessToken.getUid(), "3");
        } else {
            ToastUtils.show("微博登录失败，请重试");
        }
    }

    @Override
    public void onError(com.sina.weibo.sdk.common.UiError uiError) {
        // Schedules one automatic retry 500 ms after the first error; later errors only show a
        // toast.
        if (!weiboRetried) {
            weiboRetried = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginWb();
                }
            }, 500);
        } else {
            ToastUtils.show("微博登录失败，请重试");
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 11101 and 10102 go to the QQ SDK with qqListener, and 32973 goes to the
        // current Weibo API instance; any other code is ignored here.
        if (requestCode == 11101 || requestCode == 10102) {
            // QQ 登录回调
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        } else if (requestCode == 32973) {
            // 微博授权回调
            if (wbApi != null) {
                wbApi.authorizeCallback(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume calls are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Logs in with a provider id. Callers here pass mode "1" for QQ, "2" for WeChat and "3" for
     * Weibo. checkCode is md5Lower of the id, run2020 and the version name.
     */
    private void loginThirdParty(String oid, String type) {
        final String openId = oid;
        final String mode = type;
        Map<String, String> map = new HashMap<>();
        map.put("openid", openId);
        map.put("mode", mode);
        map.put("userSb", "");
        String s = openId + "run2020" + AppUtils.getVersionName();
        map.put("checkCode", AppUtils.md5Lower(s));

        final KProgressHUD progressHud = KProgressHUD.create(this);
        // 设置样式
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // 设置提示文字
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        if (!isFinishing()) {
            progressHud.show();
        }

        ApiClient.getInstance().loginOther(map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                    try {
                        progressHud.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                    }
                }
                // reType 0 means the id has no linked account, so the screen is replaced by
                // BindActivity carrying openid and type. reType 3 shows mes and sets the alias and
                // tags without storing the user. Any other value verifies checkB and completes the
                // login.
                JSONObject data = jsonObject.getJSONObject("data");
                User user = jsonObject.getJSONObject("data").getObject("user", User.class);
                int reType = data.getIntValue("reType");
                if (reType == 0) {
                    Intent intent = new Intent(LoginActivity.this, BindActivity.class);
                    intent.putExtra("openid", openId);
                    intent.putExtra("type", mode);
                    startActivity(intent);
                    finish();
                } else if(reType == 3){
                    ToastUtils.show(data.getString("mes"));
                    app.setAlias(user.getUserId());
                    app.updateCourseTags(user.getUserId(), true);
                } else {
                    app.setAlias(user.getUserId());
                    app.updateCourseTags(user.getUserId(), true);
                    String checkB = data.getString("checkB");
                    // Here checkB is checked against the user id rather than a password: md5Lower
                    // of userId, back2020 and the version name. The alias and tags were set before
                    // this check, so they remain even when it fails.
                    String s = user.getUserId() + "back2020" + AppUtils.getVersionName();
                    if (checkB != null && !checkB.equals(AppUtils.md5Lower(s))) {
                        ToastUtils.show("登录(数据请求失败)");
                        return;
                    }
                    String tPw = data.getJSONObject("user").getString("appTPW");
                    AppUtils.saveAppTpw(tPw);
                    AppUtils.saveCurrentUser(user);
                    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LastSignDay", "").apply();
                    ToastUtils.show("登录成功");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    if (AppUtils.sharedConfig != null) {
                        AppUtils.sharedConfig.onLoginResult(true);
                        AppUtils.sharedConfig = null;
                    }
                    onLoginSuccess();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                    try {
                        progressHud.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                    }
                }
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * The first listener reports whether the page opened: any code other than 1000 hides the
     * one-key link. The second reports the login attempt. Code 1000 closes the page, removes the
     * listeners and sends the token to the server. Codes other than 1000 and 1011 hide the page's
     * loading indicator and show innerDesc from the result JSON; 1011 does nothing. Exceptions in
     * either listener are printed and swallowed.
     */
    public void startOneKeyAuth(Activity activity) {
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                try {
                    if (code != 1000) {
                        tvOneKeyLogin.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                try {
                    if (code == 1000) {
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        OneKeyLoginManager.getInstance().removeAllListener();
                        oneKeyLogin(result);
                    } else if (code != 1011) {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            String ss = jsonObject.optString("innerDesc");
                            ToastUtils.show(ss);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 一键登陆
    private void oneKeyLogin(String result) {
        // Sign is md5Lower of the SDK token, the version name and a fixed salt. DeviceName joins
        // brand and model without a space, and DeviceCode is sent empty.
        JSONObject jsonObject = JSON.parseObject(result);
        String token = jsonObject.getString("token");
        String unMd5 = token + AppUtils.getVersionName() + "YOUR_ONE_KEY_SIGN_SALT";
        Map<String, String> map = new HashMap<>();
        map.put("SdkToken", token);
        String deviceName = Build.BRAND + Build.MODEL;
        map.put("DeviceName", deviceName);
        String signCode = AppUtils.md5Lower(unMd5);
        map.put("Sign", signCode);
        map.put("DeviceCode", "");
        String appVer = AppUtils.getVersionName();
        map.put("AppVer", appVer);

        final KProgressHUD progressHud = KProgressHUD.create(this);
        // 设置样式
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // 设置提示文字
        progressHud.setLabel("正在登录,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        if (!isFinishing()) {
            progressHud.show();
        }
        ApiClient.getInstance().postSigned("https://www.learnsite.example/login/api/AppOneKeyLogin/OneKeyLogin", map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                    try {
                        progressHud.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                    }
                }
                // This reply carries the user under userInfo with capitalized keys, unlike the
                // data.user object of the other logins, so the User is filled field by field.
                JSONObject jsObjData = jsonObject.getJSONObject("userInfo");
                User user = new User();
                user.setUserId(jsObjData.getString("UserId"));
                user.setUserName(jsObjData.getString("UserName"));
                user.setUserHead(jsObjData.getString("UserAvatar"));
                user.setUserPhone(jsObjData.getString("UserPhone"));
                user.setUserEmail(jsObjData.getString("UserEmail"));
                user.setUserType(jsObjData.getString("UserType"));
                user.setUserVnum(jsObjData.getString("UserVnum"));
                // The boolean binding flags are stored as the strings "1" or "0".
                user.setUserQQ(jsObjData.getBoolean("UserQQ") ? "1" : "0");
                user.setUserWB(jsObjData.getBoolean("UserWB") ? "1" : "0");
                user.setUserWX(jsObjData.getBoolean("UserWX") ? "1" : "0");
                // The password value is lowercased before it is stored.
                user.setUserPw(jsObjData.getString("UserPW").toLowerCase());
                String tPw = jsObjData.getString("AppTPW");
                AppUtils.saveAppTpw(tPw);
                AppUtils.saveCurrentUser(user);
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LastSignDay", "").apply();
                app.setAlias(user.getUserId());
                app.updateCourseTags(user.getUserId(), true);
                ToastUtils.show("登录成功");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                if (AppUtils.sharedConfig != null) {
                    AppUtils.sharedConfig.onLoginResult(true);
                    AppUtils.sharedConfig = null;
                }
                onLoginSuccess();

                // A new user is also sent to FirstRegActivity; this screen still finishes after
                // the 1000 ms delay.
                boolean isNewUser = jsObjData.getBoolean("IsNewUser");
                if(isNewUser) {
                    Intent intent = new Intent(LoginActivity.this, FirstRegActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (!isFinishing() && !LoginActivity.this.isDestroyed()) {
                    try {
                        progressHud.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.e("zxwlog", "Error dismissing dialog: " + e.getMessage());
                    }
                }
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Sends the login_success broadcast to any registered receivers, then requests expert info
     * through AppUtils.
     */
    private void onLoginSuccess() {
        Intent refreshIntent = new Intent("login_success");
        sendBroadcast(refreshIntent);
        AppUtils.requestExpertInfo();
    }

    private void fetchQqUnionId() {
        // The union id request needs a valid session token on tencent; without one the attempt
        // fails with a toast.
        if (tencent == null || !tencent.isSessionValid()) {
            ToastUtils.show("QQ登录失败");
            return;
        }
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (o != null) {
                    org.json.JSONObject js = (org.json.JSONObject) o;
                    try {
                        // org.json's getString throws when unionid is missing, which lands in the
                        // catch and is reported as a failure.
                        String unionId = js.getString("unionid");
                        // 使用 unionId 走服务器统一绑定/登录
                        loginThirdParty(unionId, "1");
                    } catch (Exception e) {
                        ToastUtils.show("QQ登录失败");
                    }
                } else {
                    ToastUtils.show("QQ登录失败");
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.show(uiError.errorMessage);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        };
        UnionInfo unionInfo = new UnionInfo(this, tencent.getQQToken());
        unionInfo.getUnionId(listener);
    }

    private void saveQqToken(org.json.JSONObject jsonObject) {
        try {
            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The token is applied only when all three values are non-empty. A missing key throws
            // a JSONException, which is swallowed silently and leaves tencent unchanged.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(accessToken, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both strings use the yyyy-MM-dd HH:mm:ss pattern. Returns true only when now is strictly
     * more than 60 seconds after last. Example: with last at 10:00:00, now at 10:01:00 gives equal
     * times and false, while 10:01:01 gives true.
     */
    private boolean isOverLoginInterval(String now, String last) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = null;
        Date lastDate = null;
        try {
            curDate = formatter.parse(now);
            lastDate = formatter.parse(last);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeNow = curDate.getTime();
        long timeLast = lastDate.getTime() + 60 * 1000;
        int i1;
        if (timeNow > timeLast) {
            i1 = 1;
        } else if (timeNow < timeLast) {
            i1 = -1;
        } else {
            i1 = 0;
        }

        if (i1 == 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A clickable span that opens its url in WebViewActivity through the webURL extra. The
     * underline is removed, so only the blue color span marks the link.
     */
    private class UrlSpan extends ClickableSpan {
        private String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("webURL", url);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 去掉下划线
            ds.setUnderlineText(false);
        }
    }
}
