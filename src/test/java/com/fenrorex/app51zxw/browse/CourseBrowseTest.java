/*
 * Tests course browsing in NewMainActivity's course tab and in CourseActivity: majors, level,
 * software keyword and order filters, and career plans. names() reads lv_course's adapter items
 * directly, taking getCategory() of each CourseEntity and skipping any other item, so the checks
 * cover the whole list and not only the rows on screen. lists() polls until the expected names
 * appear, because each filter tap starts a request whose answer arrives later. @Before puts the
 * phone on Wi-Fi.
 */
package com.fenrorex.app51zxw.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.android.entity.CourseEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The course tab of NewMainActivity (majors, filters, career plans) against the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CourseBrowseTest {
    private final Phone phone = new Phone();

    @Before
    public void onWifi() {
        phone.onWifi();
    }

    private void openCourseTab() {
        phone.open("NewMainActivity", new Intent());
        phone.tap("lin2");
        phone.waitForView("平面设计", 10);
        // The full newest list holds 12 courses, headed by Python 编程基础.
        lists(12, "Python 编程基础");
        phone.waitFor(1);
    }

    @After
    public void stop() {
        phone.stop();
    }

    /** The course names the list holds, in order. */
    private List<String> names() {
        AdapterView<?> view = (AdapterView<?>) phone.find("lv_course");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            // Items that are not CourseEntity are skipped, so count and order cover only courses.
            if (view.getItemAtPosition(i) instanceof CourseEntity) {
                names.add(((CourseEntity) view.getItemAtPosition(i)).getCategory());
            }
        }
        return names;
    }

    /** Waits (at most 5 s) for the course list to start with these names, and checks how many it holds. */
    private void lists(int count, String... first) {
        List<String> expected = Arrays.asList(first);
        // Polls up to 50 times at 0.1 s, about 5 s. While the size is still wrong, the && stops
        // subList from being called.
        for (int i = 0; i < 50 && !(names().size() == count && names().subList(0, first.length).equals(expected)); i++) {
            phone.waitFor(0.1);
        }
        // The assertions run after the loop, so a timeout reports the last list seen.
        assertEquals(expected, names().subList(0, first.length));
        assertEquals(count, names().size());
    }

    private void pick(String filter, String choice) {
        phone.tap(filter);
        phone.tap(choice);
        phone.waitFor(1);
    }

    @Test
    public void aMajorsCoursesNarrowByLevelAndSoftware() {
        openCourseTab();
        phone.tap("平面设计");
        phone.waitFor(1);
        lists(4, "Illustrator 矢量插画", "Photoshop 入门教程", "InDesign 商业画册排版", "CorelDRAW 名片设计");
        pick("tv_level", "入门");
        // The level filter narrows the major's 4 courses to the 2 at 入门.
        lists(2, "Photoshop 入门教程", "CorelDRAW 名片设计");
        phone.tap("tv_keyword");
        phone.waitForView("CorelDRAW", 5);
        phone.tap("CorelDRAW");
        phone.tap("tv_confirm");
        phone.waitFor(1);
        lists(1, "CorelDRAW 名片设计");
        // A chosen keyword shows the ll_keyword bar, and the list drops to 1 course.
        assertEquals(View.VISIBLE, phone.find("ll_keyword").getVisibility());
        // "不限" sends Soft 0 and the name "等级", which the tab reads as no software.
        phone.tap("tv_keyword");
        phone.waitForView("不限", 5);
        phone.tap("不限");
        phone.tap("tv_confirm");
        phone.waitFor(1);
        lists(2, "Photoshop 入门教程", "CorelDRAW 名片设计");
        // With no software chosen, the keyword bar is gone and the level filter alone leaves 2
        // courses.
        assertEquals(null, phone.find("ll_keyword"));
        phone.tap("CorelDRAW 名片设计");
        Activity player = phone.current();
        assertEquals("VideoActivity", player.getClass().getSimpleName());
        // The tapped course opens VideoActivity with its id, 1006, as courseId.
        assertEquals("1006", player.getIntent().getStringExtra("courseId"));
    }

    @Test
    public void theNewestListSortsByFollowersOrByViews() {
        openCourseTab();
        // The stand-in sends the newest list newest first whatever the order; the tab sorts it.
        pick("tv_order", "最多关注");
        // Sorted by followers, the list keeps all 12 courses. Only the first six are checked.
        lists(12, "Excel 函数与图表", "Photoshop 入门教程", "Python 编程基础", "PowerPoint 汇报演示", "Java 面向对象编程", "网页前端 HTML 与 CSS");
        pick("tv_order", "访问量");
        // Sorted by views, the first five stay the same and the sixth changes.
        lists(12, "Excel 函数与图表", "Photoshop 入门教程", "Python 编程基础", "PowerPoint 汇报演示", "Java 面向对象编程", "Illustrator 矢量插画");
    }

    @Test
    public void aCareerPlanListsItsCompulsoryAndOptionalCoursesAndOpensThem() {
        openCourseTab();
        phone.tap("rb_professional");
        phone.tap("数据分析员");
        phone.waitForView("用 Excel 与 Python 处理数据", 5);
        assertEquals("ProfessionalCoursePlateActivity", phone.current().getClass().getSimpleName());
        // Both compulsory courses are drawn in tv_item_course_describe views, which is how the
        // plan screen lists them.
        assertEquals("tv_item_course_describe", phone.app.getResources().getResourceEntryName(phone.find("Excel 函数与图表").getId()));
        assertEquals("tv_item_course_describe", phone.app.getResources().getResourceEntryName(phone.find("Python 编程基础").getId()));
        phone.tap("tv_class_optional");
        phone.tap("Python 小课：十分钟写爬虫");
        phone.waitFor(1);
        Activity player = phone.current();
        // An optional micro-course opens VideoMiniActivity instead of VideoActivity, with id 1004.
        assertEquals("VideoMiniActivity", player.getClass().getSimpleName());
        assertEquals("1004", player.getIntent().getStringExtra("courseId"));
    }

    @Test
    public void courseListsHideTheFiltersOfTheHotListAndFilterAMajor() {
        phone.open("CourseActivity", new Intent().putExtra("class_id", "4").putExtra("classifyName", "热门课程"));
        phone.waitFor(1);
        // class_id 4 is the hot list, which shows no ll_group filter bar.
        assertEquals(null, phone.find("ll_group"));
        lists(12, "Excel 函数与图表", "Photoshop 入门教程", "Python 编程基础");
        phone.open("CourseActivity", new Intent().putExtra("class_id", "6").putExtra("classifyName", "办公软件"));
        phone.waitFor(1);
        pick("tv_order", "访问量");
        // class_id 6 is a major of 4 courses, sorted here by views.
        lists(4, "Excel 函数与图表", "PowerPoint 汇报演示", "Access 数据库入门", "Outlook 邮件与日程");
        pick("tv_level", "入门");
        lists(2, "PowerPoint 汇报演示", "Outlook 邮件与日程");
        phone.tap("tv_keyword");
        phone.waitForView("Outlook", 5);
        phone.tap("Outlook");
        phone.tap("tv_confirm");
        phone.waitFor(1);
        lists(1, "Outlook 邮件与日程");
        // The chosen software's name is shown in tv_select_keyword.
        assertEquals("Outlook", ((android.widget.TextView) phone.find("tv_select_keyword")).getText().toString());
    }
}
