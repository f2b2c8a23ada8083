/*
 * Final step of changing the bound email: the user enters a new address, a code is mailed to it,
 * and address and code are submitted to replace the stored email. sendCode first sends the entered
 * address to updateUser with mod "EmailList". A reType of 0 shows the server's explanation with a
 * link, and any other value hands over to requestEmailCode, which checks the format and sends the
 * code. submitEmailChange sends the old address, the new address, the code and a signature. On
 * success it writes the new email into the cached user and closes the screen.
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

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BindMail3Activity extends Activity {

    CountDownTimer countDownTimer;

    @BindView(R.id.iv_top_title)
    TextView title;

    @BindView(R.id.ed_username)
    EditText username;

    @BindView(R.id.ed_vcode)
    EditText etvcode;

    @BindView(R.id.tv_send)
    TextView tvSend;

    @BindView(R.id.tv_phone)
    TextView phone;

    /**
     * Seconds before another code can be requested; it starts at 120, and each successful send
     * overwrites it with the server's "interval" value.
     */
    int resendInterval = 120;

    /**
     * Reached only from the success path of sendCode, so the label gate and the format check below
     * run after that first request has returned.
     */
    private void requestEmailCode() {

        if (!tvSend.getText().toString().equals("发送验证码")) {

            return;
        }

        String s = username.getText().toString().trim();

        if (TextUtils.isEmpty(s)) {

            com.hjq.toast.ToastUtils.show("请输入邮箱地址");

            return;

        }

        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        if (!s.matches(regex)) {

            com.hjq.toast.ToastUtils.show("请输入正确的邮箱地址");

            return;

        }

        // The code goes to the new address typed into username, not to the stored one.
        ApiClient.getInstance().sendBindEmailCode(s, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {


                // Must be set before startCountDown, which reads it to size the timer.
                resendInterval = data.getIntValue("interval");


                com.hjq.toast.ToastUtils.show("验证码发送成功");

                startCountDown();

            }

            @Override
            public void onError(String message) {

                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    @OnClick(R.id.tv_bind)
    public void bind() {

        submitEmailChange();

    }

    @OnClick(R.id.ibn_category_return)
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ibn_category_return:

                finish();

                break;

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mail3);
        ButterKnife.bind(this);

        title.setText("绑定邮箱");

        User account = AppUtils.getCurrentUser();

        if (account == null) {
            finish();
            return;
        }

        // The old address is shown for reference; submitEmailChange sends it as userEmailOld.
        phone.setText("原邮箱  " + account.getUserEmail());

    }

    @Override
    protected void onDestroy() {

        // Null until the first code is sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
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

    @OnClick(R.id.tv_send)
    public void sendCode() {

        String s = username.getText().toString().trim();

        // Only emptiness is checked here; the address format is checked later, in
        // requestEmailCode.
        if (TextUtils.isEmpty(s)) {

            com.hjq.toast.ToastUtils.show("请输入邮箱地址");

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

        Map requestParams = new HashMap<>();

        // This first request carries only mod and the entered address, and its answer decides
        // whether a code is requested at all.
        requestParams.put("mod", "EmailList");

        requestParams.put("userEmail", username.getText().toString().trim());

        ApiClient.getInstance().updateUser(requestParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {

                progressHud.dismiss();

                JSONObject data1 = data.getJSONObject("data");

                // reType 0, which is also what a missing field reads as, shows the server's "mes"
                // and "about_url"; any non-zero value goes on to requestEmailCode.
                if (data1.getIntValue("reType") == 0) {

                    showEmailHint(data1.getString("mes"), data1.getString("about_url"));

                } else {

                    requestEmailCode();

                }

            }

            @Override
            public void onError(String message) {

                progressHud.dismiss();

                // Every failure shows the same fixed text; the message passed in is not displayed.
                com.hjq.toast.ToastUtils.show("数据请求失败");
            }
        });


    }


    private void startCountDown() {

        int count;

        // For example, an interval of 60 gives 60000 ms with one-second ticks.
        count = resendInterval * 1000;

        countDownTimer = new CountDownTimer(count, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division: 59999 ms left shows as 59; requestEmailCode refuses to send
                // until onFinish restores the label.
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished / 1000) + ")");
                tvSend.setTextColor(getResources().getColor(R.color.gray));


            }

            @Override
            public void onFinish() {

                tvSend.setText("发送验证码");
                tvSend.setTextColor(getResources().getColor(R.color.color_blue_login));

            }
        }.start();

    }

    private void submitEmailChange() {

        User account = AppUtils.getCurrentUser();

        Map requestParams = new HashMap<>();

        requestParams.put("mod", "NewEmail");
        requestParams.put("userID", account.getUserId());
        requestParams.put("userPw", account.getUserPw());
        requestParams.put("userEmail", username.getText().toString().trim());
        requestParams.put("userEmailOld", account.getUserEmail());
        requestParams.put("userCode", etvcode.getText().toString().trim());
        // Signature: lowercase MD5 of the old email, userId, userPw, the request salt and the
        // version name in that order; it differs from the step-two signature, which does not start
        // with the email.
        requestParams.put("checkCode", AppUtils.md5Lower(account.getUserEmail() +account.getUserId()
                + account.getUserPw() + "REQUEST_SALT" + AppUtils.getVersionName()));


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

                JSONObject data1 = data.getJSONObject("data");

                // reType 1 is success; any other value shows "mes" and leaves the fields filled in
                // for correction.
                if (data1.getIntValue("reType") == 1) {

                    com.hjq.toast.ToastUtils.show("绑定邮箱成功");

                    //更新缓存
                    account.setUserEmail(username.getText().toString().trim());
                    // The cache changes only after the server confirms, so a failure leaves the
                    // stored email as it was; once saved, onCreate in these screens shows the new
                    // address as the bound one.
                    AppUtils.saveCurrentUser(account);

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

    /**
     * Explains why the address was refused; the positive button opens about_url in WebViewActivity
     * under the "webURL" extra, and the negative button's handler does nothing of its own.
     */
    private void showEmailHint(String hint, final String about_url) {
        AlertDialog iosDialog = new AlertDialog(this);

        iosDialog.builder();
        iosDialog.setTitle("提示");

        iosDialog.setMsg(hint);

        iosDialog.setPositiveButton("查看邮箱地址说明", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BindMail3Activity.this,WebViewActivity.class);

                intent.putExtra("webURL",about_url);

                startActivity(intent);

            }
        });
        iosDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        iosDialog.show();
    }


}
