/*
 * Launches the app as on a first start and answers the agreement dialogs. Declining twice leads to
 * guest mode, where a classic course opens a player that loads its first free lesson, and closing
 * guest mode asks again; agreeing at the second ask opens the main screen directly.
 */
package com.fenrorex.app51zxw.launch;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Declining the agreement twice opens guest mode: the classic courses, a free lesson plays; leaving asks again. */
@RunWith(RobolectricTestRunner.class)
public class GuestModeTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void declinedAgreementOpensGuestModeWhereAFreeLessonPlays() {
        phone.launch();
        phone.tap("不同意");
        phone.tap("仍不同意");
        assertEquals("TouristActivity", phone.current().getClass().getSimpleName());
        phone.waitForView("Excel 函数与图表", 5);
        phone.tap("Excel 函数与图表");
        assertEquals("TouristVideoActivity", phone.current().getClass().getSimpleName());
        // The wait gives the player time to load the lesson before its title is read.
        phone.waitFor(3);
        // The screen dump is the failure message, so a wrong title shows what was on screen at
        // that moment.
        assertEquals(phone.screen(), "1-1 SUM 与 AVERAGE", ((TextView) phone.find("tv_title")).getText().toString());
        phone.tap("tv_title");
        // Closing guest mode brings the agreement back, and agreeing this time opens the main
        // screen.
        phone.tap("tv_close_tourist");
        phone.tap("同意");
        phone.waitFor(1);
        assertEquals("NewMainActivity", phone.current().getClass().getSimpleName());
    }

    @Test
    public void agreeingAtTheSecondAskOpensTheMainScreen() {
        phone.launch();
        phone.tap("不同意");
        phone.tap("同意并继续");
        phone.waitFor(0.5);
        // Agreeing at the second ask skips guest mode altogether.
        assertEquals("NewMainActivity", phone.current().getClass().getSimpleName());
    }
}
