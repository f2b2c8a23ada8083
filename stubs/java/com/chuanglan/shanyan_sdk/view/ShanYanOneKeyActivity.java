// Stand-in for the ShanYan (chuanglan) one-key login SDK's auth page, ShanYanOneKeyActivity (the real SDK is not served
// by Maven Central): the stand-in phone number (masked), the privacy box and the one-key button. The button, with the
// box ticked, signs in (OneKeyLoginManager reports 1000 with a token); back closes the page (1011, user cancelled).
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;

public class ShanYanOneKeyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(48, 96, 48, 48);
        TextView number = new TextView(this);
        number.setText(OneKeyLoginManager.STANDIN_PHONE.substring(0, 3) + "****" + OneKeyLoginManager.STANDIN_PHONE.substring(7));
        number.setTextSize(24);
        page.addView(number);
        final CheckBox privacy = new CheckBox(this);
        privacy.setText("同意《认证服务条款》并授权获取本机号码");
        page.addView(privacy);
        Button login = new Button(this);
        login.setText("本机号码一键登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacy.isChecked()) {
                    Toast.makeText(ShanYanOneKeyActivity.this, "请勾选同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                manager.onLoginTapped();
            }
        });
        page.addView(login);
        setContentView(page);
        manager.onPageOpened(this, privacy);
    }

    @Override
    public void onBackPressed() {
        OneKeyLoginManager.getInstance().onPageCancelled();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        OneKeyLoginManager.getInstance().onPageClosed(this);
        super.onDestroy();
    }
}
