package com.fenrorex.app51zxw.offline;

import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.Phone;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static fields from test to test, while each test stands for a fresh start of the app:
 * the database connection (SqliteStore) is opened on this test's application and no download service runs yet.
 */
final class FreshProcess {
    private FreshProcess() {
    }

    static void reset() throws Exception {
        Phone.freshDatabase(RuntimeEnvironment.getApplication());
        set(DownloadFileService.class, "instance", null);
        set(DownloadFileService.class, "dbHelper", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
