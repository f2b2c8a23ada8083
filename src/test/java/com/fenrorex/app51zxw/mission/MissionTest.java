/*
 * Tests the missions screen, the daily study sign-in and the points they give, with demo signed in
 * before each test. Points are the first value of the server's balance for demo. Time passing is
 * simulated by idling the main looper while a lesson plays in VideoMiniActivity. The tests cover
 * earning the day's sign-in by watching, AppUtils.addStudySignin counting once a day, and one-time
 * rewards on MissionActivity.
 */
package com.fenrorex.app51zxw.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.AppUtils;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;

/** Missions, the study sign-in calendar and points (demo: 200 points, phone bound, no mail). */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {
    private final Phone phone = new Phone();

    @Before
    public void signIn() {
        phone.signIn("demo", "demo123");
    }

    @After
    public void stop() {
        phone.stop();
    }

    private int points() {
        return phone.server.balance("demo")[0];
    }

    /**
     * Reads vodPlayer on whatever activity is on top. A null player counts as not playing.
     */
    private boolean isPlaying() {
        TXVodPlayer player = ReflectionHelpers.getField(phone.current(), "vodPlayer");
        return player != null && player.isPlaying();
    }

    /** Plays on for this many seconds of the phone's clock, then lets the answers come in. */
    private void watch(int seconds) {
        // The looper clock is idled one second per step, running the tasks due in each second. The
        // final real-time wait lets network answers arrive.
        for (int s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        phone.waitFor(1);
    }

    @Test
    public void watchingThreeMinutesSignsInForTheDayAndAnnouncesTheMedal() {
        LocalDate today = LocalDate.now();
        // Six earlier days plus today make the seven-day run that earns the Lv1 medal.
        for (int d = 6; d >= 1; d--) {
            phone.server.studied("demo", today.minusDays(d).toString(), "1003");
        }
        phone.onWifi();
        phone.open("VideoMiniActivity", new Intent().putExtra("courseId", "1004"));
        // The lesson plays once its file has come in (real time); the phone's clock runs on only then.
        for (int i = 0; i < 100 && !isPlaying(); i++) {
            phone.waitFor(0.1);
        }
        watch(170);
        // By this point the day is signed in and 5 points are added: 200 + 5 = 205.
        assertEquals(205, points());
        // Watches on 10 s at a time, at most 60 rounds, until the medal announcement appears.
        for (int s = 0; s < 60 && phone.find("打卡达人Lv1") == null; s++) {
            watch(10); // to the lesson's end
        }
        // The announcement's button leads to the medal screen, now showing 1 of 2 gained.
        phone.tap("查看我的勋章");
        phone.waitForView("已获得1/2", 5);
        phone.open("MissionActivity", new Intent());
        phone.waitForView("已连续打卡 7 天", 5);
        // With today signed in, the sign-up button is disabled and today's date in the record
        // calendar is drawn white.
        assertFalse(phone.find("tv_sign_up").isEnabled());
        phone.tap("打卡记录 >");
        TextView day = (TextView) phone.waitForView(String.valueOf(today.getDayOfMonth()), 5);
        assertEquals(Color.WHITE, day.getCurrentTextColor());
    }

    /** The button only tells how to sign in; the players' sign-ins count once a day. */
    @Test
    public void aDayIsSignedInOnceAndItsPointsAddedOnce() {
        phone.open("MissionActivity", new Intent());
        phone.waitForView("200积分", 5);
        assertEquals("请观看课程，满3分钟以上自动打卡", phone.toastAfter(() -> phone.tap("tv_sign_up")));
        // A 100 s study is under three minutes and adds nothing. A 181 s study signs the day in
        // for 5 points, and a second 181 s call that day adds none, leaving 205.
        AppUtils.addStudySignin("1003", 100, phone.current());
        phone.waitFor(1);
        assertEquals(200, points());
        AppUtils.addStudySignin("1003", 181, phone.current());
        phone.waitFor(1);
        AppUtils.addStudySignin("1003", 181, phone.current());
        phone.waitFor(1);
        assertEquals(205, points());
        // The signed day is kept as LastSignDay in default preferences, in the form
        // AppUtils.getTodayDate returns.
        assertEquals(AppUtils.getTodayDate(), android.preference.PreferenceManager.getDefaultSharedPreferences(phone.app)
                .getString("LastSignDay", ""));
    }

    @Test
    public void aRewardIsClaimedOnceAndTheOthersLeadToTheirTasks() {
        phone.open("MissionActivity", new Intent());
        phone.waitForView("200积分", 5);
        // The notification reward gives 10 points once; the button then shows it was claimed and
        // is disabled.
        assertEquals("领取成功，积分+10", phone.toastAfter(() -> phone.tap("tv_reward_notify")));
        phone.waitForView("已领取", 5);
        assertFalse(phone.find("tv_reward_notify").isEnabled());
        // The focus reward opens a share sheet. Sending fails with a toast when WeChat is missing,
        // so the points stay at 210.
        phone.tap("tv_reward_focus");
        phone.waitForView("发送到微信", 5);
        assertEquals("请安装微信", phone.toastAfter(() -> phone.tap("发送到微信")));
        assertEquals(210, points());
        // demo has no mail, so the mail reward leads to BindMailActivity.
        phone.tap("tv_reward_mail");
        assertEquals("BindMailActivity", phone.current().getClass().getSimpleName());
    }
}
