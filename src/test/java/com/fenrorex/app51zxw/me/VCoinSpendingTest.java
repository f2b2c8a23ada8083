/*
 * Checks the purchase-history screens against the test server. Each test signs in as demo and
 * records video purchases by posting to /Account/PayVideoItem with Seed.post. It then opens
 * ConsumeActivity or ConsumeVCoinActivity and waits up to 3 s for the bought lesson titles. Row
 * and filter taps are judged by the activity that comes up and its intent extras. The shows helper
 * walks the window's views to tell which titles are still listed after filtering.
 */
package com.fenrorex.app51zxw.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.comments.Seed;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V-coin spending: the stand-in's purchases list, a row opens the player, the course filter narrows the list. */
@RunWith(RobolectricTestRunner.class)
public class VCoinSpendingTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void purchasesListOpenThePlayerAndFilterByCourse() {
        phone.signIn("demo", "demo123");
        // Each purchase names user id 10001, a video item id and the appTPW value from AppUtils.
        // Two purchases give the course filter something to drop.
        Seed.post(phone, "/Account/PayVideoItem", "Uid", "10001", "Vid", "50005", "appTPW", AppUtils.getAppTpw());
        Seed.post(phone, "/Account/PayVideoItem", "Uid", "10001", "Vid", "50103", "appTPW", AppUtils.getAppTpw());
        phone.open("ConsumeActivity", new Intent());
        phone.waitForView("2-3 图层蒙版", 3);
        assertNotNull(phone.find("3V币"));
        phone.tap("2-3 图层蒙版");
        // The row opens the player for the purchased item, with course id 1001 and item id 50005
        // as extras.
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("1001", phone.current().getIntent().getStringExtra("courseId"));
        assertEquals("50005", phone.current().getIntent().getStringExtra("itemId"));
        // The player is closed so that the following taps reach the purchase list again.
        phone.current().finish();
        phone.waitFor(0.5);

        // From ConsumeActivity the first tv_filter tap leads to ConsumeVCoinActivity, where both
        // titles show. The second tap there opens the course filter.
        phone.tap("tv_filter");
        phone.waitForView("2-1 扁平风格图标", 3);
        assertEquals("ConsumeVCoinActivity", phone.current().getClass().getSimpleName());
        phone.tap("tv_filter");
        phone.waitForView("Photoshop 入门教程", 3);
        // After choosing the Photoshop course and confirming, the same screen stays on top and
        // keeps only the 2-3 row, the one bought as item 50005.
        phone.tap("Photoshop 入门教程");
        phone.tap("tv_confirm");
        phone.waitFor(1);
        assertEquals("ConsumeVCoinActivity", phone.current().getClass().getSimpleName());
        View screen = phone.current().getWindow().getDecorView();
        assertTrue(shows(screen, "2-3 图层蒙版"));
        assertFalse(shows(screen, "2-1 扁平风格图标"));
    }

    @Test
    public void confirmingTheFilterWithNothingTappedKeepsTheList() {
        phone.signIn("demo", "demo123");
        Seed.post(phone, "/Account/PayVideoItem", "Uid", "10001", "Vid", "50005", "appTPW", AppUtils.getAppTpw());
        phone.open("ConsumeVCoinActivity", new Intent());
        phone.waitForView("2-3 图层蒙版", 3);
        phone.tap("tv_filter");
        // The filter is awaited through its default choice before confirming with nothing tapped,
        // which leaves the bought row listed.
        phone.waitForView("不限", 3);
        phone.tap("tv_confirm");
        phone.waitFor(1);
        assertEquals("ConsumeVCoinActivity", phone.current().getClass().getSimpleName());
        assertTrue(shows(phone.current().getWindow().getDecorView(), "2-3 图层蒙版"));
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly.
     * It returns at the first match and does not check visibility, so any attached TextView
     * counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
