// Stand-in for Cling's PositionInfo (Cling is not served by Maven Central): a renderer's position in its track, in
// whole seconds.
package org.fourthline.cling.support.model;

public class PositionInfo {

    private final long trackDurationSeconds;
    private final long trackElapsedSeconds;
    private final String trackURI;

    public PositionInfo(long trackDurationSeconds, long trackElapsedSeconds, String trackURI) {
        this.trackDurationSeconds = trackDurationSeconds;
        this.trackElapsedSeconds = trackElapsedSeconds;
        this.trackURI = trackURI;
    }

    public long getTrackDurationSeconds() {
        return trackDurationSeconds;
    }

    public long getTrackElapsedSeconds() {
        return trackElapsedSeconds;
    }

    public long getTrackRemainingSeconds() {
        return trackDurationSeconds - trackElapsedSeconds;
    }
}
