/*
 * Checks that both ApiClient classes, the util singleton and the net one built on the application,
 * are answered by the test server. Each request gets a callback that stores its result in the
 * one-slot answer array. await polls that slot for up to 10 s on the phone's clock, so a test must
 * clear the slot before sending its next request.
 */
package com.fenrorex.app51zxw.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Each HTTP client of the app reaches the web API stand-in through the server setting. */
@RunWith(RobolectricTestRunner.class)
public class StandInClientsTest {
    private Phone phone;
    /**
     * A one-element array lets the anonymous callback and the lambda write the result; null means
     * no answer yet.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void start() {
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Polls 100 times at 0.1 s, at most 10 s, and fails with "no answer" if the slot is still
     * empty.
     */
    private void await() {
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            phone.waitFor(0.1);
        }
        assertNotNull("no answer", answer[0]);
    }

    /**
     * A success stores the JSON object. An error stores its message prefixed with "error: ", so
     * tests compare it as a string.
     */
    private com.fenrorex.app51zxw.util.ApiClient.ResultCallback keep() {
        return new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject rsp) {
                answer[0] = rsp;
            }

            @Override
            public void onError(String errMsg) {
                answer[0] = "error: " + errMsg;
            }
        };
    }

    @Test
    public void formPostSignsInAndASignedRefusalComesBackWithTheSiteMessage() {
        Map<String, String> map = new HashMap<>();
        map.put("userName", "demo");
        // The password goes as its lowercase MD5. The check code is the lowercase MD5 of user
        // name, password hash, a fixed text and the app's version name, joined in that order.
        map.put("userPw", AppUtils.md5Lower("demo123"));
        map.put("userSb", "");
        map.put("checkCode", AppUtils.md5Lower("demo" + AppUtils.md5Lower("demo123") + "run2020" + AppUtils.getVersionName()));
        com.fenrorex.app51zxw.util.ApiClient.getInstance().loginNew(map, keep());
        await();
        // The sign-in answer has reType 1 in its data object.
        assertEquals(1, ((JSONObject) answer[0]).getJSONObject("data").getIntValue("reType"));

        // The slot is cleared, so await waits for the second answer instead of returning at once.
        answer[0] = null;
        Map<String, String> oneKey = new HashMap<>();
        // An empty token is refused, and the site's message arrives through onError.
        oneKey.put("SdkToken", "");
        com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(
                "https://www.learnsite.example/login/api/AppOneKeyLogin/OneKeyLogin", oneKey, keep());
        await();
        assertEquals("error: 一键登录令牌无效", answer[0]);
    }

    @Test
    public void apacheClientPostsAPairToTheStandIn() {
        // Posts the pair courseId=1001, and stores a null result as the text "null", so await
        // still ends.
        new ApiClient(phone.app).asyncPostPair("https://appserv.courses.example/class_mes.asp", "courseId", "1001,",
                result -> answer[0] = result == null ? "null" : result);
        await();
        JSONObject json = JSON.parseObject((String) answer[0]);
        assertEquals(1, json.getJSONObject("status").getIntValue("succeed"));
    }
}
