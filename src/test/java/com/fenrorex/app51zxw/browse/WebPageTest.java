/*
 * Opens the web page screen with a site address in webURL and checks four things: the WebView
 * loads the same path from phone.server, the served page has the expected title, the WebViewClient
 * tells web links from other schemes, and the return button goes back through page history before
 * it closes the screen.
 */
package com.fenrorex.app51zxw.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** WebViewActivity shows the page its webURL names, from the site the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void aPageLoadsFromTheSiteAndBackLeavesItsHistoryFirst() throws Exception {
        // The site's host is replaced by phone.server while the path is kept, as the assertion on
        // the last loaded URL shows.
        Activity screen = phone.open("WebViewActivity", new Intent()
                .putExtra("webURL", "https://www.course-site.example/zt_html5/about_fuwu.html"));
        WebView web = (WebView) phone.find("wv_web_page");
        ShadowWebView page = shadowOf(web);
        String url = "http://127.0.0.1:" + phone.server.port() + "/zt_html5/about_fuwu.html";
        assertEquals(url, page.getLastLoadedUrl());
        // Reading the URL directly shows that the server really serves that path; the shadow
        // WebView only records which URL it was asked to load.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));
        }
        // A web link stays in the page; another scheme goes to the system.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, url + "#top"));
        // true means the client handles the link itself, and after settle the resulting intent
        // appears first in phone.outside.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        phone.settle();
        assertEquals("tel:4000000000", phone.outside.get(0).getDataString());
        // setCanGoBack stands for page history. With history, the return button goes back once and
        // the screen stays; without it, the same button ends the screen, and isDestroyed covers
        // the case where teardown has already happened.
        page.setCanGoBack(true);
        phone.tap("ibn_category_return");
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        page.setCanGoBack(false);
        phone.tap("ibn_category_return");
        assertTrue(screen.isFinishing() || screen.isDestroyed());
    }
}
