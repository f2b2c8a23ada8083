/*
 * Registers a phone number from the sign-in screen. The @Before step opens the registration
 * screen. fill() types the number, code and password and returns the submit toast, and sendCode()
 * requests a code for a number. On success the user is stored and the success screen shows the
 * account, while a refused attempt stores neither a user nor a server account.
 */
package com.fenrorex.app51zxw.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration: LoginActivity → RegActivity → SMS code → reg_new.asp → RegSuccessActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Phone phone = new Phone();

    @Before
    public void openRegistration() {
        phone.open("LoginActivity", new Intent());
        phone.tap("注册账号");
        assertEquals("RegActivity", phone.current().getClass().getSimpleName());
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String fill(String mobile, String code, String password) {
        phone.type("ed_username", mobile);
        phone.type("ed_vcode", code);
        phone.type("ed_pass", password);
        return phone.toastAfter(() -> phone.tap("tv_reg"));
    }

    private String sendCode(String mobile) {
        phone.type("ed_username", mobile);
        phone.waitFor(0.5);
        return phone.toastAfter(() -> phone.tap("发送验证码"));
    }

    @Test
    public void aNewPhoneNumberRegistersAndCanSignIn() {
        phone.tap("cb_agreement");
        assertEquals("验证码发送成功", sendCode("13700000002"));
        // The code is read from the test server for the same number it was sent to.
        assertEquals("注册成功", fill("13700000002", phone.server.sentCode("13700000002"), "secret1"));
        phone.waitFor(2.5);
        assertEquals("RegSuccessActivity", phone.current().getClass().getSimpleName());
        phone.waitForView("账号：13700000002", 1);
        // The stored password is the lower-case MD5, not the typed text.
        assertEquals(AppUtils.md5Lower("secret1"), AppUtils.getCurrentUser().getUserPw());
        phone.tap("开始学习");
        // Tapping 开始学习 closes the success screen, leaving nothing on top.
        assertNull(phone.current());

        // Clearing the stored user and signing in again shows that the new account works with its
        // password.
        AppUtils.saveCurrentUser(null);
        phone.signIn("13700000002", "secret1");
        assertEquals("13700000002", AppUtils.getCurrentUser().getUserPhone());
    }

    @Test
    public void missingOrShortFieldsBadOrTakenNumbersAndWrongCodesAreRefused() {
        // Field checks come before the agreement check: empty number, empty code, empty password,
        // then a five-character password, which is under the six-character minimum.
        assertEquals("请输入手机号码", fill("", "123456", "secret1"));
        assertEquals("请输入验证码", fill("13700000004", "", "secret1"));
        assertEquals("请输入密码", fill("13700000004", "123456", ""));
        assertEquals("密码长度至少6位", fill("13700000004", "123456", "12345"));
        assertEquals("请勾选同意协议", fill("13700000004", "123456", "secret1"));
        // A seven-digit number is refused as malformed, and an already registered number is
        // refused before any code is sent.
        assertEquals("请输入正确的手机号码", sendCode("1380000"));
        assertEquals("该手机号已注册", sendCode("13800000000"));
        phone.tap("cb_agreement");
        assertEquals("验证码发送成功", sendCode("13700000004"));
        String code = phone.server.sentCode("13700000004");
        // This code cannot match the one sent, so it is refused, and no account for 13700000004 is
        // created.
        assertEquals("验证码错误或已过期", fill("13700000004", code.equals("000000") ? "111111" : "000000", "secret1"));
        assertNull(AppUtils.getCurrentUser());
        assertNull(phone.server.account("13700000004"));
    }
}
