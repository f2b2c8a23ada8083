// Stand-in for zxing-lite's CameraScan (the real library's line runs on CameraX, which cannot run on the Robolectric
// host): the scan settings (beep, vibration, auto zoom, analyser); there is no camera to apply them to.
package com.king.zxing;

import com.king.zxing.analyze.Analyzer;

public class CameraScan {

    /** The Intent extra holding the scanned text when the activity returns the result itself. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private boolean playBeep;
    private boolean vibrate;
    private boolean needAutoZoom;
    private Analyzer analyzer;

    public CameraScan setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CameraScan setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CameraScan setNeedAutoZoom(boolean needAutoZoom) {
        this.needAutoZoom = needAutoZoom;
        return this;
    }

    public CameraScan setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
        return this;
    }
}
