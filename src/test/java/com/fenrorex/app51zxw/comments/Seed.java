package com.fenrorex.app51zxw.comments;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.Phone;
import com.fenrorex.app51zxw.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

/** Puts data on the stand-in through its web API, as another user's phone would. */
public final class Seed {
    private Seed() {
    }

    /** Posts the signed request (key, value, ...) and returns the stand-in's answer. */
    public static JSONObject post(Phone phone, String path, Object... kv) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        JSONObject[] answer = new JSONObject[1];
        ApiClient.getInstance().postSigned("https://webapi.example" + path, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public void onError(String message) {
                answer[0] = JSONObject.parseObject("{\"success\":false}").fluentPut("msg", message);
            }
        });
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            phone.waitFor(0.1);
        }
        return answer[0];
    }

    /** A comment of user uid on lesson vid; returns its id. */
    public static String comment(Phone phone, String uid, String vid, String text) {
        return post(phone, "/Remark/AddNewRemark", "Uid", uid, "Vid", vid, "Content", text, "RemarkType", "0")
                .getJSONObject("remark").getString("Remarkid");
    }

    /** A note of user uid on lesson vid at the given second; returns its id. */
    public static String note(Phone phone, String uid, String vid, String text, double second) {
        return post(phone, "/CourseNote/AddCourseNote", "Uid", uid, "Articleid", vid, "NoteContent", text, "NoteType", "0",
                "TimePoint", String.valueOf(second)).getJSONObject("note").getString("Id");
    }
}
