/*
 * Drives the signed-in user's tab in two steps. It first paints the views from the locally stored
 * user, then asks the server for fresh data and repaints from the reply. The server can also sign
 * the user out or force a new sign-in. Clicks split into two handlers: one works for anyone, and
 * the other shows a sign-in prompt when no user is stored. A WeChat sign-in path saves the user
 * and then refreshes the tab. Request results for other sign-in methods are forwarded to
 * HomeFragment.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.AccountSettingActivity;
import com.fenrorex.app51zxw.android.activity.BindActivity;
import com.fenrorex.app51zxw.android.activity.ConsumeActivity;
import com.fenrorex.app51zxw.android.activity.FocusOnPersonalCenter;
import com.fenrorex.app51zxw.android.activity.LoginActivity;
import com.fenrorex.app51zxw.android.activity.MissionActivity;
import com.fenrorex.app51zxw.android.activity.MyCommentsActivity;
import com.fenrorex.app51zxw.android.activity.MyNoteActivity;
import com.fenrorex.app51zxw.android.activity.NewMainActivity;
import com.fenrorex.app51zxw.android.activity.SetActivity;
import com.fenrorex.app51zxw.android.activity.TeacherCommentsActivity;
import com.fenrorex.app51zxw.android.activity.TeacherGuideActivity;
import com.fenrorex.app51zxw.android.alipay.PrepaidVCoinActivity;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 * The "me" tab of NewMainActivity. Signed out, the avatar and name lead to LoginActivity; signed
 * in, they show the user from the server's info call (as MeActivity makes it) and lead to the
 * account settings. Entries bound to onNeedLoginClick need a signed-in user.
 */
public class MeFragment extends Fragment {

