/*
 * Checks that NewMainActivity's home tab fills its views from phone.server's catalogue and that
 * each entry opens the right screen with the right extra. shows() waits for a text and confirms
 * which view id holds it. opens() taps, checks the started activity's class and one string extra,
 * then finishes that activity and settles, so the home tab is current again for the next tap. The
 * second test removes the network before opening, then restores Wi-Fi and taps the no-network page
 * to reload.
 */
package com.fenrorex.app51zxw.browse;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.app51zxw.Phone;
import com.youth.banner.Banner;
import com.youth.banner.util.BannerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab of NewMainActivity (under the licence dialog, which stays) shows the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** Waits for the text, and checks that it shows in the view with that id. */
    private void shows(String id, String value) {
        // getResourceEntryName turns the found view's id back into its name, so the check proves
        // where the text appears, not only that it appears.
        assertEquals(id, phone.app.getResources().getResourceEntryName(phone.waitForView(value, 10).getId()));
    }

    /** Taps, checks the screen that opened, and closes it again. */
    private void opens(String what, String screen, String key, String value) {
        phone.tap(what);
        Activity opened = phone.current();
        assertEquals(screen, opened.getClass().getSimpleName());
        assertEquals(value, opened.getIntent().getStringExtra(key));
        // Finishing and settling brings the home tab back, so the next find looks there.
        opened.finish();
        phone.settle();
    }

    @Test
    public void homeShowsTheCatalogueAndEachEntryOpensItsScreen() {
        phone.onWifi();
        phone.open("NewMainActivity", new Intent());
        shows("hot_course_title1", "PowerPoint 汇报演示");
        // Read without waiting, because the earlier shows() already waited for the same response.
        assertEquals("Python 编程基础", text("new_course_title1"));
        shows("professional_name2", "数据分析员");
        shows("teacher_name2", "王芳");
        shows("tv_article1", "VLOOKUP 常见错误排查");
        opens("new_course_layout1", "VideoActivity", "courseId", "1005");
        opens("new_course_layout2", "VideoMiniActivity", "courseId", "1004");
        opens("平面设计师", "ProfessionalCoursePlateActivity", "jobId", "1");
        opens("王芳", "TeacherActivity", "teacherId", "202");
        opens("Excel", "NewSearchResultActivity", "searchText", "Excel");
        // The article extra is the absolute site URL, not the local server's address.
        opens("tv_article1", "WebViewActivity", "webURL", "https://m.course-site.example/TechArticles/Article?aid=7003");
        // The search screen opens with no searchText extra.
        opens("tv_top_search", "NewSearchActivity", "searchText", null);
        opens("tv_more_hot", "CourseActivity", "class_id", "4");
        // The slide on show: 1 a course, 2 a micro-course, 3 a career plan.
        Banner banner = (Banner) phone.find("banner");
        // getRealPosition maps the looping pager's item to 0, 1 or 2, which indexes slideOpens.
        int slide = BannerUtils.getRealPosition(banner.isInfiniteLoop(), banner.getCurrentItem(), banner.getRealCount());
        RecyclerView slides = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // The slide on show is clicked through its view holder in the ViewPager2's inner
        // RecyclerView.
        slides.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        phone.settle();
        String[][] slideOpens = {{"VideoActivity", "courseId", "1001"}, {"VideoMiniActivity", "courseId", "1004"},
                {"ProfessionalCoursePlateActivity", "jobId", "1"}};
        assertEquals(slideOpens[slide][0], phone.current().getClass().getSimpleName());
        assertEquals(slideOpens[slide][2], phone.current().getIntent().getStringExtra(slideOpens[slide][1]));
        phone.current().finish();
        phone.settle();
        // The camera permission is granted first, so the scan tap reaches ScanActivity.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        opens("iv_top_scan", "ScanActivity", "loginToken", null);
        phone.tap("编程开发");
        phone.waitForView("Python 小课：十分钟写爬虫", 5);
        // In the chosen major, the first course row is Python 编程基础.
        assertEquals("Python 编程基础", text("tv_item_course_name"));
        phone.tap("lin1");
        // Missions need a signed-in user: a guest is sent to the one-key sign-in page.
        assertEquals("未登录，请先登录APP", phone.toastAfter(() -> phone.tap("iv_history")));
        // After the toast, the guest lands on ShanYanOneKeyActivity.
        phone.waitFor(1);
        assertEquals("ShanYanOneKeyActivity", phone.current().getClass().getSimpleName());
    }

    @Test
    public void offlineTheHomeShowsTheNoNetworkPageUntilATapFindsTheNetwork() {
        ConnectivityManager network = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all.
        shadowOf(network).setActiveNetworkInfo(null);
        phone.open("NewMainActivity", new Intent());
        phone.waitFor(2);
        assertEquals(View.VISIBLE, phone.find("include_no_network_page").getVisibility());
        // Nothing loaded while offline, so the course title stays empty.
        assertEquals("", text("new_course_title1"));
        phone.onWifi();
        phone.tap("include_no_network_page");
        phone.waitForView("Python 编程基础", 5);
        // Once the reload succeeds, phone.find no longer finds the no-network page.
        assertEquals(null, phone.find("include_no_network_page"));
    }
}
