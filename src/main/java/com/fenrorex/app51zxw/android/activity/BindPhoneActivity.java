/*
 * Binds a phone number to the current account and saves it locally. The user types a number,
 * requests an SMS code with sendCode, and submits number and code through bind under the phone
 * mode. The code request is signed with a key fetched the first time the number field changes. A
 * successful send starts a countdown whose button label also gates further sends. Unlike
 * BindPhone3Activity, it sends no old number.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class BindPhoneActivity extends Activity {

    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.ed_username)
    EditText username;

    @BindView(R.id.ed_vcode)
    EditText etvcode;
    @BindView(R.id.tv_send) TextView tvSend;


    /**
     * Countdown length in seconds. It is replaced by the interval from each successful send reply
     * before the timer is built.
     */
    int interval = 120;
    CountDownTimer timer;

    @OnClick({R.id.ibn_category_return})
    public void onClick(View v) {
        if(v.getId() == R.id.ibn_category_return) {
            finish();
        }
    }
    /**
     * bind only requires both trimmed fields to be non-empty. It does not check the number's
     * format or whether a code was requested.
     */
    @OnClick({R.id.tv_bind})
    public void bind() {


        if (TextUtils.isEmpty(username.getText().toString().trim())) {
            ToastUtils.show("请输入手机号码");
            return;
        }

        if (TextUtils.isEmpty(etvcode.getText().toString().trim())) {
            ToastUtils.show("请输入验证码");
            return;
        }



        final User user = AppUtils.getCurrentUser();
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("mod", "phone");
        requestParams.put("userID", user.getUserId());
        requestParams.put("userPw", user.getUserPw());
        requestParams.put("userPhone", username.getText().toString().trim());
        requestParams.put("userCode", etvcode.getText().toString().trim());
        // checkCode is the lower-case MD5 of user id, stored password, a fixed sign string and
        // version name, joined without separators. Neither the entered phone nor the code is part
        // of it.
        requestParams.put("checkCode", AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "YOUR_SIGN_SALT" + AppUtils.getVersionName()));

        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        // The user cannot cancel the spinner, and both callbacks dismiss it before doing anything
        // else.
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().updateUser(requestParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressHud.dismiss();
                JSONObject jObject =  jsonObject.getJSONObject("data");
                // fastjson's getIntValue returns 0 when reType is absent, so such a reply takes
                // the failure branch and shows mes.
                if(jObject.getIntValue("reType")==1){
                    //成功
                    ToastUtils.show("绑定手机成功");
                    user.setUserPhone(jObject.getString("phone"));
                    AppUtils.saveCurrentUser(user);
                    finish();
                }else{
                    ToastUtils.show(jObject.getString("mes"));

                }
            }

            @Override
            public void onError(String message) {
                progressHud.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ButterKnife.bind(this);
        title.setText("绑定手机");
        username.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Retries on each keystroke while the key is empty, including after a failed
                // fetch, because the error callback below leaves the key untouched.
                if (verifyKey.length() == 0) fetchVerifyKey();
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { }
        });

    }

    @Override
    protected void onDestroy() {
        // 取消倒计时
        if (timer != null) {
            // Cancelling keeps onTick and onFinish from touching tvSend after the activity is
            // destroyed.
            timer.cancel();
        }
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

    private String verifyKey = "";
    @OnClick(R.id.tv_send)
    public void sendCode() {
        String buttonText = tvSend.getText().toString();
        // The button text is the send lock. While the countdown shows the retry label, the click
        // returns here; onFinish restores exactly this text to allow another send.
        if (!buttonText.equals("发送验证码"))return;
        String phone = username.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        // Accepts only eleven digits with a leading 1, such as 10000000000. Inner spaces or a
        // country prefix fail.
        if (!phone.matches("1\\d{10}")) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }
        ApiClient.getInstance().sendBindSmsCode(phone, AppUtils.md5Lower(phone+ AppUtils.getVersionName() + verifyKey),
                new ApiClient.ResultCallback() {
                    @Override public void onSuccess(JSONObject obj) {
                        interval = obj.getIntValue("interval");
                        ToastUtils.show("验证码发送成功");
                        startCountDown();
                    }
                    @Override public void onError(String msg) {
                        ToastUtils.show(msg);
                    }
                });
    }
    /**
     * 获取发送验证码时签名所需的校验串
     **/
    private void fetchVerifyKey() {
        String url ="https://appserv.example/getphonecode.asp"
                +"?ver=" + AppUtils.getVersionName()
                +"&summary=" + Build.BRAND + Build.MODEL
                +"&tran=bind";
        ApiClient.getInstance().getJson(url, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Set asynchronously. Until this callback runs, sendCode signs with whatever
                // verifyKey currently holds.
                verifyKey = NumberConverter.firstDigitToChinese(jsonObject.getString("code")) + jsonObject.getString("code");
            }

            @Override
            public void onError(String message) {}
        });
    }

    private void startCountDown() {
        // interval is turned into milliseconds in int arithmetic. With interval 90 the timer runs
        // 90000 ms, and the label counts down in whole seconds using the truncated quotient.
        timer = new CountDownTimer(interval * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText("重新发送(" +String.valueOf(millisUntilFinished / 1000)+ ")");
                tvSend.setTextColor(getResources().getColor(R.color.gray));
            }
            @Override
            public void onFinish() {
                tvSend.setText("发送验证码");

                tvSend.setTextColor(getResources().getColor(R.color.green));
            }
        }.start();
    }


}
