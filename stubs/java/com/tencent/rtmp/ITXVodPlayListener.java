// Stand-in for the Tencent LiteAV SDK's ITXVodPlayListener (the real SDK is not served by Maven Central):
// the player events and network status that the TXVodPlayer stand-in reports.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {

    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
