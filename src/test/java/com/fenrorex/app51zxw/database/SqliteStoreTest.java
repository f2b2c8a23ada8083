/*
 * Checks the app's SQLite store on a database that Phone.freshDatabase resets before each test.
 * Two tests use SqliteStore directly, one for inserts, ordered and filtered queries, updates and
 * deletes, and one for the tables of the current schema. The upgrade tests write an older database
 * by hand under the name SelfStudyNets and set a lower version. They then open it through the
 * nested DatabaseHelper, reached by reflection, so the upgrade runs up to version 9.
 */
package com.fenrorex.app51zxw.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.robolectric.RuntimeEnvironment;

import com.fenrorex.app51zxw.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

/** The app's own database: the version 9 schema, its queries, and the upgrade from older versions. */
@RunWith(RobolectricTestRunner.class)
public class SqliteStoreTest {
    private Context context;

    @Before
    public void freshDatabase() {
        context = RuntimeEnvironment.getApplication();
        Phone.freshDatabase(context);
    }

    /**
     * The nested helper's constructor is not reachable from here, so setAccessible lifts the
     * access check. getWritableDatabase on the result then creates or upgrades the file, depending
     * on its stored version.
     */
    private SQLiteOpenHelper newHelper() throws Exception {
        Class<?> type = Class.forName("com.fenrorex.app51zxw.database.SqliteStore$DatabaseHelper");
        Constructor<?> constructor = type.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return (SQLiteOpenHelper) constructor.newInstance(context);
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void learnRecordsAreStoredQueriedOrderedAndDeleted() {
        SqliteStore store = new SqliteStore(context).open();
        for (int item = 1; item <= 3; item++) {
            ContentValues values = new ContentValues();
            // Only item 3 is marked mini. itemTime is never put, yet it reads back a fixed value
            // below, so the schema supplies a default.
            values.put("itemId", item);
            values.put("courseId", 1001);
            values.put("itemTitle", "lesson " + item);
            values.put("isMini", item == 3 ? 1 : 0);
            // insert2 returns the new row id, which is positive on success.
            assertTrue(store.insert2("learning_progress", null, values) > 0);
        }
        // Sorted by itemId in descending order, the first row is item 3.
        try (Cursor c = store.queryOrdered("learning_progress", "courseId", "1001", "itemId", "desc")) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("itemId")));
            assertEquals("2014-7-25", c.getString(c.getColumnIndexOrThrow("itemTime")));
        }
        ContentValues position = new ContentValues();
        position.put("videoPosition", 95);
        // updateWhere returns the number of rows changed. Only itemId 2 matches, and it is then
        // found again by its new videoPosition of 95.
        assertEquals(1, store.updateWhere("learning_progress", position, "itemId", new String[]{"2"}));
        try (Cursor c = store.queryByIntField("learning_progress", "videoPosition", 95)) {
            assertEquals(1, c.getCount());
        }
        // A value containing both kinds of quote must not break the query; it simply matches
        // nothing.
        try (Cursor c = store.queryByString("learning_progress", "itemTitle", "it's \"quoted\"")) {
            assertEquals(0, c.getCount());
        }
        // deleteWhere removes item 1, so a second delete of the same id changes 0 rows, and items
        // 2 and 3 remain.
        assertEquals(1, store.deleteWhere("learning_progress", "itemId", new String[]{"1"}));
        assertEquals(0, store.deleteWhereClause("learning_progress", "itemId", new String[]{"1"}));
        try (Cursor c = store.queryAll("learning_progress")) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void freshSchemaHoldsEveryTable() {
        SqliteStore store = new SqliteStore(context).open();
        // Each of the seven tables must exist and start empty; a query on a missing table would
        // throw an SQLiteException.
        for (String table : new String[]{"class_item", "user_set", "focus_on_msg", "being_download_msg",
                "complete_download_msg", "learning_progress", "offline_note"}) {
            try (Cursor c = store.queryAll(table)) {
                assertEquals(table, 0, c.getCount());
            }
        }
        // being_download_msg has an errormsg column but no isMini, and getColumnIndex gives -1 for
        // an absent column.
        try (Cursor c = store.querySortedTwo("being_download_msg", "courseid", "asc", "videoSerialNumber", "desc")) {
            assertEquals(-1, c.getColumnIndex("isMini"));
            assertTrue(c.getColumnIndex("errormsg") >= 0);
        }
    }

    @Test
    public void upgradeFromVersion8AddsTheMiniColumns() throws Exception {
        // A version 8 file with two bare tables and one row is written under the store's name and
        // closed, so the helper finds it and upgrades from 8.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("SelfStudyNets"), null);
        old.execSQL("create table learning_progress (_id integer primary key autoincrement, itemId int, courseId int)");
        old.execSQL("create table focus_on_msg (_id integer primary key autoincrement, courseId int)");
        old.execSQL("insert into learning_progress (itemId, courseId) values (5, 1001)");
        old.setVersion(8);
        old.close();
        // upgraded is cleared first, and the last assertion shows that the step from 8 to 9 leaves
        // it false.
        SqliteStore.upgraded = false;

        SQLiteDatabase db = newHelper().getWritableDatabase();
        assertEquals(9, db.getVersion());
        assertTrue(hasColumn(db, "learning_progress", "isMini"));
        assertTrue(hasColumn(db, "focus_on_msg", "isMini"));
        // The row that existed before the upgrade reads isMini 0 from the added column.
        try (Cursor c = db.rawQuery("select isMini from learning_progress where itemId=5", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        assertFalse(SqliteStore.upgraded);
        db.close();
    }

    @Test
    public void upgradeFromVersion5ToleratesAnExistingNoteTable() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("SelfStudyNets"), null);
        old.execSQL("create table learning_progress (_id integer primary key autoincrement, itemId int)");
        old.execSQL("create table focus_on_msg (_id integer primary key autoincrement, courseId int)");
        old.execSQL("create table complete_download_msg (_id integer primary key autoincrement, fileName text)");
        // offline_note already exists here. The upgrade from 5 must not fail on it, and it still
        // adds zid, isTop and courseid.
        old.execSQL("create table offline_note (_id integer primary key autoincrement, general text)");
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = newHelper().getWritableDatabase();
        assertEquals(9, db.getVersion());
        assertTrue(hasColumn(db, "learning_progress", "zid"));
        assertTrue(hasColumn(db, "learning_progress", "isTop"));
        assertTrue(hasColumn(db, "complete_download_msg", "courseid"));
        db.close();
    }
}
