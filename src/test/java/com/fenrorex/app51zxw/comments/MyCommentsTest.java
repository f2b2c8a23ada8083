/*
 * Tests the signed-in user's comment screens. Seed posts comments through the web API as user
 * 10001, and the tests then open the list of commented courses or one course's comment list. They
 * check the rows, deletion through the long-press menu, the count in tv_note_num, paging by a
 * footer and the tab for replies to me. rows() counts only data rows, because it unwraps the
 * HeaderViewListAdapter that holds the footer.
 */
package com.fenrorex.app51zxw.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** My comments: the courses I commented on, their comments, deleting one, and opening the player. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * The cast assumes the list has a header or footer; without one, the adapter is not a
     * HeaderViewListAdapter and the cast fails.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void commentsPerCourseDeleteOneAndOpenThePlayerAtItsLesson() {
        phone.signIn("demo", "demo123");
        Seed.comment(phone, "10001", "50002", "保存格式讲得清楚");
        Seed.comment(phone, "10001", "50003", "这一节有点快");
        phone.open("MyCommentsActivity", new Intent());
        phone.tap("Photoshop 入门教程");
        phone.waitForView("这一节有点快", 3);

        ListView list = (ListView) phone.find("ll_comment_list");
        View row = (View) phone.find("这一节有点快").getParent();
        // The long-press listener is called directly with the row's position, as a real long press
        // would call it, and the delete item is then sent to the popup's click listener.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        // The delete has already started by the time the popup is dismissed, and the wait lets its
        // answer arrive before the checks.
        menu.dismiss();
        phone.waitFor(1);
        assertNull(phone.find("这一节有点快"));
        assertEquals(1, rows(list));

        // Back returns to the course list, whose count must now read 1 after the delete.
        phone.back();
        phone.waitFor(1);
        assertEquals("MyCommentsActivity", phone.current().getClass().getSimpleName());
        assertEquals("1", ((TextView) phone.find("tv_note_num")).getText().toString());

        phone.tap("Photoshop 入门教程");
        phone.waitForView("保存格式讲得清楚", 3);
        // A comment opens the player at the lesson it was written on: course 1001, item 50002.
        phone.tap("保存格式讲得清楚");
        assertEquals("VideoActivity", phone.current().getClass().getSimpleName());
        assertEquals("1001", phone.current().getIntent().getStringExtra("courseId"));
        assertEquals("50002", phone.current().getIntent().getStringExtra("itemId"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void tenAPageUntilTheLastAndTabsFilterRepliesToMe() {
        phone.signIn("demo", "demo123");
        // The first comment's id is kept so that user 10002 can answer it: RemarkType 1, together
        // with BelongId and AtUid 10001, makes a reply to user 10001.
        String first = Seed.comment(phone, "10001", "50001", "第0条");
        for (int i = 1; i < 12; i++) {
            Seed.comment(phone, "10001", "50001", "第" + i + "条");
        }
        Seed.post(phone, "/Remark/AddNewRemark", "Uid", "10002", "Vid", "50001", "Content", "多练习", "RemarkType", "1",
                "BelongId", first, "AtUid", "10001");
        phone.open("MyCommentListActivity", new Intent().putExtra("courseId", "1001").putExtra("courseName", "Photoshop 入门教程"));
        phone.waitFor(1);
        ListView list = (ListView) phone.find("ll_comment_list");
        // The 12 own comments and the 1 reply make 13 in tv_note_num, but the first page shows
        // only 10. The footer then loads the other 3 and disappears.
        assertEquals(10, rows(list));
        assertEquals("13", ((TextView) phone.find("tv_note_num")).getText().toString());

        phone.tap("查看更多");
        phone.waitFor(1);
        assertEquals(13, rows(list));
        assertNull(phone.find("查看更多"));

        // The replies-to-me tab holds only 李明's reply, laid out as name, 回复, 我, then the text.
        phone.tap("回复我的");
        phone.waitFor(1);
        assertEquals(1, rows(list));
        assertNotNull(phone.find(" 李明  回复  我 : 多练习"));
    }
}
