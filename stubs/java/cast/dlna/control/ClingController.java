// Stand-in for the DLNA controller library's ClingController (the library is not served by Maven Central; the code
// imported it as ClingController and CastController under several package names, all pointed here). It drives the
// renderer it is connected to (the one found is StandInRenderer) and reports through ClingCallback on the main looper:
// play(title, url) loads the medium (its duration from standin.MediaDuration: an http(s) URL's "X-Duration" header,
// fetched on a background thread, else 600 s; a local file's size at 4000 bytes per second) and starts it
// (onMediaInfo, onPlay); pause (onPaused), resume (onPlay), stop (onStop), seek, setVolume (onVolumeChanged);
// refreshPosition asks the renderer for its position (onPositionUpdate), and onEnd comes once when the track reaches
// its end. Without a connected renderer, or for a medium it cannot load, onPlayerError.
package cast.dlna.control;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

import standin.MediaDuration;

public class ClingController {

    public interface ClingCallback {
        void onMediaInfo(MediaInfo mediaInfo);

        void onPlay();

        void onPlayerError();

        void onStop();

        void onPositionUpdate(PositionInfo positionInfo);

        void onPaused();

        void onVolumeChanged(int volume);

        void onMuteChanged(boolean mute);

        void onEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StandInRenderer renderer;
    private ClingCallback callback;
    // Bumped by every play and stop, so that a load still running for an earlier medium is dropped.
    private int loads;
    private boolean endReported;

    public void setCallback(ClingCallback callback) {
        this.callback = callback;
    }

    /** Connects to a device that the control point found; only the renderer stand-in can be driven. */
    public void connect(Device device, ControlPoint controlPoint) {
        renderer = device instanceof StandInRenderer && controlPoint.getDevices().contains(device)
                ? (StandInRenderer) device : null;
    }

    public void play(String title, final String url) {
        final StandInRenderer target = renderer;
        final int load = ++loads;
        if (target == null || url == null || url.length() == 0) {
            report(Event.ERROR, null);
            return;
        }
        Runnable loader = new Runnable() {
            @Override
            public void run() {
                final float duration = MediaDuration.isHttp(url) ? MediaDuration.fromHttpHeaders(url) : MediaDuration.fromFile(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loads) {
                            return;
                        }
                        if (duration < 0) {
                            report(Event.ERROR, null);
                            return;
                        }
                        target.load(url, duration);
                        target.play();
                        endReported = false;
                        report(Event.MEDIA_INFO, new MediaInfo(url));
                        report(Event.PLAY, null);
                    }
                });
            }
        };
        if (MediaDuration.isHttp(url)) {
            new Thread(loader, "ClingController-load").start();
        } else {
            loader.run();
        }
    }

    public void pause() {
        if (renderer == null || !renderer.hasMedia()) {
            report(Event.ERROR, null);
            return;
        }
        renderer.pause();
        report(Event.PAUSED, null);
    }

    public void resume() {
        if (renderer == null || !renderer.hasMedia()) {
            report(Event.ERROR, null);
            return;
        }
        renderer.play();
        report(Event.PLAY, null);
    }

    public void stop() {
        loads++;
        if (renderer == null) {
            return;
        }
        renderer.stop();
        report(Event.STOP, null);
    }

    public void seek(int seconds) {
        if (renderer == null || !renderer.hasMedia()) {
            report(Event.ERROR, null);
            return;
        }
        renderer.seek(seconds);
        if (seconds < renderer.getDuration()) {
            endReported = false;
        }
    }

    public void setVolume(int volume) {
        if (renderer == null) {
            report(Event.ERROR, null);
            return;
        }
        report(Event.VOLUME, renderer.setVolume(volume));
    }

    public void refreshPosition() {
        if (renderer == null || !renderer.hasMedia()) {
            report(Event.ERROR, null);
            return;
        }
        float duration = renderer.getDuration();
        float elapsed = renderer.getPosition();
        long durationSeconds = Math.round(duration);
        long elapsedSeconds = elapsed >= duration ? durationSeconds : Math.min((long) elapsed, durationSeconds);
        report(Event.POSITION, new PositionInfo(durationSeconds, elapsedSeconds, renderer.getUri()));
        if (elapsed >= duration && renderer.getState() == StandInRenderer.PLAYING && !endReported) {
            endReported = true;
            report(Event.END, null);
        }
    }

    private enum Event { MEDIA_INFO, PLAY, ERROR, STOP, POSITION, PAUSED, VOLUME, END }

    private void report(final Event event, final Object value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClingCallback target = callback;
                if (target == null) {
                    return;
                }
                switch (event) {
                    case MEDIA_INFO:
                        target.onMediaInfo((MediaInfo) value);
                        break;
                    case PLAY:
                        target.onPlay();
                        break;
                    case ERROR:
                        target.onPlayerError();
                        break;
                    case STOP:
                        target.onStop();
                        break;
                    case POSITION:
                        target.onPositionUpdate((PositionInfo) value);
                        break;
                    case PAUSED:
                        target.onPaused();
                        break;
                    case VOLUME:
                        target.onVolumeChanged((Integer) value);
                        break;
                    case END:
                        target.onEnd();
                        break;
                }
            }
        });
    }
}
