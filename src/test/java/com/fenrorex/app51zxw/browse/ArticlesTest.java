package com.fenrorex.app51zxw.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ArticleListActivity and ArticleSearchActivity; each article opens its page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    private final Phone phone = new Phone();

    @Before
    public void openArticles() {
        phone.open("ArticleListActivity", new Intent());
        phone.waitForView("Python 虚拟环境入门", 5);
    }

    @After
    public void stop() {
        phone.stop();
    }

    /** Checks that the page shown is the stand-in's article page, then closes it. */
    private void showsArticle(String id) {
        assertEquals("WebViewActivity", phone.current().getClass().getSimpleName());
        WebView page = (WebView) phone.find("wv_web_page");
        assertEquals("http://127.0.0.1:" + phone.server.port() + "/TechArticles/Article?aid=" + id, shadowOf(page).getLastLoadedUrl());
        phone.back();
    }

    @Test
    public void hotMajorAndSearchedArticlesOpenTheirPages() {
        phone.tap("VLOOKUP 常见错误排查");
        showsArticle("7003");
        // The chosen major's titles are drawn in one view; a tap on the first line opens it.
        phone.waitFor(1);
        phone.tap("编程开发");
        phone.waitFor(1);
        View lines = phone.find("paged_text_view");
        // Drawn as the display would (Robolectric draws nothing by itself); the drawing places the lines.
        lines.draw(new Canvas(Bitmap.createBitmap(lines.getWidth(), lines.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        lines.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 2, 0));
        lines.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 2, 0));
        phone.settle();
        showsArticle("7005");
        phone.tap("iv_top_search");
        phone.type("search_edit", "排版");
        phone.tap("tv_search");
        phone.waitForView("海报排版的三个原则", 5);
        assertEquals("发布日期：2025-03-02  浏览量:1800", ((TextView) phone.find("tv_info")).getText().toString());
        phone.tap("海报排版的三个原则");
        showsArticle("7002");
    }
}
