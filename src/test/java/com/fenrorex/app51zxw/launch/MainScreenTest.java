/*
 * Opens the new main screen with single intent extras and launcher shortcuts, then checks which
 * screen or tab ends up on top. route() opens the screen with one key/value extra and reports the
 * top activity after half a second. shownTab() reports the first fragment that is not hidden,
 * which is how the current tab is identified. The tests rely on the home tab having loaded before
 * routes are taken, and on back presses being counted across two onKeyDown calls.
 */
package com.fenrorex.app51zxw.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrorex.app51zxw.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: its intent routes and shortcuts open their screens or tabs; the tabs switch; back twice leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Returns the simple name of whatever is on top, so a route that opens nothing reports
     * NewMainActivity.
     */
    private String route(String key, String value) {
        phone.open("NewMainActivity", new Intent().putExtra(key, value));
        phone.waitFor(0.5);
        return phone.current().getClass().getSimpleName();
    }

    private String shownTab() {
        // Only the first visible fragment counts; the method returns null when every fragment is
        // hidden or none is attached, and that makes the tab assertions fail.
        for (Fragment fragment : ((FragmentActivity) phone.current()).getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment.getClass().getSimpleName();
            }
        }
        return null;
    }

    @Test
    public void eachIntentRouteOpensItsScreen() {
        // On a fresh install the major route finds the majors that the home tab has loaded.
        phone.open("NewMainActivity", new Intent());
        // The wait gives the home tab time to load the majors; route zid=3 then resolves to the
        // name 平面设计, which is passed on as classifyName.
        phone.waitFor(1);
        assertEquals("CourseActivity", route("zid", "3"));
        assertEquals("平面设计", phone.current().getIntent().getStringExtra("classifyName"));
        assertEquals("WebViewActivity", route("url", "https://www.studyhub.example/news/1.html"));
        // A URL on a different host from the one above leaves the main screen on top, so only some
        // hosts are opened.
        assertEquals("NewMainActivity", route("url", "https://elsewhere.example/1.html"));
        assertEquals("ProfessionalCoursePlateActivity", route("jobId", "1"));
        assertEquals("VideoActivity", route("courseId", "1002"));
    }

    @Test
    public void theLaunchersFourShortcutsOpenTheScannerSearchAndTheStudyTab() {
        // Shortcuts are read only after a launch with the agreement set, from the system
        // ShortcutManager.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("show51zxwLicense", true).commit();
        phone.launch();
        List<String> opened = new ArrayList<>();
        for (ShortcutInfo shortcut : phone.app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            phone.open("NewMainActivity", shortcut.getIntent());
            phone.waitFor(0.5);
            // Each entry is id:screen, with :tab added when the main screen stays on top, so two
            // shortcuts that land on the same tab still differ by id.
            opened.add(shortcut.getId() + ":" + phone.current().getClass().getSimpleName()
                    + (phone.current().getClass().getSimpleName().equals("NewMainActivity") ? ":" + shownTab() : ""));
        }
        // The order follows getDynamicShortcuts(); both the study and lixian shortcuts land on the
        // study tab.
        assertEquals(List.of("shortcut_scan:ScanActivity", "shortcut_search:NewSearchActivity",
                "shortcut_study:NewMainActivity:StudyFragment", "shortcut_lixian:NewMainActivity:StudyFragment"), opened);
    }

    @Test
    public void theFourTabsSwitchAndBackTwiceLeaves() {
        phone.open("NewMainActivity", new Intent());
        assertEquals("HomeFragment", shownTab());
        // lin1 to lin4 are the tab buttons; each tap leaves a single fragment unhidden, and that
        // fragment is the one asserted.
        phone.tap("lin2");
        assertEquals("CourseFragment", shownTab());
        phone.tap("lin3");
        assertEquals("StudyFragment", shownTab());
        phone.tap("lin4");
        assertEquals("MeFragment", shownTab());
        phone.tap("lin1");
        assertEquals("HomeFragment", shownTab());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only raises a toast asking for a second press, and the screen is
        // not finishing.
        assertEquals("再按一次退出程序", phone.toastAfter(() -> phone.current().onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(!phone.current().isFinishing());
        // A second press straight after the first finishes the activity.
        phone.current().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(phone.current().isFinishing());
    }
}
