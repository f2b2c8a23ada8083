// Stand-in for the ShanYan (chuanglan) one-key login SDK's OpenLoginAuthListener (the real SDK is not served by Maven Central):
// whether OneKeyLoginManager.openLoginAuth opened the auth page, as a code and a JSON text.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {

    void getOpenLoginAuthStatus(int code, String result);
}
