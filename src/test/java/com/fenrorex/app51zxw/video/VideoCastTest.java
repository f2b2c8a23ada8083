package com.fenrorex.app51zxw.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the course player: the lesson goes to the stand-in TV once cached, and the TV's position is shown. */
@RunWith(RobolectricTestRunner.class)
public class VideoCastTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void theCoursePlayerCastsItsLesson() {
        phone.onWifi();
        phone.signIn("demo", "demo123");
        phone.open("VideoActivity", new Intent().putExtra("courseId", "1001").putExtra("itemId", "50002"));
        phone.waitFor(3);
        phone.tap("ibn_video_tv");
        phone.waitForView("Stand-in TV", 3);
        phone.tap("Stand-in TV");
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        phone.waitFor(2); // the lesson is cached, then handed to the TV, which plays it from the start
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.iv_video_background).getVisibility());
        assertEquals("04:35", ((TextView) phone.current().findViewById(R.id.time_total)).getText().toString());
        int at = CoursePlaybackTest.seconds(phone);
        assertTrue("from the TV's start: " + at, at <= 2);
        phone.waitFor(2);
        assertTrue(CoursePlaybackTest.seconds(phone) >= at + 1);
    }
}
