/*
 * Second step of changing the bound email: a code is mailed to the currently bound address, the
 * user types it in, and the server checks it before the app moves on to BindMail3Activity.
 * onCreate closes the screen at once when AppUtils has no logged-in user. sendCode and bind read
 * that user again when they run. The text of tvSend also acts as state: startCountDown rewrites it
 * while the wait runs, and sendCode does nothing unless it reads exactly "发送验证码" again. Each
 * request shows a progress HUD that cannot be cancelled, and both the success and the error
 * callbacks dismiss it.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BindMail2Activity extends Activity {

    /**
     * Kept so onDestroy can cancel a running countdown; without that the timer keeps calling back
     * into this activity after it is gone.
     */
    CountDownTimer countDownTimer;

    @BindView(R.id.iv_top_title)
    TextView title;

    @BindView(R.id.ed_username)
    TextView username;

    @BindView(R.id.ed_vcode)
    EditText etvcode;

    @BindView(R.id.tv_send)
    TextView tvSend;

    /**
     * Seconds to wait before another code may be requested, taken from the "interval" field of the
     * send response; startCountDown uses 120 when this is zero or negative.
     */
    int resendInterval;

    @OnClick(R.id.ibn_category_return)
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ibn_category_return:

                finish();

                break;

        }


    }

    @OnClick(R.id.tv_bind)
    public void bind() {

        // Only an empty trimmed code is caught here; any further checking of the code is left to
        // the server.
        if (TextUtils.isEmpty(etvcode.getText().toString().trim())) {

            com.hjq.toast.ToastUtils.show("请输入验证码");

            return;
        }

        // Not null-checked here; this relies on onCreate having closed the screen when no user was
        // logged in.
        User user = AppUtils.getCurrentUser();

        Map requestParams = new HashMap<>();

        requestParams.put("mod", "EmailList");
        requestParams.put("userID", user.getUserId());
        requestParams.put("userEmail", user.getUserEmail());
        requestParams.put("userCode", etvcode.getText().toString().trim());
        requestParams.put("userPw", user.getUserPw());
        // Request signature: lowercase MD5 of userId, userPw, the request salt and the app version
        // name joined with no separators, so the server must build the same string in the same
        // order, and a new version name changes the hash.
        requestParams.put("checkCode", AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "REQUEST_SALT" + AppUtils.getVersionName()));

        // configure and show the progress indicator
        KProgressHUD progressHud = KProgressHUD.create(this);

        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().updateUser(requestParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {

                progressHud.dismiss();

                // The check value and the result flag are both read from this nested "data"
                // object, not from the top level of the response.
                JSONObject data1 = data.getJSONObject("data");

                String checkB = data1.getString("checkB");

                // Response check: checkB must equal the lowercase MD5 of userId followed by the
                // response salt; on a mismatch nothing else in the response is used.
                if (checkB != null && !checkB.equals(AppUtils.md5Lower(user.getUserId() + "RESPONSE_SALT"))//接口来源校验
                        ) {

                    com.hjq.toast.ToastUtils.show("验证失败(数据请求失败)");

                    return;
                }

                // reType 1 means the code was accepted; any other value shows the server's "mes"
                // text and keeps the user here to try again.
                if (data1.getIntValue("reType") == 1) {

                    com.hjq.toast.ToastUtils.show("验证成功");

                    Intent intent = new Intent(BindMail2Activity.this, BindMail3Activity.class);

                    startActivity(intent);

                    // Finishing here takes this step off the back stack, so Back from step three
                    // does not return to the verified code screen.
                    finish();

                } else {

                    com.hjq.toast.ToastUtils.show(data1.getString("mes"));
                }

            }

            @Override
            public void onError(String message) {

                progressHud.dismiss();
                com.hjq.toast.ToastUtils.show(message);

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mail2);
        ButterKnife.bind(this);

        title.setText("绑定邮箱");

        User u = AppUtils.getCurrentUser();

        if (u == null) {
            finish();
            return;
        }

        // Shows the bound address, which is the same one sendCode mails the code to.
        username.setText("原绑定邮箱 " + AppUtils.getCurrentUser().getUserEmail());
    }

    @Override
    protected void onDestroy() {
        // Null when no code has been sent yet.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroy();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Paired with MobclickAgent.onResume so analytics can measure the time spent on this
        // screen.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {

        super.onResume();

        MobclickAgent.onResume(this);

    }

    @OnClick(R.id.tv_send)
    public void sendCode() {

        // While the countdown runs the label reads "重新发送(n)", so this comparison blocks new sends
        // until onFinish restores this exact text; changing either string without the other breaks
        // the gate.
        if (!tvSend.getText().toString().equals("发送验证码")) {

            return;
        }

        // configure and show the progress indicator
        KProgressHUD progressHud = KProgressHUD.create(this);

        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().sendUnbindEmailCode(AppUtils.getCurrentUser().getUserEmail(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {

                progressHud.dismiss();

                // getIntValue gives 0 when "interval" is absent, and startCountDown then falls
                // back to 120 seconds.
                resendInterval = data.getIntValue("interval");


                com.hjq.toast.ToastUtils.show("验证码发送成功");

                // The countdown starts only after the server confirms the send; on error the label
                // is left as it is, so the user can tap again.
                startCountDown();

            }

            @Override
            public void onError(String message) {

                progressHud.dismiss();

                com.hjq.toast.ToastUtils.show(message);
            }
        });


    }


    private void startCountDown() {

        int count;

        // Seconds become milliseconds: an interval of 60 gives 60000 ms, while a missing or zero
        // interval gives 120000 ms.
        count = 1000 * (resendInterval > 0 ? resendInterval : 120);

        countDownTimer = new CountDownTimer(count, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 59999 ms left shows as 59; sendCode tests this
                // text to block resends.
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished / 1000) + ")");
                tvSend.setTextColor(BindMail2Activity.this.getResources().getColor(R.color.gray));


            }

            @Override
            public void onFinish() {

                // Restoring exactly this text opens the gate in sendCode again.
                tvSend.setText("发送验证码");
                tvSend.setTextColor(BindMail2Activity.this.getResources().getColor(R.color.color_blue_login));

            }
        }.start();

    }
}
