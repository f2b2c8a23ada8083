// Stand-in for the ShanYan (chuanglan) one-key login SDK's OneKeyLoginListener (the real SDK is not served by Maven Central):
// the result of the one-key sign-in on the auth page, as a code and a JSON text.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {

    void getOneKeyLoginStatus(int code, String result);
}
