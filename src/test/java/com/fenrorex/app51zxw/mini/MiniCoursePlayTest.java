package com.fenrorex.app51zxw.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.database.SqliteStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A course list opens a micro course by its id; the page shows the course and plays its free first lesson. */
@RunWith(RobolectricTestRunner.class)
public class MiniCoursePlayTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.stop();
    }

    private String text(String id) {
        return String.valueOf(((TextView) phone.find(id)).getText());
    }

    @Test
    public void opensFromACourseListAndPlaysTheFreeLesson() {
        phone = new Phone();
        phone.onWifi();
        // The app's database connection outlives a test: no lesson is left to resume from an earlier one.
        new SqliteStore(phone.app).open().deleteWhere("learning_progress", "courseId", new String[]{"1004"});
        // CourseActivity, the search results and the teacher page open a micro course with its id only.
        phone.open("VideoMiniActivity", new Intent().putExtra("courseId", "1004"));
        phone.waitFor(2);
        assertEquals("Python 小课：十分钟写爬虫", text("tv_particulars_title"));
        assertEquals("张伟", text("tv_teacher_name"));
        assertEquals("3", text("tv_lesson_number"));
        assertEquals("发送第一个请求", text("tv_voideo_title"));
        assertEquals("05:20", text("time_total"));
        String at = text("time_current");
        phone.waitFor(2);
        assertNotEquals(at, text("time_current"));
    }
}
