// Stand-in DLNA renderer (a TV that takes casts), part of the DLNA controller library stand-in: no UPnP network can be
// reached here, so ClingManager's search finds this one device. It keeps an AVTransport-like state: the loaded medium
// and its duration, stopped / playing / paused, a position that moves with the clock (SystemClock.uptimeMillis) while
// playing and stays at the end once reached, and a volume 0-100. It is driven by ClingController.
package cast.dlna.control;

import android.os.SystemClock;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;

public class StandInRenderer extends Device {

    static final int STOPPED = 0;
    static final int PLAYING = 1;
    static final int PAUSED = 2;

    private String uri;
    private float duration;
    private int state = STOPPED;
    // The position in seconds at anchorTime (uptime milliseconds).
    private float position;
    private long anchorTime;
    private int volume = 50;

    public StandInRenderer(String friendlyName) {
        super(new DeviceDetails(friendlyName));
    }

    synchronized void load(String uri, float duration) {
        this.uri = uri;
        this.duration = duration;
        this.position = 0;
        this.state = STOPPED;
    }

    synchronized boolean hasMedia() {
        return uri != null;
    }

    synchronized String getUri() {
        return uri;
    }

    synchronized int getState() {
        return state;
    }

    synchronized void play() {
        if (state != PLAYING) {
            anchorTime = SystemClock.uptimeMillis();
            state = PLAYING;
        }
    }

    synchronized void pause() {
        if (state == PLAYING) {
            position = getPosition();
            state = PAUSED;
        }
    }

    synchronized void stop() {
        position = 0;
        state = STOPPED;
    }

    synchronized void seek(float seconds) {
        position = Math.max(0, Math.min(seconds, duration));
        anchorTime = SystemClock.uptimeMillis();
    }

    synchronized float getPosition() {
        if (state != PLAYING) {
            return position;
        }
        return Math.min(duration, position + (SystemClock.uptimeMillis() - anchorTime) / 1000f);
    }

    synchronized float getDuration() {
        return duration;
    }

    synchronized int setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        return this.volume;
    }
}
