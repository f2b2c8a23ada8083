/*
 * Checks the study records shown on the home screen's study tab and on the older
 * StudyRecordActivity. It feeds them rows written straight into the app's learning_progress table
 * and records posted to the server with Seed.post. Each test starts from an empty table, adds
 * device rows with watched, may sign in, then reads the count text and the list's ArticleEntity
 * items. Signed in, a newer server record replaces the device record of its course, and a device
 * record the server lacks is dropped. Signed out, only device rows count.
 */
package com.fenrorex.app51zxw.study;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.comments.Seed;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The study tab: device records merged with the stand-in's, newest first; rows open the players. */
@RunWith(RobolectricTestRunner.class)
public class StudyRecordsTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /** The app's database connection is static and outlives a test: start from an empty table. */
    @Before
    public void empty() {
        new SqliteStore(phone.app).open().deleteWhere("learning_progress", "_id>0 or _id", new String[]{"0"});
    }

    /** A record the player leaves on the device (learningtype 0: not uploaded yet; 2: uploaded or from the server). */
    private void watched(String cid, String vid, String title, String time, int type) {
        // Each call opens its own store and closes it after the single insert.
        SqliteStore store = new SqliteStore(phone.app).open();
        ContentValues values = new ContentValues();
        values.put("itemId", vid);
        values.put("courseId", cid);
        values.put("itemTitle", title);
        values.put("itemTime", time);
        values.put("learningtype", type);
        store.insert2("learning_progress", "1", values);
        store.close();
    }

    private void signedInOnTheStudyTab() {
        phone.open("NewMainActivity", new Intent());
        phone.signIn("demo", "demo123");
        // Signing in can leave other screens above the home screen; they are finished until
        // NewMainActivity is current again.
        while (!phone.current().getClass().getSimpleName().equals("NewMainActivity")) {
            phone.current().finish();
            phone.waitFor(0.3);
        }
    }

    private String count() {
        // The text view that states the number of records on the study tab.
        return ((TextView) phone.find("tv_record_num")).getText().toString();
    }

    @Test
    public void aNewerServerRecordReplacesTheDevicesAndOneTheServerDroppedGoes() {
        // Both device rows are marked uploaded (type 2); afterwards the server holds only 50002
        // for course 1001 and nothing for 1003.
        watched("1001", "50001", "1-1 界面与工作区", "2026-12-01 08:00:00", 2);
        watched("1003", "50201", "旧记录", "2026-12-02 08:00:00", 2);
        signedInOnTheStudyTab();
        Seed.post(phone, "/LearnRecord/UpdateUserSingleLearnRecord", "Uid", "10001", "Vid", "50002",
                "ViewTime", "2026-12-05 10:00:00", "VideoTimePoint", "12");
        // lin3 is the tap target that opens the study tab.
        phone.tap("lin3");
        phone.waitFor(2);
        // One record is left: 1003's, which the server lacks, is dropped, and 1001's is replaced
        // by the server's 50002.
        assertEquals("共1条学习记录", count());
        ListView list = (ListView) phone.find("lv_study_record");
        // Records start at position 1; item 0 is not a record.
        ArticleEntity record = (ArticleEntity) list.getItemAtPosition(1);
        // On these entities getAuthor carries the lesson id, getLevel the time point and
        // getCategory the course id.
        assertEquals("50002", record.getAuthor());
        assertEquals(12, record.getLevel());
        // The legacy record screen takes a newer server record the same way and opens it at its course.
        Seed.post(phone, "/LearnRecord/UpdateUserSingleLearnRecord", "Uid", "10001", "Vid", "50002",
                "ViewTime", "2026-12-06 10:00:00", "VideoTimePoint", "20");
        phone.open("StudyRecordActivity", new Intent());
        phone.waitFor(2);
        // Tapping the lesson title opens VideoActivity with that record's course and lesson ids.
        phone.tap("1-2 新建与保存文档");
        phone.waitFor(0.5);
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("1001", phone.current().getIntent().getStringExtra("courseId"));
        assertEquals("50002", phone.current().getIntent().getStringExtra("itemId"));
    }

    @Test
    public void signedOutTheTabListsOnlyTheDevicesRecords() {
        // Type 0 marks a row not yet uploaded. The server record for 50101 is not shown while
        // signed out.
        watched("1001", "50002", "1-2 新建与保存文档", "2026-12-10 09:00:00", 0);
        Seed.post(phone, "/LearnRecord/UpdateUserSingleLearnRecord", "Uid", "10001", "Vid", "50101",
                "ViewTime", "2026-12-11 10:00:00", "VideoTimePoint", "30");
        phone.open("NewMainActivity", new Intent());
        phone.tap("lin3");
        phone.waitFor(2);
        // One record, the device row; the server's record is left out.
        assertEquals("共1条学习记录", count());
    }

    @Test
    public void deviceAndServerRecordsMergeNewestFirstAndOpenThePlayer() {
        signedInOnTheStudyTab();
        Seed.post(phone, "/LearnRecord/UpdateUserSingleLearnRecord", "Uid", "10001", "Vid", "50101",
                "ViewTime", "2026-12-01 10:00:00", "VideoTimePoint", "30");
        // The device row's time is later than the server record's, so course 1001 sorts above
        // 1002.
        watched("1001", "50002", "1-2 新建与保存文档", "2026-12-10 09:00:00", 0);
        phone.tap("lin3");
        phone.waitFor(2);
        assertEquals("共2条学习记录", count());
        ListView list = (ListView) phone.find("lv_study_record");
        assertEquals("1001", ((ArticleEntity) list.getItemAtPosition(1)).getCategory());
        assertEquals("1002", ((ArticleEntity) list.getItemAtPosition(2)).getCategory());
        // The row is built from the adapter and its ll_study_record view clicked, which runs the
        // click handling the adapter sets on a row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.ll_study_record).performClick();
        phone.waitFor(0.5);
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        // The second row opens its own lesson, 50101.
        assertEquals("50101", phone.current().getIntent().getStringExtra("itemId"));
    }

    @Test
    public void theLegacyScreenUploadsADevicesRecordOnceAndDeletesItHereAndOnTheServer() {
        watched("1001", "50002", "1-2 新建与保存文档", "2026-12-10 09:00:00", 0);
        phone.signIn("demo", "demo123");
        phone.open("StudyRecordActivity", new Intent());
        phone.waitFor(2);
        // Opening the legacy screen while signed in turns the row's learningtype from 0 to 2;
        // try-with-resources closes the cursor.
        try (Cursor c = new SqliteStore(phone.app).open().queryByString("learning_progress", "courseId", "1001")) {
            c.moveToFirst();
            assertEquals(2, c.getInt(c.getColumnIndex("learningtype")));
        }
        // Delete mode, then the row's check box, then the delete button.
        phone.tap("ib_top_delete");
        phone.tap("cb_delete");
        phone.tap("tv_delete");
        phone.open("StudyRecordActivity", new Intent());
        phone.waitFor(2);
        // After reopening, the empty view shows: the row is gone from the device, and, since this
        // screen also lists server records, from the server too.
        assertEquals(View.VISIBLE, phone.find("ll_local_no_content_templet").getVisibility());
    }
}
