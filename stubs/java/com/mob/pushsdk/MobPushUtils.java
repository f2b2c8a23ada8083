// Stand-in for the MobPush SDK's MobPushUtils (the real SDK is not served by Maven Central): parseMainPluginPushIntent
// reads the push payload that a notification click puts on the launch Intent. The stand-in takes the Intent's extras
// as that payload: one JSON object holding every extra (strings, numbers and booleans as they are, anything else as
// its text), in an array; an empty array when the Intent has no extras.
package com.mob.pushsdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobPushUtils {

    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        JSONArray payload = new JSONArray();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return payload;
        }
        JSONObject entry = new JSONObject();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            try {
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    entry.put(key, value);
                } else if (value != null) {
                    entry.put(key, String.valueOf(value));
                }
            } catch (JSONException e) {
                // a non-finite number: left out
            }
        }
        payload.put(entry);
        return payload;
    }
}
