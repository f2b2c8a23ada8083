/*
 * Exercises VideoMiniActivity for course 1004 on a Wi-Fi phone, one rule per test: paid lessons,
 * lesson end, opening at a note's point, comments, pause, speed, seek, lines, full screen and
 * background play. setUp builds a fresh Phone and clears saved learning progress for the course
 * before any page opens. The open helper adds the course id to whatever extras a test passes. The
 * page's player is read by reflection, both to check its position and state and to seek it forward
 * instead of waiting in real time.
 */
package com.fenrorex.app51zxw.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** The gates and branches the micro-course player rests on: purchase, lesson end, seek, speed, lines, screen modes. */
@RunWith(RobolectricTestRunner.class)
public class MiniCourseRulesTest {
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
        phone.onWifi();
        // The app's database connection outlives a test: no lesson is left to resume from an earlier one.
        new SqliteStore(phone.app).open().deleteWhere("learning_progress", "courseId", new String[]{"1004"});
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * The caller's extras, such as an item id or a start point, go along with the course id. The 2
     * s wait lets the course details and first lesson load before any assertion.
     */
    private Activity open(Intent extras) {
        Activity page = phone.open("VideoMiniActivity", extras.putExtra("courseId", "1004"));
        phone.waitFor(2);
        return page;
    }

    private String text(String id) {
        return String.valueOf(((TextView) phone.find(id)).getText());
    }

    /** The stand-in player: read for its position, or moved on to stand for time passing. */
    private TXVodPlayer player(Activity page) {
        // Reads the activity's private vodPlayer field, so these tests depend on that field name.
        return ReflectionHelpers.getField(page, "vodPlayer");
    }

    /**
     * Clicks a row through the AdapterView click path, with the position also used as the id, then
     * runs pending main-thread work. The position indexes the list's laid-out children, so only
     * rows already on screen can be clicked.
     */
    private void row(String list, int position) {
        AdapterView<?> view = (AdapterView<?>) phone.find(list);
        view.performItemClick(view.getChildAt(position), position, position);
        phone.settle();
    }

    /**
     * Sets the bar to a value read as seconds, then fires the listener's stop-tracking callback as
     * a lifting finger would. setProgress alone only moves the thumb.
     */
    private void drag(int seconds) {
        SeekBar bar = (SeekBar) phone.find("media_progress");
        bar.setProgress(seconds);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.waitFor(0.2);
    }

    @Test
    public void paidLessonsAskForSignInThenPurchase() {
        Activity page = open(new Intent());
        // Row 1 of the lesson directory is a paid lesson, so a guest's tap goes to LoginActivity.
        row("elv_video_directory", 1);
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
        phone.type("ed_username", "demo");
        phone.type("ed_pass", "demo123");
        ((android.widget.CompoundButton) phone.find("cb_agreement")).setChecked(true);
        phone.tap("tv_login");
        phone.waitFor(2);
        // After signing in, the same player page comes back on top and shows the purchase dialog.
        assertEquals(page, phone.current());
        assertNotNull(phone.find("购买课程"));
        phone.tap("取消");
        // Cancelling still leaves the tapped lesson's id, 50401, in the page's itemId field.
        assertEquals("50401", ReflectionHelpers.getField(page, "itemId"));
        row("elv_video_directory", 1);
        // Paying starts that lesson, brings demo's second balance value to 0 and removes the
        // buy-all control.
        phone.tap("支付");
        phone.waitFor(3);
        assertEquals("解析网页内容", text("tv_voideo_title"));
        assertTrue(player(page).isPlaying());
        assertEquals(0, phone.server.balance("demo")[1]);
        assertNull(phone.find("tv_buy_all"));
    }

    @Test
    public void theEndOfALessonOffersReplayOrGoesOnToTheNext() {
        Activity page = open(new Intent());
        assertNull(phone.find("ll_play_over"));
        // Seeking to 318 s, 2 s before the end of the 05:20 (320 s) lesson, takes the place of
        // watching it through.
        player(page).seek(318f);
        phone.waitFor(3);
        assertNotNull(phone.find("ll_play_over"));
        // Replay restarts the lesson, so 1 s later the position is under 3 s.
        phone.tap("ll_play_over_replay_button");
        phone.waitFor(1);
        assertTrue(player(page).getCurrentPlaybackTime() < 3);
        // In the panel opened by ibn_video_full, auto-play of the next lesson is switched on, then
        // back closes the panel.
        phone.tap("ibn_video_full");
        phone.waitFor(0.5);
        phone.tap("ll_auto_play_next");
        phone.back();
        player(page).seek(318f);
        phone.waitFor(3);
        // The next lesson is a paid one: a guest is sent to sign in.
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
    }

    @Test
    public void aNoteOpensItsLessonAtItsPoint() {
        // The note's item id and its point in seconds go in as extras, and the lesson starts at 30
        // s or later.
        Activity page = open(new Intent().putExtra("itemId", "50401").putExtra("videoPoint", 30f));
        phone.waitFor(1);
        assertTrue(player(page).getCurrentPlaybackTime() >= 30);
    }

