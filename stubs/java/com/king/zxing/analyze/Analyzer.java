// Stand-in for zxing-lite's Analyzer (the real library's line runs on CameraX, which cannot run on the Robolectric
// host): the camera-frame analyser that CameraScan.setAnalyzer takes. No camera frames arrive here.
package com.king.zxing.analyze;

public interface Analyzer {
}
