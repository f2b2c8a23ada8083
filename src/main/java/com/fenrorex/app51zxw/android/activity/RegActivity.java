/*
 * Drives phone-number sign-up. The first edit of the phone field fetches a token from the server.
 * Sending a code signs the phone number with that token and starts a resend countdown. Registering
 * validates the inputs, posts them with a checksum and stores the returned user. The verifyToken
 * value and the tvSend label are shared state: sendCode goes ahead only while the label reads the
 * idle text that onFinish restores, so the countdown also acts as a resend lock.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.NumberConverter;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegActivity extends BaseActivity {
    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.ed_username)
    EditText username;
    @BindView(R.id.ed_pass)
    EditText password;
    @BindView(R.id.ed_vcode)
    EditText etvcode;
    @BindView(R.id.tv_app_privacy)
    TextView tvLicense;
    @BindView(R.id.cb_agreement)
    CheckBox cbAgreement;
    CountDownTimer timer;
    /**
     * Countdown length in seconds. It is 120 until a successful send replaces it with the server's
     * interval value, which then applies to that countdown and later ones.
     */
    int countdownSeconds = 120;
    /**
     * Server-issued value mixed into the send-code signature. Empty means it has not been fetched
     * yet, which is what makes the username watcher request it.
     */
    private String verifyToken = "";

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Counts down countdownSeconds*1000 ms in 1 s steps, so 120 gives 120000 ms. Each start
        // builds a new timer and replaces the reference that onDestroy cancels.
        timer = new CountDownTimer(countdownSeconds * 1000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 119500 ms left shows as 119. While this label is
                // changed, sendCode ignores taps until onFinish resets it.
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished/1000) + ")");
                tvSend.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onFinish() {
                // This exact text is what sendCode compares against, so it must match the string
                // checked there.
                tvSend.setText("发送验证码");
                tvSend.setTextColor(getResources().getColor(R.color.black));
            }
        };
        timer.start();
    }

    private void requestPhoneCode() {
        // The query carries the app version, the device brand and model joined with no separator,
        // and tran=reg.
        ApiClient.getInstance().getJson("https://appserv.learnsite.example/getphonecode.asp?ver=" + AppUtils.getVersionName() + "&summary=" + Build.BRAND + Build.MODEL
                + "&tran=reg", new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jObject) {
                // Stores the firstDigitToChinese result for the returned code, followed by the raw
                // code. An error leaves the token empty, so the next edit of the phone field tries
                // again.
                verifyToken = NumberConverter.firstDigitToChinese(jObject.getString("code")) + jObject.getString("code");
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Back only finishes. The login link opens LoginActivity and also finishes, so this screen is
     * not left beneath it.
     */
    @OnClick({R.id.ibn_category_return, R.id.tv_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_login:
                startActivity(new Intent(RegActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        ButterKnife.bind(this);
        title.setText("注册用户");

        // Character offsets: 7 to 18 covers the first bracketed title (indices 7–17), index 18 is
        // the 、 separator, and 19 to 25 covers 《隐私政策》 up to the last character. Changing this text
        // means recomputing all four span ranges.
        SpannableString spannableString = new SpannableString("我已阅读并同意《示例教育站用户协议》、《隐私政策》");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), 7, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UrlSpan("https://appserv.learnsite.example/zt_html5/about_fuwu.html"), 7, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), 19, 25, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UrlSpan("https://appserv.learnsite.example/zt_html5/about_yinse.html"), 19, 25, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the UrlSpan taps would not be delivered to onClick.
        tvLicense.setMovementMethod(LinkMovementMethod.getInstance());
        tvLicense.setText(spannableString);

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires on each edit while the token is still empty, so every edit made before the
                // first reply arrives starts another request.
                if (verifyToken.length() == 0) requestPhoneCode();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onTick and onFinish from touching views after the screen is gone. The
        // null check covers the case where no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
        // Drops the pending 2 s jump to RegSuccessActivity if the screen is destroyed before it
        // runs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Clickable span that opens its URL in WebViewActivity under the extra key webURL.
     */
    private class UrlSpan extends ClickableSpan {
        private String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(RegActivity.this, WebViewActivity.class);
            intent.putExtra("webURL",url);
            startActivity(intent);
        }

        /**
         * Super is not called, so ClickableSpan's default link colour is not applied either. The
         * colour comes from the ForegroundColorSpan set on the same range.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //不重写此方法，会有下划线
            ds.setUnderlineText(false);  //去掉下划线
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Created along with the activity on its thread, so the delayed runnable in reg runs on the UI
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Checks phone, code and password in that order and stops at the first failure with a toast.
     * The length check trims, so " 12345 " counts as 5 and is rejected, yet the untrimmed password
     * is what gets sent and hashed.
     */
    @OnClick(R.id.tv_reg)
    public void reg() {
        String mobile = username.getText().toString();
        String userCode = etvcode.getText().toString();
        String userPw = password.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(userCode)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(userPw)) {
            ToastUtils.show("请输入密码");
            return;
        }
        if (userPw.trim().length()<6) {
            ToastUtils.show("密码长度至少6位");
            return;
        }

        // Reached only once all field checks pass. The request is built and sent only when the
        // agreement box is ticked.
        if (!cbAgreement.isChecked()) {
            ToastUtils.show("请勾选同意协议");
        }else {
            Map<String, String> jsonBody = new HashMap<>();
            jsonBody.put("userPhone", mobile);
            jsonBody.put("userPw", userPw);
            jsonBody.put("userSb", "");
            jsonBody.put("userCode", userCode);
            // Lower-case MD5 over phone, password, a fixed string and the version name,
            // concatenated in exactly that order.
            jsonBody.put("checkCode", AppUtils.md5Lower(mobile + userPw + "CHECK_CODE_SALT" + AppUtils.getVersionName()));

            final KProgressHUD hud = KProgressHUD.create(RegActivity.this);
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setLabel("正在提交,请稍后...");
            // Not cancellable, so the overlay stays up until one of the callbacks dismisses it.
            hud.setCancellable(false);
            hud.setAnimationSpeed(2);
            hud.setDimAmount(0.5f);
            hud.show();

            ApiClient.getInstance().registerUser(jsonBody, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject jObject) {
                    if (!isFinishing()) hud.dismiss();
                    JSONObject data = jObject.getJSONObject("data");

                    // reType 1 means the registration was accepted. Any other value shows the
                    // server's mes text and leaves the form in place.
                    if (data.getIntValue("reType") == 1) {
                        ToastUtils.show("注册成功");

                        User user = data.getObject("user", User.class);
                        // 对账号进行比对
                        String checkB = data.getString("checkB");
                        // A missing checkB skips this check. A present one must equal the MD5 of
                        // user id, a fixed string and the version name; otherwise nothing is saved
                        // and the screen stays.
                        if (checkB != null && !checkB.equals(AppUtils.md5Lower(user.getUserId() + "CHECK_BACK_SALT" + AppUtils.getVersionName()))) {
                            ToastUtils.show("注册失败(数据请求失败)");
                            return;
                        }
                        // 保存用户数据前将密码替换为其哈希值
                        user.setUserPw(AppUtils.md5Lower(userPw));
                        AppUtils.saveCurrentUser(user);
                        // appTPW is read from the raw user JSON rather than from the User object.
                        AppUtils.saveAppTpw(data.getJSONObject("user").getString("appTPW"));

                        // The 2 s delay lets the success toast show before moving on. finish then
                        // removes this screen from the back stack.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(RegActivity.this,RegSuccessActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        },2000);//延时2s执行
                    } else ToastUtils.show(data.getString("mes"));
                }

                @Override
                public void onError(String error) {
                    if (!isFinishing()) hud.dismiss();
                    ToastUtils.show(error);
                }
            });
        }
    }

    @OnClick(R.id.tv_send)
    public void sendCode() {
        // Ignores taps while the countdown label is showing.
        if (!tvSend.getText().toString().equals("发送验证码")) {
            return;
        }
        // 获取手机号码
        String mobile = username.getText().toString().trim();
        // 验证手机号码
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        // Requires exactly 11 digits, the first being 1. A 10-digit number, or one with inner
        // spaces, fails; the trim above removes only the outer spaces.
        if (!mobile.matches("1\\d{10}")) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }

        final KProgressHUD hud = KProgressHUD.create(RegActivity.this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在提交,请稍后...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        // The send request that follows signs with the MD5 of phone, version name and verifyToken.
        // If the token has not arrived yet, it is hashed as empty text.
        hud.show();

        // 发送验证码
        ApiClient.getInstance().sendRegisterSmsCode(mobile, AppUtils.md5Lower(mobile + AppUtils.getVersionName() + verifyToken), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jObject) {
                // If the reply lacks interval, fastjson's getIntValue gives 0 and the countdown
                // finishes at once.
                countdownSeconds = jObject.getIntValue("interval");//后台设置的重发时间
                if (!isFinishing()) hud.dismiss();

                ToastUtils.show("验证码发送成功");

                // The countdown starts only on success, so a failed send leaves the button ready
                // for another tap.
                startCountdown();
            }

            @Override
            public void onError(String error) {
                if (!isFinishing()) hud.dismiss();
                // Errors leave the label untouched, so the user can retry straight away.
                ToastUtils.show(error);
            }
        });
    }
}
