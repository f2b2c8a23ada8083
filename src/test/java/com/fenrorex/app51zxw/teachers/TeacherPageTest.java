/*
 * Opens the search screen, taps the first teacher, and checks the teacher page's name, profile
 * text and course list. It then switches tabs to open a net class in WebViewActivity, and goes
 * back to open one of the teacher's courses in VideoActivity. The waits give the server's answers
 * time to fill the screens.
 */
package com.fenrorex.app51zxw.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.android.entity.UserContactEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A teacher's page, opened from the search page's teachers, shows that teacher's courses and net classes. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPageTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void teacherFromSearchShowsOwnCoursesAndNetClassesWhichOpen() {
        phone.open("NewSearchActivity", new Intent());
        phone.waitFor(1.5);
        phone.tap("iv_teacher1");
        phone.waitFor(1.5);
        assertEquals("李明", ((TextView) phone.find("tv_teacher_name")).getText().toString());
        assertEquals("十年平面设计经验，擅长 Photoshop 与版式设计。", ((TextView) phone.find("tv_teacher_about")).getText().toString());
        ListView courses = (ListView) phone.find("lv_course");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < courses.getCount(); i++) {
            // In this list a UserContactEntity's getEmail carries the course title.
            names.add(((UserContactEntity) courses.getItemAtPosition(i)).getEmail());
        }
        assertTrue(names.contains("Illustrator 矢量插画"));
        // A course from outside this teacher's list must be absent.
        assertFalse(names.contains("Excel 函数与图表"));

        phone.tap("进修");
        phone.tap("商业海报设计训练营");
        assertEquals("WebViewActivity", phone.current().getClass().getSimpleName());
        // The web page's URL carries the net class's id as nid.
        assertEquals("https://m.example/MobileWeb/NetClassDetails?nid=901", phone.current().getIntent().getStringExtra("webURL"));
        // Back returns to the teacher page, where the course row can be tapped.
        phone.back();

        phone.tap("Photoshop 入门教程");
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("1001", phone.current().getIntent().getStringExtra("courseId"));
    }
}
