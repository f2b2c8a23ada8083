/*
 * Signs in through QQ, Weibo and WeChat and binds the outside identity to a server account.
 * @Before opens the sign-in screen and ticks the agreement, so a further tap unticks it. An
 * identity with no bound account leads to BindActivity, where an existing account is signed into,
 * or to BindNewActivity, where a new one is registered. The server then records the binding under
 * userQQ, userWB or userWX. Once bound, tapping the same provider signs in straight away.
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

/** QQ, Weibo and WeChat sign-in (login_other.asp); an account not yet bound is bound to an old or a new account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    private final Phone phone = new Phone();

    @Before
    public void openSignIn() {
        phone.open("LoginActivity", new Intent());
        phone.tap("cb_agreement");
    }

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Asserts the simple class name of the screen on top.
     */
    private void current(String name) {
        assertEquals(name, phone.current().getClass().getSimpleName());
    }

    @Test
    public void qqAccountIsBoundToAnExistingAccount() {
        // With no binding yet, the QQ answer opens the binding screen within a second.
        phone.tap("QQ");
        phone.waitFor(1);
        current("BindActivity");
        phone.type("ed_username", "demo");
        phone.type("ed_pass", "demo123");
        assertEquals("登录成功", phone.toastAfter(() -> phone.tap("登录并绑定")));
        phone.waitFor(1.5);
        // Binding closes the screen and signs in as demo, and the server sets userQQ to 1.
        assertNull(phone.current());
        assertEquals("demo", AppUtils.getCurrentUser().getUserName());
        assertEquals("1", phone.server.account("demo").getString("userQQ"));
    }

    @Test
    public void weiboAccountGetsANewAccountAndThenSignsInStraightAway() {
        phone.tap("微博");
        phone.waitFor(1);
        phone.tap("没有账号？注册新账号");
        current("BindNewActivity");
        phone.type("ed_username", "13700000001");
        phone.waitFor(0.5);
        assertEquals("验证码发送成功", phone.toastAfter(() -> phone.tap("发送验证码")));
        phone.type("ed_vcode", phone.server.sentCode("13700000001"));
        phone.type("ed_pass", "secret1");
        assertEquals("注册成功", phone.toastAfter(() -> phone.tap("注册并绑定")));
        phone.waitFor(2.5);
        current("RegSuccessActivity");
        phone.waitForView("账号：13700000001", 1);
        phone.tap("开始学习");
        // The new account carries the Weibo binding, so the next Weibo tap needs no form.
        assertEquals("1", phone.server.account("13700000001").getString("userWB"));

        AppUtils.saveCurrentUser(null);
        // Reuses the @Before step to reopen the sign-in screen with the agreement ticked.
        openSignIn();
        // With the binding in place, the Weibo tap gives the success toast at once and stores the
        // server's appTPW token.
        assertEquals("登录成功", phone.toastAfter(() -> phone.tap("微博")));
        assertEquals("13700000001", AppUtils.getCurrentUser().getUserPhone());
        assertEquals(phone.server.account("13700000001").getString("appTPW"), AppUtils.getAppTpw());
    }

    @Test
    public void weChatNeedsItsAppAndItsAnswerLeadsToBinding() {
        // Without the WeChat app the tap only asks for it to be installed.
        assertEquals("请安装微信", phone.toastAfter(() -> phone.tap("微信")));
        // What WXEntryActivity passes on when WeChat answers the sign-in request.
        phone.app.sendBroadcast(new Intent("wechat_login").setPackage(phone.app.getPackageName()).putExtra("wxcode", "code-1"));
        // The broadcast is limited to this package by setPackage, and the wxcode it carries leads
        // the sign-in screen on to binding.
        phone.waitFor(1.5);
        current("BindActivity");
        phone.type("ed_username", "demo");
        phone.type("ed_pass", "demo123");
        // The toast is not checked here; only the server's userWX binding is.
        phone.toastAfter(() -> phone.tap("登录并绑定"));
        assertEquals("1", phone.server.account("demo").getString("userWX"));
    }

    @Test
    public void bindingRefusesAnUntickedAgreementAWrongPasswordAndAWrongCode() {
        // This tap unticks the box, since @Before already ticked it.
        phone.tap("cb_agreement");
        assertEquals("请先阅读协议并勾选同意", phone.toastAfter(() -> phone.tap("QQ")));
        phone.tap("cb_agreement");
        phone.tap("QQ");
        phone.waitFor(1);
        phone.type("ed_username", "demo");
        assertEquals("请输入密码", phone.toastAfter(() -> phone.tap("登录并绑定")));
        phone.type("ed_pass", "demo124");
        assertEquals("用户名或密码错误", phone.toastAfter(() -> phone.tap("登录并绑定")));
        phone.tap("没有账号？注册新账号");
        phone.type("ed_username", "13800000000");
        phone.waitFor(0.5);
        // An already registered number is refused before a code is sent.
        assertEquals("该手机号已注册", phone.toastAfter(() -> phone.tap("发送验证码")));
        phone.type("ed_username", "13700000003");
        phone.toastAfter(() -> phone.tap("发送验证码"));
        phone.type("ed_vcode", "000000");
        phone.type("ed_pass", "secret1");
        assertEquals("验证码错误或已过期", phone.toastAfter(() -> phone.tap("注册并绑定")));
        assertNull(AppUtils.getCurrentUser());
        // No binding was made: nobody is signed in, and userQQ stays 0.
        assertEquals("0", phone.server.account("demo").getString("userQQ"));
    }
}
