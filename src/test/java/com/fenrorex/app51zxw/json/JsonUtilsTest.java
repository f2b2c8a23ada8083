/*
 * Feeds JsonUtils a sample answer that has status, msg and data, and checks what each reader
 * returns, including the result for broken or incomplete input.
 */
package com.fenrorex.app51zxw.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every screen uses to read the site's answers. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    private static final String ANSWER =
            "{\"status\":{\"succeed\":\"1\"},\"msg\":\"ok\",\"data\":{\"mes\":\"hello\",\"list\":[{\"id\":7},{\"id\":8}]}}";

    @Test
    public void readsStatusDataAndArrays() throws Exception {
        assertEquals("1", JsonUtils.getSucceedStatus(ANSWER));
        assertEquals("hello", JsonUtils.getDataString(ANSWER, "mes"));
        assertEquals(8, JsonUtils.getDataObject(ANSWER, "list", 1).getInt("id"));
        // Index -1 returns an object that describes the array; its length is 2, one for each list
        // item.
        assertEquals(2, JsonUtils.getDataObject(ANSWER, "list", -1).getInt("length"));
        assertEquals("ok", JsonUtils.getString2(ANSWER, "msg"));
    }

    @Test
    public void brokenAnswersGiveNullOrEmpty() {
        // Text that is not JSON gives an empty status string. A missing key, an index past the
        // array's end (5 of 2) or a missing array gives null.
        assertEquals("", JsonUtils.getSucceedStatus("not json"));
        assertNull(JsonUtils.getDataString("{\"status\":{}}", "mes"));
        assertNull(JsonUtils.getDataObject(ANSWER, "list", 5));
        assertNull(JsonUtils.getDataArray(ANSWER, "missing"));
    }
}
