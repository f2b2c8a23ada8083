/*
 * Shows a guide screen for applying as a lecturer, with a back button, a highlighted membership
 * line for signed-in users and an apply button. Each time the screen resumes it asks the server
 * for the user's lecturer status. The error callback's message either sets the applied flag or
 * shows a rejection reason once. The apply button reads that flag and either blocks the user or
 * opens the application screen.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class TeacherApplyGuideActivity extends BaseActivity {


    @BindView(R.id.iv_top_title)
    TextView titleView;
    /**
     * Set only from the status check's error message when the application is pending; while true,
     * the apply button shows a notice instead of opening the application form.
     */
    private boolean applied = false;

    /**
     * Holds the rejection text with the fixed prefix and its trailing space removed.
     */
    private String rejectReason = "";
    @BindView(R.id.tv_member)
    TextView tvMember;

    /**
     * The request is asynchronous, so the flags change only when the callback fires; a tap before
     * that uses the previous value.
     */
    private void checkExpertStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        ApiClient api = ApiClient.getInstance();
        api.postSigned("https://webapi.learning.example/Expert/IsExpert", params, new ApiClient.ResultCallback() {
            @Override
            public void onError(String message) {
                // Both pending-review messages are compared exactly, so any other wording leaves
                // the flag unchanged.
                if (message.equals("讲师申请审核中") || message.equals("讲师申请待审核")) {
                    applied = true;
                } else if (message.startsWith("讲师申请审核不通过")) {
                    rejectReason = message.replace("讲师申请审核不通过 ", "");
                    // the rejection reason is only shown once
                    SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                    // The flag lives in default preferences and is never cleared in this code, so
                    // after the first rejection toast, later rejection reasons are not shown on
                    // this device.
                    if (!prefManager.getBoolean("showReason", false)) {
                        com.hjq.toast.ToastUtils.show(rejectReason);
                        prefManager.edit().putBoolean("showReason", true).apply();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject data) {

            }
        });
    }

    protected void init() {
        titleView.setText("操作指南");
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The membership line is styled only when a non-empty user ID exists; otherwise the
        // layout's own text stays.
        if (!(AppUtils.getUserId() == null || AppUtils.getUserId().length() == 0)) {
            SpannableString spanText = new SpannableString("申请成功后，即可成为【示例教育站】签约[讲师会员]，长期合作。");
            // highlight the bracketed member title
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvMember.setText(spanText);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_apply_guide);
        // Binding must come before init, which uses the bound title and member views.
        ButterKnife.bind(this);
        init();

        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applied) {
                    com.hjq.toast.ToastUtils.show("您已提交过讲师申请，请耐心等待审核如需帮助，请联系本站工作人员");
                    return;
                }
                Intent intent = new Intent(TeacherApplyGuideActivity.this,TeacherApplicationActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the application screen refreshes the
        // status.
        checkExpertStatus();
    }
}
