package com.fenrorex.app51zxw.offline;

import android.content.Context;

import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.database.SqliteStore;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static fields from test to test, while each test stands for a fresh start of the app:
 * the database connection (SqliteStore) is opened on this test's application and no download service runs yet.
 */
final class FreshProcess {
    private FreshProcess() {
    }

    static void reset() throws Exception {
        Constructor<?> helper = Class.forName("com.fenrorex.app51zxw.database.SqliteStore$DatabaseHelper")
                .getDeclaredConstructor(Context.class);
        helper.setAccessible(true);
        set(SqliteStore.class, "dbHelper", helper.newInstance(RuntimeEnvironment.getApplication()));
        set(SqliteStore.class, "database", null);
        set(DownloadFileService.class, "instance", null);
        set(DownloadFileService.class, "dbHelper", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
