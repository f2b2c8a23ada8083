/*
 * Shows the signed-in user's account details and lets them bind or unbind QQ, WeChat and Weibo
 * logins, open profile and security screens, close the account or sign out. Each third-party flow
 * ends in bindAccount with an id and a type code (1 QQ, 2 WeChat, 3 Weibo), and showUnbindDialog
 * sends the same code with mod rebind. Both post through ApiClient.updateUser and, when reType is
 * 1, set the matching flag on the cached User to "1" or "0", save it and redraw through
 * refreshBindingViews. WeChat codes arrive as a wechat_login broadcast whose receiver lives from
 * onCreate to onDestroy, while QQ and Weibo results come back through onActivityResult.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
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
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements WbAuthListener itself, so the onComplete, onCancel and onError methods near the end
 * are the Weibo authorization callbacks, kept apart from the QQ listeners held in fields.
 */
public class AccountSettingActivity extends BaseActivity implements WbAuthListener {

    /**
     * Used only on logout, to clear the push alias and course tags for the user id.
     */
    private App app;

    @BindView(R.id.iv_top_title)
    TextView title;

    @BindView(R.id.tv_username)
    TextView tvUsername;

    @BindView(R.id.tv_phone)
    TextView tvPhone;

    @BindView(R.id.tv_mail)
    TextView tvMail;

    @BindView(R.id.tv_qq)
    TextView tvQQ;

    @BindView(R.id.tv_wx)
    TextView tvWx;

    @BindView(R.id.tv_wb)
    TextView tvWb;

    @BindView(R.id.tv_qq_hint)
    TextView tvHintQQ;

    @BindView(R.id.tv_wechat_hint)
    TextView tvHintWechat;

    @BindView(R.id.tv_weibo_hint)
    TextView tvHintWeibo;

    /**
     * Snapshot written by refreshBindingViews on create and resume; the logout dialog reads its
     * id, while the bind and unbind paths reread the cached user instead.
     */
    private User user;

    /**
     * Created in onCreate, consulted by loginWithQQ, fetchQqUnionId and saveQqToken, and logged
     * out in onDestroy.
     */
    private Tencent tencentApi; // QQ登录对象


    /**
     * Created and registered lazily on the first WeChat bind, then reused for later attempts.
     */
    private IWXAPI wxApi; // 微信登录对象
    /**
     * Rebuilt on every loginWithWeibo call and null until the first attempt, which is why
     * onActivityResult checks it before forwarding.
     */
    private IWBAPI wbApi; // 微博登录对象
    /**
     * Allows one automatic retry of Weibo authorization after an error; it stays true for the life
     * of this activity, so every later error goes straight to the failure toast.
     */
    private boolean weiboRetried = false;

    // 微信登录请求回调
    BroadcastReceiver wechatLoginReceiver = new BroadcastReceiver() {
        // Exchanges the WeChat auth code at the WeChat OAuth endpoint, then binds the returned
        // unionid. A missing wxcode extra ends the handling without any feedback.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wechat_login")) {
                String wxcode = intent.getStringExtra("wxcode");
                if (wxcode == null) {
                    return;
                }

                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wxcode + "&grant_type=authorization_code";
                // A fresh client is built for each code, with the ServerRoute interceptor applied
                // to this token request.
                OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new ServerRoute()).build();
                Request request = new Request.Builder().url(url).build();
                Call call = client.newCall(request);

