// Stand-in for the ShanYan (chuanglan) one-key login SDK's GetPhoneInfoListener (the real SDK is not served by Maven Central):
// the result of OneKeyLoginManager.getPhoneInfo (number pre-fetch), as a code and a JSON text.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
