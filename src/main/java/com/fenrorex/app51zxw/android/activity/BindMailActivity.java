/*
 * Lets a signed-in user bind an email address in two steps: get a code, then submit it. Tapping
 * send first asks the server whether the address is accepted (mod "EmailList"). A reType of 0
 * shows a help dialog with the server's message and link; any other value goes on to request a
 * code, and a successful request starts a countdown on the send button. The button's text doubles
 * as state, because a new code is requested only while it reads "发送验证码". Binding posts the
 * address, code and signed credentials (mod "email"); on reType 1 it stores the email on the
 * cached user and closes.
 */
package com.fenrorex.app51zxw.android.activity;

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
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

//绑定邮箱
public class BindMailActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.ed_username)
    EditText username;
    @BindView(R.id.ed_vcode)
    EditText etvcode;
    @BindView(R.id.tv_send)
    TextView tvSend;
    /**
     * Kept so onDestroy can cancel it; it is replaced each time a countdown starts.
     */
    CountDownTimer countDownTimer;
    /**
     * Seconds the server asks to wait before the next send, read from the send-code response.
     * startCountDown falls back to 120 s when it is zero or negative.
     */
    int interval;

    @OnClick(R.id.tv_bind)
    public void bind() {
        bindEmail();
    }

    /**
     * Uses the cached user directly, so it expects a signed-in user. Email and code are only
     * trimmed here; any other checking is left to the server.
     */
    private void bindEmail() {
        final User user = AppUtils.getCurrentUser();
        Map<String, String> params = new HashMap<>();
        params.put("mod", "email");
        params.put("userID", user.getUserId());
        params.put("userPw", user.getUserPw());
        params.put("userEmail", username.getText().toString().trim());
        params.put("userCode", etvcode.getText().toString().trim());
        // Lowercase MD5 hex of user id, stored password, a fixed salt and the app version, joined
        // in that order. Changing any part or their order changes the signature.
        String code = AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "<SIGN_SALT>" + AppUtils.getVersionName());
        params.put("checkCode", code);
        // The HUD cannot be cancelled, so it stays up until one of the callbacks dismisses it.
        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();
        ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject o) {
                progressHud.dismiss();
                JSONObject jsonObject = o.getJSONObject("data");
                int reType = jsonObject.getIntValue("reType");
                // Only reType 1 is success. The email saved to the cached user is re-read from the
                // field when the response arrives, so it is whatever the field holds at that
                // moment.
                if (reType == 1) {
                    ToastUtils.show("绑定邮箱成功");
                    user.setUserEmail(username.getText().toString().trim());
                    AppUtils.saveCurrentUser(user);
                    finish();
                } else {
                    // For any other reType the server's "mes" text is shown as it is.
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
        // This only checks for an empty field; the format is checked later, in requestVerifyCode.
        if (TextUtils.isEmpty(username.getText().toString().trim())) {
            ToastUtils.show("请输入邮箱地址");
            return;
        }

        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();
        Map<String, String> params = new HashMap<>();
        // This call only asks whether the address is accepted; the code itself is sent by
        // sendBindEmailCode.
        params.put("mod", "EmailList");
        params.put("userEmail", username.getText().toString().trim());

        ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject o) {
                progressHud.dismiss();
                JSONObject jsonObject = o.getJSONObject("data");
                int reType = jsonObject.getIntValue("reType");
                // Any non-zero reType calls requestVerifyCode, which still returns silently while
                // a countdown is running. So taps during the cooldown still cost this server
                // check.
                if (reType == 0) {
                    showHelpDialog(jsonObject.getString("mes"),jsonObject.getString("about_url"));
                } else {
                    requestVerifyCode();
                }
            }

            @Override
            public void onError(String error) {
                progressHud.dismiss();
                // Shows a fixed message instead of the error text, unlike the other two calls.
                ToastUtils.show("数据请求失败");
            }
        });


    }

    @OnClick(R.id.ibn_category_return)
    public void onClick(View view) {
        if (view.getId() == R.id.ibn_category_return)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mail);
        ButterKnife.bind(this);
        title.setText("绑定邮箱");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to tvSend after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MobclickAgent onPause/onResume calls are paired per lifecycle, so each resume gets a
        // matching pause.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void requestVerifyCode() {
        // The button text is the cooldown flag. During a countdown it reads "重新发送(n)", so further
        // requests stop here with no message.
        if (!tvSend.getText().toString().equals("发送验证码")) {
            return;
        }
        String username = this.username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show("请输入邮箱地址");
            return;
        }
        if (!username.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
            ToastUtils.show("请输入正确的邮箱地址");
            return;
        }
        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();
        ApiClient.getInstance().sendBindEmailCode(username, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject o) {
                progressHud.dismiss();
                // "interval" is read from the top level of the response, not from "data" as in the
                // other calls.
                interval = o.getIntValue("interval");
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

    private void startCountDown() {
        // An interval of 60 gives 60 × 1000L = 60000 ms; 0 gives the default 120000 ms. The timer
        // ticks every 1000 ms.
        countDownTimer = new CountDownTimer(interval > 0 ? interval * 1000L : 120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With 119400 ms left, integer division shows "重新发送(119)".
                tvSend.setText("重新发送(" + String.valueOf(millisUntilFinished / 1000) + ")");
                tvSend.setTextColor(getResources().getColor(R.color.gray));
            }

            @Override
            public void onFinish() {
                // This must match the string tested in requestVerifyCode exactly, because
                // restoring it is what allows the next send.
                tvSend.setText("发送验证码");
                tvSend.setTextColor(getResources().getColor(R.color.green));
            }
        };
        countDownTimer.start();
    }
    /**
     * The positive button opens WebViewActivity with webUrl under the extra key "webURL". The
     * negative button's listener does nothing itself.
     */
    private void showHelpDialog(String tips, String webUrl){
        AlertDialog alert = new AlertDialog(this);
        alert.builder();
        alert.setTitle("提示");
        alert.setMsg(tips);
        alert.setPositiveButton("查看邮箱地址说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindMailActivity.this, WebViewActivity.class);
                intent.putExtra("webURL", webUrl);
                startActivity(intent);

            }
        });
        alert.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alert.show();
    }
}
