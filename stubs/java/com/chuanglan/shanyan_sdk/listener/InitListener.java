// Stand-in for the ShanYan (chuanglan) one-key login SDK's InitListener (the real SDK is not served by Maven Central):
// the result of OneKeyLoginManager.init, as a code and a JSON text.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {

    void getInitStatus(int code, String result);
}
