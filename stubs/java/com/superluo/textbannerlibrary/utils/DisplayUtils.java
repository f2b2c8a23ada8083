// Stand-in for the superluo TextBannerView library's DisplayUtils (not served by Maven Central):
// converts dip to pixels with the screen density.
package com.superluo.textbannerlibrary.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
