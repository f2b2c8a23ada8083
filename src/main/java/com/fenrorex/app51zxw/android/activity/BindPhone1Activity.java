/*
 * Shows the phone number bound to the cached user. The bind button replaces this screen with
 * BindPhone2Activity to change the number.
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

//更换手机1 已绑定
public class BindPhone1Activity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.tv_phone)
    TextView phone;

    @OnClick(R.id.tv_bind)
    public void bind() {
        Intent intent = new Intent(this, BindPhone2Activity.class);
        startActivity(intent);
        // Finishing here means going back from the next screen skips this one.
        finish();
    }

    @OnClick(R.id.ibn_category_return)
    public void onClick(View view) {
        if (view.getId() == R.id.ibn_category_return)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone1);
        ButterKnife.bind(this);
        title.setText("绑定手机");
        User user = AppUtils.getCurrentUser();
        // With no cached user, the label keeps whatever text the layout gives it.
        if (user!=null)
            phone.setText("您已绑定手机号:" + user.getUserPhone());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MobclickAgent onPause and onResume calls are paired with the activity lifecycle for
        // page statistics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
