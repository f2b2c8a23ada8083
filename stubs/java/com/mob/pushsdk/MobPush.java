// Stand-in for the MobPush SDK's MobPush (the real SDK is not served by Maven Central, and its push server is a host
// service): keeps the device's tags and alias in memory (TAGS, ALIAS) and records each call in CALLS; nothing is sent
// and no push ever arrives. The registration id is REGISTRATION_ID, answered through the callback on the main looper.
package com.mob.pushsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MobPush {

    public static final String REGISTRATION_ID = "mobpush-standin-registration-id";
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    public static final Set<String> TAGS = Collections.synchronizedSet(new LinkedHashSet<String>());
    public static volatile String ALIAS;

    public static void addTags(String[] tags) {
        CALLS.add("addTags " + Arrays.toString(tags));
        TAGS.addAll(Arrays.asList(tags));
    }

    public static void deleteTags(String[] tags) {
        CALLS.add("deleteTags " + Arrays.toString(tags));
        TAGS.removeAll(Arrays.asList(tags));
    }

    public static void cleanTags() {
        CALLS.add("cleanTags");
        TAGS.clear();
    }

    public static void setAlias(String alias) {
        CALLS.add("setAlias " + alias);
        ALIAS = alias;
    }

    public static void deleteAlias() {
        CALLS.add("deleteAlias");
        ALIAS = null;
    }

    /** Recorded only. */
    public static void controlSCA(boolean enable) {
        CALLS.add("controlSCA " + enable);
    }

    public static void getRegistrationId(final MobPushCallback<String> callback) {
        CALLS.add("getRegistrationId");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(REGISTRATION_ID);
            }
        });
    }
}
