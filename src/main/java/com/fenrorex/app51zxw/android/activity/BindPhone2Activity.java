/*
 * Runs the first step of changing the bound phone number. The user enters a phone number and a
 * password, and bind sends them under the CheckPhone mode. Only a reply that passes the checkB
 * comparison and carries reType 1 opens BindPhone3Activity, with the entered number passed as the
 * phone extra. ButterKnife injects the views in onCreate, so the click handlers depend on onCreate
 * having run.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BindPhone2Activity extends Activity {

    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.ed_username)
    EditText username;

    @BindView(R.id.ed_vcode)
    EditText etvcode;

    @OnClick({R.id.ibn_category_return})
    public void onClick(View v) {
        if(v.getId() == R.id.ibn_category_return) {
            finish();
        }
    }
    /**
     * Both inputs are trimmed before the empty checks and again when copied into the request. A
     * field of only spaces therefore counts as empty, and surrounding spaces never reach the
     * server.
     */
    @OnClick({R.id.tv_bind})
    public void bind() {

        if (TextUtils.isEmpty(username.getText().toString().trim())) {
            ToastUtils.show("请输入手机号码");
            return;
        }

        if (TextUtils.isEmpty(etvcode.getText().toString().trim())) {
            ToastUtils.show("请输入密码");
            return;
        }

        final User user = AppUtils.getCurrentUser();
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("mod", "CheckPhone");
        requestParams.put("userID", user.getUserId());
        requestParams.put("userPhone", username.getText().toString().trim());
        requestParams.put("userPw", etvcode.getText().toString().trim());
        // checkCode is the lower-case MD5 of the user id, the trimmed password, a fixed sign
        // string and the version name, joined in that order with no separators.
        requestParams.put("checkCode", AppUtils.md5Lower(user.getUserId() +etvcode.getText().toString().trim()+ "YOUR_SIGN_SALT" + AppUtils.getVersionName()));

        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        // The user cannot cancel the spinner, so it stays up until one of the two callbacks below
        // dismisses it.
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().updateUser(requestParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressHud.dismiss();
                JSONObject jObject =  jsonObject.getJSONObject("data");
                String checkB = jObject.getString("checkB");
                // The reply is accepted only when checkB equals the lower-case MD5 of the user id
                // followed by a fixed login string. In that case reType 1 moves on to the next
                // screen, and any other value shows the server's mes text.
                if(checkB!=null&&checkB.equals(AppUtils.md5Lower(user.getUserId()+"YOUR_LOGIN_SALT"))){
                    if(jObject.getIntValue("reType")==1){
                        //成功
                        ToastUtils.show("验证成功");
                        Intent intent = new Intent(BindPhone2Activity.this, BindPhone3Activity.class);
                        intent.putExtra("phone",username.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }else{
                        ToastUtils.show(jObject.getString("mes"));
                    }
                }else{
                    // When checkB is missing or differs, the server's mes is shown if present;
                    // otherwise a generic failure message is shown.
                    if(jObject.getString("mes")==null){
                        ToastUtils.show("验证失败(数据请求失败)");
                    }else{
                        ToastUtils.show(jObject.getString("mes"));
                    }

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
        setContentView(R.layout.activity_bind_phone2);
        ButterKnife.bind(this);
        title.setText("绑定手机");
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
