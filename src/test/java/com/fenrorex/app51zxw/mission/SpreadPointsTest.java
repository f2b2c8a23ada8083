/*
 * Tests the spread-points screens for demo: the points total, the follower records and sharing the
 * poster. follow calls the test server's SpreadScan endpoint over HTTP with demo's user id and a
 * follower openid, as a scan of the QR code would. The tests then open SpreadPointActivity or
 * SpreadRecordActivity and read what they show. Sharing is checked through the intents the app
 * sent outside, kept in phone.outside.
 */
package com.fenrorex.app51zxw.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.app51zxw.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** Spreading the app; each new WeChat follower brought by the user's QR code earns 5 points. */
@RunWith(RobolectricTestRunner.class)
public class SpreadPointsTest {
    private final Phone phone = new Phone();

    @Before
    public void signIn() {
        phone.signIn("demo", "demo123");
    }

    @After
    public void stop() {
        phone.stop();
    }

    /** WeChat's side: a WeChat user follows through demo's spread QR code. */
    private void follow(String openid) throws Exception {
        // The scan URL carries demo's user id from the server's account record together with the
        // openid. The body is read fully so the request has completed before the test goes on.
        String uid = phone.server.account("demo").getString("userId");
        try (InputStream in = new URL("http://127.0.0.1:" + phone.server.port() + "/WxMpFuns/SpreadScan?uid=" + uid
                + "&openid=" + openid).openStream()) {
            in.readAllBytes();
        }
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void followersShowInTheUsersSpreadRecords() throws Exception {
        // wx-a scans twice: only 2 distinct followers earn points, 2 × 5 = 10. All three scans are
        // still listed, with the repeat marked invalid.
        follow("wx-a");
        follow("wx-b");
        follow("wx-a");
        phone.open("SpreadPointActivity", new Intent());
        // Polls at most 50 times at 0.1 s until the total has been filled in.
        for (int i = 0; i < 50 && text("tv_total_point").isEmpty(); i++) {
            phone.waitFor(0.1);
        }
        assertEquals("10", text("tv_total_point"));
        phone.waitForView("demo", 5);
        phone.tap("我的宣传记录 >");
        phone.waitForView("wx-b", 5);
        assertEquals(3, ((RecyclerView) phone.find("rv_valid")).getAdapter().getItemCount());
        assertNotNull(phone.find("无效"));
        // The 10 points reach the balance: 200 + 10 = 210.
        assertEquals(210, phone.server.balance("demo")[0]);
    }

    @Test
    public void thePosterIsSharedAsAPicture() throws Exception {
        phone.open("SpreadPointActivity", new Intent());
        phone.waitFor(2);
        phone.tap("iv_share_button");
        // The share card holds the QR code as a bitmap. The WeChat friend choice only toasts when
        // WeChat is missing.
        ImageView card = (ImageView) phone.waitForView("iv_qrcode", 5);
        assertNotNull(((BitmapDrawable) card.getDrawable()).getBitmap());
        assertEquals("请先安装微信", phone.toastAfter(() -> phone.tap("微信好友")));
        phone.tap("iv_share_button");
        phone.waitForView("更多", 5);
        phone.tap("更多");
        // The last outside intent is a chooser. Its wrapped intent carries the poster as a content
        // Uri on the media authority, and that Uri must decode back into a bitmap.
        Intent shared = phone.outside.get(phone.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", picture.getAuthority());
        try (InputStream in = phone.app.getContentResolver().openInputStream(picture)) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void noRecordsSaySo() {
        // With no scans recorded, the record screen shows its empty message.
        phone.open("SpreadRecordActivity", new Intent());
        phone.waitForView("暂无宣传记录，分享你的推广海报，好友扫码关注后可获得积分", 5);
    }
}
