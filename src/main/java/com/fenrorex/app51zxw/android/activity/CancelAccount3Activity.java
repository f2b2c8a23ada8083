/*
 * Confirms account deletion with the verification code passed in from the phone or email page.
 * init picks the account: a non-empty phone extra means the SMS route, and otherwise the current
 * user's email means the email route. Confirm sends type, account, local IP and code to the server
 * behind a progress overlay the user cannot cancel. On success it waits two seconds, then clears
 * the push alias and the stored user and closes the earlier page and itself.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

public class CancelAccount3Activity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_account_name)
    TextView tvAccountName;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel_success)
    TextView tvCancelSuccess;

    /**
     * phone is only overwritten by a non-null extra, so the isEmpty test in confirm never sees
     * null.
     */
    String phone = "";
    String email = "";

    String code = "";


    protected void init() {
        tvTitle.setText("注销账号");
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        User user = AppUtils.getCurrentUser();
        // Without a current user there is nothing to delete, so the page closes before any handler
        // but back is attached.
        if (user == null) {
            finish();
            return;
        }
        tvAccountName.setText("用户名 "+user.getUserName());
        if(getIntent().getStringExtra("phone")!=null){
            phone=getIntent().getStringExtra("phone");
        }

        if(phone!=null&&!phone.isEmpty()){
            tvAccount.setText(phone);
        }else if(!user.getUserEmail().isEmpty()){
            tvAccount.setText(user.getUserEmail());
            email=user.getUserEmail();
        }
        // Null if the caller sent no code extra; it goes to the server unchanged.
        code=getIntent().getStringExtra("code");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type="DeleteAccountBySmsCode";
                String account="";
                // A non-empty phone selects DeleteAccountBySmsCode with that number; an empty
                // phone sends the stored email with DeleteAccountByEmailCode.
                if(!phone.isEmpty()){
                    account=phone;
                }else{
                    account=email;
                    type="DeleteAccountByEmailCode";
                }

                KProgressHUD progressHud = KProgressHUD.create(CancelAccount3Activity.this);
                progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                progressHud.setLabel("正在注销...");
                progressHud.setCancellable(false);
                progressHud.setMaxProgress(2);
                progressHud.setDimAmount(0.5f);
                progressHud.show();

                ApiClient.getInstance().verifyAccountDeleteCode(type,
                        account,
                        AppUtils.getLocalIpAddress(CancelAccount3Activity.this),
                        code, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The success label and text stay on screen for two seconds before the
                        // stored user is cleared.
                        progressHud.setLabel("注销成功");
                        tvCancelSuccess.setVisibility(View.VISIBLE);
                        tvConfirm.setVisibility(View.GONE);
                        // 延时两秒后清除登录信息并关闭注销页面
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                progressHud.dismiss();
                                // Clears the push alias for the current user id, then stores null
                                // as the current user.
                                App.getInstance().clearAlias(AppUtils.getUserId());
                                AppUtils.saveCurrentUser(null);
                                // 结束当前页面
                                if (CancelAccount1Activity.instance != null) {
                                    CancelAccount1Activity.instance.finish();
                                    finish();
                                }
                                if (CancelAccount2Activity.instance != null) {
                                    CancelAccount2Activity.instance.finish();
                                    finish();
                                }

                            }
                        }, 2000);

                    }

                    @Override
                    public void onError(String error) {
                        // On failure the overlay goes away and the confirm button stays, so the
                        // user can try again.
                        progressHud.dismiss();
                        ToastUtils.show(error);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account3);
        ButterKnife.bind(this);
        init();
    }
}
