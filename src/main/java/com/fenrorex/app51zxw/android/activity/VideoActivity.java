package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.banner.BannerAdapter;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.adapter.catalog.CatalogChildAdapter;
import com.fenrorex.app51zxw.adapter.catalog.CatalogGroupAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter.comment.HotCommentAdapter;
import com.fenrorex.app51zxw.adapter.comment.ReplyAdapter;
import com.fenrorex.app51zxw.adapter.course.CourseListAdapter;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.adapter.video.NotePopupAdapter;
import com.fenrorex.app51zxw.ui.adapter.RecommendCourseAdapter;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.ControlPanel;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ChapterEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.fragment.CacheListFragment;
import com.fenrorex.app51zxw.android.fragment.CachePayFragment;
import com.fenrorex.app51zxw.android.fragment.CachePromptFragment;
import com.fenrorex.app51zxw.android.fragment.NoDeviceIdFragment;
import com.fenrorex.app51zxw.android.fragment.NoteDetailFragment;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.model.Subtitle;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import cast.dlna.control.ClingController;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import org.fourthline.cling.model.meta.Device;

/**
 * Playback screen for one course. It hosts the TXVodPlayer, the intro, catalog, comment and note
 * pages, casting and the background-play notification, and it receives all of their callbacks
 * itself.
 */
