/*
 * Tests the download queue kept in the being_download_msg table, DownloadFileService and the
 * OfflineDownloadActivity lists. queue() inserts rows directly, the way the app's screens write
 * them. downloadedFile() computes where a lesson lands on disk, and count() reads table sizes to
 * see rows move from being_download_msg to complete_download_msg. The cases are a lesson chosen in
 * the download-more dialog, the limit of three downloads at once, a file without the format head,
 * and resuming a partial file with an HTTP Range request.
 */
package com.fenrorex.app51zxw.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.FileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

/** The queue, DownloadFileService and OfflineDownloadActivity (+ DownloadMoreDialog). */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
    private static final String COURSE = "Photoshop 入门教程";
    private Phone phone;
    private final SqliteStore db = new SqliteStore(null);

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        phone = new Phone();
        phone.signIn("demo", "demo123");
        phone.onWifi();
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void aLessonChosenUnderDownloadMoreDownloadsShowsFinishedAndIsDeleted() throws Exception {
        phone.open("OfflineDownloadActivity", new Intent().putExtra("courseTitle", COURSE));
        phone.tap("已缓存");
        phone.tap("缓存更多");
        // The first tap only triggers the device id request; after it is granted, the second tap
        // opens the lesson chooser.
        phone.answerPermissions(true); // the device id, asked for on the first try
        phone.waitFor(1);
        phone.tap("缓存更多");
        phone.waitForView("1-2 新建与保存文档", 5);
        phone.tap("1-2 新建与保存文档");
        phone.tap("开始缓存");
        // Closing the dialog returns to the list, where the finished count appears.
        phone.tap("iv_replay_close");
        phone.waitForView("1个已下载", 10);
        File file = downloadedFile("1-2 新建与保存文档.flv");
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals("51zxw00", new String(bytes, 0, 7, "US-ASCII"));
        // 56 head bytes (7 head, 1 type, 16 key, 32 padding) plus 275 s × 4000 bytes = 1,100,056
        // bytes.
        assertEquals(56 + 275 * 4000, bytes.length); // header + the lesson's 275 s at the stand-in's 4000 bytes a second

        phone.tap("iv_edit");
        phone.tap("1-2 新建与保存文档");
        phone.tap("tv_delete");
        assertNotNull(phone.find("暂无缓存视频"));
        // Deleting in edit mode must remove both the file on disk and its complete_download_msg
        // row.
        assertFalse(file.exists());
        assertEquals(0, count("complete_download_msg"));
    }

    @Test
    public void atMostThreeDownloadsRunAtOnceAndTheRestFollow() {
        String[] lessons = {"50001", "50002", "50003", "50004", "50005"};
        String[] ids = new String[lessons.length];
        for (int i = 0; i < lessons.length; i++) {
            // Every row starts as queued (3); the returned row id, as a string, is the key
            // getDownloadState reports by.
            ids[i] = String.valueOf(queue("第" + i + "节", lessons[i] + ".flv", "1001", 3));
        }
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
        // Calling onStartCommand directly, rather than through startService, lets the count below
        // see the first batch before any download finishes.
        service.onStartCommand(new Intent(), 0, 1); // directly: no finished download is handled before the count
        int running = 0;
        for (String id : ids) {
            running += DownloadFileService.stateDownloading.equals(service.getDownloadState(id)) ? 1 : 0;
        }
        // Of five queued rows exactly three must be downloading.
        assertEquals(3, running);
        // Polls up to about 10 s; all five finish only if the two waiting rows start as others
        // complete.
        for (int i = 0; i < 100 && count("complete_download_msg") < lessons.length; i++) {
            phone.waitFor(0.1);
        }
        assertEquals(lessons.length, count("complete_download_msg"));
        // Finished rows leave the queue table.
        assertEquals(0, count("being_download_msg"));
    }

    @Test
    public void aFileWithoutTheHeaderIsRejected() {
        // no course id: the row's file address is fetched as it is - here the plain, unencoded video
        queue("无文件头", "http://127.0.0.1:" + phone.server.port() + "/media/50001.mp4", "", 3);
        phone.open("OfflineDownloadActivity", new Intent().putExtra("courseTitle", COURSE));
        phone.tap("全部开始");
        // The failure message must appear in the list within 10 s.
        phone.waitForView("下载失败:文件格式不正确", 10);
        assertFalse(downloadedFile("无文件头.flv").exists());
        assertEquals(0, count("complete_download_msg"));
        try (Cursor row = db.queryAll("being_download_msg")) {
            row.moveToFirst();
            // The rejected row stays in the queue marked 2, the paused state, and no file or
            // finished row is kept.
            assertEquals(2, row.getInt(row.getColumnIndexOrThrow("downloadSuspended")));
        }
    }

    @Test
    public void aPausedDownloadContinuesWithARangeRequest() throws Exception {
        String version = AppUtils.getVersionName();
        // Fetches the whole encoded lesson with the query the app builds, where checkcode is the
        // lower-case MD5 of version, course id, file name and a fixed string joined in that order.
        byte[] whole = new URL("http://127.0.0.1:" + phone.server.port() + "/play_ts.asp?userid=10001&courseid=1001"
                + "&itemurl=50001.flv&line=0&app_Ver=" + version + "&checkcode="
                + AppUtils.md5Lower(version + "1001" + "50001.flv" + "YOUR_CHECKCODE_SALT")).openStream().readAllBytes();
        File file = downloadedFile("1-1 界面与工作区.flv");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the first 100,000 bytes to the file's final place, as a paused download
            // leaves it.
            out.write(whole, 0, 100_000); // what a paused download left
        }
        queue("1-1 界面与工作区", "50001.flv", "1001", 2);
        // The service runs before the activity opens, so the tap resumes through it.
        phone.app.startService(new Intent(phone.app, DownloadFileService.class)); // as the main screen does
        phone.open("OfflineDownloadActivity", new Intent().putExtra("courseTitle", COURSE));
        phone.tap("1-1 界面与工作区"); // resume
        phone.waitFor(2);
        phone.tap("已缓存");
        assertNotNull(phone.find("1个已下载"));
        // The second recorded request must ask for bytes from 100000, the partial file's length,
        // to the end.
        assertEquals("bytes=100000-", phone.server.downloadRanges().get(1));
        // Appending the rest must rebuild the lesson byte for byte.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    /** A row as the cache list and DownloadMoreDialog write it (downloadSuspended 3 queued, 2 paused). */
    private long queue(String title, String url, String courseId, int suspended) {
        ContentValues values = new ContentValues();
        values.put("fileName", title);
        values.put("nativeFileName", title + ".flv");
        values.put("fileUrl", url);
        values.put("courseid", courseId);
        values.put("downloadSuspended", suspended);
        values.put("courseTitle", COURSE);
        values.put("videoSerialNumber", 1);
        // Returns the new row's id.
        return db.insert2("being_download_msg", "1", values);
    }

    private File downloadedFile(String nativeFileName) {
        // The name on disk is the upper-case MD5 of the native file name followed by the Android
        // id, so the same lesson gets a different name on each device.
        return new File(FileStorage.getInstance().getOfflineDirectory(), AppUtils.md5Upper(nativeFileName + AppUtils.getAndroidId(phone.app)));
    }

    private int count(String table) {
        try (Cursor cursor = db.queryAll(table)) {
            return cursor.getCount();
        }
    }
}
