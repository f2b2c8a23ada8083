/*
 * Tops up V-coins and checks that coins arrive only for a payment the server confirms, and only
 * once. @Before signs in as demo. openTopUp() waits for the product list, payWithAlipay() picks
 * Alipay and returns the pay button's toast, and vcoins() reads the V-coin half of the server
 * balance. Orders start unpaid, and onPaySuccess is called by reflection with an Alipay-shaped
 * result to drive the confirmation path. The discount window is set through the server's catalogue
 * entry.
 */
package com.fenrorex.app51zxw.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The V-coin top-up screen; billing answers unpaid (the Alipay stand-in cancels). */
@RunWith(RobolectricTestRunner.class)
public class VCoinTopUpTest {
    private final Phone phone = new Phone();

    @Before
    public void signIn() {
        phone.signIn("demo", "demo123");
    }

    @After
    public void stop() {
        phone.stop();
    }

    private void openTopUp() {
        phone.open("PrepaidVCoinActivity", new Intent());
        // Each product is labelled with its price and coins on two lines, and this one must appear
        // within five seconds.
        phone.waitForView("68元\n75V", 5);
    }

    private String payWithAlipay() {
        phone.tap("支付宝");
        return phone.toastAfter(() -> phone.tap("btn_prepaid_vcoin"));
    }

    private int vcoins() {
        return phone.server.balance("demo")[1];
    }

    @Test
    public void aTopUpListsTheProductsAndEndsUnpaid() {
        openTopUp();
        phone.tap("68元\n75V");
        // Choosing a product sets the pay button to its price.
        assertEquals("确认充值68元", ((TextView) phone.find("btn_prepaid_vcoin")).getText().toString());
        assertEquals("支付已取消", payWithAlipay());
        JSONObject order = phone.server.orders("demo").get(0);
        assertEquals("68", order.getString("amount"));
        assertFalse(order.getBooleanValue("paid"));
        // An unpaid order leaves demo with its starting 20 V-coins and no top-up records.
        assertEquals(20, vcoins());
        phone.tap("充值记录");
        phone.waitForView("您当前账号还没有充值V币的记录。", 5);
    }

    /** Alipay's "paid" is checked with the server: credited only once the platform confirms it, and only once. */
    @Test
    public void onlyAConfirmedPaymentCreditsTheVCoinsAndOnlyOnce() {
        openTopUp();
        payWithAlipay();
        String no = phone.server.orders("demo").get(0).getString("no");
        // Worked numbers: the credit checked at the end is 32 V-coins, although this string claims
        // a total of 30.
        String alipay = "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"30\"}}";
        ClassParameter result = ClassParameter.from(String.class, alipay);
        ReflectionHelpers.callInstanceMethod(phone.current(), "onPaySuccess", result);
        phone.waitForView("订单未支付，支付平台未确认收款", 5);
        assertEquals(20, vcoins());
        phone.server.confirmPayment(no);
        ReflectionHelpers.callInstanceMethod(phone.current(), "onPaySuccess", result);
        // After confirmation, the next call credits the coins and shows success.
        phone.waitForView("支付成功", 5);
        // Repeating the same result must not credit again, so the balance ends at 20 + 32.
        ReflectionHelpers.callInstanceMethod(phone.current(), "onPaySuccess", result);
        phone.waitFor(1);
        assertEquals(20 + 32, vcoins());
    }

    @Test
    public void theDiscountShowsOnlyWithinItsWindowAndSetsThePrice() {
        JSONObject discount = (JSONObject) phone.server.catalogue("discount");
        // An end time in the past hides the discount entry, and a far-future one shows it.
        discount.put("endTime", "2020-12-31 23:59:59");
        openTopUp();
        phone.waitFor(1);
        assertNull(phone.find("点击参与优惠活动 >"));
        phone.back();
        discount.put("endTime", "2099-12-31 23:59:59");
        openTopUp();
        phone.waitForView("点击参与优惠活动 >", 5);
        phone.tap("点击参与优惠活动 >");
        // Inside the discount, 100 yuan buys 125 coins, and the order is recorded at 100.
        phone.tap("100元\n125V");
        assertEquals("确认充值100元", ((TextView) phone.find("btn_prepaid_vcoin")).getText().toString());
        payWithAlipay();
        assertEquals("100", phone.server.orders("demo").get(0).getString("amount"));
    }

    /** The screen's receiver is for WeChat's channel switch: a WeChat "pay_ok" is no failure. */
    @Test
    public void aWeChatPaySuccessIsNotShownAsAFailure() {
        openTopUp();
        // A pay_ok broadcast raises no toast, so the screen does not report it as a failure.
        assertNull(phone.toastAfter(() -> phone.app.sendBroadcast(new Intent("pay_ok"))));
    }
}
