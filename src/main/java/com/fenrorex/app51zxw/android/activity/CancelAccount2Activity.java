/*
 * Runs the email route of account deletion: it shows the current user's bound email, sends a
 * deletion code there on request, and passes the entered code to CancelAccount3Activity. If there
 * is no user or no email, it shows a message and closes two seconds later without attaching the
 * send and confirm handlers. A countdown sized by the server's interval locks the send button, and
 * the static instance field lets the final page close this one.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

public class CancelAccount2Activity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.ed_vcode)
    EditText etvcode;
    @BindView(R.id.ed_username)
    TextView username;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tv_bind)
    TextView tvBind;
    CountDownTimer countDownTimer;
    int countDownSeconds=120;

    private void startCountDown() {
        // The length is countDownSeconds times 1000 ms; an interval of 90 gives 90000 ms, with one
        // tick per second.
        countDownTimer = new CountDownTimer(countDownSeconds* 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished / 1000) + ")");
                tvSend.setTextColor(getResources().getColor(R.color.gray));
            }

            @Override
            public void onFinish() {
                tvSend.setText("发送验证码");
                // Putting back this exact idle label unlocks the send click, which tests for this
                // text.
                tvSend.setTextColor(getResources().getColor(R.color.green));
            }
        };
        countDownTimer.start();
    }

    /**
     * Static handle read by CancelAccount3Activity to finish this page after deletion; onDestroy
     * resets it.
     */
    public static CancelAccount2Activity instance;

    protected void init() {
       findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("注销账号");
        User user=AppUtils.getCurrentUser();
        if(user==null||user.getUserEmail()==null) {
            ToastUtils.show("获取绑定邮箱失败，请联系客服人员");
            // The delay keeps the toast visible before the page closes; the return below skips
            // wiring every handler except the back button.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 2000);
            return;
        }
        username.setText("原绑定邮箱  "+user.getUserEmail());

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label acts as the lock: during a countdown it reads otherwise, and taps are
                // ignored.
                if (!tvSend.getText().toString().equals("发送验证码")) return;

                // The email is read again from the current user at tap time, not taken from the
                // text on screen.
                String email = AppUtils.getCurrentUser().getUserEmail();
                ApiClient.getInstance().sendDeleteAccountEmailCode(email, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A missing interval reads as 0 through getIntValue, so the countdown then
                        // ends at once.
                        countDownSeconds = (int)result.getIntValue("interval");
                        ToastUtils.show("验证码发送成功");
                        startCountDown();
                    }

                    @Override
                    public void onError(String error) {
                        com.hjq.toast.ToastUtils.show(error);
                    }
                });

            }
        });
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etvcode.getText().toString().trim())) {
                    ToastUtils.show("请输入验证码");
                    return;
                }
                // No phone extra is sent, so CancelAccount3Activity takes the user's email and
                // uses the email deletion type.
                Intent intent = new Intent(CancelAccount2Activity.this, CancelAccount3Activity.class);
                intent.putExtra("code", etvcode.getText().toString().trim());
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CancelAccount2Activity.this, WebViewActivity.class);
                intent.putExtra("webURL", "https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account2);
        ButterKnife.bind(this);
        instance = this;
        init();
    }

    @Override
    protected void onDestroy() {
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }
}
