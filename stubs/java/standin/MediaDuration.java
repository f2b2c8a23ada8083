// Stand-in helper shared by the video player stand-in (com.tencent.rtmp.TXVodPlayer) and the DLNA renderer
// stand-in (cast.dlna.control): neither can decode media here, so a medium's length is taken this way:
// - an http(s) URL: its headers are fetched (HEAD) and an "X-Duration" header (seconds) is used when present,
//   otherwise DEFAULT_SECONDS; call it off the main thread;
// - a local file (a path or a file: URL): its size at BYTES_PER_SECOND bytes per second of playback (rounded up),
//   or -1 when the file is missing or empty.
package standin;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MediaDuration {

    public static final int DEFAULT_SECONDS = 600;
    public static final int BYTES_PER_SECOND = 4000;

    private MediaDuration() {
    }

    public static boolean isHttp(String url) {
        String lower = url == null ? "" : url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Blocking: reads the "X-Duration" header of the URL, DEFAULT_SECONDS when absent or unreachable. */
    public static float fromHttpHeaders(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            String value = connection.getHeaderField("X-Duration");
            if (value != null) {
                float seconds = Float.parseFloat(value.trim());
                if (seconds > 0) {
                    return seconds;
                }
            }
        } catch (Exception e) {
            // unreachable or a malformed header: the default below
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return DEFAULT_SECONDS;
    }

    /** The file's size in seconds of playback, or -1 when the file is missing or empty. */
    public static float fromFile(String path) {
        File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
        long size = file.isFile() ? file.length() : 0;
        if (size <= 0) {
            return -1;
        }
        return (size + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND;
    }
}
