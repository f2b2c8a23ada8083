package com.fenrorex.app51zxw.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The legacy main screen switches among its four tabs. Robolectric's TabHost keeps each tab's intent without
 * starting it, so each tab's screen is then started from that intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMainScreenTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void legacyMainScreenShowsItsFourTabs() {
        TabActivity main = (TabActivity) phone.open("MainActivity", new Intent());
        String[][] tabs = {{"radiobutton_message", "StudyRecordActivity"}, {"radiobutton_release", "OfflineVideoActivity"},
                {"radiobutton_friend", "MeActivity"}, {"radiobutton_hall", "HomeActivity"}};
        for (String[] tab : tabs) {
            phone.tap(tab[0]);
            Intent content = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
            assertEquals(tab[1], phone.open(content.getComponent().getClassName(), content).getClass().getSimpleName());
            phone.current().finish();
            phone.settle();
            assertEquals(main, phone.current());
        }
    }
}
