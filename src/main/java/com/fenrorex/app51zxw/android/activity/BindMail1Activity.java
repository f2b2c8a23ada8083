/*
 * Shows the email already bound to the signed-in user and offers to bind another one by moving on
 * to BindMail2Activity. If there is no current user, the screen closes before any text is filled
 * in.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class BindMail1Activity extends BaseActivity {
    @BindView(R.id.iv_top_title)
    TextView title;

    @BindView(R.id.tv_phone)
    TextView phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mail1);
        ButterKnife.bind(this);
        title.setText("绑定邮箱");
        User user = AppUtils.getCurrentUser();
        // Returning right after finish() keeps getUserEmail from being called on a null user.
        if (user == null) {
            finish();
            return;
        }
        phone.setText("您已绑定邮箱:" + user.getUserEmail());
    }

    @OnClick(R.id.tv_bind)
    public void bind(){
        // This screen closes after starting the next step, so pressing back from there skips it.
        startActivity(new Intent(this,BindMail2Activity.class));
        finish();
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
