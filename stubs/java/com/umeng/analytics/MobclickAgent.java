// Stand-in for the Umeng analytics SDK's MobclickAgent (the real SDK is not served by Maven Central, and its
// collection server is a host service): records each call in memory, in CALLS, as "onResume <class name>" /
// "onPause <class name>", and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        CALLS.add("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        CALLS.add("onPause " + context.getClass().getName());
    }
}
