/*
 * Signs in as the teacher 李明 and works on comments that Seed posts as user 10001 on lesson 50002,
 * reached through the teacher zone of the Me page. One test replies with text and a picture,
 * likes, reports and then deletes the reply. The other checks refusals: an empty reply, a like
 * tapped twice, the hidden delete item on another user's comment, a report with no reason, and a
 * second report. menu() drives the latest PopupMenu by calling its item listener, and most steps
 * wait afterwards so the server's answer can arrive.
 */
package com.fenrorex.app51zxw.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** The teacher zone: a teacher answers, likes, reports and deletes comments on the teacher's courses. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCommentsTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /** Signs in as the teacher 李明 and opens a course's comments from the teacher zone of the Me page. */
    private void openCourseComments() {
        phone.signIn("李明", "teacher123");
        phone.open("MeActivity", new Intent());
        phone.tap("bt_personal_expert");
        phone.waitForView("Photoshop 入门教程", 3);
        phone.tap("Photoshop 入门教程");
        phone.waitFor(1);
    }

    /**
     * The popup is dismissed before its item is handled, so it does not cover the views tapped
     * next; the listener is still reached through the shadow, and the wait covers any request the
     * item starts.
     */
    private void menu(String what, int item) {
        phone.tap(what);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.dismiss();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        phone.waitFor(1);
    }

    @Test
    public void teacherRepliesWithAPictureLikesReportsAndDeletes() {
        Seed.comment(phone, "10001", "50002", "蒙版怎么用？");
        openCourseComments();
        assertNotNull(phone.find("蒙版怎么用？"));

        phone.tap("回复");
        Activity screen = phone.current();
        phone.tap("btn_chat_image");
        Uri picture = Uri.parse("content://media/picked/1.jpg");
        // The picked image is registered as a three-byte stream under a content URI. The screen
        // then receives a successful result for an image GET_CONTENT request carrying that URI, as
        // if the user had chosen it.
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(picture));
        phone.type("et_chat_input", "先建选区再加蒙版");
        phone.tap("发送");
        phone.waitFor(1.5);
        // The reply reads as the teacher's name with (讲师), then 回复, the commenter, the text, and
        // an [图片] marker for the picture.
        assertNotNull(phone.find("李明(讲师) 回复 demo : 先建选区再加蒙版 [图片]"));

        // One tap raises tv_like_num to 1; the second test shows that a second tap takes it back
        // to empty text, not to 0.
        phone.tap("tv_like_num");
        phone.waitFor(1);
        assertEquals("1", ((TextView) phone.find("tv_like_num")).getText().toString());

        menu("iv_report", R.id.menu_report_text);
        phone.tap("人身攻击");
        phone.tap("提交");
        phone.waitFor(1);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

        // Opening the reply and tapping its image shows a dialog window; back closes the dialog
        // and iv_replay_close closes the reply view.
        phone.tap("李明(讲师) 回复 demo : 先建选区再加蒙版 [图片]");
        phone.waitFor(1);
        phone.tap("img1");
        assertTrue(phone.screen().contains("window: dialog"));
        phone.back();
        phone.tap("iv_replay_close");

        // The teacher's own reply offers delete; after it is removed, the original comment
        // remains.
        menu("iv_replay_more1", R.id.menu_report_delete);
        assertNull(phone.find("李明(讲师) 回复 demo : 先建选区再加蒙版 [图片]"));
        assertNotNull(phone.find("蒙版怎么用？"));
    }

    @Test
    public void emptyReplyRefusedLikeTogglesReportOnceAndOthersCommentsCannotBeDeleted() {
        Seed.comment(phone, "10001", "50002", "字幕有错别字");
        openCourseComments();
        phone.tap("回复");
        phone.tap("发送");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        phone.tap("tv_like_num");
        phone.waitFor(1);
        phone.tap("tv_like_num");
        phone.waitFor(1);
        assertEquals("", ((TextView) phone.find("tv_like_num")).getText().toString());

        phone.tap("iv_report");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // On another user's comment, the report menu hides the delete item.
        assertFalse(menu.getMenu().findItem(R.id.menu_report_delete).isVisible());
        menu.dismiss();
        // Submitting with no reason chosen does nothing
        menu("iv_report", R.id.menu_report_text);
        phone.tap("提交");
        // back closes the reason list that was left open, before the two real reports.
        phone.back();
        // The same comment is reported twice with a reason; the second submit answers with the
        // already-reported toast.
        for (int i = 0; i < 2; i++) {
            menu("iv_report", R.id.menu_report_text);
            phone.tap("虚假谣言");
            phone.tap("提交");
            phone.waitFor(1);
        }
        assertEquals("您已举报过该评论", ShadowToast.getTextOfLatestToast());

        // A touch above the input drops the reply: the text goes out as a comment and shows at once
        phone.tap("回复");
        phone.type("et_chat_input", "已更正，谢谢");
        // The touch handler then sees the edit box as focused, and the touch at y 0 lies above it.
        shadowOf(phone.current()).setCurrentFocus(phone.find("et_chat_input")); // the window's focus, as on a phone
        long now = SystemClock.uptimeMillis();
        phone.current().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        phone.tap("发送");
        phone.waitFor(1);
        assertNotNull(phone.find("已更正，谢谢"));
    }
}
