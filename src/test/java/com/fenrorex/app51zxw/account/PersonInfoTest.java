/*
 * Opens each entry of the personal-data list from settings and checks its count line and value
 * line. The user name entry also links to its edit screen. An entry with nothing collected shows a
 * count of 0, a slash, and no link.
 */
package com.fenrorex.app51zxw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list of personal data collected, each entry with its count, value and page. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void entriesShowWhatIsCollectedAndLinkToItsPage() {
        phone.signIn("demo", "demo123");
        phone.open("SetActivity", new Intent());
        phone.tap("tv_set_person_info");
        phone.tap("tv_user_name");
        // For demo, one user name is collected and shown unmasked.
        assertEquals("收集1条 demo", text("tv_num") + " " + text("tv_detail"));
        phone.tap("tv_detail_content");
        assertEquals("ChangeUsernameActivity", phone.current().getClass().getSimpleName());
        phone.back();
        // Two backs are needed: one leaves the edit screen, the next leaves the entry's detail
        // page.
        phone.back();

        // The middle four digits are masked even where they match earlier digits
        phone.tap("tv_user_phone");
        assertEquals("收集1条 138***0000", text("tv_num") + " " + text("tv_detail"));
        phone.back();

        phone.tap("tv_user_email");
        assertEquals("收集0条 /", text("tv_num") + " " + text("tv_detail"));
        // Without data, the entry has no link to its page.
        assertNull(phone.find("tv_detail_content"));
        phone.back();

        // Notes are counted by the server
        phone.tap("tv_note_record");
        // The one-second wait lets the server's count arrive before the lines are read.
        phone.waitFor(1);
        assertEquals("收集0条 /", text("tv_num") + " " + text("tv_detail"));
    }
}
