/*
 * Drives the search screen and its result screen through Phone in a fixed 360 by 780 dp window.
 * Before each test, wifi is switched on, the search screen is opened fresh and the test waits
 * until 张伟 is shown, so the screen's first content has arrived; after each test the phone is
 * stopped. The search helper types into the box, taps the search button and waits 3. Tests then
 * check the counts shown on the all page, each tab's list or empty view, paging by a footer,
 * refused input, and the history chips that history() reads.
 */
package com.fenrorex.app51zxw.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** NewSearchActivity and NewSearchResultActivity, searched by the stand-in over its catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SearchTest {
    private final Phone phone = new Phone();

    @Before
    public void openSearch() {
        // Wifi has to be on before the screen opens, so anything the screen loads at start has a
        // network.
        phone.onWifi();
        phone.open("NewSearchActivity", new Intent());
        phone.waitForView("张伟", 5);
    }

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Casts without checking: a view that is not a TextView raises ClassCastException, and a
     * missing view gives a NullPointerException.
     */
    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /**
     * The fixed wait after the tap gives the results time to arrive, and callers that need a
     * particular later view still wait for it themselves.
     */
    private void search(String words) {
        phone.type("search_edit", words);
        phone.tap("tv_search");
        phone.waitFor(3);
    }

    /** The texts of the search history chips, left to right. */
    private List<String> history() {
        // When the history section is absent, find returns null (other tests assert exactly that),
        // and the loop guard stops before flow is touched, so an empty list comes back.
        List<String> chips = new ArrayList<>();
        View section = phone.find("rl_last_search");
        ViewGroup flow = (ViewGroup) phone.find("fl_last_search");
        for (int i = 0; section != null && i < flow.getChildCount(); i++) {
            chips.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return chips;
    }

    @Test
    public void aSearchFindsCoursesVideosArticlesAndTeachersAndOpensThem() {
        search("Photoshop");
        // A teacher found turns the pager to the teachers' page.
        phone.waitForView("tv_teacher_name", 5);
        // The teacher found for Photoshop has id 201, and the teacher screen receives it as a
        // string extra.
        phone.tap("李明");
        assertEquals("TeacherActivity", phone.current().getClass().getSimpleName());
        assertEquals("201", phone.current().getIntent().getStringExtra("teacherId"));
        phone.back();
        // Back from the teacher screen lands on the results again, and rb_all shows counts in
        // parentheses: 1 course and 5 videos.
        phone.tap("rb_all");
        assertEquals("(1)", text("tv_all_course_num"));
        assertEquals("(5)", text("tv_all_video_num"));
        assertEquals("Photoshop 入门教程", text("tv_course_title"));
        // The articles show under the videos once the list is scrolled to its end.
        ListView all = (ListView) phone.find("xlv_all");
        // getCount() - 2 is the same position the paging test scrolls to, and the short wait lets
        // the list lay out the rows that scrolling brings into view.
        all.setSelection(all.getCount() - 2);
        phone.waitFor(0.5);
        assertEquals("(1)", text("tv_all_article_num"));
        phone.tap("Photoshop 抠图的五种方法");
        // The article opens in the web page screen at aid 7001, and its address points at
        // phone.server's port.
        assertEquals("http://127.0.0.1:" + phone.server.port() + "/TechArticles/Article?aid=7001",
                shadowOf((WebView) phone.find("wv_web_page")).getLastLoadedUrl());
        // The web screen is finished directly, and settle lets the app come back to the results
        // before the video tab is tapped.
        phone.current().finish();
        phone.settle();
        phone.tap("rb_video");
        // A video result opens the player with two extras: the course id 1001 and the lesson's
        // item id 50002.
        phone.tap("1-2 新建与保存文档");
        Activity player = phone.current();
        assertEquals("VideoActivity", player.getClass().getSimpleName());
        assertEquals("1001", player.getIntent().getStringExtra("courseId"));
        assertEquals("50002", player.getIntent().getStringExtra("itemId"));
    }

    @Test
    public void anEmptyOrTooShortOrTooLongSearchIsRefused() {
        // toastAfter runs the tap and returns the toast it raised. " P " is three characters as
        // typed but is refused as shorter than 2, so the input is trimmed before it is counted;
        // "Photoshop Illustrator 1" has 23 characters, which is over 20.
        assertEquals("请输入搜索内容", phone.toastAfter(() -> phone.tap("tv_search")));
        phone.type("search_edit", " P ");
        assertEquals("搜索内容不能少于2个字", phone.toastAfter(() -> phone.tap("tv_search")));
        phone.type("search_edit", "Photoshop Illustrator 1");
        assertEquals("搜索内容不能多于20个字", phone.toastAfter(() -> phone.tap("tv_search")));
        // Refused input neither leaves the search screen nor adds a history chip.
        assertEquals("NewSearchActivity", phone.current().getClass().getSimpleName());
        assertEquals(Arrays.asList(), history());
    }

    @Test
    public void historyKeepsTheNewestFirstWithoutRepeatsAndIsCleared() {
        // Each search is followed by back, which returns to the search screen. Excel is searched
        // twice but kept once, newest first, so the chips read Excel then Python.
        for (String words : new String[]{"Excel", "Python", "Excel"}) {
            search(words);
            phone.back();
        }
        assertEquals(Arrays.asList("Excel", "Python"), history());
        // A chip starts a new search with its text, passed on as the searchText extra.
        phone.tap("Python");
        assertEquals("Python", phone.current().getIntent().getStringExtra("searchText"));
        phone.back();
        // Clearing removes the whole section. Reopening the screen afterwards shows that the
        // history stays empty and is not only hidden.
        phone.tap("tv_clear");
        assertNull(phone.find("rl_last_search"));
        phone.back();
        phone.open("NewSearchActivity", new Intent());
        assertEquals(Arrays.asList(), history());
    }

    @Test
    public void aNewSearchWithoutMatchesEmptiesEachPage() {
        // The first search fills every page, so the second search, which matches nothing, has to
        // replace the earlier results.
        search("Photoshop");
        search("没有这门课");
        phone.tap("rb_all");
        assertEquals("(0)", text("tv_all_course_num"));
        assertEquals("(0)", text("tv_all_video_num"));
        // tabs and empty are paired by index, and each assertion's message is the empty view's id,
        // which names the page that failed.
        String[] tabs = {"rb_class", "rb_video", "rb_article", "rb_teacher"};
        String[] empty = {"ll_class_no_data", "ll_video_no_data", "ll_article_no_data", "ll_teacher_no_data"};
        for (int i = 0; i < tabs.length; i++) {
            phone.tap(tabs[i]);
            assertEquals(empty[i], View.VISIBLE, phone.find(empty[i]).getVisibility());
        }
    }

    @Test
    public void videoResultsComeTenAPageAndTheFooterLoadsTheNext() {
        // The query "1-" gives 22 video results, so they load in three steps: 10, then 20, then
        // 22.
        search("1-");
        assertEquals("(22)", text("tv_all_video_num"));
        phone.tap("rb_video");
        ListView videos = (ListView) phone.find("xlv_video");
        for (int expected : new int[]{10, 20, 22}) {
            // The list holds two rows that are not results, so getCount() - 2 is the number of
            // results loaded so far. Each pass scrolls to the footer and taps it until all 22 are
            // in.
            assertEquals(expected, videos.getCount() - 2);
            videos.setSelection(videos.getCount() - 2);
            phone.waitFor(0.5);
            if (expected < 22) {
                phone.tap("查看更多");
                phone.waitFor(1);
            }
        }
        // Once everything is loaded, the footer text is gone.
        assertNull(phone.find("查看更多"));
    }
}
