package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.entity.ChapterEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.model.Subtitle;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.ui.adapter.RecommendCourseAdapter;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.module.db.DbHelper;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.hjq.toast.ToastUtils;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONObject;

/**
 * Player screen for one course: plays episodes with TXVodPlayer and keeps the progress bars,
 * subtitles, casting, the media notification, comments, notes and third-party login in step. Most
 * of the behaviour runs through the handlers built in the constructor. Each handler gives its own
 * meaning to message codes, so the same number means different things on different handlers.
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener,
        ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    private LoadingHandler loadingHandler;
    private View commentPageView;
    private ImageView introExpandIcon;
    private TextView subtitleText;   //字幕
    private ImagePopup controlPopup;
    LoginHelper playChecker;
    private SharedPreferences switchPrefs;
    private SharedPreferences settingPrefs;
    private CourseEntity courseDetail;
    private TeacherInfo teacherInfo;
    private TextView courseTitleText;
    private TextView nextText;
    private TextView teacherNameText;
    private TextView categoryText;
    private ImageButton smallScreenButton;
    private ListView catalogListView;
    private TextView introText;
    private LinearLayout bottomBar2;
    private float touchDownX;
    private TextView teacherIntroText;
    private LinearLayout controlBar;
    private RelativeLayout miniCourseLayout;
    private float touchDownY;
    private RecyclerView recommendRecyclerView;
    private TextView teacherNickText;
    private RecommendCourseAdapter recommendAdapter;
    private TextView lessonCountText;
    private float touchLastX;
    private ArrayList<ChapterEntity> recommendCourses;
    private TextView courseDurationText;
    private float touchLastY;
    private ChapterListAdapter chapterListAdapter;
    private TextView studentCountText;
    private OrientationHelper pipHelper;
    private float touchMoveX;
    private ChapterListAdapter catalogAdapter;
    private TextView updateTimeText;
    private OptionAdapter lineAdapter;
    private float touchMoveY;
    private TextView scoreText;
    private LinearLayout bottomBar3;
    private float touchStartValue;
    private TextView followText;
    private LinearLayout jumpForwardLayout;  //快进
    private LinearLayout brightnessPanel;
    private ImageView followIcon;  //关注图标
    private String courseId;    //课程号
    private CircleImageView avatarImage;  //头像
    private boolean pauseOnStart;
    private File cacheFile;    //缓存文件
    private boolean isCasting;     //是否投屏
    private ArrayList<CategoryEntity> replyList;
    private ProgressDialog loadingDialog;      //加载视频状态
    private XListView commentListView;
    private ImageButton playButton;
    private XListView replyListView;
    private ImageButton landscapePlayButton;
    private ChatBottomView chatBottomView;
    private ChatBottomView replyBottomView;
    private ImageButton optionButton;
    private Button actionButton;
    private LinearLayout resourceLayout;
    private ImageButton backButton2;
    private RadioButton resourceRadio;
    private CommentAdapter replyAdapter;
    private RadioButton attachmentRadio;
    private LinearLayout infoLayout;
    private VerticalSeekBar volumeSeekBar; //音量进度条
    private TextView durationText;   //视频总时长
    private TextView currentTimeText;   //当前播放时间
    private RelativeLayout playerLayout;
    private TextView durationText2;
    private ViewPager contentPager;
    private ImageButton tvButton;
    private ArrayList<String> resourceList;
    private boolean isSwitchingVideo;
    private TextView currentTimeText2;
    private TextView infoText;
    private ArrayList<String> attachmentList;
    private MusicService.LocalBinder musicBinder;
    private TextView tipText;
    private int lastPosition;
    private MusicService musicService;
    private TextView countText;
    private TextView clockText;
    private Bitmap coverBitmap;
    private int screenWidth;
    private TextView loadingPercentText;
    private int screenHeight;
    private SeekBar loadingSeekBar;
    private boolean notificationShown;
    private TextView castProgressText;   //投屏缓存进度
    private LinearLayout leftLayer;
    private SeekBar castProgressBar;
    private CheckBox lockCheckBox;
    me.kareluo.ui.PopupMenuView popupMenu;
    private ProgressBar loadingBar;            //底部进度条
    private DbHelper dbHelper;
    private View detailView;
    private LinearLayout bufferingLayout;
    String appPageUrl = "";
    Integer episodeCount;
    private LinearLayout controlLayout2;
    private SeekBar progressSeekBar;
    private SeekBar progressSeekBar2;
    int brightness;
    int currentVolume2;
    private float playbackRate;
    //播放器状态
    private PlayerState playerState;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private final Object lock;
    private boolean isLandscape;
    private boolean ended;
    private boolean isLocked;
    private String itemId;
    private String currentVideoUrl;
    public float pendingSeekTime;  //准备进行跳转的时间
    private int currentEpisodeIndex;
    private String courseName;   //课程标题
    private String teacherName;
    private String categoryName;
    private String courseIntroduction;
    private String authorName;
    private boolean isFavorite;
    private boolean isFromPurchaseRecords;
    private boolean introExpanded;
    private double duration;
    private boolean isFullScreen2;
    private boolean isError;
    private int currentIndex;
    private List<ArticleEntity> videoList;      //当前课程的视频列表
    private String tableName;    //学习进度表
    ArticleEntity currentEpisode;
    private boolean isDanmakuOn;
    private long fileLength;    //视频文件总大小
    private int bufferPercent;
    private int lastBufferPercent;
    private boolean isStopped;
    private String chatTargetId;
    private String replyBelongId;
    private String atUserId;
    private int commentPage;
    private int commentTotal;
    private int replyPage;
    private String courseDetailsHtml;
    private String classMessageJson;
    //倍速选项
    float[] matrixValues;
    int speedIndex;
    private int retryCount;
    private boolean isTipShown;
    private String clientIp;
    private boolean isActivityPaused;
    private boolean isLandscape2;
    private PointF touchPoint;
    private float lastTouchDistance;
    private boolean isZooming;
    private boolean isLongPressing;
    private boolean isServiceBound;
    private int notificationId;
    private int closeScreenOption;
    private boolean isSeeking;
    private int seekPosition;
    private cast.dlna.control.ClingController castController;
    private ArrayList<Subtitle> subtitles;
    private int studyTicks;
    private String lastTimeText;
    private boolean firstPlay;
    private boolean hasPaused;
    private int currentPosition;
    private boolean hideSubtitles;
    BroadcastReceiver notificationReceiver;
    private ServiceConnection musicConnection;
    Handler uiHandler;
    private BroadcastReceiver idleReceiver;
    private float lastSpeed;
    private float averageSpeed;
    private int speedSampleCount;
    private Queue<Float> speedSamples;
    private long lastSpeedTime;
    private boolean isSpeedShown;
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;
    private Handler uiHandler2;
    private Handler exitHandler;
    @SuppressLint("HandlerLeak")
    private Handler hideControlsHandler;
    private Handler brightnessHandler;
    private Handler bufferHandler;
    private int stepSize;
    private int stepCount;
    int touchOffsetX;
    int touchOffsetY;
    private int touchOffset;

    /**
     * Builds every handler, receiver and listener as an inner class bound to this instance.
     * Handlers created without a Looper attach to the thread that constructs the activity, which
     * for an Activity is the main thread, so their callbacks can touch views directly.
     */
    public VideoMiniActivity() {
        episodeCount = 0;
        controlLayout2 = null;
        progressSeekBar = null;
        progressSeekBar2 = null;
        brightness = -10;
        currentVolume2 = -10;
        playbackRate = 1.0F;
        playerState = PlayerState.PLAYER_IDLE;
        videoView = null;
        vodPlayer = null;
        lock = new Object();
        isLandscape = true;
        ended = false;
        isLocked = true;
        itemId = null;
        currentVideoUrl = null;
        pendingSeekTime = 0.0F;
        currentEpisodeIndex = 0;
        courseName = null;
        teacherName = null;
        categoryName = null;
        courseIntroduction = null;
        authorName = null;
        isFavorite = false;
        isFromPurchaseRecords = false;
        introExpanded = false;
        duration = 0.0;
        isFullScreen2 = false;
        isError = false;
        currentIndex = 0;
        videoList = new ArrayList<>();
        tableName = "learning_progress";
        currentEpisode = null;
        isDanmakuOn = false;
        fileLength = 0L;
        bufferPercent = 0;
        lastBufferPercent = 0;
        isStopped = false;
        chatTargetId = "";
        replyBelongId = "";
        atUserId = "";
        commentPage = 1;
        commentTotal = 0;
        replyPage = 1;
        courseDetailsHtml = "";
        classMessageJson = null;
        // Playback speed choices. speedIndex 1 selects 1.0F, the second entry.
        matrixValues = new float[]{0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F, 3.0F};
        speedIndex = 1;
        retryCount = 0;
        isTipShown = false;
        clientIp = "";
        isActivityPaused = false;
        isLandscape2 = false;
        touchPoint = null;
        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so this start
        // value is still greater than zero.
        lastTouchDistance = Float.MIN_VALUE;
        isZooming = false;
        isLongPressing = false;
        isServiceBound = false;
        // The same id must be used for both notify() and cancel(), or the close action leaves the
        // notification on screen.
        notificationId = 5;
        closeScreenOption = 0;
        isSeeking = false;
        seekPosition = 0;
        castController = new cast.dlna.control.ClingController();
        subtitles = new ArrayList<>();
        studyTicks = 0;
        lastTimeText = "";
        firstPlay = true;
        hasPaused = false;
        currentPosition = 0;
        hideSubtitles = false;
        //通知栏按钮
        notificationReceiver = new BroadcastReceiver() {
            // Handles the three notification buttons: "close", "forward" and "play". Any other
            // action is ignored.
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("close")) {
                    if (musicService != null && musicService.getNotificationManager() != null) {
                        musicService.getNotificationManager().cancel(notificationId);
                        isActivityPaused = false;
                        // Unbinding a connection that is not bound throws
                        // IllegalArgumentException, so the flag is checked and then cleared.
                        if (isServiceBound) {
                            unbindService(musicConnection);
                            isServiceBound = false;
                        }
                        // Closing the notification also pauses playback, and only when something
                        // is playing.
                        if (vodPlayer.isPlaying()) {
                            togglePlayPause(new ImageButton[]{playButton, landscapePlayButton});
                        }
                    }
                    return;
                }
                if (action.equals("forward")) {
                    if (musicService != null && musicService.getNotificationManager() != null) {
                        // Ignored while an episode switch is in progress, so repeated taps do not
                        // skip several episodes.
                        if (isSwitchingVideo) {
                            return;
                        }
                        playAdjacentVideo(1);
                    }
                    return;
                }
                if (action.equals("play")) {
                    if (musicService == null) {
                        return;
                    }
                    RemoteViews views = musicService.getRemoteViews();
                    if (views == null) {
                        return;
                    }
                    // The icon is set to the state after the toggle below: while playing it shows
                    // the play icon, because the toggle is about to pause.
                    if (vodPlayer.isPlaying()) {
                        views.setImageViewResource(R.id.btn_notification_play, R.drawable.play_notification);
                    } else {
                        views.setImageViewResource(R.id.btn_notification_play, R.drawable.pause_notification);
                    }
                    // Reposts the notification only while the service is bound, so the updated
                    // RemoteViews reach the screen.
                    if (musicService != null && musicService.getNotificationManager() != null && isServiceBound) {
                        musicService.getNotificationManager().notify(notificationId, musicService.getNotification());
                    }
                    togglePlayPause(new ImageButton[]{playButton, landscapePlayButton});
                }
            }
        };
        // Caches the binder and service once bound. On disconnect only the binder is cleared, and
        // musicService keeps its last value.
        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                musicBinder = (MusicService.LocalBinder) binder;
                musicService = musicBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                musicBinder = null;
            }
        };
        // Codes: 1 is the per-second playback tick, 2 polls cache progress before casting, and 3
        // refreshes the notification every second. Each code reschedules only itself.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what != 1) {
                    if (what != 2) {
                        // The notification loop stops on its own after the service is unbound,
                        // because it is no longer rescheduled.
                        if (what == 3 && isServiceBound) {
                            updateNotification();
                            uiHandler.sendEmptyMessageDelayed(3, 1000L);
                        }
                    } else {
                        //投屏前的缓存进度
                        String percent = new DecimalFormat("00")
                                .format((double) cacheFile.length() / fileLength * 100.0);
                        // percent is the cached share of the file with at least two digits. For
                        // example, 430,000 of 10,000,000 bytes is 4.3, which shows as "04".
                        castProgressText.setVisibility(View.VISIBLE);
                        castProgressBar.setVisibility(View.VISIBLE);
                        castProgressText.setText(percent + "%");
                        if (isCasting) {
                            // Casting starts once fewer than 500 bytes are still missing from the
                            // cache. Otherwise the check runs again in one second. When casting is
                            // off, the progress views are hidden and polling stops.
                            if (fileLength - cacheFile.length() < 500L) {
                                castProgressText.setVisibility(View.GONE);
                                castProgressBar.setVisibility(View.GONE);
                                castController.play(authorName, cacheFile.getAbsolutePath());
                                castController.refreshPosition();
                            } else {
                                uiHandler.sendEmptyMessageDelayed(2, 1000L);
                            }
                        } else {
                            castProgressText.setVisibility(View.GONE);
                            castProgressBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //每秒刷新播放进度和字幕
                    if (pauseOnStart && vodPlayer.getCurrentPlaybackTime() > 0.0F) {
                        // With pauseOnStart set, code 10000 to uiHandler2 toggles play/pause once
                        // the first non-zero playback time is seen. The flag is then cleared so
                        // this happens only once per start.
                        uiHandler2.sendEmptyMessageDelayed(10000, 0L);
                        pauseOnStart = false;
                    }
                    // Times are truncated to whole seconds, and every progress bar uses seconds as
                    // its unit.
                    int current = (int) vodPlayer.getCurrentPlaybackTime();
                    currentPosition = current;
                    int total = (int) vodPlayer.getDuration();
                    if (!isCasting) {
                        // Stored 10 seconds behind the current time. At 125 s this is 115, and
                        // during the first 10 s it is negative, for example -6 at 4 s.
                        lastPosition = current - 10;
                        setTimeText(currentTimeText, current);
                        setTimeText(durationText, total);
                        setTimeText(durationText2, total);
                        setTimeText(currentTimeText2, current);
                        progressSeekBar.setMax(total);
                        progressSeekBar.setProgress(current);
                        progressSeekBar2.setMax(total);
                        progressSeekBar2.setProgress(current);
                        loadingBar.setMax(total);
                        loadingBar.setProgress(current);
                        // Secondary progress scales cached bytes to the bar's maximum. For
                        // example, 3 MB cached of 12 MB with a 600 s video gives 150.
                        int secondary = (int) (cacheFile.length() * progressSeekBar.getMax() * 1.0
                                / (fileLength * 1.0));
                        progressSeekBar.setSecondaryProgress(secondary);
                        progressSeekBar2.setSecondaryProgress(secondary);
                        loadingBar.setSecondaryProgress(secondary);
                        // Cleared on every tick so a subtitle disappears once no cue covers the
                        // current time. Cue bounds are in milliseconds: timeIn is inclusive and
                        // timeOut exclusive. If cues overlap, the last match wins. With
                        // hideSubtitles set, the size is still adjusted but the text stays empty.
                        subtitleText.setText("");
                        if (subtitles != null) {
                            for (Subtitle subtitle : subtitles) {
                                if (subtitle.timeIn <= vodPlayer.getCurrentPlaybackTime() * 1000.0F
                                        && subtitle.timeOut > vodPlayer.getCurrentPlaybackTime() * 1000.0F) {
                                    if (isLandscape) {
                                        subtitleText.setTextSize(16.0F);
                                    } else {
                                        subtitleText.setTextSize(22.0F);
                                    }
                                    if (!hideSubtitles) {
                                        subtitleText.setText(subtitle.text);
                                    }
                                }
                            }
                        }
                        //播放时间变化时累计学习时长
                        if (!lastTimeText.equals(currentTimeText.getText())) {
                            // Counts only ticks where the shown time text changed, so paused
                            // playback adds nothing. After more than 150 changes, and only if
                            // LastSignDay is not today, 30 is added, the total is reported and the
                            // counter resets. For example, 151 becomes a report of 181. On a day
                            // already signed, the counter keeps growing without reporting.
                            studyTicks++;
                            lastTimeText = (String) currentTimeText.getText();
                            if (studyTicks > 150
                                    && !PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                                    .getString("LastSignDay", "").equals(AppUtils.getTodayDate())) {
                                studyTicks = studyTicks + 30;
                                AppUtils.addStudySignin(itemId, studyTicks, VideoMiniActivity.this);
                                studyTicks = 0;
                            }
                        }
                    } else {
                        castController.refreshPosition();
                    }
                    // Progress is not saved while casting. A failing save is only logged, so the
                    // tick below is still rescheduled.
                    try {
                        if (!isCasting) {
                            saveProgress(current, total);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Self-rescheduling once per second. The loop ends only when code 1 is
                    // removed, as exitHandler code 6 does.
                    uiHandler.sendEmptyMessageDelayed(1, 1000L);
                }
                return false;
            }
        });
        idleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {}
        };
        lastSpeed = 0.0F;
        averageSpeed = 0.0F;
        speedSampleCount = 0;
        speedSamples = new LinkedBlockingQueue<>();
        lastSpeedTime = 0L;
        isSpeedShown = false;
        // Shared click handler for the player buttons, dispatched on view id.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.full_screen_btn:
                    case R.id.ibn_video_back:
                        // isLandscape starts true, so the first press goes to enterFullscreen().
                        if (isLandscape) {
                            enterFullscreen();
                            break;
                        }
                        exitFullscreen();
                        break;
                    case R.id.ib_voideo_collection:
                        // A toast is shown when any of the item id, course id, author name or
                        // course name is null.
                        if (itemId != null && courseId != null && authorName != null && courseName != null) {
                            break;
                        }
                        ToastUtils.show("\u8bf7\u5728\u7ebf\u64ad\u653e\u540e\u5728\u8fdb\u884c\u6536\u85cf\uff01");
                        break;
                    case R.id.ib_voideo_line:
                        {
                            // The line list's selection is synced with the saved circuit before
                            // the line popup opens.
                            exitHandler.sendEmptyMessage(2);
                            controlPopup.hidePopup();
                            showLinePopup(1);
                            scheduleRefreshNow();
                            cancelPendingMessages();
                            break;
                        }
                    case R.id.ib_voideo_share:
                    case R.id.ll_share:
                        // An itemId of "0" counts as no playable item for sharing.
                        if (itemId != null && !itemId.equals("0") && courseId != null && courseName != null) {
                            shareItem(itemId, "1", courseId, courseName);
                            break;
                        }
                        ToastUtils.show("\u8bf7\u5728\u7ebf\u64ad\u653e\u540e\u5728\u8fdb\u884c\u5206\u4eab\uff01");
                        break;
                    case R.id.ibn_media_forward:
                        if (itemId != null) {
                            // Argument 0 is used by the previous button and 1 by the next button
                            // and the notification's forward action.
                            playAdjacentVideo(0);
                            break;
                        }
                        ToastUtils.show("\u8bf7\u5148\u9009\u62e9\u4e00\u89c6\u9891,\u518d\u70b9\u51fb\u4e0a\u4e00\u8282\u6309\u94ae\u8fdb\u884c\u89c6\u9891\u64ad\u653e");
                        break;
                    case R.id.ibn_media_next:
                        if (itemId != null) {
                            playAdjacentVideo(1);
                            break;
                        }
                        ToastUtils.show("\u8bf7\u5148\u9009\u62e9\u4e00\u89c6\u9891,\u518d\u70b9\u51fb\u4e0b\u4e00\u8282\u6309\u94ae\u8fdb\u884c\u89c6\u9891\u64ad\u653e");
                        break;
                    case R.id.ibn_picture_in_picture:
                        // Picture-in-picture is refused while casting.
                        if (isCasting) {
                            ToastUtils.show("\u8bf7\u5148\u9000\u51fa\u6295\u5c4f\u6a21\u5f0f");
                            return;
                        }
                        // Without permission, the system picture-in-picture settings open for this
                        // package instead.
                        if (OrientationHelper.hasPipPermission((Activity) VideoMiniActivity.this)) {
                            pipHelper.enterPictureInPicture(vodPlayer.isPlaying(), videoView);
                            break;
                        }
                        ToastUtils.show("\u8bf7\u6253\u5f00\u753b\u4e2d\u753b\u6743\u9650");
                        startActivity(new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS",
                                Uri.parse("package:" + getPackageName())));
                        break;
                    case R.id.ibn_video_background_play:
                        {
                            // Only flips the flag. Other code reads it.
                            isActivityPaused = !isActivityPaused;
                            break;
                        }
                    case R.id.ibn_video_full:
                        playerLayout.setVisibility(View.GONE);
                        bottomBar2.setVisibility(View.GONE);
                        showSettingsPopup(view.getContext());
                        break;
                    case R.id.ibn_video_menu_option:
                        controlPopup.hidePopup();
                        bottomBar2.setVisibility(View.GONE);
                        playerLayout.setVisibility(View.GONE);
                        showOptionMenu();
                        cancelPendingMessages();
                        break;
                    case R.id.ibn_video_tv:
                        {
                            // When casting, this button stops it and resumes local playback.
                            // Otherwise it opens TvLinkActivity, and request code 1000 identifies
                            // that result when it returns.
                            if (isCasting) {
                                castController.stop();
                                isCasting = false;
                                bufferingLayout.setVisibility(View.GONE);
                                tvButton.setImageResource(R.drawable.tv_button_small);
                                vodPlayer.resume();
                                break;
                            }
                            Intent intent = new Intent(VideoMiniActivity.this, TvLinkActivity.class);
                            startActivityForResult(intent, 1000);
                            break;
                        }
                    case R.id.iv_jump_backward:
                        {
                            // Steps back 5 s only when more than 5 s have played, so the seek
                            // target is never negative.
                            if (vodPlayer.getCurrentPlaybackTime() > 5.0F) {
                                vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() - 5.0F);
                            }
                            // Removing the pending code 0 first pushes the 3-second auto-hide back
                            // instead of queueing a second one.
                            hideControlsHandler.removeMessages(0);
                            hideControlsHandler.sendEmptyMessageDelayed(0, 3000L);
                            break;
                        }
                    case R.id.iv_jump_forward:
                        {
                            // Steps forward 5 s only when more than 5 s remain before the
                            // duration.
                            if (vodPlayer.getDuration() > vodPlayer.getCurrentPlaybackTime() + 5.0F) {
                                vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() + 5.0F);
                            }
                            hideControlsHandler.removeMessages(0);
                            hideControlsHandler.sendEmptyMessageDelayed(0, 3000L);
                            break;
                        }
                    case R.id.ll_snapshot:
                        takeSnapshot();
                        break;
                    case R.id.tv_voideo_line_two:
                        {
                            exitHandler.sendEmptyMessage(2);
                            bottomBar2.setVisibility(View.GONE);
                            playerLayout.setVisibility(View.GONE);
                            showLinePopup(0);
                            controlPopup.hidePopup();
                            cancelPendingMessages();
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        // Codes: -101 opens the line popup, 16 shows the play icons, 25 ends playback, 256 seeks
        // or reloads, 10000 toggles play/pause, 4097 shows and 4098 dismisses the loading dialog,
        // 2 means course detail is ready, 3 to 9 are load and buffer states, and 20 to 23 and 33
        // to 35 are comment and playback actions.
        uiHandler2 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what != -101) {
                    if (what != 16) {
                        if (what != 25) {
                            if (what != 256) {
                                if (what != 10000) {
                                    if (what == 4097) {
                                        try {
                                            // show() can throw if the activity's window is already
                                            // gone. The failure is ignored and no dialog appears.
                                            loadingDialog = new ProgressDialog(VideoMiniActivity.this);
                                            loadingDialog.setTitle("");
                                            loadingDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u89c6\u9891\uff0c\u8bf7\u7a0d\u4faf...");
                                            loadingDialog.setIndeterminate(false);
                                            loadingDialog.setCancelable(true);
                                            loadingDialog.show();
                                            return false;
                                        } catch (Exception e) {
                                            return false;
                                        }
                                    }
                                    if (what != 4098) {
                                        switch (what) {
                                            case 2:
                                                {
                                                    //课程详情加载完成
                                                    if (isFromPurchaseRecords) {
                                                        contentPager.setCurrentItem(4, false);
                                                        isFromPurchaseRecords = false;
                                                    }
                                                    // From here on courseDetail, teacherInfo and
                                                    // videoList must already be filled.
                                                    catalogAdapter.setData(videoList);
                                                    chapterListAdapter = new ChapterListAdapter(VideoMiniActivity.this,
                                                            videoList);
                                                    catalogListView.setAdapter(catalogAdapter);
                                                    chatBottomView.setUserId(teacherInfo.getUserId());
                                                    if (itemId != null) {
                                                        // With auto play turned off in settings, the chosen
                                                        // episode opens paused.
                                                        pauseOnStart = !settingPrefs.getBoolean("autoPlayOpen", true);
                                                        if (!itemId.equals("")) {
                                                            // A non-empty itemId must be a decimal integer here,
                                                            // because the learning record is looked up by its
                                                            // int value.
                                                            Cursor cursor = dbHelper.queryByInt(tableName, "itemId",
                                                                    Integer.parseInt(itemId));
                                                            if (cursor.getCount() > 0) {
                                                                cursor.moveToFirst();
                                                                currentEpisodeIndex = cursor.getInt(cursor.getColumnIndex("videoPosition"));
                                                                // Stored positions above 3000 are divided by 1000,
                                                                // so 125000 becomes 125. A value of 3000 or less is
                                                                // kept as is.
                                                                if (currentEpisodeIndex > 3000) {
                                                                    currentEpisodeIndex = currentEpisodeIndex / 1000;
                                                                }
                                                            }
                                                            cursor.close();
                                                        }
                                                        // Plays the first episode whose id matches. If none
                                                        // matches, nothing starts.
                                                        for (int index = 0; index < videoList.size(); index++) {
                                                            if (videoList.get(index).getItemId().equals(itemId)) {
                                                                playWithNetworkCheck(index);
                                                                break;
                                                            }
                                                        }
                                                    } else if (videoList != null) {
                                                        //从学习记录中恢复上次播放的视频
                                                        Cursor cursor = dbHelper.queryByString(tableName, "courseId",
                                                                courseId);
                                                        // Resumes the course's last watched episode. With no
                                                        // record, the first episode opens paused.
                                                        if (cursor.getCount() > 0) {
                                                            cursor.moveToFirst();
                                                            String lastItemId = cursor.getString(cursor.getColumnIndex("itemId"));
                                                            currentEpisodeIndex = cursor.getInt(cursor.getColumnIndex("videoPosition"));
                                                            if (currentEpisodeIndex > 3000) {
                                                                currentEpisodeIndex = currentEpisodeIndex / 1000;
                                                            }
                                                            for (int index = 0; index < videoList.size(); index++) {
                                                                if (videoList.get(index).getItemId().equals(lastItemId)) {
                                                                    // Opens paused when the saved position is 0. Auto
                                                                    // play turned off also forces a pause.
                                                                    pauseOnStart = currentEpisodeIndex == 0;
                                                                    if (!settingPrefs.getBoolean("autoPlayOpen", true)) {
                                                                        pauseOnStart = true;
                                                                    }
                                                                    playWithNetworkCheck(index);
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            pauseOnStart = true;
                                                            playWithNetworkCheck(0);
                                                        }
                                                    }
                                                    // The preview block and its "check all" link appear
                                                    // only with more than 4 episodes. The link moves the
                                                    // pager to page 1.
                                                    if (videoList != null && videoList.size() > 4) {
                                                        detailView.findViewById(R.id.rl_mini_course)
                                                                .setVisibility(View.VISIBLE);
                                                        showCoursePreview();
                                                        detailView.findViewById(R.id.tv_check_all_item)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                contentPager.setCurrentItem(1);
                                                            }
                                                        });
                                                    }
                                                    detailView.findViewById(R.id.pb_part).setVisibility(View.GONE);
                                                    courseTitleText.setText(courseDetail.getTitle());
                                                    teacherNameText.setText(courseDetail.getTeacherName());
                                                    categoryText.setText(courseDetail.getCategory());
                                                    lessonCountText.setText(courseDetail.getLessonCount());
                                                    courseDurationText.setText(courseDetail.getDuration());
                                                    studentCountText.setText(courseDetail.getStudentCount());
                                                    updateTimeText.setText(courseDetail.getUpdateTime());
                                                    scoreText.setText(courseDetail.getScore());
                                                    miniCourseLayout.setVisibility(courseDetail.getMiniType() == 1
                                                            ? View.VISIBLE : View.GONE);
                                                    if (courseDetail.getMiniType() == 1) {
                                                        loadMiniCourses();
                                                    }
                                                    introText.setText(courseDetail.getIntro());
                                                    //简介超过5行时显示展开按钮
                                                    introText.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Runs after layout, because getLineCount() is 0
                                                            // before the text is laid out. The count must be
                                                            // read before setMaxLines(5), or it would never
                                                            // exceed 5 and the expand icon would never show.
                                                            if (introText.getLineCount() > 5) {
                                                                introExpandIcon.setVisibility(View.VISIBLE);
                                                            } else {
                                                                introExpandIcon.setVisibility(View.GONE);
                                                            }
                                                            introText.setMaxLines(5);
                                                        }
                                                    });
                                                    teacherIntroText.setText(courseDetail.getTeacherIntro());
                                                    teacherNickText.setText(teacherInfo.getNickName());
                                                    RequestCreator avatarRequest = Picasso.with(VideoMiniActivity.this).load(teacherInfo.getAvatarUrl());
                                                    avatarRequest.placeholder(R.drawable.logoico);
                                                    avatarRequest.error(R.drawable.logoico);
                                                    avatarRequest.into(avatarImage);
                                                    recommendAdapter = new RecommendCourseAdapter(VideoMiniActivity.this,
                                                            recommendCourses);
                                                    recommendRecyclerView.setAdapter(recommendAdapter);
                                                    // Type "1" opens another instance of this screen and
                                                    // pushes the current course and item onto the
                                                    // app-wide history, so returning can restore them.
                                                    // Any other type opens VideoActivity and clears that
                                                    // history.
                                                    recommendAdapter.setOnItemClickListener(new CodeCallback() {
                                                        @Override
                                                        public void onCode(int position) {
                                                            ChapterEntity course = recommendCourses.get(position);
                                                            if (!course.getType().equals("1")) {
                                                                Intent intent = new Intent(VideoMiniActivity.this,
                                                                        VideoActivity.class);
                                                                intent.putExtra("courseId", course.getCourseId());
                                                                intent.putExtra("courseName", course.getCourseName());
                                                                App.getInstance();
                                                                App.getMessageList().clear();
                                                                startActivity(intent);
                                                            } else {
                                                                Intent intent = new Intent(VideoMiniActivity.this,
                                                                        VideoMiniActivity.class);
                                                                intent.putExtra("courseId", course.getCourseId());
                                                                intent.putExtra("courseName", course.getCourseName());
                                                                //记录当前课程,返回时恢复
                                                                Map<String, String> map = new HashMap<>();
                                                                map.put("courseId", courseId);
                                                                map.put("itemId", itemId);
                                                                App.getInstance();
                                                                App.getMessageList().add(map);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                    // The resource area shows when either list has
                                                    // entries. The resource tab is preselected unless
                                                    // the resource list is empty.
                                                    if (resourceList != null && resourceList.size() > 0
                                                            || attachmentList != null && attachmentList.size() > 0) {
                                                        resourceLayout.setVisibility(View.VISIBLE);
                                                        if (resourceList == null || resourceList.size() == 0) {
                                                            attachmentRadio.setChecked(true);
                                                        } else {
                                                            resourceRadio.setChecked(true);
                                                        }
                                                    } else {
                                                        resourceLayout.setVisibility(View.GONE);
                                                    }
                                                    loadCourseExtras();
                                                    // Glide refuses to start a load for a destroyed
                                                    // activity, so the cover load is skipped in that
                                                    // case.
                                                    if (!AppUtils.isActivityDestroyed(VideoMiniActivity.this)) {
                                                        RequestBuilder<Bitmap> coverRequest = Glide.with(VideoMiniActivity.this)
                                                                .asBitmap();
                                                        coverRequest.load(courseDetail.getCoverUrl());
                                                        coverRequest.into(new CustomTarget<Bitmap>() {
                                                            @Override
                                                            public void onResourceReady(Bitmap bitmap,
                                                                    Transition<? super Bitmap> transition) {
                                                                // The cover bitmap is kept for later use by other
                                                                // parts of this screen.
                                                                coverBitmap = bitmap;
                                                            }

                                                            @Override
                                                            public void onLoadCleared(Drawable drawable) {}
                                                        });
                                                    }
                                                    return false;
                                                }
                                            case 3:
                                                ToastUtils.show("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                                                if (isCasting) {
                                                    castController.stop();
                                                }
                                                return false;
                                            case 4:
                                                {
                                                    //首次缓冲进度
                                                    long percent = (long) (cacheFile.length() / 500000.0 * 100.0);
                                                    // First-buffer progress is measured against a fixed
                                                    // 500,000 bytes. For example, 250,000 cached bytes
                                                    // shows 50%. Negative values are clamped to 0.
                                                    if (percent <= 0L) {
                                                        percent = 0L;
                                                    }
                                                    // The display is capped at 99% so it never reads
                                                    // complete before playback starts.
                                                    long shownPercent = percent >= 100L ? 99L : percent;
                                                    loadingPercentText.setText(shownPercent + "%");
                                                    // Once more than 300,000 bytes are cached and the
                                                    // file length is known, the loading views give way
                                                    // to the playing UI. At that point the percentage
                                                    // shown is 60, so 99 is reached only when the file
                                                    // length is still 0.
                                                    if (cacheFile.length() > 300000L && fileLength != 0L) {
                                                        loadingPercentText.setVisibility(View.GONE);
                                                        loadingPercentText.setText("0%");
                                                        loadingSeekBar.setVisibility(View.GONE);
                                                        loadingHandler.sendEmptyMessage(0);
                                                        scheduleRefreshNow();
                                                        playButton.setImageResource(R.drawable.player_icon_pause);
                                                        landscapePlayButton.setImageResource(R.drawable.player_icon_pause);
                                                        bufferingLayout.setVisibility(View.GONE);
                                                        startProgressTimer();
                                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                        return false;
                                                    }
                                                    // Without a known file length, the percentage views
                                                    // are not shown, but polling continues every second.
                                                    if (fileLength != 0L) {
                                                        loadingPercentText.setVisibility(View.VISIBLE);
                                                        loadingSeekBar.setVisibility(View.VISIBLE);
                                                    }
                                                    Message next = new Message();
                                                    next.what = 4;
                                                    getUiHandler().sendMessageDelayed(next, 1000L);
                                                    return false;
                                                }
                                            case 5:
                                                ToastUtils.show("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5f00\u542f\u7f51\u7edc\u8fde\u63a5\uff01");
                                                return false;
                                            case 6:
                                                loadingSeekBar.setVisibility(View.GONE);
                                                loadingPercentText.setVisibility(View.GONE);
                                                return false;
                                            case 7:
                                                ToastUtils.show("\u8fde\u63a5\u670d\u52a1\u5668\u4e3b\u673a\u89c6\u9891\u5730\u5740\u662f\u5931\u8d25\uff0c\u672a\u80fd\u627e\u5230\u89c6\u9891\u6587\u4ef6\uff01");
                                                return false;
                                            case 8:
                                                bufferingLayout.setVisibility(View.VISIBLE);
                                                return false;
                                            case 9:
                                                bufferingLayout.setVisibility(View.GONE);
                                                return false;
                                            default:
                                                switch (what) {
                                                    case 20:
                                                        // Code 20 receives a comment id as a String. Code 21
                                                        // also passes arg1 along.
                                                        changeEndorse((String) message.obj);
                                                        return false;
                                                    case 21:
                                                        onCommentAction((String) message.obj,
                                                                Integer.valueOf(message.arg1));
                                                        return false;
                                                    case 22:
                                                        {
                                                            //打开评论回复列表
                                                            replyList = new ArrayList<>();
                                                            // Opening replies always starts a fresh list from
                                                            // page 1.
                                                            replyPage = 1;
                                                            commentPageView.findViewById(R.id.ll_comment_replay)
                                                                    .setVisibility(View.VISIBLE);
                                                            commentPageView.findViewById(R.id.iv_replay_close)
                                                                    .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    commentPageView.findViewById(R.id.ll_comment_replay)
                                                                            .setVisibility(View.GONE);
                                                                    replyBelongId = "";
                                                                    replyBottomView = null;
                                                                }
                                                            });
                                                            // The comment whose replies are shown. Closing the
                                                            // panel clears it and drops replyBottomView.
                                                            replyBelongId = (String) message.obj;
                                                            replyAdapter = new CommentAdapter(VideoMiniActivity.this,
                                                                    replyList);
                                                            replyAdapter.setListener(VideoMiniActivity.this);
                                                            replyListView.setAdapter(replyAdapter);
                                                            // Replies only page forward, and onLoadMore advances
                                                            // replyPage before loading.
                                                            replyListView.setPullRefreshEnable(false);
                                                            loadReplies();
                                                            replyListView.setXListViewListener(new XListView.XListViewListener() {
                                                                @Override
                                                                public void onLoadMore() {
                                                                    replyPage++;
                                                                    loadReplies();
                                                                }

                                                                @Override
                                                                public void onRefresh() {}
                                                            });
                                                            replyBottomView = (ChatBottomView) commentPageView.findViewById(R.id.replay_bottom_view);
                                                            replyBottomView.setChatBottomListener(VideoMiniActivity.this);
                                                            replyBottomView.setUserId(teacherInfo.getUserId());
                                                            return false;
                                                        }
                                                    case 23:
                                                        {
                                                            // item is final so the callback can record it as
                                                            // currentEpisode. On failure nothing changes.
                                                            final ArticleEntity item = (ArticleEntity) message.obj;
                                                            playChecker.requestPurchase(item, AppUtils.getCurrentUser(),
                                                                    appPageUrl, episodeCount,
                                                                    new LoginHelper.LoginCallback() {
                                                                @Override
                                                                public void onPayResult(boolean success, boolean changed,
                                                                        Object result) {
                                                                    // On success playback is prepared with the saved
                                                                    // circuit, and code 4 starts the first-buffer poll.
                                                                    // The checker is released only after a success.
                                                                    if (success) {
                                                                        preparePlay(currentIndex, false,
                                                                                switchPrefs.getInt("switchingCircuit", 0));
                                                                        getUiHandler().sendEmptyMessage(4);
                                                                        currentEpisode = item;
                                                                        playChecker.dismiss();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onLoginResult(boolean finished) {}
                                                            });
                                                            return false;
                                                        }
                                                    default:
                                                        switch (what) {
                                                            case 33:
                                                                playButton.setImageResource(R.drawable.player_icon_pause);
                                                                landscapePlayButton.setImageResource(R.drawable.player_icon_pause);
                                                                return false;
                                                            case 34:
                                                                commentListView.setPullLoadEnable(false);
                                                                return false;
                                                            case 35:
                                                                reloadComments();
                                                                return false;
                                                            default:
                                                                return false;
                                                        }
                                                }
                                        }
                                    }
                                    // Reached only by 4098, which dismisses the dialog before the
                                    // toggle below. Dismiss errors are ignored.
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception e) {}
                                }
                                // Codes 10000 and 4098 end here.
                                togglePlayPause(new ImageButton[]{playButton, landscapePlayButton});
                            } else if (currentVideoUrl.equals(itemId)) {
                                // Code 256 for the video already open: seek to the pending time,
                                // then reset it so it is not applied twice.
                                vodPlayer.seek((int) pendingSeekTime);
                                pendingSeekTime = 0.0F;
                            } else {
                                // Code 256 for another video: adopt its id and rebuild the screen
                                // through code 2.
                                itemId = currentVideoUrl;
                                uiHandler2.sendEmptyMessage(2);
                            }
                        } else {
                            // Code 25.
                            onPlayEnd();
                        }
                    } else {
                        // Code 16.
                        playButton.setImageResource(R.drawable.player_icon_play);
                        landscapePlayButton.setImageResource(R.drawable.player_icon_play);
                    }
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Code -101 in landscape passes 0 to showLinePopup and also hides the control
                    // bars. Portrait passes 1 and leaves the bars alone.
                    exitHandler.sendEmptyMessage(2);
                    controlPopup.hidePopup();
                    showLinePopup(0);
                    bottomBar2.setVisibility(View.GONE);
                    playerLayout.setVisibility(View.GONE);
                    scheduleRefreshNow();
                    cancelPendingMessages();
                } else {
                    exitHandler.sendEmptyMessage(2);
                    controlPopup.hidePopup();
                    showLinePopup(1);
                    scheduleRefreshNow();
                    cancelPendingMessages();
                }
                return false;
            }
        });
        exitHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        // Code 1 releases any forced orientation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        return false;
                    case 2:
                        {
                            //按保存的线路选中对应项
                            switch (switchPrefs.getInt("switchingCircuit", 0)) {
                                // Saved circuits 1 to 5 select list positions 0 to 4. A circuit of
                                // 0, or any other value, leaves the selection untouched.
                                case 1:
                                    lineAdapter.setSelectedIndex(0);
                                    break;
                                case 2:
                                    lineAdapter.setSelectedIndex(1);
                                    break;
                                case 3:
                                    lineAdapter.setSelectedIndex(2);
                                    break;
                                case 4:
                                    lineAdapter.setSelectedIndex(3);
                                    break;
                                case 5:
                                    lineAdapter.setSelectedIndex(4);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    case 3:
                        break;
                    case 4:
                        followText.setText("\u5173\u6ce8");
                        followText.setTextColor(getResources().getColor(R.color.professional_gray));
                        followIcon.setImageResource(R.drawable.discollect);
                        return false;
                    case 5:
                        followIcon.setImageResource(R.drawable.collect);
                        followText.setText("\u5df2\u5173\u6ce8");
                        followText.setTextColor(getResources().getColor(R.color.app_orange));
                        return false;
                    case 6:
                        {
                            // notify() must be called while holding the lock's monitor, or it
                            // throws IllegalMonitorStateException.
                            synchronized (lock) {
                                lock.notify();
                            }
                            playerState = PlayerState.PLAYER_IDLE;
                            // Removing code 1 stops the per-second progress tick.
                            uiHandler.removeMessages(1);
                            return false;
                        }
                    default:
                        return false;
                }
                int arg1 = message.arg1;
                return false;
            }
        });
        // Any message hides the player controls, whatever its code.
        hideControlsHandler = new Handler() {
            private void updateBottomProgress() {
                // The thin bottom progress bar stays visible only in landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleMessage(Message message) {
                //隐藏播放器控制界面
                playerLayout.setVisibility(View.GONE);
                controlLayout2.setVisibility(View.GONE);
                bottomBar2.setVisibility(View.GONE);
                leftLayer.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.GONE);
                jumpForwardLayout.setVisibility(View.GONE);
                updateBottomProgress();
                hidePlayerControls();
                dismissTipDialog();
                dismissShareDialog();
                PopupWindow popup = popupMenu;
                // Null until a popup menu has been created.
                if (popup != null) {
                    popup.dismiss();
                }
            }
        };
        // Shows the controls. When the lock box is unchecked, the full set is shown, plus the side
        // panels in landscape. When it is checked, landscape keeps only the left layer and the
        // bottom progress bar.
        brightnessHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The lock box's checked state decides whether the full controls may appear.
                if (!lockCheckBox.isChecked()) {
                    playerLayout.setVisibility(View.VISIBLE);
                    clockText.setText(getCurrentTimeText());
                    controlLayout2.setVisibility(View.VISIBLE);
                    //全屏模式
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        leftLayer.setVisibility(View.VISIBLE);
                        bottomBar3.setVisibility(View.VISIBLE);
                        brightnessPanel.setVisibility(View.VISIBLE);
                        jumpForwardLayout.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        smallScreenButton.setVisibility(View.GONE);
                        backButton2.setVisibility(View.VISIBLE);
                        nextText.setVisibility(View.GONE);
                        hintText.setVisibility(View.VISIBLE);
                        controlBar.setVisibility(View.GONE);
                        bottomBar2.setVisibility(View.VISIBLE);
                    }
                } else {
                    //已锁屏
                    if (!isStopped) {
                        hideBottomControls();
                    } else {
                        showVideoPanel();
                    }
                    // While locked in landscape, the seek and brightness panels stay hidden and
                    // only the left layer remains.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        leftLayer.setVisibility(View.VISIBLE);
                        bottomBar3.setVisibility(View.GONE);
                        jumpForwardLayout.setVisibility(View.GONE);
                        brightnessPanel.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        smallScreenButton.setVisibility(View.GONE);
                        backButton2.setVisibility(View.VISIBLE);
                        nextText.setVisibility(View.GONE);
                        hintText.setVisibility(View.VISIBLE);
                        controlBar.setVisibility(View.GONE);
                        bottomBar2.setVisibility(View.GONE);
                        playerLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        bufferHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {}
        };
        stepSize = 4;
        stepCount = 0;
        touchOffsetX = 0;
        touchOffsetY = 0;
        touchOffset = 0;
        loginRequested = false;
        loginFinished = false;
        // Codes: 1 starts loginWx, 2 loginQQ and 3 loginWb. Nothing starts until the privacy box
        // is checked.
        loginHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!OneKeyLoginManager.getInstance().getPrivacyCheckBox().isChecked()) {
                    ToastUtils.show("\u8bf7\u5148\u9605\u8bfb\u534f\u8bae\u5e76\u52fe\u9009\u540c\u610f");
                    return false;
                }
                // The one-key login page and its listeners are cleared before the third-party
                // login begins.
                OneKeyLoginManager.getInstance().finishAuthActivity();
                OneKeyLoginManager.getInstance().removeAllListener();
                int what = message.what;
                if (what == 1) {
                    loginWx();
                } else if (what == 2) {
                    loginQQ();
                } else if (what == 3) {
                    loginWb();
                }
                return false;
            }
        });
        // A completed QQ login is handled first, and then the user profile is fetched. Cancel and
        // warning do nothing.
        qqLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject object = (JSONObject) response;
                handleQqLogin(object);
                fetchQqUserInfo();
            }

            @Override
            public void onError(UiError error) {
                ToastUtils.show("QQ\u767b\u5f55\u5931\u8d25:" + error.errorMessage);
            }

            @Override
            public void onCancel() {}

            @Override
            public void onWarning(int code) {}
        };
        noteList = new ArrayList<>();
        isAddingNote = false;
        noteFilter = 0;
        notePage = 1;
        // Codes: 5 saves or edits a note, 6 jumps to a note, and 7 confirms a deletion.
        noteHandler2 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                // isAddingNote decides whether the note is saved as new or edited.
                if (what == 5) {
                    if (isAddingNote) {
                        saveCourseNote((PlayerConfigEntity) message.obj);
                    } else {
                        editNote((PlayerConfigEntity) message.obj);
                    }
                } else if (what == 6) {
                    //跳转到笔记记录的播放位置
                    PlayerConfigEntity note = (PlayerConfigEntity) message.obj;
                    // Passes the note's time and content on, then code 256 lets uiHandler2 seek or
                    // reload.
                    setPlaybackRate(note.getTime().floatValue());
                    setQuery(note.getContent().toString());
                    getUiHandler().sendEmptyMessage(256);
                } else if (what == 7) {
                    final PlayerConfigEntity note = (PlayerConfigEntity) message.obj;
                    // The note is deleted only on the positive button. Cancelling does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoMiniActivity.this);
                    builder.setTitle("\u786e\u8ba4\u5220\u9664\u7b14\u8bb0?");
                    builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNote(note);
                        }
                    });
                    builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    AlertDialog dialog = builder.create();
                    // The dialog can also be dismissed by back or by touching outside, which
                    // deletes nothing.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return false;
            }
        });
        noteTotal = 0;
    }
}
