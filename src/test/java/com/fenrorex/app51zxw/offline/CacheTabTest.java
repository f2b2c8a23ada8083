/*
 * Drives the course page's cache tab through the Phone helper, from a reset app state with a
 * signed-in user on Wi-Fi, opening VideoActivity for a course and tapping the cache entry.
 * openCacheTab returns once a permission request is pending. answerPermissions, in
 * openCacheTabAllowingDeviceId or in the refusal test, then answers that request. The tests check
 * that a download registers this device on the server, that a course without offline permission
 * offers a purchase, that a refused device permission shows its own page, and that the device
 * limit stops another device.
 */
package com.fenrorex.app51zxw.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;

/** The cache tab of the course page (CachePromptFragment, CacheListFragment, CachePayFragment, NoDeviceIdFragment). */
@RunWith(RobolectricTestRunner.class)
public class CacheTabTest {
    /**
     * A new Phone for each test; stop() releases it after each test.
     */
    private Phone phone;

    @Before
    public void start() throws Exception {
        // reset has to run before new Phone so the app starts on this test's database with no
        // download service left from an earlier test.
        FreshProcess.reset();
        phone = new Phone();
        phone.signIn("demo", "demo123");
        phone.onWifi();
    }

    @After
    public void stop() {
        phone.stop();
    }

    private void openCacheTab(String courseId) {
        phone.open("VideoActivity", new Intent().putExtra("courseId", courseId));
        phone.waitForView("tv_video_cache", 10);
        phone.tap("tv_video_cache");
        // Polls up to 100 times at 0.1 s (about 10 s) until the activity has recorded a permission
        // request. After the limit it falls through without failing, and the later steps fail
        // instead.
        for (int i = 0; i < 100 && shadowOf(phone.current()).getLastRequestedPermission() == null; i++) {
            phone.waitFor(0.1);
        }
    }

    /** The first visit asks for the device id permission; the user allows it. */
    private void openCacheTabAllowingDeviceId(String courseId) {
        openCacheTab(courseId);
        phone.answerPermissions(true);
        // Gives the tab 2 s to load the lesson list once the permission is granted, before any
        // lesson is tapped.
        phone.waitFor(2);
    }

    @Test
    public void aChosenLessonRegistersTheDeviceDownloadsAndShowsInTheOfflineList() {
        openCacheTabAllowingDeviceId("1001");
        phone.tap("1-2 新建与保存文档");
        phone.tap("开始缓存");
        phone.tap("继续下载"); // registers this device for the course's offline permission
        phone.waitForView("查看离线缓存", 10);
        // The server's offline device set for this user and course must now hold exactly this
        // phone's Android id.
        assertEquals(Set.of(AppUtils.getAndroidId(phone.app)), phone.server.offlineDevices("demo", "1001"));
        phone.tap("查看离线缓存");
        assertEquals("OfflineDownloadActivity", phone.current().getClass().getSimpleName());
        phone.waitFor(2);
        phone.tap("已缓存");
        assertNotNull(phone.waitForView("1-2 新建与保存文档", 5));
    }

    @Test
    public void withoutOfflinePermissionThePurchaseIsOffered() {
        // Course 1002 is expected to lack offline permission, so the prompt page shows instead of
        // the lesson list.
        openCacheTabAllowingDeviceId("1002");
        assertTrue(((android.widget.TextView) phone.find("tv_cache_prompt_msg")).getText().toString().contains("30"));
        phone.tap("购买离线权限");
        assertEquals("OfflinePermissionsBuyActivity", phone.current().getClass().getSimpleName());
    }

    @Test
    public void aRefusedDevicePermissionShowsTheNoDeviceIdPage() {
        openCacheTab("1001");
        // No answer has been given yet, so the request is still the last one, and it must ask for
        // READ_PHONE_STATE alone.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(phone.current()).getLastRequestedPermission().requestedPermissions));
        phone.answerPermissions(false);
        assertNotNull(phone.find("需要设备信息权限才能缓存视频，请允许读取设备信息后重新打开本页。"));
    }

    @Test
    public void theDeviceLimitRefusesAnotherDevice() {
        // The test changes this set to stand for other devices already registered: two before the
        // tab opens and one more after, so the limit is reached only after the lesson list has
        // loaded.
        Set<String> devices = phone.server.offlineDevices("demo", "1001");
        devices.addAll(Arrays.asList("tablet", "laptop"));
        openCacheTabAllowingDeviceId("1001");
        devices.add("old phone"); // a third device takes the last place before this one is registered
        phone.tap("1-2 新建与保存文档");
        phone.tap("开始缓存");
        String toast = phone.toastAfter(() -> phone.tap("继续下载"));
        assertEquals("超出可用设备数，请重新购买", toast);
        // The refused registration must leave nothing queued in being_download_msg.
        try (Cursor queued = new SqliteStore(null).queryAll("being_download_msg")) {
            assertEquals(0, queued.getCount());
        }
        // Still three devices, so this phone was not added.
        assertEquals(3, devices.size());

        openCacheTab("1001"); // with the limit reached the course page offers the purchase again
        assertNotNull(phone.find(phone.app.getString(com.fenrorex.app51zxw.R.string.cache_beyond_available)));
    }
}
