/*
 * Lets a signed-in user change their password. It shows a live strength bar while the new password
 * is typed, checks the three inputs in a fixed order, then sends the change through ApiClient
 * behind a blocking progress overlay. A text watcher on pass1 calls updateStrength after every
 * edit, and updateStrength uses countCharTypes. When the reply's data carries reType 1, the saved
 * current user gets the lowercase MD5 of the new password and the screen closes; any other reply
 * or an error shows a toast. The view fields are filled by ButterKnife.bind in onCreate, so they
 * can be used only after that call.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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

public class ChangePasswordActivity extends BaseActivity {
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.ed_pass)
    EditText pass;
    @BindView(R.id.ed_pass1)
    EditText pass1;
    @BindView(R.id.ed_pass2)
    EditText pass2;
    @BindView(R.id.iv_top_title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // bind must run after setContentView, because the binding looks the views up in the
        // inflated layout. It must also run before the watcher below, which uses pass1.
        ButterKnife.bind(this);

        title.setText("修改密码");

        // Only afterTextChanged does any work; the interface requires the other two callbacks.
        pass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateStrength();
            }
        });
    }

    /**
     * Counts how many of three classes appear at least once: digits, ASCII letters, and everything
     * else. For example, "abc123" gives 2, "abc12!" gives 3, and an empty string gives 0.
     */
    private int countCharTypes(String pwd) {
        boolean hasNumber = false;
        boolean hasLetter = false;
        boolean hasOthers = false;
        int typesCount;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            // Character.isDigit also accepts non-ASCII digits, but the letter test below accepts
            // only ASCII letters, so a letter such as an accented one counts as "others".
            if (Character.isDigit(c)) {
                hasNumber = true;
            } else {
                if ((c >= 'a' && c <= 'z')
                        || (c >= 'A' && c <= 'Z')) {
                    hasLetter = true;
                } else {
                    hasOthers = true;
                }
            }
        }
        typesCount = hasNumber ? 1 : 0;
        typesCount += hasLetter ? 1 : 0;
        typesCount += hasOthers ? 1 : 0;
        return typesCount;
    }

    //更新密码强度条
    private void updateStrength() {
        // The bar is reset first, so a password cut below six characters leaves it empty rather
        // than showing the last score.
        progressBar.setProgress(0);
        String content = pass1.getText().toString().trim();
        if (content.length() < 6) {
            return;
        }

        // The base score is 33 for 6–9 characters and 66 for 10 or more; two character classes add
        // 33 and three add 66. For example, "abcdef12" scores 33 + 33 = 66, and "abcdefgh12!"
        // scores 66 + 66 = 132, which ProgressBar clamps to its maximum.
        int strength;
        if (content.length() >= 10) {
            strength = 66;
        } else {
            strength = 33;
        }

        int typesCount = countCharTypes(content);
        if (typesCount == 2) {
            strength += 33;
        } else if (typesCount == 3) {
            strength += 66;
        }
        progressBar.setProgress(strength);
    }

    /**
     * The back button only closes the screen. The forgot-password link opens ForgetPassActivity
     * and also finishes this screen, so leaving that screen does not return here.
     */
    @OnClick({R.id.ibn_category_return, R.id.tv_forget})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_forget:
                startActivity(new Intent(ChangePasswordActivity.this, ForgetPassActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: old password present,
     * new password present, new differs from old, new has at least six characters, confirmation
     * present, confirmation matches. All three inputs are trimmed, so surrounding spaces are
     * ignored in every check and in what is sent.
     */
    @OnClick(R.id.tv_change)
    public void change() {
        String oldPass = pass.getText().toString().trim();
        String newPass = pass1.getText().toString().trim();
        String newPassReEnter = pass2.getText().toString().trim();

        if (TextUtils.isEmpty(oldPass)) {
            ToastUtils.show("请输入原密码");
            return;
        }

        if (TextUtils.isEmpty(newPass)) {
            ToastUtils.show("请输入新密码");
            return;
        }

        if(newPass.equals(oldPass)){
            ToastUtils.show("新密码不能与原密码相同");
            return;
        }

        if (newPass.length() < 6) {
            ToastUtils.show("请输入至少6位新密码");
            return;
        }

        if (TextUtils.isEmpty(newPassReEnter)) {
            ToastUtils.show("请输入新密码确认");
            return;
        }

        if (!newPass.equals(newPassReEnter)) {
            ToastUtils.show("两次输入密码不一致");
            return;
        }

        // getCurrentUser is dereferenced without a null check, so this screen needs a signed-in
        // user.
        final User user = AppUtils.getCurrentUser();
        Map params = new HashMap<>();
        params.put("mod", "password");
        params.put("userId", user.getUserId());
        // The old password is sent as lowercase MD5 and the new one as typed. checkCode is the
        // lowercase MD5 of the user id, the new password, the fixed salt string and the version
        // name, joined in that order.
        params.put("userPwold", AppUtils.md5Lower(oldPass));
        params.put("userPw", newPass);
        params.put("checkCode", AppUtils.md5Lower(user.getUserId() + newPass + "CHECK_CODE_SALT" + AppUtils.getVersionName()));

        final KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在提交,请稍后...");
        // The overlay cannot be cancelled, so the user waits for onSuccess or onError; both of
        // them dismiss it.
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        hud.show();
        ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject rsp) {
                hud.dismiss();
                // The reply's data object carries reType, where 1 means success, and mes, the
                // message shown in any other case.
                JSONObject result = rsp.getJSONObject("data");
                if (result.getIntValue("reType") == 1) {
                    // The saved password is set to the same lowercase MD5 form sent as userPwold.
                    // This keeps the stored user in line with what other screens send as userPw.
                    user.setUserPw(AppUtils.md5Lower(newPass));
                    AppUtils.saveCurrentUser(user);
                    ToastUtils.show("密码修改成功");
                    finish();
                } else {
                    ToastUtils.show(result.getString("mes"));
                }
            }

            @Override
            public void onError(String errMsg) {
                hud.dismiss();
                ToastUtils.show(errMsg);
            }
        });
    }

    /**
     * onResume and onPause report the session to the analytics agent, and each call sits next to
     * its matching super call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
