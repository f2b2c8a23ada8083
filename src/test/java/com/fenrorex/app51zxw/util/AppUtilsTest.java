/*
 * Tests AppUtils and ApiClient without the Phone harness. Each test starts a StubServer and sets
 * the app.server system property to its address. It covers the two MD5 helpers, saving and
 * clearing the current user and session, and a request signed by postSigned that the server
 * accepts.
 */
package com.fenrorex.app51zxw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Digests, the signed-in user and session, and the request signature that the site checks. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private StubServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server take any free port, which port() then reads back.
        server = StubServer.start(0);
        System.setProperty("app.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // The property is cleared so it does not carry into other tests in the same JVM.
        System.clearProperty("app.server");
        server.stop();
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The MD5 digest of "abc", once in lower-case hex and once in upper-case hex, 32
        // characters each.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5Lower("abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppUtils.md5Upper("abc"));
    }

    @Test
    public void userAndSessionAreSavedLoadedAndCleared() {
        // Before anything is saved the user is null and the user id is an empty string.
        assertNull(AppUtils.getCurrentUser());
        assertEquals("", AppUtils.getUserId());
        User user = new User();
        user.setUserId("10001");
        user.setUserName("demo");
        // The saved password is the lower-case MD5 digest, not the plain text.
        user.setUserPw(AppUtils.md5Lower("demo123"));
        user.setUserVnum("20");
        AppUtils.saveCurrentUser(user);
        AppUtils.saveAppTpw("session-1");

        User loaded = AppUtils.getCurrentUser();
        assertEquals("demo", loaded.getUserName());
        assertEquals("20", loaded.getUserVnum());
        assertEquals("10001", AppUtils.getUserId());
        assertEquals("session-1", AppUtils.getAppTpw());

        // Saving null clears the session string as well as the user.
        AppUtils.saveCurrentUser(null);
        assertNull(AppUtils.getCurrentUser());
        assertEquals("", AppUtils.getAppTpw());
    }

    @Test
    public void signedRequestIsAcceptedBySite() {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", "10001");
        // The slot takes either the JSON reply or the error text; the error text then becomes the
        // assertion message.
        final Object[] answer = new Object[1];
        ApiClient.getInstance().postSigned("https://webapi.study-portal.example/Account/CheckUserNameEditChance", params,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject rsp) {
                        answer[0] = rsp;
                    }

                    @Override
                    public void onError(String errMsg) {
                        answer[0] = errMsg;
                    }
                });
        // A 10 s wall-clock limit; idling the main looper runs the callbacks posted to it.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof JSONObject);
        // postSigned adds api_Sign to the caller's own map.
        assertTrue(params.containsKey("api_Sign"));
    }
}
