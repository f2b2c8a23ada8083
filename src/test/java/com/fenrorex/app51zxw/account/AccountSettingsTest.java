/*
 * Exercises the account screens (user name, avatar, password, third-party binds and signing out)
 * through the Phone driver. Results are read from toasts, view text, AppUtils' stored session and
 * phone.server's account records. Most tests sign in first or seed extra accounts, because these
 * screens act on the current user, and phone.stop() runs after each test. The helpers wrap the
 * common steps: signIn waits a second for the sign-in, text reads a TextView by id, and submit
 * taps and returns the toast that follows.
 */
package com.fenrorex.app51zxw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account settings (user name, avatar, password, QQ/WeChat/Weibo, signing out). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private void signIn(String user, String password) {
        phone.signIn(user, password);
        // The one-second wait lets the sign-in finish before a screen that needs the current user
        // opens.
        phone.waitFor(1);
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private String submit(String id) {
        // Validation failures and server answers both come back as toasts, which is why the tests
        // compare exact strings.
        return phone.toastAfter(() -> phone.tap(id));
    }

    @Test
    public void changesNameAvatarAndPasswordThenSignsOut() {
        signIn("demo", "demo123");
        phone.open("SetActivity", new Intent());
        phone.tap("tv_set_account");
        phone.tap("tv_username");
        phone.type("et_username", "learner");
        assertEquals("用户名修改成功", submit("tv_change"));
        assertEquals("learner", text("tv_username"));

        phone.tap("tv_user_avatar");
        phone.waitForView("iv_select", 5);
        RecyclerView grid = (RecyclerView) phone.find("rv_update_avatar");
        // The tap picks the third avatar (child index 2). The grid then shows iv_select only on
        // that item, and the server stores avatar 3.png, so grid positions count from 0 while the
        // file names count from 1.
        grid.getChildAt(2).findViewById(R.id.iv_user_avatar).performClick();
        phone.waitFor(1);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_select).getVisibility());
        phone.back();

        phone.tap("tv_password");
        phone.type("ed_pass", "demo123");
        phone.type("ed_pass1", "newpass1");
        phone.type("ed_pass2", "newpass1");
        assertEquals("密码修改成功", submit("tv_change"));
        JSONObject account = phone.server.account("learner");
        // The avatar is checked after the password change, so the earlier pick persisted on the
        // server and was not only marked in the grid.
        assertTrue(account.getString("userHead").endsWith("/img/avatar/3.png"));

        phone.tap("tv_logout");
        phone.tap("确认退出");
        // Signing out clears both the cached user and the stored password, so the account entry
        // then opens LoginActivity.
        assertNull(AppUtils.getCurrentUser());
        assertEquals("", AppUtils.getAppTpw());
        phone.tap("tv_set_account");
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
        // Signing in with the new name and the new password shows that both changes reached the
        // server.
        signIn("learner", "newpass1");
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTwoEqualNewOnes() {
        signIn("demo", "demo123");
        phone.open("ChangePasswordActivity", new Intent());
        // The checks run in order: an empty old password, a new password shorter than 6 (abc12 has
        // 5 characters), a mismatch between the two new ones, then the server's old-password
        // check. Each step fixes only the fault before it.
        assertEquals("请输入原密码", submit("tv_change"));
        phone.type("ed_pass", "demo123");
        phone.type("ed_pass1", "abc12");
        assertEquals("请输入至少6位新密码", submit("tv_change"));
        phone.type("ed_pass1", "newpass1");
        phone.type("ed_pass2", "newpass2");
        assertEquals("两次输入密码不一致", submit("tv_change"));
        phone.type("ed_pass", "guessed1");
        phone.type("ed_pass2", "newpass1");
        assertEquals("原密码不正确", submit("tv_change"));
        // After the refusal the server still holds the lower-case MD5 of demo123, so a refused
        // change writes nothing.
        assertEquals(AppUtils.md5Lower("demo123"), phone.server.account("demo").getString("userPw"));
    }

    @Test
    public void userNameMustBeGivenAndFreeAndChangesOnlyOnce() {
        // Seeds a second account so that the name taken is already in use.
        phone.server.addAccount("taken", "secret1", "", "");
        signIn("demo", "demo123");
        phone.open("ChangeUsernameActivity", new Intent());
        assertEquals("请输入新用户名", submit("tv_change"));
        phone.type("et_username", "taken");
        assertEquals("该用户名已被使用", submit("tv_change"));
        // The single-character name x is below the 2-20 range.
        phone.type("et_username", "x");
        assertEquals("用户名长度为2-20个字符", submit("tv_change"));
        phone.type("et_username", "learner");
        assertEquals("用户名修改成功", submit("tv_change"));

        // Reopening the screen after one successful change shows the notice text instead of the
        // input field, so et_username is absent.
        phone.open("ChangeUsernameActivity", new Intent());
        phone.waitForView("您已修改过用户名，无法再次修改。", 5);
        assertNull(phone.find("et_username"));
    }

    @Test
    public void bindsAndUnbindsQqWeiboAndWechatOncePerAccount() {
        phone.server.addAccount("second", "secret1", "", "");
        signIn("demo", "demo123");
        phone.open("AccountSettingActivity", new Intent());
        assertEquals("绑定成功", submit("tv_qq"));
        assertEquals("绑定成功", submit("tv_wb"));
        // What WXEntryActivity sends when WeChat answers the bind request
        assertEquals("绑定成功", phone.toastAfter(() -> phone.app.sendBroadcast(new Intent("wechat_login")
                .setPackage(phone.app.getPackageName()).putExtra("wxcode", "code-1"))));
        JSONObject account = phone.server.account("demo");
        // Each bind flag reads 1 after binding, so concatenating them in the order QQ, WeChat,
        // Weibo gives 111.
        assertEquals("111", account.getString("userQQ") + account.getString("userWX") + account.getString("userWB"));

        // Tapping a bound entry offers to unbind it. Confirming sets userWX back to 0 and the
        // button text returns to 添加.
        phone.tap("tv_wx");
        assertEquals("解除绑定微信成功", submit("确定"));
        assertEquals("添加", text("tv_wx"));
        assertEquals("0", phone.server.account("demo").getString("userWX"));

        phone.tap("tv_logout");
        phone.tap("确认退出");
        signIn("second", "secret1");
        phone.open("AccountSettingActivity", new Intent());
        // With a different account signed in, the server refuses the QQ bind already held by demo,
        // and the hint stays at 未绑定.
        assertEquals("该第三方账号已绑定其他用户", submit("tv_qq"));
        assertEquals("未绑定", text("tv_qq_hint"));
    }
}
