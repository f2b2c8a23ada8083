/*
 * Tests casting a downloaded lesson to a TV on the network and controlling it from
 * OfflineVideoPlaybackActivity. start() queues one lesson, lets DownloadFileService fetch it for 2
 * s, then opens it in the player from the finished list, so each test begins in the player.
 * tapTvButton opens TvLinkActivity when not casting and stops casting when it is. One test follows
 * play, pause, seek, resume and stop on the TV. The other checks that no TV is found off Wi-Fi and
 * that one is found once Wi-Fi is back.
 */
package com.fenrorex.app51zxw.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.database.SqliteStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Casting a downloaded lesson to the DLNA stand-in TV (TvLinkActivity) and driving it from the player. */
@RunWith(RobolectricTestRunner.class)
public class TvCastTest {
    private static final String COURSE = "Photoshop 入门教程";
    private Phone phone;

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        phone = new Phone();
        phone.signIn("demo", "demo123");
        phone.onWifi();
        ContentValues values = new ContentValues();
        values.put("fileName", "1-1 界面与工作区");
        values.put("nativeFileName", "1-1 界面与工作区.flv");
        values.put("fileUrl", "50001.flv");
        values.put("courseid", "1001");
        values.put("downloadSuspended", 3);
        values.put("courseTitle", COURSE);
        values.put("videoSerialNumber", 1);
        // A queued row of course 1001 for the service to download.
        new SqliteStore(null).insert2("being_download_msg", "1", values);
        phone.app.startService(new Intent(phone.app, DownloadFileService.class));
        phone.waitFor(2);
        phone.open("OfflineDownloadActivity", new Intent().putExtra("courseTitle", COURSE));
        phone.tap("已缓存");
        phone.tap("1-1 界面与工作区");
        phone.waitFor(2);
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String time() {
        // The current time as "mm:ss"; zero-padded strings compare in time order below.
        return ((TextView) phone.current().findViewById(R.id.offline_time_current)).getText().toString();
    }

    /** A tap on the picture brings up the controls. */
    private void touchVideo() {
        View holder = phone.current().findViewById(R.id.video_view_holder);
        long now = SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        phone.waitFor(0.5);
    }

    /** Brings up the controls, opens the settings panel and taps its TV button. */
    private void tapTvButton() {
        touchVideo();
        phone.tap("ibn_video_full");
        phone.tap("iv_video_tv");
    }

    @Test
    public void castingFindsTheTvPlaysOnItAndFollowsPauseSeekAndStop() {
        tapTvButton();
        assertEquals("TvLinkActivity", phone.current().getClass().getSimpleName());
        phone.waitForView("Stand-in TV", 3);
        phone.tap("Stand-in TV");
        assertEquals("OfflineVideoPlaybackActivity", phone.current().getClass().getSimpleName());
        // After 3.5 s of playing on the TV the shown time must be at least 00:02.
        phone.waitFor(3.5);
        String playing = time();
        assertTrue(playing, playing.compareTo("00:02") >= 0);
        // The background is visible while casting; the last step checks it goes back to GONE.
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.iv_video_background).getVisibility());

        touchVideo();
        phone.tap("play_offline_btn"); // pause on the TV
        String paused = time();
        phone.waitFor(2);
        // While paused on the TV the time must not move over 2 s.
        assertEquals(paused, time());

        SeekBar bar = phone.current().findViewById(R.id.media_play_progress);
        bar.setProgress(100);
        // setProgress alone does not seek; the seek runs when the listener's onStopTrackingTouch
        // is called, as at the end of a drag. Progress 100 gives 01:40, so progress here counts
        // seconds.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.waitFor(1.5);
        assertEquals("01:40", time());
        touchVideo();
        phone.tap("play_offline_btn"); // resume
        phone.waitFor(2.5);
        // After resuming, 2.5 s of play must move past 01:40.
        assertTrue(time(), time().compareTo("01:41") >= 0);

        tapTvButton(); // stop casting: back to the phone's own player
        assertEquals(View.GONE, phone.current().findViewById(R.id.iv_video_background).getVisibility());
    }

    @Test
    public void withoutWifiNoTvIsFoundAndTheHelpPageExplains() {
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network mobile instead of Wi-Fi, so the search finds no device.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        tapTvButton();
        phone.waitFor(1.5);
        assertEquals("没有搜索到设备", ((TextView) phone.find("tv_tv1")).getText().toString());
        phone.tap("tv_search_tv");
        assertEquals("SearchTvHelpActivity", phone.current().getClass().getSimpleName());
        phone.back();
        // Back on Wi-Fi, a refresh on the same page must find the TV within 3 s.
        phone.onWifi();
        phone.tap("tv_refresh");
        phone.waitForView("Stand-in TV", 3);
    }
}
