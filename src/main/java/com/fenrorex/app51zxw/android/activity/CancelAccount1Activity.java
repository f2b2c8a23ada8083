/*
 * Runs the phone route of account deletion: the user types a phone number, asks for an SMS code,
 * then passes code and number on to CancelAccount3Activity. A token is fetched from the server and
 * mixed into an MD5 signature for the send request. A countdown sized by the server's interval
 * keeps the send button locked until it ends. The static instance field lets the final page close
 * this one after deletion, and onDestroy cancels the timer and clears that field.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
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

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.NumberConverter;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

public class CancelAccount1Activity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.ed_vcode)
    EditText etvcode;
    @BindView(R.id.tv_phone)
    EditText phone;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tv_bind)
    TextView tvBind;

    CountDownTimer countDownTimer;
    int countDownSeconds=120;

    /**
     * Static handle to the live page, read by CancelAccount3Activity to finish it after a
     * successful deletion.
     */
    public static CancelAccount1Activity instance;
    /**
     * Stays empty until the token request succeeds; while it is empty, each edit of the phone
     * field asks again.
     */
    private String smsToken = "";

    private void startCountDown() {
        // Total length is countDownSeconds times 1000 ms, with one tick per second; for an
        // interval of 60 that is 60000 ms, and a tick at 45999 ms left shows (45) because the
        // division truncates.
        countDownTimer = new CountDownTimer(countDownSeconds* 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished / 1000) + ")");
                tvSend.setTextColor(getResources().getColor(R.color.gray));
            }

            @Override
            public void onFinish() {
                // Putting back this exact idle label is what unlocks the send click, which
                // compares against this text.
                tvSend.setText("发送验证码");
                tvSend.setTextColor(getResources().getColor(R.color.red_blood));
            }
        };
        countDownTimer.start();
    }

    private void requestPhoneCode(){
        String apkurl = "https://appserv.example/getphonecode.asp?ver="+
                AppUtils.getVersionName()+"&summary="+Build.BRAND+Build.MODEL+"&tran="+"cancel";
        ApiClient.getInstance().getJson(apkurl, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The token is the server's code passed through
                // NumberConverter.firstDigitToChinese, with the raw code appended.
                smsToken = NumberConverter.firstDigitToChinese(result.getString("code")) + result.getString("code");
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    protected void init() {
        tvTitle.setText("注销账号");
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This fires before every edit, so the token is fetched once the user starts
                // typing and requested again on later edits if no success has arrived yet.
                if(smsToken.length()==0){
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

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state: while the countdown shows any other text, a
                // tap does nothing.
                if (!tvSend.getText().toString().equals("发送验证码")) return;
                String phoneText = phone.getText().toString().trim();

                if (TextUtils.isEmpty(phoneText)) {
                    ToastUtils.show("请输入手机号码");
                } else {
                    // The signature is the lowercase MD5 of phone number, app version and token
                    // joined in that order; while the token is still empty, only number and
                    // version go into it.
                    String sig=AppUtils.md5Lower(phoneText+AppUtils.getVersionName()+smsToken);

                    ApiClient.getInstance().sendDeleteAccountSmsCode(phoneText, sig, new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // 启动计时器
                            countDownSeconds = (int)result.getIntValue("interval");
                            // The interval assigned above becomes the countdown length; fastjson's
                            // getIntValue yields 0 when the key is absent, which makes the
                            // countdown end at once.
                            ToastUtils.show("验证码发送成功");
                            startCountDown();
                        }

                        @Override
                        public void onError(String error) {
                            com.hjq.toast.ToastUtils.show(error);
                        }
                    });
                }
            }

        });
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is checked here; the phone extra may be empty, and
                // CancelAccount3Activity then falls back to the user's email.
                if (TextUtils.isEmpty(etvcode.getText().toString().trim())) {
                    ToastUtils.show("请输入验证码");
                    return;
                }
                Intent intent = new Intent(CancelAccount1Activity.this, CancelAccount3Activity.class);
                intent.putExtra("code", etvcode.getText().toString().trim());
                intent.putExtra("phone",phone.getText().toString().trim());
                // This page stays open beneath the next one; CancelAccount3Activity closes it
                // through instance.
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CancelAccount1Activity.this, WebViewActivity.class);
                intent.putExtra("webURL", "https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account1);
        ButterKnife.bind(this);
        instance = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to views of a destroyed page.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Cleared only if it still points here, so a newer page created meanwhile keeps its
        // handle.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }
}
