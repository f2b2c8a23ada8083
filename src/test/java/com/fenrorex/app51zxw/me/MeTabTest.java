/*
 * Drives the main screen through the Phone helper to check its fourth tab, both signed out and
 * signed in. Each test opens NewMainActivity and taps lin4, then reads labels and taps entries.
 * The opens helper reports which activity a tap brought up and finishes it, so taps can follow one
 * another from the tab. Phone is stopped after every test.
 */
package com.fenrorex.app51zxw.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab: signed out it leads to sign-in; signed in it shows the user and opens each entry. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /**
     * Taps an entry, waits 0.5 s and returns the simple class name of the activity on top. Any
     * screen other than NewMainActivity is finished and given 0.3 s to close, so the next entry is
     * tapped from the tab again.
     */
    private String opens(String entry) {
        phone.tap(entry);
        phone.waitFor(0.5);
        String name = phone.current().getClass().getSimpleName();
        if (!name.equals("NewMainActivity")) {
            phone.current().finish();
            phone.waitFor(0.3);
        }
        return name;
    }

    @Test
    public void signedOutEntriesAskForSignIn() {
        phone.open("NewMainActivity", new Intent());
        phone.tap("lin4");
        phone.waitFor(0.5);
        assertEquals("点击登录", text("tv_name"));
        // Signed out, the purchase-record entry only toasts, and the next line checks that the
        // main screen is still on top.
        assertEquals("请先登录", phone.toastAfter(() -> phone.tap("ll_me_buy_record")));
        assertEquals("NewMainActivity", phone.current().getClass().getSimpleName());
        assertEquals("LoginActivity", opens("tv_name"));
    }

    @Test
    public void signedInShowsTheUserAndOpensEachEntry() {
        phone.open("NewMainActivity", new Intent());
        phone.signIn("demo", "demo123");
        // Signing in can leave screens stacked above the main one, so each is finished until
        // NewMainActivity is on top and the tab taps below land on it.
        while (!phone.current().getClass().getSimpleName().equals("NewMainActivity")) {
            phone.current().finish();
            phone.waitFor(0.3);
        }
        phone.tap("lin4");
        phone.waitFor(1);
        // Both labels now show the signed-in account: the user name and its coin count.
        assertEquals("demo", text("tv_name"));
        assertEquals("V币数:20", text("tv_vb"));
        assertEquals("AccountSettingActivity", opens("tv_name"));
        assertEquals("SetActivity", opens("ll_me_more_setting"));
        assertEquals("MyCommentsActivity", opens("ll_me_comment"));
        assertEquals("MyNoteActivity", opens("ll_me_note"));
        assertEquals("FocusOnPersonalCenter", opens("ll_me_focus"));
        assertEquals("MissionActivity", opens("ll_me_mission"));
        assertEquals("ConsumeActivity", opens("ll_me_buy_record"));
        assertEquals("PrepaidVCoinActivity", opens("ll_me_charge"));
        assertEquals("TeacherGuideActivity", opens("ll_me_teacher_apply"));
    }
}
