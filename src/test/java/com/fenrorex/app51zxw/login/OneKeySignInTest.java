/*
 * Signs in with the masked local number through the one-key page. The @Before step opens the main
 * screen and taps 退出 there, then opens the sign-in screen and waits for the masked number, so each
 * test starts on that page. oneKey() ticks the terms and expects the success toast. The first
 * sign-in of a number leads to the welcome screen, while a later one does not.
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

/** One-key sign-in: the main screen readies the SDK, the sign-in screen opens its page, the OneKeyLogin API signs in. */
@RunWith(RobolectricTestRunner.class)
public class OneKeySignInTest {
    private final Phone phone = new Phone();

    @Before
    public void startApp() {
        phone.open("NewMainActivity", new Intent());
        phone.tap("退出");
        phone.open("LoginActivity", new Intent());
        phone.waitForView("139****0000", 3);
    }

    @After
    public void stop() {
        phone.stop();
    }

    private void oneKey() {
        phone.tap("同意《认证服务条款》并授权获取本机号码");
        assertEquals("登录成功", phone.toastAfter(() -> phone.tap("本机号码一键登录")));
    }

    @Test
    public void aNewNumberIsSignedInAndWelcomed() {
        oneKey();
        phone.waitFor(1.5);
        assertEquals("FirstRegActivity", phone.current().getClass().getSimpleName());
        phone.waitForView("139****0000", 1);
        // After sign-in, the full number and the server's appTPW token for it are stored locally.
        assertEquals("13900000000", AppUtils.getCurrentUser().getUserPhone());
        assertEquals(phone.server.account("13900000000").getString("appTPW"), AppUtils.getAppTpw());
        // The welcome screen closes itself within six seconds, leaving nothing on top.
        phone.waitFor(6);
        assertNull(phone.current());
    }

    @Test
    public void goingBackLeavesThePasswordFormAndAKnownNumberIsNotWelcomedAgain() {
        // Back from the one-key page shows the password form with nobody signed in, and tapping
        // the one-key entry returns to the page.
        phone.back();
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
        assertNull(AppUtils.getCurrentUser());
        phone.tap("本机号码一键登录");
        oneKey();
        phone.tap("开始学习");
        // With the stored user cleared, signing in again with the same number skips the welcome
        // screen and simply closes.
        AppUtils.saveCurrentUser(null);
        phone.open("LoginActivity", new Intent());
        phone.waitForView("139****0000", 3);
        oneKey();
        phone.waitFor(1.5);
        assertNull(phone.current());
        assertEquals("13900000000", AppUtils.getCurrentUser().getUserPhone());
    }
}
