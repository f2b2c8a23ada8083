package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.fragment.CacheFragment;
import com.fenrorex.app51zxw.android.fragment.CachePayFragment;
import com.fenrorex.app51zxw.android.fragment.CatalogFragment;
import com.fenrorex.app51zxw.android.fragment.ChapterFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.dialog.NewMedalDialog;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.common.net.DataLoader;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.model.Subtitle;
import com.fenrorex.app51zxw.model.decode.SRTParser;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.hjq.toast.ToastUtils;
import com.mob.pushsdk.MobPush;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Course video playback screen. Reacts to player events, saves watched position to a local table,
 * and keeps controls in sync across lifecycle changes and picture-in-picture.
 */
public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, TextCallback, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    /**
     * Player state
     */
    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }

    private NullThrower loadingView;

    private SqliteStore dbHelper;

    private float prevX;

    private ImagePopup orientationHelper;

    private boolean isFullScreen;

    LoginHelper loginHelper;

    private TextView titleText;
    private TextView landscapeSubtitle;

    private CourseEntity courseInfo;

    private CheckBox subtitleCheck;

    private float touchStartX;

    private SharedPreferences prefs;

    private boolean isDragging;

    private PopupWindow notePopup;

    private float deltaX;
    private float touchStartY;

    private OnlineVideoAdapter articleAdapter;

    private int renderMode;

    private ImageButton backButton;

    private String courseId;

    private List<ArticleEntity> chapterItems;

    private LinearLayout bottomBar;
    private LinearLayout topBar;

    private TextView timeText;
    private FrameLayout videoContainer;
    private RelativeLayout playerFrame;

    private View divider;

    private ImageButton playButton;

    private File cacheFile;

    private LinearLayout bottomBar2;
    private ImageButton fullPlayButton;
    private LinearLayout bottomBar3;

    private ImageButton fullscreenButton;

    private View listContainer;

    private LinearLayout bottomLayout;

    private Button actionButton;
    private ImageButton fullscreenButton2;

    private boolean isCasting;

    private ChapterFragment chapterFragment;
    private CacheFragment cacheFragment;
    private RelativeLayout bottomPanel;
    private CatalogFragment catalogFragment;
    private ViewPager pager;
    private CachePayFragment cacheFragment2;
    private TextView totalTimeText;
    private DataLoader dataLoader;
    private AudioManager audioManager;
    private ImageButton downloadButton;

    private TextBannerView bannerView;

    private SeekBar playSeekBar;

    private TextView durationView;

    private LinearLayout controlBar3;

    private TextView jumpPointText;

    private LinearLayout controlLayout;
    private LinearLayout leftLayer;

    private boolean isAutoPlayBlocked;

    private LinearLayout controlBar = null;
    private TextView currentTimeText;
    private SeekBar progressSeekBar = null;
    private ProgressBar loadingBar2;

    int minSeekIndex = -10;
    private PlayerState playerState = PlayerState.PLAYER_IDLE;

    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    /**
     * Notified when playback ends or fails.
     */
    private final Object playerLock = new Object();

    private boolean isAutoPlay = true;
    private boolean isPrepared = false;

    private String itemId = null;
    /**
     * A start position. When above 0, it is applied once after the next matching player event,
     * then reset to 0.
     */
    public float pendingSeekPos = 0.0F;

    private int bufferCount = 0;

    private String progressTable = "learning_progress";

    private SeekBar volumeBar = null;
    private VerticalSeekBar  volumeSeekBar;

    ArticleEntity currentChapter = null;

    private int brightness = 0;

    /**
     * When 1 at the end of playback, the screen is dimmed and playback stopped. Reset in onPause.
     */
    private int closeScreenIndex = 0;

    private boolean isDownloading = false;

    private String cachedText = "";

    private boolean backgroundPlayEnabled = false;
    private boolean isCommentLoading = false;

    private ArrayList<Subtitle> subtitles = new ArrayList<>();

    private boolean autoPlayEnabled = true;
    private boolean isPaused = false;
    /**
     * Compared against the duration before progress is saved in onPause.
     */
    private int playedSeconds = 0;
    private boolean isInPip = false;

    private BroadcastReceiver networkReceiver;
    private float lastTouchX2;
    private Handler dataHandler;
    private Handler courseHandler;

    private void clearSecureFlag() {
        // Removing FLAG_SECURE lets the window be captured in screenshots and recordings again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The picture-in-picture check must come before the pause below, or a video entering
        // picture-in-picture would stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (OrientationHelper.hasPipPermission((Activity) this)
                    && isInPictureInPictureMode()) {
                isInPip = true;
            }
        }
        MobclickAgent.onPause(this);
        // Playback is paused on leaving only when it is not allowed to continue: no background
        // play, no casting and no picture-in-picture.
        if (!backgroundPlayEnabled && !isCasting && !isInPip) {
            final boolean status = vodPlayer.isPlaying();
            if (status) {
                vodPlayer.pause();
                // isPrepared is reused as "was playing when paused". onResume resumes only when it
                // is true, then clears it.
                isPrepared = true;
            } else {
                isPrepared = false;
            }
        }
        // Progress is saved only after more than 5 seconds and when more than 10 seconds remain.
        // With a duration of 600, a position of 595 is not saved, because 600 > 605 is false.
        if (vodPlayer != null && itemId != null && itemId.length() > 0
                && playedSeconds > 5
                && vodPlayer.getDuration() > playedSeconds + 10) {
            ContentValues values = new ContentValues();
            values.put("videoPosition", playedSeconds);
            String[] whereValue = { itemId };
            // The store is opened before the update.
            dbHelper.open();
            dbHelper.updateWhere(progressTable, values, "itemId", whereValue);
            uploadLearnRecord(playedSeconds);
        }

        // Reset so a dim-at-end request does not outlive leaving the screen.
        closeScreenIndex = 0;
        // Pairs with registerReceiver in onResume. Each pause must follow a resume, or this throws
        // because the receiver is not registered.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onPictureInPictureModeChanged(
            boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode,
                newConfig);

        if (isInPictureInPictureMode) {
            // Set so the next onResume resumes playback. The overlay controls are hidden because
            // the picture-in-picture window is small.
            isPrepared = true;
            leftLayer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadingBar2.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            landscapeSubtitle.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            jumpPointText.setVisibility(View.GONE);
        } else {

            if (vodPlayer != null && vodPlayer.isPlaying()) {
                downloadButton.setVisibility(View.VISIBLE);

            }
        }
        // When the picture-in-picture window closes while the activity is only CREATED (not
        // started), the task is finished and removed.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            finishAndRemoveTask();
        }

    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int e, Bundle resBundle) {
        switch (e) {
            case 2003:
                // A pending seek takes priority over the resume-point logic below, which is
                // skipped for this event.
                if (pendingSeekPos > 0) {
                    bufferCount = 0;
                    dataHandler.postDelayed(new Runnable() {
                        public void run() {

                            // Checked again after the 1.5 second delay because the value may have
                            // been cleared meanwhile. It is zeroed after seeking so it is applied
                            // only once.
                            if (pendingSeekPos > 0) {
                                vodPlayer.seek((int) pendingSeekPos);
                                pendingSeekPos = 0;
                                bufferCount = 0;
                            }

                        }
                    }, 1500);
                    break;
                }
                // bufferCount holds a saved position in seconds here. Resuming to it is delayed
                // 1.5 seconds after this event.
                if (bufferCount > 0 && autoPlayEnabled) {
                    int jump = 1500;
                    final Runnable beepTask = new Runnable() {
                        @Override
                        public void run() {

                            if (bufferCount > 5) {

                                jumpPointText.setVisibility(View.VISIBLE);

                                jumpPointText
                                        .setText("您上次观看至"
                                                + AppUtils.formatDuration((long) bufferCount)
                                                + "，正在继续播放");
                                // Seeks only when the saved point is more than 10 seconds before
                                // the end. With a duration of 300 and a saved 295, playback starts
                                // over from where it is instead of jumping to the end.
                                if (bufferCount < vodPlayer.getDuration() - 10) {

                                    vodPlayer.seek((bufferCount));
                                    // autoPlayEnabled false means the video should stop right
                                    // after starting. The flag is set back to true so the next
                                    // video plays normally.
                                    if (!autoPlayEnabled) {
                                        vodPlayer.pause();
                                        setButtonIcons(
                                                R.drawable.player_icon_play,
                                                playButton, fullPlayButton);
                                        autoPlayEnabled = true;}
                                } else {
                                    autoPlayEnabled = true;
                                }
                                bufferCount = 0;

                                // In picture-in-picture the resume notice is hidden at once,
                                // because the window is too small for it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                        && isInPictureInPictureMode()) {
                                    jumpPointText.setVisibility(View.GONE);
                                }
                                dataHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        jumpPointText.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            } else {

                                if (!autoPlayEnabled) {
                                    vodPlayer.pause();
                                    setButtonIcons(R.drawable.player_icon_play,
                                            playButton, fullPlayButton);
                                }
                                autoPlayEnabled = true;
                            }

                        }
                    };
                    dataHandler.postDelayed(beepTask, jump);
                } else {

                    if (!autoPlayEnabled) {
                        vodPlayer.pause();

                        setButtonIcons(R.drawable.player_icon_play, playButton,
                                fullPlayButton);
                    }
                    autoPlayEnabled = true;
                }

                break;

            case 2004:

                uiHandler.sendEmptyMessage(1);

                if (isAutoPlay)
                    downloadButton.setVisibility(View.VISIBLE);
                // The screen is kept on while playing. The flag is cleared at the end or on an
                // error.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;

            // Both position and duration being zero means nothing is loaded yet, so this event is
            // ignored and no end-of-playback handling runs.
            case 2006:
                if (txVodPlayer.getCurrentPlaybackTime() == 0 && txVodPlayer.getDuration() == 0) {
                    return;
                }
                try {
                    // An end event arriving more than 3 seconds before the duration is not treated
                    // as the real end: the seek bar is updated and playback re-seeks to the
                    // current position to carry on.
                    if (txVodPlayer.getCurrentPlaybackTime() < txVodPlayer.getDuration() - 3) {

                        try {
                            updateSeekProgress((int) txVodPlayer.getCurrentPlaybackTime(), (int) txVodPlayer.getDuration());
                        }
                        catch (Exception e3) {

                            e3.printStackTrace();
                        }
                        if (txVodPlayer.getCurrentPlaybackTime() > 1) {
                            txVodPlayer.seek((txVodPlayer.getCurrentPlaybackTime()));
                        }
                        return;
                    }
                    downloadButton.setVisibility(View.GONE);

                    // Steps back one second and pauses, so the last frame stays on screen instead
                    // of the player sitting exactly at the end.
                    txVodPlayer.seek((txVodPlayer.getCurrentPlaybackTime()) - 1);
                    txVodPlayer.pause();

                    // Wakes any thread waiting on playerLock, because playback has finished.
                    synchronized (playerLock) {
                        playerLock.notify();
                    }

                    playerState = PlayerState.PLAYER_IDLE;
                    uiHandler.removeMessages(1);
                    dataHandler.sendEmptyMessage(16);

                    dataHandler.sendEmptyMessage(6);

                    // The new-medal dialog is shown once. The stored count is then reset to 0 so
                    // it does not appear again.
                    if (prefs.getInt("hasNewMedal", 0) > 0) {
                        Dialog dialog = new NewMedalDialog(
                                VideoActivity.this,
                                prefs.getInt("hasNewMedal", 0));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        prefs.edit().putInt("hasNewMedal", 0).apply();
                    }
                    // Dim-at-end mode sets the screen to near-minimum brightness and stops
                    // playback. brightness = 1 tells onResume to undo the dimming once.
                    if (closeScreenIndex == 1) {
                        WindowManager.LayoutParams params = getWindow()
                                .getAttributes();
                        params.screenBrightness = 0.005f;
                        brightness = 1;
                        getWindow().setAttributes(params);
                        vodPlayer.stopPlay(true);
                        closeScreenIndex = 0;
                        getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        if (prefs.getBoolean("autoplayswitch", false)) {
                            if (AppUtils
                                    .getNetworkType((Context) VideoActivity.this) == 1) {

                                if (!AppPaths.debugEnabled)
                                    vodPlayer.stopPlay(true);
                            }

                            // && binds tighter than ||, so autoplay stops when the user is logged
                            // in, or whenever isAutoPlayBlocked is set, whatever the login state.
                            if (loginHelper != null && loginHelper.isShowing()
                                    || isAutoPlayBlocked) {
                                vodPlayer.stopPlay(true);
                                return;
                            }
                            switchVideo(1);

                        } else {

                            getWindow()
                                    .clearFlags(
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            if (isCommentLoading) {

                                if (!isFinishing()&&!isPaused) {


                                    vodPlayer.startVodPlay(cacheFile
                                            .getAbsolutePath());
                                    vodPlayer.resume();
                                }
                                dataHandler
                                        .sendEmptyMessage(33);} else if (!isFullScreen) {
                                controlLayout.setVisibility(View.VISIBLE);
                                isFullScreen = true;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        isFullScreen = false;
                                    }
                                }, 30 * 1000);
                            }
                        }
                    }
                } catch (Exception e1) {

                }

                break;

            case 2013:

                playerState = PlayerState.PLAYER_PREPARED;
                dataHandler.sendEmptyMessage(9);
                controlLayout.setVisibility(View.GONE);

                if (currentChapter != null) {

                    String path;
                    // Above API 29 the app-specific external directory is used, with the shared
                    // external storage path as the fallback.
                    if (android.os.Build.VERSION.SDK_INT > 29
                            && getExternalFilesDir(null) != null)
                        path = getExternalFilesDir(null).getAbsolutePath()
                                + "/app/subtitle";
                    else
                        path = Environment.getExternalStorageDirectory()
                                .getPath() + "/app/subtitle";
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String subtitleName = currentChapter.getAuthor();
                    // parseInt throws on a non-numeric summary. A positive summary is appended as
                    // a suffix: author "abc" with summary "2" gives "abc_2.srt".
                    if (Integer.parseInt(currentChapter.getSummary()) > 0) {

                        subtitleName = currentChapter.getAuthor() + "_".concat(currentChapter.getSummary());
                    }
                    // Cleared first so the previous chapter's subtitles never show for this one.
                    subtitles = new ArrayList<>();
                    File subtitleFile = new File(path, subtitleName + ".srt");
                    if (subtitleFile.exists()) {
                        // A file that fails to parse is deleted, so the next prepare finds no file
                        // and downloads it again.
                        if (SRTParser.getSubtitlesFromFile(subtitleFile
                                .getAbsolutePath()) == null) {
                            subtitleFile.delete();

                        } else {
                            subtitles = SRTParser.getSubtitlesFromFile(subtitleFile
                                    .getAbsolutePath());
                            subtitleCheck.setVisibility(View.VISIBLE);
                            subtitleCheck.setChecked(prefs.getBoolean("subtitleShow", true));

                        }
                    } else {
                        ApiClient.getInstance().downloadSubtitle(this,courseId,subtitleName, new ApiClient.FileCallback() {
                            @Override
                            public void onDownloaded(File file) {
                                if (file != null && file.exists()) {
                                    subtitles = SRTParser.getSubtitlesFromFile(file.getAbsolutePath());
                                    // View changes from the download callback are posted to the UI
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            subtitleCheck.setVisibility(View.VISIBLE);
                                            subtitleCheck.setChecked(prefs.getBoolean("subtitleShow", true));
                                        }
                                    });
                                }
                            }
                        });

                    }
                }
                final int mCurrentOrientation = getResources().getConfiguration().orientation;
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {

                    DisplayMetrics outMetrics = this.getResources()
                            .getDisplayMetrics();

                    // Resizing happens only when the screen is not wider than tall.
                    if (!((outMetrics.widthPixels * 1.0f / outMetrics.heightPixels) > 1)) {

                        int videoWidth = vodPlayer.getWidth();
                        int videoHeight = vodPlayer.getHeight();
                        int w = outMetrics.widthPixels;
                        // Defaults to 16:9 and uses the video's real aspect when known. At width
                        // 1080, 1080*9/16 = 607, and a 1280x720 video also gives 607.
                        int h = w * 9 / 16;
                        if (videoWidth > 0 && videoHeight > 0) {
                            h = w * videoHeight / videoWidth;
                        }

                        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                        videoContainer.setLayoutParams(containerParams);

                        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, h);
                        playerFrame.setLayoutParams(frameParams);

                        RelativeLayout.LayoutParams vodParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
                        videoView.setLayoutParams(vodParams);
                    }

                }
                break;
        }
        // player error codes
        if (e > -6013 && e < -6000) {

            ToastUtils
                    .show("播放器错误，错误码：" + e);

            synchronized (playerLock) {
                playerLock.notify();
            }

            playerState = PlayerState.PLAYER_IDLE;
            uiHandler.removeMessages(1);
            dataHandler.sendEmptyMessage(16);
            dataHandler.sendEmptyMessage(8);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dataHandler.sendEmptyMessage(6);
            vodPlayer.stopPlay(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cacheFragment != null)
            cacheFragment.dismissDialog();
        // An empty result array means the request was interrupted, and it is reported as a
        // failure.
        if (grantResults.length > 0) {

            switch(requestCode)
            {
                case 1:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        takeSnapshot();
                    break;
                case 666:
                    break;
                default:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Cleared so showCacheFragment builds a fresh fragment now that permission
                        // is granted.
                        cacheFragment = null;
                        showCacheFragment();
                    }
                    break;
            }

        } else {

            ToastUtils.show( "获取权限失败");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isInPip = false;
        try {
            if (!backgroundPlayEnabled && !isCasting) {

                // A video that was paused when the screen was left stays paused. Only one that was
                // playing resumes.
                if (isPrepared) {

                    playButton
                            .setImageResource(R.drawable.player_icon_pause);
                    fullPlayButton
                            .setImageResource(R.drawable.player_icon_pause);
                    vodPlayer.resume();

                    isPrepared = false;
                } else
                    vodPlayer.pause();

            } else {

                // With background play or casting, playback resumes only when something is loaded
                // (duration above 0).
                if (vodPlayer != null && vodPlayer.getDuration() > 0)
                    vodPlayer.resume();
            }
        } catch (Exception e) {

        }
        // Set by dim-at-end mode. The vertical bar is moved one step and the flag is cleared, so
        // this runs once per dimming.
        if (brightness == 1) {

            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
            brightness = 0;
        }

        IntentFilter filter = new IntentFilter(); // 创建IntentFilter对象
        // 注册一个广播，用于监听系统中音量改变时发出的广播
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // listens for setting volume event
        registerReceiver(networkReceiver, filter);
        // On page 4 with no pay-cache fragment, the other fragments are dropped and the cache page
        // is rebuilt. This is skipped while the activity is finishing or destroyed.
        if (pager.getCurrentItem() == 4)
            if (cacheFragment2 == null) {
                cacheFragment = null;
                catalogFragment = null;
                chapterFragment = null;
                try {
                    if (!isFinishing() && !isDestroyed())
                        showCacheFragment();
                } catch (Exception e) {
                }
            }
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#000000"));
        bannerView.startViewAnimator();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Coming back to the foreground while in picture-in-picture resumes playback.
            if (OrientationHelper.hasPipPermission((Activity) this)
                    && isInPictureInPictureMode()) {
                vodPlayer.resume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!OrientationHelper.hasPipPermission((Activity) this)) {
        } else {
            // In picture-in-picture, playback keeps running while the device is interactive and
            // pauses when the screen turns off.
            if (isInPip) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (pm.isInteractive())
                        ;
                    else {
                        vodPlayer.pause();

                    }
                }

            }
        }
        // Cleared so a drag cut off by the stop is not continued later.
        isDragging = false;
        bannerView.stopViewAnimator();
    }

    private void followCourse() {

        // Without course info nothing is posted and the user is told.
        if (courseInfo == null) {
            ToastUtils.show("课程信息获取失败");
            return;
        }
        List postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("courseId", courseInfo.getPrice()));
        // mod is "1" here and "0" in unfollowCourse. Both post to the same endpoint.
        postData.add(new BasicNameValuePair("mod", "1"));
        postData.add(new BasicNameValuePair("uid", AppUtils.getUserId()));
        dataLoader.asyncPostFormSafe("https://api.learning-site.example/attention.asp", postData, new DataLoader.ResultCallback() {
            @Override
            public void onResult(String result) {
                // On success the follow state is refreshed, and the course is added as a push tag
                // only if it is not already one.
                if (result != null) {
                    handleNumTag(result);
                    refreshFollowState();
                    courseHandler.sendEmptyMessage(5);

                    if (!App.getTags().contains(courseId))
                        MobPush.addTags(new String[] { courseId });
                } else {
                    ToastUtils.show("添加关注失败，请重试");
                }
            }
        });
    }

    private void unfollowCourse() {

        List postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("courseId", courseInfo.getPrice()));
        postData.add(new BasicNameValuePair("mod", "0"));
        postData.add(new BasicNameValuePair("uid", AppUtils.getUserId()));
        dataLoader.asyncPostFormSafe("https://api.learning-site.example/attention.asp", postData, new DataLoader.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Message 4 is sent whether the request succeeded or failed.
                if (result != null) {
                    handleTagInfo(result);
                } else {
                    cancelFocus(new String[] { "0", courseInfo.getPrice() });
                }
                courseHandler.sendEmptyMessage(4);
            }
        });
    }

    int downloadPercent;
    int pageCount;

    /**
     * 手势滑动改变播放进度处理调用
     */
    private void computeGestureSeek() {
        // 设置向右快进还是向左快退
        float offsetX = prevX - touchStartX;
        int totalTime;

        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        if (isLandscape()) {
            // In landscape the height value stands in for the width in the ratio above.
            mScreenWidth = mScreenHeight;
        }

        isLandscape();
        totalTime = (int) vodPlayer.getDuration();

        // downloadPercent is the start position. A swipe across the full width moves by a third of
        // the duration: at 600 s, a 540 px swipe on a 1080 px width adds 600*540/1080/3 = 100 s.
        // The result is clamped to 0..duration.
        pageCount = (int) (downloadPercent + totalTime * offsetX / mScreenWidth / 3.0F);
        if (pageCount > totalTime)
            pageCount = totalTime;
        if (pageCount < 0)
            pageCount = 0;

        String seekTxt = formatTime(pageCount);
        String allTime = formatTime(totalTime);
        // 显示
        showProgressDialog(offsetX, seekTxt, pageCount, allTime, totalTime);
    }

    private void toggleRenderMode() {
        // Switches between render modes 0 and 1 based on renderMode.
        if (renderMode == 1) {

            vodPlayer.setRenderMode(0);
        } else {

            vodPlayer.setRenderMode(1);
        }
    }

    private void scrollToCurrentChapter() {
        if (listContainer != null) {
            ListView chapterListView = (ListView) listContainer
                    .findViewById(R.id.lv_template);
            // The header is added only once. Adding it on every call would stack duplicate
            // headers.
            if (divider == null) {
                divider = View.inflate(this, R.layout.view_headview, null);
                chapterListView.addHeaderView(divider);
            }
            int count = 0;

            // count becomes the index of the item whose author equals itemId. If none matches it
            // equals the list size, and the bounds check below skips the selection.
            if (itemId != null && chapterItems != null) {
                Iterator<ArticleEntity> iterator = chapterItems.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getAuthor().equals(itemId)) {
                        break;
                    }
                    count++;
                }

            }
            if (articleAdapter != null) {

                if (count < articleAdapter.getCount()) {
                    chapterListView.setSelection(count);
                }
            }
            orientationHelper.showPopup(listContainer, durationView, 2);

        }
    }

    private void dismissPopup() {
        try {
            // Dismissal is skipped while the activity is finishing or destroyed. Any exception is
            // ignored.
            if (!isFinishing() && !isDestroyed())
                if (notePopup != null && notePopup.isShowing()) {
                    notePopup.dismiss();

                }

        } catch (Exception e) {
        }
    }

}
