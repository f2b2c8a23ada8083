// Stand-in for the Tencent LiteAV SDK's TXCloudVideoView (the real SDK is not served by Maven Central): a plain
// FrameLayout usable from layouts; the TXVodPlayer stand-in renders no frames into it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The real view releases its render surface here; the stand-in holds none, so it only drops its children. */
    public void onDestroy() {
        removeAllViews();
    }
}
