/*
 * Links an external login, identified by the openid and type extras, to an existing account.
 * login() checks that username and password are filled in, then sends the MD5 of the password with
 * a checksum built from openid, password, a fixed salt and the app version. On success it compares
 * the server's checkB with a second checksum, then saves the user and closes the screen after one
 * second. The register link instead passes the same openid and type to BindNewActivity and closes
 * this screen. Analytics sessions pause and resume together with the activity.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BindActivity extends Activity {
    private App app;
    @BindView(R.id.ed_pass)
    EditText etPass;
    @BindView(R.id.ed_username)
    EditText etUsername;
    @BindView(R.id.iv_top_title)
    TextView title;
    /**
     * Both values come from the launching intent and are used by the login request and by the
     * register screen.
     */
    String openId,loginType;
    /**
     * This Handler is created while the activity is being constructed, so the delayed finish runs
     * on that same thread.
     */
    Handler handler =new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        ButterKnife.bind(this);
        app = App.getInstance();
        title.setText("绑定账号");
        openId=getIntent().getStringExtra("openid");
        loginType=getIntent().getStringExtra("type");
    }

    @OnClick(R.id.tv_login)
    public void login(){
        // Only emptiness is checked here. The username is sent untrimmed, while the password is
        // trimmed before it is hashed.
        if (etUsername.getText().toString().length() == 0) {
            com.hjq.toast.ToastUtils.show("请输入用户名或邮箱地址或手机号");
            return;
        }
        if (etPass.getText().toString().length() == 0) {
            com.hjq.toast.ToastUtils.show("请输入密码");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userName", etUsername.getText().toString());
        final String md5Password = AppUtils.md5Lower(etPass.getText().toString().trim());
        params.put("userPw", md5Password);
        params.put("userSb", "");
        // The request checksum is the lowercase MD5 of openid, hashed password, salt constant and
        // version name joined in that order. Changing the order or any part changes the hash.
        String checkCode = openId + md5Password + "YOUR_REQUEST_SALT" + AppUtils.getVersionName();
        checkCode = AppUtils.md5Lower(checkCode);
        params.put("checkCode", checkCode);
        params.put("openid",openId);
        params.put("mod",loginType);
        final KProgressHUD progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在提交,请稍后...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        ApiClient.getInstance().loginNew(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                progressHud.dismiss();
                // A reType of 0 means the bind was refused, and mes holds the message to show; any
                // other value means the response carries the user.
                if (response.getJSONObject("data").getIntValue("reType") == 0) {
                    com.hjq.toast.ToastUtils.show(response.getJSONObject("data").getString("mes"));
                } else {
                    User user = response.getJSONObject("data").getObject("user",User.class);
                    final String checkB = response.getJSONObject("data").getString("checkB");
                    // If checkB is present, it must equal the MD5 of the returned password (or the
                    // local hash if none came back) plus the response salt and version name. A
                    // mismatch stops before anything is saved; if checkB is absent, the check is
                    // skipped.
                    if (checkB != null) {
                        String checkC = (user.getUserPw() != null ? user.getUserPw() : md5Password) + "YOUR_RESPONSE_SALT" + AppUtils.getVersionName();
                        if (!checkB.equals(AppUtils.md5Lower(checkC))) {
                            com.hjq.toast.ToastUtils.show("登录(数据请求失败)");
                            return;
                        }
                    }
                    // The saved user always keeps the locally hashed password, whatever password
                    // the response contained.
                    user.setUserPw(md5Password);
                    AppUtils.saveCurrentUser(user);
                    app.setAlias(user.getUserId());
                    com.hjq.toast.ToastUtils.show("登录成功");
                    // The screen closes after one second, so the success toast is shown before the
                    // activity finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },1000);
                }
            }
            @Override
            public void onError(String e) {
                progressHud.dismiss();
                com.hjq.toast.ToastUtils.show(e);
            }
        });
    }

    @OnClick({R.id.ibn_category_return,R.id.tv_reg})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_reg:
                // Passes openid and type on so the new-account screen can bind the same external
                // login, then closes this screen.
                Intent intent=new Intent(this, BindNewActivity.class);
                intent.putExtra("openid",openId);
                intent.putExtra("type",loginType);
                startActivity(intent);
                finish();
                break;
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
}
