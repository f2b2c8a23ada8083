/*
 * Registers a new phone-number account linked to a third-party login, using the openid and login
 * type from the intent. The first edit of the phone field fetches a server key into codeKey, and
 * the SMS send request is signed with that key. Registering posts phone, password, code and a
 * signature, with the openid and the login type as mod. On success it checks the server's checkB
 * signature when one is present, caches the user with a hashed password, and moves to
 * RegSuccessActivity after two seconds. The login link instead forwards openid and type to
 * BindActivity.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.NumberConverter;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

//第三方登陆成功，未绑定账号
public class BindNewActivity extends Activity {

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
    /**
     * Read from the intent extras "openid" and "type". They are forwarded to BindActivity or sent
     * as the openid and mod parameters in reg.
     */
    String openId;
    String loginType;
    /**
     * Starts at 120 and is overwritten with the server's interval after each successful send.
     */
    int countdownSeconds = 120;
    CountDownTimer countDownTimer;
    /**
     * Empty until fetchRegCode succeeds; while it is empty, each edit of the phone field starts
     * another fetch.
     */
    private String codeKey = "";

    /**
     * Created with the activity and used only to delay navigation after registration.
     */
    Handler handler = new Handler();

    @OnClick({R.id.ibn_category_return, R.id.tv_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_login:
                // BindActivity receives the same two extras under the same keys.
                Intent intent = new Intent(this, BindActivity.class);
                intent.putExtra("openid", openId);
                intent.putExtra("type", loginType);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new);
        ButterKnife.bind(this);
        title.setText("绑定账号");
        openId = getIntent().getStringExtra("openid");
        loginType = getIntent().getStringExtra("type");
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change while codeKey is still empty, so each keystroke before
                // the key arrives sends another request. A failed fetch leaves codeKey empty, so
                // the next keystroke tries again.
                if (codeKey.length() == 0) {
                    fetchRegCode();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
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

    @OnClick(R.id.tv_reg)
    public void reg() {
        // Values are taken untrimmed. The phone format is not re-checked here, unlike in sendCode.
        String phone = username.getText().toString();
        String code = etvcode.getText().toString();
        String pw = password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(pw)) {
            ToastUtils.show("请输入密码");
            return;
        }
        // Length is measured after trimming, so " abc12 " counts as 5 and is rejected.
        if (pw.trim().length() < 6) {
            ToastUtils.show("密码长度至少6位");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userPhone", phone);
        params.put("userPw", pw);
        params.put("userSb", "");
        params.put("userCode", code);
        // Same signing scheme as the email binding, but with the typed phone and password: MD5 of
        // phone + password + salt + version.
        params.put("checkCode", AppUtils.md5Lower(phone + pw + "<SIGN_SALT>" + AppUtils.getVersionName()));
        params.put("openid", openId);
        // mod carries the login type received in the intent.
        params.put("mod", loginType);
        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();
        ApiClient.getInstance().registerUser(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject o) {
                progressHud.dismiss();
                JSONObject jsonObject = o.getJSONObject("data");
                int reType = jsonObject.getIntValue("reType");
                if (reType == 1) {
                    ToastUtils.show("注册成功");
                    User user = jsonObject.getObject("user", User.class);
                    String checkB = jsonObject.getString("checkB");
                    // When checkB is present, it must equal the MD5 of the returned user id, a
                    // response salt and the version. On a mismatch a failure toast follows the
                    // success toast already shown, and nothing is saved.
                    if (checkB != null && !checkB.equals(AppUtils.md5Lower(user.getUserId() + "<RESPONSE_SALT>" + AppUtils.getVersionName()))) {
                        ToastUtils.show("注册失败(数据请求失败)");
                        return;
                    }
                    // The cached password is the lowercase MD5 hex of the typed password, not the
                    // plain text.
                    user.setUserPw(AppUtils.md5Lower(pw));
                    AppUtils.saveCurrentUser(user);
                    // Navigation waits 2000 ms after the success toast. finish() then removes this
                    // screen from the back stack.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BindNewActivity.this, RegSuccessActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                } else {
                    ToastUtils.show(jsonObject.getString("mes"));
                }

            }

            @Override
            public void onError(String error) {
                progressHud.dismiss();
                ToastUtils.show(error);
            }
        });


    }

    @OnClick(R.id.tv_send)
    public void sendCode() {
        // Same gate as in the email screen: while the countdown text shows, taps return here with
        // no message.
        if (!tvSend.getText().toString().equals("发送验证码")) {
            return;
        }
        String phone = username.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        // matches() needs the whole string to match, so it must be exactly 11 digits starting with
        // 1. "13800000000" passes; "+8613800000000" fails.
        if (!phone.matches("1\\d{10}")) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }
        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();
        // The signature is MD5 of phone + app version + codeKey, so it depends on the key that
        // fetchRegCode stored.
        ApiClient.getInstance().sendRegisterSmsCode(phone, AppUtils.md5Lower(phone + AppUtils.getVersionName() + codeKey), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject o) {
                // Takes the server's interval as it is, with no fallback, and it becomes the timer
                // length in startCountDown.
                countdownSeconds = o.getIntValue("interval");
                progressHud.dismiss();
                ToastUtils.show("验证码发送成功");
                startCountDown();
            }

            @Override
            public void onError(String error) {
                progressHud.dismiss();
                ToastUtils.show(error);
            }
        });


    }

    private void fetchRegCode() {
        // The query carries the app version, Build.BRAND and Build.MODEL joined with no separator
        // or URL encoding, and tran=reg.
        String requestUrl = "https://appserv.example/getphonecode.asp?ver=" + AppUtils.getVersionName() + "&summary=" + Build.BRAND + Build.MODEL + "&tran=reg";
        ApiClient.getInstance().getJson(requestUrl, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject o) {
                // codeKey becomes NumberConverter.firstDigitToChinese of the returned "code",
                // followed by "code" itself. The empty onError leaves codeKey unchanged.
                codeKey = NumberConverter.firstDigitToChinese(o.getString("code")) + o.getString("code");

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void startCountDown() {
        // int arithmetic: 120 × 1000 = 120000 ms, ticking every 1000 ms.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished / 1000) + ")");
                tvSend.setTextColor(getResources().getColor(R.color.gray));
            }

            @Override
            public void onFinish() {
                // Restoring this exact text reopens the gate checked at the top of sendCode.
                tvSend.setText("发送验证码");
                tvSend.setTextColor(getResources().getColor(R.color.green));
            }
        };
        countDownTimer.start();
    }
}
