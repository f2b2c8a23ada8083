/*
 * Resets a password with a code read from the test server, starting either from the sign-in screen
 * or from the change-password screen. sendCode() types the account and asks for a code, reset()
 * types the code and the new password, and signIn() submits credentials; each returns the toast
 * its tap raises. Codes are read back through phone.server.sentCode. The stored password is
 * checked as the lower-case MD5 that AppUtils.md5Lower gives.
 */
package com.fenrorex.app51zxw.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password reset (ForgetPassActivity, user.asp mod=forget) by a code sent by SMS or mail. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String sendCode(String to) {
        phone.type("ed_username", to);
        phone.waitFor(0.5);
        return phone.toastAfter(() -> phone.tap("发送验证码"));
    }

    private String reset(String code, String password) {
        phone.type("ed_vcode", code);
        phone.type("ed_pass", password);
        return phone.toastAfter(() -> phone.tap("重置密码"));
    }

    private String signIn(String user, String password) {
        phone.type("ed_username", user);
        phone.type("ed_pass", password);
        return phone.toastAfter(() -> phone.tap("tv_login"));
    }

    @Test
    public void anSmsCodeSetsANewPasswordAndTheOldOneNoLongerSignsIn() {
        phone.open("LoginActivity", new Intent());
        phone.tap("忘记密码？");
        assertEquals("验证码发送成功", sendCode("13800000000"));
        assertEquals("密码重置成功", reset(phone.server.sentCode("13800000000"), "newpass1"));
        phone.waitFor(2.5);
        // After a successful reset the screen closes within 2.5 seconds.
        assertNull(phone.current());

        phone.open("LoginActivity", new Intent());
        phone.tap("cb_agreement");
        // The old password demo123 is now refused and the new one is accepted.
        assertEquals("用户名或密码错误", signIn("demo", "demo123"));
        assertEquals("登录成功", signIn("demo", "newpass1"));
    }

    @Test
    public void aMailCodeFromTheChangePasswordScreenSetsANewPassword() {
        // This account's only contact is a mail address, so sendCode asks for a code by mail.
        phone.server.addAccount("mailuser", "oldpass1", "", "mailuser@qq.com");
        phone.signIn("mailuser", "oldpass1");
        phone.open("ChangePasswordActivity", new Intent());
        phone.tap("tv_forget");
        assertEquals("验证码发送成功", sendCode("mailuser@qq.com"));
        assertEquals("密码重置成功", reset(phone.server.sentCode("mailuser@qq.com"), "newpass2"));
        // The server holds the new password as md5Lower, the same form it stores for demo.
        assertEquals(AppUtils.md5Lower("newpass2"), phone.server.account("mailuser").getString("userPw"));
    }

    @Test
    public void unknownOrMalformedAccountsEmptyFieldsAndWrongCodesAreRefused() {
        phone.open("ForgetPassActivity", new Intent());
        // Refusals in order: empty account, neither a phone number nor a mail address, unknown
        // phone, unknown mail, then an empty code and a password under six characters, each with
        // its own toast.
        assertEquals("请输入绑定邮箱或手机号码", sendCode(""));
        assertEquals("请输入正确邮箱地址或手机号码", sendCode("demo"));
        assertEquals("该手机号未注册", sendCode("13700000005"));
        assertEquals("该邮箱未绑定账号", sendCode("nobody@qq.com"));
        assertEquals("请输入验证码", reset("", "newpass1"));
        assertEquals("密码长度至少6位", reset("123456", "short"));
        assertEquals("验证码发送成功", sendCode("13800000000"));
        String code = phone.server.sentCode("13800000000");
        // Picks a code that cannot match the one sent: if the sent code is 000000, then 111111 is
        // used.
        assertEquals("验证码错误或已过期", reset(code.equals("000000") ? "111111" : "000000", "newpass1"));
        // Refused resets leave demo's stored password unchanged.
        assertEquals(AppUtils.md5Lower("demo123"), phone.server.account("demo").getString("userPw"));
    }
}
