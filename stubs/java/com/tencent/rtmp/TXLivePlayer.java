// Stand-in for the Tencent LiteAV SDK's TXLivePlayer (the real SDK is not served by Maven Central): only its
// snapshot listener, which TXVodPlayer.snapshot takes, is used here.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePlayer {

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
