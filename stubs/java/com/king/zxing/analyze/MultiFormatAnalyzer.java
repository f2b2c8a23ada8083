// Stand-in for zxing-lite's MultiFormatAnalyzer (the real library's line runs on CameraX, which cannot run on the
// Robolectric host): the analyser for the formats a DecodeConfig names; it keeps the DecodeConfig.
package com.king.zxing.analyze;

import com.king.zxing.DecodeConfig;

public class MultiFormatAnalyzer implements Analyzer {

    private final DecodeConfig decodeConfig;

    public MultiFormatAnalyzer(DecodeConfig decodeConfig) {
        this.decodeConfig = decodeConfig;
    }
}
