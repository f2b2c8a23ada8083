/*
 * Holds process-wide state. It keeps a static instance set in onCreate and a list of activities
 * that screens such as PayActivity add with pushActivity, which a lifecycle callback prunes as
 * each activity is destroyed. It also keeps the push alias and the set of push tags. Helpers
 * return the newest live activity, or finish entries by class name or all at once. Tag updates
 * fetch the user's followed courses from the server and send only tags not yet recorded. The
 * static course list and tag set are cleared in onCreate, so each process starts empty.
 */
package com.fenrorex.app51zxw.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.mob.pushsdk.MobPush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application: keeps the stack of open activities, the course pages to go back to, and the
 * push alias and tags of the signed-in user.
 */
public class App extends Application {

    /**
     * The players are matched by fully qualified class-name strings, so renaming or moving either
     * class stops finishActivities from finding it.
     */
    private static final String VIDEO_ACTIVITY = "com.fenrorex.app51zxw.android.activity.VideoActivity";
    private static final String VIDEO_MINI_ACTIVITY = "com.fenrorex.app51zxw.android.activity.VideoMiniActivity";

    /**
     * Set in onCreate; getInstance returns null before Application.onCreate has run.
     */
    private static App instance;

    // Course pages (courseId, itemId) opened from a course page; Back returns to the last one.
    private static final ArrayList<Map<String, String>> messageList = new ArrayList<>();

    // Push tags this app has set (followed courses and their majors).
    private static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

    /**
     * Every access in this class synchronizes on the list itself, so callers on other threads see
     * a consistent list.
     */
    private final List<Activity> activityStack = new ArrayList<>();

    // Failed password sign-ins in this process; past 4 the login screen makes the user wait.
    public int activityCount;

    public static App getInstance() {
        return instance;
    }

    public static ArrayList<Map<String, String>> getMessageList() {
        return messageList;
    }

    public static Set<String> getTags() {
        return tags;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        messageList.clear();
        tags.clear();
        com.hjq.toast.ToastUtils.init(this);
        // Only onActivityDestroyed does work. It drops the destroyed activity so the list does not
        // keep references to dead screens; every other callback is empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activityStack) {
                    activityStack.remove(activity);
                }
            }
        });
    }

    /**
     * Repeated pushes of the same activity are ignored, so each activity appears at most once.
     */
    public void pushActivity(Activity activity) {
        synchronized (activityStack) {
            if (!activityStack.contains(activity)) {
                activityStack.add(activity);
            }
        }
    }

    /**
     * The activity is removed before finishing, and finish() is skipped if it is already
     * finishing, so calling this twice for one activity finishes it once.
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The last pushed activity that is still open, or null. */
    public Activity getCurrentActivity() {
        // Walks from the newest entry back and skips activities already finishing. For example,
        // with [A, B] where B is finishing, this returns A.
        synchronized (activityStack) {
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    /** Closes every open course player. */
    public void finishVideoActivity() {
        finishActivities(VIDEO_ACTIVITY);
    }

    /** Closes every open micro-course player. */
    public void finishVideoMiniActivity() {
        finishActivities(VIDEO_MINI_ACTIVITY);
    }

    /**
     * Matches are collected and removed while holding the lock, and finish() is called only after
     * the lock is released.
     */
    private void finishActivities(String className) {
        List<Activity> found = new ArrayList<>();
        synchronized (activityStack) {
            for (Activity activity : activityStack) {
                if (activity.getClass().getName().equals(className)) {
                    found.add(activity);
                }
            }
            activityStack.removeAll(found);
        }
        for (Activity activity : found) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Closes every activity the app keeps. */
    public void exitApp() {
        // The stack is copied and cleared under the lock and the copy finished afterwards, so the
        // later destroy callbacks find nothing left to remove.
        List<Activity> all;
        synchronized (activityStack) {
            all = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Pushes for this user reach this device. */
    public void setAlias(String userId) {
        // A null or empty id skips the call and leaves any existing alias in place.
        if (userId == null || userId.length() == 0) {
            return;
        }
        MobPush.setAlias(userId);
    }

    public void clearAlias(String userId) {
        MobPush.deleteAlias();
    }

    /**
     * Signed in (add = true): the user's followed courses and their majors become push tags.
     * Signed out: every push tag is removed.
     */
    public void updateCourseTags(String userId, boolean add) {
        // Sign-out clears both the push service's tags and the local record, so the next sign-in
        // treats every tag as new and sends them all.
        if (!add) {
            MobPush.cleanTags();
            tags.clear();
            return;
        }
        if (userId == null || userId.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("mod", "3");
        params.put("courseId", "0");
        // The reply's data.course array lists followed courses, each with a cid and a
        // "|"-separated tag string. A reply without data or course changes nothing.
        ApiClient.getInstance().postForm("attention.asp", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray courses = data == null ? null : data.getJSONArray("course");
                if (courses == null) {
                    return;
                }
                List<String> newTags = new ArrayList<>();
                for (int i = 0; i < courses.size(); i++) {
                    JSONObject course = courses.getJSONObject(i);
                    String cid = course.getString("cid");
                    if (cid != null && cid.length() > 0) {
                        newTags.add(cid);
                    }
                    String tag = course.getString("tag");
                    if (tag != null) {
                        // Each course contributes its cid and every non-empty part of its trimmed
                        // tag. For example, cid "12" with tag " 3|7| " gives "12", "3" and "7".
                        for (String part : tag.trim().split("\\|")) {
                            if (part.length() > 0) {
                                newTags.add(part);
                            }
                        }
                    }
                }
                // Tags already recorded are dropped, so only new ones go to MobPush; if none are
                // new, nothing is sent and the set is unchanged.
                newTags.removeAll(tags);
                if (newTags.size() > 0) {
                    MobPush.addTags(newTags.toArray(new String[0]));
                    tags.addAll(newTags);
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /** Sets the signed-in user's alias and tags again, e.g. after notifications were allowed. */
    public void resumePush() {
        // Does nothing when no user is signed in.
        User user = AppUtils.getCurrentUser();
        if (user != null) {
            setAlias(user.getUserId());
            updateCourseTags(user.getUserId(), true);
        }
    }
}
