package com.fenrorex.app51zxw.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Site data kept in the app's cache folder for a given time (e.g. the majors for two days), one
 * file per key.
 */
public class CacheStore {

    private static CacheStore instance;

    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized CacheStore getInstance(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "CacheStore");
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new CacheStore(dir);
        }
        return instance;
    }

    /** Keeps value under key for the given number of seconds. */
    public synchronized void put(String key, Serializable value, int seconds) {
        File file = fileOf(key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            out.writeObject(value);
        } catch (Exception e) {
            file.delete();
        }
    }

    /** The value kept under key, or null when there is none or its time is over. */
    public synchronized Object get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long expiresAt = in.readLong();
            if (System.currentTimeMillis() > expiresAt) {
                in.close();
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    private File fileOf(String key) {
        return new File(dir, AppUtils.md5Lower(key));
    }
}
