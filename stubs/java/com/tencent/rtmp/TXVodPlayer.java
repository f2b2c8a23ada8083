// Stand-in for the Tencent LiteAV SDK's TXVodPlayer (the real SDK is not served by Maven Central, and its decoder and
// renderer cannot run on the Robolectric host). It decodes and draws nothing; it keeps a play position that moves with
// the clock (SystemClock.uptimeMillis, which Robolectric's looper clock drives) while playing, scaled by the rate, and
// honours pause, resume, seek, setRate and stopPlay. Events go to the listener set with setVodListener, posted on the
// main looper as the SDK does:
// - once the medium is prepared: PLAY_EVT_VOD_PLAY_PREPARED (2013), then, when it is to play (start, or resume while
//   preparing), PLAY_EVT_RCV_FIRST_I_FRAME (2003, once per start) and PLAY_EVT_PLAY_BEGIN (2004, again on each resume,
//   and not when paused again before it is delivered);
// - about every second while playing: PLAY_EVT_PLAY_PROGRESS (2005) with EVT_PLAY_PROGRESS / EVT_PLAY_DURATION (seconds,
//   float) and EVT_PLAY_PROGRESS_MS / EVT_PLAY_DURATION_MS (milliseconds, int) in the Bundle;
// - PLAY_EVT_PLAY_END (2006) when the position reaches the duration; a seek after it carries on playing;
// - onNetStatus every 2 seconds from start to stopPlay (paused too), with an empty Bundle;
// - PLAY_ERR_FILE_NOT_FOUND (-2303) when a local file is missing or empty.
// Duration (standin.MediaDuration): for an http(s) URL the headers are fetched on a background thread and an
// "X-Duration" header (seconds) is used when present, else 600 s; for a local file it is the file's size at 4000 bytes
// per second, read again every second while playing, so a file still being downloaded grows longer.
// getWidth/getHeight answer 0 (no frame is decoded); snapshot delivers a picture of the player view (null when nothing
// is loaded or the view has no size).
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import standin.MediaDuration;

public class TXVodPlayer {

    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int ENDED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private TXVodPlayConfig config;
    private int renderMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
    private boolean hardwareDecode;

