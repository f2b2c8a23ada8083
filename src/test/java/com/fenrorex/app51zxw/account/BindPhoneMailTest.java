/*
 * Drives binding and rebinding of the phone number and the mail address, reading verification
 * codes from what phone.server records as sent. On an account without either, binding goes
 * straight to the code form. Changing a bound address first proves ownership, by password for the
 * phone or by a code sent to the old mail, then runs the same code form for the new address. The
 * second test walks the refusal paths and checks after each that the server record is unchanged.
 */
package com.fenrorex.app51zxw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding and changing the phone and the mail, with codes from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneMailTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String submit(String id) {
        return phone.toastAfter(() -> phone.tap(id));
    }

    /** Types the phone or mail, asks for a code and types the code the stand-in sent. */
    private void sendCode(String field, String target) {
        phone.type(field, target);
        phone.waitFor(0.5);
        assertEquals("验证码发送成功", submit("tv_send"));
        // Reads back the code the server recorded for this target, so no real SMS or mail is
        // needed.
        phone.type("ed_vcode", phone.server.sentCode(target));
    }

    @Test
    public void bindsThenChangesPhoneAndMail() {
        // Seeds an account with an empty phone and mail, so both bind screens start from scratch.
        phone.server.addAccount("fresh", "secret1", "", "");
        phone.signIn("fresh", "secret1");
        phone.open("AccountSettingActivity", new Intent());
        phone.tap("tv_phone");
        sendCode("ed_username", "13911112222");
        assertEquals("绑定手机成功", submit("tv_bind"));
        phone.tap("tv_mail");
        sendCode("ed_username", "fresh@qq.com");
        assertEquals("绑定邮箱成功", submit("tv_bind"));

        phone.tap("tv_phone");
        phone.tap("tv_bind");
        phone.type("ed_username", "13911112222");
        // To change the phone, the account password goes into ed_vcode and no code is requested.
        phone.type("ed_vcode", "secret1");
        assertEquals("验证成功", submit("tv_bind"));
        sendCode("ed_username", "13922223333");
        assertEquals("绑定手机成功", submit("tv_bind"));

        phone.tap("tv_mail");
        phone.tap("tv_bind");
        // For the mail, the code goes to the address already bound, so nothing is typed before
        // sending.
        phone.tap("tv_send");
        phone.waitFor(0.5);
        phone.type("ed_vcode", phone.server.sentCode("fresh@qq.com"));
        assertEquals("验证成功", submit("tv_bind"));
        sendCode("ed_username", "fresh@163.com");
        assertEquals("绑定邮箱成功", submit("tv_bind"));

        // The displayed phone keeps the first three and last four digits: 13922223333 becomes
        // 139***3333.
        assertEquals("139***3333", ((TextView) phone.find("tv_phone")).getText().toString());
        JSONObject account = phone.server.account("fresh");
        assertEquals("13922223333 fresh@163.com", account.getString("userPhone") + " " + account.getString("userEmail"));
        // The cached current user also carries the new mail, not only the server record.
        assertEquals("fresh@163.com", AppUtils.getCurrentUser().getUserEmail());
    }

    @Test
    public void wrongPasswordOrCodeAndTakenOrUnknownAddressesAreRefused() {
        // Seeds a phone and a mail on another account so both count as taken.
        phone.server.addAccount("other", "secret1", "13955556666", "other@qq.com");
        phone.signIn("demo", "demo123");
        phone.open("BindPhone2Activity", new Intent());
        phone.type("ed_username", "13800000000");
        assertEquals("请输入密码", submit("tv_bind"));
        phone.type("ed_vcode", "guessed1");
        assertEquals("手机号或密码不正确", submit("tv_bind"));

        phone.open("BindPhone3Activity", new Intent().putExtra("phone", "13800000000"));
        // The seven-digit number 1391111 is refused before any request is made.
        phone.type("ed_username", "1391111");
        assertEquals("请输入正确的手机号码", submit("tv_send"));
        phone.type("ed_username", "13955556666");
        phone.waitFor(0.5);
        assertEquals("该手机号已绑定其他账号", submit("tv_send"));
        sendCode("ed_username", "13911112222");
        // Appending a 9 makes the code wrong. The line after checks that demo's phone is still
        // 13800000000.
        phone.type("ed_vcode", phone.server.sentCode("13911112222") + "9");
        assertEquals("验证码错误或已过期", submit("tv_bind"));
        assertEquals("13800000000", phone.server.account("demo").getString("userPhone"));

        phone.open("BindMailActivity", new Intent());
        phone.type("ed_username", "other@qq.com");
        phone.tap("tv_send");
        // A taken mail is answered with a dialog, not a toast, so the test waits for its text and
        // then dismisses it.
        phone.waitForView("该邮箱已绑定其他账号", 5);
        phone.tap("取消");
        // An unsupported domain brings a different dialog, whose link opens the mail help page in
        // wv_web_page.
        phone.type("ed_username", "me@unknown-mail.example");
        phone.tap("tv_send");
        phone.waitForView("暂不支持该邮箱，请使用常用邮箱", 5);
        phone.tap("查看邮箱地址说明");
        assertTrue(shadowOf((WebView) phone.find("wv_web_page")).getLastLoadedUrl().endsWith("/zt_html5/about_mail.html"));
        assertEquals("", phone.server.account("demo").getString("userEmail"));
    }
}
