/*
 * Drives the app's QR scanner against the local server that the Phone harness runs. The test plays
 * the web page's part: it fetches a fresh login token over HTTP, has the app scan it, and reads
 * the token's state back to see what the app reported. A sign-in code leads to a confirm screen
 * whose confirm or cancel sets that state. A code refused by the server leaves the home screen on
 * top. A course URL opens a player with its cid as the course id.
 */
package com.fenrorex.app51zxw.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Scanning a QR code (ScanActivity): a web page's sign-in code is confirmed or cancelled; a course code opens its player. */
@RunWith(RobolectricTestRunner.class)
public class ScanSignInTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Phone and
     * its own server.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        // @After runs even when the test fails, so the harness is always stopped.
        phone.stop();
    }

    /** The web page's side of QR sign-in (ScanLogin/NewToken, ScanLogin/State). */
    private JSONObject web(String call) throws Exception {
        // The request goes to the same server port the Phone harness exposes, so the tokens it
        // makes are the ones the app is asked about.
        try (InputStream in = new URL("http://127.0.0.1:" + phone.server.port() + "/login/api/ScanLogin/" + call).openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private String state(String token) throws Exception {
        // The states these tests expect are "scanned", "confirmed:" plus a user id, and
        // "cancelled".
        return web("State?loginToken=" + token).getString("state");
    }

    /** Signs in, opens the home screen and its scanner (camera allowed). */
    private void openScanner() {
        // The camera permission is granted on the application before the scanner opens.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        phone.open("NewMainActivity", new Intent());
        phone.signIn("demo", "demo123");
        // Signing in can leave other screens above the home screen; finishing the top one and
        // waiting, until NewMainActivity is current, brings the scan button back in reach.
        while (!phone.current().getClass().getSimpleName().equals("NewMainActivity")) {
            phone.current().finish();
            phone.waitFor(0.3);
        }
        phone.tap("iv_top_scan");
        assertEquals("ScanActivity", phone.current().getClass().getSimpleName());
    }

    @Test
    public void aScannedSignInCodeConfirmedSignsTheWebPageIn() throws Exception {
        // NewToken's reply carries both the token, used to poll the state, and the text the app
        // scans.
        JSONObject page = web("NewToken");
        String token = page.getString("loginToken");
        openScanner();
        phone.scan(page.getString("qrText"));
        phone.waitFor(1);
        assertEquals("ScanLoginActivity", phone.current().getClass().getSimpleName());
        // Scanning alone moves the token to "scanned", before either button is tapped.
        assertEquals("scanned", state(token));
        phone.tap("tv_confirm");
        phone.waitFor(1);
        // Confirming ties the token to the signed-in account: the state is "confirmed:" followed
        // by the demo account's userId as the server holds it.
        assertEquals("confirmed:" + phone.server.account("demo").getString("userId"), state(token));
        assertEquals("NewMainActivity", phone.current().getClass().getSimpleName());
    }

    @Test
    public void cancelLeavesTheWebPageSignedOutAndAnUnknownOrUsedCodeIsRefused() throws Exception {
        String token = web("NewToken").getString("loginToken");
        openScanner();
        // A hand-built URL that carries loginToken is enough to reach the sign-in screen, where
        // the cancel tap below happens.
        phone.scan("https://www.learnsite.example/login/scan?loginToken=" + token);
        phone.waitFor(1);
        phone.tap("tv_cancel");
        phone.waitFor(1);
        assertEquals("cancelled", state(token));
        assertEquals("NewMainActivity", phone.current().getClass().getSimpleName());
        // Two refused codes: the same token after it was cancelled, and a token the server never
        // issued. Each raises the same toast and leaves the home screen current.
        for (String code : new String[]{token, "unknown-token"}) {
            phone.tap("iv_top_scan");
            assertEquals("二维码已失效，请刷新网页后重新扫描",
                    phone.toastAfter(() -> phone.scan("https://www.learnsite.example/login/scan?loginToken=" + code)));
            assertEquals("NewMainActivity", phone.current().getClass().getSimpleName());
        }
        // The refused rescan does not move the cancelled token back to "scanned".
        assertEquals("cancelled", state(token));
    }

    @Test
    public void aCourseCodeOpensItsPlayerFromTheHomeTabAndTheScanShortcut() {
        phone.onWifi();
        openScanner();
        // A course URL with only cid opens VideoMiniActivity, with cid passed as the courseId
        // extra.
        phone.scan("https://www.learnsite.example/course?cid=1004");
        phone.waitFor(1);
        assertEquals("VideoMiniActivity", phone.current().getClass().getSimpleName());
        assertEquals("1004", phone.current().getIntent().getStringExtra("courseId"));
        // The "shortcut" extra with value "scan" makes the home screen open the scanner straight
        // away.
        phone.open("NewMainActivity", new Intent().putExtra("shortcut", "scan"));
        assertEquals("ScanActivity", phone.current().getClass().getSimpleName());
        // An empty vid parameter is enough to open VideoActivity here instead of
        // VideoMiniActivity.
        phone.scan("https://www.learnsite.example/course?cid=1002&vid=");
        phone.waitFor(1);
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("1002", phone.current().getIntent().getStringExtra("courseId"));
        // Without a lesson id it plays as a course opened from a list: its first lesson.
        phone.waitFor(2);
        assertEquals("1-1 路径与锚点", ((TextView) phone.find("tv_voideo_title")).getText().toString());
    }
}
