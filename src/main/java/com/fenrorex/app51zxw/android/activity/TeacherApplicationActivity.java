/*
 * Shows a form for applying as a teacher and submits it. init sets the title, finds the seven text
 * inputs and wires the back and submit buttons. submitApplication runs its checks in a fixed order
 * and stops at the first failure with a toast. Only then does it send a signed request. A server
 * message in the response is shown as a toast and the form stays open; otherwise a success dialog
 * appears, a preference flag is cleared, and dismissing the dialog finishes the activity.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class TeacherApplicationActivity extends BaseActivity {

    /**
     * The seven inputs are looked up by findViewById in init rather than by ButterKnife, so they
     * are null until init has run.
     */
    private EditText nameInput;

    private EditText phoneInput;

    private EditText professionInput;

    private EditText qqInput;

    private EditText courseInput;

    private EditText emailInput;

    private EditText introInput;

    /**
     * Only these three views are filled by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.iv_top_title)
    TextView titleView;

    @BindView(R.id.cb_course)
    CheckBox cbCourse;

    @BindView(R.id.rb_full)
    RadioButton rbFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_application);
        ButterKnife.bind(this);
        init();
    }

    /**
     * call to show success dialog
     */
    private void showSuccessDialog() {
        // The dialog fills the screen width, is centred, and can be closed by tapping outside or
        // pressing back; any such dismissal finishes the activity.
        final Dialog builder = new Dialog(this, R.style.DialogTheme);
        View outerView = View.inflate(this, R.layout.dialog_teacher_apply_success, null);
        builder.setContentView(outerView);

        Window dialogWindow = builder.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        builder.show();

        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TeacherApplicationActivity.this.finish();
            }
        });
    }

    private void submitApplication() {
        // Only the name is trimmed before the empty check. The phone number is trimmed later, so a
        // phone made of spaces passes this step and is then rejected by the format check.
        if (nameInput.getText().toString().trim().length() == 0) {
            com.hjq.toast.ToastUtils.show("请填写姓名");
            return;
        }
        if (phoneInput.getText().length() == 0) {
            com.hjq.toast.ToastUtils.show("请填写手机号码");
            return;
        }
        if (emailInput.getText().length() == 0) {
            com.hjq.toast.ToastUtils.show("请填写电子邮件地址");
            return;
        }
        if (courseInput.getText().length() == 0) {
            com.hjq.toast.ToastUtils.show("请填写擅长课程");
            return;
        }
        if (introInput.getText().length() == 0) {
            com.hjq.toast.ToastUtils.show("请填写个人简介及资料");
            return;
        }
        if (!cbCourse.isChecked()) {
            com.hjq.toast.ToastUtils.show("请确认已经发送试讲视频到对应邮箱");
            return;
        }
        // matches() needs the whole trimmed string to be a 1 followed by exactly ten digits. For
        // example, 12345678901 passes, while 1234567890 (ten digits) fails.
        if (!phoneInput.getText().toString().trim().matches("1\\d{10}")) {
            com.hjq.toast.ToastUtils.show("请输入正确的手机号码");
            return;
        }
        // Values are the trimmed texts, plus the user id from AppUtils and a boolean WorkFullTime
        // taken from the full-time radio button.
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Realname", nameInput.getText().toString().trim());
        params.put("Tel", phoneInput.getText().toString().trim());
        params.put("Email", emailInput.getText().toString().trim());
        params.put("Job", professionInput.getText().toString().trim());
        params.put("QQ", qqInput.getText().toString().trim());
        params.put("Course", courseInput.getText().toString().trim());
        params.put("Reason", introInput.getText().toString().trim());
        if (rbFull.isChecked()) params.put("WorkFullTime", true);
        else params.put("WorkFullTime", false);

        ApiClient.getInstance().postSigned("https://webapi.example/Expert/ApplyExpert", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // A response holding expert.msg is treated as a refusal: only that message is
                // shown, and the form stays open.
                if (object.getJSONObject("expert") != null && object.getJSONObject("expert").getString("msg") != null) {
                    com.hjq.toast.ToastUtils.show(object.getJSONObject("expert").getString("msg"));
                } else {
                    showSuccessDialog();
                    // The showReason flag is cleared only after a successful application.
                    PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                            .edit()
                            .putBoolean("showReason", false)
                            .apply();
                }
            }

            @Override
            public void onError(String msg) {
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    protected void init() {
        titleView.setText("讲师申请表");
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameInput = findViewById(R.id.et_name);
        phoneInput = findViewById(R.id.et_phone);
        professionInput = findViewById(R.id.et_profession);
        qqInput = findViewById(R.id.et_qq_number);
        courseInput = findViewById(R.id.et_course);
        emailInput = findViewById(R.id.et_mail);
        introInput = findViewById(R.id.et_info);

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitApplication();
            }
        });
    }
}
