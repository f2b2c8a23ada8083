/*
 * Runs as a WorkManager job that fetches each URL in order with one OkHttp client. It streams each
 * body into a cache file and publishes progress whenever the percentage changes. doWork owns the
 * loop and the outcome, download handles one file and throws IOException on a failed response or
 * write, and reportProgress sends the same numbers as work progress and as a broadcast. Stopping
 * is checked between buffers and after each file.
 */
package com.fenrorex.app51zxw.android.worker;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.loveplusplus.update.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 安装包下载
 * Downloads the files named by the input "FILE_URLS" (the app update) into
 * StorageUtils.getCacheDirectory, each under the last part of its URL, where NewMainActivity and
 * AboutPageActivity look for it. While running it reports "PROGRESS" (0-100),
 * "CURRENT_FILE_INDEX", "TOTAL_FILES" and "CURRENT_FILE_NAME" as work progress, and sends the local
 * broadcast "DOWNLOAD_PROGRESS" ("progress"). On success it stores the last URL as the
 * "downloadApk" preference, which the screens install from on their next resume if they missed
 * the SUCCEEDED state; on failure it sends "DOWNLOAD_ERROR", deletes the partial file and fails.
 */
public class DownloadWorker extends Worker {

    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String[] urls = getInputData().getStringArray("FILE_URLS");
        // A missing or empty list ends the work as failed without touching the cache.
        if (urls == null || urls.length == 0) {
            return Result.failure();
        }
        Context context = getApplicationContext();
        File dir = StorageUtils.getCacheDirectory(context);
        // The same client, with the ServerRoute interceptor, serves every file in the list.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerRoute()).build();
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            // The name is everything after the last slash, so a/b/app.apk is saved as app.apk.
            // With no slash, lastIndexOf gives -1 and the whole string is used.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            File file = new File(dir, fileName);
            try {
                download(client, url, file, i, urls.length, fileName);
            } catch (IOException e) {
                // Only the file that failed is removed; files already finished stay in the cache.
                file.delete();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DOWNLOAD_ERROR"));
                return Result.failure();
            }
            // download returns early when the work is stopped, leaving a part-written file that is
            // deleted here.
            if (isStopped()) {
                file.delete();
                return Result.failure();
            }
        }
        // Only the last URL is recorded, as the file the screens install.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("downloadApk", urls[urls.length - 1]).apply();
        return Result.success();
    }

    private void download(OkHttpClient client, String url, File file, int index, int total, String fileName)
            throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx code or a missing body counts as a failure and reaches the catch in
            // doWork.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length; progress then stays 0 until the
            // final 100.
            long length = body.contentLength();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each write, so a stopped job ends within one 8 KB buffer.
                    if (isStopped()) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Whole percent done: with length 2,000,000 and done 1,000,000 this is
                    // 1,000,000 * 100 / 2,000,000 = 50. The long product keeps large files from
                    // overflowing int.
                    int progress = length > 0 ? (int) (done * 100 / length) : 0;
                    // Reporting only on change caps it at about 101 reports per file.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        reportProgress(progress, index, total, fileName);
                    }
                }
            }
            // Sent after the stream ends, so 100 arrives even when the length was unknown.
            reportProgress(100, index, total, fileName);
        }
    }

    private void reportProgress(int progress, int index, int total, String fileName) {
        setProgressAsync(new Data.Builder()
                .putInt("PROGRESS", progress)
                .putInt("CURRENT_FILE_INDEX", index)
                .putInt("TOTAL_FILES", total)
                .putString("CURRENT_FILE_NAME", fileName)
                .build());
        // The broadcast carries only the percentage, not which file it belongs to.
        Intent intent = new Intent("DOWNLOAD_PROGRESS");
        intent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
