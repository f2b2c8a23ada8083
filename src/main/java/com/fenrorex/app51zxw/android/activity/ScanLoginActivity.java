/*
 * Lets the signed-in user approve or refuse a pending login identified by the loginToken intent
 * extra. Both choices post to the same ScanLoginStep2 address. Confirming sends the token, the
 * user name, a signature and the stored password, while cancelling sends IsCancel. Confirm closes
 * the screen only on success. Cancel can come from the back key, the cancel button or the top
 * return button, and it closes the screen on success or error.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ScanLoginActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        ButterKnife.bind(this);

        init();
    }

    /**
     * Read from the intent in init and sent unchanged by both the confirm and the cancel request.
     */
    private String loginToken = "";

    protected void init() {
        tvTitle.setText("扫码登录");

        // The avatar loads only when a user with a head URL exists. The placeholder shows while
        // loading and on failure.
        if (AppUtils.getCurrentUser() != null && AppUtils.getCurrentUser().getUserHead() != null) {
            RequestCreator requestBuilder = Picasso.with(ScanLoginActivity.this).load(AppUtils.getCurrentUser().getUserHead());     //加载资源
            requestBuilder.placeholder(R.drawable.head_placeholder);      //加载资源需要显示出来的图片
            requestBuilder.error(R.drawable.head_placeholder);      //加载资源失败后显示出来的图片
            requestBuilder.into(ivHead);     //加载资源显示出来的控件
        }

        if (AppUtils.getCurrentUser() != null && AppUtils.getCurrentUser().getUserName() != null) {
            tvName.setText(AppUtils.getCurrentUser().getUserName());
        } else {
            // INVISIBLE rather than GONE keeps the layout spacing unchanged.
            tvName.setVisibility(View.INVISIBLE);
        }

        loginToken = getIntent().getStringExtra("loginToken");

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("LoginToken", loginToken);
                // Reads the current user without a null check, so confirming requires a signed-in
                // user.
                params.put("Uid", AppUtils.getCurrentUser().getUserName());
                // Sign is the MD5 of token, user name and a fixed string, joined in that order.
                // cancelScanLogin builds the same value.
                params.put("Sign", AppUtils.md5Lower(loginToken + AppUtils.getCurrentUser().getUserName() + "SCAN_LOGIN_SIGN_SALT"));
                // Sends whatever password value the stored user object holds.
                params.put("Pwd", AppUtils.getCurrentUser().getUserPw());
                ApiClient.getInstance().postSigned("https://www.learnsite.example/login/api/ScanLogin/ScanLoginStep2", params, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject jObject) {
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.show(error);
                    }
                });
            }
        });
    }

    private void cancelScanLogin() {
        // A raw Map, so the Boolean IsCancel can sit beside the string values.
        Map params = new HashMap<>();
        params.put("LoginToken", loginToken);
        // Without a user name, the cancel carries only the token and the flag.
        if (AppUtils.getCurrentUser() != null && AppUtils.getCurrentUser().getUserName() != null) {
            params.put("Uid", AppUtils.getCurrentUser().getUserName());
            params.put("Sign", AppUtils.md5Lower(loginToken + AppUtils.getCurrentUser().getUserName() + "SCAN_LOGIN_SIGN_SALT"));
        }
        //传递取消登录标记
        params.put("IsCancel", true);
        ApiClient.getInstance().postSigned("https://www.learnsite.example/login/api/ScanLogin/ScanLoginStep2", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jObject) {
                finish();
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error);
                // Finishing on error too means a failed cancel still closes the screen.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelScanLogin();
        }
        // super still runs, so the default back handling goes ahead while the cancel request is in
        // flight.
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.tv_cancel, R.id.ibn_top_return})
    public void onClick(View view) {
        // Both ids share one path, and either one cancels.
        switch (view.getId()) {
            case R.id.tv_cancel:
            case R.id.ibn_top_return:
                cancelScanLogin();
                break;
        }
    }
}
