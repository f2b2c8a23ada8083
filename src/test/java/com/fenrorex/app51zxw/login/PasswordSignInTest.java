/*
 * Signs in through the password form and checks the refusals it gives. signIn() fills both fields
 * and returns the toast raised by tapping tv_login. The agreement box must be ticked before any
 * credentials are accepted. A successful sign-in stores the user, the lower-case MD5 of the
 * password and the server's appTPW token, then returns to the screen that asked for it.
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

/** Sign-in by account and password (LoginActivity, login_new.asp). */
@RunWith(RobolectricTestRunner.class)
public class PasswordSignInTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String signIn(String user, String password) {
        phone.type("ed_username", user);
        phone.type("ed_pass", password);
        return phone.toastAfter(() -> phone.tap("tv_login"));
    }

    @Test
    public void theScreenThatAskedSeesTheUserAfterSignIn() {
        phone.open("MeActivity", new Intent());
        // The profile screen's sign-in link opens the form on top of itself, so finishing the form
        // returns there.
        phone.tap("点击登录");
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
        phone.tap("cb_agreement");
        assertEquals("登录成功", signIn("demo", "demo123"));
        phone.waitFor(1.5);
        assertEquals("MeActivity", phone.current().getClass().getSimpleName());
        // The profile then shows the greeting and the 20 V-coins the demo account holds.
        phone.waitForView("demo,您好", 3);
        phone.waitForView("V币数:20", 3);
        assertEquals(phone.server.account("demo").getString("appTPW"), AppUtils.getAppTpw());
        assertEquals(AppUtils.md5Lower("demo123"), AppUtils.getCurrentUser().getUserPw());
    }

    @Test
    public void emptyFieldsUntickedAgreementAndWrongPasswordAreRefused() {
        phone.open("LoginActivity", new Intent());
        // Validation order: empty user, empty password, unticked agreement; only after these do
        // wrong credentials get refused as wrong.
        assertEquals("请输入用户名或邮箱地址或手机号", signIn("", "demo123"));
        assertEquals("请输入密码", signIn("demo", ""));
        assertEquals("请勾选同意协议", signIn("demo", "demo123"));
        phone.tap("cb_agreement");
        assertEquals("用户名或密码错误", signIn("demo", "demo124"));
        assertEquals("用户名或密码错误", signIn("nobody", "demo123"));
        assertNull(AppUtils.getCurrentUser());
        // The phone number bound to demo signs in as that user, so both user names and phone
        // numbers are accepted.
        assertEquals("登录成功", signIn("13800000000", "demo123"));
        assertEquals("demo", AppUtils.getCurrentUser().getUserName());
    }

    @Test
    public void fiveWrongPasswordsHoldOffTheNextTryForAMinute() {
        phone.open("LoginActivity", new Intent());
        phone.tap("cb_agreement");
        // Five failures in a row; the sixth try is refused even with the right password and leaves
        // nobody signed in.
        for (int i = 0; i < 5; i++) {
            assertEquals("用户名或密码错误", signIn("demo", "wrong" + i));
        }
        assertEquals("频繁登陆错误，请稍后重试", signIn("demo", "demo123"));
        assertNull(AppUtils.getCurrentUser());
    }
}
