package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;

/**
 * 注册成功页
 * Shown after RegActivity or BindNewActivity has saved the new user. It greets the account and
 * closes on "start", which returns to the screen the sign-in began from.
 */
public class RegSuccessActivity extends BaseActivity {

    @BindView(R.id.tv_username)
    TextView username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_reg_success);
        ButterKnife.bind(this);
        User user = AppUtils.getCurrentUser();
        if (user != null) {
            username.setText("账号：" + user.getUserName());
        }
    }

    @OnClick(R.id.tv_start)
    public void onClick() {
        finish();
    }
}
