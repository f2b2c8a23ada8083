/*
 * Shows the signed-in user's profile page (avatar, name, V-coin count and account type), or a
 * guest state when no user is stored, and sends each menu button to its screen. Each onResume asks
 * the server for fresh user data through fetchUserInfo and redraws with refreshUserViews.
 * refreshUserViews reads only the user held by AppUtils, so the display changes through the
 * callback's saveCurrentUser calls. Buttons that need an account go through onNeedLoginClick,
 * which stops at a toast when nobody is signed in. The back key is intercepted so that leaving
 * takes two presses close together.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.alipay.PrepaidVCoinActivity;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MeActivity extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_vb)
    TextView tvVb;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.line_expert)
    View lineExpert;
    @BindView(R.id.bt_personal_expert)
    Button expertBtn;
    /**
     * Down time of the back press that opened the current exit window, in the milliseconds
     * KeyEvent.getDownTime reports.
     */
    private long lastBackPressTime;
    /**
     * Set on the first back press and never cleared, so every later press is judged only by its
     * gap from lastBackPressTime.
     */
    private boolean hasPressedBack = false;

    /**
     * Draws the header from the stored user without any network call. With no stored user it
     * resets the avatar and the three texts to the guest state and returns early, so no image load
     * starts.
     */
    private void refreshUserViews() {
        User user = AppUtils.getCurrentUser();
        if (user == null) {
            ivHead.setImageResource(R.drawable.circle);
            tvName.setText("欢迎关注知行课堂");
            tvVb.setText("游客,您好");
            tvLogin.setText("点击登录");
            return;
        }
        String url = user.getUserHead();
        // Avatars on the old host are served from the new content path
        if (url.contains("http://api.learning-site.example/")) {
            url = url.replace("http://api.learning-site.example/", "https://www.learning-site.example/login/Content/");
        }
        RequestCreator requestCreator = Picasso.with(this)
                .load(url);
        // The placeholder is shown in ivHead until Picasso has the avatar image.
        requestCreator.placeholder(R.drawable.head_placeholder);
        requestCreator.into(ivHead);
        tvName.setText(user.getUserName() + ",您好");
        tvVb.setText("V币数:" + user.getUserVnum());
        // Once signed in, the login text shows the account type, and a tap on it opens account
        // settings instead of login (see onClick).
        tvLogin.setText(user.getUserType());
    }

    /**
     * Sends the stored credentials and replaces or clears the stored user according to reType in
     * the reply. Does nothing when no user is stored.
     */
    private void fetchUserInfo() {
        final User user = AppUtils.getCurrentUser();
        if (user == null)
            return;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("mod", "info");
        parameters.put("userId", user.getUserId());
        parameters.put("userPw", user.getUserPw());
        // Lower-case MD5 of the user id, password, a fixed salt and the app version name,
        // concatenated in that order; changing any part or the order changes the result.
        parameters.put("checkCode",
                AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "YOUR_CHECK_CODE_SALT" + AppUtils.getVersionName()));
        parameters.put("appTPW", AppUtils.getAppTpw());
        ApiClient.getInstance().updateUser(parameters, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject rawJson) {
                JSONObject body = rawJson.getJSONObject("data");
                // reType 0 shows the server's message, clears the stored user and redraws the
                // header as a guest.
                if (body.getIntValue("reType") == 0) {
                    Toast.makeText(MeActivity.this, rawJson.getJSONObject("data").getString("mes"),
                            Toast.LENGTH_SHORT).show();
                    AppUtils.saveCurrentUser(null);
                    refreshUserViews();
                }
                // reType 1 replaces the stored user with the one in the reply. It first copies the
                // local id and password onto that user, because the next request here reads both
                // from the stored user.
                if (body.getIntValue("reType") == 1) {
                    User newUser = body.getObject("user", User.class);
                    newUser.setUserPw(user.getUserPw());
                    newUser.setUserId(user.getUserId());
                    AppUtils.saveCurrentUser(newUser);
                    refreshUserViews();
                }
                // reType 2 also clears the user. performClick then runs onClick with no user
                // stored, which opens LoginActivity. Any other reType leaves everything unchanged.
                if (body.getIntValue("reType") == 2) {
                    com.hjq.toast.ToastUtils.show(rawJson.getJSONObject("data").getString("mes") + "                ");
                    AppUtils.saveCurrentUser(null);
                    refreshUserViews();
                    ivHead.performClick();
                }
            }

            // Errors are ignored, so the stored user and the views keep their current values.
            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * The avatar and the login text share one branch: with no stored user they open LoginActivity,
     * otherwise AccountSettingActivity. The break inside the if stops the signed-out case from
     * also opening settings.
     */
    @OnClick({R.id.iv_head, R.id.tv_login, R.id.bt_personal_attention, R.id.bt_personal_more_set})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
            case R.id.tv_login:
                if (AppUtils.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                startActivity(new Intent(this, AccountSettingActivity.class));
                break;
            case R.id.bt_personal_attention:
                startActivity(new Intent(this, FocusOnPersonalCenter.class));
                break;

            case R.id.bt_personal_more_set:
                startActivity(new Intent(this, SetActivity.class));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // Must follow setContentView, because MeActivity_ViewBinding looks up each id in the
        // inflated layout and fails on a missing one.
        ButterKnife.bind(this);
        // Temporary text; refreshUserViews in onResume overwrites it.
        tvName.setText("爱丽丝的看法");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPause(this);
    }

    // A second back press within two seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press shows the hint, records its down time and returns true to consume the
        // key. A later press more than 2000 ms after the recorded time only restarts the window. A
        // press within 2000 ms calls exitApp and still falls through to super.onKeyDown. Example:
        // presses at 10000 and 11500 exit (gap 1500); presses at 10000 and 12500 (gap 2500)
        // restart the window at 12500.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasPressedBack) {
                ToastUtils.show(this, "再按一次返回键回到桌面", Toast.LENGTH_SHORT);
                lastBackPressTime = event.getDownTime();
                hasPressedBack = true;
                return true;
            } else {
                if (event.getDownTime() - lastBackPressTime > 2000) {
                    ToastUtils.show(this, "再按一次返回键回到桌面", Toast.LENGTH_SHORT);
                    lastBackPressTime = event.getDownTime();
                    return true;
                } else {
                    App.getInstance().exitApp();
                }
            }
        }
        // Other keys, and the back press that exits, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gate for the six buttons that need an account: with no stored user only a toast appears and
     * no screen opens.
     */
    @OnClick({R.id.bt_account_set, R.id.bt_personal_expense_calendar, R.id.bt_personal_expert, R.id.bt_personal_my_comments, R.id.bt_personal_recharge, R.id.bt_personal_my_note})
    public void onNeedLoginClick(View view) {
        if (AppUtils.getCurrentUser() == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.bt_account_set:
                startActivity(new Intent(this, AccountSettingActivity.class));
                break;
            case R.id.bt_personal_expense_calendar:
                startActivity(new Intent(this, ConsumeActivity.class));
                break;
            case R.id.bt_personal_expert:
                Intent intent = new Intent(this, TeacherCommentsActivity.class);
                // Eid and Teacher come from the default SharedPreferences and are passed as empty
                // strings when they are absent.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                intent.putExtra("Eid", sharedPreferences.getString("Eid", ""));
                intent.putExtra("Teacher", sharedPreferences.getString("Teacher", ""));
                startActivity(intent);
                break;
            case R.id.bt_personal_my_comments:
                startActivity(new Intent(this, MyCommentsActivity.class));
                break;
            case R.id.bt_personal_recharge:
                startActivity(new Intent(this, PrepaidVCoinActivity.class));
                break;
            case R.id.bt_personal_my_note:
                startActivity(new Intent(this, MyNoteActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshUserViews draws whatever user is stored at this point. fetchUserInfo's callback
        // redraws again after it saves a new or cleared user.
        fetchUserInfo();
        refreshUserViews();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // The expert button and its divider appear only when a non-blank Eid is stored. This code
        // only ever makes them visible and never hides them.
        if (!sharedPreferences.getString("Eid", "").trim().isEmpty()) {
            lineExpert.setVisibility(View.VISIBLE);
            expertBtn.setVisibility(View.VISIBLE);
        }
    }
}
