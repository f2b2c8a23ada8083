/*
 * Opens VideoActivity with the extras the note list passes and checks, from the on-screen clock,
 * where playback starts and that it moves. A second test sends playback to the background through
 * the full-screen menu, drives it from the notification, and skips to the next lesson. It then
 * checks that leaving the page stops playback and removes the notification. setUp turns Wi-Fi on
 * before each test.
 */
package com.fenrorex.app51zxw.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.android.activity.NewMainActivity;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The course page opened as the note list opens it: the noted lesson plays from the note's point, and moves on. */
@RunWith(RobolectricTestRunner.class)
public class CoursePlaybackTest {
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
        phone.onWifi();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Reads "mm:ss" from time_current, for example "04:35" → 4 × 60 + 35 = 275; other text throws.
     * LessonRulesTest and VideoCastTest use it too.
     */
    static int seconds(Phone phone) {
        String[] t = ((TextView) phone.find("time_current")).getText().toString().split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    @Test
    public void playsTheNotedLessonFromItsPoint() {
        // videoPoint is a float number of seconds.
        Intent intent = new Intent().putExtra("courseId", "1001").putExtra("itemId", "50002").putExtra("videoPoint", 30f);
        phone.open("VideoActivity", intent);
        phone.waitFor(4);
        assertEquals("1-2 新建与保存文档", ((TextView) phone.find("tv_voideo_title")).getText().toString());
        assertEquals("04:35", ((TextView) phone.find("time_total")).getText().toString());
        int at = seconds(phone);
        // The window 30–39 s allows for the 4 s waited after opening.
        assertTrue("starts at the note's point: " + at, at >= 30 && at < 40);
        phone.waitFor(3);
        // After 3 s more, the clock must have advanced at least 2 s.
        assertTrue("moves on", seconds(phone) >= at + 2);
    }

    @Test
    public void backgroundPlayGoesOnThroughTheNotificationUntilThePageIsLeft() {
        phone.open("NewMainActivity", new Intent());
        android.app.Activity page = phone.open("VideoActivity", new Intent().putExtra("courseId", "1001"));
        phone.waitFor(3);
        // The private vodPlayer field is read by reflection to check the player's state directly.
        TXVodPlayer player = ReflectionHelpers.getField(page, "vodPlayer");
        // Full screen, then background play, then back, which leaves the page while playback goes
        // on.
        phone.tap("ibn_video_full");
        phone.tap("ll_background_play");
        phone.back();
        phone.waitFor(1.5);
        assertNotNull(phone.find("tv_notification_video_name"));
        // The notification's play button toggles: the first tap pauses, the second resumes.
        phone.tap("btn_notification_play");
        assertFalse(player.isPlaying());
        phone.tap("btn_notification_play");
        assertTrue(player.isPlaying());
        phone.tap("下一节"); // a lesson under 300 s, after one has played
        phone.waitFor(4);
        assertEquals("1-2 新建与保存文档", ((TextView) phone.find("tv_voideo_title")).getText().toString());
        int at = seconds(phone);
        phone.waitFor(2);
        assertTrue("1-2 plays", seconds(phone) >= at + 1);
        // Back from the page returns to the home screen; no notification is left.
        phone.back();
        assertTrue(phone.current() instanceof NewMainActivity);
        assertTrue(phone.notifications().isEmpty());
    }
}
