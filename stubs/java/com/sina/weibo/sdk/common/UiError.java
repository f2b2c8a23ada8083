// Stand-in for the Weibo SDK's UiError (the real SDK is not served by Maven Central): an authorization error as
// WbAuthListener.onError receives it.
package com.sina.weibo.sdk.common;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
