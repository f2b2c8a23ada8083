// Stand-in for the Weibo SDK's Oauth2AccessToken (the real SDK is not served by Maven Central): the uid and access
// token that a completed authorization hands to WbAuthListener.onComplete.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;
    private final String accessToken;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String accessToken, long expiresTime) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }
}
