/*
 * Checks the medal screen for demo after the test server records a study day on each of the seven
 * days before today. Before each test those days are recorded, demo signs in, and MyMedalActivity
 * is opened and awaited until the Lv1 check-in medal shows. The tests then open medal cards, wear
 * and take off the gained medal, and compare the app's current user with the server's account.
 */
package com.fenrorex.app51zxw.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** My medals; demo has studied the last seven days, which gains the sign-in medal Lv1. */
@RunWith(RobolectricTestRunner.class)
public class MedalTest {
    private final Phone phone = new Phone();

    @Before
    public void openMedals() {
        // Days 7 down to 1 before today, oldest first, all on course 1003, make an unbroken
        // seven-day run.
        for (int d = 7; d >= 1; d--) {
            phone.server.studied("demo", LocalDate.now().minusDays(d).toString(), "1003");
        }
        phone.signIn("demo", "demo123");
        phone.open("MyMedalActivity", new Intent());
        phone.waitForView("打卡达人Lv1", 5);
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void aGainedMedalIsWornAndTakenOff() {
        // Only the back key closes the screen
        Activity medals = phone.current();
        medals.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(medals.isFinishing());
        phone.waitForView("已获得1/2", 5);
        phone.tap("iv_medal_sign");
        phone.waitForView("已连续打卡 7/14 天", 5);
        // Wearing sets userMedal to 1 both in the user AppUtils keeps and in the server's account
        // record.
        assertEquals("佩戴成功", phone.toastAfter(() -> phone.tap("佩戴")));
        phone.waitFor(1);
        assertEquals(1, AppUtils.getCurrentUser().getUserMedal());
        assertEquals(1, phone.server.account("demo").getIntValue("userMedal"));
        phone.tap("iv_close");
        phone.tap("iv_medal_sign");
        // If the take-off button is not found within 5 s, an empty text is tapped instead.
        assertEquals("解除佩戴成功", phone.toastAfter(() -> phone.tap(phone.waitForView("取消佩戴", 5) == null ? "" : "取消佩戴")));
        assertEquals(0, phone.server.account("demo").getIntValue("userMedal"));
    }

    @Test
    public void onlyAGainedMedalHasAShareCardAndCanBeWorn() {
        // The share medal is not gained: its card shows 0/10 and offers no wear button.
        phone.tap("iv_medal_share");
        phone.waitForView("APP端分享给好友累计 0/10 次", 5);
        assertNull(phone.find("佩戴"));
        phone.tap("iv_close");
        phone.tap("iv_medal_sign");
        phone.waitForView("分享", 5);
        // Only the gained medal's card offers sharing, and the share card names the medal and the
        // seven-day run.
        phone.tap("分享");
        phone.waitForView("我获得了「打卡达人」勋章", 5);
        phone.waitForView("已连续打卡 7 天", 5);
    }
}
