/*
 * Checks which lessons play for a guest, a signed-in user and after payment, what autoplay does at
 * a lesson's end, and the learn record sent to the server on leaving the player. Each test opens
 * course 1001 through openCourse, with or without a lesson id, and reads the title shown. Lessons
 * are picked in the catalogue with choose.
 */
package com.fenrorex.app51zxw.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Which lessons play for whom, what follows a lesson's end, and the learn record kept on leaving. */
@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {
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

    private String title() {
        return ((TextView) phone.find("tv_voideo_title")).getText().toString();
    }

    /**
     * A null itemId opens the course without a lesson, as the resume test needs.
     */
    private void openCourse(String itemId) {
        Intent intent = new Intent().putExtra("courseId", "1001");
        if (itemId != null) {
            intent.putExtra("itemId", itemId);
        }
        phone.open("VideoActivity", intent);
        phone.waitFor(4);
    }

    /** Taps a lesson in the catalogue, opening its chapter first when it is closed. */
    private void choose(String chapter, String lesson) {
        if (phone.find(lesson) == null) {
            phone.tap(chapter);
        }
        phone.tap(lesson);
        phone.waitFor(3);
    }

    @Test
    public void aMembersLessonAsksAGuestToSignInThenPlays() {
        openCourse("50001");
        assertEquals("1-1 界面与工作区", title());
        // A guest picking a member lesson is sent to LoginActivity.
        choose("第2章 选区与图层", "2-1 选框与套索工具");
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
        phone.type("ed_username", "demo");
        phone.type("ed_pass", "demo123");
        ((CompoundButton) phone.find("cb_agreement")).setChecked(true);
        phone.tap("tv_login");
        phone.waitFor(4);
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        // After signing in, the app returns to the player with the chosen lesson.
        assertEquals("2-1 选框与套索工具", title());
    }

    @Test
    public void aPaidLessonPlaysOnlyOncePaidFor() {
        phone.signIn("demo", "demo123");
        openCourse("50001");
        choose("第2章 选区与图层", "2-3 图层蒙版");
        // The purchase dialog shows; cancelling keeps the current lesson.
        assertNotNull(phone.find("购买视频"));
        phone.tap("取消");
        assertEquals("1-1 界面与工作区", title());
        choose("第2章 选区与图层", "2-3 图层蒙版");
        phone.tap("支付");
        phone.waitFor(4);
        assertEquals(18, phone.server.balance("demo")[1]);
        assertEquals("2-3 图层蒙版", title());
    }

    @Test
    public void theEndOfALessonPlaysTheNextWhenAutoPlayIsOn() {
        // commit() writes the setting synchronously, before the player opens and reads it.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("autoplayswitch", true).commit();
        openCourse("50001");
        // Advances the main looper's clock by 312 s without real waiting, so the first lesson runs
        // to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(312));
        phone.waitFor(4);
        assertEquals("1-2 新建与保存文档", title());
    }

    @Test
    public void leavingKeepsTheLearnRecordAndReturningResumesThere() {
        phone.signIn("demo", "demo123");
        openCourse("50002");
        // Six seconds of play give a nonzero point to save.
        phone.waitFor(6);
        int at = CoursePlaybackTest.seconds(phone);
        // The record is read right after back, so it must already be on the server.
        phone.back();
        JSONObject record = phone.server.learnRecord("demo", "1001");
        assertEquals("50002", record.getString("Vid"));
        // One second of slack covers rounding between the clock shown and the saved point.
        assertTrue(record.getIntValue("VideoTimePoint") >= at - 1);
        // Opened without a lesson, the course resumes the recorded lesson at its saved point and
        // shows the resume hint.
        openCourse(null);
        assertEquals("1-2 新建与保存文档", title());
        assertTrue(((TextView) phone.find("tv_jump_video_point")).getText().toString().startsWith("您上次观看至"));
        assertTrue(CoursePlaybackTest.seconds(phone) >= at - 1);
    }
}
