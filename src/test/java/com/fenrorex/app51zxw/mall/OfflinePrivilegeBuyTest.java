/*
 * Buys offline-viewing permission for course 1002 and checks that only a server-confirmed payment
 * grants it. @Before signs in as demo, puts the phone on Wi-Fi and grants READ_PHONE_STATE. It
 * then goes from the course's cache tab to the buy screen listing three videos. payWithAlipay()
 * chooses Alipay and returns the toast from the pay button, after which the order sits unpaid on
 * the server.
 */
package com.fenrorex.app51zxw.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Buying offline permission for course 1002 from its cache tab; billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePrivilegeBuyTest {
    private final Phone phone = new Phone();

    @Before
    public void openBuyScreen() {
        phone.signIn("demo", "demo123");
        phone.onWifi();
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone.open("VideoActivity", new Intent().putExtra("courseId", "1002"));
        phone.waitFor(2);
        phone.tap("tv_video_cache");
        phone.waitForView("btn_buy_v_money", 5);
        phone.tap("btn_buy_v_money");
        phone.waitForView("共3节视频", 5);
    }

    @After
    public void stop() {
        phone.stop();
    }

    private String payWithAlipay() {
        phone.tap("支付宝");
        return phone.toastAfter(() -> phone.tap("btn_offline_permissions_prepaid"));
    }

    @Test
    public void buyingEndsUnpaid() {
        assertEquals("支付已取消", payWithAlipay());
        // The first order of demo is the offline one just created; it is unpaid, and course 1002
        // stays off the offline list.
        JSONObject order = phone.server.orders("demo").get(0);
        assertEquals("offline", order.getString("kind"));
        assertFalse(order.getBooleanValue("paid"));
        assertFalse(phone.server.offlineCourses("demo").contains("1002"));
        assertEquals("OfflinePermissionsBuyActivity", phone.current().getClass().getSimpleName());
    }

    /** Alipay's "paid" is checked with the server, which grants the permission only for a confirmed payment. */
    @Test
    public void onlyAConfirmedPaymentGrantsThePermissionAndLeadsBackToTheCourse() {
        payWithAlipay();
        String no = phone.server.orders("demo").get(0).getString("no");
        // The JSON has the shape of an Alipay app-pay response and carries the server's order
        // number, which is what gets checked with the server.
        ClassParameter result = ClassParameter.from(String.class,
                "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"30\"}}");
        // Called through ReflectionHelpers so the test can report success with no real payment
        // behind it.
        ReflectionHelpers.callInstanceMethod(phone.current(), "onPaySuccess", result);
        // Before confirmation the server reports the order unpaid, and the screen says so.
        phone.waitForView("订单未支付，支付平台未确认收款", 5);
        assertFalse(phone.server.offlineCourses("demo").contains("1002"));
        // Once the test server marks the order paid, the same result grants the permission.
        phone.server.confirmPayment(no);
        ReflectionHelpers.callInstanceMethod(phone.current(), "onPaySuccess", result);
        phone.waitFor(1);
        assertTrue(phone.server.offlineCourses("demo").contains("1002"));
        phone.tap("确定");
        // 确定 leads to the course screen with personalPurchaseRecords set and courseId 1002.
        assertTrue(phone.current().getIntent().getBooleanExtra("personalPurchaseRecords", false));
        assertEquals("1002", phone.current().getIntent().getStringExtra("courseId"));
    }

    @Test
    public void payingOnTheWebOpensTheUnpaidOrderPage() {
        phone.tap("网页支付");
        phone.tap("btn_offline_permissions_prepaid");
        phone.waitFor(1);
        String no = phone.server.orders("demo").get(0).getString("no");
        // Web payment opens a page whose webURL ends with the pay/order path for the new order
        // number.
        assertTrue(phone.current().getIntent().getStringExtra("webURL").endsWith("/pay/order?no=" + no));
    }
}
