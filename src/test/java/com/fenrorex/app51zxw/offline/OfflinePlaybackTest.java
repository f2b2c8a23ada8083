/*
 * Plays lessons that the app's own DownloadFileService downloaded during setup. start() queues two
 * lessons of course 1001 as queued rows, starts the service and waits 2 s, and the tests rely on
 * both being finished by then. Each test reaches OfflineVideoPlaybackActivity through the finished
 * tab of OfflineDownloadActivity or through the legacy offline tab. touchVideo brings up the
 * controls that hold the chapter, speed and note buttons, and note() and playNote() seed and drive
 * the offline_note list. The checks cover the decoded cache file, the duration shown for each
 * lesson, switching chapters, speed, taking a note at the play time, and following notes to a
 * downloaded or an online lesson.
 */
package com.fenrorex.app51zxw.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.database.SqliteStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** OfflineVideoPlaybackActivity plays a downloaded lesson (OfflineCacheThread, model/decode). */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlaybackTest {
    private static final String COURSE = "Photoshop 入门教程";
    private Phone phone;
    private final SqliteStore db = new SqliteStore(null);

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        phone = new Phone();
        phone.signIn("demo", "demo123");
        phone.onWifi();
        // two lessons downloaded by the app's own service
        String[][] lessons = {{"1-1 界面与工作区", "50001"}, {"1-2 新建与保存文档", "50002"}};
        // videoSerialNumber i + 1 numbers the lessons 1 and 2 within the course.
        for (int i = 0; i < lessons.length; i++) {
            ContentValues values = new ContentValues();
            values.put("fileName", lessons[i][0]);
            values.put("nativeFileName", lessons[i][0] + ".flv");
            values.put("fileUrl", lessons[i][1] + ".flv");
            values.put("courseid", "1001");
            values.put("downloadSuspended", 3);
            values.put("courseTitle", COURSE);
            values.put("videoSerialNumber", i + 1);
            db.insert2("being_download_msg", "1", values);
        }
        // Starting the service runs the queued rows; the 2-second wait below is what the tests
        // rely on for both files to be complete.
        phone.app.startService(new Intent(phone.app, DownloadFileService.class));
        phone.waitFor(2);
    }

    private void openDownloaded() {
        phone.open("OfflineDownloadActivity", new Intent().putExtra("courseTitle", COURSE));
        phone.tap("已缓存");
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String text(int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    /** A tap on the picture brings up the controls. */
    private void touchVideo() {
        View holder = phone.current().findViewById(R.id.video_view_holder);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a tap, dispatched straight to the
        // video holder.
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Half a second for the controls to show before a button on them is tapped.
        phone.waitFor(0.5);
    }

    @Test
    public void aDownloadedLessonPlaysOfflineAndChaptersAndSpeedChangeIt() throws Exception {
        openDownloaded();
        phone.tap("1-1 界面与工作区");
        phone.waitFor(2);
        assertEquals("OfflineVideoPlaybackActivity", phone.current().getClass().getSimpleName());
        // The player decodes the lesson into cache.flv in the app's files directory. Its opening
        // names lesson 50001, which shows that the first lesson was the one decoded.
        String decoded = new String(Files.readAllBytes(new File(phone.app.getFilesDir(), "cache.flv").toPath()), StandardCharsets.UTF_8);
        assertTrue(decoded.startsWith("STUBVIDEO\nlesson=50001\n"));
        // 312 s = 5 × 60 + 12, shown as "05:12".
        assertEquals("05:12", text(R.id.offline_time_total)); // the lesson's 312 s

        touchVideo();
        phone.tap("目录");
        phone.tap("1-2 新建与保存文档");
        phone.waitFor(2);
        assertEquals("1-2 新建与保存文档", text(R.id.tv_offline_voideo_title));
        // 275 s = 4 × 60 + 35; the total changes with the chapter.
        assertEquals("04:35", text(R.id.offline_time_total));

        touchVideo();
        phone.tap("speed_btn");
        phone.tap("1.5倍");
        assertEquals("1.5倍", text(R.id.speed_btn));
    }

    @Test
    public void aNoteIsTakenAtThePlayTimeAndLeadsToItsLessonOfflineOrOnline() {
        // timePoint holds seconds as text and timePointStr the shown form: 100 s is "01:40".
        note("1-2 新建与保存文档", "100.000", "01:40", "2025-01-02 00:00:00"); // a downloaded lesson
        note("2-1 选框与套索工具", "30.000", "00:30", "2025-01-01 00:00:00"); // one not downloaded
        openDownloaded();
        phone.tap("1-1 界面与工作区");
        // Waits 4 s so playback is past the 3 s the saved time point is checked against.
        phone.waitFor(4);
        touchVideo();
        phone.tap("tv_note");
        phone.tap("临时笔记");
        phone.tap("iv_add_offline_note");
        phone.type("et_note", "选区快捷键");
        phone.tap("btn_save");
        try (Cursor taken = db.queryByString("offline_note", "general", "选区快捷键")) {
            taken.moveToFirst();
            assertEquals("1-1 界面与工作区", taken.getString(taken.getColumnIndexOrThrow("itemTitle")));
            // timePoint is stored as text and parsed here; it must be the play time when the note
            // was saved.
            assertTrue(Float.parseFloat(taken.getString(taken.getColumnIndexOrThrow("timePoint"))) >= 3);
        }

        playNote("1-2 新建与保存文档");
        phone.waitFor(3);
        assertEquals("1-2 新建与保存文档", text(R.id.tv_offline_voideo_title));
        // Zero-padded "mm:ss" strings compare in time order, so this checks that playback jumped
        // to at least the note's 01:40; the message shows the actual time.
        assertTrue(text(R.id.offline_time_current), text(R.id.offline_time_current).compareTo("01:40") >= 0);

        touchVideo();
        phone.tap("tv_note");
        phone.tap("临时笔记");
        playNote("2-1 选框与套索工具");
        // The lesson has no download, so confirming the dialog must open the online VideoActivity
        // with the lesson's item id.
        phone.tap("确定"); // "<2-1 选框与套索工具> 未下载": watch it online
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("50003", phone.current().getIntent().getStringExtra("itemId"));
    }

    @Test
    public void theLegacyOfflineTabListsDownloadsByCourseAndPlaysOne() {
        // the legacy main screen holds the tab's shared list; its licence check refuses, as it stays
        phone.open("MainActivity", new Intent().putExtra("shortcut", "lixian"));
        phone.open("OfflineVideoActivity", new Intent());
        phone.tap(COURSE);
        phone.tap("1-2 新建与保存文档");
        phone.waitFor(2);
        assertEquals("OfflineVideoPlaybackActivity", phone.current().getClass().getSimpleName());
        assertEquals("04:35", text(R.id.offline_time_total));
    }

    private void note(String lesson, String seconds, String shown, String created) {
        ContentValues values = new ContentValues();
        values.put("itemTitle", lesson);
        values.put("general", "笔记");
        values.put("courseName", COURSE);
        values.put("timePoint", seconds);
        values.put("timePointStr", shown);
        values.put("createTime", created);
        db.insert2("offline_note", "1", values);
    }

    /** Scrolls the note list to the note on that lesson and taps its play mark. */
    private void playNote(String lesson) {
        ListView list = (ListView) phone.find("ll_offline_note_list");
        // Pass one scrolls to the adapter position whose PlayerConfigEntity text matches; the loop
        // does not stop, so the last match is the one selected.
        for (int i = 0; i < list.getCount(); i++) {
            Object note = list.getItemAtPosition(i);
            if (note instanceof PlayerConfigEntity && lesson.equals(((PlayerConfigEntity) note).getText())) {
                list.setSelection(i);
            }
        }
        phone.waitFor(0.2);
        // After the 0.2 s layout wait, pass two looks only at the rows actually on screen and
        // clicks the play mark in the row named for the lesson.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_video_name);
            if (name != null && lesson.equals(name.getText().toString())) {
                row.findViewById(R.id.rl_play_video).performClick();
                phone.settle();
                return;
            }
        }
        // Reached when no visible row matched; phone.screen() adds what was displayed.
        throw new AssertionError("no note on " + lesson + ": " + phone.screen());
    }
}
