// Stand-in for the Tencent LiteAV SDK's TXVodPlayConfig (the real SDK is not served by Maven Central): holds the
// accurate-seek setting; the TXVodPlayer stand-in always seeks to the exact time asked for.
package com.tencent.rtmp;

public class TXVodPlayConfig {

    private boolean enableAccurateSeek;

    public void setEnableAccurateSeek(boolean enableAccurateSeek) {
        this.enableAccurateSeek = enableAccurateSeek;
    }
}
