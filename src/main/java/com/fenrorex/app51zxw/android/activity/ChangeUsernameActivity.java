/*
 * Lets a signed-in user rename their account once. On create it shows the current name and asks
 * the server whether the name has already been changed; if it has, the input, the second hint and
 * the button are hidden. change checks the new name and sends it through ApiClient.updateUser
 * behind a non-cancellable overlay. When the reply carries reType 1, the new name is stored in the
 * saved user and the screen closes. The network callbacks work on the bound views and on the
 * current user saved by AppUtils.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class ChangeUsernameActivity extends BaseActivity {
    @BindView(R.id.tv_username)
    TextView username;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_hint2)
    TextView tvHint2;
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.tv_change)
    TextView tvChangeBtn;
    @BindView(R.id.iv_top_title)
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_username);
        ButterKnife.bind(this);

        title.setText("更改用户名");

        // Without a current user, both the name display and the server check are skipped, and the
        // form stays visible.
        if (AppUtils.getCurrentUser() != null) {
            username.setText(AppUtils.getCurrentUser().getUserName());
            checkNameEditable();
        }
    }

    /**
     * Sends the user id as Uid in a signed POST. Only a reply with IsEditName true changes the
     * screen, and errors are ignored, so the form stays usable if the check fails.
     */
    private void checkNameEditable(){
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.study-portal.example/Account/CheckUserNameEditChance", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject rsp) {
                boolean isUserNameEdited = rsp.getBoolean("IsEditName");
                if(isUserNameEdited){
                    tvHint.setText("您已修改过用户名，无法再次修改。");
                    tvHint2.setVisibility(View.GONE);
                    etUsername.setVisibility(View.GONE);
                    tvChangeBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    @OnClick(R.id.ibn_category_return)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.tv_change)
    public void change() {
        // The name is sent without trimming, so a name made only of spaces passes the empty check.
        String newName = etUsername.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show("请输入新用户名");
            return;
        }


        final User user = AppUtils.getCurrentUser();
        Map params = new HashMap<>();
        params.put("mod", "username");
        params.put("userId", user.getUserId());
        // The stored password, as saved by AppUtils, is sent as userPw. It also goes into
        // checkCode together with the user id, the fixed salt string and the version name.
        params.put("userPw", user.getUserPw());
        params.put("userNameNew", newName);
        params.put("userName", user.getUserName());
        params.put("checkCode", AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "CHECK_CODE_SALT" + AppUtils.getVersionName()));

        final KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在提交,请稍后...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        hud.show();
        ApiClient.getInstance().updateUser(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject rsp) {
                hud.dismiss();
                JSONObject result = rsp.getJSONObject("data");
                if (result.getIntValue("reType") == 1) {
                    // The user is read again instead of reusing the one captured above, so only
                    // the name field of the currently saved user changes.
                    User user = AppUtils.getCurrentUser();
                    user.setUserName(newName);
                    AppUtils.saveCurrentUser(user);
                    if (ChangeUsernameActivity.this != null) ToastUtils.show("用户名修改成功");
                    finish();
                } else {
                    if (ChangeUsernameActivity.this != null) ToastUtils.show(result.getString("mes"));
                }
            }

            @Override
            public void onError(String errMsg) {
                hud.dismiss();
                if (ChangeUsernameActivity.this != null) ToastUtils.show(errMsg);
            }
        });
    }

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