                // enqueue runs the callbacks off the main thread, so every toast and the
                // bindAccount call, which creates a progress HUD, are posted back with
                // runOnUiThread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("微信绑定失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = null;
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Copied into a final local so the Runnable below can capture it.
                        final String resBody = body;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject res = resBody == null ? null : JSON.parseObject(resBody);
                                // Only a non-null unionid starts a WeChat bind (type 2). A body
                                // that cannot be read shows the failure toast.
                                if (res != null && res.getString("unionid") != null) {
                                    bindAccount(res.getString("unionid"), 2);
                                } else {
                                    ToastUtils.show("微信绑定失败");
                                }


                            }
                        });

                    }
                });
            }

        }
    };

    // qq 登录回调
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onWarning(int i) {

        }

        @Override
        public void onCancel() {
            // Cancelling only logs; no toast is shown and the binding rows stay as they were.
            System.out.print("cancel");
            Log.e("test", "cancel");
        }

        // Reached after the QQ login screen returns through onActivityResult. The token is stored
        // into tencentApi before the unionid lookup, because fetchQqUnionId refuses to run without
        // a valid session.
        @Override
        public void onComplete(Object object) {
            Log.e("test", object.toString());
            org.json.JSONObject response = (org.json.JSONObject) object;
            saveQqToken(response);
            fetchQqUnionId();
        }

        @Override
        public void onError(UiError uiError) {
            System.out.print(uiError);
            Log.e("test", uiError.toString());
        }
    };

    // QQ登录
    private void loginWithQQ() {
        // When a valid QQ session already exists, the unionid is fetched and bound directly.
        if (!tencentApi.isSessionValid()) {
            // The result arrives in onActivityResult, which hands it to qqListener.
            tencentApi.login(this, "get_simple_userinfo", qqListener);
        } else {
            fetchQqUnionId();
        }
    }

    /**
     * Registers and authorizes anew on each call, which lets onError restart the whole flow for
     * its single retry. The outcome reaches this activity's Weibo callbacks only after
     * onActivityResult forwards it to authorizeCallback.
     */
    private void loginWithWeibo() {
        // This instance serves only the installed check; the one kept in wbApi is created below.
        boolean installed = WBAPIFactory.createWBAPI(this).isWBAppInstalled();
        if (!installed) {
            ToastUtils.show("请先安装微博");
            return;
        }


        wbApi = WBAPIFactory.createWBAPI(this);
        // The AuthInfo carries the app key, the redirect URL and an empty scope.
        wbApi.registerApp(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.example-site.example/login/newlogin/wbcallback", ""));
        wbApi.authorize(this);
    }

    /**
     * Sends an auth request to the WeChat app. The code is expected back as a wechat_login
     * broadcast with a wxcode extra, so the receiver registered in onCreate must still be live for
     * the bind to finish.
     */
    private void loginWithWechat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_binduser";
        wxApi.sendReq(req);

    }

    /**
     * 获取QQ的UnionId
     */
    private void fetchQqUnionId() {
        // Needs a valid QQ session, which saveQqToken sets up after a fresh login; without one an
        // English toast asks the user to log in.
        if (null != tencentApi && tencentApi.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (null != response) {
                        org.json.JSONObject json = (org.json.JSONObject) response;
                        try {
                            // getString throws when the reply has no unionid, which lands in the
                            // catch and shows the QQ failure toast; a found id binds with type 1.
                            String unionId = json.getString("unionid");
                            bindAccount(unionId, 1);
                        } catch (Exception e) {
                            ToastUtils.show("QQ登录失败");
                        }
                    } else {
                        ToastUtils.show("QQ登录失败");
                    }

                }

                @Override
                public void onError(UiError uiError) {
                    // The SDK's own error text is shown as it is.
                    ToastUtils.show(uiError.errorMessage);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWarning(int i) {

                }
            };
            UnionInfo unionInfo = new UnionInfo(this, tencentApi.getQQToken());
            unionInfo.getUnionId(listener);
        } else {
            Toast.makeText(this, "please login frist!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Rereads the cached user and redraws every row. A null user finishes the activity and
     * returns, so the rest of the method needs no null checks.
     */
    private void refreshBindingViews() {
        user = AppUtils.getCurrentUser();
        if (user == null) {
            finish();
            return;
        }

        tvUsername.setText(user.getUserName());

        String phone = user.getUserPhone();
        // Only numbers longer than 8 characters are written. For 13812345678 the view shows
        // 138***5678, since substring(7) keeps the characters from index 7 on. A value already
        // holding * is shown as stored, and a shorter or null number leaves the view untouched.
        if (phone != null && phone.length() > 8) {
            if (phone.contains("*")) {
                tvPhone.setText(AppUtils.getCurrentUser().getUserPhone());
            } else {
                tvPhone.setText(phone.substring(0, 3) + "***" + phone.substring(7));
            }
        }

        tvMail.setText(user.getUserEmail());

        // qq
        if ("1".equals(user.getUserQQ())) {
            tvQQ.setText("解绑");
            tvQQ.setTextColor(getResources().getColor(R.color.color_blue_login));
            tvQQ.setBackgroundResource(R.drawable.shape_corner);
            tvHintQQ.setText("已绑定");
            tvHintQQ.setTextColor(getResources().getColor(R.color.dark_grey));
        } else {
            tvQQ.setText("添加");
            tvQQ.setTextColor(getResources().getColor(R.color.white));
            tvQQ.setBackgroundResource(R.drawable.shape_corner1);
            tvHintQQ.setText("未绑定");
            tvHintQQ.setTextColor(getResources().getColor(R.color.color_blue_login));
        }

        // wechat
        if ("1".equals(user.getUserWX())) {
            tvWx.setText("解绑");
            tvWx.setTextColor(getResources().getColor(R.color.color_blue_login));
            tvWx.setBackgroundResource(R.drawable.shape_corner);
            tvHintWechat.setText("已绑定");
            tvHintWechat.setTextColor(getResources().getColor(R.color.dark_grey));
        } else {
            tvWx.setText("添加");
            tvWx.setTextColor(getResources().getColor(R.color.white));
            tvWx.setBackgroundResource(R.drawable.shape_corner1);
            tvHintWechat.setText("未绑定");
            tvHintWechat.setTextColor(getResources().getColor(R.color.color_blue_login));
        }

        // weibo
        if ("1".equals(user.getUserWB())) {
            tvWb.setText("解绑");
            tvWb.setTextColor(getResources().getColor(R.color.color_blue_login));
            tvWb.setBackgroundResource(R.drawable.shape_corner);
            tvHintWeibo.setText("已绑定");
            tvHintWeibo.setTextColor(getResources().getColor(R.color.dark_grey));
        } else {
            tvWb.setText("添加");
            tvWb.setTextColor(getResources().getColor(R.color.white));
            tvWb.setBackgroundResource(R.drawable.shape_corner1);
            tvHintWeibo.setText("未绑定");
            tvHintWeibo.setTextColor(getResources().getColor(R.color.color_blue_login));
        }

    }

    /**
     * An iOS-style confirm dialog in which only the confirm button acts and the cancel button does
     * nothing.
     */
    private void showLogoutDialog() {
        com.adorkable.iosdialog.AlertDialog mADiaog = new com.adorkable.iosdialog.AlertDialog(this);
        mADiaog.builder();
        mADiaog.setTitle("退出");
        mADiaog.setMsg("是否退出当前账号？");
        mADiaog.setPositiveButton("确认退出", new View.OnClickListener() {
            // The alias and course tags are cleared with the user's id before the cached user is
            // set to null, since afterwards no id is left to clear them with.
            @Override
            public void onClick(View v) {
                // 取消别名和tag
                app.clearAlias(user.getUserId());
                app.updateCourseTags(user.getUserId(), false);
                AppUtils.saveCurrentUser(null);
                finish();
            }
        });
        mADiaog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mADiaog.show();

    }
    /**
     * Both SDKs depend on the raw activity result being forwarded here; without it neither
     * qqListener nor this activity's Weibo callbacks would ever fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11101/10102: QQ login request codes, 32973: Weibo authorize request code
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        } else if (requestCode == 32973) {

            // Stays null when no Weibo attempt has started in this activity instance.
            if (wbApi != null) {
                wbApi.authorizeCallback(requestCode, resultCode, data);
            }

        }
    }

    /**
     * Each platform row toggles: a bound platform opens the unbind confirm and an unbound one
     * starts that platform's login. The codes 1, 2 and 3 passed to showUnbindDialog match those
     * used by bindAccount. The user is reread from the cache, not taken from the field.
     */
    @OnClick({R.id.tv_qq, R.id.tv_wb, R.id.tv_wx})
    public void onBind(View view) {
        User user = AppUtils.getCurrentUser();

        switch (view.getId()) {

            case R.id.tv_qq:
                if ("1".equals(user.getUserQQ())) {
                    showUnbindDialog(1);
                } else {
                    loginWithQQ();
                }
                break;

            case R.id.tv_wx:
                if ("1".equals(user.getUserWX())) {
                    showUnbindDialog(2);
                } else {
                    loginWithWechat();
                }
                break;

            case R.id.tv_wb:
                if ("1".equals(user.getUserWB())) {
                    showUnbindDialog(3);
                } else {
                    loginWithWeibo();
                }
                break;
        }
    }

    /**
     * Routes the profile rows, back, logout and close-account buttons, reading the cached user
     * fresh on every click.
     */
    @OnClick({R.id.ibn_category_return, R.id.tv_username, R.id.tv_phone, R.id.tv_mail, R.id.tv_user_avatar, R.id.tv_password, R.id.tv_logout, R.id.tv_close_account})
    public void onClick(View v) {

        User user = AppUtils.getCurrentUser();
        switch (v.getId()) {
            case R.id.ibn_category_return:
                 finish();
                break;
            case R.id.tv_user_avatar:
                startActivity(new Intent(this, UserHeadActivity.class));
                break;

            case R.id.tv_username:
                startActivity(new Intent(this, ChangeUsernameActivity.class));
                break;

            case R.id.tv_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;

            // An empty or null phone opens the first-time bind screen, while an existing one opens
            // the change screen; the mail row below follows the same rule.
            case R.id.tv_phone:

                if (TextUtils.isEmpty(user.getUserPhone())) {
                    startActivity(new Intent(this, BindPhoneActivity.class));
                } else {
                    startActivity(new Intent(this, BindPhone1Activity.class));
                }
                break;

            case R.id.tv_mail:
                if (TextUtils.isEmpty(user.getUserEmail())) {
                    startActivity(new Intent(this, BindMailActivity.class));
                } else {
                    startActivity(new Intent(this, BindMail1Activity.class));
                }
                break;

            // When both are set, the phone overrides the email, because it is checked second. When
            // both are empty, account stays empty and nothing opens.
            case R.id.tv_close_account:

                String account = "";
                if (!user.getUserEmail().isEmpty()) {
                    account = user.getUserEmail();
                }
                if (!user.getUserPhone().isEmpty()) {
                    account = user.getUserPhone();
                }
                if (!account.isEmpty()) {
                    Intent intent = new Intent(this, CancelAccountActivity.class);
                    intent.putExtra("account", account);
                    startActivity(intent);
                }

                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }

    }

    /**
     * The Weibo uid serves as the open id and binds with type 3; a null token or uid ends in the
     * retry toast instead.
     */
    @Override
    public void onComplete(Oauth2AccessToken oauth2AccessToken) {

        if (oauth2AccessToken == null || oauth2AccessToken.getUid() == null) {
            ToastUtils.show("微博登录失败，请重试");
            return;
        }

        bindAccount(oauth2AccessToken.getUid(), 3);

    }

    /**
     * Cancelling Weibo authorization gives no feedback.
     */
    @Override
    public void onCancel() {

    }

    /**
     * The first error waits 500 ms on a main-thread Handler, then starts authorization again. The
     * second and every later error only show the failure toast.
     */
    @Override
    public void onError(com.sina.weibo.sdk.common.UiError uiError) {
        if (!weiboRetried) {
            weiboRetried = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginWithWeibo();
                }
            }, 500);

        } else {
            ToastUtils.show("微博登录失败，请重试");
        }
    }

    /**
     * Views are bound before refreshBindingViews touches them. When the refresh finishes the
     * activity for lack of a user, setup still goes on, so the receiver is registered and
     * onDestroy's unregister stays matched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_setting);
        ButterKnife.bind(this);
        app = App.getInstance();
        title.setText("账号设置");
        refreshBindingViews();

        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        IntentFilter entry = new IntentFilter("wechat_login");
        // From API 33 the platform call takes the not-exported flag directly; older versions go
        // through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatLoginReceiver, entry, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the receiver is guarded by this app's own signature permission instead.
            ContextCompat.registerReceiver(this, wechatLoginReceiver, entry, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    }
    /**
     * Ends the QQ session, so the next visit logs in again before fetching a unionid, and
     * unregisters the receiver that onCreate always registered.
     */
    @Override
    protected void onDestroy() {
        if (tencentApi != null) {
            tencentApi.logout(this);
        }

        unregisterReceiver(wechatLoginReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume for the analytics session timing.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Redrawing on every resume shows changes made in the child screens, such as the username,
        // phone or mail, after returning.
        refreshBindingViews();

    }

    /**
     * Maps 2 to WeChat and 3 to Weibo, treating any other code as QQ. On confirm it sends mod
     * rebind with the code as open_mod.
     */
    private void showUnbindDialog(final int type) {
        String bindName;
        if (type == 2) {
            bindName = "微信";
        } else if (type == 3) {
            bindName = "微博";
        } else {
            bindName = "QQ";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否要解除绑定" + bindName + "?");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                User user = AppUtils.getCurrentUser();

                Map<String, String> params = new HashMap<>();
                params.put("mod", "rebind");
                params.put("userID", user.getUserId());
                params.put("userPw", user.getUserPw());
                params.put("userSb", "");

                params.put("open_mod", String.valueOf(type));

                // A lower-case MD5 of the user id, password, salt and app version name, built the
                // same way as in bindAccount.
                String checkCode = AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "YOUR_CHECK_CODE_SALT" + AppUtils.getVersionName());
                params.put("checkCode", checkCode);

                final KProgressHUD hud = KProgressHUD.create(AccountSettingActivity.this);
                hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.setLabel("正在提交,请稍后...");
                hud.setCancellable(false);
                hud.setAnimationSpeed(2);
                hud.setDimAmount(0.5f);

                // The HUD is shown only while the activity is not finishing; dismiss is still
                // called in both callbacks.
                if (!isFinishing()) {
                    hud.show();
                }

                ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject resJson) {
                        hud.dismiss();

                        // Success means data.reType equals 1; any other value shows the server's
                        // mes text and leaves the local flag unchanged.
                        JSONObject data = resJson.getJSONObject("data");
                        int reType = data.getIntValue("reType");
                        if (reType == 1) {
                            ToastUtils.show("解除绑定" + bindName + "成功");

                            // The else branch covers type 3 and any other code, clearing the Weibo
                            // flag.
                            if (type == 1) {
                                user.setUserQQ("0");
                            } else if (type == 2) {
                                user.setUserWX("0");
                            } else {
                                user.setUserWB("0");
                            }

                            AppUtils.saveCurrentUser(user);
                            refreshBindingViews();

                        } else {
                            ToastUtils.show(data.getString("mes"));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        hud.dismiss();
                        ToastUtils.show(msg);
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });

        builder.show();
    }

    /**
     * Sends mod bind with the platform id as openid and the type code as open_mod. Unlike the
     * unbind path, open_mod goes in here as an Integer through the raw Map.
     */
    private void bindAccount(String openId, final int type) {
        // 提交信息
        final KProgressHUD hud = KProgressHUD.create(AccountSettingActivity.this);
        // Same HUD setup as the unbind path: spinning, not cancellable and dimming the screen to
        // half.
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在提交,请稍后...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);

        if (!isFinishing()) {
            hud.show();
        }

        // Captured before the request, so the success callback updates and saves this same object.
        final User currentUser = AppUtils.getCurrentUser();

        Map params = new HashMap<>();
        params.put("mod", "bind");
        params.put("userID", AppUtils.getUserId());
        params.put("userPw", AppUtils.getCurrentUser().getUserPw());
        params.put("userSb", "");
        params.put("openid", openId);
        params.put("open_mod", type);

        String checkCode = AppUtils.md5Lower(AppUtils.getCurrentUser().getUserId() + AppUtils.getCurrentUser().getUserPw() + "YOUR_CHECK_CODE_SALT" + AppUtils.getVersionName());
        params.put("checkCode", checkCode);

        ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject resJson) {
                hud.dismiss();

                JSONObject data = resJson.getJSONObject("data");
                int reType = data.getIntValue("reType");
                if (reType == 1) {
                    ToastUtils.show("绑定成功");

                    // The else branch covers type 3 and any other code, setting the Weibo flag.
                    if (type == 1) {
                        currentUser.setUserQQ("1");
                    } else if (type == 2) {
                        currentUser.setUserWX("1");
                    } else {
                        currentUser.setUserWB("1");
                    }

                    AppUtils.saveCurrentUser(currentUser);
                    refreshBindingViews();

                } else {
                    ToastUtils.show(data.getString("mes"));
                }
            }

            @Override
            public void onError(String msg) {
                hud.dismiss();
                ToastUtils.show(msg);
            }
        });

    }


    /**
     * Saves the token, expiry and openid into tencentApi only when all three are non-empty. A
     * missing key throws and is swallowed, which leaves the session invalid, so fetchQqUnionId
     * then shows its login prompt.
     */
    private void saveQqToken(final org.json.JSONObject response) {
        try {
            String access_token = response.getString("access_token");
            String expires_in = response.getString("expires_in");
            String openId = response.getString("openid");
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                tencentApi.setAccessToken(access_token, expires_in);
                tencentApi.setOpenId(openId);
            }

        } catch (Exception e) {
        }

    }


}
