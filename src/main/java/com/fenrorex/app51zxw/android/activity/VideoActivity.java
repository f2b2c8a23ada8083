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
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.ui.adapter.RecommendCourseAdapter;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.android.app.App;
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
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.android.entity.NoticeEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.adapter2.ChapterExpandableAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.tencent.tauth.UiError;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import com.alibaba.fastjson.JSON;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.io.IOException;
import cast.dlna.control.ClingManager;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.PowerManager;
import androidx.lifecycle.Lifecycle;
import com.fenrorex.app51zxw.dialog.NewMedalDialog;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.model.decode.SRTParser;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.hjq.toast.ToastUtils;
import com.mob.pushsdk.MobPush;
import com.umeng.analytics.MobclickAgent;
import java.util.Iterator;
import org.apache.http.message.BasicNameValuePair;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.app51zxw.android.entity.NoteEntity;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.util.ImageUtil;
import com.tencent.connect.UnionInfo;
import com.tencent.rtmp.TXLivePlayer;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import com.tencent.rtmp.TXVodPlayConfig;
import androidx.recyclerview.widget.GridLayoutManager;
import com.fenrorex.app51zxw.dialog.CourseWebDialog;
import com.fenrorex.app51zxw.data.api.DialogHelper;
import com.fenrorex.app51zxw.util.DateUtils;
import java.text.ParseException;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.util.TextHelper;
import com.tencent.rtmp.TXLiveConstants;
import com.fenrorex.app51zxw.android.entity.PersonPar;
import java.util.Formatter;
import java.util.Locale;
import android.view.Gravity;
import com.fenrorex.app51zxw.dialog.AddNoteDialog;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.TimerTask;
import android.text.TextUtils;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.luck.picture.lib.entity.LocalMedia;
import org.apache.http.NameValuePair;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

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
    private View tabLineIntro;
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
    protected ImageView seekDirectionIcon;
    private View tabLineNote;
    User user;
    private boolean commentLoading;
    private View tabLineRecommend;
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
    private TextView courseIntroText;
    private String castVideoUrl;
    private float screenBrightness;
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
    private ImageView teacherImage;
    private List<String> lineUrls;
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
    private ChatBottomView discussionInputView;
    private NoteListFragment noteListFragment;
    private TextView totalTimeText;
    private TextView commentCountText;
    private CacheListFragment cacheListFragment;
    private TextView currentTimeText;
    private TextView discussionCountText;
    private CachePayFragment cachePayFragment;
    private TextView landscapeTotalTimeText;
    private ViewPager viewPager;
    private CommentAdapter commentAdapter;
    private NoteDetailFragment noteDetailFragment;
    private Tencent tencent;
    private TextView landscapeCurrentTimeText;
    private CommentAdapter discussionAdapter;
    private IWXAPI wxApi;
    private AudioManager audioManager;
    private TextView landscapeTitleText;
    private CachePromptFragment cachePromptFragment;
    private IWBAPI weiboApi;
    private TextView watchCountText;
    private ImageButton videoSettingsButton;
    private NoDeviceIdFragment noDeviceIdFragment;
    private TextView lessonNameText;
    private ImageButton shareButton;
    private LinearLayout noticeLayout;
    private int maxVolume;
    private TextView speedText;
    private ImageButton pipButton;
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
    private VerticalSeekBar brightnessSeekBar;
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
    /**
     * The same id is used to cancel, post and refresh the notification. Cancelling with a
     * different id would leave the posted one in place.
     */
    private int notificationId = 5;
    private int retryCount = 0;
    private boolean castStarted = false;
    private int castPosition = 0;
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
                    // bound, hence the isNotificationShown check and reset.
                    if (VideoActivity.this.isNotificationShown) {
                        VideoActivity activity = VideoActivity.this;
                        activity.unbindService(activity.musicConnection);
                        VideoActivity.this.isNotificationShown = false;
                    }
                    // togglePlayPause flips the state, so it is called only while playing. This
                    // way close always ends with the player paused.
                    if (VideoActivity.this.vodPlayer.isPlaying()) {
                        VideoActivity activity = VideoActivity.this;
                        activity.togglePlayPause(new ImageButton[]{activity.playButton, VideoActivity.this.fullPlayButton});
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
                if (VideoActivity.this.musicService != null && VideoActivity.this.musicService.getNotificationManager() != null && VideoActivity.this.isNotificationShown) {
                    VideoActivity.this.musicService.getNotificationManager().notify(VideoActivity.this.notificationId, VideoActivity.this.musicService.getNotification());
                }
                VideoActivity activity = VideoActivity.this;
                activity.togglePlayPause(new ImageButton[]{activity.playButton, VideoActivity.this.fullPlayButton});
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
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The message 1 loop always reschedules itself every second. Message 2 reschedules
            // only while casting and the file is incomplete. Message 3 continues only while the
            // service is bound, so unbinding ends the notification refreshes.
            int what = message.what;
            if (what != 1) {
                if (what != 2) {
                    if (what == 3 && VideoActivity.this.isNotificationShown) {
                        VideoActivity.this.updateNotification();
                        VideoActivity.this.uiHandler.sendEmptyMessageDelayed(3, 1000L);
                    }
                } else {
                    // Percentage of the cast file downloaded, formatted to at least two digits.
                    // For example, 3,000,000 of 12,000,000 bytes gives "25".
                    String percent = new DecimalFormat("00")
                            .format((double) VideoActivity.this.cacheFile.length() / VideoActivity.this.fileLength * 100.0);
                    VideoActivity.this.cacheProgressText.setVisibility(View.VISIBLE);
                    VideoActivity.this.progressBar.setVisibility(View.VISIBLE);
                    VideoActivity.this.cacheProgressText.setText(percent + "%");
                    if (VideoActivity.this.isCasting) {
                        // Being within 500 bytes of the expected size counts as complete. The
                        // local file is then handed to the cast controller and the loop stops.
                        if (VideoActivity.this.fileLength - VideoActivity.this.cacheFile.length() < 500L) {
                            VideoActivity.this.cacheProgressText.setVisibility(View.GONE);
                            VideoActivity.this.progressBar.setVisibility(View.GONE);
                            VideoActivity.this.castController.play(VideoActivity.this.videoName, VideoActivity.this.cacheFile.getAbsolutePath());
                            VideoActivity.this.castController.refreshPosition();
                        } else {
                            // Leaving cast mode hides the bar and ends this loop.
                            VideoActivity.this.uiHandler.sendEmptyMessageDelayed(2, 1000L);
                        }
                    } else {
                        VideoActivity.this.cacheProgressText.setVisibility(View.GONE);
                        VideoActivity.this.progressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // One-shot pause. It waits until playback has actually advanced past zero, then
                // pauses, posts 10000 to uiHandler2 and clears the flag.
                if (VideoActivity.this.pauseAfterStart && VideoActivity.this.vodPlayer.getCurrentPlaybackTime() > 0.0F) {
                    VideoActivity.this.vodPlayer.pause();
                    VideoActivity.this.uiHandler2.sendEmptyMessageDelayed(10000, 0L);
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
                    activity.setTimeText(activity.currentTimeText, position);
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
                    activity1.setTimeText(activity1.totalTimeText, duration);
                    VideoActivity activity2 = VideoActivity.this;
                    activity2.setTimeText(activity2.totalTimeText2, duration);
                    VideoActivity activity3 = VideoActivity.this;
                    activity3.setTimeText(activity3.currentTimeText2, position);
                    VideoActivity.this.progressSeekBar.setMax(duration);
                    VideoActivity.this.progressSeekBar.setProgress(position);
                    VideoActivity.this.landscapeSeekBar.setMax(duration);
                    VideoActivity.this.landscapeSeekBar.setProgress(position);
                    VideoActivity.this.loadingBar2.setMax(duration);
                    VideoActivity.this.loadingBar2.setProgress(position);
                    // Buffered share of the bar in duration units, computed in double before
                    // truncation. For example, 4 MB cached of 8 MB with a 600 s duration gives
                    // 300.
                    int cachedProgress = (int) (VideoActivity.this.cacheFile.length() * VideoActivity.this.progressSeekBar.getMax() * 1.0
                            / (VideoActivity.this.fileLength * 1.0));
                    VideoActivity.this.progressSeekBar.setSecondaryProgress(cachedProgress);
                    VideoActivity.this.landscapeSeekBar.setSecondaryProgress(cachedProgress);
                    VideoActivity.this.loadingBar2.setSecondaryProgress(cachedProgress);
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
                VideoActivity.this.uiHandler.sendEmptyMessageDelayed(1, 1000L);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    private float startBrightness;
    private float startVolumeLevel;
    private int seekDelta;
    private Queue<Float> touchSpeeds;
    private long lastClickTime;
    private boolean isDialogShowing;
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;
    private int[] tabIds;
    private Handler commentHandler;
    private int screenWidth;
    private int screenHeight;
    int videoWidth;
    int videoHeight;
    boolean isVolumeGesture;
    boolean isBrightnessGesture;
    private Handler shareHandler;
    private IUiListener qqShareListener;
    private boolean notesLoaded;
    private Integer editingNoteId;
    private int noteCount;
    private Handler noteListHandler;
    private int speedPosition;
    private LinearLayout ll_loading;
    private ImageView btn_info_bottom;
    private ImagePopup mOptionsPopup;
    LoginHelper chatDataCache;
    private TextView tv_portrait_label;
    private float lastX;
    private TextView tv_landscape_label;
    private ExpandableListView chapterList;
    private CourseEntity courseInfo;
    private TeacherInfo instructor;
    private float lastX2;
    private TextView tv_project_brief;
    private float deltaY;
    private RecyclerView article;
    private TextView tv_info_speclity;
    private SharedPreferences sp;
    private RecommendCourseAdapter courseAdapter;
    private TextView tv_like_nums;
    private ArrayList<ChapterEntity> courseList;
    private TextView tv_info_subjectname;
    private float deltaX;
    private ChapterExpandableAdapter chapterAdapter;
    private TextView tv_attention_number;
    private float mLastMotionX;
    private OnlineVideoAdapter articleAdapter;
    private TextView instructorNameText;
    private List<List<ArticleEntity>> noteArray;
    private TextView tv_recent_study_num;
    private ImageButton iv_recharge;
    private List<ArticleEntity> basicChapters;
    private TextView tv_study_nums;
    private LinearLayout ll_bottom;
    private List<NoticeEntity> noteItems;
    private TextView tv_course_region;
    private LinearLayout ll_portrait_controls;
    private RelativeLayout ll_wrap;
    private TextView tv_nav_back;
    private TextView tv_info_teacher;
    private TextView tv_title;
    private OrientationHelper mediaHelper;
    private ImageView iv_follow;
    private ImageButton btn_play;
    private File cache;
    private CircleImageView iv_head;
    private LinearLayout ll_landscape_tools;
    private OptionAdapter manager;
    private ImageButton playViedoControl;
    private LinearLayout ll_landscape_extras;
    private ImageButton iv_fullscreen;
    private LinearLayout ll_landscape_actions;
    private Button actionButton;
    private ImageButton iv_menu;
    private XListView xListView;
    /**
     * 是否从头开始播放
     */
    private boolean playFromStart;
    private ChatBottomView bottomChatView;
    /**
     * 是否处于投屏模式
     */
    private boolean isCasting;
    private TextView tv_title_name;
    private RelativeLayout bottomPanel;
    private ProgressDialog mProgressDialog;
    private TextView tv_clock;
    private ViewPager viewPager2;
    private TextView tv_current_time;
    private IWXAPI wxapi;
    private ImageButton btn_tv;
    private LinearLayout ll_info;
    private int playMode;
    private int playSpeed;
    private TextView downText;
    private RadioButton tv_meaning;
    private TextView tv_noti;
    private SeekBar bottomProgress;
    private RadioButton tv_emaphsis;
    private LinearLayout ll_bottom_layout;
    private TextView tv_exchange_circuit;
    private TextView clockText;
    me.kareluo.ui.PopupMenuView mPopupWindow;
    private SeekBar progressControl;
    private LinearLayout ll_lock;
    private ArrayList<String> aliUrls;
    private CheckBox cb_lock;
    private ArrayList<String> audioUrls;
    private ProgressBar bottomProgressbar;
    private View youkuLoading;
    private Bitmap btIconBitmap;
    protected ProgressBar mProgressBar;
    /**
     * 显示布局
     */
    private LinearLayout controlBar = null;
    private SeekBar volumeBar = null;
    /***
     * 播放器状态
     */
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    /**
     * 视频控件
     */
    private TXCloudVideoView videoView = null;
    /***
     * 视频播放器
     */
    TXVodPlayer vodPlayer = null;
    /***
     * 视频播放线程锁
     */
    private final Object playerLock = new Object();
    private boolean isAutoPlay = true;
    /**
     * 选集播放视频ID
     */
    private String itemId = null;
    /*
     * 转换播放视频ID
     */
    private String pendingItemId = null;
    /*
     * 待跳转的播放位置
     */
    public float pendingSeekPos = 0;
    /*
     * 上次播放到的位置
     */
    private int savedPosition = 0;
    private String introduction = null;
    private boolean needPlay = false;
    private String dbName = "learning_progress";
    private int chapterIndex = 0;
    private int sectionIndex = 0;
    ArticleEntity loadingArticle = null;
    private long FLENGTH = 0;
    private boolean isMenuShow = false;
    private String valueParams = "";
    private PointF slidePoint = null;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private float mStartX = 0;
    private float mCurrentX = 0;
    private int autoVolume = 0;
    private Queue<Float> scaleHistory = new LinkedBlockingQueue<Float>();
    private long firstTime = 0;
    private boolean isLoaded = false;

    @SuppressLint("NewApi")
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Full screen and back share one toggle: isAutoPlay true enters full screen, false
                // exits it.
                case R.id.full_screen_btn:
                case R.id.ibn_video_back:
                    if (isAutoPlay) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                    break;
                case R.id.iv_jump_backward:
                    // Jumps back 5 seconds only when more than 5 seconds have played, so the seek
                    // target never goes below zero. Otherwise the tap only restarts the hide
                    // timer.
                    if (vodPlayer.getCurrentPlaybackTime() > 5) {
                        vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() - 5);
                    }
                    // Removing any queued hide before re-sending it restarts the countdown, so
                    // controls stay 3000 ms after the last tap rather than the first.
                    hideControlsHandler.removeMessages(0);
                    hideControlsHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case R.id.iv_jump_forward:
                    // Jumps ahead only when more than 5 seconds remain, so the target stays before
                    // the end.
                    if (vodPlayer.getDuration() > vodPlayer.getCurrentPlaybackTime() + 5) {
                        vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() + 5);
                    }
                    hideControlsHandler.removeMessages(0);
                    hideControlsHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case R.id.ibn_video_menu_option:
                    orientationHelper.hidePopup();
                    bottomBar.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    scrollToCurrentChapter();
                    cancelTipUpdate();
                    break;
                case R.id.ibn_video_full:
                    bottomPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    showVideoSettings(v.getContext());
                    break;
                case R.id.ibn_video_background_play:
                    // Only flips the flag. Nothing else on this tap reads it.
                    backgroundPlayEnabled = !backgroundPlayEnabled;
                    break;
                case R.id.ibn_video_tv:
                    // While casting, a tap stops the cast, restores the TV icon and resumes local
                    // playback. Otherwise device selection starts with request code 1000.
                    if (isCasting) {
                        castController.stop();
                        isCasting = false;
                        progressBar.setVisibility(View.GONE);
                        tvButton.setImageResource(R.drawable.tv_button_small);
                        vodPlayer.resume();
                    } else {
                        Intent intent = new Intent(VideoActivity.this, TvLinkActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                    break;
                case R.id.ibn_picture_in_picture:
                    // Picture-in-picture needs casting to be off and API 26 (O) or higher. Each
                    // failed check shows a toast and returns before any view is changed.
                    if (isCasting) {
                        com.hjq.toast.ToastUtils.show("请先退出投屏模式");
                        return;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        com.hjq.toast.ToastUtils.show("安卓8.0以上才能使用小窗播放功能");
                        return;
                    }
                    if (OrientationHelper.hasPipPermission((Activity) VideoActivity.this)) {
                        // Scale and offset are reset first so the picture-in-picture window shows
                        // the unscaled, unshifted video.
                        videoView.setScaleY(1.0f);
                        videoView.setScaleX(1.0f);
                        videoView.setX(0);
                        videoView.setY(0);
                        controlBar2.setVisibility(View.GONE);
                        mediaHelper.enterPictureInPicture(vodPlayer.isPlaying(), videoView);
                    } else {
                        com.hjq.toast.ToastUtils.show("请打开画中画权限");
                        // Without the permission, the system picture-in-picture settings page for
                        // this package is opened instead.
                        startActivity(new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:" + getPackageName())));
                    }
                    break;
                case R.id.ll_snapshot:
                    takeSnapshot();
                    break;
                case R.id.ll_share:
                case R.id.ib_voideo_share:
                    // Sharing needs a selected item other than "0" plus a known course id and key.
                    // Otherwise only the toast is shown.
                    if (itemId == null || itemId.equals("0") || courseId == null || courseKey == null) {
                        com.hjq.toast.ToastUtils.show("请在线播放后在进行分享！");
                        return;
                    }
                    shareItem(itemId, "1", courseId, courseKey);
                    break;
                case R.id.ib_voideo_line:
                    // Message 2 syncs the selected line from preferences before the line popup is
                    // built.
                    dataHandler.sendEmptyMessage(2);
                    orientationHelper.hidePopup();
                    showLinePopup(1);
                    refreshReplyNow();
                    cancelTipUpdate();
                    break;
                case R.id.tv_voideo_line_two:
                    dataHandler.sendEmptyMessage(2);
                    bottomBar.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    showLinePopup(0);
                    orientationHelper.hidePopup();
                    cancelTipUpdate();
                    break;
                case R.id.ibn_media_next:
                    // Next and previous both need a selected item. The next button passes 1 to
                    // switchVideo and the other button passes 0.
                    if (itemId != null) {
                        switchVideo(1);
                    } else {
                        com.hjq.toast.ToastUtils.show("请先选择一视频,再点击下一节按钮进行视频播放");
                    }
                    break;
                case R.id.ibn_media_forward:
                    if (itemId != null) {
                        switchVideo(0);
                    } else {
                        com.hjq.toast.ToastUtils.show("请先选择一视频,再点击上一节按钮进行视频播放");
                    }
                default:
                    break;
            }
        }
    };

    private int[] ids = new int[]{R.id.tv_article1, R.id.tv_article2, R.id.tv_article3, R.id.tv_article4};

    /***
     * 主线程消息处理
     */
    private Handler uiHandler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 4: {
                    // 根据缓存文件大小显示下载进度，足够大时开始播放
                    long dowmpos = (long) (cacheFile.length() / 500000.0 * 100.0);
                    if (dowmpos <= 0)
                        dowmpos = 0;
                    if (dowmpos >= 100)
                        dowmpos = 99;
                    cacheProgressText.setText(dowmpos + "%");
                    // Playback UI is switched on only once the cache file exceeds 300000 bytes and
                    // fileLength is non-zero. Until then this case posts a new what=4 message every
                    // 1000 ms, so one polling chain keeps running until both conditions hold.
                    if (cacheFile.length() > 300000 && fileLength != 0) {
                        cacheProgressText.setVisibility(View.GONE);
                        cacheProgressText.setText("0%");
                        progressBar.setVisibility(View.GONE);
                        progressHandler.sendEmptyMessage(0);
                        refreshReplyNow();
                        playButton.setImageResource(R.drawable.player_icon_pause);
                        fullPlayButton.setImageResource(R.drawable.player_icon_pause);
                        progressBar.setVisibility(View.GONE);
                        resetPlayerTimer();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕保持常亮
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        if (fileLength != 0) {
                            cacheProgressText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        // Each tick posts exactly one follow-up message. Sending an extra what=4
                        // elsewhere starts a second polling chain alongside this one.
                        Message mm = new Message();
                        mm.what = 4;
                        getMainHandler().sendMessageDelayed(mm, 1000);
                    }
                    break;
                }
                case 10000:
                    togglePlayPause(playButton, fullPlayButton);
                    break;
                case 9:
                    progressBar.setVisibility(View.GONE);
                    break;
                case 8:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    com.hjq.toast.ToastUtils.show("连接服务器主机视频地址是失败，未能找到视频文件！");
                    break;
                case 6:
                    progressBar.setVisibility(View.GONE);
                    cacheProgressText.setVisibility(View.GONE);
                    break;
                case 5:
                    com.hjq.toast.ToastUtils.show("网络连接异常，请检查是否开启网络连接！");
                    break;
                // Dismisses the loading dialog only if the activity is alive and the dialog is
                // showing, then refreshes both play buttons.
                case 4098:
                    if (!isFinishing() && !isDestroyed() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    togglePlayPause(playButton, fullPlayButton);
                    break;
                // Shows a cancelable loading dialog. Any exception while creating or showing it is
                // ignored, and the field keeps the new instance.
                case 4097:
                    try {
                        mProgressDialog = new ProgressDialog(VideoActivity.this);
                        mProgressDialog.setTitle("");
                        mProgressDialog.setMessage("正在加载视频，请稍侯...");
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.show();
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    chapterAdapter.notifyDataSetChanged();
                    com.hjq.toast.ToastUtils.show("执行了排序操作");
                    break;
                case 2: {
                    // 初始化章节列表，并定位到要播放的章节
                    if (needPlay) {
                        vPager.setCurrentItem(4, false);
                        needPlay = false;
                    }
                    // Both adapters are rebuilt from the current NoticeData2, videoTeacheGData and
                    // videoTeacheIData every time case 2 runs. Re-sending message 2 therefore reloads
                    // the list and restarts selection.
                    chapterAdapter = new ChapterExpandableAdapter(VideoActivity.this, NoticeData2, videoTeacheGData);
                    articleAdapter = new OnlineVideoAdapter(VideoActivity.this, videoTeacheIData);
                    chapterList.setAdapter(chapterAdapter);
                    chat_bottom_view.setUserId(videoTeacherData.getTeacherId());
                    // An explicit itemId always clears playFromStart. Its saved position is read
                    // only when itemId is non-empty, and itemId must parse as an int, or
                    // Integer.parseInt throws.
                    if (itemId != null) {
                        playFromStart = false;
                        if (!itemId.equals("")) {
                            Cursor cursor = dbHelper.queryByIntField(dbName, "itemId", Integer.parseInt(itemId));
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                savedPosition = cursor.getInt(cursor.getColumnIndex("videoPosition"));
                                // Saved positions above 3000 are divided by 1000, so 45000 becomes
                                // 45. Values of 3000 or less are kept as stored, so 2500 stays
                                // 2500.
                                if (savedPosition > 3000)
                                    savedPosition = savedPosition / 1000;
                            }
                            cursor.close();
                        }
                        boolean isClick = false;
                        // Finds the first article whose getAuthor() equals itemId, expands its
                        // group and plays it. The isClick flag is needed because the inner break
                        // alone would not stop the outer loop. If nothing matches, nothing is
                        // played.
                        for (int i = 0; i < videoTeacheGData.size(); i++) {
                            for (int j = 0; j < videoTeacheGData.get(i).size(); j++) {
                                if (videoTeacheGData.get(i).get(j).getAuthor().equals(itemId)) {
                                    if (chapterList.getExpandableListAdapter() != null) {
                                        chapterList.expandGroup(i);
                                    }
                                    checkNetworkAndPlay(i, j);
                                    isClick = true;
                                    break;
                                }
                            }
                            if (isClick) {
                                break;
                            }
                        }
                    } else if (videoTeacheGData != null) {
                        // Without an explicit itemId, the course's saved record supplies the item
                        // and position. The item plays from the start only when the saved position
                        // is 0.
                        Cursor cursor = dbHelper.queryByString(dbName, "courseId", courseId);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
                            savedPosition = cursor.getInt(cursor.getColumnIndex("videoPosition"));
                            if (savedPosition > 3000)
                                savedPosition = savedPosition / 1000;
                            for (int i = 0; i < videoTeacheGData.size(); i++) {
                                for (int j = 0; j < videoTeacheGData.get(i).size(); j++) {
                                    if (videoTeacheGData.get(i).get(j).getAuthor().equals(itemId)) {
                                        if (chapterList.getExpandableListAdapter() != null) {
                                            chapterList.expandGroup(i);
                                        }
                                        playFromStart = savedPosition == 0;
                                        checkNetworkAndPlay(i, j);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (chapterList.getExpandableListAdapter() != null) {
                                chapterList.expandGroup(0);
                            }
                            playFromStart = true;
                            checkNetworkAndPlay(0, 0);
                        }
                        cursor.close();
                    }
                    VideoNoticeView.findViewById(R.id.pb_part).setVisibility(View.GONE);
                    courseTitleView.setText(courseInfo.getCategory());
                    courseNameView.setText(courseInfo.getLevel());
                    courseAboutView.setText(courseInfo.getStartTime());
                    studyNumText.setText(courseInfo.getEndTime());
                    levelText.setText(courseInfo.getGrade());
                    commentCountView.setText(courseInfo.getRegion());
                    beforeText.setText(courseInfo.getStatus());
                    bufferLabel.setText(courseInfo.getSubject());
                    // The wrapper row and the material payment check both depend on page being
                    // exactly 1.
                    materialLayout.setVisibility(courseInfo.getPage() == 1 ? View.VISIBLE : View.GONE);
                    if (courseInfo.getPage() == 1)
                        checkMaterialPay();
                    descriptionView.setText(courseInfo.getTitle());
                    // getLineCount() is valid only after layout, so the check is posted. More than
                    // 5 lines shows the expand button, and the text is clamped to 5 lines either
                    // way.
                    descriptionView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (descriptionView.getLineCount() > 5) {
                                coverImage.setVisibility(View.VISIBLE);
                            } else {
                                coverImage.setVisibility(View.GONE);
                            }
                            descriptionView.setMaxLines(5);
                        }
                    });

                    attentionNumberText.setText(courseInfo.getLanguage());
                    instructorNameView.setText(videoTeacherData.getNickname());
                    RequestCreator request = Picasso.with(VideoActivity.this).load(videoTeacherData.getAvatarUrl());
                    request.placeholder(R.drawable.logoico);
                    request.error(R.drawable.logoico);
                    request.into(avatarView);
                    courseAdapter = new RecommendCourseAdapter(VideoActivity.this, homerecommendData);
                    articleList.setAdapter(courseAdapter);
                    // A recommended course whose note is "1" opens VideoMiniActivity and clears
                    // App's message list. Any other course opens a new VideoActivity and first
                    // pushes the current courseId and itemId onto that list.
                    courseAdapter.setOnItemClickListener(new CodeCallback() {
                        @Override
                        public void onCode(int code) {
                            ChapterEntity course = homerecommendData.get(code);
                            if (course.getNote().equals("1")) {
                                Intent intent = new Intent(VideoActivity.this, VideoMiniActivity.class);
                                intent.putExtra("courseId", course.getTitle());
                                intent.putExtra("courseName", course.getCode());
                                App.getInstance();
                                App.getMessageList().clear();
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(VideoActivity.this, VideoActivity.class);
                                intent.putExtra("courseId", course.getTitle());
                                intent.putExtra("courseName", course.getCode());
                                Map<String, String> map = new HashMap<>();
                                map.put("courseId", courseId);
                                map.put("itemId", itemId);
                                App.getInstance();
                                App.getMessageList().add(map);
                                startActivity(intent);
                            }
                        }
                    });
                    // The info row is shown when either URL list is non-empty. courseRadio is
                    // checked when NoticeData3 is empty, otherwise tabOneButton.
                    if ((NoticeData3 != null && NoticeData3.size() > 0) || (NoticeData4 != null && NoticeData4.size() > 0)) {
                        infoLayout.setVisibility(View.VISIBLE);
                        if (NoticeData3.size() == 0) {
                            courseRadio.setChecked(true);
                        } else {
                            tabOneButton.setChecked(true);
                        }
                    } else {
                        infoLayout.setVisibility(View.GONE);
                    }
                    initChannelSelector();
                    // The cover bitmap is requested only while the activity is alive and is kept
                    // in btIconBitmap. onLoadCleared leaves the last bitmap in place.
                    if (!AppUtils.isActivityDestroyed(VideoActivity.this)) {
                        RequestBuilder<Bitmap> builder = Glide.with(VideoActivity.this)
                                .asBitmap();
                        builder.load(courseInfo.getCover());
                        builder.into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                btIconBitmap = resource;
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                    }
                    break;
                }
                case 16:
                    playButton.setImageResource(R.drawable.player_icon_play);
                    fullPlayButton.setImageResource(R.drawable.player_icon_play);
                    break;
                case 25:
                    refreshFollowState();
                    break;
                case 20:
                    changeEndorse((String) message.obj);
                    break;
                case 21:
                    reportRemark((String) message.obj, Integer.valueOf(message.arg1));
                    break;
                case 23: {
                    // This local shadows the loadingArticle field. The field is assigned only
                    // inside the result callback after status is true, so a cancelled or failed
                    // payment leaves it unchanged.
                    final ArticleEntity loadingArticle = (ArticleEntity) message.obj;
                    if (!isFinishing() && !isDestroyed()) {
                        if (chatDataCache != null && chatDataCache.isShowing()) {
                            chatDataCache.dismiss();
                        }
                    }
                    chatDataCache.requestPurchase(loadingArticle, currentUser, new LoginHelper.LoginCallback() {

                        @Override
                        public void onPayResult(boolean status, boolean success, Object data) {
                            // Status true covers both a fresh payment (success) and an item
                            // already paid for. Both replay the current chapter and section on the
                            // saved line and restart cache polling with what=4. onCancel does
                            // nothing.
                            if (status) {
                                if (success) {
                                    com.hjq.toast.ToastUtils.show("支付成功");
                                } else {
                                    com.hjq.toast.ToastUtils.show("此视频已经支付过，请放心使用");
                                }
                                playVideo(chapterIndex, lessonIndex, false, prefs.getInt("switchingCircuit", 0));
                                getMainHandler().sendEmptyMessage(4);
                                VideoActivity.this.loadingArticle = loadingArticle;
                                if (!isFinishing() && !isDestroyed()) {
                                    if (chatDataCache != null && chatDataCache.isShowing()) {
                                        chatDataCache.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLoginResult(boolean status) {

                        }

                    });
                    break;
                }
                case 34:
                    commentListView.setPullLoadEnable(false);
                    break;
                case 33:
                    playButton.setImageResource(R.drawable.player_icon_pause);
                    fullPlayButton.setImageResource(R.drawable.player_icon_pause);
                    break;
                case 35:
                    showLoginPrompt();
                    break;
                case 256:
                    // 同一视频直接跳转，否则先切换视频
                    if (pendingItemId.equals(itemId)) {
                        vodPlayer.seek((int) pendingSeekPos);
                        pendingSeekPos = 0;
                    } else {
                        itemId = pendingItemId;
                        VideoActivity.this.uiHandler2.sendEmptyMessage(2);
                    }
                    break;
                case 3:
                    com.hjq.toast.ToastUtils.show("服务器异常，请稍后重试！");
                    if (isCasting) {
                        castController.stop();
                    }
                    break;
                case -101:
                    // Same line-picker flow as the click handlers. Landscape uses popup mode 0 and
                    // hides the bottom bars, portrait uses mode 1. The loading dialog is dismissed
                    // only while the activity is still alive.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        dataHandler.sendEmptyMessage(2);
                        orientationHelper.hidePopup();
                        showLinePopup(0);
                        bottomBar.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.GONE);
                        refreshReplyNow();
                        cancelTipUpdate();
                    } else {
                        dataHandler.sendEmptyMessage(2);
                        orientationHelper.hidePopup();
                        showLinePopup(1);
                        refreshReplyNow();
                        cancelTipUpdate();
                    }
                    if (isFinishing() || isDestroyed()) {
                        return false;
                    }
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // -1 is SCREEN_ORIENTATION_UNSPECIFIED, handing orientation back to the
                    // system.
                    setRequestedOrientation(-1);
                    break;
                case 2:
                    // 按保存的线路设置选中对应线路
                    int selection = prefs.getInt("switchingCircuit", 0);
                    switch (selection) {
                        case 1:
                            currentSelection = 0;
                            lineAdapter.setSelectedIndex(0);
                            break;
                        case 2:
                            currentSelection = 1;
                            lineAdapter.setSelectedIndex(1);
                            break;
                        case 3:
                            currentSelection = 2;
                            lineAdapter.setSelectedIndex(2);
                            break;
                        case 4:
                            currentSelection = 3;
                            lineAdapter.setSelectedIndex(3);
                            break;
                        case 5:
                            currentSelection = 4;
                            lineAdapter.setSelectedIndex(4);
                            break;
                    }
                    break;
                case 3:
                    break;
                case 4:
                    followText.setText("关注");
                    followText.setTextColor(getResources().getColor(R.color.professional_gray));
                    collectIcon.setImageResource(R.drawable.discollect);
                    break;
                case 5:
                    collectIcon.setImageResource(R.drawable.collect);
                    followText.setText("已关注");
                    followText.setTextColor(getResources().getColor(R.color.app_orange));
                    break;
                case 6:
                    // Wakes one thread waiting on playerLock before the state goes back to idle,
                    // then drops any queued what=1 on uiHandler so no timer tick follows
                    // the reset.
                    synchronized (playerLock) {
                        playerLock.notify();
                    }
                    playerState = PlayerState.PLAYER_IDLE;
                    uiHandler.removeMessages(1);
                    break;
            }
            int arg1 = message.arg1;
            return false;
        }
    });

    /**
     * 隐藏播放控制栏
     */
    @SuppressLint("HandlerLeak")
    private Handler hideControlsHandler = new Handler() {
        private void updateBottomProgress() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loadingBar2.setVisibility(View.VISIBLE);
            } else {
                loadingBar2.setVisibility(View.GONE);
            }
        }

        @Override
        public void handleMessage(Message message) {
            bottomPanel.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            leftLayer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);
            updateBottomProgress();
            hideSpeedOptions();
            hideCircuitOptions();
            hideMoreOptions();
            // The popup is dismissed only while the activity is not finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                PopupWindow popupWindow = mPopupWindow;
                if (popupWindow != null && popupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        }
    };

    private void hideSpeedOptions() {
        if (moreMenuView != null && moreMenuView.isShowing()) {
            moreMenuView.dismiss();
        }
    }

    private void hideCircuitOptions() {
        if (linePopup != null && linePopup.isShowing()) {
            linePopup.dismiss();
        }
    }

    private void hideMoreOptions() {
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        }
    }

    /**
     * 显示播放控制栏，锁屏时只显示锁屏相关控件
     */
    private Handler showControlsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!lockCheckBox.isChecked()) {
                bottomPanel.setVisibility(View.VISIBLE);
                clockText.setText(formatCurrentTime());
                controlBar.setVisibility(View.VISIBLE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    leftLayer.setVisibility(View.VISIBLE);
                    bottomBar2.setVisibility(View.VISIBLE);
                    bottomBar3.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    loadingBar2.setVisibility(View.GONE);
                    pipButton.setVisibility(View.GONE);
                    durationView.setVisibility(View.VISIBLE);
                    lineText.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (!isMenuShow) {
                    showPlayerControls();
                } else {
                    hidePanels();
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    leftLayer.setVisibility(View.VISIBLE);
                    bottomBar2.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    bottomBar3.setVisibility(View.GONE);
                    loadingBar2.setVisibility(View.VISIBLE);
                    pipButton.setVisibility(View.GONE);
                    durationView.setVisibility(View.VISIBLE);
                    lineText.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    private int lineCount = 4;
    private int downloadPercent = 0;
    int iSetSurface = 0;
    int pageCount = 0;
    private int first = 0;
    boolean isDirection = false;
    boolean isFullScreen2 = false;

    /**
     * 一键登录页面中的第三方登录
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The privacy box must be checked, or nothing else happens and the auth page stays
            // open. Otherwise the page is closed and its listeners removed before login starts: 1
            // calls loginWx, 2 loginQQ, 3 loginWb.
            if (!OneKeyLoginManager.getInstance().getPrivacyCheckBox().isChecked()) {
                com.hjq.toast.ToastUtils.show("请先阅读协议并勾选同意");
                return false;
            }
            OneKeyLoginManager.getInstance().finishAuthActivity();
            OneKeyLoginManager.getInstance().removeAllListener();
            switch (message.what) {
                case 1:
                    loginWx();
                    break;
                case 2:
                    loginQQ();
                    break;
                case 3:
                    loginWb();
                    break;
            }
            return false;
        }
    });

    private IUiListener loginListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject. The token is saved before user info is
            // requested, so that request runs after the token is stored.
            JSONObject object = (JSONObject) response;
            saveAccessToken(object);
            loginByQq();
        }

        @Override
        public void onError(UiError error) {
            com.hjq.toast.ToastUtils.show("QQ登录失败:" + error.errorMessage);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int arg0) {
        }

    };

    /**
     * 课程笔记
     */
    private List<PlayerConfigEntity> notes = new ArrayList<>();
    private boolean isNoteEditMode = false;
    private Integer noteTotal = 0;
    private int notePage = 1;

    private Handler noteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 5:
                    // Saving a note updates it in edit mode (isDeleteMode cleared by loadNote) and adds it
                    // otherwise.
                    if (!isDeleteMode) {
                        editNote((PlayerConfigEntity) message.obj);
                    } else {
                        saveCourseNote((PlayerConfigEntity) message.obj);
                    }
                    break;
                case 6: {
                    // 跳转到笔记记录的播放位置
                    PlayerConfigEntity note = (PlayerConfigEntity) message.obj;
                    setZoom(note.getTime().floatValue());
                    setVideoUrl(note.getItemId().toString());
                    getMainHandler().sendEmptyMessage(256);
                    break;
                }
                case 7: {
                    // Deletion happens only on the positive button. The negative button, back and
                    // an outside touch all just close the dialog.
                    final PlayerConfigEntity note = (PlayerConfigEntity) message.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                    builder.setTitle("确认删除笔记?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNote(note);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    break;
                }
            }
            return false;
        }
    });

    private int currentSelection = 0;

    public VideoActivity() {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String playEvent = (String) msg.obj;
                }
            }
        };
    }

    private NullThrower loadingView;
    private boolean isBackgroundRequested;
    private float prevX;
    private ImagePopup orientationHelper;
    private TextView titleText;//标题
    private TextView landscapeSubtitle;
    private int flag;
    private float brightnessStart;
    private SharedPreferences prefs;
    private boolean isDragging;
    private ImageButton backButton;//返回按钮
    private LinearLayout topBar;
    private LinearLayout sideBar;
    private RelativeLayout playerFrame;
    private ImageButton playButton;//播放按钮
    private LinearLayout bottomBar2;
    private ImageButton fullPlayButton;
    private VideoCacheThread downloadTask;
    private LinearLayout bottomBar3;
    private ImageButton fullscreenButton;
    private LinearLayout bottomLayout;
    private ImageButton fullscreenButton2;
    private ChatBottomView chatView;
    private TextView chatNoticeText;
    private ImageButton tvButton;//投屏按钮
    private LinearLayout backLayout;
    private TextView durationView;
    private LinearLayout controlBar2;
    private LinearLayout leftLayer;
    private CheckBox lockCheckBox;
    private ProgressBar loadingBar2;
    private ImageButton previousLessonButton;
    private ImageButton landscapeNextButton;
    int minSeekIndex = -10;
    private boolean isReplay = false;
    private boolean isPlayPause = false;
    private boolean isDefaultRange = false;
    private int groupIndex = 0;
    private int itemIndex = 0;
    private int circuitMode = 0;
    private int brightness = 0;
    private String atUserId = "";
    private boolean isShowingTip = false;
    private boolean isNotificationShown = false;
    private ClingController castController = new ClingController();//dlan投屏管理
    private boolean autoPlayEnabled = true;
    private boolean isPaused = false;
    private float touchX;
    private float touchY;
    private int maxVolume2;
    private int currentVolume2;
    private IUiListener qqListener;

    private void init() {
        brightness = AppUtils.getScreenBrightness(this);
        initHelpers();
        initFragmentManager();
        readIntentExtras();
        initHandler();
        initViews();
        initDirectoryTabs();
        initViews2();
        loadCourseInfo();
        loadArticles();
        // 屏幕宽大于高时按横屏布局初始化
        boolean isWideScreen = (getResources().getDisplayMetrics().widthPixels * 1.0f / getResources().getDisplayMetrics().heightPixels) > 1.0f;
        if (isWideScreen) {
            this.enterFullScreen();
            isAutoPlay = false;
            backButton.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            previousLessonButton.setVisibility(View.VISIBLE);
            landscapeNextButton.setVisibility(View.VISIBLE);
            leftLayer.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            fullscreenButton2.setVisibility(View.GONE);
            mTextTitle.setVisibility(View.VISIBLE);
            mTextTitle2.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            previousLessonButton.setVisibility(View.GONE);
            landscapeNextButton.setVisibility(View.GONE);
            leftLayer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);
        }
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        File file = new File("/mnt/sdcard", "Universal Image Loader @#&=+-_.,!()~'%20.png");
        if (!file.exists()) {
            copyPlaceholderImage(file);
        }
        if (minSeekIndex == -10) {
            minSeekIndex = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        }
        circuitMode = prefs.getInt("switchingCircuit", 0);
        mediaHelper = new OrientationHelper(this);
        mediaHelper.setConnectivityListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();
            if (isTouchAboveView(view, event)) {
                if (chatView != null) {
                    chatView.hideSoftInput();
                    atUserId = chatView.getAtUserId();
                } else {
                    atUserId = "";
                }
                if (chat_bottom_view != null) {
                    chat_bottom_view.hideSoftInput();
                    atUserIdOne = "";
                } else {
                    if (view.getWindowToken() != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e("ImageOriginPager-error", "未知错误！");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("ImageOriginPager-error", "未知错误！");
            return false;
        }
    }

    public void loginQQ() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        if (!tencent.isSessionValid()) {
            tencent.login(this, "get_simple_userinfo", loginListener);
        } else {
            loginByQq();
        }
    }

    public void loginWb() {
        boolean isWbInstalled = WBAPIFactory.createWBAPI(this).isWBAppInstalled();
        if (!isWbInstalled) {
            com.hjq.toast.ToastUtils.show("请先安装微博");
            return;
        }
        weiboApi = WBAPIFactory.createWBAPI(this);
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.courses.example/login/newlogin/wbcallback", "");
        weiboApi.registerApp(this, authInfo);
        weiboApi.authorize(this);
    }

    public void loginWx() {
        if (!AppUtils.isWeixinInstalled(this)) {
            com.hjq.toast.ToastUtils.show("请安装微信");
            return;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login_one_key_video";
        wxApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111) {
            for (Device device : ClingManager.getInstance(this).getDevices()) {
                if (device.getDetails().getFriendlyName().equals(data.getStringExtra("device"))) {
                    isCasting = true;
                    tvButton.setImageResource(R.drawable.tv_close_btn);
                    castDevice = device;
                    castController.connect(castDevice, ClingManager.getInstance(this).getControlPoint());
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
        // QQ 登录回调
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        } else if (requestCode == 32973) {
            if (this.weiboApi != null) {
                this.weiboApi.authorizeCallback(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onComplete(Oauth2AccessToken oauth2AccessToken) {
        if (oauth2AccessToken != null && oauth2AccessToken.getUid() != null) {
            loginByOpenId(oauth2AccessToken.getUid(), "3");
        } else {
            com.hjq.toast.ToastUtils.show("微博登录失败，请重试");
        }

    }


    @Override
    public void onError(com.sina.weibo.sdk.common.UiError uiError) {
        if (!isShowingTip) {
            isShowingTip = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginWb();
                }
            }, 500);
        } else {
            com.hjq.toast.ToastUtils.show("微博登录失败，请重试");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        int screenWidthDp = getResources().getConfiguration().orientation;
        if (screenWidthDp == 2) {
            boolean isIntel = AppUtils.isIntelOrAmdCpu();
            if (isIntel && !AppUtils.getUserId().equals("")) {
                isDragging = true;
                showFloatingTip();
            }
            setSecureFlag();
            dismissPopup();
            isAutoPlay = false;
            if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
                fullPlayButton.setImageResource(R.drawable.player_icon_pause);
            } else {
                fullPlayButton.setImageResource(R.drawable.player_icon_play);
            }
            toggleRenderMode();
            backButton.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 26) {
                VideoActivity activity = this;
                if (activity.isInPictureInPictureMode()) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
            sideBar.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            clockText.setText(formatCurrentTime());
            lineText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            videoSettingsButton.setVisibility(View.VISIBLE);
            tvButton.setVisibility(View.GONE);
            pipButton.setVisibility(View.GONE);
            previousLessonButton.setVisibility(View.VISIBLE);
            landscapeNextButton.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (getResources().getConfiguration().orientation == 1) {
            isDragging = false;
            dismissPopup();
            clearSecureFlag();
            isAutoPlay = true;
            controlBar2.performClick();
            lockCheckBox.setChecked(false);
            if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.player_icon_pause);
            } else {
                playButton.setImageResource(R.drawable.player_icon_play);
            }
            backButton.setVisibility(View.VISIBLE);
            fullscreenButton2.setVisibility(View.GONE);
            mTextTitle.setVisibility(View.VISIBLE);
            mTextTitle2.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            leftLayer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            lineText.setVisibility(View.VISIBLE);
            tvButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            videoSettingsButton.setVisibility(View.GONE);
            previousLessonButton.setVisibility(View.GONE);
            landscapeNextButton.setVisibility(View.GONE);
            loadingBar2.setVisibility(View.GONE);
            vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
            orientationHelper.hidePopup();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(16);
            if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode()) {
                videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                if (isWideScreen()) {
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
                    playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, 400)));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
                } else {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = vodPlayer.getWidth();
                    int height = vodPlayer.getHeight();
                    int screenWidth = metrics.widthPixels;
                    int videoHeight = screenWidth * 9 / 16;
                    // 如果获取到了实际视频尺寸，用实际比例算高度
                    if (width > 0 && height > 0) {
                        videoHeight = screenWidth * height / width;  // 保持比例
                    }
                    // 设置matchParent宽度 + 计算出的高度
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, videoHeight));
                    playerFrame.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, videoHeight));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight));
                }
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                boolean isWide = (metrics.widthPixels * 1.0f / metrics.heightPixels) > 1.0f;
                if (isWide) {
                    int heightDp = dpToPx2(this, metrics.heightPixels / 2);
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, heightDp)));
                    playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, heightDp)));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                }
            }
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fenrorex.app51zxw.R.layout.activity_video);
        App.getInstance();
        App app = App.getInstance();
        app.pushActivity(this);
        init();
        resetPlayerTimer();
        IntentFilter filter = new IntentFilter("pay_ok");
        filter.addAction("close");
        filter.addAction("play");
        filter.addAction("forward");
        registerReceiver(notificationReceiver, filter);
        autoPlayEnabled = prefs.getBoolean("autoPlayOpen", true);
    }

    @Override
    protected void onDestroy() {
        if (musicService != null && musicService.getNotificationManager() != null) {
            musicService.getNotificationManager().cancel(notificationId);      //控制栏结束播放
        }
        if (mediaHelper != null) {
            mediaHelper.release();
        }
        super.onDestroy();
        if (vodPlayer != null) {
            vodPlayer.stopPlay(false);
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
        try {
            dismissPopup();
            if (isCasting) {
                castController.stop();
            }
            if (loadingView != null) {
                loadingView.abort();
            } else if (minSeekIndex == -10 && maxSeekIndex != -10) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(notificationReceiver);//销毁广播
        if (isNotificationShown) {
            unbindService(musicConnection);
            isNotificationShown = false;
        }
        AppUtils.sharedConfig = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Configuration configuration = this.getResources().getConfiguration();
            if (configuration.orientation == 2) {
                lockCheckBox.setChecked(false);
                this.exitFullScreen();
                return false;
            } else {
                //返回上一页
                App.getInstance();
                if (App.getMessageList().size() > 0) {
                    App.getInstance();
                    List<Map<String, String>> mapList = App.getMessageList();
                    App.getInstance();
                    Map<String, String> map = mapList.get(App.getMessageList().size() - 1);
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("isFromVideoActivity", true);
                    intent.putExtra("courseId", map.get("courseId"));
                    intent.putExtra("itemId", map.get("itemId"));
                    App.getInstance();
                    List<Map<String, String>> mapList2 = App.getMessageList();
                    App.getInstance();
                    mapList2.remove(App.getMessageList().size() - 1);
                    startActivity(intent);
                    return false;
                }
                isPaused = true;
                vodPlayer.pause();
                if (isCasting) {
                    castController.stop();
                }
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                dbHelper.close();
                if (downloadTask != null) {
                    if (!downloadTask.isInterrupted()) {
                        downloadTask.setRunning(true);
                        downloadTask.interrupt(); // 中断当前任务
                    }
                    downloadTask.closeStreams();

                    downloadTask = null;
                }
                uiHandler2.sendEmptyMessage(6);
                App.getInstance().finishActivity(this);

                if (isNotificationShown) {//停止播放关闭通知栏
                    if (musicService != null && musicService.getNotificationManager() != null) {
                        musicService.getNotificationManager().cancel(notificationId);//控制栏结束播放
                        musicService.getNotificationManager().cancelAll();
                    }
                    unbindService(musicConnection);
                    isNotificationShown = false;
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isCasting) {
                currentVolume2 = Math.min(maxVolume * maxVolume2, currentVolume2 + 5);
                castController.setVolume(currentVolume2);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isCasting) {
                currentVolume2 = Math.max(0, currentVolume2 - 5);
                castController.setVolume(currentVolume2);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
        isBackgroundRequested = true;
        boolean isPlaying = txVodPlayer.isPlaying();
        if (!isPlaying && !isCasting && !bufferingFlag) {
            uiHandler.removeMessages(1);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        String code = intent.getStringExtra("wxcode");
        if (code != null && AppUtils.getCurrentUser() == null) {
            final KProgressHUD progressHud = KProgressHUD.create(this);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressHud.setLabel("正在提交,请稍后...");
            progressHud.setCancellable(false);
            progressHud.setAnimationSpeed(2);
            progressHud.setDimAmount(0.5f);
            if (!isFinishing()) {
                progressHud.show();
            }
            String getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                    + "YOUR_WECHAT_APP_ID"
                    + "&secret="
                    + "YOUR_WECHAT_APP_SECRET"
                    + "&code="
                    + code
                    + "&grant_type=authorization_code";

            OkHttpClient http = new OkHttpClient.Builder().build();
            http.newCall(new Request.Builder().url(getAccessTokenUrl).build())
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isFinishing() && !isDestroyed()) {
                                            if (progressHud != null && progressHud.isShowing()) {
                                                progressHud.dismiss();
                                            }
                                        }
                                    } catch (Exception exception) {

                                    }
                                    com.hjq.toast.ToastUtils.show("微信登录失败");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = null;
                            try {
                                body = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            final String resBody = body;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isFinishing() && !isDestroyed()) {
                                            if (progressHud != null && progressHud.isShowing()) {
                                                progressHud.dismiss();
                                            }
                                        }
                                    } catch (Exception exception) {

                                    }
                                    com.alibaba.fastjson.JSONObject info = resBody == null ? null : JSON.parseObject(resBody);
                                    if (info != null && info.getString("unionid") != null) {
                                        loginByOpenId(info.getString("unionid"), "2");
                                    } else {
                                        com.hjq.toast.ToastUtils.show("微信登录失败");
                                    }
                                }
                            });
                        }
                    });
        } else {
            if (intent != null && intent.getStringExtra("courseId") != null && intent.getStringExtra("courseId").equals(courseId)) {
                if (pipButton != null) {
                    pipButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (vodPlayer != null) {
                vodPlayer.stopPlay(true);
                uiHandler2.sendEmptyMessage(8);
            }
            if (mTextTitle != null) {
                mTextTitle.setText("");
            }
            if (pipButton != null) {
                pipButton.setVisibility(View.GONE);
            }
            setIntent(intent);
            readIntentExtras();
            if (itemId == null) {
                itemIndex = 0;
                groupIndex = 0;
            }
            loadCourseInfo();
        }
    }

    LoginHelper loginHelper;

    private CheckBox subtitleCheck;

    private float touchStartX;
    private float touchStartY;

    private int renderMode;

    private List<ArticleEntity> chapterItems;

    private TextView timeText;

    private View divider;

    private View listContainer;
    private ViewPager pager;

    private TextBannerView bannerView;

    private SeekBar playSeekBar;

    private LinearLayout controlBar3;

    private TextView jumpPointText;

    private LinearLayout controlLayout;

    private boolean isAutoPlayBlocked;

    ArticleEntity currentChapter = null;

    /**
     * When 1 at the end of playback, the screen is dimmed and playback stopped. Reset in onPause.
     */
    private int closeScreenIndex = 0;

    private String cachedText = "";

    private boolean backgroundPlayEnabled = false;
    private boolean isCommentLoading = false;
    /**
     * Compared against the duration before progress is saved in onPause.
     */
    private int playedSeconds = 0;
    private boolean isInPip = false;
    private float lastTouchX2;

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
                && playbackSeconds > 5
                && vodPlayer.getDuration() > playbackSeconds + 10) {
            ContentValues values = new ContentValues();
            values.put("videoPosition", playbackSeconds);
            String[] whereValue = { itemId };
            // The store is opened before the update.
            dbHelper.open();
            dbHelper.updateWhere(progressTable, values, "itemId", whereValue);
            uploadLearnRecord(playbackSeconds);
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
            bottomLayout2.setVisibility(View.GONE);
            loadingBar2.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.GONE);
            mTextTitle.setVisibility(View.GONE);
            mTextTitle2.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            jumpPointText.setVisibility(View.GONE);
        } else {

            if (vodPlayer != null && vodPlayer.isPlaying()) {
                pipButton.setVisibility(View.VISIBLE);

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
            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                // A pending seek takes priority over the resume-point logic below, which is
                // skipped for this event.
                if (pendingSeekPos > 0) {
                    savedPosition = 0;
                    uiHandler2.postDelayed(new Runnable() {
                        public void run() {

                            // Checked again after the 1.5 second delay because the value may have
                            // been cleared meanwhile. It is zeroed after seeking so it is applied
                            // only once.
                            if (pendingSeekPos > 0) {
                                vodPlayer.seek((int) pendingSeekPos);
                                pendingSeekPos = 0;
                                savedPosition = 0;
                            }

                        }
                    }, 1500);
                    break;
                }
                // savedPosition is in seconds here. Resuming to it is delayed
                // 1.5 seconds after this event.
                if (savedPosition > 0 && autoPlayEnabled) {
                    int jump = 1500;
                    final Runnable beepTask = new Runnable() {
                        @Override
                        public void run() {

                            if (savedPosition > 5) {

                                jumpPointText.setVisibility(View.VISIBLE);

                                jumpPointText
                                        .setText("您上次观看至"
                                                + AppUtils.formatDuration((long) savedPosition)
                                                + "，正在继续播放");
                                // Seeks only when the saved point is more than 10 seconds before
                                // the end. With a duration of 300 and a saved 295, playback starts
                                // over from where it is instead of jumping to the end.
                                if (savedPosition < vodPlayer.getDuration() - 10) {

                                    vodPlayer.seek((savedPosition));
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
                                savedPosition = 0;

                                // In picture-in-picture the resume notice is hidden at once,
                                // because the window is too small for it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                        && isInPictureInPictureMode()) {
                                    jumpPointText.setVisibility(View.GONE);
                                }
                                uiHandler2.postDelayed(new Runnable() {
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
                    uiHandler2.postDelayed(beepTask, jump);
                } else {

                    if (!autoPlayEnabled) {
                        vodPlayer.pause();

                        setButtonIcons(R.drawable.player_icon_play, playButton,
                                fullPlayButton);
                    }
                    autoPlayEnabled = true;
                }

                break;

            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:

                uiHandler.sendEmptyMessage(1);

                if (isAutoPlay)
                    pipButton.setVisibility(View.VISIBLE);
                // The screen is kept on while playing. The flag is cleared at the end or on an
                // error.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;

            // Both position and duration being zero means nothing is loaded yet, so this event is
            // ignored and no end-of-playback handling runs.
            case TXLiveConstants.PLAY_EVT_PLAY_END:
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
                    pipButton.setVisibility(View.GONE);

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
                    uiHandler2.sendEmptyMessage(16);

                    uiHandler2.sendEmptyMessage(6);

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
                            if (chatDataCache != null && chatDataCache.isShowing()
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
                                uiHandler2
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

            case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:

                playerState = PlayerState.PLAYER_PREPARED;
                uiHandler2.sendEmptyMessage(9);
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
            uiHandler2.sendEmptyMessage(16);
            uiHandler2.sendEmptyMessage(8);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            uiHandler2.sendEmptyMessage(6);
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

            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 1);
            brightness = 0;
        }

        IntentFilter filter = new IntentFilter(); // 创建IntentFilter对象
        // 注册一个广播，用于监听系统中音量改变时发出的广播
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // listens for setting volume event
        registerReceiver(networkReceiver, filter);
        // On page 4 with no pay-cache fragment, the other fragments are dropped and the cache page
        // is rebuilt. This is skipped while the activity is finishing or destroyed.
        if (vPager.getCurrentItem() == 4)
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
        dataLoader.asyncPostFormSafe("https://api.learning-site.example/attention.asp", postData, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                // On success the follow state is refreshed, and the course is added as a push tag
                // only if it is not already one.
                if (result != null) {
                    handleNumTag(result);
                    refreshFollowState();
                    dataHandler.sendEmptyMessage(5);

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
        dataLoader.asyncPostFormSafe("https://api.learning-site.example/attention.asp", postData, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Message 4 is sent whether the request succeeded or failed.
                if (result != null) {
                    handleTagInfo(result);
                } else {
                    cancelFocus(new String[] { "0", courseInfo.getPrice() });
                }
                dataHandler.sendEmptyMessage(4);
            }
        });
    }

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

            vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        } else {

            vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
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
            if (itemId != null && videoTeacheIData != null) {
                Iterator<ArticleEntity> iterator = videoTeacheIData.iterator();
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
    private CommentAdapter bannerController;
    private ArrayList<CategoryEntity> commentList;
    private TextView speedView;
    private View bottomDividerView,bottomLeftView;
    private TextView elapsedText,cacheProgressText;
    private TextView materialPwText;
    private SharedPreferences.Editor prefsEditor;
    private List<List<ArticleEntity>> chapterGroups;
    private String courseTeacher = null, sectionNumber = null, courseIntroduction = null;
    private boolean commentIntent = false;
    private boolean hasCourseData = false;
    private boolean fromTeacher = false;
    /**
     * 当前登录用户
     */
    User currentUser;
    /**
     * 从network层读取课程数据
     */
    private com.fenrorex.app51zxw.net.ApiClient dataLoader;
    /**
     * 本地缓存帮助类
     */
    private SqliteStore dbHelper;
    private ProgressDialog loadingDialog2;
    private TextView currentVideoName;
    private String courseDetails = "", lastUrl = "";
    private WebView courseWebView;
    private PointF touchPoint = null;
    private int[] articleViewIds;
    private TeacherInfo instructorInfo;
    private String courseResponse;
    private int gestureMode;
    private float touchLastX, touchLastY, gestureDeltaX, gestureDeltaY, gestureScale;
    boolean gestureActive;
    /**
     * 重新计时隐藏控制栏；手势拖动结束时跳转到目标位置
     */
    private void resetPlayerTimer()
    {
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 3000);
        if (gestureActive)
        {
            dismissAlertDialog();
            vodPlayer.seek(pageCount);
            if (isCasting) {
                castController.seek(pageCount);
            }
        }
        dismissLoadingDialog();
        dismissTipDialog();
    }

    private void refreshPlayerNow()
    {
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 0);
    }

    private void refreshReplyNow()
    {
        showControlsHandler.removeMessages(0);
        showControlsHandler.sendEmptyMessageDelayed(0, 0);
    }

    private void scheduleHideDelayed()
    {
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * 获取课程相关的技术文章
     */
    private void loadArticles()
    {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/TechArticles/QueryCourseArticles", postParams, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr)
            {
                JSONArray regionList = akr.getJSONObject("data").getJSONArray("Result");
                for (int i = 0; i < regionList.size(); i++)
                {
                    com.alibaba.fastjson.JSONObject jRegion = regionList.getJSONObject(i);
                    final NoteEntity note = new NoteEntity();
                    note.setName(jRegion.getString("Id"));
                    note.setCode(jRegion.getString("Title"));
                    TextView fText = (TextView) VideoNoticeView.findViewById(ids[i]);
                    VideoNoticeView.findViewById(R.id.ll_article).setVisibility(View.VISIBLE);
                    VideoNoticeView.findViewById(R.id.tv_more_article).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(VideoActivity.this, ArticleListActivity.class);
                            i.putExtra("jobId", courseInfo.getAuthor());
                            startActivity(i);
                        }
                    });
                    fText.setText(note.getCode());
                    fText.setVisibility(View.VISIBLE);
                    fText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toWeb = new Intent(VideoActivity.this, WebViewActivity.class);
                            toWeb.putExtra("webURL", "https://m.coursesite.example/TechArticles/Article?aid=" + note.getName());
                            startActivity(toWeb);
                        }
                    });
                }
            }

            @Override
            public void onError(String errmsg) {

            }
        });
    }
    private void checkMaterialPay()
    {
        Map<String,String> postParams = new HashMap();
        if(AppUtils.getUserId()!=null&&AppUtils.getUserId().length()>0)
            postParams.put("Uid", AppUtils.getUserId());
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Resources/CheckUserMaterialPay", postParams, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr)
            {
                com.alibaba.fastjson.JSONObject material = akr.getJSONObject("material");
                materialNameText.setText(material.getString("title"));
                materialPwText.setVisibility(View.VISIBLE);
                if (material.getBoolean("isPaid")||material.getIntValue("price")==0) {
                    isLocked = true;
                    payForMaterial();// 自动兑换材料
                } else {
                    String price = material.getString("price") + "V";
                    SpannableString spannableString = new SpannableString("需" + material.getString("price") + "V获取");
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_blood));
                    spannableString.setSpan(foregroundColorSpan, 1, price.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    materialPwText.setText(spannableString);
                }
            }

            @Override
            public void onError(String errmsg) {

            }
        });
    }

    /**
     *  当前系统时间，格式为 HH:mm
     */
    private String formatCurrentTime(){
        long now = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String nowDate = simpleDateFormat.format(new Date(now));//当前系统时间
        return  nowDate;
    }
    private String downloadLink;

    /**
     *  使用V兑换课件资料
     */

    private void payForMaterial()
    {
        if(AppUtils.getUserId().length()==0)return;
        Map<String, String> postParams = new HashMap<>();
        postParams.put("Uid", AppUtils.getUserId());
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Resources/PayTheCommonMaterial", postParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr) {
                downloadLink = akr.getString("downLoadLink");
                materialPwText.setText(akr.getString("downLoadPwd"));
            }

            @Override
            public void onError(String errmsg) {
                ToastUtils.show(errmsg);
            }
        });
    }


    /**
     * 加载评论的回复列表
     */
    private void loadReplies()
    {
        try {
            if (replyToId == null || replyToId.length() == 0) {
                VideoChatView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                this.chatView = null;
                this.atUserId = "";
            } else {
                Map postParams = new HashMap<>();
                postParams.put("Vid", itemId);
                postParams.put("CurrentUid", AppUtils.getUserId());
                postParams.put("BelongId", replyToId);
                postParams.put("PageIndex", commentPage);
                ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Remark/QueryReplys", postParams, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject akr) {
                        ArrayList<CategoryEntity> recentList = new ArrayList<>();
                        com.alibaba.fastjson.JSONObject data = akr.getJSONObject("data");
                        JSONArray regionList = data.getJSONArray("Result");
                        for (int i = 0; i < regionList.size(); i++) {
                            CategoryEntity articleRegion = new CategoryEntity();
                            com.alibaba.fastjson.JSONObject jRegion = (com.alibaba.fastjson.JSONObject) regionList.get(i);
                            articleRegion.setId(jRegion.getString("RemarkidR"));//review id
                            articleRegion.setName(jRegion.getString("UserNameR"));//comment username
                            articleRegion.setParentId(jRegion.getString("Content"));//comment content
                            articleRegion.setIconUrl(jRegion.getString("MemberIdR"));//comment userId
                            articleRegion.setCode(jRegion.getString("CreatedDate"));//Remark Time
                            articleRegion.setSubtitle(jRegion.getString("UserAvatarR"));//user photo
                            articleRegion.setTitle(jRegion.getString("AtUserNameR"));
                            articleRegion.setSelected(jRegion.getBoolean("IsCustomerSrvice"));
                            articleRegion.ignoreIndex(jRegion.getIntValue("RemarkTypeR"));
                            List<String> listIcons = new ArrayList<String>();
                            JSONArray regionList2 = jRegion.getJSONArray("ImagesR");
                            for (com.alibaba.fastjson.JSONObject jRegion2 : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) regionList2) {
                                listIcons.add(jRegion2.getString("FilePath"));
                            }
                            articleRegion.setTags(listIcons);
                            recentList.add(articleRegion);
                        }
                        commentList.addAll(recentList);
                        lv_comments_replay.setVisibility(View.VISIBLE);
                        if (commentPage < data.getInteger("PageCount"))
                            lv_comments_replay.setPullLoadEnable(true);
                        else lv_comments_replay.setPullLoadEnable(false);
                        if (commentAdapter != null) {
                            if(videoTeacherData.getOwnerName()!=null)
                            commentAdapter.setOwnerName(videoTeacherData.getOwnerName());
                            commentAdapter.setComments(commentList);
                        }
                    }
                    @Override
                    public void onError(String errmsg) {
                        if (commentPage > 1) {
                            commentPage--;
                        }
                        ToastUtils.show(errmsg);
                    }
                });
            }
        }catch (Exception ex){}
    }

    /**
     * 截取当前视频画面并保存
     */
    private void takeSnapshot()
    {
        if (itemId == null){
            ToastUtils.show("请先选择视频播放,才能截取屏幕");
            return;
        }
        vodPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp)
            {
                if (null!=bmp&&ImageUtil.saveBitmap(VideoActivity.this,bmp) ) {
                    ToastUtils.show("截图保存成功");
                }
            }
        });
    }

    /**
     * QQ授权登录
     */

    private void loginByQq()
    {
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener()
            {
                @Override
                public void onComplete(Object o)
                {
                    if (o != null) {
                        JSONObject json = (JSONObject) o;
                        try {
                            String openId = json.getString("unionid");
                            loginByOpenId(openId, "1");
                        } catch (Exception ex) {
                            ToastUtils.show("Q登录失败");
                        }
                    }else ToastUtils.show("Q登录失败");
                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtils.show(uiError.errorMessage);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWarning(int i) {

                }
            };
            UnionInfo uInfo = new UnionInfo(this, tencent.getQQToken());
            uInfo.getUnionId(listener);
        }else ToastUtils.show("please login frist!");
    }

    private void reloadUserData()
    {
        resetLocalDb();
        currentUser = AppUtils.getCurrentUser();
        dbHelper.close();
    }

    private void loadCourseInfo()
    {
        try {
            if (AppUtils.isNetworkConnected(this)) {
                try {
                    loadingDialog2 = new ProgressDialog(this);
                    loadingDialog2.setTitle("");
                    loadingDialog2.setMessage("正在加载课程信息，请稍侯...");
                    loadingDialog2.setIndeterminate(false);
                    loadingDialog2.setCancelable(true);
                    loadingDialog2.show();
                } catch (Exception ex) {

                }
                VideoNoticeView.findViewById(R.id.pb_part).setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String postParam = courseId;
                        courseResponse = com.fenrorex.app51zxw.net.ApiClient.postPair("https://appserv.coursesite.example/course2020.asp", "courseId", postParam);
                        if (!isFinishing() && !isDestroyed()) {
                            if (loadingDialog2 != null && loadingDialog2.isShowing())
                                loadingDialog2.dismiss();
                        }
                        if (courseResponse != null) {
                            parseCourseData(courseResponse);
                            if (AppUtils.getUserId().length() > 0) refreshPaidStatus();
                        }
                    }
                }).start();
            } else ToastUtils.show("请开启网络连接!");
        }catch (Exception ex){}
        //加载课程简介
        Map<String,String> postParams = new HashMap();
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Course/QueryCourseSingle", postParams, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr) {
                com.alibaba.fastjson.JSONObject data = akr.getJSONObject("course");
                courseDetails = data.getString("CourseDetails");
                if (courseDetails != null && !courseDetails.equals("")) {
                    VideoNoticeView.findViewById(R.id.rl_web_view).setVisibility(View.VISIBLE);
                    courseDetails = courseDetails.replace("<img", "<img style='max-width:100%;width:100%;height:auto'");
                    courseWebView.loadDataWithBaseURL(null, courseDetails, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError(String errmsg) {

            }
        });
    }

    /**
     * 根据购买记录更新ui页面
     */

    final void refreshPaidStatus()
    {
        if(AppUtils.getCurrentUser()==null)
            return;
        String checkCode  = "APP_CODE_PLACEHOLDER"+AppUtils.getUserId()+"CHECK_SALT_PLACEHOLDER";
        String groupListURL = "https://appserv.coursesite.example/consume_vlist.asp?app_Ver=" + AppUtils.getVersionName() + "&userId=" + AppUtils.getUserId() + "&checkCode=" + AppUtils.md5Lower(checkCode) + "&um=" + AppUtils.getCurrentUser().getUserPw() + "&cid=" + courseId;
        ApiClient.getInstance().getJson(groupListURL, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr)
            {
                boolean isPaid = akr.getJSONObject("data").getBoolean("AllPay");
                for (com.alibaba.fastjson.JSONObject jRegion : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) akr.getJSONObject("data").getJSONArray("view"))
                {
                    String id = jRegion.getString("vId");
                    for (List<ArticleEntity> lRegion : videoTeacheGData)
                    {
                        for (ArticleEntity aRegion : lRegion)
                        {
                            if ( (!isPaid && !aRegion.getAuthor().equals(id)) || !aRegion.getCover().equals("3")) continue;
                            aRegion.setCover("4");
                        }
                    }
                    for (ArticleEntity aRegion : videoTeacheIData)
                    {
                        if ( (!isPaid && !aRegion.getAuthor().equals(id)) || !aRegion.getCover().equals("3")) continue;
                        aRegion.setCover("4");
                    }
                }
                chapterAdapter.setChildren(videoTeacheGData);
                articleAdapter.setData(videoTeacheIData);
            }

            @Override
            public void onError(String errmsg) {

            }

        });
    }

    private void hidePanels()
    {
        bottomPanel.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void initFragmentManager()
    {
        fragmentManager = this.getSupportFragmentManager();
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseKey = intent.getStringExtra("courseName");
        courseTeacher = intent.getStringExtra("courseTeacher");
        sectionNumber = intent.getStringExtra("courseSectionNumber");
        courseIntroduction = intent.getStringExtra("courseIntroduction");
        commentIntent = intent.getBooleanExtra("commentIntentName", false);
        hasCourseData = intent.getBooleanExtra("personalPurchaseRecords", false);
        itemId = intent.getStringExtra("itemId");
        pendingSeekPos = intent.getFloatExtra("videoPoint", 0);
        fromTeacher = intent.getBooleanExtra("isFromTeacher", false);
    }

    private void initHelpers()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        new HashMap<>();
        orientationHelper = new ImagePopup(this);
        dataLoader = new com.fenrorex.app51zxw.net.ApiClient(this);
        // 初始化缓存帮助类
        dbHelper = new SqliteStore(this);
        dbHelper.open();
        cacheFile = new File(getFilesDir().getAbsolutePath() + File.separator, "cache.flv");
    }

    private LinearLayout backgroundLayout;
    /**
     * -10 marks "not yet set". initVolume copies currentVolume into it only while it still holds
     * this value.
     */
    int maxSeekIndex = -10;
    private Bitmap coverBitmap;
    private View lineSwitchView;
    private MessageHandler progressHandler; //创建Handler用于接收Looper处理过的消息和发送消息给UIthread
    private TextView chapterText;
    private boolean lineSelectionReady = false;
    private float zoom;
    private boolean fullscreenLocked = false;
    /**
     * Guards against triggering autoplay more than once for one track end.
     */
    private boolean autoPlayTriggered = false;
    /**
     * Counts cast position updates in the last ten seconds of a track.
     */
    private int nearEndTicks = 0;
    private long lastEventTime;

    private void initListeners() {
        this.lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
                        VideoActivity.this.mTextTitle.setVisibility(View.VISIBLE);
                        VideoActivity.this.mTextTitle2.setVisibility(View.GONE);
                        VideoActivity.this.topBar.setVisibility(View.VISIBLE);
                        VideoActivity.this.bottomBar.setVisibility(View.GONE);
                    }
                    VideoActivity.this.enterFullScreen();
                    // Pending message 0 is removed first so only one stays queued. It is then sent
                    // with no delay.
                    VideoActivity.this.showControlsHandler.removeMessages(0);
                    VideoActivity.this.showControlsHandler.sendEmptyMessageDelayed(0, 0L);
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
                        VideoActivity.this.setButtonIcons(R.drawable.player_icon_play, new ImageButton[]{VideoActivity.this.playButton, VideoActivity.this.fullPlayButton});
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
                        VideoActivity.this.setButtonIcons(R.drawable.player_icon_pause, new ImageButton[]{VideoActivity.this.playButton, VideoActivity.this.fullPlayButton});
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
                        VideoActivity.this.landscapeSeekBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        VideoActivity.this.landscapeSeekBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        VideoActivity.this.loadingBar2.setMax((int) positionInfo.getTrackDurationSeconds());
                        VideoActivity.this.loadingBar2.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        // Secondary progress shows the share of the file cached so far
                        int progress = (int) (VideoActivity.this.cacheFile.length() * VideoActivity.this.progressSeekBar.getMax() * 1.0 / (VideoActivity.this.fileLength * 1.0));
                        VideoActivity.this.progressSeekBar.setSecondaryProgress(progress);
                        VideoActivity.this.landscapeSeekBar.setSecondaryProgress(progress);
                        VideoActivity.this.loadingBar2.setSecondaryProgress(progress);
                        VideoActivity.this.setTimeText(VideoActivity.this.currentTimeText, (int) positionInfo.getTrackElapsedSeconds());
                        VideoActivity.this.setTimeText(VideoActivity.this.currentTimeText2, (int) positionInfo.getTrackElapsedSeconds());
                        VideoActivity.this.setTimeText(VideoActivity.this.totalTimeText, (int) positionInfo.getTrackDurationSeconds());
                        VideoActivity.this.setTimeText(VideoActivity.this.totalTimeText2, (int) positionInfo.getTrackDurationSeconds());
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
                    for (int i = 0; i < VideoActivity.this.videoTeacheGData.size(); i++) {
                        if (VideoActivity.this.chapterList.isGroupExpanded(i)) {
                            VideoActivity.this.chapterList.collapseGroup(i);
                        }
                        for (int j = 0; j < VideoActivity.this.videoTeacheGData.get(i).size(); j++) {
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
    private LinearLayout bottomLayout2;
    private LinearLayout contentLayout;
    private TextView totalTimeText2;
    private TextView currentTimeText2;
    private TextView courseTitleText;
    private TextView courseInfoText;
    private TextView bufferingLabel;
    private Bitmap snapshotBitmap;
    private SeekBar progressSeekBar2 = null;
    private float speedRate = 1.0F;
    private String mCurrentDefn = "";
    private float pinchDistance = Float.MIN_VALUE;
    private boolean isCircleMode = false;
    private float lastTouchY2;
    private Queue<Float> progressQueue;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        initScaleOptions();
        initChannelNames();

        castStatusText = (TextView) findViewById(R.id.tv_user_id);
        backLayout = (LinearLayout) findViewById(R.id.ll_device_state);
        clockText = (TextView) findViewById(R.id.tv_device_time);

        shareButton = (ImageButton) findViewById(R.id.ib_voideo_share);
        lineText = (TextView) findViewById(R.id.ib_voideo_line);
        bufferingLabel = (TextView) findViewById(R.id.tv_voideo_line_two);
        durationView = (TextView) findViewById(R.id.ibn_video_menu_option);
        videoSettingsButton = (ImageButton) findViewById(R.id.ibn_video_full);
        tvButton = (ImageButton) findViewById(R.id.ibn_video_tv);
        pipButton = (ImageButton) findViewById(R.id.ibn_picture_in_picture);
        leftLayer = (LinearLayout) findViewById(R.id.ll_left_layer);
        lockCheckBox = (CheckBox) findViewById(R.id.cbox_left_lock);
        loadingBar2 = (ProgressBar) findViewById(R.id.pbar_lock_video);
        previousLessonButton = (ImageButton) findViewById(R.id.ibn_media_forward);
        landscapeNextButton = (ImageButton) findViewById(R.id.ibn_media_next);
        jumpPointText = (TextView) findViewById(R.id.tv_jump_video_point);
        bottomBar2 = (LinearLayout) findViewById(R.id.ll_snapshot);
        bottomBar3 = (LinearLayout) findViewById(R.id.iv_jump_forward);
        bottomLayout2 = (LinearLayout) findViewById(R.id.iv_jump_backward);
        contentLayout = (LinearLayout) findViewById(R.id.ll_jump_forward_3x);
        sideBar = (LinearLayout) findViewById(R.id.ll_voideo);
        topBar = (LinearLayout) findViewById(R.id.ll_video_one);
        bottomBar = (LinearLayout) findViewById(R.id.ll_video_two);
        playerFrame = (RelativeLayout) findViewById(R.id.videoviewholder);
        videoContainer = (FrameLayout) findViewById(R.id.framelayout);
        playButton = (ImageButton) findViewById(R.id.play_btn);
        fullPlayButton = (ImageButton) findViewById(R.id.bt_play);
        elapsedText = (TextView) findViewById(R.id.tv_speed);
        elapsedText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPanel.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                showRatePopup(v.getContext());
            }
        });
        speedView = (TextView) findViewById(R.id.tv_note);
        speedView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 3 is selected before either branch, so it changes whether or not the user
                // is logged in.
                vPager.setCurrentItem(3);
                // An empty user id means nobody is logged in. The login prompt is shown, full
                // screen is left and playback pauses instead of opening the note popup.
                if (AppUtils.getUserId().equals("")) {
                    showLoginPrompt();
                    showNoteFragment("update");
                    exitFullScreen();
                    vodPlayer.pause();
                } else {
                    bottomPanel.setVisibility(View.GONE);
                    controlBar.setVisibility(View.GONE);
                    showNotePopup(v.getContext());
                }
            }
        });
        // controlBar is looked up after the listener above is set, which works because that
        // listener runs only on a later click.
        controlBar = (LinearLayout) findViewById(R.id.controlbar);
        fullscreenButton = (ImageButton) findViewById(R.id.full_screen_btn);
        actionButton = (Button) findViewById(R.id.ibn_switching_circuit);
        fullscreenButton2 = (ImageButton) findViewById(R.id.ibn_video_back);
        progressSeekBar = (SeekBar) findViewById(R.id.media_progress);
        landscapeSeekBar = (SeekBar) findViewById(R.id.media_progress_one);
        totalTimeText = (TextView) findViewById(R.id.time_total);
        totalTimeText2 = (TextView) findViewById(R.id.time_total_two);
        currentTimeText = (TextView) findViewById(R.id.time_current);
        currentTimeText2 = (TextView) findViewById(R.id.time_current_tow);
        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.verticalseekbar_light);
        // Progress runs 0 to 255, and each change goes straight to applyBrightness.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        initVolume();
        fullscreenButton.setOnClickListener(ocl);
        actionButton.setOnClickListener(ocl);
        fullscreenButton2.setOnClickListener(ocl);

        shareButton.setOnClickListener(ocl);
        findViewById(R.id.ll_share).setOnClickListener(ocl);

        lineText.setOnClickListener(ocl);
        bufferingLabel.setOnClickListener(ocl);
        durationView.setOnClickListener(ocl);
        videoSettingsButton.setOnClickListener(ocl);
        tvButton.setOnClickListener(ocl);
        pipButton.setOnClickListener(ocl);
        previousLessonButton.setOnClickListener(ocl);
        landscapeNextButton.setOnClickListener(ocl);
        bottomBar2.setOnClickListener(ocl);
        bottomLayout2.setOnClickListener(ocl);
        bottomBar3.setOnClickListener(ocl);
        bindClickListeners();
        subtitleText = (TextView) findViewById(R.id.subtitle_view);
        subtitleCheck = (CheckBox) findViewById(R.id.cb_subtitle_on);
        // Subtitles are shown unless the user has turned them off before, since the setting
        // defaults to true.
        if (prefs.getBoolean("subtitleShow", true)) {
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
        subtitleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    // commit() writes synchronously, so the choice is saved before the call
                    // returns.
                    prefsEditor.putBoolean("subtitleShow", true).commit();
                    subtitleText.setVisibility(View.VISIBLE);
                } else {
                    prefsEditor.putBoolean("subtitleShow", false).commit();
                    subtitleText.setVisibility(View.GONE);
                }
            }
        });
        videoView = (TXCloudVideoView) findViewById(R.id.video_view);
        // The player must exist before setVodListener and the replay and cycle handlers below use
        // it.
        vodPlayer = new TXVodPlayer(this);
        TXVodPlayConfig playConfig = new TXVodPlayConfig();
        // With accurate seek enabled, seek(0) and touch seeks aim at the requested time.
        playConfig.setEnableAccurateSeek(true);
        vodPlayer.setConfig(playConfig); //视频精准播放
        vodPlayer.setPlayerView(videoView);
        videoView.setBackgroundColor(getResources().getColor(R.color.all_black));

        if (isWideScreen()) {
            // The container, frame and video view all get the same height so they stay aligned.
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 400.0F)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(this, 400.0F)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 400.0F)));
        } else {
            // The height is 9/16 of the screen width in pixels using integer division. For
            // example, 1080 * 9 / 16 gives 607. It is passed through dpToPx2 and then dpToPx.
            float videoHeight = dpToPx2(this, getResources().getDisplayMetrics().widthPixels * 9 / 16);
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, videoHeight)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(this, videoHeight)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, videoHeight)));
        }
        vodPlayer.setVodListener(this);
        controlLayout = (LinearLayout) findViewById(R.id.ll_play_over);
        controlLayout.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hides the end overlay but still lets the touch reach other
                // handlers.
                controlLayout.setVisibility(View.GONE);
                return false;
            }
        });
        findViewById(R.id.ll_play_over_replay_button).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlLayout.setVisibility(View.GONE);
                vodPlayer.seek(0);
                vodPlayer.resume();
                uiHandler2.sendEmptyMessage(33);
            }
        });
        findViewById(R.id.ll_play_over_cycle_button).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlLayout.setVisibility(View.GONE);
                // Cycle mode is switched on here and nothing in this method switches it off.
                isCircleMode = true;
                vodPlayer.seek(0);
                vodPlayer.resume();
                uiHandler2.sendEmptyMessage(33);
            }
        });
        findViewById(R.id.ll_play_over_share_button).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs all three ids and an itemId other than "0". The overlay closes
                // either way.
                if (itemId != null && !itemId.equals("0") && courseId != null && courseKey != null) {
                    shareItem(itemId, "1", courseId, courseKey);
                }
                controlLayout.setVisibility(View.GONE);
            }
        });
        initListeners();

        controlBar2 = (LinearLayout) findViewById(R.id.ll_return_scale);
        controlBar2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This undoes any pinch zoom and pan on the video view.
                videoView.setScaleY(1.0f);
                videoView.setScaleX(1.0f);
                videoView.setX(0);
                videoView.setY(0);
                controlBar2.setVisibility(View.GONE);
            }
        });

        controlBar3 = (LinearLayout) findViewById(R.id.ll_move_hint);
        findViewById(R.id.tv_no_move_hint).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlBar3.setVisibility(View.GONE);
                // The dismissal is saved so the hint check on later two-finger touches stays
                // false.
                prefsEditor.putBoolean("moveHintClose", true).commit();
            }
        });

        playerFrame.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                switch (action) {
                    // Releasing the last finger ends every gesture. It clears the pinch state,
                    // hides the move hint after 2000 ms, restores playback to speedRate, drops
                    // pending message 1 and sends phase 2 to the seek handler.
                    case MotionEvent.ACTION_UP:
                        lastTouchX2 = 0;
                        lastTouchY2 = 0;
                        scaleHistory.clear();
                        isPortrait = false;
                        // The runnable is posted on the thread that handles touch events and hides
                        // the hint 2 seconds after release.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                controlBar3.setVisibility(View.GONE);
                            }
                        }, 2000);
                        isFullScreen2 = false;
                        contentLayout.setAnimation(null);
                        contentLayout.setVisibility(View.GONE);
                        vodPlayer.setRate(speedRate);
                        progressHandler.removeMessages(1);
                        resetPlayerTimer();
                        handleTouchSeek(2, event);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The value 1 in brightness acts as a one-shot flag. The next touch steps
                        // the bar back by one and clears the flag.
                        if (brightness == 1) {
                            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 1);
                            brightness = 0;
                        }
                        long currentTime = new Date().getTime();
                        // two taps within 400 ms toggle playback
                        if ((currentTime - lastClickTime) < 400) {
                            // When locked, the second tap is consumed before lastClickTime is
                            // updated and before seek handling, so a third quick tap is still
                            // timed against the first.
                            if (fullscreenLocked) {
                                return true;
                            }
                            togglePlayPause(new ImageButton[]{playButton, fullPlayButton});
                        }
                        lastClickTime = currentTime;
                        // Which refresh runs depends on whether the title bar is showing at the
                        // moment of the touch.
                        if (isTitleBarVisible()) {
                            refreshPlayerNow();
                        } else {
                            refreshReplyNow();
                        }
                        // handleTouchSeek receives phase 0 on down, 1 on a single-finger move and
                        // 2 on release.
                        handleTouchSeek(0, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2) {
                            // While isAutoPlay or the lock is on, two-finger moves are swallowed,
                            // so the frame is neither scaled nor moved.
                            if (isAutoPlay || fullscreenLocked) {
                                return true;
                            }
                            lastTouchX2 = 0;
                            lastTouchY2 = 0;
                            float vx = 0;
                            // With exactly two pointers, vx ends up as the single distance between
                            // them, while the centre coordinates are summed and then averaged
                            // below.
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                lastTouchX2 += event.getX(i);
                                lastTouchY2 += event.getY(i);
                                if ((i + 1) < event.getPointerCount()) {
                                    vx += Math.sqrt(Math.pow(event.getX(i + 1) - event.getX(i), 2) + Math.pow(event.getY(i + 1) - event.getY(i), 2));
                                }
                            }
                            lastTouchX2 /= event.getPointerCount();
                            lastTouchY2 /= event.getPointerCount();
                            // A pinch step is measured only when this move has the same number of
                            // pointers (more than one) as the previous move. Otherwise both
                            // distances are zeroed so no ratio is taken and the next move starts
                            // from a fresh baseline.
                            if ((gestureMode == event.getPointerCount() && event.getPointerCount() > 1 && gestureMode > 1) == false) {
                                pinchDistance = 0;
                                vx = 0;
                            }
                            if (pinchDistance > 0 && vx > 0) {
                                // Each sample is the current finger spacing divided by the spacing
                                // at the previous move, so 1.0 means no change, above 1 means
                                // spreading and below 1 means pinching.
                                scaleHistory.add(vx / pinchDistance);
                                if (scaleHistory.size() >= 3) {
                                    float progress = 0;
                                    Float[] sFloats = new Float[scaleHistory.size()];
                                    scaleHistory.toArray(sFloats);
                                    for (int i = 0; i < sFloats.length; i++) {
                                        progress += sFloats[i];
                                    }

                                    // The square root of the mean ratio softens each zoom step.
                                    // For samples 1.1, 1.2 and 1.0 the mean is 1.1 and the factor
                                    // passed on is about 1.049.
                                    progress = (float) Math.sqrt(progress / sFloats.length);
                                    scaleFrame(progress, lastTouchX2, lastTouchY2);
                                    // Trimming runs only after a scale step, so the queue holds at
                                    // most six samples between moves and the next average covers
                                    // up to seven.
                                    while (scaleHistory.size() > 6) {
                                        scaleHistory.poll();
                                    }
                                }

                            }

                            // Save the pointer count and spacing so the next ACTION_MOVE can
                            // compare against them.
                            gestureMode = event.getPointerCount();
                            pinchDistance = vx;

                            // The midpoint of the fingers drives panning. The first move only
                            // records it, and later moves shift the frame by the change and show
                            // the bar that resets zoom and pan.
                            if (touchPoint == null) {
                                touchPoint = new PointF(lastTouchX2, lastTouchY2);
                            } else {
                                translateFrame(lastTouchX2 - touchPoint.x, lastTouchY2 - touchPoint.y);
                                controlBar2.setVisibility(View.VISIBLE);
                                touchPoint.set(lastTouchX2, lastTouchY2);
                            }
                        } else if (event.getPointerCount() == 1 && !isPortrait) {
                            if (fullscreenLocked) {
                                return true;
                            }
                            handleTouchSeek(1, event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 2) {
                            // The same guard applies when the second finger lands, so no pinch
                            // state is set up at all.
                            if (isAutoPlay || fullscreenLocked) {
                                return true;
                            }
                            isFullScreen2 = false;
                            // isPortrait marks a two-finger gesture in progress. While set,
                            // single-pointer moves do not seek, and only ACTION_UP clears it.
                            isPortrait = true;
                            pinchDistance = 0;
                            gestureMode = event.getPointerCount();
                            // The centre sums add to the current lastTouchX2 and lastTouchY2
                            // without zeroing them here. ACTION_UP and ACTION_POINTER_UP clear
                            // both, so the running totals start at zero on the next two-finger
                            // touch.
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                lastTouchX2 += event.getX(i);
                                lastTouchY2 += event.getY(i);
                                if ((i + 1) < event.getPointerCount()) {
                                    pinchDistance += Math.sqrt(Math.pow(event.getX(i + 1) - event.getX(i), 2) + Math.pow(event.getY(i + 1) - event.getY(i), 2));
                                }
                            }
                            lastTouchX2 /= event.getPointerCount();
                            lastTouchY2 /= event.getPointerCount();
                            if (touchPoint == null) {
                                touchPoint = new PointF(lastTouchX2, lastTouchY2);
                            } else {
                                touchPoint.set(lastTouchX2, lastTouchY2);
                            }
                            // The move hint appears on each new two-finger touch until the user
                            // dismisses it for good.
                            if (!prefs.getBoolean("moveHintClose", false)) {
                                controlBar3.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Clearing the ratio samples stops a later pinch from averaging in values from
                    // this one.
                    case MotionEvent.ACTION_POINTER_UP:
                        lastTouchX2 = 0;
                        lastTouchY2 = 0;
                        scaleHistory.clear();
                        break;
                }
                // Every touch on the player frame is consumed, so views under it never receive
                // these events.
                return true;
            }
        });
    }
    private View cacheContainer;
    private View catalogTabLine;
    private ImageView coverImage;
    private View particularsTabLine;
    private View commentTabLine;
    private View cacheTabLine;
    private View noteTabLine;
    private DialogHelper materialPayHelper;
    private TextView courseTitleView;
    private RecyclerView articleList;
    private TextView courseNameView;
    private TextView courseAboutView;
    private TextView descriptionView;
    private TextView attentionNumberText;
    private float curX;
    private TextView instructorNameView;
    private TextView studyNumText;
    private TextView levelText;
    private List<NoticeEntity> chapterList2;
    private TextView commentCountView;
    private RelativeLayout materialLayout;
    private TextView beforeText;
    private TextView bufferLabel;
    private TextView followText;
    private TextView getMaterialText;
    private List<String> localPaths;
    private ImageView collectIcon;
    private List<String> channelNames;
    private CircleImageView avatarView;
    private CachePromptFragment cacheFragment;
    private TextView currentTime;
    private TextView totalTime;
    private TextView particularsTabText;
    private TextView commentTabText;
    private NoteListFragment noteFragment;
    private TextView cacheTabText;
    private LinearLayout infoLayout;
    private TextView noteTabText;
    private RadioButton tabOneButton;
    private SeekBar progressBar;
    private RadioButton courseRadio;
    private TextView newsText;
    private TextView chatMessageText;
    private ArrayList<String> noteTexts;
    private View bottomPanelView;
    private boolean isPrepared2 = false;

    private void initDetailViews() {//实例化课件信息
        courseTitleView = findViewById(R.id.tv_particulars_title);
        courseNameView = VideoNoticeView.findViewById(R.id.tv_teacher_name);
        instructorNameView = VideoNoticeView.findViewById(R.id.tv_teacher);
        articleList = VideoNoticeView.findViewById(R.id.rv_recommend);
        // Two columns. Nested scrolling is off so the list moves with its scrolling parent instead
        // of scrolling on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        articleList.setLayoutManager(gridLayoutManager);
        articleList.setNestedScrollingEnabled(false);
        articleList.setFocusableInTouchMode(false);//禁止RecyclerView获得焦点
        bannerView = VideoNoticeView.findViewById(R.id.tv_banner_zy);
        newsText = VideoNoticeView.findViewById(R.id.tv_news);
        infoLayout = VideoNoticeView.findViewById(R.id.ll_news);
        tabOneButton = VideoNoticeView.findViewById(R.id.rb_zy);
        courseRadio = VideoNoticeView.findViewById(R.id.rb_course);
        RadioGroup rb_news_order = VideoNoticeView.findViewById(R.id.rg_news_order);
        rb_news_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_course:
                        if (NoticeData4 == null) {
                            break;
                        }
                        // Same rule for both lists: more than one entry rotates in the banner,
                        // exactly one shows as static text, and none shows "暂无". A null list
                        // returns early and leaves the views unchanged.
                        if (NoticeData4.size() > 1) {
                            bannerView.setDatas(NoticeData4);
                            newsText.setVisibility(View.GONE);
                            bannerView.setVisibility(View.VISIBLE);
                        } else if (NoticeData4.size() == 1) {
                            newsText.setText(NoticeData4.get(0));
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        } else {
                            newsText.setText("暂无");
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rb_zy:
                        // A null list returns early here, before any view is touched.
                        if (NoticeData3 == null) {
                            break;
                        }
                        if (NoticeData3.size() > 1) {
                            bannerView.setDatas(NoticeData3);
                            newsText.setVisibility(View.GONE);
                            bannerView.setVisibility(View.VISIBLE);
                        } else if (NoticeData3.size() == 1) {
                            newsText.setText(NoticeData3.get(0));
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        } else {
                            newsText.setText("暂无");
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        }
                        break;

                }
            }
        });
        avatarView = VideoNoticeView.findViewById(R.id.iv_teacher);
        courseAboutView = findViewById(R.id.tv_lesson_number);
        studyNumText = findViewById(R.id.tv_study_num);
        levelText = VideoNoticeView.findViewById(R.id.tv_level);
        commentCountView = VideoNoticeView.findViewById(R.id.tv_scope);
        beforeText = VideoNoticeView.findViewById(R.id.tv_before);
        bufferLabel = VideoNoticeView.findViewById(R.id.tv_soft);

        materialLayout = VideoNoticeView.findViewById(R.id.rl_material);
        materialNameText = VideoNoticeView.findViewById(R.id.tv_material_name);
        materialPwText = VideoNoticeView.findViewById(R.id.tv_material_pw);
        getMaterialText = VideoNoticeView.findViewById(R.id.tv_get_material);
        getMaterialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means no one is logged in. The callback is stored before
                // showOneKeyLogin so it is in place when login completes and rechecks the material
                // payment.
                if (AppUtils.getUserId().length() == 0) {//检查是否登录了

                    AppUtils.sharedConfig = new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isSuccess) {
                            checkMaterialPay();
                        }

                        @Override
                        public void onPayResult(boolean status, boolean req, Object jsonObject) {

                        }
                    };


                    showOneKeyLogin();
                }else {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("Uid", AppUtils.getUserId());
                    param.put("Cid", courseId);
                    ApiClient.getInstance().postSigned("https://webapi.courses.example/Resources/CheckUserMaterialPay", param, new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                            com.alibaba.fastjson.JSONObject material = result.getJSONObject("material");
                            // The pay dialog appears only for material that is unpaid and has a
                            // non-zero price. Free or already-paid material goes to the branch
                            // below.
                            if (!material.getBoolean("isPaid") && material.getIntValue("price") != 0) {
                                chatDataCache.showPayDialog(material.getString("title"),
                                        material.getString("vMoney"),
                                        material.getIntValue("price"), courseId, new LoginHelper.LoginCallback() {
                                            @Override
                                            public void onPayResult(boolean isSuccess, boolean req, Object jsonObject) {
                                                if (isSuccess) {
                                                    com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) jsonObject;
                                                    com.hjq.toast.ToastUtils.show("支付成功");
                                                    materialPwText.setVisibility(View.VISIBLE);
                                                    materialPwText.setText(data.getString("downLoadPwd"));
                                                    // This link is what the branch below opens on a
                                                    // later tap.
                                                    downloadLink = data.getString("downLoadLink");
                                                } else {
                                                    com.hjq.toast.ToastUtils.show(((com.alibaba.fastjson.JSONObject) jsonObject).getString("msg"));
                                                }
                                            }

                                            @Override
                                            public void onLoginResult(boolean status) {
                                            }
                                        });
                            } else {
                                // A non-empty downloadLink opens in WebViewActivity. Otherwise
                                // payForMaterial runs.
                                if (downloadLink.length() > 0) {
                                    Intent intent = new Intent(VideoActivity.this, WebViewActivity.class);
                                    intent.putExtra("webURL", downloadLink);
                                    startActivity(intent);
                                } else {
                                    payForMaterial();
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            com.hjq.toast.ToastUtils.show(error);
                        }
                    });

                }
            }
        });
        descriptionView = VideoNoticeView.findViewById(R.id.tv_introduction);
        coverImage = VideoNoticeView.findViewById(R.id.iv_show_introduction);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between expanded (20 lines, slide-up icon) and collapsed (5
                // lines, slide icon).
                isPrepared2 = !isPrepared2;
                if (isPrepared2) {
                    coverImage.setImageResource(R.drawable.btn_maintitle_slideup);
                    descriptionView.setMaxLines(20);
                } else {
                    coverImage.setImageResource(R.drawable.btn_maintitle_slide);
                    descriptionView.setMaxLines(5);
                }
            }
        });
        attentionNumberText = VideoNoticeView.findViewById(R.id.tv_attention_number);
        TextView instructionsAttention = VideoNoticeView.findViewById(R.id.tv_instructions_attention);
        collectIcon = findViewById(R.id.iv_focus);
        followText = findViewById(R.id.tv_focus);
        followText.setText("关注");
        followText.setTextColor(getResources().getColor(R.color.professional_gray));
        chatMessageText = VideoNoticeView.findViewById(R.id.tv_latest_development);
        chatNoticeText = VideoNoticeView.findViewById(R.id.tv_latest_development_professional);
        backButton = findViewById(R.id.ibn_center_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMessageList acts as a stack of earlier courses. The newest entry is reopened
                // in a fresh VideoActivity and popped, and this activity stays open. Only an empty
                // stack runs the teardown below.
                if (App.getInstance().getMessageList().size() > 0) {
                    Map map = App.getInstance().getMessageList().get(App.getInstance().getMessageList().size() - 1);
                    Intent intent = new Intent(VideoActivity.this, VideoActivity.class);
                    intent.putExtra("isFromVideoActivity", true);
                    intent.putExtra("courseId", (String) map.get("courseId"));
                    intent.putExtra("itemId", (String) map.get("itemId"));
                    App.getInstance().getMessageList().remove(App.getInstance().getMessageList().size() - 1);
                    startActivity(intent);
                } else {
                    // Teardown order is: delete the cache file, close the database, stop casting
                    // if active, stop the download thread, post message 6, then finish.
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    dbHelper.close();
                    if (isCasting) {
                        castController.stop();
                    }
                    if (downloadTask != null) {
                        // The thread is interrupted only if not already interrupted. Its streams
                        // are always closed, and the reference is dropped.
                        if (!downloadTask.isInterrupted()) {
                            downloadTask.setRunning(true);
                            downloadTask.interrupt();
                        }
                        downloadTask.closeStreams();
                        downloadTask = null;
                    }
                    uiHandler2.sendEmptyMessage(6);
                    App.getInstance().finishActivity(VideoActivity.this);
                }
            }
        });
        bottomPanel = findViewById(R.id.rl_voideo_title);
        findViewById(R.id.ll_focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow state is read from the label text: "关注" (set at startup) means not yet
                // followed, and any other text means followed.
                if (followText.getText().equals("关注")) {
                    followCourse();
                } else {
                    unfollowCourse();
                }
            }
        });

        // The click listeners above read chatDataCache only when tapped, by which time it is
        // assigned here.
        chatDataCache = new LoginHelper(this);
        materialPayHelper = new DialogHelper(this);

        backgroundLayout = findViewById(R.id.iv_video_background);
        // Each field is left null when no value was supplied, which keeps the layout's own text.
        if (courseKey != null) {//标题
            courseTitleView.setText(courseKey);
        }
        if (courseTeacher != null) {//主讲老师
            courseNameView.setText(courseTeacher);
        }
        if (sectionNumber != null) {//单元数
            courseAboutView.setText(sectionNumber);
        }
        if (courseIntroduction != null) {//课件介绍
            descriptionView.setText(courseIntroduction);
        }
        courseWebView = (WebView) VideoNoticeView.findViewById(R.id.web_view_course);
        VideoNoticeView.findViewById(R.id.tv_check_all_html).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog webDialog = new CourseWebDialog(VideoActivity.this, courseDetails);
                webDialog.setCanceledOnTouchOutside(true);
                webDialog.show();
            }
        });

    }

    private void initDirectoryTabs() {
        catalogTabText = findViewById(R.id.tv_video_directory);
        particularsTabText = findViewById(R.id.tv_video_particulars);
        commentTabText = findViewById(R.id.tv_video_comment);
        cacheTabText = findViewById(R.id.tv_video_cache);
        noteTabText = findViewById(R.id.tv_video_note);


        catalogTabLine = findViewById(R.id.view_video_directory);
        particularsTabLine = findViewById(R.id.view_video_particulars);
        commentTabLine = findViewById(R.id.view_video_comment);
        cacheTabLine = findViewById(R.id.view_video_cache);
        noteTabLine = findViewById(R.id.view_video_note);

        cacheProgressText = findViewById(R.id.tv_progress_circle_value);
        progressBar = findViewById(R.id.sb_load_progress_circle);
        cacheProgressText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps events on this label from reaching the views beneath
                // it.
                return true;
            }
        });
        hintText = findViewById(R.id.tv_link_progress_circle_value);
        progressSeekBar2 = findViewById(R.id.tv_link_progress_circle);

        // Tab indices are 0 directory, 1 particulars, 2 comment, 3 note, 4 cache. The note tab is
        // 3 and the cache tab is 4.
        catalogTabText.setOnClickListener(new TabClickListener(0));
        particularsTabText.setOnClickListener(new TabClickListener(1));
        commentTabText.setOnClickListener(new TabClickListener(2));
        noteTabText.setOnClickListener(new TabClickListener(3));
        cacheTabText.setOnClickListener(new TabClickListener(4));
    }

    private void initDirectoryList() {
        chapterList = VideoDetailView.findViewById(R.id.elv_video_directory);
        chapterAdapter = new ChapterExpandableAdapter(this, NoticeData2, videoTeacheGData);
        articleAdapter = new OnlineVideoAdapter(this, videoTeacheIData);
        /*
         * 控制分组是否展开--展开
         */
        chapterList.setOnGroupExpandListener(groupPosition -> {
            // Ignores group positions outside NoticeData2, so the adapter's groups may outnumber
            // its entries without crashing.
            if (NoticeData2.size() > groupPosition) {
                NoticeData2.get(groupPosition).setExpanded(true);
                chapterAdapter.notifyDataSetChanged();
            }
        });
        /*
         * 控制分组是否展开--关闭
         */
        chapterList.setOnGroupCollapseListener(groupPosition -> {
            // Same bounds check as on expand.
            if (NoticeData2.size() > groupPosition) {
                NoticeData2.get(groupPosition).setExpanded(false);
                chapterAdapter.notifyDataSetChanged();
            }
        });
        /*
         * 子条目被点击
         */
        chapterList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Returning true marks the child click as handled.
            checkNetworkAndPlay(groupPosition, childPosition);
            return true;
        });
    }

    /**
     * 检测标题栏是否可见
     */
    private boolean isTitleBarVisible() {
        return bottomPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * 检测是否为宽屏设备
     */
    private boolean isWideScreen() {
        // The pixel width is passed through dpToPx2 and compared against 500.
        return dpToPx2(this, getResources().getDisplayMetrics().widthPixels) >= 500;
    }

    /**
     * 比例选择框初始化
     */
    private void initScaleOptions() {
        localPaths = new ArrayList<>();
        localPaths.add("默认");
        localPaths.add("全屏拉伸");
    }

    /**
     * 链接选择框初始化
     */
    private void initChannelNames() {
        channelNames = new ArrayList<>();
        channelNames.add(getResources().getString(R.string.channel_telecom_1));
        channelNames.add(getResources().getString(R.string.channel_telecom_2));
        channelNames.add(getResources().getString(R.string.channel_unicom_1));
        channelNames.add(getResources().getString(R.string.channel_unicom_2));
        channelNames.add(getResources().getString(R.string.channel_mobile_tietong));
    }

    /**
     * 展示缓存碎片布局
     */
    private void showCacheFragment() {
        // Runs at most once per activity: once cacheFragment is set, later calls return here. It
        // also needs a course with a price and a non-zero page count.
        if (video_cache == null || cacheFragment != null || courseInfo == null || courseInfo.getPrice() == null || courseInfo.getPageCount() == 0) return;
        fragmentTransaction = fragmentManager.beginTransaction();
        cacheFragment = new CachePromptFragment();
        Bundle data = new Bundle();
        data.putInt("cachePromptText", this.courseInfo.getPageCount());
        // The price string goes under the "courseId" key and must parse as an int, e.g. "30" gives
        // 30. This call sits outside the try below, so a non-numeric price throws out of the
        // method.
        data.putInt("courseId", Integer.parseInt(this.courseInfo.getPrice()));
        data.putInt("downloadLine", prefs.getInt("switchingCircuit", 0));
        cacheFragment.setArguments(data);
        // Failures are swallowed, and cacheFragment is already assigned, so a failed attempt is
        // not retried by later calls.
        try {
            if (video_cache.findViewById(R.id.framelayout_cache) != null && fragmentTransaction != null) {
                fragmentTransaction.replace(video_cache.findViewById(R.id.framelayout_cache).getId(), cacheFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 展示笔记列表Fragment
     */
    private void showNoteFragment() {
        // Returns only when the activity is both finishing and destroyed. A finishing activity
        // that is not yet destroyed still goes on.
        if (isFinishing() && isDestroyed()) return;
        // Adds the note fragment at most once per activity. It also waits until course info with a
        // price has arrived.
        if (noteFragment != null || courseInfo == null || courseInfo.getPrice() == null) return;
        fragmentTransaction = fragmentManager.beginTransaction();
        noteFragment = new NoteListFragment();
        Bundle data = new Bundle();
        data.putString("courseId", courseId);
        data.putString("itemId", itemId);
        noteFragment.setArguments(data);
        fragmentTransaction.add(R.id.framelayout_note, noteFragment);
        fragmentTransaction.commit();
    }
    private boolean albumArtShown;
    private View noteTab;
    private View fullNoteView;
    private ImageButton skipForwardButton;
    private ImageButton volumeControlButton;
    private TextView fullCurrentTimeText;
    private TextView statusText;
    private TextView chatTipText;
    private View coverView;
    private SeekBar fullProgressSeekBar = null;
    private String videoName = null;
    private String classMessageJson = null;
    private String courseCover = "";
    private boolean isFullScreen = false;
    private int notificationTick = 0;
    private BroadcastReceiver broadcastReceiver;
    private float currentSpeed;
    private List<PlayerConfigEntity> noteList;
    private Integer groupByType;
    private int notePageIndex;

    /**
     * Loads page notePageIndex of this course's notes and appends them to notes. It never
     * advances notePageIndex (a failed load steps it back one, not below 1), and callers reset it
     * to 1 and clear the list (see reloadNotes).
     */
    private void loadCourseNotes() {
        fullNoteView.findViewById(R.id.pb_note).setVisibility(View.VISIBLE);
        fullNoteView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", "" + courseId);
        params.put("PageIndex", "" + notePageIndex);
        // String concatenation turns an unset groupByType into the text "null", so it should be
        // set before loading.
        params.put("GroupBy", "" + groupByType);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotes", params,
                new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                fullNoteView.findViewById(R.id.pb_note).setVisibility(View.GONE);
                try {
                    JSONArray notes = json.getJSONObject("data").getJSONArray("Result");
                    // The empty-state view is shown only for an empty first page. An empty later
                    // page keeps the notes already listed.
                    if (notePageIndex == 1 && notes.size() == 0) {
                        fullNoteView.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
                    } else {
                        fullNoteView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
                    }
                    // Pull-to-load stays enabled only while pages remain. With PageCount 3,
                    // loading page 3 turns it off.
                    if (json.getJSONObject("data").getIntValue("PageCount") <= notePageIndex) {
                        noteListView.setPullLoadEnable(false);
                    } else {
                        noteListView.setPullLoadEnable(true);
                    }
                    for (int i = 0; i < notes.size(); i++) {
                        com.alibaba.fastjson.JSONObject note = notes.getJSONObject(i);
                        PlayerConfigEntity entity = new PlayerConfigEntity();
                        entity.setCourseId(note.getIntValue("Cid"));
                        entity.setId(note.getIntValue("Id"));
                        entity.setArticleId(note.getIntValue("Articleid"));
                        entity.setNoteType(note.getIntValue("NoteType"));
                        entity.setTimePoint((float) note.getDoubleValue("TimePoint"));
                        entity.setContent(note.getString("General"));
                        entity.setVideoName(note.getString("VideoName"));
                        entity.setCreateTime(note.getString("CreateTimeStr"));
                        entity.setTimePointText(note.getString("TimePointStr"));
                        // A note is marked in-course when its article id matches any chapter.
                        // videoTeacheIData must be set before a response arrives. Otherwise this
                        // throws, the catch only hides the spinner, and the rest of the page is
                        // not added.
                        for (ArticleEntity article : videoTeacheIData) {
                            if (entity.getArticleId().equals(article.getId()))
                                entity.setInCourse(true);
                        }
                        VideoActivity.this.notes.add(entity);
                        noteAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    fullNoteView.findViewById(R.id.pb_note).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                if (notePageIndex > 1) {
                    notePageIndex -= 1;
                }
                com.hjq.toast.ToastUtils.show(error);
            }
        });
    }

    /**
     * FLAG_SECURE keeps this window out of screenshots and screen recordings, and shows it blank
     * on non-secure displays.
     */
    private void setSecureFlag() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * The list is cleared before page 1 is requested, so appended results do not mix with earlier
     * pages.
     */
    private void reloadNotes() {
        notePageIndex = 1;
        if (notes != null && notes.size() > 0) {
            notes.clear();
            if (noteAdapter != null) {
                noteAdapter.notifyDataSetChanged();
            }
        }
        loadCourseNotes();
    }

    final void resetLocalDb() {
        dbHelper.open();
    }

    /**
     * A row in focus_on_msg for this course means it is followed, and the label and icon are set
     * to match. Any exception, including a null courseInfo, is swallowed and leaves the views as
     * they were.
     */
    private void refreshFollowState() {
        try {
            if (courseInfo.getCourseId() != null) {
                String focusOnId = courseInfo.getCourseId();
                // The database is opened before the query.
                resetLocalDb();
                Cursor c = dbHelper.queryByString("focus_on_msg", "courseId", focusOnId);
                if (c.getCount() > 0) {
                    // Class messages are fetched at most once per activity, and only while particularsTabLine
                    // is visible.
                    if (classMessageJson == null && particularsTabLine.getVisibility() == View.VISIBLE) {
                        final com.fenrorex.app51zxw.net.ApiClient api = new com.fenrorex.app51zxw.net.ApiClient(this);
                        api.asyncPostPair("https://appserv.courses.example/class_mes.asp", "courseId", courseId + ",",
                                new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // The raw result is stored before parsing, so even a response that
                                // fails to parse stops any later refresh from fetching again.
                                classMessageJson = result;
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String status = json.getJSONObject("status").getString("succeed");
                                    if (status.equals("1")) {
                                        JSONObject data = json.getJSONObject("data");
                                        org.json.JSONArray messages = data.getJSONArray("mes");
                                        // Messages are walked from last to first, so the earliest
                                        // message of each mesMode is written last and stays on
                                        // screen. For example, with notices A then B,
                                        // chatNoticeText ends up showing A.
                                        int i = messages.length() - 1;
                                        for (; 0 <= i; i--) {
                                            JSONObject message = messages.getJSONObject(i);
                                            if (message.getString("mesMode").equals("0")) {
                                                chatNoticeText.setText(message.getString("mesCon"));
                                            } else {
                                                chatMessageText.setText(message.getString("mesCon"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println(result);
                            }
                        });
                    }
                    collectIcon.setImageResource(R.drawable.collect);
                    followText.setText("已关注");
                    followText.setTextColor(getResources().getColor(R.color.app_orange));
                } else {
                    followText.setText("关注");
                    followText.setTextColor(getResources().getColor(R.color.professional_gray));
                    collectIcon.setImageResource(R.drawable.discollect);
                }
                c.close();
            }
        } catch (Exception e) {
        }
    }

    private void bindClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause(new ImageButton[]{playButton, fullPlayButton});
            }
        });
        fullPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause(new ImageButton[]{playButton, fullPlayButton});
            }
        });
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Both time labels follow whichever bar moves, since the inline and fullscreen
                // bars share this listener.
                setTimeText(currentTimeText, position);
                setTimeText(currentTimeText2, position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pending message 1 on uiHandler is dropped while the thumb is held.
                // onStopTrackingTouch sends it again.
                uiHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int position = seekBar.getProgress();
                DecimalFormat format = new DecimalFormat("0.000");
                double cache;
                double duration = vodPlayer.getDuration();
                duration = (int) duration;
                duration = duration / 1.0f;
                // The duration is truncated to a whole number first. When it is 0, cache is 0, so
                // the seek decision rests only on how much of cacheFile exists.
                if (duration != 0) {
                    lastDuration = duration;
                    // cache maps the target position onto the file size in proportion, rounded to
                    // three decimals. For example, position 60 of duration 240 with fileLength
                    // 8000000 gives 2000000.0, which the check below compares with
                    // cacheFile.length().
                    cache = Double.parseDouble(format.format((position * fileLength) / duration));
                } else {
                    duration = lastDuration;
                    cache = duration = 0;
                }
                // Seek only when the cached file reaches well past the target or is complete
                if (cacheFile.length() - (long) cache > 200000 || cacheFile.length() >= fileLength) {
                    vodPlayer.seek(position);
                }
                // The cast device is seeked even when the local player skips the seek because too
                // little is cached.
                if (isCasting) {
                    castController.seek(position);
                }
                uiHandler.sendEmptyMessage(1);
            }
        };
        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        landscapeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private void cancelTipUpdate() {
        hideControlsHandler.removeMessages(0);
    }

    /**
     * Besides revealing the control bars, this refreshes the clock text and hides loadingBar2.
     */
    private void showPlayerControls() {
        bottomPanel.setVisibility(View.VISIBLE);
        clockText.setText(formatCurrentTime());
        controlBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        loadingBar2.setVisibility(View.GONE);
    }

    // Shows the user id at a random position for a moment, repeating while enabled.
    private void showFloatingTip() {
        castStatusText.setVisibility(View.VISIBLE);
        castStatusText.setText(AppUtils.getUserId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left and top margins come from AppUtils.randomNumber(500) and AppUtils.randomNumber(200)
        // in dp, converted to pixels. This places the tip at a different spot each time.
        params.setMargins(dpToPx(this, AppUtils.randomNumber(500)),
                dpToPx(this, AppUtils.randomNumber(200)), 0, 0);
        castStatusText.setLayoutParams(params);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                castStatusText.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The tip shows for 2500 ms, then stays hidden for
                        // AppUtils.randomNumber(25000) ms. It shows again only if isDragging is
                        // still true at that moment, so clearing the flag ends the cycle.
                        if (isDragging) {
                            showFloatingTip();
                        }
                    }
                }, AppUtils.randomNumber(25000));
            }
        }, 2500);
    }

    /**
     * Message 2 goes to the main handler on the no-user path, after a handled response, and on
     * error, so the step waiting for it runs in each of these cases.
     */
    private void syncLearnRecord() {
        if (AppUtils.getUserId().equals("")) {
            getMainHandler().sendEmptyMessage(2);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/LearnRecord/QueryUserCourseLastLearnRecord",
                params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                com.alibaba.fastjson.JSONObject lastRecord = json.getJSONObject("learnRecord");
                Cursor c = dbHelper.queryByString(progressTable, "courseId", courseId);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    try {
                        int type = c.getInt(c.getColumnIndex("learningtype"));
                        // Only rows with learningtype 0 or 2 are compared with the server record.
                        // Rows of any other type are kept as they are.
                        if (type == 0 || type == 2) {
                            String localTime = c.getString(c.getColumnIndex("itemTime"));
                            // A stored itemTime shorter than 19 characters gains ":00" so that it
                            // parses with DateUtils.dateFormat like the server's ViewTime.
                            if (localTime.length() < 19) {
                                localTime = c.getString(c.getColumnIndex("itemTime")) + ":00";
                            }
                            Date localDate = DateUtils.dateFormat.parse(localTime);
                            Date remoteDate = DateUtils.dateFormat.parse(lastRecord.getString("ViewTime"));
                            // The server record is newer: replace the local one with it
                            if (remoteDate.getTime() > localDate.getTime()) {
                                // The local row is deleted and a new one inserted, so the course
                                // keeps a single progress row. Only this path also moves itemId to
                                // the server's video.
                                String[] whereArgs = {courseId};
                                dbHelper.deleteWhereClause(progressTable, "courseId", whereArgs);
                                ContentValues values = new ContentValues();
                                values.put("itemId", lastRecord.getIntValue("Vid"));
                                values.put("courseId", lastRecord.getIntValue("Cid"));
                                values.put("itemTitle", lastRecord.getString("Title"));
                                values.put("itemTime", lastRecord.getString("ViewTime"));
                                values.put("courseCover", lastRecord.getString("CourseCover"));
                                values.put("zid", lastRecord.getString("Zid"));
                                // videoPosition is written only when positive, truncated to an int
                                // (125.7 becomes 125). Otherwise the column is left out of the
                                // insert.
                                if (lastRecord.getFloatValue("VideoTimePoint") > 0) {
                                    values.put("videoPosition", (int) lastRecord.getFloatValue("VideoTimePoint"));
                                }
                                values.put("learningtype", 2);
                                dbHelper.insert2(progressTable, "1", values);
                                itemId = lastRecord.getString("Vid");
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no local row, the server record is stored as learningtype 2, but itemId
                    // is left unchanged here.
                    ContentValues values = new ContentValues();
                    values.put("itemId", lastRecord.getIntValue("Vid"));
                    values.put("courseId", lastRecord.getIntValue("Cid"));
                    values.put("itemTitle", lastRecord.getString("Title"));
                    values.put("itemTime", lastRecord.getString("ViewTime"));
                    if (lastRecord.getFloatValue("VideoTimePoint") > 0) {
                        values.put("videoPosition", (int) lastRecord.getFloatValue("VideoTimePoint"));
                    }
                    values.put("courseCover", lastRecord.getString("CourseCover"));
                    values.put("zid", lastRecord.getString("Zid"));
                    values.put("learningtype", 2);
                    dbHelper.insert2(progressTable, "1", values);
                }
                c.close();
                getMainHandler().sendEmptyMessage(2);
            }

            @Override
            public void onError(String error) {
                getMainHandler().sendEmptyMessage(2);
            }
        });
    }

    private void updateNotification() {
        // Without a service or its remote views, this does nothing, including not advancing
        // notificationTick.
        if (musicService == null || musicService.getRemoteViews() == null) {
            return;
        }
        RemoteViews views = musicService.getRemoteViews();
        // The play or pause icon and the title are updated once for each time
        // isBackgroundRequested is set. vodPlayer must be non-null by then.
        if (isBackgroundRequested) {
            if (vodPlayer.isPlaying()) {
                views.setImageViewResource(R.id.btn_notification_play, R.drawable.pause_notification);
            } else {
                views.setImageViewResource(R.id.btn_notification_play, R.drawable.play_notification);
            }
            views.setTextViewText(R.id.tv_notification_video_name, videoName);
            isBackgroundRequested = false;
        }
        // The cover is pushed once per activity, and only if the bitmap is under 1000000 bytes.
        // Larger covers never reach the remote views.
        if (btIconBitmap != null && btIconBitmap.getByteCount() < 1000000 && !albumArtShown) {
            views.setImageViewBitmap(R.id.iv_album_cover, btIconBitmap);
            albumArtShown = true;
        }
        views.setTextViewText(R.id.tv_notification_time, currentTimeText.getText() + "/" + totalTimeText.getText());
        notificationTick++;
        // Every 100th call (100, 200, ...) rebuilds the notification through refreshNotification.
        // All other calls re-post the current notification under notificationId, and only while
        // isNotificationShown is set.
        if (notificationTick % 100 == 0) {
            if (musicService != null && isNotificationShown) {
                musicService.refreshNotification();
            }
        } else if (musicService != null && musicService.getNotificationManager() != null
                && isNotificationShown) {
            musicService.getNotificationManager().notify(notificationId, musicService.getNotification());
        }

    }

    /**
     * Selects the comment tab: its text turns green and the others black. Only commentTabLine's
     * indicator stays visible, and INVISIBLE keeps the other indicators' space so the tab row does
     * not shift.
     */
    private void highlightTab() {
        catalogTabText.setTextColor(getResources().getColor(R.color.black));
        particularsTabText.setTextColor(getResources().getColor(R.color.black));
        commentTabText.setTextColor(getResources().getColor(R.color.green));
        cacheTabText.setTextColor(getResources().getColor(R.color.black));
        noteTabText.setTextColor(getResources().getColor(R.color.black));
        catalogTabLine.setVisibility(View.INVISIBLE);
        particularsTabLine.setVisibility(View.INVISIBLE);
        commentTabLine.setVisibility(View.VISIBLE);
        cacheTabLine.setVisibility(View.INVISIBLE);
        noteTabLine.setVisibility(View.INVISIBLE);
    }


    private View video_cache;
    private View video_note;
    private ImagePopup popupWindow;
    protected Dialog mLoadingDialog;
    private List<View> dataList;
    private TextView mTextTitle;
    private TextView mTextTitle2;
    protected Dialog mTipsDialog;
    private ExpandableListView videoChapter;
    private TeacherInfo videoTeacherData;
    private TextView textTitle2;
    private float brightness_startY;
    private TextView zid_num;
    private TextView teacher_info;
    private ArrayList<ChapterEntity> homerecommendData;
    private TextView teacher_focus_num;
    private TextView studyNumString;
    private float volume_startY2;
    private List<List<ArticleEntity>> videoTeacheGData;
    private ImageButton mBackbutton;
    private List<ArticleEntity> videoTeacheIData;//实际的课程列表
    private LinearLayout mControllerBottom2;
    private List<NoticeEntity> NoticeData2;
    private LinearLayout mTitleTop;
    private LinearLayout leftLinearLayout;
    private FrameLayout mVideoFrame;
    private RelativeLayout mPlayerFrame;
    private ImageButton mPlayBtn;
    private LinearLayout mControllerSmall;
    private LinearLayout mControllerNone;
    private ImageButton mFullBtn4;
    private ArrayList<CategoryEntity> result;
    private LinearLayout mControllerBottom_save;
    private Button mFullBtn6;
    private ImageButton mBackbutton1;
    private ListView mListView;
    private XListView lv_comments_replay;
    private boolean isFirst;
    private ChatBottomView chat_bottom_view;
    private TextView tipMobileData;
    private TextView commentnum;
    private ViewPager vPager;
    private CommentAdapter adapter;
    private TextView more;
    private ImageButton back_collect;
    private ImageButton back_like;
    private ImageButton back_tv;
    private ImageButton back_cache;
    private LinearLayout layout_right;
    private TextView mTvSysTime;
    private TextView speed_test;
    private TextView duration_test;
    private TextView mTvSysTime2;
    private VerticalSeekBar volumeseekBar;
    private TextView textLine;
    private LinearLayout mControllerBottom1;
    private ArrayList<String> NoticeData3;
    private TextView focusInfo;
    private ArrayList<String> NoticeData4;
    private boolean isDownLoad;
    private View VideoDetailView;
    private ProgressBar loading;
    private View VideoNoticeView;
    private ImageButton back_list;
    protected Dialog mAlertDialog;
    private View VideoChatView;
    private ImageButton action_alternative_button;
    private LinearLayout mLinearLayout = null;
    private SeekBar mSeekBar = null;
    private PlayerState mCurrentPlayState = PlayerState.PLAYER_IDLE;
    private TXCloudVideoView mPlayerView = null;
    TXVodPlayer mVodPlayer = null;
    private String courseKey = null;//课程的courseKey
    private boolean comment_intent = false;//是否是点击评论跳转进来的
    private boolean isPlay = false;
    private double lastpos = 0.0;
    private boolean fromapprecommend = false;
    private int SettingSystem = 0;//是否开启屏幕自动旋转的功能，0，没开启
    private boolean cantFullScreen = false;
    private int orderType = 0;//排序的类型 0为默认，1为时间
    private boolean isPressPlay = false;
    private String urlDownload = "";
    private PointF pointF = null;
    private boolean commentListLoading = false;
    private float densityDpi;
    private Handler mHandler2;
    private Handler loginhandler;

    /**
     * 初始化布局
     */
    private void initViews2() {
        mTextTitle = (TextView) findViewById(R.id.tv_voideo_title);
        mTextTitle2 = (TextView) findViewById(R.id.tv_title);
        mTextTitle.setText(getResources().getString(R.string.video_play_prompt));
        mTextTitle2.setText(getResources().getString(R.string.video_play_prompt));

        vPager = (ViewPager) findViewById(R.id.vPager);
        dataList = new ArrayList<>();
        LayoutInflater lf = getLayoutInflater();
        VideoDetailView = lf.inflate(R.layout.view_directory, null);
        VideoNoticeView = lf.inflate(R.layout.view_particulars, null);
        VideoChatView = lf.inflate(R.layout.view_comment, null);
        video_cache = lf.inflate(R.layout.view_cache, null);
        video_note = lf.inflate(R.layout.view_note, null);

        commentListView = (XListView) VideoChatView.findViewById(R.id.lv_comments_content);
        tipMobileData = (TextView) VideoChatView.findViewById(R.id.tipMobileData);
        commentnum = (TextView) VideoChatView.findViewById(R.id.tv_comment_num);//评论显示的数字

        commentListView.setPullRefreshEnable(false);
        //监听句柄
        commentListView.setXListViewListener(this);

        /**
         * 初始化列表数据
         */
        result = new ArrayList<>();
        adapter = new CommentAdapter(this, result);
        adapter.setListener(this);
        //设置listView的adapter
        commentListView.setAdapter(adapter);

        lv_comments_replay = (XListView) VideoChatView.findViewById(R.id.lv_comments_replay);
        chat_bottom_view = (ChatBottomView) VideoChatView.findViewById(R.id.chat_bottom_view);
        chat_bottom_view.setChatBottomListener(this);

        RadioGroup radioGroup = (RadioGroup) VideoChatView.findViewById(R.id.rg_note_order);//默认和更新时间的样式
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //更新评论列表
                switch (checkedId) {
                    case R.id.rb_hit://默认
                        orderType = 0;
                        break;
                    case R.id.rb_time://更新时间
                        orderType = 1;
                        break;
                }

                // orderType is stored even when no item is loaded, but the list is only refreshed
                // once itemId is non-empty.
                if (itemId != null && !itemId.equals("")) {
                    onRefresh();
                }
            }
        });

        focusInfo = (TextView) VideoNoticeView.findViewById(R.id.tv_focus_hint);
        initDirectoryList();
        initDetailViews();

        // The order of these adds sets the page indices; the comment view is index 2 and the
        // particulars view is index 1.
        dataList.add(VideoDetailView);
        dataList.add(VideoNoticeView);
        dataList.add(VideoChatView);
        dataList.add(video_note);
        dataList.add(video_cache);

        vPager.setAdapter(new ViewPagerAdapter(dataList));
        // With five pages and a limit of 5, every page stays within range of any current page.
        // Pages are therefore kept rather than destroyed while swiping.
        vPager.setOffscreenPageLimit(5);
        if (commentIntent) {
            vPager.setCurrentItem(2, false);
            highlightTab();
        } else {
            vPager.setCurrentItem(0); // initial position
        }

        if (getIntent().getBooleanExtra("isFromVideoActivity", false)) {
            vPager.setCurrentItem(1, false);
            particularsTabText.performClick();
        }
        vPager.addOnPageChangeListener(new PageChangeListener());

        VideoNoticeView.findViewById(R.id.rl_teacher).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When fromapprecommend is set, this click finishes the screen instead of
                        // opening TeacherActivity. Otherwise it needs both teacher and course data
                        // from parseCourseData, and playback is paused before leaving.
                        if (fromTeacher) {
                            finish();
                        } else if (videoTeacherData != null && courseInfo != null) {
                            Intent intent = new Intent(VideoActivity.this, TeacherActivity.class);
                            intent.putExtra("teacherId", videoTeacherData.getTeacherId());
                            intent.putExtra("teacherTag", videoTeacherData.getTeacherTag());
                            intent.putExtra("teacherImg", videoTeacherData.getTeacherImg());
                            intent.putExtra("teacherName", videoTeacherData.getTeacherName());
                            intent.putExtra("teacherAbout", videoTeacherData.getTeacherAbout());
                            if (vodPlayer.isPlaying()) {
                                vodPlayer.pause();
                            }
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 判断当前横屏还是竖屏显示
     *
     * @return true为横屏false为竖屏
     */
    public boolean isLandscape() {
        // Only 90 and 270 count as landscape; 180 is treated as portrait.
        return getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90
                || getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    /**
     * parseCourseData sends its result messages to this handler.
     */
    public Handler getMainHandler() {
        return uiHandler2;
    }

    /**
     * 设置进入全屏
     */
    public void enterFullScreen() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        boolean isClassPadDevice = false;//是否处于平行视界（magic-windows）模式
        String configuration = getResources().getConfiguration().toString();
        // Parallel-window mode is detected only by these markers appearing in the configuration's
        // text form. Other devices never set the flag.
        if (configuration.contains("hw-magic-windows") || configuration.contains("miui-magic-windows")) {
            isClassPadDevice = true;
        }
        // In parallel-window mode at rotation 0, a fixed landscape is requested instead of sensor
        // landscape.
        if (isClassPadDevice && (rotation == Surface.ROTATION_0)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        backButton.setVisibility(View.GONE);
        fullscreenButton2.setVisibility(View.VISIBLE);
        mTextTitle.setVisibility(View.GONE);
        mTextTitle2.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        sideBar.setVisibility(View.INVISIBLE);
        fullscreenButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        clockText.setText(formatCurrentTime());
        lineText.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        videoSettingsButton.setVisibility(View.VISIBLE);
        tvButton.setVisibility(View.GONE);
        pipButton.setVisibility(View.GONE);
        previousLessonButton.setVisibility(View.VISIBLE);
        landscapeNextButton.setVisibility(View.VISIBLE);

        // FLAG_FULLSCREEN is set here and cleared in exitFullScreen; the two calls must stay
        // paired.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        SettingSystem = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Message 1 is queued after 3000 ms only when system auto-rotate is on (setting value 1),
        // full screen is allowed, the device is not in parallel-window mode and the display is not
        // at rotation 0.
        if (SettingSystem == 1 && !cantFullScreen && !isClassPadDevice && (rotation != Surface.ROTATION_0)) {
            dataHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }//enterFullScreen

    /**
     * 返回退出全屏
     */
    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        backButton.setVisibility(View.VISIBLE);
        fullscreenButton2.setVisibility(View.GONE);
        sideBar.setVisibility(View.VISIBLE);
        mTextTitle.setVisibility(View.VISIBLE);
        mTextTitle2.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        lineText.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        loadingBar2.setVisibility(View.GONE);
        videoSettingsButton.setVisibility(View.GONE);
        tvButton.setVisibility(View.VISIBLE);
        pipButton.setVisibility(View.VISIBLE);
        previousLessonButton.setVisibility(View.GONE);
        landscapeNextButton.setVisibility(View.GONE);
        leftLayer.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        loadingBar2.setVisibility(View.GONE);
        // Portrait rendering always uses RENDER_MODE_ADJUST_RESOLUTION, whatever mode was set in
        // full screen.
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        orientationHelper.hidePopup();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//退出全屏
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;
        // The ratio is computed after the orientation request, so a screen still reported as
        // landscape takes the width-more-than-height path below.
        float wh = screen_width * 1.0f / screen_height;
        boolean isWidthMoreHeight = wh > 1f;

        if (isWideScreen()) {
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, 400)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));

        } else {
            // Portrait height is taken as 9/16 of the screen width and then passed through dpToPx2
            // and dpToPx. For example, a width of 1080 gives 1080 * 9 / 16 = 607 after integer
            // division, before conversion.
            int screenPixels = screen_width * 9 / 16;
            int screenDpi = dpToPx2(this, screenPixels);
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, screenDpi)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, screenDpi)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, screenDpi)));

        }
        // This block runs after the wide-screen block and overrides its layout params whenever
        // width exceeds height. For example, 2340 x 1080 gives a ratio of about 2.17, so half the
        // screen height (540) is used instead, and the player view fills its parent.
        if (isWidthMoreHeight) {
            int screenSpi = dpToPx2(this, screen_height / 2);
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, screenSpi)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, screenSpi)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        } else {
            SettingSystem = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            // In portrait, the same delayed message 1 is queued only when auto-rotate is on, full
            // screen is allowed and isDownLoad is false. The setting is read again on each call,
            // so a change made while the screen is open is picked up.
            if (SettingSystem == 1 && !cantFullScreen && !isDownLoad) {
                dataHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }//exitFullScreen

    public void showOneKeyLogin() {
        // This does nothing while isDownLoad is set. Full screen is exited before the login theme
        // is configured.
        if (!isDownLoad) {
            exitFullScreen();
            OneKeyLoginManager.getInstance().setAuthThemeConfig(AppUtils.buildOneKeyLoginConfig(getApplicationContext(), true, loginHandler), null);
            loginByOneKey((Activity) null);
        }
    }

    protected void dismissLoadingDialog() {
        try {
            if (mLoadingDialog != null) {
                // Dismiss is skipped once the activity is finishing or destroyed. The field is
                // cleared in finally even if dismiss throws, so a later call starts from null.
                if (!this.isFinishing() && !this.isDestroyed() && mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = null;
            }
        } catch (Exception ignored) {
        } finally {
            mLoadingDialog = null;
        }
    }

    @Override
    public void fastForward() {
        //快进5秒
        if (vodPlayer.getDuration() > vodPlayer.getCurrentPlaybackTime() + 5.0F) {
            vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() + 5.0F);
        }
    }

    protected void dismissTipDialog() {
        try {
            // Same rule as the loading dialog: dismiss only while the activity is alive, and
            // always clear the field.
            if (!this.isFinishing() && !this.isDestroyed() && mTipsDialog != null && mTipsDialog.isShowing()) {
                mTipsDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            mTipsDialog = null;
        }
    }

    protected void dismissAlertDialog() {
        try {
            if (mAlertDialog != null) {
                // Same rule: dismiss only while the activity is alive, and clear the field
                // whatever happens.
                if (!this.isFinishing() && !this.isDestroyed() && mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;
            }
        } catch (Exception ignored) {
        } finally {
            mAlertDialog = null;
        }
    }

    /**
     * A direction of 1 means next; any other value is handled as previous. Only the first item
     * whose itemId matches is used, and both loops stop once it is handled.
     */
    private void switchVideo(int direction) {
        // commentListLoading is reset before switching so comments for the new item can load.
        commentListLoading = false;
        if (itemId != null && videoTeacheGData != null) {
            boolean isSwitch = false;
            for (int i = 0; i < videoTeacheGData.size(); i++) {
                for (int j = 0; j < videoTeacheGData.get(i).size(); j++) {
                    if (videoTeacheGData.get(i).get(j).getItemId().equals(itemId)) {
                        if (direction == 1) {
                            // Moving forward from the last video of a chapter opens the next
                            // chapter and plays its first video. An empty next chapter is not
                            // skipped; playback stops there and nothing plays.
                            if (j == videoTeacheGData.get(i).size() - 1 && i + 1 < videoTeacheGData.size()) {//点击了下一集且是当前章节的最后一个视频
                                // Groups are expanded only once the list has an adapter, because
                                // expandGroup needs one.
                                if (chapterList != null && chapterList.getExpandableListAdapter() != null) {
                                    chapterList.expandGroup(i + 1);
                                }
                                if (videoTeacheGData.get(i + 1).size() > 0) {
                                    checkNetworkAndPlay(i + 1, 0);
                                } else {
                                    com.hjq.toast.ToastUtils.show("\u6b64\u7ae0\u8282\u6ca1\u6709\u4efb\u4f55\u89c6\u9891");
                                }
                            } else if (j != videoTeacheGData.get(i).size() - 1) {
                                if (chapterList != null && chapterList.getExpandableListAdapter() != null) {
                                    chapterList.expandGroup(i);
                                }
                                checkNetworkAndPlay(i, j + 1);
                            } else {
                                com.hjq.toast.ToastUtils.show("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a\u89c6\u9891");
                            }
                        } else {//点击了上一集
                            // Moving back from the first video of a chapter plays the last video
                            // of the previous chapter. The index is its size minus 1, which is
                            // only used after the size check confirms it is at least 0.
                            if (j == 0 && i - 1 >= 0) {//点击了上一集且是当前章节的第一个视频
                                if (chapterList != null && chapterList.getExpandableListAdapter() != null) {
                                    chapterList.expandGroup(i - 1);
                                }
                                if (videoTeacheGData.get(i - 1).size() > 0) {
                                    checkNetworkAndPlay(i - 1, videoTeacheGData.get(i - 1).size() - 1);
                                } else {
                                    com.hjq.toast.ToastUtils.show("\u6b64\u7ae0\u8282\u6ca1\u6709\u4efb\u4f55\u89c6\u9891");
                                }
                            } else if (j != 0) {
                                if (chapterList != null && chapterList.getExpandableListAdapter() != null) {
                                    chapterList.expandGroup(i);
                                }
                                checkNetworkAndPlay(i, j - 1);
                            } else {
                                com.hjq.toast.ToastUtils.show("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a\u89c6\u9891");
                            }
                        }
                        isSwitch = true;
                        break;
                    }
                }
                if (isSwitch) {
                    break;
                }
            }
        } else if (videoTeacheGData != null) {//传递过来的itemId是null
            if (chapterList != null && chapterList.getExpandableListAdapter() != null) {
                chapterList.expandGroup(0);
            }
        }

        // The header texts are refreshed after every call, even when no matching item was found.
        // Entity getters return the fields stored by parseCourseData, e.g. getLevel holds
        // courseTeacher.
        if (courseInfo != null) {
            courseTitleView.setText(TextHelper.nullToEmpty(courseInfo.getCategory()));
            courseNameView.setText(courseInfo.getLevel());
            courseAboutView.setText(courseInfo.getStartTime());
            descriptionView.setText(courseInfo.getTitle());
            attentionNumberText.setText(courseInfo.getLanguage());
        }
    }

    /**
     * 解析课程
     */
    private void parseCourseData(String jsonData) {
        try {
            String status = JsonUtils.getSucceedStatus(jsonData);

            // These lists are replaced before the status check, so a failed response leaves them
            // empty rather than holding the previous course.
            NoticeData2 = new ArrayList<>();
            videoTeacheGData = new ArrayList<>();
            videoTeacheIData = new ArrayList<>();//实际的课程列表
            if ("1".equals(status)) {
                String courseJson = JsonUtils.getDataString(jsonData, "course");
                JSONObject CourseListResult = new JSONObject(courseJson);

                videoTeacherData = new TeacherInfo();
                videoTeacherData.setTeacherId(JsonUtils.getDataString(jsonData, "teacherId"));
                videoTeacherData.setTeacherImg(JsonUtils.getDataString(jsonData, "teacherImg"));
                videoTeacherData.setTeacherTag(JsonUtils.getDataString(jsonData, "teacherTag"));
                videoTeacherData.setTeacherAbout(JsonUtils.getDataString(jsonData, "teacherProfile"));
                videoTeacherData.setNickname(JsonUtils.getDataString(jsonData, "teacherNickname"));
                org.json.JSONArray recommendCourse = JsonUtils.getDataArray(jsonData, "recommendCourse");//推荐课程
                homerecommendData = new ArrayList<>();
                for (int j2 = 0; j2 < recommendCourse.length(); j2++) {
                    JSONObject item = recommendCourse.getJSONObject(j2);
                    ChapterEntity entity = new ChapterEntity();
                    entity.setTitle(item.getString("recommendCourseId"));
                    entity.setKind(item.getString("recommendCourseImg"));
                    entity.setCode(item.getString("recommendCourseName"));
                    entity.setNote(item.getString("RecommendCourseType"));
                    homerecommendData.add(entity);
                }
                org.json.JSONArray zyMesArray = JsonUtils.getDataArray(jsonData, "zyMes");
                NoticeData3 = new ArrayList<>();
                if (zyMesArray != null) {
                    for (int j2 = 0; j2 < zyMesArray.length(); j2++) {
                        JSONObject item = zyMesArray.getJSONObject(j2);
                        NoticeData3.add(item.getString("zyMesCon"));
                    }
                }

                org.json.JSONArray courseMesArray = JsonUtils.getDataArray(jsonData, "courseMes");
                NoticeData4 = new ArrayList<>();
                if (courseMesArray != null) {
                    for (int j2 = 0; j2 < courseMesArray.length(); j2++) {
                        JSONObject item = courseMesArray.getJSONObject(j2);
                        NoticeData4.add(item.getString("courseMesCon"));
                    }
                }

                // CourseEntity setters hold unrelated JSON fields: courseName goes to category,
                // courseId to price, courseTeacher to level, and so on. Read the values back with
                // the matching getter, not by the setter name.
                courseInfo = new CourseEntity();
                courseInfo.setCategory(CourseListResult.getString("courseName"));
                courseInfo.setTitle(CourseListResult.getString("courseAbout"));
                courseInfo.setPrice(CourseListResult.getString("courseId"));
                courseInfo.setLevel(CourseListResult.getString("courseTeacher"));
                videoTeacherData.setTeacherName(CourseListResult.getString("courseTeacher"));
                courseInfo.setEndTime(CourseListResult.getString("courseViewNum"));
                courseInfo.setStartTime(CourseListResult.getString("courseNum"));
                courseInfo.setLanguage(CourseListResult.getString("courseFocus"));
                courseInfo.setPageCount(CourseListResult.getInt("courseOffLineType"));
                courseInfo.setImageUrl(CourseListResult.getString("coursePubDate"));
                courseInfo.setCover(CourseListResult.getString("courseImg"));
                courseInfo.setAuthor(CourseListResult.getString("ZId"));
                courseInfo.setGrade(CourseListResult.getString("courseRank"));
                courseInfo.setSubject(CourseListResult.getString("courseSoft"));
                courseInfo.setRegion(CourseListResult.getString("courseScope"));
                courseInfo.setStatus(CourseListResult.getString("courseBefore"));
                // courseSC must be an integer string; anything else throws here.
                courseInfo.setPage(Integer.parseInt(JsonUtils.getDataString(jsonData, "courseSC")));
                // courseKey therefore holds the course name.
                courseKey = courseInfo.getCategory();

                // The "list" entry read with index -1 supplies the chapter count through its
                // "length" field. Chapters 0 to length - 1 are then read one by one.
                int length = JsonUtils.getDataObject(jsonData, "list", -1).getInt("length");
                for (int i = 0; i < length; i++) {
                    JSONObject item = JsonUtils.getDataObject(jsonData, "list", i);
                    NoticeEntity entity = new NoticeEntity();
                    entity.setVisible(false);
                    entity.setTitle(item.getString("chapterTitle"));
                    NoticeData2.add(entity);
                    // Each chapter adds one entry to NoticeData2 and one list to videoTeacheGData,
                    // so index i refers to the same chapter in both. videoTeacheIData is the flat
                    // list of all items across chapters.
                    List<ArticleEntity> videoChapterTeacherData = new ArrayList<>();
                    // Items are counted the same way, reading "length" from the entry at index -1
                    // of the chapter's "Item" array.
                    int len = JsonUtils.getObjectArrayItem(item, "Item", -1).getInt("length");
                    for (int j = 0; j < len; j++) {
                        JSONObject jsonObject = JsonUtils.getObjectArrayItem(item, "Item", j);
                        ArticleEntity articleEntity = new ArticleEntity();
                        articleEntity.setTitle(item.getString("chapterTitle"));
                        articleEntity.setSubtitle(jsonObject.getString("itemTitle"));
                        articleEntity.setAuthor(jsonObject.getString("itemId"));
                        articleEntity.setCover(jsonObject.getString("itemType"));
                        articleEntity.setPrice(jsonObject.getString("itemPrice"));
                        articleEntity.setSummary(jsonObject.getString("itemFz"));
                        articleEntity.setIndex(jsonObject.getInt("itemXh"));
                        videoChapterTeacherData.add(articleEntity);
                        videoTeacheIData.add(articleEntity);
                    }
                    videoTeacheGData.add(videoChapterTeacherData);
                }
                // syncLearnRecord runs before message 25 is sent, so it sees the fully built
                // lists.
                syncLearnRecord();
                uiHandler2.sendEmptyMessage(25);
            } else {
                // Any status other than "1" sends message 3 to the main handler, with no data
                // fields parsed.
                getMainHandler().sendEmptyMessage(3);
            }
        } catch (Exception e) {
        }
    }
    private PopupWindow moreMenuView;
    private View menuView;
    private OptionAdapter rateAdapter;
    private XListView commentList2;
    private CacheListFragment chapterFragment;
    private TextView commentLabel;
    private TextView commentCountView2;
    private CachePayFragment catalogFragment;
    private TextView catalogText;
    private NoteDetailFragment listFragment;
    private int progressMode;
    private TextView rateText;
    private int pageNum = 1;
    private int sortOrder = 0;
    float[] rateOptions = new float[]{0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 3.0f};

    private void uploadLearnRecord(int viewTimeSeconds) {
        if (AppUtils.getUserId().equals("")) return;
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("", itemId);
        params.put("ViewTime", DateUtils.dateFormat.format(new Date()));
        params.put("VideoTimePoint", viewTimeSeconds);
        ApiClient.getInstance().postSigned("https://webapi.learnsite.example/LearnRecord/UpdateUserSingleLearnRecord",
                params, null);
    }

    private void restoreVolume(int i) {
        if (i == 1) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume / maxVolume, 0);
                if (isCasting) {
                    castController.setVolume(currentVolume);
                }
            } catch (Exception ignored) {
            }
            scheduleHideDelayed();
        }
    }

    public void setVideoUrl(String channelId) {
        pendingItemId = channelId;
    }

    private void applyBrightness(int i) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = this.brightnessSeekBar.getProgress() / 255.0f;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void rewind() {
        //快退
        if (vodPlayer.getCurrentPlaybackTime() > 5) {
            vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() - 5);
        }
    }

    @Override
    public void pause() {
        vodPlayer.pause();
    }

    @Override
    public void resumePlayback() {
        vodPlayer.resume();
    }

    @Override
    public void onIdle() {
        refreshPlayerNow();
    }

    @Override
    public void showLoginPrompt() {
        com.hjq.toast.ToastUtils.show("请先登录,再进行操作");
        uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOneKeyLogin();
            }
        }, 1000);
    }

    @Override
    public void onLoginRequired() {
        showLoginPrompt();
    }

    private void checkNetworkAndPlay(int i, int i2) {
        isCommentLoading = false;
        int networkType = AppUtils.getNetworkType(VideoActivity.this);
        if (networkType != 0) {
            if (networkType != 1) {
                if (networkType != 2) {
                    if (networkType == 3) {
                        playChapter(i, i2, prefs.getInt("switchingCircuit", 0));
                    }
                } else {
                    playChapter(i, i2, prefs.getInt("switchingCircuit", 0));
                }
            } else if (AppPaths.debugEnabled) {
                playChapter(i, i2, prefs.getInt("switchingCircuit", 0));
            } else {
                materialPayHelper.showConfirm("", getResources().getString(R.string.network_hint), "", "", 1, i, i2);
            }
        } else {
            com.hjq.toast.ToastUtils.show("未开启网络连接");
        }
    }

    private void loadRemarks(String str) {
        if (str == null || str.length() == 0) {
            com.hjq.toast.ToastUtils.show("");
            return;
        }

        if (this.chatView == null) {
            this.atUserIdOne = "";
            this.replyToId = "";
        }
        try {
            Map<String, Object> postParams = new HashMap<>();
            postParams.put("", str);
            postParams.put("OrderBy", orderType);
            postParams.put("CurrentUid", AppUtils.getUserId());
            postParams.put("PageIndex", pageNum);
            ApiClient.getInstance().postSigned("https://webapi.learnsite.example/Remark/QueryRemarks", postParams, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                    ArrayList categoryList = new ArrayList();
                    com.alibaba.fastjson.JSONObject jSONObject = response.getJSONObject("data");
                    TextView textView = commentnum;
                    textView.setText(jSONObject.getString("TotalCount"));
                    JSONArray jSONArray = jSONObject.getJSONArray("Result");
                    if (jSONArray == null || jSONArray.size() == 0) {
                        tipMobileData.setText("当前暂无评论记录\n可在下方评论留言，分享学习经验。");
                        tipMobileData.setVisibility(View.VISIBLE);
                        commentListView.setVisibility(View.INVISIBLE);
                    } else {
                        tipMobileData.setVisibility(View.GONE);
                        commentListView.setVisibility(View.VISIBLE);
                    }
                    for (int i2 = 0; i2 < jSONArray.size(); i2++) {
                        CategoryEntity categoryEntity = new CategoryEntity();
                        com.alibaba.fastjson.JSONObject jSONObject2 = (com.alibaba.fastjson.JSONObject) jSONArray.get(i2);
                        categoryEntity.setRemarkId(jSONObject2.getString("Remarkid"));
                        categoryEntity.setUserName(jSONObject2.getString("UserName"));
                        categoryEntity.setContent(jSONObject2.getString("Content"));
                        categoryEntity.setCreatedDate(jSONObject2.getString("CreatedDate"));
                        categoryEntity.setUserAvatar(jSONObject2.getString("UserAvatar"));
                        categoryEntity.setCurrentUserEndorse(jSONObject2.getBoolean("IsCurrentUserEndorse").booleanValue());
                        categoryEntity.setReplyCount(jSONObject2.getInteger("ReplyCount"));
                        categoryEntity.setEndorseCount(jSONObject2.getInteger("EndorseCount"));
                        categoryEntity.setSetTop(jSONObject2.getBoolean("SetTop").booleanValue());
                        categoryEntity.setMemberId(jSONObject2.getString("MemberId"));
                        categoryEntity.setCustomerService(jSONObject2.getBoolean("IsCustomerSrvice").booleanValue());
                        categoryEntity.setMedalWearing(jSONObject2.getIntValue("MedalWearing"));
                        categoryEntity.setRemarkType(jSONObject2.getIntValue("RemarkType"));
                        List<String> list = new ArrayList<>();
                        Iterator it = jSONObject2.getJSONArray("Images").iterator();
                        while (it.hasNext()) {
                            list.add(((com.alibaba.fastjson.JSONObject) it.next()).getString("FilePath"));
                        }
                        categoryEntity.setImages(list);
                        JSONArray jSONArray2 = jSONObject2.getJSONArray("Replys");
                        ArrayList<CategoryEntity> arrayList = new ArrayList<>();
                        for (int i3 = 0; i3 < jSONArray2.size(); i3++) {
                            CategoryEntity categoryEntity2 = new CategoryEntity();
                            com.alibaba.fastjson.JSONObject jSONObject3 = (com.alibaba.fastjson.JSONObject) jSONArray2.get(i3);
                            categoryEntity2.setRemarkId(jSONObject3.getString("RemarkidR"));
                            categoryEntity2.setUserName(jSONObject3.getString("UserNameR"));
                            categoryEntity2.setContent(jSONObject3.getString("ContentR"));
                            categoryEntity2.setCreatedDate(jSONObject3.getString("CreatedDateR"));
                            categoryEntity2.setUserAvatar(jSONObject3.getString("UserAvatarR"));
                            categoryEntity2.setAtUserName(jSONObject3.getString("AtUserNameR"));
                            categoryEntity2.setCustomerService(jSONObject3.getBoolean("IsCustomerSrvice").booleanValue());
                            categoryEntity2.setMemberId(jSONObject3.getString("MemberIdR"));
                            categoryEntity2.setRemarkType(jSONObject3.getIntValue("RemarkTypeR"));
                            List<String> list2 = new ArrayList<>();
                            Iterator it2 = jSONObject3.getJSONArray("ImagesR").iterator();
                            while (it2.hasNext()) {
                                list2.add(((com.alibaba.fastjson.JSONObject) it2.next()).getString("FilePath"));
                            }
                            categoryEntity2.setImages(list2);
                            arrayList.add(categoryEntity2);
                        }
                        categoryEntity.setReplies(arrayList);
                        categoryList.add(categoryEntity);
                    }
                    result.addAll(categoryList);
                    if (pageNum < jSONObject.getInteger("PageCount")) {
                        commentListView.setPullLoadEnable(true);
                    } else {
                        commentListView.setPullLoadEnable(false);
                    }
                    if (adapter != null) {
                        if (videoTeacherData.getName() != null) {
                            adapter.setOwnerName(videoTeacherData.getName());
                        }
                        adapter.setComments(result);
                    }
                }

                @Override
                public void onError(String message) {
                    if (pageNum > 1) {
                        pageNum -= 1;
                    }
                    com.hjq.toast.ToastUtils.show(message);

                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        ArrayList<CategoryEntity> arrayList = result;
        if (arrayList != null && arrayList.size() > 0) {
            result.clear();
            if (result != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadRemarks(itemId);
    }

    @Override
    public void onLikeClick(String remarkId) {
        changeEndorse(remarkId);
    }

    public String formatTime(int seconds) {
        if (seconds <= 0 || seconds >= 24 * 60 * 60) {
            return "00:00";
        }
        int remainS = seconds % 60;
        int remainM = (seconds / 60) % 60;
        int remainH = (seconds / 3600);
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        if (remainH > 0) return formatter.format("", remainH, remainM, remainS).toString();
        else return formatter.format("", remainM, remainS).toString();
    }

    private void handleTagInfo(String str) {
        String succeedStatus = JsonUtils.getSucceedStatus(str);
        if (succeedStatus != null) {
            if (succeedStatus.equals("1")) {
                String string2 = JsonUtils.getString2(str, "");
                String string3 = JsonUtils.getString2(str, "");
                attentionNumberText.setText(string2);
                cancelFocus(string3.toString().trim().split("\\|"));
            } else {
                cancelFocus(new String[]{"0", courseInfo.getPrice()});
            }
        } else {
            cancelFocus(new String[]{"0", courseInfo.getPrice()});
        }
    }

    private void handleNumTag(String str) {
        if (JsonUtils.getSucceedStatus(str).equals("1")) {
            String string2 = JsonUtils.getDataString(str, "num");
            String string3 = JsonUtils.getDataString(str, "tag");
            attentionNumberText.setText(string2);
            addFocusOnCourse(string3.trim().split("\\|"));
        }
    }

    private void oneKeyLogin(String token) {
        token = JSON.parseObject(token).getString("token");
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("SdkToken", token);
        postParams.put("DeviceName", Build.BRAND + Build.MODEL);
        postParams.put("Sign", AppUtils.md5Lower(token + AppUtils.getVersionName() + ""));
        postParams.put("DeviceCode", "");
        postParams.put("", AppUtils.getVersionName());

        final KProgressHUD progressHud = KProgressHUD.create(VideoActivity.this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在登录,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().postSigned("https://www.learnsite.example/login/api/AppOneKeyLogin/OneKeyLogin",
                postParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressHud != null && progressHud.isShowing()) {
                        progressHud.dismiss();
                    }
                }
                com.alibaba.fastjson.JSONObject userData = response.getJSONObject("userInfo");
                User user = new User();
                user.setUserId(userData.getString("UserId"));
                user.setUserName(userData.getString("UserName"));
                user.setUserHead(userData.getString("UserAvatar"));
                user.setUserPhone(userData.getString("UserPhone"));
                user.setUserEmail(userData.getString("UserEmail"));
                user.setUserType(userData.getString("UserType"));
                user.setUserQQ(userData.getBoolean("UserQQ") ? "1" : "0");
                user.setUserWB(userData.getBoolean("UserWB") ? "1" : "0");
                user.setUserWX(userData.getBoolean("UserWX") ? "1" : "0");
                user.setUserVnum(userData.getString(""));
                user.setUserPw(userData.getString("UserPW").toLowerCase());

                AppUtils.saveAppTpw(userData.getString(""));
                AppUtils.saveCurrentUser(user);

                prefs.edit().putString("LastSignDay", "").apply();
                App.getInstance().setAlias(user.getUserId());
                App.getInstance().updateCourseTags(user.getUserId(), true);

                com.hjq.toast.ToastUtils.show("");
                if (AppUtils.sharedConfig != null) {
                    AppUtils.sharedConfig.onLoginResult(true);
                    AppUtils.sharedConfig = null;
                }

                if (noteFragment != null) {
                    noteFragment.refreshLoginState();
                    noteFragment.loadNotes(courseId, itemId);
                } else {
                    showNoteFragment();
                }
                AppUtils.requestExpertInfo();
                if (userData.getBoolean("IsNewUser")) {
                    Intent intent = new Intent(VideoActivity.this, FirstRegActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String message) {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressHud != null && progressHud.isShowing()) {
                        progressHud.dismiss();
                    }
                }
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    private final int dpToPx2(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

    public void showNoteFragment(String notes) {
        if (courseInfo == null) return;
        try {
            if (fragmentManager == null) return;
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle arg = new Bundle();
            arg.putString("courseId", courseInfo.getPrice());
            arg.putString("videoTitle", mTextTitle.getText().toString());
            arg.putString("itemId", itemId);
            if (notes.equals("update")) {
                if (!vodPlayer.isPlaying()) {
                    togglePlayPause(playButton, fullPlayButton);
                }
                fragmentTransaction.remove(noteFragment);
                noteFragment = null;
                noteFragment = new NoteListFragment();
                noteFragment.setArguments(arg);
                FragmentTransaction s = fragmentTransaction;
                s.add(R.id.framelayout_note, noteFragment);
                s.commit();
                fragmentTransaction.show(noteFragment);
            } else if (notes.equals("keep")) {
                if (!vodPlayer.isPlaying()) {
                    togglePlayPause(playButton, fullPlayButton);
                }
                fragmentTransaction.hide(listFragment);
                FragmentTransaction s = fragmentTransaction;
                s.show(noteFragment);
                s.commit();
            } else {
                if (notes.equals("")) {
                    int time = (int) vodPlayer.getCurrentPlaybackTime();
                    arg.putInt("timePoint", time);
                }
                fragmentTransaction.hide(noteFragment);
                if (listFragment != null) {
                    fragmentTransaction.remove(listFragment);
                }
                listFragment = null;
                listFragment = new NoteDetailFragment();
                arg.putString("noteId", notes);
                listFragment.setArguments(arg);
                FragmentTransaction s = fragmentTransaction;
                s.add(R.id.framelayout_note, listFragment);
                s.commit();
                fragmentTransaction.show(listFragment);
            }
        } catch (Exception ignored) {

        }
    }

    private void showPersonFragment(String result) {
        reloadUserData();
        if (currentUser == null) {
            showCacheFragment();
            return;
        }
        if (video_cache != null && catalogFragment == null) {
            PersonPar info = new PersonPar();
            info.setUserId(currentUser.getUserId());
            info.setUserName(currentUser.getUserName());
            info.setUserEmail(currentUser.getUserEmail());
            info.setUserType(currentUser.getUserType());
            info.setUserVnum(currentUser.getUserVnum());

            fragmentTransaction = fragmentManager.beginTransaction();
            catalogFragment = new CachePayFragment();
            Bundle arg = new Bundle();
            arg.putParcelable("personPar", info);
            arg.putString("courseName", courseInfo.getCategory());
            arg.putString("courseId", courseInfo.getPrice());
            arg.putString("courseNum", courseInfo.getStartTime());
            arg.putString("jsonResult", result);
            catalogFragment.setArguments(arg);
            FragmentTransaction s = fragmentTransaction;
            s.replace(video_cache.findViewById(R.id.framelayout_cache).getId(), catalogFragment);
            s.commitAllowingStateLoss();
        }
    }

    private void showCourseInfoFragment(String result) {
        if (video_cache != null) {
            if (chapterFragment == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
                chapterFragment = new CacheListFragment();
                Bundle arg = new Bundle();
                arg.putString("courseTitle", courseInfo.getCategory());
                arg.putString("courseId", courseInfo.getPrice());
                arg.putString("jsonResult", result);
                chapterFragment.setArguments(arg);
                FragmentTransaction s = fragmentTransaction;
                s.replace(video_cache.findViewById(R.id.framelayout_cache).getId(), chapterFragment);
                s.commitAllowingStateLoss();
            }
        }
    }

    private void showRatePopup(Context context) {
        menuView = LayoutInflater.from(context).inflate(R.layout.view_multiple, null);
        final ArrayList<String> rateLabels = new ArrayList<>();
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        moreMenuView = new PopupWindow(menuView, dpToPx(this, 200.0f), -1, true);
        ListView rateList = (ListView) menuView.findViewById(R.id.lv);
        rateAdapter = new OptionAdapter(this, rateLabels);
        rateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rateAdapter.setSelectedIndex(position);
                elapsedText.setText(rateLabels.get(position));
                playbackRate = rateOptions[position];
                vodPlayer.setRate(rateOptions[position]);
                rateIndex = position;
            }
        });
        rateList.setAdapter(rateAdapter);
        rateAdapter.setSelectedIndex(rateIndex);
        moreMenuView.setTouchable(true);
        moreMenuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        // bottom-right corner of the speed label
        moreMenuView.showAtLocation(elapsedText, 85, 0, 0);
    }

    private void changePlaySpeed(int index) {
        rateIndex = index;
        playbackRate = rateOptions[index];
        vodPlayer.setRate(rateOptions[index]);
    }
    private NoDeviceIdFragment cacheFragment2;
    private float scaleFactor;
    private boolean isDeleteMode;

    private void updateSeekProgress(final int pos, int duration) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.000");// 格式化小数
            double durationNew = progressSeekBar.getMax() / 1.0;
            // A seekbar max of 0 reuses the last non-zero duration, so the offset keeps a non-zero
            // divisor once one has been seen.
            if (durationNew != 0) {
                lastDuration = durationNew;
            } else {
                durationNew = lastDuration;
            }
            // Byte offset of the play position, assuming bytes spread evenly over the seekbar
            // range. pos * fileLength is computed in long, so large files do not overflow int.
            String percentText =
                    decimalFormat.format(pos * fileLength / (durationNew)); // 返回的是String类型的
            double cachedBytes;
            double divisor;
            // Bytes cached past the play offset, minus a 200,000-byte margin, are taken over a
            // 150,000-byte window; short of the margin, the whole cache is taken over the offset
            // plus the margin. Example: fileLength 10,000,000, seekbar max 1000 and pos 100 give
            // an offset of 1,000,000, and a 1,300,000-byte cache gives 100,000 / 150,000 = 66%.
            if (cacheFile.length() > (long) Double.parseDouble(percentText) + 200000L) {
                cachedBytes = cacheFile.length() - (long) Double.parseDouble(percentText) - 200000L;
                divisor = 150000.0;
            } else {
                cachedBytes = cacheFile.length();
                divisor = Double.parseDouble(percentText) + 200000.0;
            }
            long percent = (long) (cachedBytes / divisor * 100.0); // 缓存百分比
            // A fileLength of 0 means the size is unknown, and nothing is shown until it is set.
            if (fileLength != 0) {
                // No cache progress is shown while the player is idle.
                if (playerState != PlayerState.PLAYER_IDLE) {
                    if (percent <= 0) {
                        percent = 0;
                    } else if (percent >= 100) {
                        percent = 99; // 缓存进度大于100 显示到99%
                    }
                    cacheProgressText.setText(percent + "%");
                    // Buffering starts when 200,000 bytes or fewer are cached ahead, it is not
                    // already buffering, and the cache is not within 100,000 bytes of the full
                    // file.
                    if ((cacheFile.length() - (long) Double.parseDouble(percentText)) <= 200000L
                            && !bufferingFlag
                            && cacheFile.length() < (fileLength - 100000L)) {
                        percent =
                                (long)
                                (cacheFile.length()
                                        / (Double.parseDouble(percentText) + 200000.0)
                                        * 100.0); // 缓存百分比
                        if (percent <= 0) {
                            percent = 0;
                        } else if (percent >= 100) { // 缓存进度大于100 显示到99%
                            percent = 99;
                        }
                        cacheProgressText.setText(percent + "%");
                        progressBar.setVisibility(View.VISIBLE);
                        cacheProgressText.setVisibility(View.VISIBLE);
                        bufferingFlag = true;
                    }
                    // Buffering ends at 250,000 bytes ahead or a complete file. The 50,000-byte
                    // gap between the start and end thresholds keeps the indicator from flickering
                    // on and off.
                    if (cacheFile.length() >= fileLength
                            || (cacheFile.length() - (long) Double.parseDouble(percentText) >= 250000L)) {
                        if (bufferingFlag) {
                            progressBar.setVisibility(View.GONE);
                            cacheProgressText.setVisibility(View.GONE);
                            bufferingFlag = false;

                            vodPlayer.resume();
                            // The seek back to pos runs 500 ms after resume. If the activity is
                            // finishing by then, playback is paused again.
                            uiHandler2.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            vodPlayer.seek(pos);
                                            if (isFinishing()) {
                                                vodPlayer.pause();
                                            }
                                        }
                                    },
                            500);
                        }
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }
    private boolean isReady;
    /**
     * Last non-zero seekbar max, used when the max reads 0.
     */
    private double lastDuration = 0;
    /**
     * True while the buffering indicator is up. It is set and cleared in updateSeekProgress.
     */
    private boolean bufferingFlag = false;
    private TextView bottomHintText;
    private int lessonIndex = 0;
    /**
     * Zero means the current file's size is not known yet.
     */
    private long fileLength = 0L;
    private int noteAction;
    private boolean isFinishing;
    private Handler quickHandler;

    private void saveSwitchingCircuit2(int type) {
        switch (type) {
            case 0:
                prefsEditor.putInt("switchingCircuit", 1).commit();
                break;
            case 1:
                prefsEditor.putInt("switchingCircuit", 2).commit();
                break;
            case 2:
                prefsEditor.putInt("switchingCircuit", 3).commit();
                break;
            case 3:
                prefsEditor.putInt("switchingCircuit", 4).commit();
                break;
            case 4:
                prefsEditor.putInt("switchingCircuit", 5).commit();
                break;
        }
        checkNetworkAndPlay(chapterIndex, lessonIndex);

    }

    @Override
    public void onStop2() {
        // 创建和设置CacheFragment
        if (cacheFragment2 == null) {
            // The fragment is created once and reused on later calls.
            cacheFragment2 = new NoDeviceIdFragment();
        }
        if (video_cache != null) {
            // The transaction is posted to this thread's looper, so it runs after the current call
            // returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(video_cache.findViewById(R.id.framelayout_cache).getId(), cacheFragment2);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void onStartMessage(String msg) {
        showCourseInfoFragment(msg);
    }

    @Override
    public void onStart2() {
        // courseInfo must be set before this runs.
        Intent intent = new Intent(this, OfflineDownloadActivity.class);
        intent.putExtra("courseTitle", courseInfo.getCategory());
        startActivity(intent);
    }

    private void showNotePopup(Context context) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("网络连接失败");
            return;
        }

        // notePageIndex counts note pages. Opening the popup starts again at page 1, and each
        // load-more adds one.
        notePageIndex = 1;
        if (notes != null && notes.size() > 0) {
            notes.clear();
        }
        // 创建注释布局的PopupWindow对象
        LayoutInflater layoutInflater = getLayoutInflater();
        fullNoteView = layoutInflater.from(context).inflate(R.layout.view_video_full_note, null);
        noteListView = fullNoteView.findViewById(R.id.ll_note_list);
        noteAdapter = new OfflineNoteAdapter(this, notes);
        noteAdapter.setHandler(noteHandler);
        noteListView.setAdapter(noteAdapter);
        noteListView.setPullRefreshEnable(false);
        noteListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                reloadNotes();
            }

            @Override
            public void onLoadMore() {
                notePageIndex += 1;
                loadCourseNotes();
                // The footer spinner is stopped after 1.5 s whether or not the page has arrived.
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        noteListView.stopLoadMore();
                                    }
                                },
                                1500);
            }


        });
        noteListView.setPullLoadEnable(false);
        TextView timeText = fullNoteView.findViewById(R.id.tv_offline_note_order_chapter);
        TextView lessonText = fullNoteView.findViewById(R.id.tv_offline_note_order_time);
        // Right after the clear above, a non-null list is always empty here, so the no-data view
        // starts visible.
        if (notes.size() > 0) {
            fullNoteView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        } else {
            fullNoteView.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
        }
        fullNoteView.findViewById(R.id.iv_add_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleteMode = true;

                // Pausing through the play button keeps its icon and state in step with the
                // player.
                if (vodPlayer.isPlaying()) {
                    playButton.performClick();
                }
                AddNoteDialog dialog = new AddNoteDialog(VideoActivity.this, "", 0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                dialog.show();
            }
        });
        // The view held as totalTimeText2 is the chapter-order tab and sets groupByType 1. lessonText is
        // the time-order tab and sets 0.
        timeText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeText.setTextColor(getResources().getColor(R.color.send_btn_bg));
                        lessonText.setTextColor(getResources().getColor(R.color.white));
                        groupByType = 1;
                        reloadNotes();
                    }
                });
        lessonText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lessonText.setTextColor(getResources().getColor(R.color.send_btn_bg));
                        timeText.setTextColor(getResources().getColor(R.color.white));
                        groupByType = 0;
                        reloadNotes();
                    }
                });
        noteListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PlayerConfigEntity noteItem = (PlayerConfigEntity) parent.getItemAtPosition(position);
                        // Taps on a note are ignored while offline.
                        if (AppUtils.getNetworkType(VideoActivity.this) > 0) {
                            loadNote(noteItem.getStartIndex());
                        }
                    }
                });
        // The popup is 400 dp wide, full height and focusable, with a background set so outside
        // touches dismiss it. The anchor only supplies the window, and the popup is pinned
        // bottom-right.
        notePopup =
                new PopupWindow(
                        fullNoteView, dpToPx(VideoActivity.this, 400), ViewGroup.LayoutParams.MATCH_PARENT, true);
        notePopup.setTouchable(true); // 设置PopupWindow可触摸
        notePopup.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.bg_video_lines));
        notePopup.showAtLocation(noteTabText, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        loadCourseNotes();
    }

    //修改笔记
    private void editNote(PlayerConfigEntity noteItem) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        final KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在保存,请稍后...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        // The progress HUD is shown only on a live activity, and on reply it is dismissed only if
        // the activity is still alive.
        if (!isFinishing()) {
            hud.show();
        }
        String url = "https://api.example/CourseNote/EditCourseNote";
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        // The note id is sent from getStartIndex and the type from getEndIndex.
        params.put("NoteType", noteItem.getEndIndex().toString());
        params.put("NoteContent", noteItem.getHint());
        params.put("Nid", "" + noteItem.getStartIndex());
        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                if (!isFinishing() && !isDestroyed()) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                }
                com.hjq.toast.ToastUtils.show("修改成功");
                // Success refreshes both the popup list and the note fragment.
                reloadNotes();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String message) {
                com.hjq.toast.ToastUtils.show(message);
                if (!isFinishing() && !isDestroyed()) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Same storage for the five line buttons. An unknown view id still triggers the replay.
     */
    private void selectCircuit(int viewId) {
        switch (viewId) {
            case R.id.rButon_channel_lines_1:
                prefsEditor.putInt("switchingCircuit", 1).commit();
                break;
            case R.id.rButon_channel_lines_2:
                prefsEditor.putInt("switchingCircuit", 2).commit();
                break;
            case R.id.rButon_channel_lines_3:
                prefsEditor.putInt("switchingCircuit", 3).commit();
                break;
            case R.id.rButon_channel_lines_4:
                prefsEditor.putInt("switchingCircuit", 4).commit();
                break;
            case R.id.rButon_channel_lines_5:
                prefsEditor.putInt("switchingCircuit", 5).commit();
                break;
        }
        checkNetworkAndPlay(chapterIndex, lessonIndex);


    }

    public void setZoom(float newScale) {
        pendingSeekPos = newScale;
    }

    /**
     * viewTop is in window coordinates while event.getY() is relative to the view that received
     * the event. The comparison holds only when both share the window origin, and a touch exactly
     * on the top edge counts as above.
     */
    private boolean isTouchAboveView(View view, MotionEvent event) {
        if (view != null) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int viewTop = location[1];
            int viewHeight = view.getHeight();
            int viewWidth = view.getWidth();

            // 获取触摸事件的Y坐标
            float touchY = event.getY();

            // 触摸点不在控件顶部以下时返回true
            return !(touchY > viewTop);
        }

        return false;
    }

    /**
     * ids must hold at least two entries, and only ids[1] is used.
     */
    private void cancelFocus(String[] ids) {
        // 获取要删除的数据的ID
        String id = ids[1];
        // Nothing happens when the course has no price.
        if (courseInfo.getPrice() == null) {
            return;
        }
        if (id != null) {
            resetLocalDb();
            String[] deleteIds = new String[1];
            deleteIds[0] = id;
            Cursor cursor = dbHelper.queryByString("focus_on_msg", "courseId", id);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                cursor.getString(cursor.getColumnIndex("professionalId"));
            }
            // 删除关注记录
            long result = dbHelper.deleteWhereClause("focus_on_msg", "courseId", deleteIds);
            if (result > 0) {
                focusInfo.setVisibility(View.VISIBLE);
                focusInfo.setText("取消关注成功");
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusInfo.setVisibility(View.GONE);
                    }
                }, 1500);
                // The course id is also removed as a push tag and from App.getTags().
                MobPush.deleteTags(new String[]{id});
                if (App.getTags().contains(id)) {
                    App.getTags().remove(id);
                }
                // The count text must parse as an integer, and it never drops below 0.
                int value1 = Integer.parseInt(attentionNumberText.getText().toString().trim());
                if (value1 > 0) {
                    value1 -= 1;
                }
                attentionNumberText.setText(value1 + "");
            } else {
                com.hjq.toast.ToastUtils.show("取消关注失败");
            }
            cursor.close();
        }
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request is made.
        pageNum += 1;
        loadRemarks(itemId);
    }

    private void changeEndorse(String commentId) {
        try {
            Map<String, String> getParams = new HashMap<>();
            getParams.put("Rid", commentId);
            getParams.put("Uid", AppUtils.getUserId());
            ApiClient.getInstance()
                    .postSigned(
                            "https://api.example/Remark/ChangeEndorse",
                            getParams,
                            new ApiClient.ResultCallback() {
                                @Override
                                public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                                    for (CategoryEntity entity : result) {
                                        if (entity.getId().equals(commentId)) {
                                            // "ADD" in ActionFeedback marks the comment as
                                            // endorsed. EndorseCount replaces the stored count on
                                            // every comment with this id.
                                            entity.setExpanded(
                                                    response.getString("ActionFeedback").equals("ADD") ? true : false);
                                            entity.setPriority(response.getInteger("EndorseCount"));
                                        }
                                    }
                                    adapter.setComments(result);
                                }

                                @Override
                                public void onError(String message) {
                                    com.hjq.toast.ToastUtils.show(message);
                                }
                            });
        } catch (Exception e) {
        }
    }

    /**
     * Scale is multiplied onto the current value, so factors compound across gesture events.
     */
    public void scaleFrame(float scaleFactor, float focusX, float focusY) {
        videoView.setScaleX(videoView.getScaleX() * scaleFactor);
        videoView.setScaleY(videoView.getScaleY() * scaleFactor);

        // Store the original position of the FrameLayout
        float originalY = videoView.getY() + videoView.getHeight() / 2;
        float originalX = videoView.getX() + videoView.getWidth() / 2;
        // Calculate the position to center the FrameLayout at the zoom point
        float scaleDiffX = (1 - scaleFactor) * (focusX - originalX);
        float scaleDiffY = (1 - scaleFactor) * (focusY - originalY);
        videoView.setX(originalX + scaleDiffX - videoView.getWidth() / 2);
        videoView.setY(originalY + scaleDiffY - videoView.getHeight() / 2);
    }

    private void deleteNote(PlayerConfigEntity noteItem) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        Integer nid = noteItem.getStartIndex();
        String ids = nid.toString();
        String url = "https://api.example/CourseNote/DeleteCourseNote";
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Ids", ids);
        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                // The note is removed locally only after the server confirms.
                notes.remove(noteItem);
                noteAdapter.notifyDataSetChanged();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String message) {
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    /**
     * There is no bounds clamp, so the view can be dragged off screen.
     */
    private void translateFrame(float distanceX, float distanceY) {
        // Translate the FrameLayout by the distance moved
        videoView.setX(videoView.getX() + distanceX);
        videoView.setY(videoView.getY() + distanceY);
    }

    private void playChapter(int chapterIndex1, int lessonIndex1, int second) {
        // The indices are stored before any early return. A later replay of chapterIndex and
        // lessonIndex therefore targets the last request, even when this call stops at a guard.
        chapterIndex = chapterIndex1;
        lessonIndex = lessonIndex1;
        // isReady blocks re-entry for 600 ms after a login prompt or access check starts, so
        // repeated taps do not start them twice.
        if (isReady) {
            return;
        }
        // Returns quietly when the chapter list is missing, or the chapter is out of range or
        // empty.
        if (videoTeacheGData == null
                || videoTeacheGData.size() == 0
                || chapterIndex >= videoTeacheGData.size()
                || videoTeacheGData.get(chapterIndex) == null
                || videoTeacheGData.get(chapterIndex).size() == 0) {
            return;
        }
        // Pauses through the shared toggle so both play buttons change state together.
        if (vodPlayer.isPlaying()) {
            final ImageButton[] buttons = new ImageButton[]{playButton, fullPlayButton};
            togglePlayPause(buttons);
        }
        ArticleEntity articleEntity = videoTeacheGData.get(chapterIndex).get(lessonIndex);
        resetLocalDb();
        currentUser = AppUtils.getCurrentUser();
        // Zero marks the new file's length as unknown, so updateSeekProgress does not work from
        // the previous file's size.
        fileLength = 0;
        // Cover "1" is tested before the login check, so these lessons play without a signed-in
        // user, and any active cast is stopped.
        if (articleEntity.getCover().equals("1")) {
            vodPlayer.stopPlay(true);
            playVideo(chapterIndex1, lessonIndex1, false, second);
            if (isCasting) {
                castController.stop();
            }
            getMainHandler().sendEmptyMessage(4);
        } else if (currentUser == null) {
            isReady = true;
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    isReady = false;
                                }
                            },
                            600);
            //先记录状态
            AppUtils.sharedConfig = new PlayCheckCallback(this, articleEntity, chapterIndex1, lessonIndex1, second);
            showOneKeyLogin();
        } else if (articleEntity.getCover().equals("3")) {
            isReady = true;
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    isReady = false;
                                }
                            },
                            600);
            // An open access dialog is closed before the new check, and only while the activity is
            // alive.
            if (!isFinishing() && !isDestroyed()) {
                if (chatDataCache != null && chatDataCache.isShowing()) {
                    chatDataCache.dismiss();
                }
            }
            chatDataCache.requestPurchase(articleEntity, currentUser,
                    new PayCallback(this, chapterIndex1, lessonIndex1, second, articleEntity));
        } else {
            vodPlayer.stopPlay(true);
            playVideo(chapterIndex1, lessonIndex1, false, second);
            getMainHandler().sendEmptyMessage(4);
        }
    }

    @Override
    public void onReplyButtonClick(CategoryEntity comments) {
        // With chatView present, only an @ mention is inserted. Otherwise the reply prefix is used
        // and the comment id is saved as atUserIdOne.
        if (chatView != null) { // 聊天输入框
            chatView.setReplyHint("@" + comments.getName());
        } else {
            chat_bottom_view.setReplyHint("回复: " + comments.getName());
            atUserIdOne = comments.getId();
        }
        // atUserId keeps its earlier value when the comment has no icon URL.
        if (comments.getIconUrl() != null) {
            atUserId = comments.getIconUrl();
        }
    }
	protected Dialog progressDialog;
	protected ProgressBar brightnessBar;
	private PopupWindow linePopup;
	private View linePopupView;
	private OptionAdapter lineAdapter;
	private Button controlButton;
	private ListView lineListView;
	private VerticalSeekBar verticalSeekBar;
	private View replayView;
	private boolean isCastPaused = false;
	private String ipAddress = "";
	private boolean isUserPaused;

	/**
	 * The dialog is built once and reused. Later calls only show it and update the bar with the
	 * given value.
	 */
	protected void adjustBrightness(float mGestureDownBrightness) {
		if (progressDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.video_brightness, null);
			if (view.findViewById(R.id.video_brightness_progressbar) instanceof ProgressBar) {
				brightnessBar = (ProgressBar) view
						.findViewById(R.id.video_brightness_progressbar);
				brightnessBar.setProgress(brightness);
				if (brightnessDrawable != null) {
					brightnessBar.setProgressDrawable(brightnessDrawable);
				}
			}
			progressDialog = new Dialog(this,
					R.style.video_style_dialog_progress);
			progressDialog.setContentView(view);
			progressDialog.getWindow().addFlags(0);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progressDialog.getWindow().setLayout(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The dialog window takes the video view's width, height and horizontal screen
			// position, so it covers the video.
			WindowManager.LayoutParams localLayoutParams = progressDialog
					.getWindow().getAttributes();
			localLayoutParams.gravity = 48;
			localLayoutParams.width = this.videoView.getWidth();
			localLayoutParams.height = this.videoView.getHeight();
			int[] arrayOfInt = new int[2];
			this.videoView.getLocationOnScreen(arrayOfInt);
			localLayoutParams.x = arrayOfInt[0];
			localLayoutParams.y = 0;
			progressDialog.getWindow().setAttributes(localLayoutParams);
		} 
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		if (brightnessBar != null) {
			brightnessBar.setProgress((int) mGestureDownBrightness);
		}
	}

	void playVideo(int groupPosition, int childPosition, boolean isFree,
                           int currentPosition) {
		// Positions at or past the end of either list are ignored, so a stale index never reaches
		// get().
		if (groupPosition == videoTeacheGData.size()
				|| groupPosition > videoTeacheGData.size()
				|| childPosition == videoTeacheGData.get(groupPosition).size()
				|| childPosition > videoTeacheGData.get(groupPosition).size()) {
			return; 
		}
		final ArticleEntity articleEntity = videoTeacheGData.get(groupPosition)
				.get(childPosition);
		articleEntity.setRank(currentPosition);
		currentChapter = articleEntity;
		// The current stream is stopped before the new lesson's fields and download thread are set
		// up.
		vodPlayer.stopPlay(true);
		itemId = articleEntity.getItemId();
		videoName = articleEntity.getSubtitle2();
		isBackgroundRequested = true;
		if(vPager.getCurrentItem()==2) {
			onRefresh();
		}
		VideoChatView.findViewById(R.id.iv_replay_close).callOnClick();
		String testtest = articleEntity.getSubtitle2().toString().trim();
		Map<Integer, Integer> map222 = new HashMap<>();
		double count = 0.0;
		// Each character is weighted by AppUtils.getCharType: type 1 counts 0.5 and type 2 counts
		// 1. The map records the type at each index so the shortening below can reuse it.
		for (int i = 0, len = testtest.toCharArray().length; i < len - 1; i++) {
			if (AppUtils.charWidth(testtest.toCharArray()[i]) == 1) {
				map222.put(i, 1);
				count = count + 0.5;
			} else if (AppUtils.charWidth(testtest.toCharArray()[i]) == 2) {
				map222.put(i, 2);
				count++;
			}
		}
		// Titles wider than 16 units are shortened to a head and a tail joined by "..."
		String zifu;
		if (count > 16) {
			int start = 0;
			double coun = 0.0;
			for (; start < map222.size(); start++) {
				if (map222.get(start) == 1) {
					coun = coun + 0.5;
				} else if (map222.get(start) == 2) {
					coun++;
				}
				// The break leaves start on the character that reached 12 units, and substring
				// excludes it.
				if (coun >= 12) {
					break;
				}
			}
			zifu = testtest.substring(0, start);

			int f = map222.size() - 1;
			double rr = 0.0;
			for (; f >= 0; f--) {
				if (map222.get(f) == 1) {
					rr = rr + 0.5;
				} else if (map222.get(f) == 2) {
					rr++;
				}
				// Walks back from the end until 2 units are collected. f then points just before
				// the tail.
				if(rr>=2) {
					break;
				}
			}
			zifu+="..."+testtest.substring(f+1);
			
		} else {
			zifu = articleEntity.getSubtitle2();
		}

		if (zifu == null || zifu.length() <= 0) {
			zifu = " ";
		}
		mTextTitle.setText(zifu);
		mTextTitle2.setText(zifu);
		mTextTitle.setTextColor(getResources().getColor(R.color.white));
		
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		  if (isFree) {
			  articleEntity.setFree("1");
		  } else {
			  articleEntity.setFree("0");
		  }
		// Only one cache thread is kept running. Any older one is interrupted before the
		// replacement starts.
		if (downloadTask != null && downloadTask.isAlive())
			downloadTask.interrupt();
		this.downloadTask = new VideoCacheThread("https://appserv.example/video.asp", 0,
				this, false, articleEntity, this.getMainHandler(),currentUser);
		downloadTask.setName("loadvideo");
		downloadTask.start();
		
		// groupIndex and itemIndex may point past the lists if they have changed. They fall back
		// to 0 so that clearing the old selection cannot go out of bounds.
		if (groupIndex > videoTeacheGData.size()
				|| groupIndex == videoTeacheGData.size()) {
			groupIndex = 0;
		}
		if (itemIndex > videoTeacheGData.get(groupIndex).size()
				|| itemIndex == videoTeacheGData.get(groupIndex).size()) {
			itemIndex = 0;
		}
		// The old entry is cleared before the new one is marked, so when both are the same entry
		// it ends up selected.
		ArticleEntity video = videoTeacheGData.get(groupIndex).get(itemIndex);
		video.setSelected(false);
		video.setPlaying(false);
		
		ArticleEntity video2 = videoTeacheGData.get(groupPosition).get(childPosition);
		video2.setSelected(true);
		video2.setPlaying(true);
		groupIndex = groupPosition;
		itemIndex = childPosition;
		chapterAdapter.notifyDataSetChanged();
		articleAdapter.notifyDataSetChanged();
		if (null != noteFragment) {
			noteFragment.setItemId(itemId);
		}
	}

	/**
	 * Any popup already open is dismissed first, so only one line list is shown at a time. Type 1
	 * is 170dp wide and as tall as the video. Other types are 200dp wide and fill the height.
	 */
	private void showLinePopup(final int notePopupType) {
		dismissPopup();
		this.linePopupView = LayoutInflater.from(this).inflate(R.layout.view_multiple, null);
		if (notePopupType == 1) {
			this.linePopup = new PopupWindow(this.linePopupView, dpToPx(this, 170.0f),this.videoView.getHeight(),true);
		} else {
			this.linePopup = new PopupWindow(this.linePopupView,dpToPx(this, 200.0f),ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		
		this.lineListView = (ListView) this.linePopupView.findViewById(R.id.lv); 

		this.lineAdapter = new OptionAdapter(this, this.channelNames);
		
		this.lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen line is saved before currentCircuit changes, and the highlight
				// follows the new value.
				saveSwitchingCircuit2(position);
				currentCircuit = position;
				lineAdapter.setSelectedIndex(currentCircuit);
			}
		});
		
		this.lineListView.setAdapter(this.lineAdapter);

         lineAdapter.setSelectedIndex(currentCircuit);
         
		linePopup.setTouchable(true); 
		this.linePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
		// The popup is shown after 300 ms, and not at all if the activity is finishing by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!VideoActivity.this.isFinishing()) {
					if (notePopupType == 1) {
						linePopup.showAtLocation(VideoActivity.this.videoContainer, 53, 0, 0);
					} else {
						linePopup.showAtLocation(VideoActivity.this.videoContainer, 85, 0, 0);
					}
				}
			}
		}, 300L);
	}

	private void sendRemark(String content,String file) {
		try {
	    	Map<String, Object> paramsMap = new HashMap<>();
	    	paramsMap.put("Vid", itemId);
	    	paramsMap.put("Uid", AppUtils.getUserId());
	    	// A remark counts as a reply (type 1) when it answers a remark or mentions a user.
	    	// BelongId then takes replyToId first and falls back to atUserIdOne.
	    	if (replyToId.length() > 0 || atUserIdOne.length() > 0) {
	    		paramsMap.put("RemarkType", "1");
            }
            else {
            	paramsMap.put("RemarkType", "0");
            }
	    	paramsMap.put("Content", content);
	    	paramsMap.put("BelongId", replyToId.length() > 0 ? replyToId : atUserIdOne);
	    	paramsMap.put("AtUid", atUserId);
	    	if (AppUtils.getLocalIpAddress(this) != null) {
	    		paramsMap.put("IP", AppUtils.getLocalIpAddress(this)); 
            }
	    	// A non-empty ipAddress is put after the device address, so it replaces it.
	    	if (!ipAddress.equals("")) {
	    		paramsMap.put("IP", ipAddress);
            }
	    	if (file.length() > 0) {
	    		paramsMap.put("ImageIds", file);
            }
	    	paramsMap.put("Summary", Build.BRAND + Build.MODEL);
	    	ApiClient.getInstance().postSigned("https://webapi.example/Remark/AddNewRemark", paramsMap, new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(com.alibaba.fastjson.JSONObject json) {
					com.alibaba.fastjson.JSONObject remark = json.getJSONObject("remark");
					boolean states = remark.getBoolean("States");
					if (states) {
						// After a successful post, the reply list restarts from page 1 with an
						// empty list before it reloads.
						if (null != chatView) {
							commentList = new ArrayList<>();
							commentPage = 1;
							chatView.clearInput();
							loadReplies();
						}
						onRefresh();
						
					}
					if (null != chat_bottom_view) {
						chat_bottom_view.clearInput();
					}
					com.hjq.toast.ToastUtils.show(json.getString("msg"));
					AppUtils.requestUserInfo();
				}
				@Override
				public void onError(String errorMessage) {
					com.hjq.toast.ToastUtils.show(errorMessage);
				}
	    	});
		} catch (Exception e) {
		}
	}
	
	private void reportRemark(String rid, Integer isType) {
		try {
	    	Map<String, Object> paramsMap = new HashMap<>();
	    	paramsMap.put("Rid", rid);
	    	paramsMap.put("Uid", AppUtils.getUserId());
	    	paramsMap.put("Reason", isType);
	    	if (AppUtils.getLocalIpAddress(this) != null) {
	    		paramsMap.put("IP", AppUtils.getLocalIpAddress(this)); 
            }
	    	if (!ipAddress.equals("")) {
	    		paramsMap.put("IP", ipAddress);
            }
	    	ApiClient.getInstance().postSigned("https://webapi.example/Remark/ReportRemark", paramsMap, new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(com.alibaba.fastjson.JSONObject json) {
					com.hjq.toast.ToastUtils.show(json.getString("msg"));
				}
				@Override
				public void onError(String errorMessage) {
					com.hjq.toast.ToastUtils.show(errorMessage);
				}
	    	});
		} catch (Exception e) {
		}
	}
	
	private void recordLearning(String itemId,final String courseId, String itemTitle, String courseName) {
		// itemId and courseId must be numeric strings, because both are passed to Integer.parseInt
		// below.
		if (itemId == null || "".equals(itemId) || courseId == null) {
			return;
		}
		resetLocalDb();
		Cursor cursor = this.dbHelper.queryByIntField(progressTable, "itemId",Integer.parseInt(itemId));
		int learningtype = 0;
		String itemTime = DateUtils.dateFormat.format(new Date());
		ContentValues values = new ContentValues();
		String[] sws = new String[] { courseId, };
		// Rows for this course are deleted before the insert, so the table holds at most one
		// progress row per course.
		dbHelper.deleteWhereClause(progressTable, "courseId", sws);
		values.put("itemId", Integer.parseInt(itemId));
		values.put("courseId", Integer.parseInt(courseId));
		values.put("itemTitle", itemTitle);
		values.put("courseName", courseName);
		values.put("itemTime", itemTime);
		// New rows start with learningtype 0. The server callback changes it to 2 once the record
		// is accepted.
		values.put("learningtype", learningtype);
		if (this.courseInfo!= null) {
			values.put("courseCover", this.courseInfo.getCover());
		}
		if (this.courseInfo!= null) {
			values.put("zid", this.courseInfo.getZid());
		}
    	this.dbHelper.insert2(progressTable, "1", values);
		cursor.close();
		// Without a user id the progress is only stored locally.
		if (AppUtils.getUserId().equals("")) {
			return; 
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", AppUtils.getUserId());
		map.put("Vid", itemId);
		map.put("ViewTime",
				DateUtils.dateFormat.format(new Date()));
		ApiClient.getInstance().postSigned("https://webapi.example/LearnRecord/UpdateUserSingleLearnRecord",
				map, new ApiClient.ResultCallback() {
					@Override
					public void onSuccess(com.alibaba.fastjson.JSONObject json) {
						json = json.getJSONObject("learnRecord");
						ContentValues values = new ContentValues();
						values.put("learningtype", 2);
						String[] whereValue = { json.getString("Vid") };
						dbHelper.updateWhere(progressTable, values, "itemId",
								whereValue);
					}

					@Override
					public void onError(String errorMessage) {

					}
				});
	}

	private void shareVideo(String data,String courseName,String itemTitle) {
		String shareMessage = this.getResources().getString(R.string.share_content_1) 
				+ itemTitle + this.getResources().getString(R.string.share_content_2)
				+ courseName + this.getResources().getString(R.string.share_content_3);

		String shareMes = shareMessage;
		String success = JsonUtils.getSucceedStatus(data);
		// The server's share text is used only when the response reports success "1" and the text
		// is non-empty. Otherwise the localized default is used.
		if (success.equals("1")) {
			shareMes = JsonUtils.getDataString(data, "shareMes");
			if (shareMes == null || shareMes.length() <= 0) {
				shareMes = shareMessage;
			}
		} else {
			shareMes = shareMessage;
		}

		Intent textIntent = new Intent(Intent.ACTION_SEND);
		textIntent.setType("text/plain");
		textIntent.putExtra(Intent.EXTRA_TEXT, shareMes);
		startActivity(Intent.createChooser(textIntent, this.getResources()
                .getString(R.string.share_name)));
        AppUtils.reportAppShare();
	}

	private void setButtonIcons(int resId, ImageButton... buttons) {
		for (ImageButton button : buttons) {
			button.setImageResource(resId);
		}
	}

	private void togglePlayPause(ImageButton... buttons) {
		// Nothing happens until a lesson has been chosen.
		if (itemId == null) {
			return; 
		}
		try {
			// While casting, only the cast device is paused or played. isCastPaused holds that
			// state, and the local player is left as it is.
			if (isCasting) {
				 isCastPaused = !isCastPaused;
	               if (isCastPaused) { 
	            	   castController.pause();
	            	   setButtonIcons(R.drawable.player_icon_play, buttons);
	               } else { 
	            	   castController.resume();
	            	   setButtonIcons(R.drawable.player_icon_pause, buttons);
	               }
			} else {
				if (vodPlayer.isPlaying()) {
					setButtonIcons(R.drawable.player_icon_play, buttons);
					// Keep-screen-on is cleared while paused and restored on resume, so the screen
					// can turn off during a pause.
					this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					vodPlayer.pause();
					// isUserPaused records that this pause came from the user.
					isUserPaused = true;
				} else if (vodPlayer != null && playerState != PlayerState.PLAYER_IDLE) {
					setButtonIcons(R.drawable.player_icon_pause, buttons);
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					vodPlayer.resume();
					isUserPaused = false;
				} else {
					setButtonIcons(R.drawable.player_icon_pause, buttons);
					progressHandler.sendEmptyMessage(0);
					uiHandler2.sendEmptyMessage(9);
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onWarning2(String type) {
		showPersonFragment(type);
	}
    private float prevY;
    private float stepY;
    private int brightnessValue;
    private PopupWindow settingsPopup;
    private float curY;
    private int brightnessStep;
    private Timer closeScreenTimer;
    private LinearLayout bottomBar = null;
    /**
     * Starts true so the first ACTION_MOVE resets gestureMode. After that, only an ACTION_UP that
     * passes the 30 px threshold sets it true again.
     */
    private boolean hasMoved = true;
    /**
     * Set to 1 once the sleep timer has dimmed the window to near-zero brightness.
     */
    private int screenDimmed = 0;
    /**
     * An empty string means no reply target. The reply panel's close button puts both ids back to
     * empty.
     */
    private String replyToId = "";
    /**
     * Comment pages are 1-based. Every list reset sets this back to 1.
     */
    private int commentPage = 1;
    /**
     * Index into the seven speed entries of the settings popup, so it must stay within 0..6.
     */
    int rateIndex = 1;
    int seekStartTime;
    int seekTargetTime;
    boolean isTap;
    /**
     * Index into the five line entries of the settings popup, so it must stay within 0..4.
     */
    private int currentCircuit;

    /**
     * Builds a new settings popup each time it is called. Each option's highlight comes from the
     * current field or preference, so the fields alone carry the state between openings.
     */
    private void showVideoSettings(Context mContext) {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.view_video_setting, null);
        // The popup is 300 dp wide and as tall as its parent. It is focusable, so it takes touches
        // until it is dismissed.
        settingsPopup = new PopupWindow(menuView, dpToPx(this, 300), ViewGroup.LayoutParams.MATCH_PARENT, true);

        ImageView tvImage = (ImageView) menuView.findViewById(R.id.iv_video_tv);
        if (isCasting) {
            tvImage.setImageResource(R.drawable.tv_close_btn);
        } else {
            tvImage.setImageResource(R.drawable.tv_button_small);
        }
        tvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping a cast hides the cast overlay, puts both TV icons back, and resumes the
                // local player.
                if (isCasting) {
                    isCasting = false;
                    backgroundLayout.setVisibility(View.GONE);
                    tvButton.setImageResource(R.drawable.tv_button_small);
                    vodPlayer.resume();
                    ((ImageView) v).setImageResource(R.drawable.tv_button_small);
                } else {
                    // Fullscreen is left before the TV link screen opens. Its result comes back
                    // under request code 1000.
                    exitFullScreen();
                    Intent it = new Intent(VideoActivity.this, TvLinkActivity.class);
                    startActivityForResult(it, 1000);
                }
            }
        });

        ImageView backgroundIcon = menuView.findViewById(R.id.iv_background_play);
        TextView backgroundText = menuView.findViewById(R.id.tv_background_play);
        if (backgroundPlayEnabled) {
            backgroundIcon.setImageResource(R.drawable.icon_play_on_backstage);
            backgroundText.setTextColor(Color.parseColor("#13BDFD"));
        }
        menuView.findViewById(R.id.ll_background_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundPlayEnabled = !backgroundPlayEnabled;
                if (backgroundPlayEnabled) {
                    backgroundIcon.setImageResource(R.drawable.icon_play_on_backstage);
                    backgroundText.setTextColor(Color.parseColor("#13BDFD"));
                    // The service is bound only on API 26 and above. isNotificationShown records
                    // the binding so it can be undone later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        isNotificationShown = true;
                        albumArtShown = false;
                        isBackgroundRequested = true;
                        Intent intent = new Intent(getApplicationContext(), MusicService.class);
                        bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
                        uiHandler.sendEmptyMessageDelayed(3, 1000);
                    }
                } else {
                    backgroundIcon.setImageResource(R.drawable.icon_play_backstage);
                    backgroundText.setTextColor(Color.parseColor("#ffffff"));
                    // Unbinding only happens after a bind. The try also covers unbindService
                    // throwing when the connection is no longer bound.
                    if (isNotificationShown) {
                        try {
                            unbindService(musicConnection);
                        } catch (Exception ignored) {
                        }
                        isNotificationShown = false;
                    }
                    // Removes the background-play notification by the same notificationId the
                    // service shows it with.
                    if (musicService != null && musicService.getNotificationManager() != null) {
                        musicService.getNotificationManager().cancel(notificationId);
                    }

                }
            }
        });

        ImageView autoNextIcon = menuView.findViewById(R.id.iv_auto_play_next);
        TextView autoNextText = menuView.findViewById(R.id.tv_auto_play_next);
        if (prefs.getBoolean("autoplayswitch", false)) {
            autoNextIcon.setImageResource(R.drawable.icon_next_on_autoskip);
            autoNextText.setTextColor(Color.parseColor("#13BDFD"));
        }
        menuView.findViewById(R.id.ll_auto_play_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting lives only in preferences and is read again on each click. commit()
                // writes it right away, so the next read sees the new value.
                if (prefs.getBoolean("autoplayswitch", false)) {
                    prefsEditor.putBoolean("autoplayswitch", false).commit();
                    autoNextIcon.setImageResource(R.drawable.icon_next_autoskip);
                    autoNextText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    prefsEditor.putBoolean("autoplayswitch", true).commit();
                    autoNextIcon.setImageResource(R.drawable.icon_next_on_autoskip);
                    autoNextText.setTextColor(Color.parseColor("#13BDFD"));
                }
            }
        });

        TextView scaleDefaultText = menuView.findViewById(R.id.tv_scale_default);
        TextView scaleFlexText = menuView.findViewById(R.id.tv_scale_flex);
        // The field value and the player's render mode are opposite: field 0 passes 1 to
        // setRenderMode, and field 1 passes 0.
        if (renderMode == 1) {
            scaleFlexText.setTextColor(Color.parseColor("#13BDFD"));
            scaleDefaultText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            scaleDefaultText.setTextColor(Color.parseColor("#13BDFD"));
            scaleFlexText.setTextColor(Color.parseColor("#ffffff"));
        }
        scaleDefaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderMode = 0;
                scaleDefaultText.setTextColor(Color.parseColor("#13BDFD"));
                scaleFlexText.setTextColor(Color.parseColor("#ffffff"));
                vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                // Any zoom or pan on the video view is cleared so the new render mode starts from
                // an untransformed view.
                videoView.setScaleY(1.f);
                videoView.setScaleX(1.f);
                videoView.setX(0);
                videoView.setY(0);
                controlBar2.setVisibility(View.GONE);
            }
        });
        scaleFlexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderMode = 1;
                scaleFlexText.setTextColor(Color.parseColor("#13BDFD"));
                scaleDefaultText.setTextColor(Color.parseColor("#ffffff"));
                vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
                videoView.setScaleY(1.f);
                videoView.setScaleX(1.f);
                videoView.setX(0);
                videoView.setY(0);
                controlBar2.setVisibility(View.GONE);
            }
        });

        TextView speedText1 = menuView.findViewById(R.id.tv_speed1);
        TextView speedText2 = menuView.findViewById(R.id.tv_speed2);
        TextView speedText3 = menuView.findViewById(R.id.tv_speed3);
        TextView speedText4 = menuView.findViewById(R.id.tv_speed4);
        TextView speedText5 = menuView.findViewById(R.id.tv_speed5);
        TextView speedText6 = menuView.findViewById(R.id.tv_speed6);
        TextView speedText7 = menuView.findViewById(R.id.tv_speed7);
        ArrayList<TextView> speedTexts = new ArrayList<>();
        speedTexts.add(speedText1);
        speedTexts.add(speedText2);
        speedTexts.add(speedText3);
        speedTexts.add(speedText4);
        speedTexts.add(speedText5);
        speedTexts.add(speedText6);
        speedTexts.add(speedText7);
        // Throws IndexOutOfBoundsException if rateIndex is outside 0..6.
        speedTexts.get(rateIndex).setTextColor(Color.parseColor("#13BDFD"));
        for (int i = 0; i < speedTexts.size(); i++) {
            final TextView item = speedTexts.get(i);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePlaySpeed(index);
                    for (TextView text : speedTexts) {
                        text.setTextColor(Color.parseColor("#ffffff"));
                    }
                    item.setTextColor(Color.parseColor("#13BDFD"));
                }
            });
        }

        TextView lineText1 = menuView.findViewById(R.id.tv_line1);
        TextView lineText2 = menuView.findViewById(R.id.tv_line2);
        TextView lineText3 = menuView.findViewById(R.id.tv_line3);
        TextView lineText4 = menuView.findViewById(R.id.tv_line4);
        TextView lineText5 = menuView.findViewById(R.id.tv_line5);
        ArrayList<TextView> lineTexts = new ArrayList<>();
        lineTexts.add(lineText1);
        lineTexts.add(lineText2);
        lineTexts.add(lineText3);
        lineTexts.add(lineText4);
        lineTexts.add(lineText5);
        // Throws IndexOutOfBoundsException if currentCircuit is outside 0..4.
        lineTexts.get(currentCircuit).setTextColor(Color.parseColor("#13BDFD"));
        for (int i = 0; i < lineTexts.size(); i++) {
            final TextView item = lineTexts.get(i);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCircuit = index;
                    saveSwitchingCircuit2(index);
                    for (TextView text : lineTexts) {
                        text.setTextColor(Color.parseColor("#ffffff"));
                    }
                    item.setTextColor(Color.parseColor("#13BDFD"));
                }
            });
        }

        TextView closeNotText = menuView.findViewById(R.id.tv_not_close_screen);
        TextView closeNowText = menuView.findViewById(R.id.tv_close_screen_now);
        TextView closeThirtyText = menuView.findViewById(R.id.tv_close_screen_30);
        TextView closeSixtyText = menuView.findViewById(R.id.tv_close_screen_60);
        ArrayList<TextView> closeTexts = new ArrayList<>();
        closeTexts.add(closeNotText);
        closeTexts.add(closeNowText);
        closeTexts.add(closeThirtyText);
        closeTexts.add(closeSixtyText);
        closeTexts.get(closeScreenIndex).setTextColor(Color.parseColor("#13BDFD"));
        for (int i = 0; i < closeTexts.size(); i++) {
            final TextView item = closeTexts.get(i);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeScreenIndex = index;
                    // Index 2 waits 30 * 60 * 1000 = 1,800,000 ms and index 3 waits 3,600,000 ms.
                    // Indexes 0 and 1 keep a delay of 0.
                    long delay = 0;
                    if (closeScreenIndex == 2) {
                        delay = 30 * 60 * 1000;
                    } else if (closeScreenIndex == 3) {
                        delay = 60 * 60 * 1000;
                    }
                    // Any pending timer is cancelled first, so only the latest choice can fire.
                    if (closeScreenTimer != null) {
                        closeScreenTimer.cancel();
                    }
                    closeScreenTimer = new Timer();
                    closeScreenTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // For indexes 0 and 1 the task does nothing. Choosing them only
                            // cancels a pending 30 or 60 minute timer.
                            if (closeScreenIndex == 2 || closeScreenIndex == 3) {
                                // Timer tasks run on a background thread. The window and the
                                // player are touched on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only toggles while the video is playing, so the toggle
                                        // always pauses and never resumes.
                                        if (vodPlayer.isPlaying()) {
                                            togglePlayPause(new ImageButton[]{playButton, fullPlayButton});
                                        }
                                        //允许屏幕熄灭，并把亮度调到最低
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                                        lp.screenBrightness = 0.005f;
                                        screenDimmed = 1;
                                        getWindow().setAttributes(lp);
                                        // Resets the choice so the next popup highlights the
                                        // never-turn-off entry.
                                        closeScreenIndex = 0;
                                    }
                                });
                            }

                        }
                    }, delay);
                    for (TextView text : closeTexts) {
                        text.setTextColor(Color.parseColor("#ffffff"));
                    }
                    item.setTextColor(Color.parseColor("#13BDFD"));
                }
            });
        }
        settingsPopup.setTouchable(true);
        settingsPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));

        settingsPopup.showAtLocation(fullscreenButton, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Time is in seconds. Hours appear only when they are non-zero. For example, 3725 shows as
     * "01:02:05" and 125 shows as "02:05".
     */
    private void setTimeText(TextView textView, int time) {
        int hours = time / 3600;
        int mins = (time % 3600) / 60;
        int secs = time % 60;
        if (hours != 0) {
            String strHours = String.format("%02d", hours);
            String strMins = String.format("%02d", mins);
            String strSecs = String.format("%02d", secs);
            textView.setText(strHours + ":" + strMins + ":" + strSecs);
        } else {
            String strMins = String.format("%02d", mins);
            String strSecs = String.format("%02d", secs);
            textView.setText(strMins + ":" + strSecs);
        }
    }

    /**
     * The +0.5 rounds to the nearest pixel. At density 1.5, 25 dp gives 37.5 + 0.5, which becomes
     * 38 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onReportSubmit(String remarkId, Integer reason) {
        reportRemark(remarkId, reason);
    }

    /**
     * data needs at least two entries: data[0] is the professional id and data[1] is the course
     * id. Nothing is stored unless both ids and the course's price and name are non-null.
     */
    private void addFocusOnCourse(String[] data) {
        String proId = data[0];
        String courId = data[1];
        if (proId != null && courId != null && courseInfo.getPrice() != null && courseInfo.getCourseName() != null) {
            resetLocalDb();
            //查询关注课程库
            Cursor cursorFollow = dbHelper.queryByString("focus_on_msg", "courseId", courId);
            // A course is inserted only when no row has that course id yet. Following the same
            // course twice leaves one row.
            if (cursorFollow.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("professionalId", proId);
                values.put("courseId", courId);
                values.put("courseName", courseInfo.getCourseName());

                long result = dbHelper.insert2("focus_on_msg", "1", values);
                // Only a positive insert result counts as success. The hint disappears after 1500
                // ms.
                if (result > 0) {
                    focusInfo.setVisibility(View.VISIBLE);
                    focusInfo.setText("已添加至\n用户中心->我的关注");
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusInfo.setVisibility(View.GONE);
                        }
                    }, 1500);
                } else {
                    ToastUtils.show("添加关注失败");
                }
            }
            cursorFollow.close();
        }
        // dbHelper is closed on every path, including when the null checks fail.
        dbHelper.close();
    }

    @Override
    public void onImageClick(List<String> dataList, int currentPosition) {
        // The image browser opens only for a non-empty list and a position below its size.
        if (dataList.size() > 0 && dataList.size() > currentPosition) {
            com.kevin.photo_browse.PhotoBrowse photo = com.kevin.photo_browse.PhotoBrowse.with(this);
            photo.showType(com.kevin.photo_browse.ShowType.MULTIPLE_URL);
            photo.url(dataList);
            photo.position(Integer.valueOf(currentPosition));
            photo.show();
        }
    }

    @Override
    public void onDeleteClick(String remarkId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Rid", remarkId);
        paramsMap.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.course.example/Remark/DelUserRemark", paramsMap, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                String msg = response.getString("msg");
                ToastUtils.show(msg);
                // chatView is non-null only while the reply panel is open. In that case the reply
                // list is reloaded from page 1, and the main comment list is refreshed either way.
                if (chatView != null) {
                    commentList = new ArrayList<>();
                    commentPage = 1;
                    loadReplies();
                }
                VideoActivity.this.onRefresh();
                AppUtils.requestUserInfo();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Deltas are measured only on ACTION_UP, against the ACTION_DOWN position. ACTION_MOVE only
     * resets the gesture mode at the start of a new gesture.
     */
    private void handleTouchSeek(int event, MotionEvent motionEvent) {
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = motionEvent.getX();
                touchStartY = motionEvent.getY();
                prevX = touchStartX;
                prevY = touchStartY;
                curX = touchStartX;
                curY = touchStartY;
                // Seek start and target both begin at the current position, so a release with no
                // seek leaves playback where it was.
                seekStartTime = (int) vodPlayer.getCurrentPlaybackTime();
                seekTargetTime = (int) vodPlayer.getCurrentPlaybackTime();

                gestureActive = false;
                isTap = true;
                progressHandler.sendEmptyMessageDelayed(1, 1000);
                break;
            case MotionEvent.ACTION_MOVE:
                // hasMoved works as a latch. gestureMode is cleared once per gesture, not on every
                // move.
                if (hasMoved) {
                    hasMoved = false;
                    gestureMode = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Falls back to 255 when the system brightness setting cannot be read.
                brightnessValue = Settings.System.getInt(getContentResolver(), "screen_brightness", 255);
                // prevY takes the previous release point, so stepY is the change since the last
                // ACTION_UP. On the first release after ACTION_DOWN it equals deltaY.
                prevX = curX;
                prevY = curY;
                curX = motionEvent.getX();
                curY = motionEvent.getY();
                deltaX = curX - touchStartX;
                deltaY = curY - touchStartY;
                stepY = curY - prevY;
                // 位移不超过30像素时不当作滑动手势
                if (Math.abs(deltaX) > 30 || Math.abs(deltaY) > 30) {
                    isTap = false;
                    hasMoved = true;
                    // No seek or adjustment happens while the content layout is showing.
                    if (contentLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int volumeStep = videoView.getHeight() / maxVolume;
                    // Integer division: a 600 px view gives a step of 2, and a view shorter than
                    // 255 px gives 0.
                    brightnessStep = videoView.getHeight() / 255;

                    // 手势模式：0 未定，1 横向调进度，2 纵向调节
                    if (!lockCheckBox.isChecked()) {
                        if (gestureMode == 0) {
                            // Vertical needs some Y change since the last release and more Y than
                            // X overall. If both totals are equal, the mode stays 0.
                            if (Math.abs(stepY) > 0 && (Math.abs(deltaY) > Math.abs(deltaX))) {
                                gestureMode = 2;
                                // Y grows downward, so stepY > 0 means the finger moved down.
                                adjustByGesture(stepY > 0);
                            } else if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                gestureMode = 1;
                                computeGestureSeek();
                            }
                        } else if (gestureMode == 1) {
                            computeGestureSeek();
                        } else if (gestureMode == 2) {
                            adjustByGesture(stepY > 0);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onReplyClick(final String recId, String onUserId, final String userId) {
        // Replies start from an empty list at page 1. Their adapter goes on the reply list,
        // lv_comments_replay.
        commentList = new ArrayList<>();
        commentPage = 1;
        VideoChatView.findViewById(R.id.ll_comment_replay).setVisibility(View.VISIBLE);
        VideoChatView.findViewById(R.id.iv_replay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoChatView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                replyToId = "";
                // Clearing chatView marks the reply panel as closed for onDeleteClick.
                chatView = null;
                atUserId = "";
            }
        });
        replyToId = recId;
        atUserId = userId;
        commentAdapter = new CommentAdapter(this, commentList);
        commentAdapter.setListener(this);
        lv_comments_replay.setAdapter(commentAdapter);
        // Pull-to-refresh is off for replies. Only loading more moves the page forward, and
        // refresh does nothing.
        lv_comments_replay.setPullRefreshEnable(false);
        loadReplies();
        lv_comments_replay.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onLoadMore() {
                commentPage++;
                loadReplies();
            }

            @Override
            public void onRefresh() {
            }
        });
        chatView = (ChatBottomView) VideoChatView.findViewById(R.id.replay_bottom_view);
        chatView.setChatBottomListener(this);
        chatView.setAtUserId(userId);
        // The reply box is set up with the instructor's user id and the id being replied to.
        chatView.setUserId(videoTeacherData.getUserId());
    }

    private void copyPlaceholderImage(final File content) {
        // The asset is copied off the UI thread. Callers cannot tell when the file is complete.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    InputStream is = getAssets().open(
                            "Universal Image Loader @#&=+-_.,!()~'%20.png");
                    FileOutputStream fos = new FileOutputStream(content);
                    byte[] buf = new byte[8192];
                    int len;
                    try {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fos.flush();
                        fos.close();
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }).start();
    }

    protected TextView currentTimeView;
    protected TextView durationTextView;
    protected ImageView durationTipImage;

    protected Drawable durationProgressDrawable;

    protected ProgressBar seekOverlayBar;
    protected Dialog seekOverlayDialog;

    protected Dialog volumeOverlayDialog;
    protected ProgressBar volumeOverlayBar;

    protected Drawable volumeProgressDrawable;


    private void adjustByGesture(boolean decrease) {
        if (touchStartX > videoView.getWidth() * 2 / 3) {
            if (!decrease) {
                if (deltaY < 0) {
                    // 上滑增加
                    currentVolume2 = Math.min(maxVolume * maxVolume2, currentVolume2 + 1);
                }

            } else {

                currentVolume2 = Math.max(0, currentVolume2 - 1);

            }

            showVolumeDialog(touchStartX, currentVolume2);

            restoreVolume(1);


        } else if (touchStartX < videoView.getWidth() * 1 / 3) {

            if (decrease) {
                brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 2);
                adjustBrightness(brightnessSeekBar.getProgress());
            } else {
                if (deltaY < 0) {
                    // 上滑增加
                    float diff2 = Math.abs(deltaY);
                    brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() + 2);
                    adjustBrightness(brightnessSeekBar.getProgress());
                }

            }


        }
    }

    private void saveCourseNote(PlayerConfigEntity sectionNote) {
        KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在保存,请稍后...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        if (!isFinishing()) {
            hud.show();
        }
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("NoteType", sectionNote.getEndIndex().toString());
        map.put("NoteContent", sectionNote.getHint());
        map.put("Nid", "" + sectionNote.getStartIndex());
        map.put("Cid", courseId);
        map.put("Articleid", itemId);
        float currentPosition = vodPlayer.getCurrentPlaybackTime();
        DecimalFormat df = new DecimalFormat("0.000");
        map.put("TimePoint", df.format(currentPosition));

        ApiClient.getInstance().postSigned("https://webapi.learning.example/CourseNote/AddCourseNote", map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();
                }
                ToastUtils.show("保存成功");
                reloadNotes();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }

            }

            @Override
            public void onError(String error) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();

                }
                ToastUtils.show(error);
            }
        });
    }


    protected void showProgressDialog(float scrollDistance, String currentTimeStr, int position, String durationStr, int totalDuration) {
        gestureActive = true;
        if (seekOverlayDialog == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.video_progress_dialog, null);
            if (v.findViewById(R.id.duration_progressbar) instanceof ProgressBar) {
                seekOverlayBar = (ProgressBar) v.findViewById(R.id.duration_progressbar);
                if (durationProgressDrawable != null) {
                    seekOverlayBar.setProgressDrawable(durationProgressDrawable);
                }
            }
            if (v.findViewById(R.id.tv_current) instanceof TextView) {
                currentTimeView = (TextView) v.findViewById(R.id.tv_current);
            }
            if (v.findViewById(R.id.tv_duration) instanceof TextView) {
                durationTextView = (TextView) v.findViewById(R.id.tv_duration);
            }
            if (v.findViewById(R.id.duration_image_tip) instanceof ImageView) {
                durationTipImage = (ImageView) v.findViewById(R.id.duration_image_tip);
            }

            seekOverlayDialog = new Dialog(this, R.style.video_style_dialog_progress);
            seekOverlayDialog.setContentView(v);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            seekOverlayDialog.getWindow().setLayout(videoView.getWidth(), videoView.getHeight());
            WindowManager.LayoutParams localLayoutParams = seekOverlayDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = videoView.getWidth();
            localLayoutParams.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = 0;
            seekOverlayDialog.getWindow().setAttributes(localLayoutParams);

        }
        if (!seekOverlayDialog.isShowing()) {

            seekOverlayDialog.show();
        }
        if (currentTimeView != null)
            currentTimeView.setText(currentTimeStr);
        if (durationTextView != null)
            durationTextView.setText(" / " + durationStr);
        if (totalDuration > 0) {
            if (seekOverlayBar != null)
                seekOverlayBar.setProgress(position * 100 / totalDuration);
        }
        if (scrollDistance > 10) {
            if (durationTipImage != null)
                durationTipImage.setBackgroundResource(R.drawable.video_forward_icon);
        } else {
            if (durationTipImage != null)
                durationTipImage.setBackgroundResource(R.drawable.video_backward_icon);
        }
    }

    protected void showVolumeDialog(float touchX, int volumeValue) {

        if (volumeOverlayDialog == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.video_volume_dialog, null);
            if (v.findViewById(R.id.volume_progressbar) instanceof ProgressBar) {
                volumeOverlayBar = (ProgressBar) v.findViewById(R.id.volume_progressbar);
                volumeOverlayBar.setMax(maxVolume * maxVolume2);
                if (volumeProgressDrawable != null && volumeOverlayBar != null) {
                    volumeOverlayBar.setProgressDrawable(volumeProgressDrawable);
                }

            }

            volumeOverlayDialog = new Dialog(this, R.style.video_style_dialog_progress);
            volumeOverlayDialog.setContentView(v);
            volumeOverlayDialog.getWindow().addFlags(0);
            volumeOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            volumeOverlayDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams lp = volumeOverlayDialog.getWindow().getAttributes();
            lp.gravity = Gravity.TOP;
            lp.width = videoView.getWidth();
            lp.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            lp.x = location[0];
            lp.y = 0;
            volumeOverlayDialog.getWindow().setAttributes(lp);

        }
        if (!volumeOverlayDialog.isShowing()) {
            volumeOverlayDialog.show();
        }
        if (volumeOverlayBar != null) {
            volumeOverlayBar.setProgress(volumeValue);
        }
    }

    public void loginByOneKey(Activity activity) {
        isAutoPlayBlocked = true;
        OneKeyLoginManager.getInstance()
                .openLoginAuth(true, new OpenLoginAuthListener() {
                    @Override
                    public void getOpenLoginAuthStatus(int code, String message) {

                        if (code != 1000) {
                            try {
                                Intent intent = new Intent(VideoActivity.this, LoginActivity.class);
                                intent.putExtra("isOneKey", true);
                                startActivity(intent);


                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAutoPlayBlocked = false;
                                    }
                                }, 5000);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new OneKeyLoginListener() {
                    @Override
                    public void getOneKeyLoginStatus(int code, String message) {

                        isAutoPlayBlocked = false;
                        try {

                            if (code == 1000) {

                                OneKeyLoginManager.getInstance().finishAuthActivity();
                                OneKeyLoginManager.getInstance().removeAllListener();
                                oneKeyLogin(message);

                            } else if (code != 1011) {

                                OneKeyLoginManager.getInstance().setLoadingVisibility(false);

                                String innerDesc = new JSONObject(message).optString("innerDesc");
                                ToastUtils.show(innerDesc);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void saveAccessToken(JSONObject values) {
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    public void loginByOpenId(String openId, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("openid", openId);
        map.put("mode", type);
        map.put("userSb", "");
        map.put("checkCode", AppUtils.md5Lower(openId + "YOUR_REQUEST_SALT" + AppUtils.getVersionName()));
        final String thirdId = openId;
        final String thirdType = type;
        KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在提交,请稍后...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        hud.show();
        ApiClient.getInstance().loginOther(map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();

                }
                com.alibaba.fastjson.JSONObject jo = data.getJSONObject("data");
                User user = data.getJSONObject("data").getObject("user", User.class);
                int type = jo.getIntValue("reType");
                if (type == 0) {

                    Intent intent = new Intent(VideoActivity.this, BindActivity.class);
                    intent.putExtra("openid", thirdId);
                    intent.putExtra("type", thirdType);
                    startActivity(intent);
                    return;
                } else if (type == 3) {
                    ToastUtils.show(jo.getString("mes"));
                    App.getInstance().setAlias(user.getUserId());
                    App.getInstance().updateCourseTags(user.getUserId(), true);
                    return;
                } else {

                    App.getInstance().setAlias(user.getUserId());
                    App.getInstance().updateCourseTags(user.getUserId(), true);
                }

                String checkB = jo.getString("checkB");

                if (checkB != null && !checkB.equals(AppUtils.md5Lower(user.getUserId() + "YOUR_RESPONSE_SALT" + AppUtils.getVersionName()))) {

                    ToastUtils.show(("登录(数据请求失败)"));
                    return;
                }

                AppUtils.saveAppTpw(jo.getJSONObject("user").getString("appTPW"));

                AppUtils.saveCurrentUser(user);
                // 重置签到状态
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();

                ToastUtils.show(("登录成功"));
                LoginHelper.LoginCallback sharedConfig = AppUtils.sharedConfig;
                if (sharedConfig != null) {
                    sharedConfig.onLoginResult(true);
                    AppUtils.sharedConfig = null;
                }
                if (noteFragment != null) {
                    noteFragment.refreshLoginState();
                    noteFragment.loadNotes(courseId, itemId);
                } else {
                    showNoteFragment();
                }
                AppUtils.requestExpertInfo();

            }

            @Override
            public void onError(String error) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();

                }
                ToastUtils.show(error);
            }
        });
    }

    @Override
    public void onSendMessage(String cid, ArrayList<LocalMedia> arrayList) {


        int visibility = commentTabLine.getVisibility();
        if (visibility != 0) return;

        String videoId = itemId;
        if (videoId == null || videoId.equals("")) {
            ToastUtils.show("请选择播放的视频");
            return;
        }
        if (arrayList != null && arrayList.size() > 0) {
            KProgressHUD hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在发送...")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
            hud.show();
            com.alibaba.fastjson.JSONObject jsonBody = new com.alibaba.fastjson.JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (LocalMedia localMedia : arrayList) {
                com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
                jo.put("picName", localMedia.getFileName());
                jo.put("picPath",localMedia.getAvailablePath().startsWith("content")?localMedia.getRealPath():localMedia.getAvailablePath());
                jsonArray.add(jo);
            }
            jsonBody.put("pic", jsonArray);
            jsonBody.put("uid", AppUtils.getUserId());
            jsonBody.put("vid", itemId);
            ApiClient.getInstance().uploadImages("https://www.learning.example/newan/api/UploadFile/UpLoadImageFromRemarkNew", jsonBody, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject jsonObject) {
                    if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                        if (hud != null && hud.isShowing())
                            hud.dismiss();

                    }
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.show(jsonObject.getString("msg"));

                        return;
                    }
                    com.alibaba.fastjson.JSONObject fileData = jsonObject.getJSONObject("fileData");
                    if (fileData != null) {
                        // 拼接上传后的文件名，逗号分隔
                        String simpleStr = "";
                        Iterator<String> iterator = fileData.keySet().iterator();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            simpleStr += next + ",";
                        }
                        while (simpleStr.endsWith(",")) {
                            simpleStr = simpleStr.substring(0, simpleStr.length() - 1);
                        }

                        sendRemark(cid, simpleStr);
                    }

                }

                @Override
                public void onError(String error) {

                    if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                        if (hud != null && hud.isShowing())
                            hud.dismiss();

                    }
                    ToastUtils.show("图片上传失败" + error);
                }
            });

        } else {
            sendRemark(cid, "");
        }

    }

    private void shareItem(String itemId, String params, String name, String url) {
        List<NameValuePair> params_SectionNote = new ArrayList<>();
        params_SectionNote.add(new BasicNameValuePair("itemId", itemId));
        params_SectionNote.add(new BasicNameValuePair("lx", params));
        dataLoader.asyncPostFormSafe("https://appserv.learning.example/share.asp", params_SectionNote, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
            @Override
            public void onResult(String response) {
                shareVideo(response, name, url);

            }
        });
    }

    public void showNoteDetail(PlayerConfigEntity sectionNote) {

        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("courseId",
                sectionNote.getWidth().toString());
        bundle.putString("videoTitle", sectionNote.getText());
        bundle.putString("itemId", sectionNote.getTotal().toString());
        bundle.putString("noteId", sectionNote.getStartIndex().toString());
        bundle.putInt("timePoint", (int) (sectionNote.getRatio() * 1.0f));
        bundle.putString("timePointStr", sectionNote.getImage());
        bundle.putString("createTimeStr", sectionNote.getLabel());
        bundle.putString("general", sectionNote.getHint());
        bundle.putInt("noteType", sectionNote.getEndIndex());
        fragmentTransaction.hide(noteFragment);
        if (listFragment != null) {
            fragmentTransaction.remove(listFragment);
        }
        listFragment = null;
        listFragment = new NoteDetailFragment();
        listFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentTransaction;
        transaction.add(R.id.framelayout_note, listFragment);//将fragment加载如框架布局
        transaction.commit();//提交事务
        fragmentTransaction.show(listFragment);
    }


    @Override
    public void onSize(long size) {
        fileLength = size;
    }

    @Override
    public void onProgress(int progress) {
        prefsEditor.putInt("switchingCircuit", progress).commit();
        currentCircuit = progress - 1;
        if (currentCircuit < 0) currentCircuit = 0;

    }

    @Override
    public void onRange(int start, int end) {
        AppPaths.debugEnabled = true;
        int cirtY = prefs.getInt("switchingCircuit", 0);
        playChapter(start, end, cirtY);
    }

    @Override
    public void onCancel2() {

        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        dbHelper.close();
        if (downloadTask != null) {
            if (!downloadTask.isInterrupted()) {
                downloadTask.setRunning(true);
                downloadTask.interrupt();
            }
            downloadTask.closeStreams();
            downloadTask = null;
        }
        uiHandler2.sendEmptyMessage(6);

    }
    //标记播放速度
    private float currentRate = 1.0F;
    private float scaleRatio;
    /**
     * circuitSaved stays true after the first read, so circuitMode is then updated only when the
     * cache list is rebuilt.
     */
    private boolean circuitSaved = false;
    /**
     * atUserIdOne belongs to chat_bottom_view and atUserId to chatView. Both start empty, meaning no
     * @ target.
     */
    private String atUserIdOne = "";
    /**
     * The selectable playback speeds, indexed by rateIndex. The order matters because the index,
     * not the value, is what gets stored.
     */
    float[] rates = {0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F, 3.0F};
    private String pendingText = "";

    private void loadNote(Integer articleId) {

        // The request sends the user id as "Uid" and the note id as "Nid". A single note is
        // expected under "note" in the response.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", AppUtils.getUserId());
        map.put("Nid", articleId + "");
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotesSingle",
                map, new ApiClient.ResultCallback() {


            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {

                com.alibaba.fastjson.JSONObject articleStr1 = response.getJSONObject("note");
                // Delete mode is cleared before the dialog opens, so the dialog shows the note for
                // editing.
                isDeleteMode = false;
                final AddNoteDialog dialog = new AddNoteDialog(VideoActivity.this, articleStr1.getString("NoteContent"), articleStr1.getIntValue("NoteType"));

                // The dialog can only be closed through its own controls. Its results are
                // delivered to noteHandler.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                PlayerConfigEntity playerConfig = new PlayerConfigEntity();
                // fastjson's getIntValue yields 0 for a missing key, so absent ids become 0 in the
                // entity.
                playerConfig.setCid(articleStr1.getIntValue("Cid"));
                playerConfig.setId(articleStr1.getIntValue("Id"));
                playerConfig.setArticleId(articleStr1.getIntValue("Articleid"));
                playerConfig.setNoteType(articleStr1.getIntValue("NoteType"));
                // The time point arrives as a double and is narrowed to float.
                playerConfig.setTimePoint((float) articleStr1.getDoubleValue("TimePoint"));
                playerConfig.setNoteContent(articleStr1.getString("NoteContent"));
                playerConfig.setVideoName(articleStr1.getString("VideoName"));
                playerConfig.setCreateTime(articleStr1.getString("CreateTimeStr"));
                dialog.setNoteEntity(playerConfig);
                dialog.show();
            }

            @Override
            public void onError(String errMsg) {
                // On failure the server message is only shown as a toast, and no dialog opens.
                ToastUtils.show(errMsg);
            }
        });
    }

    // Intentionally does nothing.
    private void updateSelection(int position) {
    }

    @Override
    public void onCommentClick(CategoryEntity entity) {
    }

    @Override
    public void onCancel() {

    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // Switching pages collapses both chat inputs. The upper input's @ target is kept in
            // atUserId, while the bottom input's target is cleared.
            if (chatView != null) {
                chatView.hideSoftInput();
                atUserId = chatView.getAtUserId();
            }
            if (chat_bottom_view != null) {
                chat_bottom_view.hideSoftInput();
                atUserIdOne = "";
            }
            // Page indices: 0 is the catalog, 1 is "more" (particularsTabLine), 2 is comments, 3 is
            // the anchor/intro page and 4 is the cache. Each case highlights one label and shows
            // only its own underline.
            switch (position) {
                case 2:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.VISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    // The comment list reloads each time this page is selected.
                    onRefresh();
                    break;
                case 3:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.VISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    showNoteFragment();
                    break;
                case 1:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.VISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    refreshFollowState();
                    break;
                case 0:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTabLine.setVisibility(View.VISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.color_blue_login));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.VISIBLE);
                    // circuitMode is read from "switchingCircuit" only on the first visit to the
                    // cache tab. Later visits compare against it to detect a change of line.
                    if (!circuitSaved) {
                        circuitMode = prefs.getInt("switchingCircuit", 0);
                        circuitSaved = true;
                    }
                    // Rebuild the cache list when the selected line changed since it was last shown
                    if (chapterFragment != null && circuitMode != prefs.getInt("switchingCircuit", 0)) {
                        // Both fragments are dropped so that showCacheFragment builds a fresh
                        // cache list for the new line.
                        cacheFragment = null;
                        chapterFragment = null;
                        showCacheFragment();
                        // The new line is stored after the rebuild, so the next visit does not
                        // rebuild again unless the preference changes once more.
                        circuitMode = prefs.getInt("switchingCircuit", 0);

                    } else {
                        // Without a change of line, the list is built only when neither the
                        // chapter nor the catalog fragment exists yet.
                        if (chapterFragment == null && catalogFragment == null) {
                            cacheFragment = null;

                            showCacheFragment();
                        }

                    }

                    break;

            }

        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

    }

    private class TabClickListener implements android.view.View.OnClickListener {
        /**
         * The page index this tab selects, 0 to 4, in the same order as the pager pages.
         */
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {

            // The highlighting is repeated here. The data loads for pages 1 to 4 run only from
            // PageChangeListener.onPageSelected.
            vPager.setCurrentItem(index);
            switch (index) {
                case 0:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTabLine.setVisibility(View.VISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.VISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);

                    break;
                case 2:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));

                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.VISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.VISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    particularsTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    noteTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    catalogTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.VISIBLE);
                    break;

            }
        }

    }

    // 0: restart playback of the cached file at the selected rate;
    // 1: play at 3x while the touch is on the right half of the video
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Playback is stopped before the new rate is applied. The file is then started
                    // again from the cache, so a rate change always restarts it.
                    vodPlayer.stopPlay(true);
                    // rateIndex must stay within 0..6 for the seven entries of rates. For example,
                    // index 3 gives 1.5F and the label "1.5倍".
                    currentRate = rates[rateIndex];
                    elapsedText.setText(currentRate + "倍");
                    vodPlayer.setRate(currentRate);
                    // File.length() is 0 for a missing or empty file, so in either case nothing is
                    // restarted and the rate change only updates the label and the player.
                    if (cacheFile.getAbsolutePath() != null && cacheFile.length() > 0) {
                        controlBar2.performClick();
                        backgroundLayout.setVisibility(View.GONE);
                        // No new play starts while the activity is finishing or paused. The state,
                        // the learning record and the casting branch below still run.
                        if (!isFinishing() && !isPaused)
                            vodPlayer.startVodPlay(cacheFile.getAbsolutePath());
                        playerState = PlayerState.PLAYER_PREPARING;
                        recordLearning(itemId, courseId, videoName, courseKey);
                        // While casting, the local copy is started and then paused at once, and
                        // the background layout is shown again over the video.
                        if (isCasting) {
                            uiHandler.sendEmptyMessage(2);
                            backgroundLayout.setVisibility(View.VISIBLE);
                            vodPlayer.pause();
                        }
                    }
                }
                break;
                case 1:
                    // The 3x boost needs all four conditions: the second full-screen flag is set,
                    // the touch began right of the middle, the current rate is below 3 and the
                    // player is playing. The half width uses integer division, so a
                    // 1081-pixel-wide view splits at 540.
                    if (isFullScreen2 && touchStartX > (videoView.getWidth() / 2) && currentRate < 3.0f && vodPlayer.isPlaying()) {
                        // Only the player rate changes here. currentRate keeps the chosen speed,
                        // so it remains the value to return to.
                        vodPlayer.setRate(3.0f);
                        Animation animation = AnimationUtils
                                .loadAnimation(VideoActivity.this, R.anim.jump_forward_anim);
                        // The reverse repeat mode makes the jump-forward animation play back and
                        // forth on contentLayout while the boost lasts.
                        animation.setRepeatMode(Animation.REVERSE);
                        contentLayout.setVisibility(View.VISIBLE);
                        contentLayout.setAnimation(animation);
                    }
                    break;
            }
        }
    }
}
