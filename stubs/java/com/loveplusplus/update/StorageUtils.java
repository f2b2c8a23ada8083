// Stand-in for the loveplusplus update library's StorageUtils (not served by Maven Central): the
// folder the downloaded update goes to.
package com.loveplusplus.update;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** The app's external cache folder when there is one, else its internal cache folder. */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
