/*
 * Drives launches where the agreement preference is already set and checks what the splash screen
 * does over time and where each launch ends. The @Before step commits the agreement flag, and each
 * test then reads the top screen's simple class name through top() after timed waits. The timings
 * assume a countdown that starts at 4 on the skip label and hands over to the main screen within
 * about 4.7 seconds. A route carried by a link or by extras is acted on only after the splash is
 * skipped.
 */
package com.fenrorex.app51zxw.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later run skips the agreement: the splash ad counts down and can be skipped or tapped; launch links and pushes. */
@RunWith(RobolectricTestRunner.class)
public class LaterRunTest {
    private final Phone phone = new Phone();

    @Before
    public void agreedBefore() {
        // commit() writes the flag synchronously, unlike apply(), so it is in place before the
        // test's launch reads it; without it the first-run agreement would show instead of the
        // splash.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("show51zxwLicense", true).commit();
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String top() {
        return phone.current().getClass().getSimpleName();
    }

    @Test
    public void laterRunSkipsTheAgreementAndTheAdCountsDownToTheMainScreen() {
        phone.launch();
        assertEquals("LanchurActivity", top());
        // The label holds the skip text and the seconds left on two lines, and it must read 4
        // within 3 seconds of launch.
        phone.waitForView("跳过\n4", 3);
        phone.waitFor(2.2);
        // Worked timing: from 4, about two more seconds leave 2, so the splash is still on top.
        assertEquals("跳过\n2", ((TextView) phone.find("skip_view")).getText().toString());
        assertEquals("LanchurActivity", top());
        // A further 2.5 seconds runs the count out, so the main screen replaces the splash.
        phone.waitFor(2.5);
        assertEquals("NewMainActivity", top());
    }

    @Test
    public void withAdsSwitchedOffTheSplashWaitsThreeSecondsAndCannotBeSkipped() {
        // With this flag the tap on skip has no effect: the splash is still on top at 2.5 seconds
        // and the main screen is on top by 3.5, which fits a fixed three-second wait.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("closeAdSwitch", true).commit();
        phone.launch();
        phone.tap("skip_view");
        phone.waitFor(2.5);
        assertEquals("LanchurActivity", top());
        phone.waitFor(1);
        assertEquals("NewMainActivity", top());
    }

    @Test
    public void skipOpensTheMainScreenAtOnceAndTappingTheAdOpensItsCourse() {
        phone.launch();
        phone.waitFor(1.5);
        phone.tap("skip_view");
        assertEquals("NewMainActivity", top());

        // The second launch starts a fresh splash, and tapping its ad area opens the advertised
        // course with courseId 1001 in its intent.
        phone.launch();
        phone.waitFor(1.5);
        phone.tap("splash_holder");
        phone.waitFor(1.5);
        assertEquals("VideoActivity", top());
        assertEquals("1001", phone.current().getIntent().getStringExtra("courseId"));
    }

    @Test
    public void aLaunchLinkOpensItsCourseAndAPushItsMajorOrPage() {
        // The cid query value becomes the courseId of the opened course screen; only cid is
        // asserted, not itemid.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app51zxw://open?cid=1004&itemid=50402"));
        phone.open("LanchurActivity", link);
        phone.waitFor(1.5);
        phone.tap("skip_view");
        phone.waitFor(1);
        assertEquals("VideoMiniActivity", top());
        assertEquals("1004", phone.current().getIntent().getStringExtra("courseId"));

        // Push-style extras: Zid becomes class_id on the course list screen, and Url opens the web
        // screen.
        phone.open("LanchurActivity", new Intent().putExtra("Zid", "3"));
        phone.waitFor(1.5);
        phone.tap("skip_view");
        phone.waitFor(1);
        assertEquals("CourseActivity", top());
        assertEquals("3", phone.current().getIntent().getStringExtra("class_id"));

        phone.open("LanchurActivity", new Intent().putExtra("Url", "https://www.studyhub.example/news/1.html"));
        phone.waitFor(1.5);
        phone.tap("skip_view");
        phone.waitFor(1);
        assertEquals("WebViewActivity", top());
    }
}
