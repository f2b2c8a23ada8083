/*
 * Makes one request per download call on a shared client that carries the ServerRoute interceptor.
 * It calls onStart synchronously before queueing the request, then writes the file on OkHttp's
 * background thread, where every later callback also runs. The returned DownloadRequest only wraps
 * the call, so the caller can cancel it.
 */
package com.fenrorex.app51zxw.android.download;

import com.fenrorex.app51zxw.config.ServerRoute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Resumable HTTP file download on OkHttp, used by DownloadFileService. With resume set, an
 * existing partial file is continued with a Range header (a 206 reply is appended, a 200 reply
 * starts the file again). The callback hears of the start, the progress, the finished file and
 * failures (code 0 for a network error, else the HTTP status); a cancelled download reports
 * nothing more.
 */
public class FileDownloader {

    public abstract static class Callback {
        public abstract void onStart();

        public abstract void onLoading(long total, long current, boolean isDone);

        public abstract void onSuccess(File file);

        public abstract void onFailure(DownloadError error, String message);
    }

    public static class DownloadError {
        private int code;

        DownloadError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * A running download.
     */
    public static class DownloadRequest {
        private Call call;

        DownloadRequest(Call call) {
            this.call = call;
        }

        public void cancel() {
            call.cancel();
        }
    }

    /**
     * A single client is shared by every instance, so OkHttp's connection pool and dispatcher
     * threads are reused across downloads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerRoute()).build();

    public DownloadRequest download(String url, String savePath, boolean resume, final Callback callback) {
        final File file = new File(savePath);
        // Only a non-empty existing file is resumed. For example, 1,000 bytes on disk sends
        // "Range: bytes=1000-"; with resume false, existing is 0 and no Range header is sent.
        final long existing = resume && file.exists() ? file.length() : 0;
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        Call call = client.newCall(builder.build());
        callback.onStart();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    callback.onFailure(new DownloadError(0), e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A 416 (range not satisfiable) reply comes when the offset is at or beyond
                    // the server's file length. It is reported with code 416 instead of being
                    // written.
                    if (response.code() == 416) {
                        callback.onFailure(new DownloadError(416), "maybe the file has downloaded completely");
                        return;
                    }
                    if (!response.isSuccessful()) {
                        callback.onFailure(new DownloadError(response.code()), response.message());
                        return;
                    }
                    // Only 206 appends to the file. A 200 reply carries the whole file, so writing
                    // restarts at zero and overwrites the partial file.
                    boolean append = response.code() == 206;
                    long current = append ? existing : 0;
                    long length = response.body().contentLength();
                    // With 1,000 bytes on disk and a 206 body of 4,000 bytes, total is 5,000. An
                    // unknown length (-1) keeps total at -1, and the progress calls then pass
                    // current as the total.
                    long total = length >= 0 ? current + length : -1;
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        long lastReport = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            long now = System.currentTimeMillis();
                            // Progress is reported at most once every 500 ms. Because lastReport
                            // starts at 0, the first chunk always reports.
                            if (now - lastReport >= 500) {
                                lastReport = now;
                                callback.onLoading(total >= 0 ? total : current, current, false);
                            }
                        }
                    } finally {
                        // Closes the file even when a read or write throws; the network stream is
                        // released by response.close() in the outer finally.
                        out.close();
                    }
                    // A final report with isDone true always comes before onSuccess, even if the
                    // throttle skipped the last chunk.
                    callback.onLoading(total >= 0 ? total : current, current, true);
                    callback.onSuccess(file);
                } catch (IOException e) {
                    // Cancelling the call makes the read throw; that exception is swallowed, so a
                    // cancelled download reports nothing more.
                    if (!call.isCanceled()) {
                        callback.onFailure(new DownloadError(0), e.getMessage());
                    }
                } finally {
                    response.close();
                }
            }
        });
        return new DownloadRequest(call);
    }
}
