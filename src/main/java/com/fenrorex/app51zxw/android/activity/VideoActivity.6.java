package com.fenrorex.app51zxw.android.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import cast.dlna.control.ClingController;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.List;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, com.fenrorex.app51zxw.callback.TextCallback, com.fenrorex.app51zxw.callback.ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    private LinearLayout backgroundLayout;
    private ImagePopup orientationHelper;
    private TextView timeText;
    private SeekBar progressSeekBar = null;
    private SeekBar volumeBar = null;
    private CheckBox fullscreenCheckBox;
    private ImageButton playButton;
    private ProgressBar loadingBar2;
    private LinearLayout bottomBar;
    private LinearLayout topBar;
    private ImageButton fullPlayButton;
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;
    private TextView totalTimeText;
    private ImageButton backButton;
    private TextView titleText;
    private TextView landscapeSubtitle;
    /**
     * -10 marks "not yet set". initVolume copies currentVolume into it only while it still holds
     * this value.
     */
    int maxSeekIndex = -10;
    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    private ExpandableListView chapterList;
    private OnlineVideoAdapter articleAdapter;
    private TextView currentTimeText;
    private Bitmap coverBitmap;
    private ImageButton fullscreenButton;
    private ImageButton fullscreenButton2;
    private LinearLayout bottomLayout;
    private View lineSwitchView;
    private List<List<com.fenrorex.app51zxw.android.entity.ArticleEntity>> chapterGroups;
    private MessageHandler progressHandler; //创建Handler用于接收Looper处理过的消息和发送消息给UIthread
    private String courseTeacher = null;
    private String courseIntroduction = null;
    private TextView chapterText;
    private RadioGroup lineRadioGroup;
    private View listContainer;
    private boolean lineSelectionReady = false;
    private Button actionButton;
    private File cacheFile;
    private SharedPreferences prefs;
    private long fileLength = 0;
    private float zoom;
    private boolean fullscreenLocked = false;
    private String lastUrl = "";
    /**
     * Guards against triggering autoplay more than once for one track end.
     */
    private boolean autoPlayTriggered = false;
    /**
     * Counts cast position updates in the last ten seconds of a track.
     */
    private int nearEndTicks = 0;
    private ClingController castController = new ClingController();
    private long lastEventTime;
    private Handler controlsHandler;
    private int maxVolume2;
    private int currentVolume2;

    private void initListeners() {
        this.fullscreenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In landscape the check box switches between two control layouts: checked hides
                // the back button and top bar, unchecked restores them. Both branches then enter
                // full screen.
                if (VideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isChecked) {
                        VideoActivity.this.fullscreenLocked = true;
                        VideoActivity.this.backButton.setVisibility(View.GONE);
                        VideoActivity.this.fullscreenButton2.setVisibility(View.VISIBLE);
                        VideoActivity.this.topBar.setVisibility(View.GONE);
                        VideoActivity.this.bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        VideoActivity.this.fullscreenLocked = false;
                        VideoActivity.this.backButton.setVisibility(View.VISIBLE);
                        VideoActivity.this.fullscreenButton2.setVisibility(View.GONE);
                        VideoActivity.this.titleText.setVisibility(View.VISIBLE);
                        VideoActivity.this.landscapeSubtitle.setVisibility(View.GONE);
                        VideoActivity.this.topBar.setVisibility(View.VISIBLE);
                        VideoActivity.this.bottomBar.setVisibility(View.GONE);
                    }
                    VideoActivity.this.enterFullScreen();
                    // Pending message 0 is removed first so only one stays queued. It is then sent
                    // with no delay.
                    VideoActivity.this.controlsHandler.removeMessages(0);
                    VideoActivity.this.controlsHandler.sendEmptyMessageDelayed(0, 0L);
                } else {
                    // In portrait only the lock flag is recorded, and full screen is always left.
                    if (isChecked) {
                        VideoActivity.this.fullscreenLocked = true;
                    } else {
                        VideoActivity.this.fullscreenLocked = false;
                    }
                    VideoActivity.this.exitFullScreen();
                }
            }
        });
        this.castController.setCallback(new ClingController.ClingCallback() {
            @Override
            public void onPaused() {
                // Cast callbacks touch views, so the work is moved to the UI thread. The
                // handler-only callbacks below skip this.
                VideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoActivity.this.uiHandler.removeMessages(1);
                        VideoActivity.this.setPlayIcon(R.drawable.player_icon_play, new ImageButton[]{VideoActivity.this.playButton, VideoActivity.this.fullPlayButton});
                    }
                });
            }

            @Override
            public void onEnd() {
                Log.e("ClingPlayer", "onSeekCompleted");
            }

            @Override
            public void onMediaInfo(MediaInfo mediaInfo) {
                // New media info restarts the near-end count, so ticks from the previous track do
                // not count toward autoplay.
                VideoActivity.this.nearEndTicks = 0;
            }

            @Override
            public void onPlay() {
                Log.e("ClingPlayer", "onPlay");
                VideoActivity.this.autoPlayTriggered = false;
                VideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the remote device plays, the local player is paused and the
                        // background layer is shown so only one source is heard.
                        VideoActivity.this.vodPlayer.pause();
                        VideoActivity.this.backgroundLayout.setVisibility(View.VISIBLE);
                        VideoActivity.this.setPlayIcon(R.drawable.player_icon_pause, new ImageButton[]{VideoActivity.this.playButton, VideoActivity.this.fullPlayButton});
                        // Message 1 is queued one second ahead. onPaused, onStop and onPlayerError
                        // remove it.
                        VideoActivity.this.uiHandler.sendEmptyMessageDelayed(1, 1000L);
                    }
                });
            }

            @Override
            public void onStop() {
                Log.e("ClingPlayer", "onStop");
                VideoActivity.this.uiHandler.removeMessages(1);
            }

            @Override
            public void onPlayerError() {
                Log.e("ClingPlayer", "onPlayerError");
                VideoActivity.this.uiHandler.removeMessages(1);
            }

            @Override
            public void onMuteChanged(boolean paused) {
            }

            @Override
            public void onVolumeChanged(int volume) {
            }

            @Override
            public void onPositionUpdate(final PositionInfo positionInfo) {
                VideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only updates with remaining time strictly between 0 and 10 seconds are
                        // counted.
                        if (positionInfo.getTrackRemainingSeconds() > 0 && positionInfo.getTrackRemainingSeconds() < 10) {
                            VideoActivity.this.nearEndTicks++;
                        }

                        // Play the next video once the remote track has ended
                        if (positionInfo.getTrackRemainingSeconds() < 1 && positionInfo.getTrackDurationSeconds() > 0 && !VideoActivity.this.autoPlayTriggered && VideoActivity.this.nearEndTicks > 5 && VideoActivity.this.prefs.getBoolean("autoplayswitch", false)) {
                            // Set before switching so later updates with no time left do not call
                            // switchVideo again. onPlay clears it when the next track starts.
                            VideoActivity.this.autoPlayTriggered = true;
                            VideoActivity.this.nearEndTicks = 0;
                            VideoActivity.this.switchVideo(1);
                        }
                        // All three bars use track seconds as their range, so progress and
                        // secondary progress share that unit.
                        VideoActivity.this.progressSeekBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        VideoActivity.this.progressSeekBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        VideoActivity.this.volumeBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        VideoActivity.this.volumeBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        VideoActivity.this.loadingBar2.setMax((int) positionInfo.getTrackDurationSeconds());
                        VideoActivity.this.loadingBar2.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        // Secondary progress shows the share of the file cached so far
                        int progress = (int) (VideoActivity.this.cacheFile.length() * VideoActivity.this.progressSeekBar.getMax() * 1.0 / (VideoActivity.this.fileLength * 1.0));
                        VideoActivity.this.progressSeekBar.setSecondaryProgress(progress);
                        VideoActivity.this.volumeBar.setSecondaryProgress(progress);
                        VideoActivity.this.loadingBar2.setSecondaryProgress(progress);
                        VideoActivity.this.setTimeText(VideoActivity.this.currentTimeText, (int) positionInfo.getTrackElapsedSeconds());
                        VideoActivity.this.setTimeText(VideoActivity.this.chapterText, (int) positionInfo.getTrackElapsedSeconds());
                        VideoActivity.this.setTimeText(VideoActivity.this.totalTimeText, (int) positionInfo.getTrackDurationSeconds());
                        VideoActivity.this.setTimeText(VideoActivity.this.timeText, (int) positionInfo.getTrackDurationSeconds());
                    }
                });
            }
        });
    }

    private void initHandler() {
        this.progressHandler = new MessageHandler();
    }

    private void initChannelSelector() {
        // Inflated with no parent, so layout params on the layout root are not applied until the
        // view is attached.
        this.lineSwitchView = LayoutInflater.from(this).inflate(R.layout.channel_switching_lines, null);
        this.lineRadioGroup = (RadioGroup) this.lineSwitchView.findViewById(R.id.rGroup_channel_switching_lines);
        this.lineRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first checked change after this listener is set only arms the flag and does
                // not switch line. Every later change calls selectCircuit and closes the popup.
                if (VideoActivity.this.lineSelectionReady) {
                    VideoActivity.this.selectCircuit(checkedId);
                    VideoActivity.this.orientationHelper.hidePopup();
                } else {
                    VideoActivity.this.lineSelectionReady = true;
                }
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        // The list view and its click listener are built only once. Later calls reuse them.
        if (null == this.listContainer) {
            this.listContainer = inflater.inflate(R.layout.view_listview, null);
            ListView listView = (ListView) this.listContainer.findViewById(R.id.lv_template);
            listView.setAdapter(this.articleAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Map the flat list position to a group and child of the chapter list
                    int k = 1;
                    // Every expanded group is collapsed during the scan, so only the group of the
                    // chosen child is left expanded.
                    for (int i = 0; i < VideoActivity.this.chapterGroups.size(); i++) {
                        if (VideoActivity.this.chapterList.isGroupExpanded(i)) {
                            VideoActivity.this.chapterList.collapseGroup(i);
                        }
                        for (int j = 0; j < VideoActivity.this.chapterGroups.get(i).size(); j++) {
                            k++;
                            if (k == position + 1) {
                                if (null != VideoActivity.this.chapterList.getExpandableListAdapter()) {
                                    VideoActivity.this.chapterList.expandGroup(i);
                                }
                                VideoActivity.this.checkNetworkAndPlay(i, j);
                                VideoActivity.this.orientationHelper.hidePopup();
                            }
                        }
                    }
                }
            });
        }
    }

    private void initVolume() {
        this.audioManager = (AudioManager) VideoActivity.this.getSystemService(Context.AUDIO_SERVICE);
        VideoActivity.this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        VideoActivity.this.currentVolume2 = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VideoActivity.this.maxVolume2;
        // Only the first call with the marker still in place takes the value, so later calls keep
        // the first one.
        if (this.maxSeekIndex == -10) {
            this.maxSeekIndex = this.currentVolume;
        }
    }
}
