package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.model.Subtitle;
import com.fenrorex.app51zxw.model.decode.SRTParser;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.dialog.NewMedalDialog;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.module.net.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.mob.pushsdk.MobPush;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;

import cast.dlna.control.ClingController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener,
        ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    private PlayerHandler playerHandler;
    private ImagePopup controlHelper;
    private CheckBox subtitleCheckBox;
    private NullThrower customControl;
    LoginHelper playerHelper;
    private SharedPreferences prefs;
    private PopupWindow popupWindow;
    private CourseEntity courseInfo;
    private int lastPlayState;
    private TextView infoTextView;
    private TextView hintText;
    private ImageButton backButton;
    private TextView downloadPasswordText;
    private float moveX;
    private LinearLayout bottomBar2;
    private TextView materialNameView;
    private float moveY;
    private LinearLayout controlLayout;
    private float downY;
    private int gestureDirection;
    private float touchStartX;
    private View dimView;
    private float downX;
    private OnlineVideoAdapter cacheHelper;
    private float deltaY;
    private LinearLayout bottomBar3;
    private LinearLayout jumpForwardLayout;
    private FrameLayout playerContainer;
    private TextView acquireButtonView;
    private LinearLayout brightnessPanel;
    private RelativeLayout playerFrame;
    private String courseId;
    private File cacheFile;
    private View lineListView;
    private boolean isCasting;
    private ImageButton playButton;
    private ApiClient apiClient;
    private ImageButton pauseButton;
    private ImageButton nextButton;
    private ImageButton backButton2;
    private TextBannerView bannerView;
    private LinearLayout controlLayout2;
    private VerticalSeekBar volumeSeekBar;
    private TextView currentTimeView;
    private TextView resumeHintText;
    private LinearLayout bottomBar4;
    private TextView durationText2;
    private RelativeLayout playerLayout;
    private TextView followText;
    private TextView commentCountText;
    private ImageButton menuButton;
    private boolean fullscreenLocked;
    private TextView descText;
    private int displayWidth;
    private int displayHeight;
    private boolean controlsHidden;
    protected TextView seekDurationText;
    private LinearLayout leftLayer;
    private boolean hasShownLoginHint;
    private ProgressBar loadingBar;
    String appPageUrl = "";
    private LinearLayout headerLayout;
    private SeekBar progressSeekBar2;
    private PlayerState playerState;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private final Object lock;
    private boolean isLandscape;
    private boolean ended;
    private String itemId;
    public float pendingSeekTime;
    private int resumePosition;
    private List<ArticleEntity> videoList;
    ArticleEntity currentEpisode;
    private int brightness2;
    private int closeScreenOption;
    private boolean isActivityPaused;
    private boolean isLoading;
    private boolean cycleMode;
    private ClingController castController;
    private ArrayList<Subtitle> subtitles;
    private boolean firstFrameHandled;
    private boolean isStopped;
    private boolean isInForeground;
    Handler uiHandler;
    private BroadcastReceiver batteryReceiver;
    private Handler uiHandler2;
    private Handler exitHandler;
    @SuppressLint("HandlerLeak")
    private Handler hideControlsHandler;
    private Handler brightnessHandler;
    private Handler bufferHandler;
    int playerWidth;
    int lastPlaybackTime;
    boolean isSeekingActive;

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (isInPictureInPictureMode) {
            // ended makes the next onResume resume playback and show the pause icons.
            ended = true;
            leftLayer.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            jumpForwardLayout.setVisibility(View.GONE);
            brightnessPanel.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            backButton2.setVisibility(View.GONE);
            infoTextView.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            playerLayout.setVisibility(View.GONE);
        } else {
            if (vodPlayer != null && vodPlayer.isPlaying()) {
                menuButton.setVisibility(View.VISIBLE);
            }
        }
        // On API 26+, if the activity is only CREATED (not started) when picture-in-picture mode
        // changes, the task is finished and removed.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            finishAndRemoveTask();
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        switch (event) {
            case 2006:
                // Zero time and zero duration mean nothing is loaded yet, so neither the progress
                // path nor the finish path runs.
                if (player.getCurrentPlaybackTime() == 0 && player.getDuration() == 0) {
                    return;
                }
                try {
                    // Only an event more than 3 seconds before the duration is treated as not
                    // finished: progress is refreshed and, past the first second, the player seeks
                    // to its own current time to carry on. For example, with a 600 s duration, 596
                    // s continues here and 598 s falls through to the finish path below.
                    if (player.getCurrentPlaybackTime() < player.getDuration() - 3) {
                        try {
                            updateProgress((int) player.getCurrentPlaybackTime(), (int) player.getDuration());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (player.getCurrentPlaybackTime() > 1) {
                            player.seek(player.getCurrentPlaybackTime());
                        }
                        return;
                    }

                    menuButton.setVisibility(View.GONE);
                    // The player steps back one second and pauses rather than stopping, so it
                    // stays loaded on a frame near the end.
                    player.seek(player.getCurrentPlaybackTime() - 1);
                    player.pause();
                    // Wakes whatever waits on lock. The error path below does the same, so waiters
                    // are released whether playback finishes or fails.
                    synchronized (lock) {
                        lock.notify();
                    }
                    playerState = PlayerState.PLAYER_IDLE;
                    uiHandler.removeMessages(1);
                    uiHandler2.sendEmptyMessage(16);
                    uiHandler2.sendEmptyMessage(6);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                    // A pending medal count is shown once and then reset to 0, so the dialog
                    // appears only on the first finish after the count is set.
                    if (sharedPreferences.getInt("hasNewMedal", 0) > 0) {
                        NewMedalDialog dialog = new NewMedalDialog(this, sharedPreferences.getInt("hasNewMedal", 0));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        sharedPreferences.edit().putInt("hasNewMedal", 0).apply();
                    }
                    // closeScreenOption 1 is one-shot. It dims the window to 0.005 brightness,
                    // stops the player, resets itself to 0 and drops keep-screen-on. brightness2 =
                    // 1 lets onResume run its one-time adjustment.
                    if (closeScreenOption == 1) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.screenBrightness = 0.005f;// 设置该activity的亮度
                        brightness2 = 1;
                        getWindow().setAttributes(params);
                        player.stopPlay(true);
                        closeScreenOption = 0;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else if (prefs.getBoolean("autoplayswitch", false) == true) {
                        // This stop does not return. Unless the check below returns,
                        // playAdjacentVideo(1) still runs after it.
                        if (AppUtils.getNetworkType(this) == 1 && !AppPaths.debugEnabled) {
                            player.stopPlay(true);
                        }
                        // When login is required or fullscreenLocked is set, the next episode is
                        // not started.
                        if ((playerHelper != null && playerHelper.isShowing()) || fullscreenLocked) {
                            player.stopPlay(true);
                            return;
                        }
                        playAdjacentVideo(1);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // Cycle mode restarts from cacheFile, but not while finishing or after
                        // isStopped is set. Message 33 is sent either way.
                        if (cycleMode) {
                            if (!isFinishing() && isStopped == false) {
                                vodPlayer.startVodPlay(cacheFile.getAbsolutePath());
                                vodPlayer.resume();
                            }

                            uiHandler2.sendEmptyMessage(33);
                        } else {
                            // bottomBar4 is shown at most once per 30 seconds. The flag is cleared
                            // only by the delayed runnable.
                            if (hasShownLoginHint == false) {
                                bottomBar4.setVisibility(View.VISIBLE);
                                hasShownLoginHint = true;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        hasShownLoginHint = false;
                                    }
                                }, 30000);
                            }
                        }
                    }

                } catch (Exception ex) {
                }
                break;
            case 2004:
                uiHandler.sendEmptyMessage(1);
                if (isLandscape) {
                    menuButton.setVisibility(View.VISIBLE);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 2003:
                // pendingSeekTime takes priority over resumePosition. It is rechecked inside the
                // runnable because it may have been cleared during the 1.5 s delay. Clearing
                // resumePosition as well stops a later event from also restoring the saved
                // position.
                if (pendingSeekTime > 0) {
                    uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingSeekTime > 0) {
                                vodPlayer.seek((int) pendingSeekTime);
                                pendingSeekTime = 0;
                                resumePosition = 0;
                            }
                        }
                    }, 1500);
                } else if (resumePosition > 0 && firstFrameHandled) {
                    // 续播上次的观看位置
                    uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Positions of 5 s or less are not restored. A seek also needs at
                            // least 10 s left: with a 600 s duration, 589 s is restored but 595 s
                            // is not, and only the flag is set.
                            if (resumePosition > 5) {
                                resumeHintText.setVisibility(View.VISIBLE);
                                resumeHintText.setText("您上次观看至"
                                        + AppUtils.formatDuration((long) resumePosition) + "，正在继续播放");
                                if (resumePosition < vodPlayer.getDuration() - 10) {
                                    vodPlayer.seek(resumePosition);
                                    // The flag makes the first-frame pause happen only once, so
                                    // later events leave playback running.
                                    if (!firstFrameHandled) {
                                        vodPlayer.pause();
                                        setButtonsImage(R.drawable.player_icon_play, playButton, pauseButton);
                                        firstFrameHandled = true;
                                    }
                                } else {
                                    firstFrameHandled = true;
                                }
                                resumePosition = 0;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
                                    resumeHintText.setVisibility(View.GONE);
                                }
                                uiHandler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumeHintText.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            } else {
                                if (!firstFrameHandled) {
                                    vodPlayer.pause();
                                    setButtonsImage(R.drawable.player_icon_play, playButton, pauseButton);
                                }
                                firstFrameHandled = true;
                            }
                        }
                    }, 1500);
                } else {
                    // No seek pending and nothing to resume: the first frame pauses playback once
                    // and shows the play icon, so it waits for the user.
                    if (!firstFrameHandled) {
                        vodPlayer.pause();
                        setButtonsImage(R.drawable.player_icon_play, playButton, pauseButton);
                    }
                    firstFrameHandled = true;
                }
                break;
            case 2013:
                playerState = PlayerState.PLAYER_PREPARED;
                uiHandler.sendEmptyMessage(1);
                uiHandler2.sendEmptyMessage(9);
                bottomBar4.setVisibility(View.GONE);

                if (currentEpisode != null) {
                    String vttPath;
                    // Above API 29 subtitles go under the app-specific external directory. Older
                    // versions use the shared external storage root.
                    if (Build.VERSION.SDK_INT > 29) {
                        vttPath = getExternalFilesDir(null).getAbsolutePath() + "/app/subtitle";
                    } else {
                        vttPath = Environment.getExternalStorageDirectory().getPath() + "/app/subtitle";
                    }
                    File vttDir = new File(vttPath);
                    if (!vttDir.exists()) {
                        vttDir.mkdirs();
                    }//没有字幕目录就创建它
                    String fileName = currentEpisode.getAuthor();
                    subtitles = new ArrayList<Subtitle>();
                    File vttFile = new File(vttPath, fileName + ".srt");
                    if (vttFile.exists()) {
                        // A file that fails to parse (null) is deleted, so a later prepare
                        // downloads it again. subtitles stays an empty list for now.
                        if (SRTParser.getSubtitlesFromFile(vttFile.getAbsolutePath()) == null) {
                            vttFile.delete();
                        } else {
                            subtitles = SRTParser.getSubtitlesFromFile(vttFile.getAbsolutePath());
                            subtitleCheckBox.setVisibility(View.VISIBLE);
                            subtitleCheckBox.setChecked(prefs.getBoolean("subtitleShow", true));
                        }
                    } else {
                        // The checkbox becomes visible only once a downloaded file exists. Its
                        // checked state comes from "subtitleShow", default true.
                        com.fenrorex.app51zxw.util.ApiClient.getInstance().downloadSubtitle(this, courseId, fileName, new com.fenrorex.app51zxw.util.ApiClient.FileCallback() {
                            @Override
                            public void onDownloaded(File file) {
                                if (file != null && file.exists()) {
                                    subtitles = SRTParser.getSubtitlesFromFile(file.getAbsolutePath());
                                    subtitleCheckBox.setVisibility(View.VISIBLE);
                                    subtitleCheckBox.setChecked(prefs.getBoolean("subtitleShow", true));
                                }
                            }
                        });
                    }//下载字幕
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    float screenRatio = dm.widthPixels * 1.0f / dm.heightPixels;
                    // Resizing runs only when width <= height. Height follows the frame aspect
                    // ratio, default 16:9 with integer truncation. For example, on a 1080 px
                    // width: 1080*9/16 = 607, and a 1920x800 frame gives 1080*800/1920 = 450.
                    if (screenRatio <= 1) {
                        // 按视频帧的宽高比调整播放区域高度，默认16:9
                        int iWidth = vodPlayer.getWidth();
                        int iHeight = vodPlayer.getHeight();
                        int iTargetHeight = dm.widthPixels * 9 / 16;
                        if (iWidth > 0 && iHeight > 0) {
                            iTargetHeight = dm.widthPixels * iHeight / iWidth;
                        }
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iTargetHeight);
                        playerContainer.setLayoutParams(linearParams);
                        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iTargetHeight);
                        playerFrame.setLayoutParams(frameParams);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, iTargetHeight);
                        videoView.setLayoutParams(lp);
                    }
                }
                break;
            default:
                break;
        }
        // Codes -6012 through -6001 are handled as player errors on top of any case above. The
        // player is marked idle, waiters are released and keep-screen-on is cleared.
        if (event > -6013 && event < -6000) {
            com.hjq.toast.ToastUtils.show("播放器错误，错误码：" + event);
            synchronized (lock) {
                lock.notify();
            }

            playerState = PlayerState.PLAYER_IDLE;
            uiHandler.removeMessages(1);
            uiHandler2.sendEmptyMessage(16);
            uiHandler2.sendEmptyMessage(8);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            uiHandler2.sendEmptyMessage(6);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results show the failure toast. A snapshot is taken only for request code 1 with
        // the first permission granted; a denial is silent.
        if (grantResults.length > 0) {
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeSnapshot();
                }
            }
        } else {
            com.hjq.toast.ToastUtils.show("获取权限失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Cleared on every resume. onStop pauses only while this is true.
        isInForeground = false;
        try {
            // Neither paused nor casting: playback resumes only if ended was set, otherwise it is
            // paused. In every other case it is resumed.
            if (!isActivityPaused && isCasting != true) {
                if (ended == true) {
                    playButton.setImageResource(R.drawable.player_icon_pause);
                    pauseButton.setImageResource(R.drawable.player_icon_pause);
                    vodPlayer.resume();
                    ended = false;
                } else {
                    vodPlayer.pause();
                }
            } else {
                vodPlayer.resume();
            }


        } catch (Exception ex) {
        }


        // One-time follow-up to the dimmed finish above: volume progress drops by one and the flag
        // is cleared.
        if (brightness2 == 1) {
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
            brightness2 = 0;
        }

        //注册音量广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(batteryReceiver, filter);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#000000"));
        // 开始轮播
        bannerView.startViewAnimator();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With orientation locked and picture-in-picture active, playback is resumed as the
        // activity becomes visible again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (OrientationHelper.hasPipPermission(this) && isInPictureInPictureMode()) {
                vodPlayer.resume();
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop pauses only when orientation is locked, isInForeground is set and, on API 24+,
        // the screen is not interactive.
        if (OrientationHelper.hasPipPermission(this)) {
            if (isInForeground) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && powerManager.isInteractive() == false) {
                    vodPlayer.pause();
                }
            }
        }

        // 停止轮播
        bannerView.stopViewAnimator();

    }

    private void followCourse() {
        // Without course info nothing is sent and only a toast is shown.
        if (courseInfo == null) {
            com.hjq.toast.ToastUtils.show("课程信息获取失败");
            return;
        }
        List values = new ArrayList<>();
        values.add(new BasicNameValuePair("courseId", courseInfo.getPrice()));
        values.add(new BasicNameValuePair("mod", "1"));
        values.add(new BasicNameValuePair("uid", AppUtils.getUserId()));
        apiClient.asyncPostFormSafe(
                "https://appserv.learnsite.example/attention.asp", values,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            applyTagInfo(result);
                            updateFollowState();
                            exitHandler.sendEmptyMessage(5);
                            // The course id is added as a push tag only if it is not already
                            // present.
                            if (!App.getTags().contains(courseId)) {
                                MobPush.addTags(new String[]{courseId});//新增推送标签
                            }
                        } else {
                            com.hjq.toast.ToastUtils.show("添加关注失败，请重试");
                        }
                    }
                });
    }

    private void unfollowCourse() {
        List values = new ArrayList<>();
        values.add(new BasicNameValuePair("courseId", courseInfo.getPrice()));
        values.add(new BasicNameValuePair("mod", "0"));
        values.add(new BasicNameValuePair("uid", AppUtils.getUserId()));
        apiClient.asyncPostFormSafe(
                "https://appserv.learnsite.example/attention.asp", values,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            applyStatusText(result);
                        } else {
                            // A null result cancels the follow locally with "0" and the same value
                            // sent as courseId. Message 4 is sent whether or not the request
                            // succeeded.
                            String[] focusParams = {"0",
                                    courseInfo.getPrice()};
                            cancelFocus(focusParams);
                        }
                        exitHandler.sendEmptyMessage(4);
                    }
                });
    }

    private void updateSeekPreview() {
        // Horizontal drag maps the full span (screen height in fullscreen, width otherwise) to a
        // third of the duration, offset from playerWidth. For example, 540 px of a 1080 px span
        // with a 900 s duration adds 900*540/1080/3 = 150 s. The result is capped at the duration.
        final float seekValue = moveX - touchStartX;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int seekRange = isFullScreen() ? height : width;
        isFullScreen();
        int totalDuration = (int) vodPlayer.getDuration();
        int calculatedTime = (int) (playerWidth + totalDuration * seekValue / seekRange / 3);
        lastPlaybackTime = (calculatedTime > totalDuration ? totalDuration : calculatedTime);
        String currentTimeStr = formatTime(lastPlaybackTime);
        String totalTimeStr = formatTime(totalDuration);
        showSeekOverlay(seekValue, currentTimeStr, lastPlaybackTime, totalTimeStr, totalDuration);
    }

    private void toggleRenderMode() {
        // Play state 1 selects render mode 0; any other state selects 1.
        if (lastPlayState == 1) {
            vodPlayer.setRenderMode(0);
        } else {
            vodPlayer.setRenderMode(1);
        }
    }

    private void clearSecureFlag() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void scrollToCurrentEpisode() {
        if (lineListView != null) {
            ListView listView = lineListView.findViewById(R.id.lv_template);

            // The header is added only once; dimView being non-null marks it as added.
            if (dimView == null) {
                dimView = View.inflate(this, R.layout.view_headview, null);
                listView.addHeaderView(dimView);
            }

            // Counts entries before the first one whose author equals itemId. With no match the
            // count equals the list size, and the bounds check below skips the selection.
            int targetPosition = 0;
            if (itemId != null && videoList != null) {
                for (ArticleEntity episode : videoList) {
                    if (episode.getAuthor().equals(itemId)) {
                        break;
                    }
                    targetPosition++;
                }
            }

            if (cacheHelper != null && targetPosition < cacheHelper.getCount()) {
                listView.setSelection(targetPosition);
            }

            controlHelper.showPopup(lineListView, descText, 2);
        }
    }

    private void dismissPopup() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the 3 second hide timer. An active seek is applied at lastPlaybackTime to the
     * player and, when casting, to the cast target as well.
     */
    private void refreshPlayback() {
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 3000);
        if (isSeekingActive) {
            dismissTipDialog();
            vodPlayer.seek(lastPlaybackTime);
            if (isCasting) {
                castController.seek(lastPlaybackTime);
            }
        }
        dismissLoadingDialog();
        dismissShareDialog();
    }

    /**
     * Removing queued messages first leaves one pending hide. A zero delay still runs from the
     * queue after the current message.
     */
    private void scheduleHideNow() {
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 0);
    }

    private void scheduleRefreshNow() {
        brightnessHandler.removeMessages(0);
        brightnessHandler.sendEmptyMessageDelayed(0, 0);
    }

    private void scheduleHideDelayed() {
        bufferHandler.removeMessages(0);
        bufferHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private void checkMaterialPay() {

        Map<String, String> map = new HashMap<>();
        // Uid is sent only when a non-empty user id exists; Cid is always sent.
        if (AppUtils.getUserId() != null && AppUtils.getUserId().length() > 0) {
            map.put("Uid", AppUtils.getUserId());
        }
        map.put("Cid", courseId);
        com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned("https://webapi.learnsite.example/Resources/CheckUserMaterialPay", map,
                new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                com.alibaba.fastjson.JSONObject material = object.getJSONObject("material");
                materialNameView.setText(material.getString("title"));
                acquireButtonView.setText("获取");
                downloadPasswordText.setVisibility(View.VISIBLE);
                // Download info loads when the material is paid or its price is 0. Otherwise the
                // purchase hint is shown instead.
                if (material.getBoolean("isPaid") || material.getIntValue("price") == 0) {
                    loadMaterialDownloadInfo();
                } else {
                    downloadPasswordText.setText("需购买完整课程");
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private String getCurrentTimeText() {
        long time = System.currentTimeMillis();
        // 24-hour HH:mm in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String str = sdf.format(new Date(time));
        return str;
    }

    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,//准备阶段
        PLAYER_PREPARED;
    }

}
