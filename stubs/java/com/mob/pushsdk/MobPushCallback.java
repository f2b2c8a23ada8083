// Stand-in for the MobPush SDK's MobPushCallback (the real SDK is not served by Maven Central): an asynchronous answer.
package com.mob.pushsdk;

public interface MobPushCallback<T> {

    void onCallback(T result);
}
