/*
 * Covers the settings screen and the about page. The first test reads the version, gets the
 * up-to-date toast, and clicks each ClickableSpan in tvLicense in turn, checking which page each
 * one loads. The update test raises the catalogue's app version to 1.1 so that a check offers an
 * update, then changes the size field. With 1000, the download ends in downloadError and leaves no
 * file; with 64000000, a file of that length is kept and an install Intent lands in phone.outside.
 * The last test covers the switches, cache clearing and sending a signed-out user to sign in.
 */
package com.fenrorex.app51zxw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;
import com.loveplusplus.update.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Settings, and the about page with its version, update check and download, and policy pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAnswersUpdateCheckAndOpensPolicyPages() {
        phone.open("SetActivity", new Intent());
        phone.tap("tv_set_about");
        assertEquals("1.0", text("tv_about_version"));
        assertEquals("当前已经是最新版本", phone.toastAfter(() -> phone.tap("btn_check_the_update")));

        String[] pages = {"/zt_html5/about_fuwu.html", "/zt_html5/about_yinse.html"};
        for (int i = 0; i < 2; i++) {
            // The view is looked up again on each pass because going back recreates the about
            // screen. Span i is expected to load pages[i].
            TextView links = (TextView) phone.find("tvLicense");
            ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[i].onClick(links);
            // Settling lets WebViewActivity start and load its URL before the check.
            phone.settle();
            assertTrue(shadowOf((WebView) phone.find("wv_web_page")).getLastLoadedUrl().endsWith(pages[i]));
            phone.back();
        }
    }

    /** DownloadWorker fetches the offered package; one too small to be whole is deleted, a whole one goes to the installer. */
    @Test
    public void newerVersionIsDownloadedAndOnlyAWholePackageInstalled() {
        JSONObject app = (JSONObject) phone.server.catalogue("app");
        app.put("version", "1.1");
        app.put("size", 1000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        File apk = new File(StorageUtils.getCacheDirectory(phone.app), "51zxw.apk");
        phone.open("AboutPageActivity", new Intent());
        update();
        // Polls up to 100 times at 0.1 s, about 10 s, until downloadError is set.
        for (int i = 0; i < 100 && !prefs.getBoolean("downloadError", false); i++) {
            phone.waitFor(0.1);
        }
        assertTrue(prefs.getBoolean("downloadError", false));
        assertFalse(apk.exists());
        // The incomplete package produced no install Intent.
        assertTrue(phone.outside.isEmpty());

        app.put("size", 64000000);
        update();
        // The full package takes longer, so this loop allows up to 600 × 0.1 s = 60 s.
        for (int i = 0; i < 600 && phone.outside.isEmpty(); i++) {
            phone.waitFor(0.1);
        }
        Intent install = phone.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The kept file is exactly the size the catalogue offered.
        assertEquals(64000000, apk.length());
    }

    private void update() {
        phone.tap("btn_check_the_update");
        // Waits for the dialog that offers version 1.1, then taps its update button.
        phone.waitForView("发现新版本 1.1", 5);
        phone.tap("立即更新");
    }

    @Test
    public void settingsKeepSwitchesClearTheCacheAndSendSignedOutUsersToSignIn() throws IOException {
        // Writes a 1 MiB file into the cache directory, so the settings screen reports 1.00M.
        File junk = new File(phone.app.getCacheDir(), "junk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[1024 * 1024]);
        }
        phone.open("SetActivity", new Intent());
        assertEquals("1.00M", text("tv_set_cache_size"));
        // Each tap flips a switch that is saved in the default SharedPreferences, under
        // autoPlayOpen and offlineSwitch.
        phone.tap("sw_set_autoplay");
        phone.tap("sw_set_mobile_download");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        assertFalse(prefs.getBoolean("autoPlayOpen", true));
        assertTrue(prefs.getBoolean("offlineSwitch", false));
        phone.tap("rl_set_clear_cache");
        assertEquals("0.00M", text("tv_set_cache_size"));
        // Clearing the cache deletes the file itself, not only the figure shown.
        assertFalse(junk.exists());

        // No one is signed in during this test, so both account entries lead to LoginActivity.
        phone.tap("tv_set_account");
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
        phone.back();
        assertEquals("请先登录", phone.toastAfter(() -> phone.tap("tv_set_person_info")));
        assertEquals("LoginActivity", phone.current().getClass().getSimpleName());
    }
}
