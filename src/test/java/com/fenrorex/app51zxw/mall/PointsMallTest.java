/*
 * Exchanges points in the mall for V-coins and for courses, then checks the balances the server
 * holds. phone.server.balance returns points first and V-coins second. @Before signs in as demo
 * and opens the mall once its course list has loaded. text() reads a TextView's text by id.
 */
package com.fenrorex.app51zxw.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The points mall (demo: 200 points, 20 V-coins, course 1001 already exchanged). */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {
    private final Phone phone = new Phone();

    @Before
    public void openMall() {
        phone.signIn("demo", "demo123");
        phone.open("MallActivity", new Intent());
        phone.waitForView("Excel 函数与图表", 5);
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void exchangingPointsForACourseChangesTheBalanceAndShowsInTheHistory() {
        phone.tap("new_course_buy3");
        phone.tap("确认申请");
        phone.waitForView("兑换成功，已开通《Excel 函数与图表》的离线缓存权限", 5);
        phone.tap("确认");
        phone.waitFor(1);
        // Worked numbers: 200 points less the course's 80 leaves 120, shown on the points label
        // and held by the server.
        assertEquals("120积分 换 ", text("tv_point"));
        assertEquals(120, phone.server.balance("demo")[0]);
        phone.tap("tv_show_all_history");
        phone.waitForView("共 2 条兑换记录", 5);
        // The history row for this exchange shows -80 in its own tv_point, found through the row's
        // root view.
        assertEquals("-80", ((TextView) phone.find("Excel 函数与图表").getRootView().findViewById(
                com.fenrorex.app51zxw.R.id.tv_point)).getText().toString());
    }

    @Test
    public void anExchangeThePointsDoNotCoverIsRefused() {
        phone.type("et_num", "101");
        // Worked numbers: 200 points cover at most 100 V-coins, so 101 is refused and the toast
        // states the cap, which makes 2 points per V-coin.
        assertEquals("积分不足，当前最多可兑换100V币", phone.toastAfter(() -> phone.tap("tv_exchange_button")));
        phone.type("et_num", "50");
        // 50 V-coins cost 100 points, leaving 100 points and 70 V-coins, too few points for the
        // 120-point course.
        assertEquals("兑换成功，获得50V币", phone.toastAfter(() -> phone.tap("tv_exchange_button")));
        phone.tap("new_course_buy2");
        assertEquals("积分不足，兑换需要120积分", phone.toastAfter(() -> phone.tap("确认申请")));
        assertArrayEquals(new int[]{100, 70}, phone.server.balance("demo"));
    }

    @Test
    public void anOwnedCourseIsNotOfferedAgain() {
        // The owned course 1001 gives a toast and no confirmation dialog.
        assertEquals("您已拥有该套课程", phone.toastAfter(() -> phone.tap("new_course_buy1")));
        assertNull(phone.find("确认申请"));
    }

    @Test
    public void theCourseListFiltersByMajorAndExchangesToo() {
        // The course list screen takes the points balance as a string extra.
        phone.open("ExchangeCourseActivity", new Intent().putExtra("point", "200"));
        phone.waitForView("Photoshop 入门教程", 5);
        phone.tap("tv_change_type");
        phone.tap("办公软件");
        phone.waitFor(1);
        // Filtering by the 办公软件 major leaves one course in the list.
        assertEquals(1, ((android.widget.ListView) phone.find("lv_exchange")).getAdapter().getCount());
        phone.tap("兑换");
        phone.tap("确认申请");
        phone.waitForView("兑换成功", 5);
        // The exchange leaves 120 of the 200 points.
        assertEquals("120", text("tv_num"));
    }
}
