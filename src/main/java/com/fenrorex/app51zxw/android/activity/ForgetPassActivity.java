/*
 * Lets a user reset a forgotten password by entering a bound phone number or email, requesting a
 * verification code and then submitting a new password. Typing in the username field first fetches
 * a server value into verifyCode, and sendPhoneCode mixes that value into the MD5 key of its SMS
 * request. sendCode picks the phone or the email path from the shape of the input. A successful
 * send starts a countdown that rewrites tvSend, and sendCode ignores taps until the label returns
 * to its idle text. forget validates the form, posts the reset with an MD5 check code and closes
 * the screen on success.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.NumberConverter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassActivity extends BaseActivity {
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
    @BindView(R.id.progress)
    ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is 120 until a successful send replaces it with the server's
     * "interval" value.
     */
    int countdownSeconds = 120;
    /**
     * Kept so that onDestroy can cancel a running countdown.
     */
    CountDownTimer countDownTimer;
    // Fetched once from the server; part of the check code sent with the SMS request
    private String verifyCode = "";
    /**
     * Main-thread handler used to delay finish() after a successful reset.
     */
    Handler handler = new Handler();

    /**
     * Counts how many of three character classes appear: digits (Character.isDigit, so non-ASCII
     * digits too), ASCII letters, and everything else, so spaces and non-ASCII letters count as
     * special. The result is 0 for an empty string and at most 3; for example "abc123" gives 2.
     */
    private int countCharTypes(String str) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        boolean hasSpecial = false;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch)) {
                hasDigit = true;
            } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                hasLetter = true;
            } else {
                hasSpecial = true;
            }
        }

        int result = 0;
        if (hasDigit) result++;
        if (hasLetter) result++;
        if (hasSpecial) result++;

        return result;
    }

    /**
     * Replaces countDownTimer with a new timer that ticks once a second. Each tick shows the
     * remaining whole seconds in tvSend, and onFinish restores the idle label that sendCode checks
     * before allowing another send. With countdownSeconds at 60, the label counts down from about
     * 60 before onFinish runs.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished / 1000) + ")");
                tvSend.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onFinish() {
                tvSend.setText("发送验证码");
                tvSend.setTextColor(getResources().getColor(R.color.black));
            }
        }.start();
    }

    /**
     * Fetches the server value that is stored in verifyCode; the request carries the app version,
     * the device brand followed by the model, and the forget flow flag.
     */
    private void requestPhoneCode() {
        ApiClient.getInstance().getJson("https://appserv.service.example/getphonecode.asp?ver=" + AppUtils.getVersionName() + "&summary=" + Build.BRAND + Build.MODEL + "&tran=forget", new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // verifyCode becomes the converted "code" value followed by the raw "code" value,
                // and it stays empty until this callback runs.
                verifyCode = NumberConverter.firstDigitToChinese(jsonObject.getString("code")) + jsonObject.getString("code");
            }

            // On failure verifyCode stays empty, so the next edit of the username field requests
            // it again.
            @Override
            public void onError(String msg) {

            }
        });

    }

    private void updatePasswordStrength() {
        // Reset first, so that a password shortened below 6 characters shows an empty bar.
        progressBar.setProgress(0);
        String password1 = this.password.getText().toString().trim();
        if (password1.length() < 6) {
            return;
        }
        int len = password1.length();
        int strength = 0;
        if (len >= 10) {
            strength = 33 * 2;
        } else {
            strength = 33;
        }
        int types = countCharTypes(password1);
        if (types == 2) {
            strength = strength + 33;
        } else if (types == 3) {
            strength = strength + 33 * 2;
        }
        progressBar.setProgress(strength);
    }

    /**
     * Checks, in order, the username, the code, the password and a trimmed password length of at
     * least 6, showing one toast and stopping at the first failure. The code is sent untrimmed,
     * while the username and password are sent trimmed.
     */
    @OnClick(R.id.tv_update)
    public void forget() {

        String enterPass;
        String username = this.username.getText().toString().trim();
        String vcode = etvcode.getText().toString();
        String pass = password.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show("请输入绑定邮箱或手机号码");
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtils.show("请输入密码");
            return;
        }
        if (pass.trim().length() < 6) {
            ToastUtils.show("密码长度至少6位");
            return;
        }


        Map<String, String> map = new HashMap<>();
        map.put("mod", "forget");
        map.put("userID", username);

        enterPass = password.getText().toString().trim();

        map.put("userPW", enterPass);
        map.put("userCode", vcode);
        // The check code is the lowercase MD5 of the username, the trimmed password, a fixed
        // literal and the app version, concatenated in that order.
        map.put("checkCode", AppUtils.md5Lower(username + enterPass + "CHECK_CODE_SALT" + AppUtils.getVersionName()));

        KProgressHUD h = KProgressHUD.create(this);
        h.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        h.setLabel("正在提交,请稍后...");
        // Not cancellable, so the HUD stays up until one of the callbacks dismisses it.
        h.setCancellable(false);
        h.setAnimationSpeed(2);
        h.setDimAmount(0.5f);
        h.show();
        ApiClient.getInstance().updateUser(map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                h.dismiss();
                // The outcome is read from data.reType: 1 means the reset succeeded, and any other
                // value shows the server's data.mes text.
                JSONObject json = jsonResult.getJSONObject("data");
                int reType = json.getIntValue("reType");
                if (reType == 1) {
                    ToastUtils.show("密码重置成功");
                    // The screen closes 2000 ms after the success toast.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    ToastUtils.show(json.getString("mes"));
                }
            }

            @Override
            public void onError(String errorMsg) {
                h.dismiss();
                ToastUtils.show(errorMsg);
            }
        });

    }

    /**
     * Only the back button is bound to this method, so the default branch is not reached through
     * the binding.
     */
    @OnClick(R.id.ibn_category_return)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        // Must follow setContentView, because binding looks up the views in the inflated layout.
        ButterKnife.bind(this);
        title.setText("忘记密码");
        // Every change to the password field recomputes the strength bar.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePasswordStrength();
            }
        });

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires on each edit while verifyCode is empty, so several requests can go out
                // before the first response arrives.
                if (verifyCode.length() == 0) {
                    requestPhoneCode();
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
        // Cancels a running countdown so that its callbacks no longer update tvSend after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call so the analytics session covers only the time this screen
        // is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Sends an email code to the trimmed username. On success the server's "interval" becomes the
     * countdown length before the timer starts, and either callback dismisses the non-cancellable
     * HUD.
     */
    public void sendEmailCode() {
        KProgressHUD h = KProgressHUD.create(this);
        h.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        h.setLabel("正在提交,请稍后...");
        h.setCancellable(false);
        h.setAnimationSpeed(2);
        h.setDimAmount(0.5f);
        h.show();
        String mail = username.getText().toString().trim();
        ApiClient.getInstance().sendPasswordEmailCode(mail, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                countdownSeconds = jsonResult.getIntValue("interval");
                h.dismiss();
                ToastUtils.show("验证码发送成功");
                startCountdown();
            }

            @Override
            public void onError(String errorMsg) {
                h.dismiss();
                ToastUtils.show(errorMsg);

            }
        });
    }


    public void sendPhoneCode() {
        KProgressHUD h = KProgressHUD.create(this);
        h.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        h.setLabel("正在提交,请稍后...");
        h.setCancellable(false);
        h.setAnimationSpeed(2);
        h.setDimAmount(0.5f);
        h.show();
        String phone = username.getText().toString().trim();
        // The SMS request key is the lowercase MD5 of the phone, the app version and verifyCode,
        // concatenated in that order.
        String key = AppUtils.md5Lower(phone + AppUtils.getVersionName() + verifyCode);
        ApiClient.getInstance().sendPasswordSmsCode(phone, key, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {

                countdownSeconds = jsonResult.getIntValue("interval");
                h.dismiss();
                ToastUtils.show("验证码发送成功");
                startCountdown();
            }

            @Override
            public void onError(String errorMsg) {
                h.dismiss();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Ignores taps unless tvSend shows its idle label, which the countdown replaces until
     * onFinish, so a code cannot be requested again mid-countdown.
     */
    @OnClick(R.id.tv_send)
    public void sendCode() {
        String text = tvSend.getText().toString();
        if (!text.equals("发送验证码")) {
            return;
        }
        String username = this.username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show("请输入绑定邮箱或手机号码");
            return;
        }

        // A phone number is "1" followed by exactly ten digits, for example 13800000000. Otherwise
        // the email pattern is tried, and input matching neither shows an error toast.
        if (username.matches("1\\d{10}")) {
            sendPhoneCode();
        } else if (username.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"))

        {
            sendEmailCode();
        } else {
            ToastUtils.show("请输入正确邮箱地址或手机号码");
        }
    }
}
