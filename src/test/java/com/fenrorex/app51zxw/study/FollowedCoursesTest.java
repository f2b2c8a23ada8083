/*
 * Follows two courses for the demo user straight through the API, then checks the follows screen.
 * It lists them, opens a row in the player, and in edit mode deletes one. The deleted row is gone
 * both at once and after the screen is reopened. The table emptied before the test and the two
 * follow calls fix what the screen starts with.
 */
package com.fenrorex.app51zxw.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Follows: the courses followed at the stand-in are listed, a row opens the player, and one is unfollowed. */
@RunWith(RobolectricTestRunner.class)
public class FollowedCoursesTest {
    /**
     * JUnit makes a new instance for every test, so each test has its own Phone.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /** The app's database connection is static and outlives a test: start from an empty table. */
    @Before
    public void empty() {
        new SqliteStore(phone.app).open().deleteWhere("focus_on_msg", "_id>0 or _id", new String[]{"0"});
    }

    /** Follows the course through attention.asp, as the player's follow button does. */
    private void follow(String cid) {
        Map<String, String> params = new HashMap<>();
        // The uid matches the demo user who signs in before the follows are made.
        params.put("uid", "10001");
        params.put("mod", "1");
        params.put("courseId", cid);
        // A one-element array lets the anonymous callback set a flag the method reads, since
        // captured locals must be effectively final.
        boolean[] done = new boolean[1];
        ApiClient.getInstance().postForm("attention.asp", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Success and error both only end the wait.
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                done[0] = true;
            }
        });
        // Waits at most 50 × 0.1 s = 5 s, then goes on whether or not the call has answered.
        for (int i = 0; i < 50 && !done[0]; i++) {
            phone.waitFor(0.1);
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void followedCoursesListOpenAndUnfollow() {
        phone.signIn("demo", "demo123");
        follow("1001");
        follow("1003");
        phone.open("FocusOnPersonalCenter", new Intent());
        // Waiting for the second course's title makes sure the list has loaded before a row is
        // tapped.
        phone.waitForView("Excel 函数与图表", 3);
        phone.tap("Photoshop 入门教程");
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("1001", phone.current().getIntent().getStringExtra("courseId"));
        phone.current().finish();
        phone.waitFor(0.5);

        // In edit mode a row tap selects the row for tv_delete instead of opening the player.
        phone.tap("iv_edit");
        phone.tap("Excel 函数与图表");
        phone.tap("tv_delete");
        phone.waitFor(1);
        assertNull(phone.find("Excel 函数与图表"));
        phone.current().finish();
        // Reopening the screen shows the deletion held and was not only removed from the list on
        // screen.
        phone.open("FocusOnPersonalCenter", new Intent());
        phone.waitForView("Photoshop 入门教程", 3);
        assertNull(phone.find("Excel 函数与图表"));
    }
}