    /** Measured as the start command measures text, so rows have their height on the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentsShowAsRowsThatCanBeLikedRepliedToAndDeleted() {
        phone.signIn("demo", "demo123");
        open(new Intent());
        phone.tap("tv_video_comment");
        // Each comment is posted in turn, confirmed by its toast and given 2 s to come back into
        // the list.
        for (String comment : new String[]{"爬虫写好了", "请求头怎么加？"}) {
            phone.type("et_chat_input", comment);
            assertEquals("评论成功", phone.toastAfter(() -> phone.tap("btn_chat_send")));
            phone.waitFor(2);
        }
        assertEquals("2", text("tv_comment_num"));
        // The tab's pager leaves the list room for its rows, not only its pull-down header.
        assertNotNull(phone.find("爬虫写好了"));
        assertNotNull(phone.find("请求头怎么加？"));
        // Liking the first comment found raises its counter to 1. A reply then shows under the
        // comment as the user name, 回复: and the text.
        phone.tap("tv_like_num");
        phone.waitFor(1);
        assertEquals("1", text("tv_like_num"));
        phone.tap("回复");
        phone.type("et_chat_input", "加 headers 参数");
        phone.tap("btn_chat_send");
        phone.waitFor(1);
        assertNotNull(phone.find("demo 回复: 加 headers 参数"));
        phone.tap("iv_report");
        // The popup is dismissed, and its listener is called with the delete item as a tap on it
        // would be. Only that comment goes, and the count drops to 1.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.dismiss();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_report_delete));
        phone.waitFor(1);
        assertNull(phone.find("请求头怎么加？"));
        assertNotNull(phone.find("爬虫写好了"));
        assertEquals("1", text("tv_comment_num"));
    }

    @Test
    public void pauseSpeedSeekAndLines() {
        Activity page = open(new Intent());
        // play_btn toggles: the first tap pauses, so the position holds across 1 s, and the second
        // tap resumes.
        phone.tap("play_btn");
        float paused = player(page).getCurrentPlaybackTime();
        phone.waitFor(1);
        assertEquals(paused, player(page).getCurrentPlaybackTime(), 0.01);
        phone.tap("play_btn");
        phone.tap("tv_speed");
        // Row 3 of the speed list plays at 1.5x: over the 2 s wait the position moves about 3 s,
        // within 0.3.
        row("lv", 3);
        phone.back();
        float at = player(page).getCurrentPlaybackTime();
        phone.waitFor(2);
        assertEquals(at + 3, player(page).getCurrentPlaybackTime(), 0.3);
        // A seek needs 200 KB cached past its target: at 4000 bytes a second, the last 50 s stay out of reach.
        drag(300);
        // The refused seek leaves the position early, under 20 s. A seek to 100 s is within reach
        // and lands within 0.5 s.
        assertTrue(player(page).getCurrentPlaybackTime() < 20);
        drag(100);
        assertEquals(100, player(page).getCurrentPlaybackTime(), 0.5);
        // Choosing row 2 of the line list stores 3 as switchingCircuit in the default preferences,
        // and the lesson plays again from under 5 s.
        phone.tap("tv_voideo_line_two");
        phone.waitFor(0.5);
        row("lv", 2);
        phone.back();
        phone.waitFor(2);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(page).getInt("switchingCircuit", 0));
        assertTrue(player(page).isPlaying());
        assertTrue(player(page).getCurrentPlaybackTime() < 5);
    }

    @Test
    public void fullScreenShowsTheLandscapeControlsAndBackLeavesIt() {
        Activity page = open(new Intent());
        assertNull(phone.find("ibn_media_next"));
        phone.tap("full_screen_btn");
        // The button only requests landscape. The test then adds the land qualifier and hands the
        // new configuration to the page, as a rotation would.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        page.onConfigurationChanged(page.getResources().getConfiguration());
        phone.settle();
        // In landscape the next button shows and the picture-in-picture button does not.
        assertNotNull(phone.find("ibn_media_next"));
        assertNull(phone.find("ibn_picture_in_picture"));
        // Back from landscape requests portrait again rather than closing the page.
        phone.tap("ibn_video_back");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void backgroundPlayKeepsANotificationWithPlayAndClose() {
        Activity page = open(new Intent());
        phone.tap("ibn_video_full");
        phone.waitFor(0.5);
        // Background play is switched on, then back leaves the page, which leaves exactly one
        // notification.
        phone.tap("ll_background_play");
        phone.back();
        phone.waitFor(1.5);
        assertEquals(1, phone.notifications().size());
        // The notification's play button toggles the player between pause and play. Close removes
        // the notification and leaves the player stopped.
        phone.tap("btn_notification_play");
        assertFalse(player(page).isPlaying());
        phone.tap("btn_notification_play");
        assertTrue(player(page).isPlaying());
        phone.tap("btn_notification_close");
        assertEquals(0, phone.notifications().size());
        assertFalse(player(page).isPlaying());
    }
}
