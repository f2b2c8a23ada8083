/*
 * Walks account cancellation: a confirmation, a verification code, then a final confirm. The code
 * goes by SMS when the account has a phone and by mail otherwise. After the confirm, the server
 * record and the cached user must both be gone. The mail test first submits a wrong code to show
 * nothing is deleted, then goes back and retries with the right code.
 */
package com.fenrorex.app51zxw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cancelling the account by SMS or mail code. */
@RunWith(RobolectricTestRunner.class)
public class CancelAccountTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String submit(String id) {
        return phone.toastAfter(() -> phone.tap(id));
    }

    @Test
    public void cancelsBySmsCodeSignsOutAndTheAccountCannotSignInAgain() {
        phone.signIn("demo", "demo123");
        phone.open("SetActivity", new Intent());
        phone.tap("tv_set_account");
        phone.tap("tv_close_account");
        phone.tap("tv_confirm");
        // On this screen the phone number is typed into the view with id tv_phone.
        phone.type("tv_phone", "13800000000");
        phone.waitFor(0.5);
        assertEquals("验证码发送成功", submit("tv_send"));
        phone.type("ed_vcode", phone.server.sentCode("13800000000"));
        // tv_bind only moves on with the code. The account is deleted after the following
        // tv_confirm.
        phone.tap("tv_bind");
        phone.tap("tv_confirm");
        // The three-second wait covers the deletion request and the sign-out. The app then stays
        // on SetActivity.
        phone.waitFor(3);
        assertNull(phone.server.account("demo"));
        assertNull(AppUtils.getCurrentUser());
        assertEquals("SetActivity", phone.current().getClass().getSimpleName());

        phone.open("LoginActivity", new Intent());
        phone.type("ed_username", "demo");
        phone.type("ed_pass", "demo123");
        // The agreement box is ticked, so the refusal comes from the server's lookup of the
        // deleted account.
        phone.tap("cb_agreement");
        assertEquals("用户名或密码错误", submit("tv_login"));
    }

    /** Without a phone the code goes to the mail; empty fields and a wrong code leave the account as it is. */
    @Test
    public void mailRouteNeedsTheRightCode() {
        phone.server.addAccount("mailer", "secret1", "", "mailer@qq.com");
        phone.signIn("mailer", "secret1");
        phone.open("AccountSettingActivity", new Intent());
        phone.tap("tv_close_account");
        phone.tap("tv_confirm");
        // The demo account has no phone, so the confirmation leads straight to the mail screen,
        // CancelAccount2Activity.
        assertEquals("CancelAccount2Activity", phone.current().getClass().getSimpleName());
        assertEquals("请输入验证码", submit("tv_bind"));
        assertEquals("验证码发送成功", submit("tv_send"));
        phone.type("ed_vcode", phone.server.sentCode("mailer@qq.com") + "9");
        phone.tap("tv_bind");
        // The wrong code is caught only at the final confirm, and the account and the session both
        // survive.
        assertEquals("验证码错误或已过期", submit("tv_confirm"));
        assertNotNull(phone.server.account("mailer"));
        assertNotNull(AppUtils.getCurrentUser());
        // Going back returns to the code screen, where the right code replaces the wrong one.
        phone.back();
        phone.type("ed_vcode", phone.server.sentCode("mailer@qq.com"));
        phone.tap("tv_bind");
        phone.tap("tv_confirm");
        phone.waitFor(3);
        assertNull(phone.server.account("mailer"));
        assertNull(AppUtils.getCurrentUser());

        phone.open("CancelAccount1Activity", new Intent());
        // Signed out, the phone cancellation screen has no number to send to, so it asks for one.
        assertEquals("请输入手机号码", submit("tv_send"));
    }
}
