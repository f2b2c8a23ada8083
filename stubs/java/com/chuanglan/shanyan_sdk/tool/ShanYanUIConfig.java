// Stand-in for the ShanYan (chuanglan) one-key login SDK's ShanYanUIConfig (the real SDK is not served by Maven
// Central): the auth page's look, built with its Builder; the stand-in's page (view.ShanYanOneKeyActivity) has one plain
// look, so it holds nothing.
package com.chuanglan.shanyan_sdk.tool;

public class ShanYanUIConfig {

    private ShanYanUIConfig() {
    }

    public static class Builder {

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