    private int state = IDLE;
    // Bumped by every start and stop, so that posted work of an earlier start is dropped.
    private int session;
    private String url;
    private boolean playWhenReady;
    private boolean firstFrameSent;
    private float duration;
    // The position in seconds at anchorTime (uptime milliseconds).
    private float position;
    private long anchorTime;
    private float rate = 1.0f;
    private int ticks;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    /** Remembers the choice; answers false because the stand-in has no hardware decoder. */
    public boolean enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
        return false;
    }

    /** Starts a medium: 0 when started, -1 when the URL is empty. */
    public int startVodPlay(final String playUrl) {
        if (playUrl == null || playUrl.length() == 0) {
            return -1;
        }
        reset();
        final int id = session;
        url = playUrl;
        state = PREPARING;
        playWhenReady = true;
        if (MediaDuration.isHttp(playUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final float seconds = MediaDuration.fromHttpHeaders(playUrl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prepared(id, seconds);
                        }
                    });
                }
            }, "TXVodPlayer-prepare").start();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    prepared(id, MediaDuration.fromFile(playUrl));
                }
            });
        }
        handler.postDelayed(new Tick(id), 1000);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        reset();
        return 0;
    }

    public void pause() {
        if (state == PLAYING) {
            position = currentPosition();
            state = PAUSED;
        } else if (state == PREPARING) {
            playWhenReady = false;
        }
    }

    public void resume() {
        if (state == PREPARING) {
            playWhenReady = true;
        } else if (state == PAUSED || state == ENDED) {
            if (position >= duration) {
                position = 0;
            }
            begin();
        }
    }

    public void seek(int time) {
        seek((float) time);
    }

    public void seek(float time) {
        if (state == IDLE) {
            return;
        }
        float target = Math.max(0, time);
        if (state != PREPARING) {
            target = Math.min(target, duration);
        }
        position = target;
        anchorTime = SystemClock.uptimeMillis();
        if (state == ENDED && target < duration) {
            begin();
        }
    }

    public boolean isPlaying() {
        return state == PLAYING || (state == PREPARING && playWhenReady);
    }

    public float getCurrentPlaybackTime() {
        return currentPosition();
    }

    public float getDuration() {
        return duration;
    }

    public void setRate(float rate) {
        if (state == PLAYING) {
            position = currentPosition();
            anchorTime = SystemClock.uptimeMillis();
        }
        this.rate = rate;
    }

    /** The decoded video's width: 0, since the stand-in decodes no frame. */
    public int getWidth() {
        return 0;
    }

    /** The decoded video's height: 0, since the stand-in decodes no frame. */
    public int getHeight() {
        return 0;
    }

    public void snapshot(final TXLivePlayer.ITXSnapshotListener snapshotListener) {
        if (snapshotListener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (state != IDLE && state != PREPARING && playerView != null
                        && playerView.getWidth() > 0 && playerView.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(playerView.getWidth(), playerView.getHeight(), Bitmap.Config.ARGB_8888);
                    playerView.draw(new Canvas(bitmap));
                }
                snapshotListener.onSnapshot(bitmap);
            }
        });
    }

    private void reset() {
        session++;
        state = IDLE;
        url = null;
        playWhenReady = false;
        firstFrameSent = false;
        duration = 0;
        position = 0;
        ticks = 0;
    }

    private void prepared(int id, float seconds) {
        if (id != session || state != PREPARING) {
            return;
        }
        if (seconds < 0) {
            state = IDLE;
            post(id, TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, new Bundle());
            return;
        }
        duration = seconds;
        position = Math.min(position, duration);
        state = PAUSED;
        post(id, TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, new Bundle());
        if (playWhenReady) {
            begin();
        }
    }

    private void begin() {
        state = PLAYING;
        anchorTime = SystemClock.uptimeMillis();
        if (!firstFrameSent) {
            firstFrameSent = true;
            post(session, TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
        }
        final int id = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Playback begins only if it was not paused again meanwhile.
                if (id == session && state == PLAYING && listener != null) {
                    listener.onPlayEvent(TXVodPlayer.this, TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
                }
            }
        });
    }

    private float currentPosition() {
        if (state != PLAYING) {
            return position;
        }
        float now = position + (SystemClock.uptimeMillis() - anchorTime) / 1000f * rate;
        return Math.min(now, duration);
    }

    private Bundle progressBundle(float now) {
        Bundle bundle = new Bundle();
        bundle.putFloat(TXLiveConstants.EVT_PLAY_PROGRESS, now);
        bundle.putFloat(TXLiveConstants.EVT_PLAY_DURATION, duration);
        bundle.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) (now * 1000));
        bundle.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) (duration * 1000));
        return bundle;
    }

    private void post(final int id, final int event, final Bundle bundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id == session && listener != null) {
                    listener.onPlayEvent(TXVodPlayer.this, event, bundle);
                }
            }
        });
    }

    private class Tick implements Runnable {

        private final int id;

        Tick(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            if (id != session || state == IDLE) {
                return;
            }
            ticks++;
            if (state == PLAYING) {
                if (!MediaDuration.isHttp(url)) {
                    float seconds = MediaDuration.fromFile(url);
                    if (seconds > duration) {
                        duration = seconds;
                    }
                }
                float now = currentPosition();
                if (now >= duration) {
                    position = duration;
                    state = ENDED;
                    post(id, TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progressBundle(duration));
                    post(id, TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
                } else {
                    post(id, TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progressBundle(now));
                }
            }
            if (ticks % 2 == 0 && listener != null) {
                listener.onNetStatus(TXVodPlayer.this, new Bundle());
            }
            handler.postDelayed(this, 1000);
        }
    }
}
