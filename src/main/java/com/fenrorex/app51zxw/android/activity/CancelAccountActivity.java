/*
 * Entry page for account deletion: it shows which account will be removed. On confirm it goes to
 * the SMS page if the current user has a phone number, otherwise to the email page if an email is
 * set, and closes itself in either case. When the user has neither, the confirm tap does nothing.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;

public class CancelAccountActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView tvTitle;

    @BindView(R.id.tv_account_bind)
    TextView tvAccount;

    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    protected void init() {
        tvTitle.setText("注销账号");
        tvAccount.setText("将 "+getIntent().getStringExtra("account")+"所绑定的账号注销");
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user= AppUtils.getCurrentUser();
                // Phone takes precedence: a user with both a phone and an email always goes to the
                // SMS route.
                if(user.getUserPhone()!=null&&
                !user.getUserPhone().isEmpty()){
                    Intent intent=new Intent(CancelAccountActivity.this,CancelAccount1Activity.class);
                    startActivity(intent);
                    // Finishing here removes this page from the back stack, so going back from the
                    // next page skips it.
                    finish();
                }else{
                    if(user.getUserEmail()!=null&&
                            !user.getUserEmail().isEmpty()){
                        Intent intent=new Intent(CancelAccountActivity.this,CancelAccount2Activity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        ButterKnife.bind(this);
        init();
    }
}