    /**
     * Opened by both the feedback entry and the service entry in onClick.
     */
    private static final String SERVICE_URL = "https://wpa1.qq.com/oor2XH2s?_type=wpa&qidian=true";

    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.iv_medal)
    ImageView ivMedal;
    @BindView(R.id.iv_medal_shape)
    ImageView ivMedalShape;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_vb)
    TextView tvVb;
    @BindView(R.id.tv_user_type)
    TextView tvUserType;
    @BindView(R.id.ll_me_teacher)
    LinearLayout llTeacher;
    @BindView(R.id.ll_me_mission)
    LinearLayout llMission;
    @BindView(R.id.ll_me_teacher_apply)
    LinearLayout llApply;

    /**
     * Set to the host activity in onCreateView and used for intents, image loading and the
     * progress dialog; it is null until the view has been created.
     */
    private Context context;
    private Unbinder unbinder;

    public MeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_me_tab, container, false);
        context = getActivity();
        // Fills the @BindView fields. The Unbinder returned here clears them again in
        // onDestroyView, which is what the ivHead null checks in refreshUserInfo and
        // refreshUserViews rely on.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab skips the refresh; it runs when the tab is shown, through refreshUserInfo.
        if (!isHidden()) {
            refreshUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Shows the stored user at once and then asks the server for the current one. NewMainActivity
     * calls this each time the tab is shown, the first time before the views exist; onResume
     * covers that case.
     */
    public void refreshUserInfo() {
        // ivHead stands in for all bound views: null means the view is not created yet or has been
        // unbound.
        if (ivHead == null) {
            return;
        }
        refreshUserViews();
        // Painting first shows the stored data at once. The server reply then calls
        // refreshUserViews again with whatever it saved.
        fetchUserInfo();
    }

    private void refreshUserViews() {
        if (ivHead == null) {
            return;
        }
        User user = AppUtils.getCurrentUser();
        // The signed-out state resets every view, including the medals and the teacher entry, so
        // nothing from a previous user stays visible.
        if (user == null) {
            ivHead.setImageResource(R.drawable.circle);
            tvName.setText("点击登录");
            tvVb.setText("游客,您好");
            tvUserType.setText("");
            ivMedal.setVisibility(View.GONE);
            ivMedalShape.setVisibility(View.GONE);
            llTeacher.setVisibility(View.GONE);
            return;
        }
        String url = user.getUserHead();
        // A null or empty head url shows the placeholder without a network load.
        if (url == null || url.length() == 0) {
            ivHead.setImageResource(R.drawable.head_placeholder);
        } else {
            // Avatars on the old host are served from the new content path
            if (url.contains("http://api.learning-site.example/")) {
                url = url.replace("http://api.learning-site.example/", "https://www.learning-site.example/login/Content/");
            }
            Picasso.with(context).load(url).placeholder(R.drawable.head_placeholder).into(ivHead);
        }
        tvName.setText(user.getUserName());
        tvVb.setText("V币数:" + user.getUserVnum());
        tvUserType.setText(user.getUserType());
        // The worn medal: 1-10 are level medals, 11 and above mission medals (as CommentAdapter).
        int medal = user.getUserMedal();
        // A medal of 0 or below hides both images. For example, medal 5 shows the level frame and
        // medal 12 shows the mission frame.
        if (medal > 0) {
            ivMedal.setImageResource(AppUtils.getMedalIcon(medal));
            ivMedalShape.setImageResource(medal < 11 ? R.drawable.wear_level : R.drawable.wear_mission);
            ivMedal.setVisibility(View.VISIBLE);
            ivMedalShape.setVisibility(View.VISIBLE);
        } else {
            ivMedal.setVisibility(View.GONE);
            ivMedalShape.setVisibility(View.GONE);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // The teacher entry appears only when the stored "Eid" is not blank after trimming;
        // onNeedLoginClick passes the same key on to TeacherCommentsActivity.
        if (!sharedPreferences.getString("Eid", "").trim().isEmpty()) {
            llTeacher.setVisibility(View.VISIBLE);
        } else {
            llTeacher.setVisibility(View.GONE);
        }
    }

    private void fetchUserInfo() {
        // Captured as final so the reply can copy its password and id into the user the server
        // returns before it is saved, which keeps later signed calls like this one working.
        final User user = AppUtils.getCurrentUser();
        if (user == null)
            return;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("mod", "info");
        parameters.put("userId", user.getUserId());
        parameters.put("userPw", user.getUserPw());
        // checkCode is the lower-case MD5 of the user id, the password, a fixed string and the app
        // version name, all joined in that order.
        parameters.put("checkCode",
                AppUtils.md5Lower(user.getUserId() + user.getUserPw() + "YOUR_CHECK_CODE_SALT" + AppUtils.getVersionName()));
        parameters.put("appTPW", AppUtils.getAppTpw());
        ApiClient.getInstance().updateUser(parameters, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject rawJson) {
                // The reply can arrive after the fragment has left its activity; in that case
                // nothing is saved or painted.
                if (!isAdded()) {
                    return;
                }
                JSONObject body = rawJson.getJSONObject("data");
                // Only reType 0, 1 and 2 are handled, and the three checks cover distinct values,
                // so at most one branch runs; any other value leaves the stored user unchanged.
                if (body.getIntValue("reType") == 0) {
                    ToastUtils.show(body.getString("mes"));
                    AppUtils.saveCurrentUser(null);
                    refreshUserViews();
                }
                if (body.getIntValue("reType") == 1) {
                    // reType 1 replaces the stored user with the server's copy, which carries the
                    // new V-coin count, medal and other data.
                    User newUser = body.getObject("user", User.class);
                    newUser.setUserPw(user.getUserPw());
                    newUser.setUserId(user.getUserId());
                    AppUtils.saveCurrentUser(newUser);
                    refreshUserViews();
                }
                if (body.getIntValue("reType") == 2) {
                    ToastUtils.show(body.getString("mes"));
                    AppUtils.saveCurrentUser(null);
                    refreshUserViews();
                    if (ivHead != null) {
                        // The user was cleared just above, so this click goes through onClick to
                        // LoginActivity. The null check covers views that were unbound while
                        // refreshUserViews ran.
                        ivHead.performClick();
                    }
                }
            }

            // A failed request is ignored, so the stored user painted earlier stays on screen.
            @Override
            public void onError(String message) {
            }
        });
    }

    @OnClick({R.id.iv_head, R.id.tv_name, R.id.ll_me_focus, R.id.ll_me_more_setting, R.id.ll_me_advice, R.id.tv_server})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
            case R.id.tv_name:
                // The break inside the if keeps a signed-out click from also opening the account
                // settings.
                if (AppUtils.getCurrentUser() == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                }
                startActivity(new Intent(context, AccountSettingActivity.class));
                break;
            case R.id.ll_me_focus:
                startActivity(new Intent(context, FocusOnPersonalCenter.class));
                break;
            case R.id.ll_me_more_setting:
                startActivity(new Intent(context, SetActivity.class));
                break;
            case R.id.ll_me_advice:
            case R.id.tv_server:
                // Feedback and service both go to the site's customer-service chat.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webURL", SERVICE_URL);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.ll_me_teacher, R.id.ll_me_mission, R.id.ll_me_teacher_apply, R.id.ll_me_comment, R.id.ll_me_note,
            R.id.ll_me_charge, R.id.ll_me_account_set, R.id.ll_me_buy_record})
    public void onNeedLoginClick(View view) {
        // A single guard covers every entry bound to this handler.
        if (AppUtils.getCurrentUser() == null) {
            ToastUtils.show("请先登录");
            return;
        }
        switch (view.getId()) {
            case R.id.ll_me_teacher:
                Intent intent = new Intent(context, TeacherCommentsActivity.class);
                // The stored teacher id and name are passed on unchanged; an absent key gives an
                // empty string.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                intent.putExtra("Eid", sharedPreferences.getString("Eid", ""));
                intent.putExtra("Teacher", sharedPreferences.getString("Teacher", ""));
                startActivity(intent);
                break;
            case R.id.ll_me_mission:
                startActivity(new Intent(context, MissionActivity.class));
                break;
            case R.id.ll_me_teacher_apply:
                startActivity(new Intent(context, TeacherGuideActivity.class));
                break;
            case R.id.ll_me_comment:
                startActivity(new Intent(context, MyCommentsActivity.class));
                break;
            case R.id.ll_me_note:
                startActivity(new Intent(context, MyNoteActivity.class));
                break;
            case R.id.ll_me_charge:
                startActivity(new Intent(context, PrepaidVCoinActivity.class));
                break;
            case R.id.ll_me_account_set:
                startActivity(new Intent(context, AccountSettingActivity.class));
                break;
            case R.id.ll_me_buy_record:
                startActivity(new Intent(context, ConsumeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Signs in with a third-party id (mode "2" WeChat), the same call HomeFragment makes:
     * reType 0 has no linked account and opens BindActivity, 3 shows the server's message, any
     * other value saves the user when checkB matches.
     */
    public void thirdLogin(final String openId, final String mode) {
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openId);
        params.put("mode", mode);
        params.put("userSb", AppUtils.getAndroidId(context));
        // checkCode here is the lower-case MD5 of the openId, a fixed string and the app version
        // name.
        params.put("checkCode", AppUtils.md5Lower(openId + "CHECK_CODE_SALT_PLACEHOLDER" + AppUtils.getVersionName()));
        final KProgressHUD progressHud = KProgressHUD.create(context);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        // The dialog cannot be cancelled; both callbacks dismiss it, so the request always ends
        // it.
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().loginOther(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                progressHud.dismiss();
                JSONObject dataObj = result.getJSONObject("data");
                // The user is parsed before the switch because case 3 and the default case both
                // use its id.
                User user = dataObj.getObject("user", User.class);
                int reType = dataObj.getIntValue("reType");
                switch (reType) {
                    case 0:
                        // No linked account: BindActivity gets the same openId and mode (as
                        // "type") to link one.
                        Intent intent = new Intent(context, BindActivity.class);
                        intent.putExtra("openid", openId);
                        intent.putExtra("type", mode);
                        startActivity(intent);
                        break;
                    // reType 3 sets the push alias and course tags but does not save the user or
                    // refresh the tab.
                    case 3:
                        ToastUtils.show(dataObj.getString("mes"));
                        App.getInstance().setAlias(user.getUserId());
                        App.getInstance().updateCourseTags(user.getUserId(), true);
                        break;
                    default:
                        App.getInstance().setAlias(user.getUserId());
                        App.getInstance().updateCourseTags(user.getUserId(), true);
                        String checkB = dataObj.getString("checkB");
                        // The user is saved only when checkB equals the lower-case MD5 of the user
                        // id, a fixed string and the version name; otherwise the sign-in is
                        // reported as failed and nothing is stored.
                        if (checkB != null && checkB.equals(AppUtils.md5Lower(user.getUserId() + "CHECK_BACK_SALT_PLACEHOLDER" + AppUtils.getVersionName()))) {
                            // appTPW is read from the raw "user" object in the reply, not from the
                            // parsed User.
                            AppUtils.saveAppTpw(dataObj.getJSONObject("user").getString("appTPW"));
                            AppUtils.saveCurrentUser(user);
                            // 登录成功之后清除每日签到
                            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();
                            ToastUtils.show("登录成功");
                            AppUtils.onLoginSuccess();
                            // Repaints from the user just saved and asks the server for its
                            // current data.
                            refreshUserInfo();
                        } else {
                            ToastUtils.show("登录(数据请求失败)");
                        }
                        break;
                }
            }

            @Override
            public void onError(String errorMessage) {
                progressHud.dismiss();
                ToastUtils.show(errorMessage);
            }
        });
    }

    /**
     * QQ (11101, 10102) and Weibo (32973) sign-in is started from the home tab. NewMainActivity
     * hands those results here once this tab exists, so they go on to the home tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only NewMainActivity holds homeFragment; in any other host the results are dropped here
        // after the super call.
        if (getActivity() instanceof NewMainActivity) {
            HomeFragment homeFragment = ((NewMainActivity) getActivity()).homeFragment;
            if (homeFragment != null) {
                homeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
