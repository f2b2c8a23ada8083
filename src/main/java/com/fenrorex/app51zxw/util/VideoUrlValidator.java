/*
 * Checks a video URL in two stages and reports the result through PlaybackCallback. First, a HEAD
 * request on a background AsyncTask must return 200 with a video content type. Only then is a
 * MediaPlayer asked to prepare the URL, and it is released as soon as it prepares or fails. Errors
 * from the first stage reach the caller prefixed with "HEAD request failed: ", and every result is
 * delivered on the main thread.
 */
package com.fenrorex.app51zxw.util;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoUrlValidator {

    /**
     * Callers get onSuccess only after both stages pass; the wrapper callback chains the playback
     * probe onto the HEAD result.
     */
    public static void checkVideoUrl(final String videoUrl, final PlaybackCallback callback) {
        checkUrlAsync(videoUrl, new PlaybackCallback() {
            @Override
            public void onSuccess() {
                playWithMediaPlayer(videoUrl, callback);
            }

            @Override
            public void onError(String error) {
                callback.onError("HEAD request failed: " + error);
            }
        });
    }

    private static void checkUrlAsync(String urlString, PlaybackCallback callback) {
        new AsyncTask<String, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute. AsyncTask runs the latter after
            // the former finishes, so the message is visible there.
            private String errorMessage = "";

            @Override
            protected Boolean doInBackground(String... params) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(ServerRoute.route(params[0]));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("HEAD");
                    // Connecting and reading each wait at most 5 seconds; a timeout surfaces as an
                    // IOException.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    int responseCode = connection.getResponseCode();
                    String contentType = connection.getContentType();

                    // Example: 200 with "video/mp4" passes; 200 with "text/html" or with no
                    // Content-Type fails, as does any other code such as 404.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        if (contentType != null && contentType.contains("video")) {
                            return true;
                        } else {
                            errorMessage = "Content is not a video: " + contentType;
                            return false;
                        }
                    } else {
                        errorMessage = "Invalid response code: " + responseCode;
                        return false;
                    }
                } catch (IOException e) {
                    errorMessage = "IOException: " + e.getMessage();
                    return false;
                } finally {
                    // Runs on every path, including the early returns, so the connection is always
                    // dropped.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean isValid) {
                if (isValid) {
                    callback.onSuccess();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.execute(urlString);
    }

    private static void playWithMediaPlayer(String videoUrl, PlaybackCallback callback) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(videoUrl);
            // Preparing is only a probe: the player is released at once instead of being started.
            mediaPlayer.setOnPreparedListener(mp -> {
                // Release MediaPlayer resources
                mp.release();

                // Post success callback to the main thread
                new Handler(Looper.getMainLooper()).post(callback::onSuccess);
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // Release MediaPlayer resources
                mp.release();

                // Post error callback to the main thread
                String errorMessage = "MediaPlayer error: " + what + ", extra: " + extra;
                // what and extra are MediaPlayer's raw codes, passed through unchanged.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(errorMessage));

                // Return true to indicate that the error has been handled
                return true;
            });
            // Returns immediately; the listeners above report the outcome later.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Release MediaPlayer resources
            mediaPlayer.release();

            // Post error callback to the main thread
            new Handler(Looper.getMainLooper()).post(() -> callback.onError("IOException: " + e.getMessage()));
        }
    }

    public interface PlaybackCallback {
        void onSuccess();

        void onError(String error);
    }
}
