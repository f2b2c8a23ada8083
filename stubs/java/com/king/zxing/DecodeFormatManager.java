// Stand-in for zxing-lite's DecodeFormatManager (the real library's line runs on CameraX, which cannot run on the
// Robolectric host): the zxing decode hints for QR codes only.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class DecodeFormatManager {

    public static final Map<DecodeHintType, Object> QR_CODE_HINTS = createQrCodeHints();

    private static Map<DecodeHintType, Object> createQrCodeHints() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }
}