public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, TextCallback,
        ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    /**
     * Pager adapter over a fixed list of pre-built page views. Each view object is also its page
     * key, so one view must not appear twice in the list.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, because the key object is the view
            // itself.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is also returned as the key object, which isViewFromObject checks by
            // identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity comparison only works because instantiateItem returns the view itself.
            return view == object;
        }
    }

    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }
    private ControlPanel controlPanel;
    private View tabLineIntro;
    private CourseListAdapter courseListAdapter;
    private boolean seekDragging;
    protected Drawable volumeDrawable;
    private View tabLineCatalog;
    private LinearLayout lessonLayout;
    private boolean gestureSeeking;
    protected TextView seekTimeText;
    private View tabLineComment;
    private ImageView courseCoverImage;
    protected TextView seekTotalText;
    private float touchDownX;
    private View tabLineCache;
    private CatalogChildAdapter catalogChildAdapter;
    protected ImageView seekDirectionIcon;
    private View tabLineNote;
    User user;
    private boolean commentLoading;
    private View tabLineRecommend;
    CatalogGroupAdapter catalogGroupAdapter;
    private View tabDivider;
    private ChapterListAdapter catalogAdapter;
    protected Dialog brightnessDialog;
    private List<View> pageViews;
    private Device castDevice;
    protected ProgressBar brightnessProgress;
    private TextView introTabText;
    protected Drawable brightnessDrawable;
    private float touchDownY;
    private TextView catalogTabText;
    private TextView subtitleText;
    protected Dialog seekDialog;
    private float lastTouchX;
    private ExpandableListView chapterListView;
    private CourseEntity courseDetail;
    private CheckBox subtitleCheckBox;
    protected ProgressBar seekProgressBar;
    private int gestureType;
    private TeacherInfo teacherInfo;
    protected Drawable seekDrawable;
    private float lastTouchY;
    private TextView courseNameText;
    private WebView introWebView;
    private TextView castStatusText;
    private float touchMoveX;
    private RecyclerView recommendListView;
    private TextView teacherNameText;
    private SharedPreferences preferences;
    private boolean castSearching;
    private float touchMoveY;
    private RecommendCourseAdapter recommendAdapter;
    private TextView courseLevelText;
    private SharedPreferences.Editor preferencesEditor;
    private PopupWindow notePopup;
    private float seekStartPosition;
    private ArrayList<CourseEntity> recommendCourses;
    private TextView studyCountText;
    private View notePopupView;
    private float seekTargetPosition;
    private ReplyAdapter replyAdapter;
    private TextView courseIntroText;
    private String castVideoUrl;
    private NotePopupAdapter notePopupAdapter;
    private float screenBrightness;
    private HotCommentAdapter hotCommentAdapter;
    private TextView materialNameText;
    private boolean castPaused;
    private int notePosition;
    private List<List<ArticleEntity>> lessonGroups;
    private TextView materialPasswordText;
    private ImageButton castButton;
    private TextView castDeviceNameText;
    private View noteListHeader;
    private String lessonTitle;
    private List<ArticleEntity> lessons;
    private TextView coursePriceText;
    private LinearLayout castControlLayout;
    private TextView castVolumeText;
    private XListView noteListView;
    private List<ChapterEntity> chapters;
    private TextView courseDurationText;
    private LinearLayout castVolumeLayout;
    private RelativeLayout castLayout;
    private OfflineNoteAdapter noteAdapter;
    private LinearLayout emptyLayout;
    private TextView updateTimeText;
    private int castVolume;
    private FrameLayout videoContainer;
    private TextView categoryText;
    private RelativeLayout playerLayout;
    private TextView favoriteCountText;
    private View speedPopupView;
    private String cachePath;
    private TextView shareCountText;
    private List<String> lineNames;
    private OrientationHelper orientationHelper;
    private ImageView teacherImage;
    private List<String> lineUrls;
    private ImageButton playButton;
    private File cacheFile;
    private CircleImageView teacherAvatar;
    private LinearLayout introLayout;
    private OptionAdapter speedAdapter;
    private ImageButton landscapePlayButton;
    private SqliteStore database;
    private View introHeader;
    private LinearLayout catalogLayout;
    private ImageButton previousButton;
    private ArrayList<CategoryEntity> comments;
    private View catalogHeader;
    private LinearLayout commentLayout;
    private Button speedButton;
    private ArrayList<CategoryEntity> discussions;
    private RadioGroup lineRadioGroup;
    private LinearLayout cacheLayout;
    private ImageButton nextButton;
    private XListView commentListView;
    private ListView castDeviceListView;
    private XListView discussionListView;
    private FragmentTransaction fragmentTransaction;
    private boolean pauseAfterStart;
    private ChatBottomView commentInputView;
    private FragmentManager fragmentManager;
    private boolean isCasting;
    private ChatBottomView discussionInputView;
    private NoteListFragment noteListFragment;
    private TextView totalTimeText;
    private TextView commentCountText;
    private CacheListFragment cacheListFragment;
    private TextView currentTimeText;
    private RelativeLayout topBar;
    private TextView discussionCountText;
    private CachePayFragment cachePayFragment;
    private ProgressDialog loadingDialog;
    private TextView landscapeTotalTimeText;
    private ViewPager viewPager;
    private CommentAdapter commentAdapter;
    private NoteDetailFragment noteDetailFragment;
    private Tencent tencent;
    private TextView landscapeCurrentTimeText;
    private TextView titleText;
    private CommentAdapter discussionAdapter;
    private BannerAdapter bannerAdapter;
    private IWXAPI wxApi;
    private AudioManager audioManager;
    private TextView landscapeTitleText;
    private ImageButton backButton;
    private CachePromptFragment cachePromptFragment;
    private IWBAPI weiboApi;
    private TextView watchCountText;
    private ImageButton shareButton;
    private NoDeviceIdFragment noDeviceIdFragment;
    private TextView lessonNameText;
    private ImageButton favoriteButton;
    private LinearLayout noticeLayout;
    private int maxVolume;
    private TextView speedText;
    private ImageButton downloadButton;
    private TextBannerView noticeBanner;
    private int currentVolume;
    private TextView lineText;
    private LinearLayout lineLayout;
    private RadioButton firstLineRadio;
    private TextView brightnessText;
    private SeekBar castSeekBar;
    private TextView noteTimeText;
    private RadioButton secondLineRadio;
    private LinearLayout landscapeMenuLayout;
    private TextView volumeText;
    private TextView castDownloadText;
    private TextView noteContentText;
    private TextView noticeText;
    private LinearLayout landscapeBottomLayout;
    private VerticalSeekBar volumeSeekBar;
    me.kareluo.ui.PopupMenuView optionsMenu;
    private SeekBar castDownloadBar;
    private TextView noteCountText;
    private TextView hintText;
    private LinearLayout landscapeTopLayout;
    private TextView castCurrentTimeText;
    private TextView cacheSizeText;
    private Timer hideTimer;
    private TextView castTotalTimeText;
    private LinearLayout noteInputLayout;
    private ArrayList<String> downloadUrls;
    private boolean nextDisabled;
    private TextView castTitleText;
    private CheckBox selectAllCheckBox;
    private ArrayList<String> downloadTitles;
    private boolean controlsVisible;
    private View introPageView;
    private ProgressBar miniProgressBar;
    private MusicService.MusicBinder musicBinder;
    private MessageHandler messageHandler;
    private View catalogPageView;
    private ImageButton lockButton;
    private int resumePosition;
    private MusicService musicService;
    protected Dialog volumeDialog;
    private View commentPageView;
    private ImageButton castExitButton;
    private Bitmap shareBitmap;
    protected ProgressBar volumeProgress;
    private LinearLayout controllerLayout = null;
    private SeekBar progressSeekBar = null;
    private SeekBar landscapeSeekBar = null;
    /**
     * -10 lies outside every valid list position, so no group or child matches until one is
     * chosen.
     */
    int selectedGroupPosition = -10;
    int selectedChildPosition = -10;
    private float playbackRate = 1.0F;
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    private final Object playerLock = new Object();
    private boolean isPortrait = true;
    private boolean isLocked = false;
    private boolean autoPlay = true;
    private String courseId = null;
    private String lessonId = null;
    public float seekPosition = 0.0F;
    private int lastPosition = 0;
    private String videoUrl = null;
    private String coverUrl = null;
    private String teacherName = null;
    private String courseName = null;
    private String playTitle = null;
    private boolean isPrepared = false;
    private boolean isBuffering = false;
    private boolean isCompleted = false;
    private double videoDuration = 0.0;
    private boolean isFavorite = false;
    private boolean isBought = false;
    private int currentChapterIndex = 0;
    private int currentLessonIndex = 0;
    private String progressTable = "learning_progress";
    private int groupPosition = 0;
    private int childPosition = 0;
    ArticleEntity currentLesson = null;
    private boolean isLoadingMore = false;
    private long cacheTotalSize = 0L;
    private boolean isDownloading = false;
    private int commentPageNumber = 0;
    private int discussionPageNumber = 0;
    private int notePageNumber = 0;
    private boolean discussionLoading = false;
    private String replyUserId = "";
    private String replyCommentId = "";
    private String replyUserName = "";
    private int sortType = 1;
    private int courseType = 0;
    private int recommendPageNumber = 1;
    private String shareUrl = "";
    private String userToken = null;
    /**
     * Speeds offered by the speed picker, so speedIndex must stay within 0..6.
     */
    float[] speedOptions = {0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F, 3.0F};
    /**
     * Index 1 is 1.0F, which matches the initial playbackRate.
     */
    int speedIndex = 1;
    private int currentTab = 0;
    private boolean isNoteEditing = false;
    private String noteContent = "";
    private boolean notificationShown = false;
    private boolean isZooming = false;
    private PointF pinchCenter = null;
    /**
     * Float.MIN_VALUE is the smallest positive float (about 1.4e-45), not the most negative one,
     * so this start distance is positive but effectively zero.
     */
    private float pinchStartDistance = Float.MIN_VALUE;
    private boolean isScaled = false;
    private boolean backgroundPlay = false;
    private boolean serviceBound = false;
    /**
     * The same id is used to cancel, post and refresh the notification. Cancelling with a
     * different id would leave the posted one in place.
     */
    private int notificationId = 5;
    private int retryCount = 0;
    private boolean castStarted = false;
    private int castPosition = 0;
    private ClingController castController = new ClingController();
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    private int watchSeconds = 0;
    /**
     * Starts empty so that the first displayed time always counts as a change.
     */
    private String lastTimeText = "";
    private boolean firstPlay = true;
    private boolean isErrorShown = false;
    private int playbackSeconds = 0;
    private boolean subtitleHidden = false;
    // 通知栏按钮的广播
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the notification buttons "close", "forward" and "play". Any other action
            // clears cacheListFragment before showCacheFragment is called.
            String action = intent.getAction();
            if (action.equals("close")) {
                // Close only acts while the service and its notification manager exist. Otherwise
                // the broadcast is ignored.
                if (VideoActivity.this.musicService != null && VideoActivity.this.musicService.getNotificationManager() != null) {
                    VideoActivity.this.musicService.getNotificationManager().cancel(VideoActivity.this.notificationId);
                    VideoActivity.this.notificationShown = false;
                    // unbindService throws IllegalArgumentException for a connection that is not
                    // bound, hence the serviceBound check and reset.
                    if (VideoActivity.this.serviceBound) {
                        VideoActivity activity = VideoActivity.this;
                        activity.unbindService(activity.musicConnection);
                        VideoActivity.this.serviceBound = false;
                    }
                    // togglePlayPause flips the state, so it is called only while playing. This
                    // way close always ends with the player paused.
                    if (VideoActivity.this.vodPlayer.isPlaying()) {
                        VideoActivity activity = VideoActivity.this;
                        activity.togglePlayPause(new ImageButton[]{activity.playButton, VideoActivity.this.landscapePlayButton});
                    }
                }
                return;
            }
            if (action.equals("forward")) {
                if (VideoActivity.this.musicService != null && VideoActivity.this.musicService.getNotificationManager() != null) {
                    // Forward does nothing while nextDisabled is set, and nothing without the
                    // service.
                    if (VideoActivity.this.nextDisabled) {
                        return;
                    }
                    VideoActivity.this.switchVideo(1);
                }
                return;
            }
            if (action.equals("play")) {
                if (VideoActivity.this.musicService == null) {
                    return;
                }
                RemoteViews views = VideoActivity.this.musicService.getRemoteViews();
                if (views == null) {
                    return;
                }
                // The icon is set to the state the toggle below will produce. While playing, it
                // shows the play icon because the toggle is about to pause.
                if (VideoActivity.this.vodPlayer.isPlaying()) {
                    views.setImageViewResource(R.id.btn_notification_play,
                            R.drawable.play_notification);
                } else {
                    views.setImageViewResource(R.id.btn_notification_play,
                            R.drawable.pause_notification);
                }
                // The updated RemoteViews are reposted only while bound, but the toggle still runs
                // either way.
                if (VideoActivity.this.musicService != null && VideoActivity.this.musicService.getNotificationManager() != null && VideoActivity.this.serviceBound) {
                    VideoActivity.this.musicService.getNotificationManager().notify(VideoActivity.this.notificationId, VideoActivity.this.musicService.getNotification());
                }
                VideoActivity activity = VideoActivity.this;
                activity.togglePlayPause(new ImageButton[]{activity.playButton, VideoActivity.this.landscapePlayButton});
                return;
            }
            VideoActivity.this.cacheListFragment = null;
            VideoActivity.this.showCacheFragment();
        }
    };
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the service hands back a MusicService.MusicBinder; any other binder
            // throws ClassCastException.
            VideoActivity.this.musicBinder = (MusicService.MusicBinder) binder;
            VideoActivity activity = VideoActivity.this;
            activity.musicService = activity.musicBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is cleared here; musicService keeps its reference.
            VideoActivity.this.musicBinder = null;
        }
    };
    // 1: 刷新播放进度  2: 刷新缓存进度  3: 刷新通知栏
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The message 1 loop always reschedules itself every second. Message 2 reschedules
            // only while casting and the file is incomplete. Message 3 continues only while the
            // service is bound, so unbinding ends the notification refreshes.
            int what = message.what;
            if (what != 1) {
                if (what != 2) {
                    if (what == 3 && VideoActivity.this.serviceBound) {
                        VideoActivity.this.updateNotification();
                        VideoActivity.this.progressHandler.sendEmptyMessageDelayed(3, 1000L);
                    }
                } else {
                    // Percentage of the cast file downloaded, formatted to at least two digits.
                    // For example, 3,000,000 of 12,000,000 bytes gives "25".
                    String percent = new DecimalFormat("00")
                            .format((double) VideoActivity.this.cacheFile.length() / VideoActivity.this.cacheTotalSize * 100.0);
                    VideoActivity.this.castDownloadText.setVisibility(View.VISIBLE);
                    VideoActivity.this.castDownloadBar.setVisibility(View.VISIBLE);
                    VideoActivity.this.castDownloadText.setText(percent + "%");
                    if (VideoActivity.this.isCasting) {
                        // Being within 500 bytes of the expected size counts as complete. The
                        // local file is then handed to the cast controller and the loop stops.
                        if (VideoActivity.this.cacheTotalSize - VideoActivity.this.cacheFile.length() < 500L) {
                            VideoActivity.this.castDownloadText.setVisibility(View.GONE);
                            VideoActivity.this.castDownloadBar.setVisibility(View.GONE);
                            VideoActivity.this.castController.play(VideoActivity.this.playTitle, VideoActivity.this.cacheFile.getAbsolutePath());
                            VideoActivity.this.castController.refreshPosition();
                        } else {
                            // Leaving cast mode hides the bar and ends this loop.
                            VideoActivity.this.progressHandler.sendEmptyMessageDelayed(2, 1000L);
                        }
                    } else {
                        VideoActivity.this.castDownloadText.setVisibility(View.GONE);
                        VideoActivity.this.castDownloadBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // One-shot pause. It waits until playback has actually advanced past zero, then
                // pauses, posts 10000 to pauseHandler and clears the flag.
                if (VideoActivity.this.pauseAfterStart && VideoActivity.this.vodPlayer.getCurrentPlaybackTime() > 0.0F) {
                    VideoActivity.this.vodPlayer.pause();
                    VideoActivity.this.pauseHandler.sendEmptyMessageDelayed(10000, 0L);
                    VideoActivity.this.pauseAfterStart = false;
                }
                int position = (int) VideoActivity.this.vodPlayer.getCurrentPlaybackTime();
                VideoActivity.this.playbackSeconds = position;
                int duration = (int) VideoActivity.this.vodPlayer.getDuration();
                if (!VideoActivity.this.isCasting) {
                    // The resume point is ten seconds before the current one: 125 gives 115.
                    // During the first ten seconds it is negative.
                    VideoActivity.this.resumePosition = position - 10;
                    VideoActivity activity = VideoActivity.this;
                    activity.showTime(activity.currentTimeText, position);
                    // 每走过一秒累计一次观看时长
                    if (!VideoActivity.this.lastTimeText.equals(VideoActivity.this.currentTimeText.getText())) {
                        // Changes of the displayed text are counted, so a paused player adds
                        // nothing.
                        VideoActivity.this.watchSeconds++;
                        VideoActivity activity1 = VideoActivity.this;
                        activity1.lastTimeText = (String) activity1.currentTimeText.getText();
                        // Once more than 150 ticks pass with no sign-in recorded for today, 30 is
                        // added, the total is submitted and the counter drops to 140. So 151
                        // submits 181, and the next submission comes 11 ticks later.
                        if (VideoActivity.this.watchSeconds > 150 && !PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                                .getString("LastSignDay", "").equals(AppUtils.getTodayDate())) {
                            VideoActivity activity2 = VideoActivity.this;
                            activity2.watchSeconds = activity2.watchSeconds + 30;
                            AppUtils.addStudySignin(VideoActivity.this.courseId, VideoActivity.this.watchSeconds, VideoActivity.this);
                            VideoActivity.this.watchSeconds = 140;
                        }
                    }
                    VideoActivity activity1 = VideoActivity.this;
                    activity1.showTime(activity1.totalTimeText, duration);
                    VideoActivity activity2 = VideoActivity.this;
                    activity2.showTime(activity2.landscapeTotalTimeText, duration);
                    VideoActivity activity3 = VideoActivity.this;
                    activity3.showTime(activity3.landscapeCurrentTimeText, position);
                    VideoActivity.this.progressSeekBar.setMax(duration);
                    VideoActivity.this.progressSeekBar.setProgress(position);
                    VideoActivity.this.landscapeSeekBar.setMax(duration);
                    VideoActivity.this.landscapeSeekBar.setProgress(position);
                    VideoActivity.this.miniProgressBar.setMax(duration);
                    VideoActivity.this.miniProgressBar.setProgress(position);
                    // Buffered share of the bar in duration units, computed in double before
                    // truncation. For example, 4 MB cached of 8 MB with a 600 s duration gives
                    // 300.
                    int cachedProgress = (int) (VideoActivity.this.cacheFile.length() * VideoActivity.this.progressSeekBar.getMax() * 1.0
                            / (VideoActivity.this.cacheTotalSize * 1.0));
                    VideoActivity.this.progressSeekBar.setSecondaryProgress(cachedProgress);
                    VideoActivity.this.landscapeSeekBar.setSecondaryProgress(cachedProgress);
                    VideoActivity.this.miniProgressBar.setSecondaryProgress(cachedProgress);
                    // Cleared on every tick so that a tick with no matching cue leaves the line
                    // blank.
                    VideoActivity.this.subtitleText.setText("");
                    if (VideoActivity.this.subtitles != null) {
                        for (Subtitle subtitle : VideoActivity.this.subtitles) {
                            // Cue times are in milliseconds and the window is half-open, [timeIn,
                            // timeOut). When cues overlap, the last match wins.
                            if (subtitle.timeIn <= VideoActivity.this.vodPlayer.getCurrentPlaybackTime() * 1000.0F
                                    && subtitle.timeOut > VideoActivity.this.vodPlayer.getCurrentPlaybackTime() * 1000.0F) {
                                if (VideoActivity.this.isPortrait) {
                                    VideoActivity.this.subtitleText.setTextSize(16.0F);
                                } else {
                                    VideoActivity.this.subtitleText.setTextSize(22.0F);
                                }
                                // Hidden subtitles still get sized but stay empty.
                                if (!VideoActivity.this.subtitleHidden) {
                                    VideoActivity.this.subtitleText.setText(subtitle.text);
                                }
                            }
                        }
                    }
                } else {
                    // While casting, the local bars and times are left unchanged and only the cast
                    // controller refreshes.
                    VideoActivity.this.castController.refreshPosition();
                }
                // Any failure in updateSeekProgress is logged and swallowed, so the loop below is
                // always rescheduled.
                try {
                    if (!VideoActivity.this.isCasting) {
                        VideoActivity.this.updateSeekProgress(position, duration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VideoActivity.this.progressHandler.sendEmptyMessageDelayed(1, 1000L);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    private BroadcastReceiver networkReceiver;
    private float startBrightness;
    private float startVolumeLevel;
    private int seekDelta;
    private Queue<Float> touchSpeeds;
    private long lastClickTime;
    private boolean isDialogShowing;
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;
    private int[] tabIds;
    private Handler pauseHandler;
    private Handler hideHandler;
    @SuppressLint("HandlerLeak")
    private Handler noteHandler;
    private Handler commentHandler;
    private Handler courseHandler;
    private int screenWidth;
    private int screenHeight;
    int videoWidth;
    int videoHeight;
    private int brightness;
    boolean isVolumeGesture;
    boolean isBrightnessGesture;
    private Handler shareHandler;
    private IUiListener qqShareListener;
    private List<PlayerConfigEntity> notes;
    private boolean notesLoaded;
    private Integer editingNoteId;
    private int noteCount;
    private Handler noteListHandler;
    private int speedPosition;
}
