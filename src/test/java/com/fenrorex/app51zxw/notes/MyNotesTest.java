/*
 * Tests the notes screens for demo: a course's note list, searching it, a note's detail, deleting
 * notes and playing from a note. Notes are seeded on the test server with Seed.note from user id,
 * item id, text and point in seconds. MyNoteActivity is then opened and the Photoshop course
 * picked. rows counts data rows through the adapter wrapped by the list's HeaderViewListAdapter,
 * so header and footer views are not counted. The h2000dp screen is used where a whole page of
 * rows must be laid out to be found.
 */
package com.fenrorex.app51zxw.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.comments.Seed;
import com.fenrorex.app51zxw.database.SqliteStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** My notes: a course's notes, searching them, a note's detail, deleting, and playing at a note's point. */
@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private int rows() {
        return ((HeaderViewListAdapter) ((ListView) phone.find("ll_note_list")).getAdapter()).getWrappedAdapter().getCount();
    }

    private void openCourseNotes() {
        phone.open("MyNoteActivity", new Intent());
        phone.tap("Photoshop 入门教程");
        phone.waitFor(1);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aNoteFoundBySearchIsEditedAndPlaysItsLessonAtItsPoint() {
        phone.signIn("demo", "demo123");
        // Two of the three note texts contain the search word used below.
        Seed.note(phone, "10001", "50002", "图层要先解锁", 75.5);
        Seed.note(phone, "10001", "50003", "Ctrl+J 复制图层", 30);
        Seed.note(phone, "10001", "50001", "界面可以自定义", 10);
        openCourseNotes();
        assertEquals(3, rows());

        phone.tap("iv_top_search");
        phone.type("search_edit", "图层");
        phone.tap("搜索");
        phone.waitFor(1);
        // The result count reads ",共2条" and the list narrows to those two notes.
        assertEquals(",共2条", ((TextView) phone.find("tv_result_num")).getText().toString());
        assertEquals(2, rows());

        // Tapping a note opens its detail with the text in an editor. The edited text is saved as
        // important, and note 1 on the server then holds it.
        phone.tap("图层要先解锁");
        phone.waitFor(1);
        assertEquals("图层要先解锁", ((EditText) phone.find("et_note")).getText().toString());
        phone.type("et_note", "图层要先解锁再移动");
        phone.tap("重点");
        phone.tap("保存");
        phone.waitFor(1);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("图层要先解锁再移动", Seed.post(phone, "/CourseNote/QueryCourseNotesSingle", "Uid", "10001", "Nid", "1")
                .getJSONObject("note").getString("NoteContent"));

        // The play button opens VideoActivity with the note's course 1001, item 50002 and point
        // 75.5 s.
        phone.tap("iv_note_play");
        Intent player = phone.current().getIntent();
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("1001", player.getStringExtra("courseId"));
        assertEquals("50002", player.getStringExtra("itemId"));
        assertEquals(75.5f, player.getFloatExtra("videoPoint", 0), 0.001);
    }

    @Test
    public void searchRefusesEmptyShortAndLongWordsAndAPastWordSearchesAgain() {
        phone.signIn("demo", "demo123");
        Seed.note(phone, "10001", "50002", "图层要先解锁", 75.5);
        // The search page takes the course id as an int extra.
        phone.open("NoteSearchActivity", new Intent().putExtra("courseId", 1001));
        // An empty word, a one-character word and an eleven-character word are each refused with a
        // toast, and no result count appears.
        phone.tap("搜索");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        phone.type("search_edit", "图");
        phone.tap("搜索");
        assertEquals("搜索内容不能少于2个字", ShadowToast.getTextOfLatestToast());
        phone.type("search_edit", "一二三四五六七八九十一");
        phone.tap("搜索");
        assertEquals("搜索内容不能多于10个字", ShadowToast.getTextOfLatestToast());
        assertNull(phone.find("tv_result_num"));

        phone.type("search_edit", "解锁");
        phone.tap("搜索");
        phone.waitFor(1);
        // The past word shows as a tap target; tapping it repeats the search, which finds the one
        // note.
        phone.tap("解锁");
        phone.waitFor(1);
        assertEquals(1, rows());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void tenAPageDeletingTakesTheOfflineCopyAndTheLastDeleteClosesTheList() {
        phone.signIn("demo", "demo123");
        // Eleven notes, the first on item 50005 and the rest on 50001. A page holds ten, so the
        // list first shows 10.
        for (int i = 0; i < 11; i++) {
            Seed.note(phone, "10001", i == 0 ? "50005" : "50001", "笔记" + i, i);
        }
        // A local offline_note row for lesson 1-1 is stored; the check below shows that deleting
        // the course's notes removes it too.
        SqliteStore store = new SqliteStore(phone.app).open();
        ContentValues row = new ContentValues();
        row.put("itemTitle", "1-1 界面与工作区");
        row.put("general", "离线笔记");
        store.insert2("offline_note", "1", row);
        openCourseNotes();
        assertEquals(10, rows());

        // Select-all deletes the ten loaded notes. The list then loads the remaining one, polled
        // for up to 10 s until one row is left.
        phone.tap("iv_edit");
        phone.tap("全选");
        phone.tap("删除");
        for (int i = 0; i < 100 && rows() != 1; i++) {
            phone.waitFor(0.1);
        }
        assertEquals(1, rows());
        assertEquals("1", ((TextView) phone.find("tv_note_num")).getText().toString());
        Cursor offline = store.queryByString("offline_note", "itemTitle", "1-1 界面与工作区");
        assertEquals(0, offline.getCount());
        offline.close();

        // After leaving edit mode, a long press on the last note's row opens its popup menu, and
        // the delete item is called through its listener.
        phone.tap("完成");
        ((View) phone.find("笔记0").getParent()).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.dismiss();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        phone.waitFor(1.5);
        // Once the last note is gone, MyNoteActivity is back on top showing its empty message.
        assertEquals("MyNoteActivity", phone.current().getClass().getSimpleName());
        assertNotNull(phone.find("还没有笔记，在课程播放页可以记笔记"));
    }
}
