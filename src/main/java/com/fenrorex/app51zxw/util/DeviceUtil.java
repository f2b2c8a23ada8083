package com.fenrorex.app51zxw.util;

import android.os.Build;

import java.util.Locale;

public class DeviceUtil {

    private static final String[] RESTRICTING_MAKERS = {
            "huawei", "honor", "xiaomi", "redmi", "oppo", "vivo", "meizu", "oneplus", "realme"
    };

    /**
     * The phone's maker stops apps running in the background unless the user allows it, so a
     * download may need the hint to allow background running.
     */
    public static boolean needBackgroundHint() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        for (String restricting : RESTRICTING_MAKERS) {
            if (maker.contains(restricting)) {
                return true;
            }
        }
        return false;
    }
}
