/*
 * Walks the teacher sign-up path from TeacherGuideActivity through TeacherApplyGuideActivity to
 * TeacherApplicationActivity, tapping buttons by their visible text. One test sends a complete
 * form and then finds a second application refused with a toast. One feeds the form faults in the
 * order it checks them. One shows that a teacher account is stopped at the guide.
 */
package com.fenrorex.app51zxw.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The teacher application, from the guide through the form to the stand-in, and seen as sent afterwards. */
@RunWith(RobolectricTestRunner.class)
public class TeacherApplicationTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private void openForm() {
        phone.open("TeacherGuideActivity", new Intent());
        // Taps go by visible label, so changing a button's text breaks these tests.
        phone.tap("申请入驻");
        phone.waitFor(1);
        phone.tap("我要申请");
    }

    private void fill(String phoneNumber) {
        phone.type("et_name", "张三");
        phone.type("et_phone", phoneNumber);
        phone.type("et_mail", "zhangsan@example.com");
        phone.type("et_course", "Photoshop");
        phone.type("et_info", "五年设计工作经验");
    }

    private String submit() {
        phone.tap("提交申请");
        phone.waitFor(1);
        // The latest toast is returned, so each check relies on the submit raising a new one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anApplicationIsSentAndThenSeenAsSent() {
        phone.signIn("demo", "demo123");
        openForm();
        fill("13812345678");
        // cb_course must be ticked for the form to go through.
        phone.tap("cb_course");
        phone.tap("提交申请");
        phone.waitFor(1);
        assertTrue(phone.screen().contains("申请已提交"));
        phone.back();
        phone.waitFor(1);
        assertEquals("TeacherApplyGuideActivity", phone.current().getClass().getSimpleName());
        phone.tap("我要申请");
        // The guide now refuses a second application with a toast instead of opening the form.
        assertEquals("您已提交过讲师申请，请耐心等待审核如需帮助，请联系本站工作人员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormRefusesMissingFieldsTheUncheckedBoxAndAWrongPhone() {
        phone.signIn("demo", "demo123");
        openForm();
        // Each submit shows the first fault the form finds.
        assertEquals("请填写姓名", submit());
        phone.type("et_name", "   ");
        // A name of only spaces counts as missing.
        assertEquals("请填写姓名", submit());
        fill("");
        // With the other fields filled in, the empty phone number is the fault reported.
        assertEquals("请填写手机号码", submit());
        fill("1381234567");
        // A ten-digit number gets past the empty check, and the unticked box is reported before
        // the number's format.
        assertEquals("请确认已经发送试讲视频到对应邮箱", submit());
        phone.tap("cb_course");
        // With the box ticked, the ten-digit number is refused and the form stays open.
        assertEquals("请输入正确的手机号码", submit());
        assertEquals("TeacherApplicationActivity", phone.current().getClass().getSimpleName());
    }

    @Test
    public void aTeacherIsNotSentToTheApplication() {
        // A teacher account is signed in, so the guide stops at its toast.
        phone.signIn("李明", "teacher123");
        phone.open("TeacherGuideActivity", new Intent());
        phone.tap("申请入驻");
        assertEquals("您已是讲师身份，讲师中心需在电脑端操作。如需帮助，请联系本站工作人员", ShadowToast.getTextOfLatestToast());
        assertEquals("TeacherGuideActivity", phone.current().getClass().getSimpleName());
    }
}
