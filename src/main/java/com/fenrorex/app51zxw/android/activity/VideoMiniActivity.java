package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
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
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.ChapterEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.fragment.NoteDetailFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.model.Subtitle;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.ui.adapter.RecommendCourseAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import org.fourthline.cling.model.meta.Device;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RemoteViews;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.tencent.tauth.UiError;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONObject;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import com.alibaba.fastjson.JSON;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.rtmp.TXLiveConstants;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import cast.dlna.control.ClingManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.PowerManager;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.model.decode.SRTParser;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.dialog.NewMedalDialog;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.mob.pushsdk.MobPush;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.http.message.BasicNameValuePair;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.app51zxw.util.ImageUtil;
import com.tencent.connect.UnionInfo;
import com.tencent.rtmp.TXLivePlayer;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import androidx.viewpager.widget.PagerAdapter;
import com.tencent.rtmp.TXVodPlayConfig;
import android.content.res.Resources;
import androidx.recyclerview.widget.GridLayoutManager;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.dialog.CourseWebDialog;
import com.fenrorex.app51zxw.data.api.DialogHelper;
import com.fenrorex.app51zxw.util.ApiClient;
import android.view.Surface;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.TextHelper;
import android.view.Gravity;
import com.fenrorex.app51zxw.dialog.AddNoteDialog;
import com.fenrorex.app51zxw.util.DateUtils;
import java.util.Formatter;
import java.util.Locale;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;
import android.text.TextUtils;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.luck.picture.lib.entity.LocalMedia;
import org.apache.http.NameValuePair;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The activity is itself the callback target for XListView events, comment actions, progress
 * updates, Weibo authorization, the chat input bar, Tencent VOD player events and connectivity
 * changes. Each of those sources calls back into this one instance and shares its fields.
 */
public class VideoMiniActivity extends AppCompatActivity implements
        XListView.XListViewListener, CommentAdapter.OnCommentActionListener,
        ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener,
        OrientationHelper.ConnectivityListener {

    // Lifecycle state of the VOD player
    private enum PlayerState {
        /**
         * Declaration order fixes ordinal() and compareTo(). Reordering or inserting constants
         * changes any comparison or stored value that is based on the ordinal.
         */
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }
    private ImageView coverImageView;
    protected ProgressBar brightnessProgressBar;
    private View notePageView;
    private WebView introWebView;
    private CheckBox subtitleCheckBox;
    protected Drawable brightnessDrawable;
    private NullThrower activityCallback;
    private View recommendPageView;
    private SharedPreferences prefs;
    private View documentPageView;
    private SharedPreferences settingsPrefs;
    private View catalogPageView;
    private PopupWindow popupWindow;
    private View questionPageView;
    private CourseEntity courseEntity;
    private SharedPreferences.Editor settingsEditor;
    private int[] iconResIds;
    private View popupView;
    private List<View> pageViews;
    private int[] selectedIconResIds;
    private OptionAdapter popupAdapter;
    private TextView introTabText;
    private int[] colorResIds;
    private int popupSelectedIndex;
    private TextView chapterTabText;
    private String subtitlePath;
    private View noteHeaderView;
    private TextView commentTabText;
    private ImageButton shareButton;
    private TextView castDeviceText;
    private XListView noteListView;
    private float downX;
    private ListView chapterListView;
    private TextView priceText;
    private LinearLayout shareLayout;
    private TextView castStateText;
    private OfflineNoteAdapter noteAdapter;
    private float downY;
    private LinearLayout moreLayout;
    private RelativeLayout castLayout;
    private float moveDistance;
    private RecyclerView recommendRecyclerView;
    private TextView chapterCountText;
    private int screenWidth;
    private int gestureType;
    private RecommendCourseAdapter recommendAdapter;
    private float lastTouchX;
    private ArrayList<ChapterEntity> chapterList;
    private View shareView;
    private float lastTouchY;
    private ChapterListAdapter catalogAdapter;
    private TextView levelText;
    private List<String> speedNames;
    private OrientationHelper networkMonitor;
    private float currentTouchX;
    private ChapterListAdapter chapterAdapter;
    private List<String> qualityNames;
    private OptionAdapter optionAdapter;
    private float currentTouchY;
    private TextView favoriteCountText;
    private LinearLayout speedLayout;
    private float startBrightness;
    private LinearLayout chatLayout;
    private LinearLayout qualityLayout;
    private float startVolume;
    private FrameLayout playerContainer;
    private TextView shareCountText;
    private LinearLayout timerLayout;
    private ImageView vipImage;
    private LinearLayout lineLayout;
    private String videoUrl;
    private CircleImageView teacherAvatar;
    private ListView timerListView;
    private View dividerView;
    private boolean isDanmakuOn;
    private View shadowView;
    private boolean isLoopOn;
    private SqliteStore sqliteStore;
    private RadioGroup tabGroup;
    private ArrayList<CategoryEntity> categoryList;
    private ArrayList<CategoryEntity> allCategoryList;
    private FragmentTransaction fragmentTransaction;
    private ProgressDialog progressDialog;
    private XListView commentListView;
    private FragmentManager fragmentManager;
    private Tencent tencent;
    private ImageButton backButton;
    private IWXAPI wxApi;
    private ImageButton playButton;
    private ChatBottomView commentInputView;
    private IWBAPI weiboApi;
    private ImageButton fullScreenButton;
    private ChatBottomView replyInputView;
    private Button speedButton;
    private TextView commentEmptyText;
    private LinearLayout noticeLayout;
    private ImageButton lockButton;
    private TextView replyEmptyText;
    private TextBannerView bannerView;
    private CommentAdapter commentAdapter;
    private RadioButton introRadio;
    private CommentAdapter replyAdapter;
    private RadioButton chapterRadio;
    private LinearLayout brightnessLayout;
    private ImageButton nextButton;
    private TextView likeText;
    private LinearLayout volumeLayout;
    private ImageButton previousButton;
    private TextView favoriteText;
    private LinearLayout seekLayout;
    private TextView totalTimeText;
    private RelativeLayout topBar;
    private ImageButton castButton;
    private Timer closeTimer;
    private TextView fullCurrentTimeText;
    private ViewPager viewPager;
    private ImageButton downloadButton;
    private ArrayList<String> noticeList;
    private boolean isWxShare;
    private TextView fullTotalTimeText;
    private TextView titleText;
    private ImageButton favoriteButton;
    private ArrayList<String> noticeTimeList;
    private boolean isQQShare;
    private AudioManager audioManager;
    private TextView fullTitleText;
    private LinearLayout errorLayout;
    private MusicService.MusicBinder musicBinder;
    protected Dialog seekDialog;
    private TextView speedText;
    private TextView authorText;
    private int timerOption;
    private MusicService musicService;
    protected ProgressBar seekProgressBar;
    private TextView qualityText;
    private TextView authorIntroText;
    private Bitmap coverBitmap;
    protected Drawable seekDrawable;
    private int currentProgress;
    private TextView lineText;
    private TextView followCountText;
    private boolean isBackground;
    protected TextView seekCurrentText;
    private int totalDuration;
    private SeekBar brightnessSeekBar;
    private TextView followButtonText;
    private boolean isAudioMode;
    protected TextView seekTotalText;
    private TextView fullSpeedText;
    private TextView timerText;
    private LinearLayout teacherLayout;
    private boolean isNoticeShown;
    protected ImageView seekIcon;
    private TextView fullQualityText;
    private SeekBar soundSeekBar;
    private CheckBox followCheckBox;
    me.kareluo.ui.PopupMenuView optionMenu;
    private TextView loadingText;
    private TextView networkSpeedText;
    private ImageButton zoomButton;
    protected Dialog volumeDialog;
    private TextView errorText;
    private ImageButton audioButton;
    protected ProgressBar volumeProgressBar;
    private View introPageView;
    private Device castDevice;
    protected Drawable volumeDrawable;
    private View chapterPageView;
    private LinearLayout downloadLayout;
    protected Dialog brightnessDialog;
    String shareTitle = "";
    /**
     * Boxed Integer, so it starts as null. Unboxing it into an int, for example in arithmetic or
     * when comparing it with an int, throws NullPointerException while no position has been
     * stored.
     */
    Integer chapterPosition;
    private LinearLayout controlLayout;
    private SeekBar progressSeekBar;
    private SeekBar fullProgressSeekBar;
    int lastIndex;
    private float brightnessValue;
    /**
     * A field reference starts as null, not as the enum's first constant. Until a value is stored,
     * reading it gives null rather than PLAYER_IDLE, and a switch over it throws
     * NullPointerException.
     */
    private PlayerState playerState;
    /**
     * Package-private, so other classes in the same package can read or replace the player
     * directly. Renaming it or changing its type affects them as well as this activity.
     */
    TXVodPlayer vodPlayer;
    /**
     * Final, yet not set where it is declared, so every constructor must assign it exactly once or
     * the class will not compile. Code that synchronizes on it depends on this one object never
     * changing, so it cannot be swapped for a new instance later.
     */
    private final Object lock;
    private boolean isReleased;
    private boolean isSeeking;
    private boolean isPurchased;
    private String chapterId;
    private String videoId;
    /**
     * Public, so any class can write it. As a float field it reads 0.0f until a value is assigned.
     */
    public float playbackSpeed;
    private String teacherName;
    private String coverUrl;
    private String description;
    private String categoryName;
    private boolean isFullScreen;
    private boolean isLocked;
    private boolean isPlaying;
    private double duration;
    private boolean isPrepared;
    private boolean isCompleted;
    private int currentPageIndex;
    private List<ArticleEntity> articleList;
    private String videoTitle;
    ArticleEntity currentArticle;
    private boolean isFragmentAdded;
    private long lastClickTime;
    private int studySeconds;
    private int remainingSeconds;
    private boolean isTimerOn;
    private String noteContent;
    private String notePicture;
    private String noteTime;
    private int noteId;
    private int notePosition;
    private int noteType;
    private String noteTitle;
    private String shareImageUrl;
    int rotation;
    private int screenHeight;
    private boolean isAutoNext;
    private String shareUrl;
    private boolean isShared;
    private boolean isMoving;
    private PointF startPoint;
    private float startSpacing;
    private boolean isZooming;
    private boolean isLongPress;
    private boolean isCastConnected;
    private int castVolume;
    private int castDuration;
    private boolean isCastSeeking;
    private int castSeekPosition;
    private ClingController castController;
    private ArrayList<Subtitle> subtitles;
    private int subtitleIndex;
    private String subtitleLanguage;
    private boolean isCastPaused;
    private int castPosition;
    private boolean isServiceBound;
    BroadcastReceiver networkReceiver;
    private ServiceConnection musicConnection;
    private BroadcastReceiver batteryReceiver;
    private float scaleStart;
    private float scaleCurrent;
    private int scaleCount;
    private Queue<Float> scaleHistory;
    private long lastScaleTime;
    private boolean isScaling;
    /**
     * Lint's NewApi check is silenced for this listener, so the build no longer reports calls
     * inside it to APIs above the minimum SDK. Each such call has to check the running SDK level
     * itself, or it fails on older devices.
     */
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;
    private Handler hideHandler;
    /**
     * The HandlerLeak warning is silenced here. A Handler declared as an inner class of the
     * activity holds a reference to the activity. Any message still queued on it keeps the
     * activity reachable until that message is handled or removed from the queue.
     */
    @SuppressLint("HandlerLeak")
    private Handler commentHandler;
    private Handler noteHandler;
    private Handler timerHandler;
    private int maxVolume;
    int videoHeight;
    private int screenBrightness;
    boolean isVolumeGesture;
    boolean isBrightnessGesture;
    private Handler shareHandler;
    private IUiListener qqListener;
    private List<PlayerConfigEntity> configList;
    private boolean isConfigLoaded;
    /**
     * The same boxing rule as chapterPosition applies: it is null until assigned, and unboxing
     * null throws NullPointerException.
     */
    private Integer selectedConfigId;
    private int configIndex;
    private Handler configHandler;
    private int retryCount;
    private boolean loginRequested;
    private boolean loginFinished;
    private int noteTotal;
    private TextView nextText;
    private ImageButton smallScreenButton;
    private LinearLayout bottomBar2;
    private float touchDownX;
    private LinearLayout controlBar;
    private float touchDownY;
    private float touchLastX;
    private float touchLastY;
    private ChapterListAdapter chapterListAdapter;
    private float touchMoveX;
    private float touchMoveY;
    private LinearLayout bottomBar3;
    private float touchStartValue;
    private LinearLayout jumpForwardLayout;  //快进
    private LinearLayout brightnessPanel;
    private String courseId;    //课程号
    private CircleImageView avatarImage;  //头像
    private boolean pauseOnStart;
    private boolean isCasting;     //是否投屏
    private ArrayList<CategoryEntity> replyList;
    private ProgressDialog loadingDialog;      //加载视频状态
    private ChatBottomView chatBottomView;
    private ChatBottomView replyBottomView;
    private ImageButton optionButton;
    private Button actionButton;
    private ImageButton backButton2;
    private LinearLayout infoLayout;
    private TextView introductionText;   //课程简介
    private ViewPager contentPager;
    private ImageButton tvButton;
    private TextView infoText;
    private TextView tipText;
    private int lastPosition;
    private TextView clockText;
    private boolean notificationShown;
    private TextView castProgressText;   //投屏缓存进度
    private LinearLayout leftLayer;
    private SeekBar castProgressBar;
    private CheckBox lockCheckBox;
    me.kareluo.ui.PopupMenuView popupMenu;
    private ProgressBar loadingBar;            //底部进度条
    private LinearLayout bufferingLayout;
    Integer episodeCount;
    private LinearLayout controlLayout2;
    private SeekBar progressSeekBar2;
    int currentVolume2;
    private float playbackRate;
    private boolean ended;
    private String currentVideoUrl;
    public float pendingSeekTime;  //准备进行跳转的时间
    private int currentEpisodeIndex;
    private String courseName;   //课程标题
    private String courseIntroduction;
    private boolean isFavorite;
    private boolean isFromPurchaseRecords;
    private boolean introExpanded;
    private boolean isFullScreen2;
    private boolean isError;
    private int currentIndex;
    private List<ArticleEntity> videoList;      //当前课程的视频列表
    private String tableName;    //学习进度表
    ArticleEntity currentEpisode;
    private long fileLength;    //视频文件总大小
    private int lastBufferPercent;
    private String chatTargetId;
    private String replyBelongId;
    private String atUserId;
    private int commentTotal;
    private int replyPage;
    private String courseDetailsHtml;
    private String classMessageJson;
    int speedIndex;
    private boolean isTipShown;
    private String clientIp;
    private boolean isActivityPaused;
    private boolean isLandscape2;
    private PointF touchPoint;
    private float lastTouchDistance;
    private boolean isLongPressing;
    private int notificationId;
    private int seekPosition;
    private int studyTicks;
    private String lastTimeText;
    private boolean firstPlay;
    private boolean hasPaused;
    private boolean hideSubtitles;
    private float lastSpeed;
    private float averageSpeed;
    private int speedSampleCount;
    private long lastSpeedTime;
    private boolean isSpeedShown;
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

	private ImagePopup controlHelper;
	private TextView infoTextView;
	private TextView hintText;
	private float touchStartY;
	private LinearLayout controlsLayout;
	private RelativeLayout playerFrame;
	private VideoCacheThread downloadThread;
	private Tencent tencentApi;
	private ImageButton pauseButton;
	private ChatBottomView bottomChatView;
	private VerticalSeekBar verticalSeekBar;
	private ImageButton fullButton;
	private ImageButton menuButton;
	private LinearLayout deviceStateLayout;
	private TextView descText;
	private TextView timeText;
	private int streamMaxVolume;
	private TextView favText;
	private boolean isLoading;
	private ImageButton previousLessonButton;
	private ImageButton favButton;
	private SqliteStore dbHelper;
	String inputText = "";
	private boolean isPortrait;
	private boolean wasPlaying;
	private boolean isDragging;
	private int screenWidthDp;
	private boolean weiboRetried;
	private boolean autoPlayOpen;
	private int playPosition;
	private boolean isInPipMode;
	BroadcastReceiver actionReceiver;
	private boolean isFirstLoad;
    private NullThrower customControl;
    LoginHelper playerHelper;
    private TextView downloadPasswordText;
    private TextView materialNameView;
    private float moveY;
    private View dimView;
    private OnlineVideoAdapter cacheHelper;
    private float deltaY;
    private TextView acquireButtonView;
    private View lineListView;
    private TextView currentTimeView;
    private TextView resumeHintText;
    private LinearLayout bottomBar4;
    private int displayWidth;
    private int displayHeight;
    private boolean controlsHidden;
    protected TextView seekDurationText;
    private boolean hasShownLoginHint;
    private LinearLayout headerLayout;
    private int resumePosition;
    private boolean cycleMode;
    private boolean firstFrameHandled;
    private boolean isInForeground;
    private PlaybackHandler progressHandler;
    private View commentView;
    private WebView courseWebView;
    private SharedPreferences prefs2;
    private SharedPreferences.Editor prefsEditor2;
    private TeacherInfo teacherInfo;
    private TextView buyAllText;
    private String downloadLink;
    private float brightnessStart;
    private float curX;
    private float curY;
    private float dragDistance;
    private float deltaX;
    private String courseSections;
    private View channelSwitchingView;
    private RadioGroup lineRadioGroup;
    private ArrayList<CategoryEntity> commentList3;
    private com.fenrorex.app51zxw.net.ApiClient danmakuHelper;
    private CommentAdapter commentAdapter2;
    private TextView currentTimeTwoView;
    private boolean pendingMaterialDownload;
    private View chapterView;
    private boolean isFromTeacher;
    private int replyPageIndex;
    private boolean isAutoPlayTriggered;
    private int elapsedSeconds;
    private TextView subtitleView;
    private SharedPreferences.Editor defaultEditor;
    private float imageDistance;
    private LinearLayout snapshotLayout;
    private LinearLayout videoLayout;
    private LinearLayout jumpBackwardLayout;
    private LinearLayout fastForwardLayout;
    private LinearLayout returnScaleLayout;
    private LinearLayout moveHintLayout;
    private TextView totalTimeView;
    private ImageButton collectionButton;
    private LinearLayout playOverLayout;
    private TextView totalTimeTwoView;
    private ImageButton pipButton;
    private TextView titleView;
    private TextView menuOptionView;
    private TextView lineOneView;
    private TextView lineTwoView;
    private TextView noteText;
    private ImageButton mediaNextButton;
    private boolean isFullscreen;
    private boolean isFirstPlay;
    private double watchDuration;
    private int brightnessLevel;
    private float pinchDistance;
    private float pinchCenterX;
    private float pinchCenterY;
    private int lastPointerCount;
    private boolean isPipMode;
    private Handler uiHandler;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler;
	private ImageView coverImage;
	private View directoryTabLine;
	private View particularsTabLine;
	private DialogHelper dialogHelper;
	private View commentTabLine;
	private View noteTabLine;
	private TextView durationLabel;
	private TextView positionLabel;
	private ListView directoryListView;
	private TextView attentionCountView;
	private RelativeLayout materialLayout;
	private TextView speedUnitText;
	private TextView studyNumberText;
	private TextView scopeView;
	private List<String> scaleModes;
	private TextView beforeView;
	private float rate;
	private TextView progressText;
	private TextView followText;
	private ImageView focusIcon;
	private NoteListFragment noteFragment;
	private LinearLayout filterLayout;
	private RadioButton speedRadio;
	private RadioButton courseRadio;
	private LinearLayout optionsLayout;
	private ArrayList<String> speedValues;
	private TextView directoryTab;
	private ArrayList<String> courseNews;
	private TextView particularsTab;
	private TextView commentTab;
	private TextView bufferText2;
	private SeekBar progressSeekBar3;
	private TextView latestDevelopmentText;
	private TextView latestProfessionalText;
	private View directoryPanel;

    // Number of chapter rows shown in the chapter view
    private static final int DEVICE_COUNT = 5;
    private int[] chapterTitleIds;
    private int[] chapterStateIds;
    private int[] chapterTimeIds;
    private View noteContainer;
    private float ratio;
    private LinearLayout extraLayout;
    private TextView labelText;
    private TextView noteTab;
    private int selectedIndex;
    private boolean coverLoaded;
    private SeekBar auxSeekBar;
    private SeekBar auxSeekBar2;
    private boolean isReady;
    private int qualityIndex;
    private Handler mainHandler;
    private List<PlayerConfigEntity> noteList;
    private Integer groupBy;
    private ArrayList<CategoryEntity> commentList2 = null;//评论
    private ImageButton toolButton;
    /**
     * While set, the login prompt and the delayed rotation message from exitFullscreen are
     * suppressed.
     */
    private boolean fullscreenLocked;
    private TextView focusHintView;
    private View bottomBar;
    private XListView commentList4;
    private TextView commentCountView;
    me.kareluo.ui.PopupMenuView popupMenuView;
    private float gestureOffset;
    protected Dialog loadingDialog2;
    /**
     * Holds the last value read for the auto-rotate setting, 0 or 1.
     */
    private int bufferPercent;
    protected Dialog seekOverlayDialog;
    /**
     * Holds the comment sort order picked by the radio group, 0 or 1.
     */
    private int videoWidth;
    private ArrayList<ChapterEntity> courseList;//推荐
    /**
     * Stays empty until it is filled. While empty, a purchase attempt reloads the course instead.
     */
    String appPageUrl = "";
    private float scaleRatio;
    private boolean isCasting2;
    private PopupWindow speedPopup;
    private View speedPopupView;
    private OptionAdapter speedAdapter;
    private float gestureStartValue;
    private TextView emptyCommentText;
    private boolean isSwitching;
    private boolean isControlLocked;
    me.kareluo.ui.PopupMenuView optionPopup;
    private int pageIndex;
    private boolean isAutoContinue;
    private int lineIndex;
    int progressTick;
    //课程信息
    private CourseEntity courseInfo;
    //当前播放视频的id
    private String itemId;
    //当前播放视频的标题
    private String authorName;
    //笔记列表
    private XListView episodeList;
    //线路名称
    private List<String> channelNames;
    //线路列表适配器
    private OptionAdapter commentHelper;
    // 整体布局
    private RelativeLayout playerLayout;
    //线路列表
    private ListView commentList;
    private float gestureRatio;
    private View linePopupView;
    private NoteDetailFragment noteDetailFragment;
    private boolean isON;
    //笔记列表页码
    private int notePageIndex;
    private boolean isAddingNote;
    //评论列表页码
    private int commentPage;
    private int brightness;
    protected Drawable placeholderDrawable;
    me.kareluo.ui.PopupMenuView menuPopup;
    private int lastPlayState = 0;  //0默认  1拉伸
    private int selectedLineIndex = 0;
    boolean isSeekingActive = false;
    private int brightnessPixelStep = 0; // 每级亮度对应的像素数
    private int gestureDirection = 0;
    private int currentVolumeStep = 0; // 音量步长
    private int currentVolume = 0; // 当前音量等级
    int seekTotal = 0;
    int lastPlaybackTime = 0;
    private int gestureMode = 0; // 手势方向标志（0无、1水平、2垂直）
    /**
     * Index into the four close-screen options: 0 never, 1 now, 2 after 30 minutes, 3 after 60
     * minutes.
     */
    private int closeScreenOption = 0;
    private int brightness2;//暗屏标志
    private Timer closeScreenTimer;
    private TXCloudVideoView videoView;//播放器view
    // 下载用到的
    private File cacheFile;
    private boolean oneKeyLoginPending;
    protected ProgressBar seekOverlayBar;
    protected Drawable durationProgressDrawable;
    protected ImageView durationTipImage;
    protected ProgressBar volumeOverlayBar;
    protected Drawable volumeProgressDrawable;
    String currentUrl = "";
    /**
     * The touch-down X coordinate decides whether a long press counts as the right half of the
     * video.
     */
    private float touchStartX;
    private ImageButton backBtn;
    /**
     * Speed options, indexed by speedIndex when message 0 is handled.
     */
    float[] matrixValues;
    /**
     * When true, handling message 0 does not start playback.
     */
    private boolean isStopped;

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
        isPortrait = true;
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
        playPosition = 0;
        hideSubtitles = false;
        //通知栏按钮
        actionReceiver = new BroadcastReceiver() {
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
                            togglePlayPause(new ImageButton[]{playButton, pauseButton});
                        }
                    }
                    return;
                }
                if (action.equals("forward")) {
                    if (musicService != null && musicService.getNotificationManager() != null) {
                        // Ignored while an episode switch is in progress, so repeated taps do not
                        // skip several episodes.
                        if (isSwitching) {
                            return;
                        }
                        playAdjacent(1);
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
                    togglePlayPause(new ImageButton[]{playButton, pauseButton});
                }
            }
        };
        // Caches the binder and service once bound. On disconnect only the binder is cleared, and
        // musicService keeps its last value.
        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                musicBinder = (MusicService.MusicBinder) binder;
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
                    playPosition = current;
                    int total = (int) vodPlayer.getDuration();
                    if (!isCasting) {
                        // Stored 10 seconds behind the current time. At 125 s this is 115, and
                        // during the first 10 s it is negative, for example -6 at 4 s.
                        lastPosition = current - 10;
                        setTimeText(currentTimeView, current);
                        setTimeText(totalTimeView, total);
                        setTimeText(totalTimeTwoView, total);
                        setTimeText(currentTimeTwoView, current);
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
                        subtitleView.setText("");
                        if (subtitles != null) {
                            for (Subtitle subtitle : subtitles) {
                                if (subtitle.timeIn <= vodPlayer.getCurrentPlaybackTime() * 1000.0F
                                        && subtitle.timeOut > vodPlayer.getCurrentPlaybackTime() * 1000.0F) {
                                    if (isPortrait) {
                                        subtitleView.setTextSize(16.0F);
                                    } else {
                                        subtitleView.setTextSize(22.0F);
                                    }
                                    if (!hideSubtitles) {
                                        subtitleView.setText(subtitle.text);
                                    }
                                }
                            }
                        }
                        //播放时间变化时累计学习时长
                        if (!lastTimeText.equals(currentTimeView.getText())) {
                            // Counts only ticks where the shown time text changed, so paused
                            // playback adds nothing. After more than 150 changes, and only if
                            // LastSignDay is not today, 30 is added, the total is reported and the
                            // counter resets. For example, 151 becomes a report of 181. On a day
                            // already signed, the counter keeps growing without reporting.
                            studyTicks++;
                            lastTimeText = (String) currentTimeView.getText();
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
                            updateProgress(current, total);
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
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {}
        };
        lastSpeed = 0.0F;
        averageSpeed = 0.0F;
        speedSampleCount = 0;
        scaleHistory = new LinkedBlockingQueue<>();
        lastSpeedTime = 0L;
        isSpeedShown = false;
        // Shared click handler for the player buttons, dispatched on view id.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.full_screen_btn:
                    case R.id.ibn_video_back:
                        // isPortrait starts true, so the first press goes to enterFullscreen().
                        if (isPortrait) {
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
                            controlHelper.hidePopup();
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
                            playAdjacent(0);
                            break;
                        }
                        ToastUtils.show("\u8bf7\u5148\u9009\u62e9\u4e00\u89c6\u9891,\u518d\u70b9\u51fb\u4e0a\u4e00\u8282\u6309\u94ae\u8fdb\u884c\u89c6\u9891\u64ad\u653e");
                        break;
                    case R.id.ibn_media_next:
                        if (itemId != null) {
                            playAdjacent(1);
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
                            networkMonitor.enterPictureInPicture(vodPlayer.isPlaying(), videoView);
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
                        controlHelper.hidePopup();
                        bottomBar2.setVisibility(View.GONE);
                        playerLayout.setVisibility(View.GONE);
                        scrollToCurrentEpisode();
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
                            controlHelper.hidePopup();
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
                                                    // From here on courseInfo, teacherInfo and
                                                    // videoList must already be filled.
                                                    catalogAdapter.setData(videoList);
                                                    chapterListAdapter = new ChapterListAdapter(VideoMiniActivity.this,
                                                            videoList);
                                                    directoryListView.setAdapter(catalogAdapter);
                                                    bottomChatView.setUserId(teacherInfo.getUserId());
                                                    if (itemId != null) {
                                                        // With auto play turned off in settings, the chosen
                                                        // episode opens paused.
                                                        pauseOnStart = !prefs.getBoolean("autoPlayOpen", true);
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
                                                                switchToLesson(index);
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
                                                                    if (!prefs.getBoolean("autoPlayOpen", true)) {
                                                                        pauseOnStart = true;
                                                                    }
                                                                    switchToLesson(index);
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            pauseOnStart = true;
                                                            switchToLesson(0);
                                                        }
                                                    }
                                                    // The preview block and its "check all" link appear
                                                    // only with more than 4 episodes. The link moves the
                                                    // pager to page 1.
                                                    if (videoList != null && videoList.size() > 4) {
                                                        chapterView.findViewById(R.id.rl_mini_course)
                                                                .setVisibility(View.VISIBLE);
                                                        bindChapterItems();
                                                        chapterView.findViewById(R.id.tv_check_all_item)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                contentPager.setCurrentItem(1);
                                                            }
                                                        });
                                                    }
                                                    chapterView.findViewById(R.id.pb_part).setVisibility(View.GONE);
                                                    durationLabel.setText(courseInfo.getCategory());
                                                    positionLabel.setText(courseInfo.getTeacherName());
                                                    progressText.setText(courseInfo.getSubject());
                                                    authorText.setText(courseInfo.getLessonCount());
                                                    scopeView.setText(courseInfo.getRegion());
                                                    studyNumberText.setText(courseInfo.getStudentCount());
                                                    beforeView.setText(courseInfo.getStatus());
                                                    clockText.setText(courseInfo.getScore());
                                                    materialLayout.setVisibility(courseInfo.getMiniType() == 1
                                                            ? View.VISIBLE : View.GONE);
                                                    if (courseInfo.getMiniType() == 1) {
                                                        checkMaterialPay();
                                                    }
                                                    introductionText.setText(courseInfo.getIntro());
                                                    //简介超过5行时显示展开按钮
                                                    introductionText.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Runs after layout, because getLineCount() is 0
                                                            // before the text is laid out. The count must be
                                                            // read before setMaxLines(5), or it would never
                                                            // exceed 5 and the expand icon would never show.
                                                            if (introductionText.getLineCount() > 5) {
                                                                coverImage.setVisibility(View.VISIBLE);
                                                            } else {
                                                                coverImage.setVisibility(View.GONE);
                                                            }
                                                            introductionText.setMaxLines(5);
                                                        }
                                                    });
                                                    attentionCountView.setText(courseInfo.getFollowCount());
                                                    speedUnitText.setText(teacherInfo.getNickName());
                                                    RequestCreator avatarRequest = Picasso.with(VideoMiniActivity.this).load(teacherInfo.getAvatarUrl());
                                                    avatarRequest.placeholder(R.drawable.logoico);
                                                    avatarRequest.error(R.drawable.logoico);
                                                    avatarRequest.into(avatarImage);
                                                    recommendAdapter = new RecommendCourseAdapter(VideoMiniActivity.this,
                                                            courseList);
                                                    recommendRecyclerView.setAdapter(recommendAdapter);
                                                    // Type "1" opens another instance of this screen and
                                                    // pushes the current course and item onto the
                                                    // app-wide history, so returning can restore them.
                                                    // Any other type opens VideoActivity and clears that
                                                    // history.
                                                    recommendAdapter.setOnItemClickListener(new CodeCallback() {
                                                        @Override
                                                        public void onCode(int position) {
                                                            ChapterEntity course = courseList.get(position);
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
                                                    if (speedValues != null && speedValues.size() > 0
                                                            || courseNews != null && courseNews.size() > 0) {
                                                        filterLayout.setVisibility(View.VISIBLE);
                                                        if (speedValues == null || speedValues.size() == 0) {
                                                            courseRadio.setChecked(true);
                                                        } else {
                                                            speedRadio.setChecked(true);
                                                        }
                                                    } else {
                                                        filterLayout.setVisibility(View.GONE);
                                                    }
                                                    initLineSwitchView();
                                                    // Glide refuses to start a load for a destroyed
                                                    // activity, so the cover load is skipped in that
                                                    // case.
                                                    if (!AppUtils.isActivityDestroyed(VideoMiniActivity.this)) {
                                                        RequestBuilder<Bitmap> coverRequest = Glide.with(VideoMiniActivity.this)
                                                                .asBitmap();
                                                        coverRequest.load(courseInfo.getCoverUrl());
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
                                                    bufferText2.setText(shownPercent + "%");
                                                    // Once more than 300,000 bytes are cached and the
                                                    // file length is known, the loading views give way
                                                    // to the playing UI. At that point the percentage
                                                    // shown is 60, so 99 is reached only when the file
                                                    // length is still 0.
                                                    if (cacheFile.length() > 300000L && fileLength != 0L) {
                                                        bufferText2.setVisibility(View.GONE);
                                                        bufferText2.setText("0%");
                                                        progressSeekBar3.setVisibility(View.GONE);
                                                        progressHandler.sendEmptyMessage(0);
                                                        scheduleRefreshNow();
                                                        playButton.setImageResource(R.drawable.player_icon_pause);
                                                        pauseButton.setImageResource(R.drawable.player_icon_pause);
                                                        bufferingLayout.setVisibility(View.GONE);
                                                        refreshPlayback();
                                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                        return false;
                                                    }
                                                    // Without a known file length, the percentage views
                                                    // are not shown, but polling continues every second.
                                                    if (fileLength != 0L) {
                                                        bufferText2.setVisibility(View.VISIBLE);
                                                        progressSeekBar3.setVisibility(View.VISIBLE);
                                                    }
                                                    Message next = new Message();
                                                    next.what = 4;
                                                    getMainHandler().sendMessageDelayed(next, 1000L);
                                                    return false;
                                                }
                                            case 5:
                                                ToastUtils.show("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5f00\u542f\u7f51\u7edc\u8fde\u63a5\uff01");
                                                return false;
                                            case 6:
                                                progressSeekBar3.setVisibility(View.GONE);
                                                bufferText2.setVisibility(View.GONE);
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
                                                        reportComment((String) message.obj,
                                                                Integer.valueOf(message.arg1));
                                                        return false;
                                                    case 22:
                                                        {
                                                            //打开评论回复列表
                                                            replyList = new ArrayList<>();
                                                            // Opening replies always starts a fresh list from
                                                            // page 1.
                                                            replyPage = 1;
                                                            commentView.findViewById(R.id.ll_comment_replay)
                                                                    .setVisibility(View.VISIBLE);
                                                            commentView.findViewById(R.id.iv_replay_close)
                                                                    .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    commentView.findViewById(R.id.ll_comment_replay)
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
                                                            commentListView.setAdapter(replyAdapter);
                                                            // Replies only page forward, and onLoadMore advances
                                                            // replyPage before loading.
                                                            commentListView.setPullRefreshEnable(false);
                                                            loadReplies();
                                                            commentListView.setXListViewListener(new XListView.XListViewListener() {
                                                                @Override
                                                                public void onLoadMore() {
                                                                    replyPage++;
                                                                    loadReplies();
                                                                }

                                                                @Override
                                                                public void onRefresh() {}
                                                            });
                                                            replyBottomView = (ChatBottomView) commentView.findViewById(R.id.replay_bottom_view);
                                                            replyBottomView.setChatBottomListener(VideoMiniActivity.this);
                                                            replyBottomView.setUserId(teacherInfo.getUserId());
                                                            return false;
                                                        }
                                                    case 23:
                                                        {
                                                            // item is final so the callback can record it as
                                                            // currentEpisode. On failure nothing changes.
                                                            final ArticleEntity item = (ArticleEntity) message.obj;
                                                            playerHelper.requestPurchase(item, AppUtils.getCurrentUser(),
                                                                    appPageUrl, episodeCount,
                                                                    new LoginHelper.LoginCallback() {
                                                                @Override
                                                                public void onPayResult(boolean success, boolean changed,
                                                                        Object result) {
                                                                    // On success playback is prepared with the saved
                                                                    // circuit, and code 4 starts the first-buffer poll.
                                                                    // The checker is released only after a success.
                                                                    if (success) {
                                                                        playVideo(currentIndex, false,
                                                                                prefs.getInt("switchingCircuit", 0));
                                                                        getMainHandler().sendEmptyMessage(4);
                                                                        currentEpisode = item;
                                                                        playerHelper.dismiss();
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
                                                                pauseButton.setImageResource(R.drawable.player_icon_pause);
                                                                return false;
                                                            case 34:
                                                                commentListView.setPullLoadEnable(false);
                                                                return false;
                                                            case 35:
                                                                showLoginPrompt();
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
                                togglePlayPause(new ImageButton[]{playButton, pauseButton});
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
                            updateFollowState();
                        }
                    } else {
                        // Code 16.
                        playButton.setImageResource(R.drawable.player_icon_play);
                        pauseButton.setImageResource(R.drawable.player_icon_play);
                    }
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Code -101 in landscape passes 0 to showLinePopup and also hides the control
                    // bars. Portrait passes 1 and leaves the bars alone.
                    exitHandler.sendEmptyMessage(2);
                    controlHelper.hidePopup();
                    showLinePopup(0);
                    bottomBar2.setVisibility(View.GONE);
                    playerLayout.setVisibility(View.GONE);
                    scheduleRefreshNow();
                    cancelPendingMessages();
                } else {
                    exitHandler.sendEmptyMessage(2);
                    controlHelper.hidePopup();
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
                            switch (prefs.getInt("switchingCircuit", 0)) {
                                // Saved circuits 1 to 5 select list positions 0 to 4. A circuit of
                                // 0, or any other value, leaves the selection untouched.
                                case 1:
                                    commentHelper.setSelectedIndex(0);
                                    break;
                                case 2:
                                    commentHelper.setSelectedIndex(1);
                                    break;
                                case 3:
                                    commentHelper.setSelectedIndex(2);
                                    break;
                                case 4:
                                    commentHelper.setSelectedIndex(3);
                                    break;
                                case 5:
                                    commentHelper.setSelectedIndex(4);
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
                        focusIcon.setImageResource(R.drawable.discollect);
                        return false;
                    case 5:
                        focusIcon.setImageResource(R.drawable.collect);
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
                dismissLoadingDialog();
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
                    timeText.setText(getCurrentTimeText());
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
                        controlLayout.setVisibility(View.GONE);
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
                        controlLayout.setVisibility(View.GONE);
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
        commentHandler = new Handler(new Handler.Callback() {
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
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject object = (JSONObject) response;
                storeQqToken(object);
                loginWithQq();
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
        groupBy = 0;
        notePageIndex = 1;
        // Codes: 5 saves or edits a note, 6 jumps to a note, and 7 confirms a deletion.
        noteHandler = new Handler(new Handler.Callback() {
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
                    getMainHandler().sendEmptyMessage(256);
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

	private void init() {
		int width2 = AppUtils.getScreenWidth(this);
		this.screenWidthDp = width2;
		initHelpers();
		initViews();
		readIntentExtras();
		initTabViews();
		initViews2();
		initFragmentManager();
		setListeners();
		initTimerHandler();
		this.catalogAdapter = new ChapterListAdapter(this, this.videoList);

		loadCourseDetails();

		checkBuyState(false);
		float aspectRatio = this.getResources().getDisplayMetrics().widthPixels * 1.0F / this.getResources().getDisplayMetrics().heightPixels;//屏幕的宽高比

		if (aspectRatio > 1f) {
			enterFullscreen();
			this.isPortrait = false;
			this.backButton.setVisibility(View.GONE);
			this.backButton2.setVisibility(View.VISIBLE);
			this.controlLayout.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(View.VISIBLE);
			this.previousLessonButton.setVisibility(View.VISIBLE);
			this.favButton.setVisibility(View.VISIBLE);
			this.leftLayer.setVisibility(View.VISIBLE);
		} else {
			this.backButton.setVisibility(View.VISIBLE);
			this.backButton2.setVisibility(View.GONE);
			this.infoTextView.setVisibility(View.VISIBLE);
			this.hintText.setVisibility(View.GONE);
			this.controlLayout.setVisibility(View.VISIBLE);
			this.bottomBar2.setVisibility(View.GONE);
			this.previousLessonButton.setVisibility(View.GONE);
			this.favButton.setVisibility(View.GONE);
			this.vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
			this.leftLayer.setVisibility(View.GONE);
			this.bottomBar3.setVisibility(View.GONE);
			this.jumpForwardLayout.setVisibility(View.GONE);
			this.brightnessPanel.setVisibility(View.GONE);
		}
		File file = new File("/mnt/sdcard", "Universal Image Loader @#&=+-_.,!()~'%20.png");
		if (!file.exists()) {
			copyAssetToFile(file);
		}
		if (this.brightness == -10) {
			this.brightness = Settings.System.getInt(this.getContentResolver(),
					"screen_brightness", 255);
		}
		this.prefs.getInt("switchingCircuit", 0);
		this.networkMonitor = new OrientationHelper(this);
		this.networkMonitor.setConnectivityListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchAboveView(v, event)) {
				if (this.chatBottomView != null) {
					this.chatBottomView.hideSoftInput();
					this.atUserId = this.chatBottomView.getAtUserId();
				} else {
					this.atUserId = "";
				}

				if (this.bottomChatView != null) {
					this.bottomChatView.hideSoftInput();
					this.chatTargetId = "";
				} else if (v.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
				}
			}
		}

		try {
			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e) {
			Log.e("ImageOriginPager-error", "未知错误！");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ImageOriginPager-error", "未知错误！");
		}

		return false;
	}

	public void loginQQ() {
		if (this.tencentApi == null) {
			this.tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		// 此处的SCOPE是获取用户信息权限
		if (!this.tencentApi.isSessionValid()) {
			this.tencentApi.login(this, "get_simple_userinfo", this.qqListener);
		} else {
			loginWithQq();
		}
	}

	public void loginWb() {
		if (!WBAPIFactory.createWBAPI(this).isWBAppInstalled()) {
			ToastUtils.show("请先安装微博");
		} else {
			//创建微博授权认证信息
			this.weiboApi = WBAPIFactory.createWBAPI(this);
			this.weiboApi.registerApp(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://www.learning.example/login/newlogin/wbcallback", ""));
			this.weiboApi.authorize(this);//登陆微博，进行授权认证
		}

	}

	public void loginWx() {
		if (AppUtils.isWeixinInstalled(this)) {
			if (this.wxApi == null) {
				this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
				this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
			}
			// send oauth request
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_login_one_key_video_mini";
			this.wxApi.sendReq(req);
		} else {
			ToastUtils.show("请安装微信");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 111) {
			for (Device selectedDevice : ClingManager.getInstance(this).getDevices()) {
				if (selectedDevice.getDetails().getFriendlyName().equals(data.getStringExtra("device"))) {
					this.isCasting = true;
					this.tvButton.setImageResource(R.drawable.tv_close_btn);
					this.castDevice = selectedDevice;
					this.castController.connect(selectedDevice, ClingManager.getInstance(this).getControlPoint());
					this.uiHandler.sendEmptyMessageDelayed(2, 1000L);
				}
			}
		}
		// QQ 或者微博登录返回
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this.qqListener);
		} else if (requestCode == 32973 && this.weiboApi != null) {
			this.weiboApi.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onComplete(Oauth2AccessToken oauth2AccessToken) {
		if (oauth2AccessToken != null && oauth2AccessToken.getUid() != null) {
			String uid = oauth2AccessToken.getUid();
			submitLoginRequest(uid, "3");
		} else {
			ToastUtils.show("微博登录失败，请重试");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == 2) {// 横屏的时候     全屏
			preventScreenCapture();
			dismissPopup();
			this.isPortrait = false;
			if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
				this.pauseButton.setImageResource(R.drawable.player_icon_pause);
			} else {
				this.pauseButton.setImageResource(R.drawable.player_icon_play);
			}
			enterFullscreen();
			this.backButton.setVisibility(View.GONE);
			this.backButton2.setVisibility(View.VISIBLE);
			this.controlLayout.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(this.isInPipMode ? View.GONE : View.VISIBLE);
			this.controlsLayout.setVisibility(View.GONE);
			this.nextButton.setVisibility(View.GONE);
			this.lockButton.setVisibility(View.VISIBLE);
			this.deviceStateLayout.setVisibility(View.VISIBLE);
			this.timeText.setText(this.getCurrentTimeText());
			this.favText.setVisibility(View.GONE);
			this.actionButton.setVisibility(View.VISIBLE);
			this.descText.setVisibility(View.VISIBLE);
			this.fullButton.setVisibility(View.VISIBLE);
			this.tvButton.setVisibility(View.GONE);
			this.menuButton.setVisibility(View.GONE);
			this.previousLessonButton.setVisibility(View.VISIBLE);
			this.favButton.setVisibility(View.VISIBLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		if (this.getResources().getConfiguration().orientation == 1) {// 竖屏
			dismissPopup();
			exitFullscreen();
			this.isPortrait = true;
			this.controlBar.performClick();
			this.lockCheckBox.setChecked(false);
			if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
				this.playButton.setImageResource(R.drawable.player_icon_pause);
			} else {
				this.playButton.setImageResource(R.drawable.player_icon_play);
			}
			this.backButton.setVisibility(View.VISIBLE);
			this.backButton2.setVisibility(View.GONE);
			this.infoTextView.setVisibility(View.VISIBLE);
			this.hintText.setVisibility(View.GONE);
			this.controlLayout.setVisibility(View.VISIBLE);

			this.bottomBar2.setVisibility(View.GONE);
			this.leftLayer.setVisibility(View.GONE);
			this.bottomBar3.setVisibility(View.GONE);
			this.brightnessPanel.setVisibility(View.GONE);
			this.jumpForwardLayout.setVisibility(View.GONE);

			this.controlsLayout.setVisibility(View.VISIBLE);

			this.nextButton.setVisibility(View.VISIBLE);
			this.lockButton.setVisibility(View.GONE);
			this.deviceStateLayout.setVisibility(View.GONE);
			this.favText.setVisibility(View.VISIBLE);
			this.tvButton.setVisibility(View.VISIBLE);

			this.actionButton.setVisibility(View.GONE);
			this.descText.setVisibility(View.GONE);
			this.fullButton.setVisibility(View.GONE);
			this.previousLessonButton.setVisibility(View.GONE);
			this.favButton.setVisibility(View.GONE);
			this.loadingBar.setVisibility(View.GONE);// 进度条隐藏
			this.vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

			this.controlHelper.hidePopup();// 消失弹出框
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			int width;
			int height;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.isInPictureInPictureMode()) {// 小屏幕的时候
				this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			} else {
				if (this.isWideScreen()) {
					this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400F)));
					this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, 400F)));
					this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400F)));
				} else {
					DisplayMetrics dm = this.getResources().getDisplayMetrics();
					width = this.vodPlayer.getWidth();
					height = this.vodPlayer.getHeight();
					if (width <= 0 || height <= 0) {
						height = dm.widthPixels * 9 / 16;
					} else {
						height = dm.widthPixels * height / width;
					}
					// 设置宽高
					this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
					this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height));
					this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
				}

				width = this.getResources().getDisplayMetrics().widthPixels;
				height = this.getResources().getDisplayMetrics().heightPixels;
				boolean isWide = (float) width * 1.0F / (float) height > 1f;

				if (isWide) {
					int newHeight = this.pxToDp(this, (float) (height / 2));
					this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, (float) newHeight)));
					this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, (float) newHeight)));
					this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					this.vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
				}
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_video_mini);
		App.getInstance().pushActivity(this);
		this.init();
		this.refreshPlayback();
		IntentFilter filter = new IntentFilter("pay_ok");
		filter.addAction("close");
		filter.addAction("play");
		filter.addAction("forward");
		registerReceiver(this.actionReceiver, filter);
		this.autoPlayOpen = this.prefs.getBoolean("autoPlayOpen", true);
	}

	@Override
	protected void onDestroy() {
		if (this.musicService != null && this.musicService.getNotificationManager() != null) {
			this.musicService.getNotificationManager().cancel(this.notificationId);
		}
		super.onDestroy();
		if (this.networkMonitor != null) {
			this.networkMonitor.release();
		}
		try {
			this.dismissPopup();
			this.vodPlayer.stopPlay(true); // true 代表清除最后一帧画面
			this.videoView.onDestroy();
			if (this.isCasting) {
				this.castController.stop();
			}
			if (this.activityCallback != null) {
				this.activityCallback.abort();
			} else if (this.brightness == -10 && this.currentVolume2 != -10) {
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver(this.actionReceiver);
		if (this.isServiceBound) {
			unbindService(this.musicConnection);
			this.isServiceBound = false;
		}

		AppUtils.sharedConfig = null;
	}

	@Override
	public void onError(com.sina.weibo.sdk.common.UiError uiError) {
		if (!this.weiboRetried) {
			this.weiboRetried = true;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loginWb();
				}
			}, 500L);
		} else {
			ToastUtils.show("微博登录失败，请重试");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//  手机返回键按下时
			if (this.getResources().getConfiguration().orientation == 2) {
				this.lockCheckBox.setChecked(false);
				this.exitFullscreen();
				return false;
			}

			if (App.getInstance().getMessageList().size() > 0) {
				ArrayList<Map<String, String>> history = App.getInstance().getMessageList();
				Map<String, String> lastPage = history.get(App.getInstance().getMessageList().size() - 1);
				Intent intent = new Intent(this, VideoMiniActivity.class);
				intent.putExtra("isFromVideoActivity", true);
				intent.putExtra("courseId", lastPage.get("courseId"));
				intent.putExtra("itemId", lastPage.get("itemId"));
				App.getInstance().getMessageList().remove(App.getInstance().getMessageList().size() - 1);
				startActivity(intent);
				return false;
			}

			if (this.isCasting) {
				this.castController.stop();
			}

			this.isStopped = true;
			this.vodPlayer.pause();
			if (this.cacheFile.exists()) {
				this.cacheFile.delete();
			}

			this.dbHelper.close();
			if (this.downloadThread != null) {
				if (!this.downloadThread.isInterrupted()) {
					this.downloadThread.setRunning(true);
					this.downloadThread.interrupt();
				}

				this.downloadThread.closeStreams();
				this.downloadThread = null;
			}
			this.exitHandler.sendEmptyMessage(6);
			App.getInstance().finishActivity(this);
			if (this.isServiceBound) {
				if (this.musicService != null && this.musicService.getNotificationManager() != null) {
					this.musicService.getNotificationManager().cancel(this.notificationId);
				}

				this.unbindService(this.musicConnection);
				this.isServiceBound = false;
			}
		}
		if (keyCode == 24 && this.isCasting) {
			this.currentVolume = Math.min(this.streamMaxVolume * this.currentVolumeStep, this.currentVolume + 5);
			this.castController.setVolume(this.currentVolume);
		}
		if (keyCode == 25 && this.isCasting) {
			this.currentVolume = Math.max(0, this.currentVolume - 5);
			this.castController.setVolume(this.currentVolume);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
		this.isLoading = true;
		if (!txVodPlayer.isPlaying() && !this.isCasting && !this.isFullScreen2) {
			this.uiHandler.removeMessages(1);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String wxCode = intent.getStringExtra("wxcode");
		if (wxCode != null && AppUtils.getCurrentUser() == null) {
			final KProgressHUD hud = KProgressHUD.create(this);
			hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
			hud.setLabel("正在提交,请稍后...");
			hud.setCancellable(false);
			hud.setAnimationSpeed(2);
			hud.setDimAmount(0.5F);
			if (!this.isFinishing()) {
				hud.show();
			}

			OkHttpClient client = (new OkHttpClient()).newBuilder().build();
			Request request = (new Request.Builder()).url("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wxCode + "&grant_type=authorization_code").build();
			Call loginCall = client.newCall(request);
			loginCall.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					VideoMiniActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (!VideoMiniActivity.this.isFinishing() && hud != null) {
									hud.dismiss();
								}
							} catch (Exception ignored) {
							}

							ToastUtils.show("微信登录失败");
						}
					});
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					String body = null;
					try {
						body = response.body().string();
					} catch (IOException e) {
						e.printStackTrace();
					}
					final String resBody = body;
					VideoMiniActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (!VideoMiniActivity.this.isFinishing() && hud != null) {
									hud.dismiss();
								}
							} catch (Exception ignored) {
							}

							com.alibaba.fastjson.JSONObject result = resBody == null ? null : JSON.parseObject(resBody);
							if (result != null && result.getString("unionid") != null) {
								VideoMiniActivity.this.submitLoginRequest(result.getString("unionid"), "2");
							} else {
								ToastUtils.show("微信登录失败");
							}

						}
					});
				}
			});
		} else if (intent != null && intent.getStringExtra("courseId") != null && intent.getStringExtra("courseId").equals(this.courseId)) {
			if (this.menuButton != null) {
				this.menuButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.vodPlayer != null) {
				this.vodPlayer.stopPlay(true); // true 代表清除最后一帧画面
				this.uiHandler2.sendEmptyMessage(8);
			}

			if (this.infoTextView != null) {
				this.infoTextView.setText("");
			}

			if (this.menuButton != null) {
				this.menuButton.setVisibility(View.GONE);
			}

			this.setIntent(intent);
			this.readIntentExtras();
			if (this.itemId == null) {
				this.currentIndex = 0;
			}

			this.loadCourseDetails();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && OrientationHelper.hasPipPermission(this)
				&& isInPictureInPictureMode()) {
			this.isInPipMode = true;
		}
		if (!this.isActivityPaused && !this.isCasting && !this.isInPipMode) {
			if (this.vodPlayer.isPlaying()) {
				this.wasPlaying = true;
				this.vodPlayer.pause();
			} else {
				this.wasPlaying = false;
			}
		}

		if (this.vodPlayer != null) {
			if (this.itemId != null && this.itemId.length() > 0 && this.playPosition > 5
					&& this.vodPlayer.getDuration() > this.playPosition + 10) {
				ContentValues values = new ContentValues();
				values.put("videoPosition", this.playPosition);
				String[] whereArgs = new String[]{this.itemId};
				this.dbHelper.open();
				this.dbHelper.updateWhere(this.tableName, values, "itemId", whereArgs);
				this.uploadLearnRecord((float) this.playPosition);
			}
		}
		this.closeScreenOption = 0;
		this.unregisterReceiver(this.batteryReceiver);
	}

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
            case TXLiveConstants.PLAY_EVT_PLAY_END:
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
                        playAdjacent(1);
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
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                uiHandler.sendEmptyMessage(1);
                if (isPortrait) {
                    menuButton.setVisibility(View.VISIBLE);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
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
                                        setButtonsIcon(R.drawable.player_icon_play, playButton, pauseButton);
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
                                    setButtonsIcon(R.drawable.player_icon_play, playButton, pauseButton);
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
                        setButtonsIcon(R.drawable.player_icon_play, playButton, pauseButton);
                    }
                    firstFrameHandled = true;
                }
                break;
            case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:
                playerState = PlayerState.PLAYER_PREPARED;
                uiHandler.sendEmptyMessage(1);
                uiHandler2.sendEmptyMessage(9);
                bottomBar4.setVisibility(View.GONE);

                if (currentEpisode != null) {
                    String vttPath;
                    // Above API 29 subtitles go under the app-specific external directory. Older
                    // versions, or a missing app directory, use the shared external storage root.
                    if (Build.VERSION.SDK_INT > 29 && getExternalFilesDir(null) != null) {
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
            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 1);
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
        danmakuHelper.asyncPostFormSafe(
                "https://appserv.learnsite.example/attention.asp", values,
                new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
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
        danmakuHelper.asyncPostFormSafe(
                "https://appserv.learnsite.example/attention.asp", values,
                new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            applyFollowInfo(result);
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
        // third of the duration, offset from the touch-down position. For example, 540 px of a 1080 px span
        // with a 900 s duration adds 900*540/1080/3 = 150 s. The result is capped at the duration.
        final float seekValue = downX - touchStartX;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int seekRange = isLandscape() ? height : width;
        isLandscape();
        int totalDuration = (int) vodPlayer.getDuration();
        int calculatedTime = (int) (seekTotal + totalDuration * seekValue / seekRange / 3);
        lastPlaybackTime = (calculatedTime > totalDuration ? totalDuration : calculatedTime);
        String currentTimeStr = formatTime(lastPlaybackTime);
        String totalTimeStr = formatTime(totalDuration);
        showSeekOverlay(seekValue, currentTimeStr, lastPlaybackTime, totalTimeStr, totalDuration);
    }

    private void toggleRenderMode() {
        // Play state 1 selects render mode 0; any other state selects 1.
        if (lastPlayState == 1) {
            vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        } else {
            vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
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
    public void onIdle() {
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

    private void loadMaterialDownloadInfo() {
        // Without a logged-in user, no request is made. The pending material download is cleared
        // and the download state is refreshed.
        if (AppUtils.getCurrentUser() == null) {
            pendingMaterialDownload = false;
            checkMaterialPay();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", courseId);
        com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(
                "https://webapi.coursesite.example/Resources/PayTheCommonMaterial", params, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                        // The keys "downLoadLink" and "downLoadPwd" must match the response
                        // exactly. The password text is only updated on success.
                        downloadLink = json.getString("downLoadLink");
                        downloadPasswordText.setText(json.getString("downLoadPwd"));
                    }

                    @Override
                    public void onError(String msg) {
                        com.hjq.toast.ToastUtils.show(msg);
                    }
                });
    }

    private void loadReplies() {
        try {
            if (!AppUtils.isNetworkConnected(this)) {
                // No network and a failed request both send message 3 to commentHandler, so they
                // end in the same handling. A failed request also steps replyPageIndex back one.
                getMainHandler().sendEmptyMessage(3);
                return;
            }
            // A null or empty replyBelongId means there is no reply thread. In that case the reply
            // panel is hidden, chatBottomView is cleared and atUserId is reset to "".
            if (replyBelongId != null && replyBelongId.length() != 0) {
                Map params = new HashMap<>();
                params.put("Vid", itemId);
                params.put("CurrentUid", AppUtils.getUserId());
                params.put("BelongId", replyBelongId);
                params.put("PageIndex", replyPageIndex);
                com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(
                        "https://webapi.coursesite.example/Remark/QueryReplys", params, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                                ArrayList<CategoryEntity> replies = new ArrayList<>();
                                com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
                                JSONArray result = data.getJSONArray("Result");
                                for (int i = 0; i < result.size(); i++) {
                                    CategoryEntity reply = new CategoryEntity();
                                    com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) result.get(i);
                                    reply.setRemarkId(item.getString("RemarkidR"));
                                    reply.setUserName(item.getString("UserNameR"));
                                    reply.setContent(item.getString("Content"));
                                    reply.setMemberId(item.getString("MemberIdR"));
                                    reply.setCreatedDate(item.getString("CreatedDate"));
                                    reply.setUserAvatar(item.getString("UserAvatarR"));
                                    reply.setAtUserName(item.getString("AtUserNameR"));
                                    reply.setRemarkType(item.getIntValue("RemarkTypeR"));
                                    List<String> images = new ArrayList<>();
                                    for (Object image : item.getJSONArray("ImagesR")) {
                                        images.add(((com.alibaba.fastjson.JSONObject) image).getString("FilePath"));
                                    }
                                    reply.setImages(images);
                                    reply.setCustomerService(item.getBoolean("IsCustomerSrvice").booleanValue());
                                    replies.add(reply);
                                }
                                // Each page of replies is appended to commentList3, so the list
                                // grows across pages and nothing is replaced.
                                commentList3.addAll(replies);
                                commentListView.setVisibility(View.VISIBLE);
                                // Pull-to-load stays on while replyPageIndex is below PageCount.
                                // Page 2 of 3 leaves it on, and page 3 of 3 turns it off.
                                if (replyPageIndex < data.getInteger("PageCount").intValue()) {
                                    commentListView.setPullLoadEnable(true);
                                } else {
                                    commentListView.setPullLoadEnable(false);
                                }
                                if (commentAdapter != null) {
                                    if (teacherInfo.getTeacherId() != null) {
                                        commentAdapter2.setOwnerName(teacherInfo.getTeacherId());
                                    }
                                    commentAdapter2.setComments(commentList3);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                if (replyPageIndex > 1) {
                                    replyPageIndex--;
                                }
                                getMainHandler().sendEmptyMessage(3);
                            }
                        });
            } else {
                commentView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                chatBottomView = null;
                atUserId = "";
            }
        } catch (Exception ignored) {
        }
    }

    private void takeSnapshot() {
        // A snapshot needs an itemId. A null bitmap or a failed gallery save ends without any
        // message.
        if (itemId == null) {
            com.hjq.toast.ToastUtils.show("请先选择视频播放,才能截取屏幕");
        } else {
            vodPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    if (bitmap != null && ImageUtil.saveBitmap(VideoMiniActivity.this, bitmap)) {
                        com.hjq.toast.ToastUtils.show("截图保存成功");
                    }
                }
            });
        }
    }

    private void loginWithQq() {
        // A valid Tencent session is required before the union id can be fetched. The unionid from
        // the response is sent to submitLoginRequest with the value "1".
        if (tencentApi != null && tencentApi.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response != null) {
                        JSONObject jsonResponse = (JSONObject) response;
                        String unionId = null;
                        // A missing or unreadable "unionid" ends with the failure toast, and
                        // submitLoginRequest is not called. onCancel and onWarning take no action.
                        try {
                            unionId = jsonResponse.getString("unionid");
                            submitLoginRequest(unionId, "1");
                        } catch (Exception e) {
                            com.hjq.toast.ToastUtils.show("Q登录失败");
                            return;
                        }
                    } else {
                        com.hjq.toast.ToastUtils.show("Q登录失败");
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    com.hjq.toast.ToastUtils.show(uiError.errorMessage);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onWarning(int i) {
                }
            };
            UnionInfo unionInfo = new UnionInfo(this, tencentApi.getQQToken());
            unionInfo.getUnionId(listener);
        } else {
            com.hjq.toast.ToastUtils.show("please login frist!");
        }
    }

    private void loadCourseDetails() {
        try {
            if (!AppUtils.isNetworkConnected(VideoMiniActivity.this)) {
                com.hjq.toast.ToastUtils.show("请开启网络连接!");
            } else {
                chapterView.findViewById(R.id.pb_part).setVisibility(View.VISIBLE);
                // The course-section request runs on a worker thread, so parseCourseData is called
                // off the main thread. A null response skips parsing, and pb_part stays visible in
                // that case.
                new Thread(new Runnable() {
                    public void run() {
                        courseSections = com.fenrorex.app51zxw.net.ApiClient.postPair("https://appserv.coursesite.example/course2022_wk.asp", "courseId", courseId);
                        if (courseSections != null) {
                            parseCourseData(courseSections);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            android.util.Log.e("applog", e.getMessage());
        }
        // This QueryCourseSingle request is sent even when the network check above fails or
        // throws.
        Map<String, String> params = new HashMap<>();
        params.put("Cid", courseId);
        com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(
                "https://webapi.coursesite.example/Course/QueryCourseSingle", params, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                        com.alibaba.fastjson.JSONObject course = json.getJSONObject("course");
                        courseDetailsHtml = course.getString("CourseDetails");
                        if (courseDetailsHtml != null && !courseDetailsHtml.equals("")) {
                            chapterView.findViewById(R.id.rl_web_view).setVisibility(View.VISIBLE);
                            // Every "<img" tag gets an inline style so images scale to the
                            // WebView's width. Only the exact lowercase "<img" text is matched.
                            courseDetailsHtml = courseDetailsHtml.replace("<img", "<img style='max-width:100%;width:100%;height:auto'");
                            // With a null base URL, relative links and image paths in the HTML
                            // resolve against about:blank.
                            courseWebView.loadDataWithBaseURL(null, courseDetailsHtml, "text/html", "utf-8", null);
                        }
                        // appPageUrl holds the course's Vcoin field here. It appears in the
                        // buy-all label and is parsed as an integer.
                        appPageUrl = course.getString("Vcoin");
                        episodeCount = course.getInteger("ShipinNum");
                        buyAllText.setText("观看全部" + episodeCount + "节视频(" + appPageUrl + "V币)");
                        // A Vcoin of 0 hides the buy-all text and marks every catalogue entry
                        // free.
                        if (Integer.parseInt(appPageUrl) == 0) {
                            buyAllText.setVisibility(View.GONE);
                            catalogAdapter.setFree(true);
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
    }

    private void hideBottomControls() {
        playerLayout.setVisibility(View.GONE);
        controlLayout2.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.GONE);
    }

    private void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        teacherName = intent.getStringExtra("courseTeacher");
        categoryName = intent.getStringExtra("courseSectionNumber");
        courseIntroduction = intent.getStringExtra("courseIntroduction");
        // isFavorite is read from the "commentIntentName" extra and defaults to false.
        isFavorite = intent.getBooleanExtra("commentIntentName", false);
        isFromPurchaseRecords = intent.getBooleanExtra("personalPurchaseRecords", false);
        itemId = intent.getStringExtra("itemId");
        // A missing "videoPoint" extra leaves pendingSeekTime at 0.
        pendingSeekTime = intent.getFloatExtra("videoPoint", 0);
        isFromTeacher = intent.getBooleanExtra("isFromTeacher", false);
    }

    private void initHelpers() {
        // Two preference stores are opened: the "parameter" file and the default one. Only the
        // default one, prefs, is read for "autoplayswitch".
        prefsEditor2 = (prefs2 = getSharedPreferences("parameter", MODE_PRIVATE)).edit();
        defaultEditor = (prefs = PreferenceManager.getDefaultSharedPreferences(this)).edit();
        new HashMap<String, String>();
        controlHelper = new ImagePopup(this);
        danmakuHelper = new com.fenrorex.app51zxw.net.ApiClient(this);
        dbHelper = new SqliteStore(this);
        // dbHelper is opened here, before any use of it elsewhere in the activity.
        dbHelper.open();
        // cacheFile lives in the app's internal files directory as cache.flv. Its length feeds the
        // secondary-progress ratio.
        cacheFile = new File(getFilesDir().getAbsolutePath() + File.separator, "cache.flv");
    }

    private void setListeners() {
        lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The lock check box acts by orientation. In landscape, checking it swaps
                // backButton for backButton2 and controlLayout for bottomBar2, and unchecking
                // swaps them back. Both branches then re-enter fullscreen. In portrait it only
                // sets isAutoNext and leaves fullscreen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isChecked) {
                        isAutoNext = true;
                        backButton.setVisibility(View.GONE);
                        backButton2.setVisibility(View.VISIBLE);
                        controlLayout.setVisibility(View.GONE);
                        bottomBar2.setVisibility(View.VISIBLE);
                    } else {
                        isAutoNext = false;
                        backButton.setVisibility(View.VISIBLE);
                        backButton2.setVisibility(View.GONE);
                        infoTextView.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.VISIBLE);
                        bottomBar2.setVisibility(View.GONE);
                    }
                    enterFullscreen();
                    // Removing message 0 before posting it again with no delay leaves at most one
                    // message 0 in the queue.
                    brightnessHandler.removeMessages(0);
                    brightnessHandler.sendEmptyMessageDelayed(0, 0);
                } else {
                    if (isChecked) {
                        isAutoNext = true;
                    } else {
                        isAutoNext = false;
                    }
                    exitFullscreen();
                }
            }
        });

        castController.setCallback(new cast.dlna.control.ClingController.ClingCallback() {
            @Override
            public void onMediaInfo(MediaInfo mediaInfo) {
                elapsedSeconds = 0;
            }

            @Override
            public void onPlay() {
                isAutoPlayTriggered = false;
                // View changes run through runOnUiThread because this callback may not come on the
                // main thread. The local vodPlayer is paused so only the cast target plays.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vodPlayer.pause();
                        bufferingLayout.setVisibility(View.VISIBLE);
                        setButtonsIcon(R.drawable.player_icon_pause, new ImageButton[]{playButton, pauseButton});
                        // uiHandler message 1 is posted 1000 ms later. onPlayerError, onStop and
                        // the no-argument a() all remove it, so it stops once casting stops or
                        // fails.
                        uiHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                });
            }

            @Override
            public void onPlayerError() {
                uiHandler.removeMessages(1);
            }

            @Override
            public void onStop() {
                uiHandler.removeMessages(1);

            }

            @Override
            public void onPositionUpdate(PositionInfo positionInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // elapsedSeconds counts position updates that arrive in the last 10
                        // seconds of the track. Auto-advance below fires only after more than 5 of
                        // them, so a short jump to the end does not trigger it.
                        if (positionInfo.getTrackRemainingSeconds() > 0 && positionInfo.getTrackRemainingSeconds() < 10) {
                            elapsedSeconds++;
                        }
                        // Auto-advance needs under 1 second left, a known duration, the
                        // "autoplayswitch" preference on, and no earlier trigger.
                        // isAutoPlayTriggered blocks a second advance until onPlay clears it, and
                        // the MediaInfo override resets the counter.
                        if (positionInfo.getTrackRemainingSeconds() < 1 && positionInfo.getTrackDurationSeconds() > 0) {
                            if (!isAutoPlayTriggered && elapsedSeconds > 5 && prefs.getBoolean("autoplayswitch", false)) {
                                isAutoPlayTriggered = true;
                                elapsedSeconds = 0;
                                playAdjacent(1);
                            }
                        }
                        // The same duration and elapsed values drive both seek bars and
                        // loadingBar, so all three stay in step.
                        progressSeekBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        progressSeekBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        progressSeekBar2.setMax((int) positionInfo.getTrackDurationSeconds());
                        progressSeekBar2.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        loadingBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        loadingBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        // Secondary progress is the share of the file already in cacheFile, scaled
                        // to the bar's max: with a max of 600 s, 25 MB cached and a fileLength of
                        // 100 MB, the result is 600 × 25 / 100 = 150. The sum is done in double
                        // and then cut to int.
                        int progress = (int) (progressSeekBar.getMax() * cacheFile.length() * 1.0 / (fileLength * 1.0));
                        progressSeekBar.setSecondaryProgress(progress);
                        progressSeekBar2.setSecondaryProgress(progress);
                        loadingBar.setSecondaryProgress(progress);
                        // durationText2 and currentTimeTwoView get the elapsed time, while
                        // currentTimeView and commentCountText get the total duration.
                        setTimeText(currentTimeView, (int) positionInfo.getTrackElapsedSeconds());
                        setTimeText(currentTimeTwoView, (int) positionInfo.getTrackElapsedSeconds());
                        setTimeText(totalTimeView, (int) positionInfo.getTrackDurationSeconds());
                        setTimeText(totalTimeTwoView, (int) positionInfo.getTrackDurationSeconds());
                    }
                });
            }

            @Override
            public void onVolumeChanged(int value) {

            }

            @Override
            public void onPaused() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.removeMessages(1);
                        setButtonsIcon(R.drawable.player_icon_play, new ImageButton[]{playButton, pauseButton});
                    }
                });
            }

            @Override
            public void onMuteChanged(boolean allowed) {
            }

            @Override
            public void onEnd() {
            }
        });
    }

    private void initTimerHandler() {
        progressHandler = new PlaybackHandler();
    }

    private void initLineSwitchView() {
        channelSwitchingView = LayoutInflater.from(this).inflate(R.layout.channel_switching_lines, null);
        lineRadioGroup = channelSwitchingView.findViewById(R.id.rGroup_channel_switching_lines);
        lineRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The first change in lineRadioGroup only sets isDanmakuOn and does not switch
                // lines. Every later change switches through onLineRadioChecked and closes the
                // popup.
                if (isDanmakuOn) {
                    onLineRadioChecked(id);
                    controlHelper.hidePopup();
                } else {
                    isDanmakuOn = true;
                }

            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        if (lineListView == null) {
            lineListView = inflater.inflate(R.layout.view_listview, null);
            ListView linesListView = lineListView.findViewById(R.id.lv_template);
            linesListView.setAdapter(cacheHelper);
            linesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // positions are matched one-based against the video list
                    int currentIndex = 0;
                    for (int i = 0; i < videoList.size(); i++) {
                        currentIndex += 1;
                        if (currentIndex == position) {
                            switchToLesson(i);
                            controlHelper.hidePopup();
                        }
                    }
                }
            });
        }
    }

    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // streamMaxVolume is given the music stream's maximum volume here.
        streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stored volume is the stream volume times currentVolumeStep: volume 7 with a step of
        // 10 gives 70. A step of 0 always gives 0.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * currentVolumeStep;
        // A currentVolume2 of -10 is replaced with currentVolume. Any other value is kept.
        if (currentVolume2 == -10) {
            currentVolume2 = currentVolume;
        }
    }

    /**
     * Looks up the player screen's views and wires their listeners. It also creates the VOD player
     * and sizes its container, and installs the touch handler for double tap, pinch zoom, pan and
     * swipe. prefs and defaultEditor must be set before this runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        initScaleOptions();
        initChannelNames();
        // Views that the full-screen and control code also reads under a second name (lockButton, favText, descText,
        // menuButton, favButton, bottomBar3, brightnessPanel, controlsLayout, nextButton, ...) get that name set below.
        deviceStateLayout = (LinearLayout) findViewById(R.id.ll_device_state);
        timeText = (TextView) findViewById(R.id.tv_device_time);
        shareButton = (ImageButton) findViewById(R.id.ib_voideo_share);
        lockButton = shareButton;
        lineOneView = (TextView) findViewById(R.id.ib_voideo_line);
        favText = lineOneView;
        lineTwoView = (TextView) findViewById(R.id.tv_voideo_line_two);
        collectionButton = (ImageButton) findViewById(R.id.ib_voideo_collection);
        menuOptionView = (TextView) findViewById(R.id.ibn_video_menu_option);
        descText = menuOptionView;
        fullButton = (ImageButton) findViewById(R.id.ibn_video_full);
        tvButton = (ImageButton) findViewById(R.id.ibn_video_tv);
        pipButton = (ImageButton) findViewById(R.id.ibn_picture_in_picture);
        menuButton = pipButton;
        leftLayer = (LinearLayout) findViewById(R.id.ll_left_layer);
        lockCheckBox = (CheckBox) findViewById(R.id.cbox_left_lock);
        loadingBar = (ProgressBar) findViewById(R.id.pbar_lock_video);
        previousLessonButton = (ImageButton) findViewById(R.id.ibn_media_forward);
        mediaNextButton = (ImageButton) findViewById(R.id.ibn_media_next);
        favButton = mediaNextButton;
        resumeHintText = (TextView) findViewById(R.id.tv_jump_video_point);
        snapshotLayout = (LinearLayout) findViewById(R.id.ll_snapshot);
        bottomBar3 = snapshotLayout;
        jumpForwardLayout = (LinearLayout) findViewById(R.id.iv_jump_forward);
        jumpBackwardLayout = (LinearLayout) findViewById(R.id.iv_jump_backward);
        brightnessPanel = jumpBackwardLayout;
        fastForwardLayout = (LinearLayout) findViewById(R.id.ll_jump_forward_3x);
        videoLayout = (LinearLayout) findViewById(R.id.ll_voideo);
        controlsLayout = videoLayout;
        controlLayout = (LinearLayout) findViewById(R.id.ll_video_one);
        bottomBar2 = (LinearLayout) findViewById(R.id.ll_video_two);
        playerFrame = (RelativeLayout) findViewById(R.id.videoviewholder);
        playerContainer = (FrameLayout) findViewById(R.id.framelayout);
        playButton = (ImageButton) findViewById(R.id.play_btn);
        pauseButton = (ImageButton) findViewById(R.id.bt_play);
        speedText = (TextView) findViewById(R.id.tv_speed);
        noteText = (TextView) findViewById(R.id.tv_note);
        // Hides the overlay layouts before opening the speed popup.
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerLayout.setVisibility(View.GONE);
                bottomBar2.setVisibility(View.GONE);
                showSpeedPopup(v.getContext());
            }
        });
        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the pager to page 3 before deciding what to show, based on the user id.
                contentPager.setCurrentItem(3);
                if (AppUtils.getUserId().equals("")) {
                    showNoteFragment();
                    showNoteFragment("update");
                    exitFullscreen();
                    vodPlayer.pause();
                } else {
                    playerLayout.setVisibility(View.GONE);
                    controlBar.setVisibility(View.GONE);
                    showNoteListPopup(v.getContext());
                }
            }
        });
        // controlBar is assigned after the note listener is registered. The listener only reads it
        // on a later click, so it is set by then.
        controlBar = (LinearLayout) findViewById(R.id.controlbar);
        controlLayout2 = controlBar;
        fullScreenButton = (ImageButton) findViewById(R.id.full_screen_btn);
        nextButton = fullScreenButton;
        actionButton = (Button) findViewById(R.id.ibn_switching_circuit);
        backButton2 = (ImageButton) findViewById(R.id.ibn_video_back);
        progressSeekBar = (SeekBar) findViewById(R.id.media_progress);
        progressSeekBar2 = (SeekBar) findViewById(R.id.media_progress_one);
        totalTimeView = (TextView) findViewById(R.id.time_total);
        totalTimeTwoView = (TextView) findViewById(R.id.time_total_two);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        currentTimeTwoView = (TextView) findViewById(R.id.time_current_tow);

        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.verticalseekbar_light);
        // Progress runs from 0 to 255 and is passed straight to applyScreenBrightness.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(brightnessLevel);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyScreenBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        initVolume();
        fullScreenButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        backButton2.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_share).setOnClickListener(clickListener);
        lineOneView.setOnClickListener(clickListener);
        lineTwoView.setOnClickListener(clickListener);
        collectionButton.setOnClickListener(clickListener);
        menuOptionView.setOnClickListener(clickListener);
        fullButton.setOnClickListener(clickListener);
        tvButton.setOnClickListener(clickListener);
        pipButton.setOnClickListener(clickListener);
        previousLessonButton.setOnClickListener(clickListener);
        mediaNextButton.setOnClickListener(clickListener);
        snapshotLayout.setOnClickListener(clickListener);
        jumpBackwardLayout.setOnClickListener(clickListener);
        jumpForwardLayout.setOnClickListener(clickListener);
        setUpControlListeners();

        subtitleView = (TextView) findViewById(R.id.subtitle_view);
        subtitleCheckBox = (CheckBox) findViewById(R.id.cb_subtitle_on);
        // When the key has never been stored, subtitles are shown by default.
        if (prefs.getBoolean("subtitleShow", true)) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        subtitleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // commit writes synchronously, so the choice is read back by the check above
                    // the next time the views are initialised.
                    defaultEditor.putBoolean("subtitleShow", true).commit();
                    subtitleView.setVisibility(View.VISIBLE);
                } else {
                    defaultEditor.putBoolean("subtitleShow", false).commit();
                    subtitleView.setVisibility(View.GONE);
                }
            }
        });

        videoView = (TXCloudVideoView) findViewById(R.id.video_view);
        vodPlayer = new TXVodPlayer(this);      // 创建播放器对象
        TXVodPlayConfig playConfig = new TXVodPlayConfig();
        // Seeks land on the requested position rather than snapping to the nearest keyframe.
        playConfig.setEnableAccurateSeek(true);
        vodPlayer.setConfig(playConfig);
        vodPlayer.setPlayerView(videoView);     // 关联 TXCloudVideoView 控件
        videoView.setBackgroundColor(getResources().getColor(R.color.all_black));
        if (isWideScreen()) {
            // Wide screens get a fixed 400 dp height on all three nested views. Each LayoutParams
            // type matches the parent of that view.
            playerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(this, 400)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
        } else {
            // 16:9 height for the screen width
            int videoHeight = pxToDp(this, getResources().getDisplayMetrics().widthPixels * 9 / 16);
            float height = videoHeight;
            playerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, height)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(this, height)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, height)));
        }
        vodPlayer.setVodListener(this);         // 设置点播监听
        playOverLayout = (LinearLayout) findViewById(R.id.ll_play_over);
        bottomBar4 = playOverLayout;
        playOverLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                playOverLayout.setVisibility(View.GONE);
                // Any touch on the finished-playback overlay hides it. Returning false lets the
                // touch continue through the normal view handling.
                return false;
            }
        });
        // 播放结束显示的重新播放按钮
        findViewById(R.id.ll_play_over_replay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOverLayout.setVisibility(View.GONE);
                // Seek to the start before resuming, so replay begins at 0 and not where playback
                // ended.
                vodPlayer.seek(0);
                vodPlayer.resume();
                uiHandler.sendEmptyMessage(33);
            }
        });
        findViewById(R.id.ll_play_over_cycle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOverLayout.setVisibility(View.GONE);
                // Only the loop button sets cycleMode; the replay button leaves it as it was.
                cycleMode = true;
                vodPlayer.seek(0);
                vodPlayer.resume();
                uiHandler.sendEmptyMessage(33);
            }
        });
        findViewById(R.id.ll_play_over_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a real item id, meaning not "0", plus a course id and name. The
                // overlay is hidden in every case.
                if (itemId != null && !itemId.equals("0")) {
                    if (courseId != null && courseName != null) {
                        shareItem(itemId, "1", courseId, courseName);
                    }
                }
                playOverLayout.setVisibility(View.GONE);
            }
        });
        setListeners();
        returnScaleLayout = (LinearLayout) findViewById(R.id.ll_return_scale);
        // Undoes the pinch zoom and pan in one step.
        returnScaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setScaleY(1f);
                videoView.setScaleX(1f);
                videoView.setX(0);
                videoView.setY(0);
                returnScaleLayout.setVisibility(View.GONE);
            }
        });
        moveHintLayout = (LinearLayout) findViewById(R.id.ll_move_hint);
        findViewById(R.id.tv_no_move_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveHintLayout.setVisibility(View.GONE);
                // Once this flag is stored, the pinch hint is no longer shown (see
                // ACTION_POINTER_DOWN).
                defaultEditor.putBoolean("moveHintClose", true).commit();
            }
        });

        // ACTION_DOWN handles double tap and title toggling, and starts a swipe. Two pointers
        // pinch and pan, one pointer swipes, and ACTION_UP resets gesture state and playback rate.
        playerFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (brightnessLevel == 1) {
                            brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 1);
                            brightnessLevel = 0;
                        }
                        long time = (new Date()).getTime();
                        // Two downs less than 400 ms apart count as a double tap and toggle
                        // playback. While isAutoNext is set, the event is consumed here, before
                        // lastClickTime is updated.
                        if (time - lastClickTime < 400) {
                            // 双击事件
                            if (!isAutoNext) {
                                togglePlayPause(playButton, pauseButton);
                            } else {
                                return true;
                            }
                        }
                        // This is updated on every down. A quick third tap therefore pairs with
                        // the second tap and toggles playback again.
                        lastClickTime = time;
                        if (isTitleVisible()) {
                            onIdle();
                        } else {
                            scheduleRefreshNow();
                        }
                        handleSwipeGesture(0, event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 2) {
                            // Pinch zoom and pan only work in portrait and only when auto-next is
                            // not showing.
                            if (!isPortrait && !isAutoNext) {
                                isLongPressing = false;
                                isScaling = true;
                                pinchDistance = 0;
                                lastPointerCount = event.getPointerCount();
                                for (int i = 0; i < event.getPointerCount(); i++) {
                                    pinchCenterX += event.getX(i);
                                    pinchCenterY += event.getY(i);
                                    if (i + 1 < event.getPointerCount()) {
                                        // With exactly two pointers, this adds only the distance
                                        // between pointer 0 and pointer 1.
                                        pinchDistance += Math.sqrt(Math.pow(event.getX(i + 1) - event.getX(i), 2) + Math.pow(event.getY(i + 1) - event.getY(i), 2));
                                    }
                                }
                                // The pinch center is the mean position of the pointers.
                                pinchCenterX /= event.getPointerCount();
                                pinchCenterY /= event.getPointerCount();

                                if (touchPoint == null) {
                                    touchPoint = new PointF(pinchCenterX, pinchCenterY);
                                } else {
                                    touchPoint.set(pinchCenterX, pinchCenterY);
                                }
                                if (!prefs.getBoolean("moveHintClose", false)) {
                                    moveHintLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2 && !isPortrait && !isAutoNext) {
                            // 变焦手势动作，数量要为2
                            pinchCenterX = 0;
                            pinchCenterY = 0;
                            float distance = 0;
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                pinchCenterX += event.getX(i);
                                pinchCenterY += event.getY(i);
                                if (i + 1 < event.getPointerCount()) {
                                    distance += Math.sqrt(Math.pow(event.getX(i + 1) - event.getX(i), 2) + Math.pow(event.getY(i + 1) - event.getY(i), 2));
                                }
                            }
                            pinchCenterX /= event.getPointerCount();
                            pinchCenterY /= event.getPointerCount();
                            // 有时无法获取轨迹，这种情况下不进行放缩
                            if (lastPointerCount != event.getPointerCount() || event.getPointerCount() <= 1 || lastPointerCount <= 1) {
                                pinchDistance = distance = 0;
                            }
                            if (pinchDistance > 0 && distance > 0) {
                                // Each ratio compares this frame with the previous one, not with
                                // the start of the pinch. For example, fingers 200 px apart and
                                // then 220 px apart give 1.1.
                                scaleHistory.add(distance / pinchDistance);
                                // No scaling is applied until three ratios are queued. This
                                // smooths out the jitter of a single frame.
                                if (scaleHistory.size() >= 3) {
                                    float sum = 0;
                                    Float[] scales = new Float[scaleHistory.size()];
                                    scaleHistory.toArray(scales);
                                    for (float f : scales) {
                                        sum += f;
                                    }
                                    // 取最近几次缩放比的平均值的平方根
                                    scaleVideoView((float) Math.sqrt(sum / scales.length), pinchCenterX, pinchCenterY);
                                    while (scaleHistory.size() > 6) {
                                        scaleHistory.poll();            // 只保留最近的记录
                                    }
                                }
                            }
                            lastPointerCount = event.getPointerCount();
                            // The next frame's ratio is measured against this frame's distance.
                            pinchDistance = distance;

                            // The first move only records the pinch center. Later moves pan by how
                            // far the center moved since the previous frame.
                            if (touchPoint == null) {
                                touchPoint = new PointF(pinchCenterX, pinchCenterY);
                            } else {
                                // 移动
                                moveVideoView(pinchCenterX - touchPoint.x, pinchCenterY - touchPoint.y);
                                returnScaleLayout.setVisibility(View.VISIBLE);
                                touchPoint.set(pinchCenterX, pinchCenterY);
                            }
                        } else if (event.getPointerCount() == 1 && !isScaling) {
                            if (isAutoNext) {
                                return true;
                            }
                            handleSwipeGesture(1, event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one finger clears the ratio history, so a resumed pinch builds
                        // up its three samples again before scaling.
                        pinchCenterX = 0;
                        pinchCenterY = 0;
                        scaleHistory.clear();
                        break;
                    case MotionEvent.ACTION_UP:
                        pinchCenterX = 0;
                        pinchCenterY = 0;
                        scaleHistory.clear();
                        isScaling = false;
                        // The move hint stays visible for 2 s after release and then hides. Touch
                        // callbacks run on the UI thread, so this Handler posts to the main
                        // looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveHintLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                        isLongPressing = false;
                        fastForwardLayout.setAnimation(null);
                        fastForwardLayout.setVisibility(View.GONE);

                        // Releasing the finger always restores playbackRate, replacing any rate
                        // set while the finger was down.
                        vodPlayer.setRate(playbackRate);
                        progressHandler.removeMessages(1);

                        refreshPlayback();
                        handleSwipeGesture(2, event);
                        break;
                }
                // Every event is consumed. This keeps the gesture's later MOVE and UP events
                // coming to this listener.
                return true;
            }
        });
    }

	/**
	 * 初始化课程详情页控件
	 */
	private void initDetailViews() {
		
		durationLabel = (TextView) findViewById(R.id.tv_particulars_title);
		positionLabel = (TextView) chapterView.findViewById(R.id.tv_teacher_name);
		speedUnitText = (TextView) chapterView.findViewById(R.id.tv_teacher);
		
		recommendRecyclerView = (RecyclerView) chapterView.findViewById(R.id.rv_recommend);
		// Two columns. Nested scrolling is off so the grid scrolls with its outer container. It
		// cannot take focus in touch mode, so it does not grab focus when it loads.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recommendRecyclerView.setLayoutManager(layoutManager);
		recommendRecyclerView.setNestedScrollingEnabled(false);
		recommendRecyclerView.setFocusableInTouchMode(false);
					
		bannerView = (TextBannerView) chapterView.findViewById(R.id.tv_banner_zy);
		likeText = (TextView) chapterView.findViewById(R.id.tv_news);
		filterLayout = (LinearLayout) chapterView.findViewById(R.id.ll_news);
		speedRadio = (RadioButton) chapterView.findViewById(R.id.rb_zy);
		courseRadio = (RadioButton) chapterView.findViewById(R.id.rb_course);
		// 切换资讯类型时，多条用滚动横幅显示，一条或没有时用文本显示
		((RadioGroup) chapterView.findViewById(R.id.rg_news_order)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (i == R.id.rb_zy) {
						// A null list leaves the banner and text view exactly as they were.
						if (null != speedValues){
							if (speedValues.size()>1){
								bannerView.setDatas(speedValues);

								likeText.setVisibility(View.GONE);
								bannerView.setVisibility(View.VISIBLE);
							}else if(speedValues.size()==1){
								likeText.setText(speedValues.get(0));
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}else {
								likeText.setText("暂无");
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}

						}
				} else if (i == R.id.rb_course) {
						// A null list leaves the banner and text view exactly as they were.
						if (null != courseNews){
							if (courseNews.size()>1){
								bannerView.setDatas(courseNews);
								likeText.setVisibility(View.GONE);
								bannerView.setVisibility(View.VISIBLE);
							}else if(courseNews.size()==1){
								likeText.setText(courseNews.get(0));
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}else {
								likeText.setText("暂无");
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}

						}
				}
			}
		});

		avatarImage = (CircleImageView) chapterView.findViewById(R.id.iv_teacher);
		authorText = (TextView) findViewById(R.id.tv_lesson_number);
		studyNumberText = (TextView) findViewById(R.id.tv_study_num);
		clockText = (TextView) chapterView.findViewById(R.id.tv_level);
		scopeView = (TextView) chapterView.findViewById(R.id.tv_scope);
		beforeView = (TextView) chapterView.findViewById(R.id.tv_before);
		progressText = (TextView) chapterView.findViewById(R.id.tv_soft);
		materialLayout = (RelativeLayout) chapterView.findViewById(R.id.rl_material);
		materialNameView = (TextView) chapterView.findViewById(R.id.tv_material_name);
		downloadPasswordText = (TextView) chapterView.findViewById(R.id.tv_material_pw);
		acquireButtonView = (TextView) chapterView.findViewById(R.id.tv_get_material);
		acquireButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a logged-in user, nothing is sent to the server. The fullscreen lock is
				// cleared before the one-key login starts.
				if (AppUtils.getCurrentUser() == null) {
					fullscreenLocked = false;
					startOneKeyLogin();
					return;
				}

				Map<String, String> checkParams = new HashMap<String, String>();
				checkParams.put("Uid", AppUtils.getUserId());
				checkParams.put("Cid", courseId);
				ApiClient.getInstance().postSigned("https://webapi.courses.example/Resources/CheckUserMaterialPay",
						checkParams, new ApiClient.ResultCallback() {

							@Override
							public void onSuccess(com.alibaba.fastjson.JSONObject data) {
								com.alibaba.fastjson.JSONObject material = data.getJSONObject("material");
								// Material is refused only when it is unpaid and its price is not
								// zero. Free material (price 0) is handed out even when isPaid is
								// false.
								if (!material.getBoolean("isPaid") && material.getIntValue("price") != 0) {
									com.hjq.toast.ToastUtils.show("购买完整课程后免费获取素材");
									// After the toast, wait two seconds and then open the buy-all
									// flow. It is skipped if the login dialog is showing or the
									// page is finishing or destroyed, so it never acts on a page
									// that has gone away.
									new Handler().postDelayed(new Runnable(){

										@Override
										public void run() {
											if (playerHelper != null && playerHelper.isShowing()) {
												return;
											}

											if (isFinishing() || isDestroyed()) {
												return;
											}
											buyAllText.callOnClick();
										}
									}, 2000);
								} else {
									// A non-empty currentUrl means the material is opened as a web
									// page. Otherwise the download info is loaded instead.
									// currentUrl must not be null here.
									if (currentUrl.length() > 0) {
										Intent intent = new Intent(VideoMiniActivity.this, WebViewActivity.class);
										intent.putExtra("webURL", currentUrl);
										startActivity(intent);
									} else {
										loadMaterialDownloadInfo();
									}
								}
							}

							@Override
							public void onError(String message) {
								com.hjq.toast.ToastUtils.show(message);
							}
						});
			}
		});
		introductionText = (TextView) chapterView.findViewById(R.id.tv_introduction);
		coverImage = (ImageView) chapterView.findViewById(R.id.iv_show_introduction);
		coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between expanded, which shows up to 20 lines with the slide-up
				// icon, and collapsed, which shows 5 lines.
				introExpanded = !introExpanded;
				if (introExpanded) {
					coverImage.setImageResource(R.drawable.btn_maintitle_slideup);
					introductionText.setMaxLines(20);
				} else {
					coverImage.setImageResource(R.drawable.btn_maintitle_slide);
					introductionText.setMaxLines(5);
				}
			}
		});
		attentionCountView = (TextView) chapterView.findViewById(R.id.tv_attention_number);
		TextView attentionInstructionsText = (TextView) chapterView.findViewById(R.id.tv_instructions_attention);
		
		focusIcon = (ImageView) findViewById(R.id.iv_focus);
		followText = (TextView) findViewById(R.id.tv_focus);
		followText.setText("关注");
		followText.setTextColor(getResources().getColor(R.color.professional_gray));
		latestDevelopmentText = (TextView) chapterView.findViewById(R.id.tv_latest_development);
		latestProfessionalText = (TextView) chapterView.findViewById(R.id.tv_latest_development_professional);
		backButton = (ImageButton) findViewById(R.id.ibn_center_return);
		smallScreenButton = backButton;
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 有记录的上一课程时返回该课程，否则释放资源并关闭页面
				if(App.getInstance().getMessageList().size()>0) {

					Map<String, String> message = App.getInstance().getMessageList().get(App.getInstance().getMessageList().size()-1);

					Intent intent = new Intent(VideoMiniActivity.this, VideoMiniActivity.class);
					intent.putExtra("isFromVideoActivity",true);
					intent.putExtra("courseId", message.get("courseId"));
					intent.putExtra("itemId", message.get("itemId"));
					
					// The entry is removed before the new page starts. This branch does not finish
					// the current page.
					App.getInstance().getMessageList().remove(App.getInstance().getMessageList().size()-1);
					
					startActivity(intent);
				}
				else {
					// Leaving for good releases resources in this order: the cache file, the
					// database, casting (only when active), and the download thread. Only then is
					// message 6 sent and the page finished.
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					dbHelper.close();
					if (isCasting) {
						castController.stop();
					}
					// The thread is interrupted only if it is not already interrupted, but its
					// streams are closed either way. The field is nulled so a later exit does not
					// touch the same thread again.
					if (downloadThread != null) {
						if (!downloadThread.isInterrupted()) {
							downloadThread.setRunning(true);
							downloadThread.interrupt();
						}
						downloadThread.closeStreams();
						downloadThread = null;
					}
					exitHandler.sendEmptyMessage(6);
					App.getInstance().finishActivity(VideoMiniActivity.this);
				}
			}
		});
		playerLayout = (RelativeLayout) findViewById(R.id.rl_voideo_title);
				
		// 关注或取消关注课程
		findViewById(R.id.ll_focus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text is the only follow state checked here. It starts as "关注", so
				// following and unfollowing must keep this text in step.
				if (followText.getText().equals("关注")) {
					followCourse();
				}else{
					unfollowCourse();
				}
			}
		});
		playerHelper = new LoginHelper(this);
		dialogHelper = new DialogHelper(this);
		bufferingLayout = (LinearLayout) findViewById(R.id.iv_video_background);
		// These values may be absent from the launch data. When a value is null, the layout's own
		// text stays.
		if (courseName != null) {
			durationLabel.setText(courseName);
        }
		if (teacherName != null) {
            
        	positionLabel.setText(teacherName);
        }
		if (categoryName != null) {
		
        	authorText.setText(categoryName);

        }
		if(	courseIntroduction != null){
			introductionText.setText(courseIntroduction);
		}

        courseWebView = (WebView) this.chapterView.findViewById(R.id.web_view_course);
        chapterView.findViewById(R.id.tv_check_all_html).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog gets whatever courseDetailsHtml holds at click time, which is null
				// until the details have been loaded.
				CourseWebDialog cwDialog = new CourseWebDialog(VideoMiniActivity.this,courseDetailsHtml);
				cwDialog.setCanceledOnTouchOutside(true);
				cwDialog.show();
			}
		});
              
	}

	/**
	 * 初始化Tab菜单
	 */
	private void initTabViews() {		
		
		directoryTab = (TextView) findViewById(R.id.tv_video_directory);
		particularsTab = (TextView) findViewById(R.id.tv_video_particulars);
		commentTab = (TextView) findViewById(R.id.tv_video_comment);
		noteTab = (TextView) findViewById(R.id.tv_video_note);
		
		directoryTabLine = findViewById(R.id.view_video_directory);
		particularsTabLine = findViewById(R.id.view_video_particulars);
		
		commentTabLine = findViewById(R.id.view_video_comment);
		noteTabLine = findViewById(R.id.view_video_note);
		
		
		progressSeekBar3 = (SeekBar) findViewById(R.id.sb_load_progress_circle);
		bufferText2 = (TextView) findViewById(R.id.tv_progress_circle_value);
		
		// 消费触摸事件，不向下传递
		bufferText2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		castProgressText = (TextView) findViewById(R.id.tv_link_progress_circle_value);
		castProgressBar = (SeekBar) findViewById(R.id.tv_link_progress_circle);
	
		// Tab indices do not follow the field names: particulars is 0, directory 1, comment 2 and
		// note 3.
		particularsTab.setOnClickListener(new TabClickListener(0));
		directoryTab.setOnClickListener(new TabClickListener(1));
		commentTab.setOnClickListener(new TabClickListener(2));
		noteTab.setOnClickListener(new TabClickListener(3));
	}

	/**
	 * 初始化课程目录列表
	 */
	private void initDirectoryList() {
		
		directoryListView = (ListView) directoryPanel.findViewById(R.id.elv_video_directory);
        // Both adapters are built on the same videoList instance.
        catalogAdapter = new ChapterListAdapter(this, videoList);
        cacheHelper = new OnlineVideoAdapter(this, videoList);
        directoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap plays the chapter at that list position, going through the network check
                // first.
                switchToLesson(position);
            }
        });
	}

	private boolean isTitleVisible() {
		return playerLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 换算后的屏幕宽度是否不小于500
	 */
	private boolean isWideScreen() {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		return pxToDp(this, screenWidth) >= 500;
	}

	private void initScaleOptions() {
		// The order gives the index of each mode: 0 is default and 1 is full-screen stretch.
		scaleModes = new ArrayList<>();
		scaleModes.add("默认");
		scaleModes.add("全屏拉伸");
	}

	private void initChannelNames() {
		// Five line names in a fixed order, so a selected index maps to the same entry each time.
		channelNames = new ArrayList<>();
		channelNames.add(getResources().getString(R.string.channel_telecom_1));
		channelNames.add(getResources().getString(R.string.channel_telecom_2));
		channelNames.add(getResources().getString(R.string.channel_unicom_1));
		channelNames.add(getResources().getString(R.string.channel_unicom_2));
		channelNames.add(getResources().getString(R.string.channel_mobile_tietong));
	}

	/**
	 * 课程信息已加载时添加一次笔记页面
	 */
	private void showNoteFragment() {
		// The fragment is added at most once. It needs courseInfo with a price already set, and
		// until then the call does nothing and can be repeated safely.
		if (noteFragment == null && courseInfo != null&&courseInfo.getPrice() != null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			noteFragment = new NoteListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("courseId", courseId);
			bundle.putString("itemId", itemId);
			// Tells the note list it is hosted in the small-screen page.
			bundle.putBoolean("isMini", true);
			noteFragment.setArguments(bundle);
			FragmentTransaction ft = fragmentTransaction;
			ft.add(R.id.framelayout_note, noteFragment);
			ft.commit();
		}
	}

    private void loadCourseNotes() {
        noteContainer.findViewById(R.id.pb_note).setVisibility(View.VISIBLE);
        noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", "" + courseId);
        // notePageIndex is sent as the page index; reloadCourseNotes resets it to 1.
        params.put("PageIndex", "" + notePageIndex);
        params.put("GroupBy", "" + groupBy);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotes",
                params, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                        noteContainer.findViewById(R.id.pb_note).setVisibility(View.GONE);
                        try {
                            com.alibaba.fastjson.JSONArray result2 = result.getJSONObject("data").getJSONArray("Result");
                            // "No data" appears only when the first page comes back empty. An
                            // empty later page keeps the rows already loaded.
                            if (notePageIndex == 1 && result2.size() == 0) {
                                noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
                            }else {
                                noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
                            }

                            // Pull-to-load stops once the current page index reaches the page
                            // count. With PageCount 3, page 3 disables it and page 2 keeps it on.
                            if (result.getJSONObject("data").getIntValue("PageCount") <= notePageIndex) {
                                episodeList.setPullLoadEnable(false);
                            } else {
                                episodeList.setPullLoadEnable(true);
                            }
                            for (int i = 0; i < result2.size(); i++) {
                                com.alibaba.fastjson.JSONObject jsonObject = result2.getJSONObject(i);
                                PlayerConfigEntity playerConfigEntity = new PlayerConfigEntity();
                                playerConfigEntity.setCid(jsonObject.getIntValue("Cid"));
                                playerConfigEntity.setId(jsonObject.getIntValue("Id"));
                                playerConfigEntity.setArticleId(jsonObject.getIntValue("Articleid"));
                                playerConfigEntity.setNoteType(jsonObject.getIntValue("NoteType"));
                                playerConfigEntity.setTimePoint((float) jsonObject.getDoubleValue("TimePoint"));
                                playerConfigEntity.setGeneral(jsonObject.getString("General"));
                                playerConfigEntity.setVideoName(jsonObject.getString("VideoName"));
                                playerConfigEntity.setCreateTimeStr(jsonObject.getString("CreateTimeStr"));
                                playerConfigEntity.setTimePointStr(jsonObject.getString("TimePointStr"));
                                // Mark notes that belong to a video of this course
                                for (ArticleEntity articleEntity : videoList) {
                                    // A null VideoName throws here. The catch below then hides the
                                    // spinner, and the remaining rows of this page are not added.
                                    if (playerConfigEntity.getVideoName().equals(articleEntity.getSubtitle2())) {
                                        playerConfigEntity.setInCourse(true);
                                    }
                                }
                                noteList.add(playerConfigEntity);
                                noteAdapter.notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            noteContainer.findViewById(R.id.pb_note).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (notePageIndex > 1) {
                            notePageIndex--;
                        }
                        com.hjq.toast.ToastUtils.show(error);
                    }
                });
    }

    private void preventScreenCapture() {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Resets to page 1 and empties the list, notifying the adapter so old rows vanish before the
     * first page arrives. When the list is already empty the notify is skipped.
     */
    private void reloadCourseNotes() {
        notePageIndex = 1;
        if (noteList != null && noteList.size() >0) {
            noteList.clear();
            if (noteAdapter != null) {
                noteAdapter.notifyDataSetChanged();
            }
        }
        loadCourseNotes();
    }

    /**
     * Only opens the database; updateFollowState calls it right before querying.
     */
    final void clearFocusTable() {
        dbHelper.open();
    }

    private void updateFollowState() {
        try {
            if (courseInfo.getPrice() != null) {
                String courseId = courseInfo.getPrice();
                clearFocusTable();
                Cursor cursor = dbHelper.queryByString("focus_on_msg", "courseId", courseId);
                // Any matching row in focus_on_msg marks the course as followed.
                if (cursor.getCount() > 0) {
                    // The class messages are fetched once per activity, only while
                    // particularsTabLine is visible. After a response, classMessageJson is no
                    // longer null, so later calls skip the request.
                    if (classMessageJson == null && particularsTabLine.getVisibility() == View.VISIBLE) {
                        com.fenrorex.app51zxw.net.ApiClient apiClient2 = new com.fenrorex.app51zxw.net.ApiClient(this);
                        // The course id is posted with a trailing comma.
                        apiClient2.asyncPostPair("https://appserv.courses.example/class_mes.asp", "courseId", this.courseId + ",", new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // Stored before parsing, so a reply that fails to parse also stops
                                // later requests.
                                classMessageJson = result;
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                    if (jsonObject.getJSONObject("status").getString("succeed").equals("1")) {
                                        org.json.JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("mes");
                                        // Walks from last to first, so for each mode the earliest
                                        // array entry is written last and stays on screen. mesMode
                                        // "0" goes to the professional text; any other value goes
                                        // to the development text.
                                        for (int i = jsonArray.length()-1; i>=0;i--){
                                            org.json.JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            if (jsonObject1.getString("mesMode").equals("0")) {
                                                latestProfessionalText.setText(jsonObject1.getString("mesCon"));
                                            } else {
                                                latestDevelopmentText.setText(jsonObject1.getString("mesCon"));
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
                    focusIcon.setImageResource(R.drawable.collect);
                    followText.setText("已关注");
                    followText.setTextColor(getResources().getColor(R.color.app_orange));
                } else {
                    followText.setText("关注");
                    followText.setTextColor(getResources().getColor(R.color.professional_gray));
                    focusIcon.setImageResource(R.drawable.discollect);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

    }

    private void setUpControlListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons share one handler with the same pair, so togglePlay sees both
                // buttons whichever one was tapped.
                togglePlayPause(new ImageButton[]{playButton, pauseButton});
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause(new ImageButton[]{playButton, pauseButton});
            }
        });
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Both time labels follow the thumb while it is dragged, whether the change comes
                // from the user or from code.
                setTimeText(currentTimeView, progress);
                setTimeText(currentTimeTwoView, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pending what(1) messages on uiHandler are removed for the whole drag.
                // onStopTrackingTouch sends one again when the finger lifts.
                uiHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekBarProgress = seekBar.getProgress();
                DecimalFormat df = new DecimalFormat("0.000");
                int value = (int) vodPlayer.getDuration();
                double ratio = value / 1.0;
                // Stays "0" when the player reports a zero duration, so the check below then
                // compares the whole cached length against the margin.
                String cachedValue = "0";
                if (ratio != 0) {
                    duration = ratio;
                    // Maps the seek position to a byte offset by its share of the duration:
                    // progress 30 of a 120 duration in a 1,200,000-byte file gives 300,000.
                    double value2 = seekBarProgress * fileLength / duration;
                    cachedValue = df.format(value2);
                }
                // Seek only when the cache reaches far enough past the target or the whole file is cached
                if (cacheFile.length() - (long) Double.parseDouble(cachedValue) > 200000 || cacheFile.length() >= fileLength) {
                    vodPlayer.seek(seekBarProgress);
                }
                if (isCasting) {
                    castController.seek(seekBarProgress);
                }
                uiHandler.sendEmptyMessage(1);
            }
        };
        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        progressSeekBar2.setOnSeekBarChangeListener(seekBarChangeListener);
    }


    private void bindChapterItems() {
        for (int i = 0; i < DEVICE_COUNT; i++) {
            // Binds min(DEVICE_COUNT, videoList.size()) rows. With 3 videos, rows 0 to 2 are
            // filled and rows 3 and 4 keep whatever they showed before.
            if (i > videoList.size() || i == videoList.size()) break;
            final ArticleEntity item = videoList.get(i);
            TextView title = (TextView)chapterView.findViewById(chapterTitleIds[i]);
            TextView duration = (TextView)chapterView.findViewById(chapterTimeIds[i]);
            TextView state = (TextView)chapterView.findViewById(chapterStateIds[i]);

            title.setText(item.getSubtitle2());
            duration.setText(formatTime2(item.getDuration()));

            if (item.getStatus().equals("1")) {
                if (appPageUrl.length() > 0 && Integer.parseInt(appPageUrl) == 0) {
                    state.setVisibility(View.GONE);
                }
                state.setVisibility(View.VISIBLE);
            }else {
                state.setVisibility(View.GONE);
            }
            if (item.isSelected()){
                title.setTextColor(getResources().getColor(R.color.app_orange));
                duration.setTextColor(getResources().getColor(R.color.app_orange));
            }else {
                title.setTextColor(getResources().getColor(R.color.black));
                duration.setTextColor(getResources().getColor(R.color.black));
            }
            // A final copy of the index, so each click listener plays its own row.
            final int position = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchToLesson(position);
                    // After starting playback, the pager moves to page 1.
                    contentPager.setCurrentItem(1);
                }
            });
        }
    }


    private void cancelPendingMessages() {
        // Removes only what(0) messages; other message codes on this handler stay queued.
        hideControlsHandler.removeMessages(0);
    }

    private void showVideoPanel() {
        playerLayout.setVisibility(View.VISIBLE);
        timeText.setText(getCurrentTimeText());
        controlLayout2.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    private void syncLearnRecord() {
        // With no user id the request is skipped, but message 2 is still sent so the handler's
        // next step runs either way.
        if(!AppUtils.getUserId().equals("")) {
            Map<String, String> params = new HashMap<>();
            params.put("Uid", AppUtils.getUserId());
            params.put("Cid", courseId);
            ApiClient.getInstance().postSigned("https://webapi.courses.example/LearnRecord/QueryUserCourseLastLearnRecord",
                    params, new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                            com.alibaba.fastjson.JSONObject jsonObject = result.getJSONObject("learnRecord");

                            // A record that is not a mini course returns here without storing
                            // anything or sending message 2. Every other path sends 2.
                            if(!jsonObject.getBoolean("MiniCourse")) return;
                            Cursor cursor = dbHelper.queryByString(tableName, "courseId", courseId);
                            // Store the server's last learn record only when there is no local one
                            if(cursor.getCount() <= 0) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("itemId", jsonObject.getIntValue("Vid"));
                                contentValues.put("courseId", jsonObject.getIntValue("Cid"));
                                contentValues.put("itemTitle", jsonObject.getString("Title"));
                                contentValues.put("itemTime", jsonObject.getString("ViewTime"));
                                // The time point is truncated, not rounded: 125.9 is stored as
                                // 125.
                                contentValues.put("videoPosition", (int) jsonObject.getFloatValue("VideoTimePoint"));
                                contentValues.put("courseCover", jsonObject.getString("CourseCover"));
                                contentValues.put("zid", jsonObject.getString("Zid"));
                                // Rows written from the server are always stored with learningtype
                                // 2 and isMini 1.
                                contentValues.put("learningtype", 2);
                                contentValues.put("isMini", 1);
                                dbHelper.insert2(tableName, "1", contentValues);
                            }
                            cursor.close();
                            getMainHandler().sendEmptyMessage(2);
                        }

                        @Override
                        public void onError(String error) {
                            getMainHandler().sendEmptyMessage(2);
                        }


                    });
        }else {
            getMainHandler().sendEmptyMessage(2);
        }
    }

    private void updateNotification() {
        if (musicService != null && musicService.getRemoteViews() != null) {
            RemoteViews contentView = musicService.getRemoteViews();
            // The play icon and video name are refreshed only after isLoading is set. It is
            // cleared at once, so this block runs one time per set.
            if (isLoading){

                if (vodPlayer.isPlaying()){
                    contentView.setImageViewResource(R.id.btn_notification_play, R.drawable.pause_notification);
                }else {
                    contentView.setImageViewResource(R.id.btn_notification_play, R.drawable.play_notification);
                }
                contentView.setTextViewText(R.id.tv_notification_video_name, authorName);
                isLoading = false;
            }
            if (coverBitmap != null) {
                // Only bitmaps under 500000 bytes go into the RemoteViews, because a
                // notification's bitmaps are sent across processes. A 400x300 ARGB_8888 cover is
                // 480,000 bytes and passes; 400x320 is 512,000 and is never set.
                if (coverBitmap.getByteCount() < 500000) {
                    // The cover is set at most once; coverLoaded keeps later updates from sending
                    // the bitmap again.
                    if (!coverLoaded) {
                        contentView.setImageViewBitmap(R.id.iv_album_cover, coverBitmap);
                        coverLoaded = true;
                    }
                }
            }
            contentView.setTextViewText(R.id.tv_notification_time, currentTimeView.getText() + "/" + totalTimeView.getText());
            // Counts every update; the 100th, 200th and later calls take the rebuild branch. Both
            // branches also require isServiceBound.
            qualityIndex = qualityIndex + 1;
            // Rebuild the whole notification every 100 updates, otherwise just re-post it
            if (qualityIndex % 100 == 0) {
                if (musicService != null && isServiceBound) {
                    musicService.refreshNotification();
                }
            } else {
                if (musicService != null && musicService.getNotificationManager() != null && isServiceBound){
                    musicService.getNotificationManager().notify(notificationId, musicService.getNotification());
                }

            }
        }

    }

    private void updateTabColors() {
        directoryTab.setTextColor(getResources().getColor(R.color.black));
        particularsTab.setTextColor(getResources().getColor(R.color.black));

        // The comment tab is highlighted and the other labels go black. Both tab underlines are
        // hidden, commentTabLine is shown and noteTabLine is hidden.
        commentTab.setTextColor(getResources().getColor(R.color.green));

        noteTab.setTextColor(getResources().getColor(R.color.black));

        directoryTabLine.setVisibility(View.INVISIBLE);
        particularsTabLine.setVisibility(View.INVISIBLE);

        commentTabLine.setVisibility(View.VISIBLE);
        noteTabLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the four pager pages and wires the comment list, the sort buttons, the teacher row
     * and the buy-all button. It ends by filling the id tables for the five chapter rows.
     */
    private void initViews2() {
        infoTextView = (TextView) findViewById(R.id.tv_voideo_title);
        nextText = infoTextView;
        hintText = (TextView) findViewById(R.id.tv_title);
        infoTextView.setText(getResources().getString(R.string.video_play_prompt));
        hintText.setText(getResources().getString(R.string.video_play_prompt));
        contentPager = (ViewPager) findViewById(R.id.vPager);
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();

        directoryPanel = inflater.inflate(R.layout.view_directory_mini, null);

        chapterView = inflater.inflate(R.layout.view_particulars, null);

        commentView = inflater.inflate(R.layout.view_comment, null);

        bottomBar = inflater.inflate(R.layout.view_note, null);
        //初始化评论view
        commentList4 = (XListView) commentView.findViewById(R.id.lv_comments_content);
        emptyCommentText = (TextView) commentView.findViewById(R.id.tipMobileData);
        commentCountView = (TextView) commentView.findViewById(R.id.tv_comment_num);
        commentList4.setPullRefreshEnable(false);

        commentList4.setXListViewListener(this);
        commentList2 = new ArrayList<CategoryEntity>();

        commentAdapter = new CommentAdapter(this, commentList2);
        commentAdapter.setListener(this);

        commentList4.setAdapter(commentAdapter);

        commentListView = (XListView) commentView.findViewById(R.id.lv_comments_replay);
        bottomChatView = (ChatBottomView) commentView.findViewById(R.id.chat_bottom_view);
        bottomChatView.setChatBottomListener(this);

        //设置评论排序时监听事件
        RadioGroup rg = (RadioGroup) commentView.findViewById(R.id.rg_note_order);
        // The chosen sort order is stored in videoWidth, 0 for rb_hit and 1 for rb_time. Any other
        // id leaves the stored value as it was.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_hit:
                        videoWidth = 0;
                        break;
                    case R.id.rb_time:
                        videoWidth = 1;
                        break;

                    default:
                        break;
                }
                // The comments are reloaded only once an item is selected. Before that, the click
                // just records the sort order for the next load.
                if (itemId != null && !itemId.equals("")) {
                    onRefresh();
                }
            }

        });

        focusHintView = (TextView) chapterView.findViewById(R.id.tv_focus_hint);

        initDetailViews();
        initDirectoryList();

        // The order of adds fixes the page indices: 0 chapterView, 1 directoryPanel, 2
        // commentView, 3 bottomBar. Any code that picks a page by number depends on this order.
        pageViews.add(chapterView);
        pageViews.add(directoryPanel);
        pageViews.add(commentView);

        pageViews.add(bottomBar);

        contentPager.setAdapter(new PageListAdapter(pageViews));
        // A limit of 4 covers every neighbour of any page, so all four views stay attached once
        // created.
        contentPager.setOffscreenPageLimit(4);
        if (isFavorite) {
            contentPager.setCurrentItem(2, false);
            updateTabColors();
        } else {
            contentPager.setCurrentItem(0);
        }

        // This check runs after the isFavorite branch, so when both apply this one is the last to
        // move the pager.
        boolean isFromVideoActivity = getIntent().getBooleanExtra("isFromVideoActivity", false);
        if (isFromVideoActivity) {
            contentPager.setCurrentItem(0, false);
        }

        contentPager.addOnPageChangeListener(new PageChangeListener());
        //教师详情
        View teacherLayout = chapterView.findViewById(R.id.rl_teacher);
        teacherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an error, tapping the teacher row closes the screen instead of opening the
                // teacher page.
                if (isError) {
                    finish();
                } else {
                    // teacherInfo and courseInfo are set only by a successful parseCourseData, so
                    // until then the tap does nothing.
                    if (teacherInfo == null || courseInfo == null) {
                        return;
                    }

                    Intent intent = new Intent(VideoMiniActivity.this, TeacherActivity.class);
                    intent.putExtra("teacherId", teacherInfo.getId());
                    intent.putExtra("teacherTag", teacherInfo.getTag());
                    intent.putExtra("teacherImg", teacherInfo.getImage());
                    intent.putExtra("teacherName", teacherInfo.getName());
                    intent.putExtra("teacherAbout", teacherInfo.getAbout());
                    // Playback is paused before leaving so the video does not keep running behind
                    // TeacherActivity.
                    if (vodPlayer.isPlaying()) {
                        vodPlayer.pause();
                    }
                    startActivity(intent);
                }
            }
        });

        buyAllText = (TextView) directoryPanel.findViewById(R.id.tv_buy_all);
        buyAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = AppUtils.getUserId();
                // An empty user id means nobody is logged in. The callback stored here runs
                // checkBuyState(false) once the login reports a result.
                if (uid.equals("")) {
                    AppUtils.sharedConfig = new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isSuccess) {
                            checkBuyState(false);
                        }

                        @Override
                        public void onPayResult(boolean isSuccess, boolean proxyLogin, Object msg) {

                        }
                    };
                    startOneKeyLogin();
                } else {
                    // A purchase needs the page URL and at least two directory items, because the
                    // second-to-last item is the one sent. With 10 items, index 8 is passed.
                    if (appPageUrl.length() == 0 || videoList.size() < 2) {
                        com.hjq.toast.ToastUtils.show("获取课程信息失败，请重试");
                        loadCourseDetails();
                        return;
                    }
                    // The purchase is not started from a screen that is closing or already
                    // destroyed.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    playerHelper.requestPurchase(videoList.get(videoList.size() - 2), AppUtils
                            .getCurrentUser(), appPageUrl, episodeCount,
                            new LoginHelper.LoginCallback() {
                                @Override
                                public void onPayResult(boolean isSuccess, boolean proxyLogin, Object msg) {
                                    if (isSuccess) {
                                        checkBuyState(true);
                                    }
                                    // release() runs on success and on failure alike.
                                    playerHelper.dismiss();
                                }

                                @Override
                                public void onLoginResult(boolean isSuccess) {
                                }
                            });
                }

            }
        });
        // Row i uses index i in all three tables, so the layout supports at most five chapter
        // rows.
        chapterTitleIds = new int[]{R.id.tv_video_name_1, R.id.tv_video_name_2, R.id.tv_video_name_3, R.id.tv_video_name_4, R.id.tv_video_name_5};
        chapterStateIds = new int[]{R.id.tv_video_test_1, R.id.tv_video_test_2, R.id.tv_video_test_3, R.id.tv_video_test_4, R.id.tv_video_test_5};
        chapterTimeIds = new int[]{R.id.tv_video_time_1, R.id.tv_video_time_2, R.id.tv_video_time_3, R.id.tv_video_time_4, R.id.tv_video_time_5};
    }

    // 取消加载框
    protected void dismissLoadingDialog() {
        try {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        } catch (Exception e) {
            ;
        } finally {
            loadingDialog2 = null;
        }
    }

    /**
     * Landscape is judged from the display rotation (90 or 270), not from the resource
     * configuration.
     */
    public boolean isLandscape() {
        return getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90 || getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    public Handler getMainHandler() {
        return uiHandler2;
    }

    /**
     * A configuration string that contains a split-window marker, while the display is at rotation
     * 0, gets a fixed landscape request. Every other case uses sensor landscape.
     */
    public void enterFullscreen() {
        int ro = getWindowManager().getDefaultDisplay().getRotation();
        Configuration config = getResources().getConfiguration();
        String configStr = config.toString();
        boolean flag = configStr.contains("hw-magic-windows") || configStr.contains("miui-magic-windows") ? true : false;
        // 分屏模式
        if (flag && ro == 0) {
            // magic-windows 下主动旋转为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        backButton.setVisibility(View.GONE);
        backButton2.setVisibility(View.VISIBLE);
        infoTextView.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.GONE);
        lockButton.setVisibility(View.VISIBLE);
        deviceStateLayout.setVisibility(View.VISIBLE);
        timeText.setText(getCurrentTimeText());
        favText.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        fullButton.setVisibility(View.VISIBLE);
        tvButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        previousLessonButton.setVisibility(View.VISIBLE);
        favButton.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        playerFrame.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // ACCELEROMETER_ROTATION is 1 when system auto-rotate is on. Message 1 is sent to
        // exitHandler after 3000 ms only if auto-rotate is on, isAutoNext is false, this is not
        // split-window mode, and the display is not at rotation 0.
        int mOrientationRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        bufferPercent = mOrientationRotation;
        if (mOrientationRotation == 1 && !isAutoNext && !flag && ro != 0) {
            exitHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Requests portrait and undoes the visibility changes made in enterFullscreen, then sizes the
     * player for portrait.
     */
    public void exitFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        backButton.setVisibility(View.VISIBLE);
        backButton2.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        infoTextView.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        deviceStateLayout.setVisibility(View.GONE);
        favText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        fullButton.setVisibility(View.GONE);
        tvButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        previousLessonButton.setVisibility(View.GONE);
        favButton.setVisibility(View.GONE);
        leftLayer.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        jumpForwardLayout.setVisibility(View.GONE);
        brightnessPanel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        controlHelper.hidePopup();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // A ratio above 1 means the display still reports itself as wider than tall, for example
        // 2400 by 1080 gives about 2.22.
        float aspectRatio = dm.widthPixels * 1.0f / dm.heightPixels;
        boolean isHighVideo = false;
        if (aspectRatio > 1.0f) {
            isHighVideo = true;
        }
        if (isWideScreen()) {
            playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, 400)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
        } else {
            // The math is integer before the conversion. A width of 1080 gives 1080 * 9 / 16 =
            // 607.
            int videoArea = pxToDp(this, dm.widthPixels * 9 / 16);
            playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, videoArea)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, videoArea)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, videoArea)));
        }
        // This block runs after the one above, so for a wide display it replaces those heights
        // with half the display height. The video view then fills its parent.
        if (isHighVideo) {
            int videoArea = pxToDp(this, dm.heightPixels / 2);
            playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, videoArea)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, videoArea)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            int mOrientationRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            bufferPercent = mOrientationRotation;
            // The delayed message is also skipped while fullscreenLocked is set.
            if (mOrientationRotation == 1 && !isAutoNext && !fullscreenLocked) {
                exitHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

    public void startOneKeyLogin() {
        // While fullscreenLocked is set, no login page is shown. Otherwise the screen returns to
        // portrait before the auth page opens.
        if (fullscreenLocked) {
            return;
        }

        // 竖屏
        exitFullscreen();
        // 设置授权页配置信息
        OneKeyLoginManager.getInstance().setAuthThemeConfig(AppUtils.buildOneKeyLoginConfig(getApplicationContext(), true, commentHandler), null);
        startOneKeyLogin((Activity) null);
    }

    /**
     * Seeks only when strictly more than 5 seconds remain. With a duration of 100, position 95
     * does nothing and position 94.5 seeks to 99.5.
     */
    @Override
    public void fastForward() {
        // 快进5秒
        if (vodPlayer.getDuration() > vodPlayer.getCurrentPlaybackTime() + 5) {
            vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() + 5);
        }
    }

    // 取消弹框
    protected void dismissShareDialog() {
        // Exceptions from dismiss() are ignored. brightnessDialog is always null afterwards.
        try {
            if (brightnessDialog != null) {
                brightnessDialog.dismiss();
            }
        } catch (Exception e) {
            ;
        } finally {
            brightnessDialog = null;
        }
    }

    // 取消弹框
    protected void dismissTipDialog() {
        // Exceptions from dismiss() are ignored. seekOverlayDialog is always null afterwards.
        try {
            if (seekOverlayDialog != null) {
                seekOverlayDialog.dismiss();
                seekOverlayDialog = null;
            }
        } catch (Exception e) {
            ;
        } finally {
            seekOverlayDialog = null;
        }
    }

    /**
     * Serves the pre-inflated views. Each view is itself the page key, so isViewFromObject
     * compares by identity.
     */
    public class PageListAdapter extends PagerAdapter {
        private List<View> pageViews;

        public PageListAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are added at index 0 and removed again in destroyItem. With the offscreen
            // limit of 4, every page stays attached.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Parses the course response. A code of "1" fills the teacher, the recommendations, the
     * requirements, the notices, courseInfo and videoList. Any other code sends message 3 to the
     * main handler.
     */
    private void parseCourseData(String jsonStr) {
        try {
            String code = JsonUtils.getSucceedStatus(jsonStr);
            // videoList is replaced before the code check, so a failed response leaves it empty
            // rather than holding the previous course.
            videoList = new ArrayList<ArticleEntity>();

            if ("1".equals(code)) {
                String courseJson = JsonUtils.getDataString(jsonStr, "course");
                JSONObject courseObj = new JSONObject(courseJson);
                // 老师信息
                teacherInfo = new TeacherInfo();
                // 老师ID
                teacherInfo.setId(JsonUtils.getDataString(jsonStr, "teacherId"));
                // 老师头像
                teacherInfo.setImage(JsonUtils.getDataString(jsonStr, "teacherImg"));
                // 老师标签
                teacherInfo.setTag(JsonUtils.getDataString(jsonStr, "teacherTag"));
                // 老师简介
                teacherInfo.setAbout(JsonUtils.getDataString(jsonStr, "teacherProfile"));
                // 老师简称
                teacherInfo.setNickname(JsonUtils.getDataString(jsonStr, "teacherNickname"));
                // 推荐课程
                org.json.JSONArray recommendArray = JsonUtils.getDataArray(jsonStr, "recommendCourse");
                courseList = new ArrayList<>();
                for (int j = 0; j < recommendArray.length(); j++) {
                    JSONObject oj = recommendArray.getJSONObject(j);
                    ChapterEntity categoryEntity = new ChapterEntity();
                    categoryEntity.setId(oj.getString("recommendCourseId"));
                    categoryEntity.setImage(oj.getString("recommendCourseImg"));
                    categoryEntity.setName(oj.getString("recommendCourseName"));
                    categoryEntity.setType(oj.getString("RecommendCourseType"));
                    courseList.add(categoryEntity);
                }
                // 作业要求
                org.json.JSONArray zyArray = JsonUtils.getDataArray(jsonStr, "zyMes");

                // A missing zyMes array leaves speedValues as an empty list.
                speedValues = new ArrayList<String>();
                if (zyArray != null) {
                    for (int j = 0; j < zyArray.length(); j++) {
                        JSONObject oj = zyArray.getJSONObject(j);

                        speedValues.add(oj.getString("zyMesCon"));
                    }
                }

                // 课程需知
                org.json.JSONArray courseMesArray = JsonUtils.getDataArray(jsonStr, "courseMes");
                // A missing courseMes array leaves courseNews as an empty list.
                courseNews = new ArrayList<String>();
                if (courseMesArray != null) {
                    for (int j = 0; j < courseMesArray.length(); j++) {
                        JSONObject oj = courseMesArray.getJSONObject(j);
                        courseNews.add(oj.getString("courseMesCon"));
                    }
                }
                // 课程信息

                courseInfo = new CourseEntity();

                // 课程名称

                courseInfo.setCategory(courseObj.getString("courseName"));
                // 课程简介

                courseInfo.setTitle(courseObj.getString("courseAbout"));
                // 课程ID

                courseInfo.setPrice(courseObj.getString("courseId"));
                // 老师名字

                courseInfo.setLevel(courseObj.getString("courseTeacher"));
                // The teacher name comes from the course object, not from the top-level teacher
                // fields.
                teacherInfo.setName(courseObj.getString("courseTeacher"));

                courseInfo.setEndTime(courseObj.getString("courseViewNum"));

                courseInfo.setStartTime(courseObj.getString("courseNum"));

                courseInfo.setLanguage(courseObj.getString("courseFocus"));
                // 离线类型

                courseInfo.setPageCount(courseObj.getInt("courseOffLineType"));
                // 发布时间

                courseInfo.setImageUrl(courseObj.getString("coursePubDate"));
                // 封面

                courseInfo.setCover(courseObj.getString("courseImg"));

                courseInfo.setAuthor(courseObj.getString("ZId"));

                courseInfo.setGrade(courseObj.getString("courseRank"));

                courseInfo.setSubject(courseObj.getString("courseSoft"));

                courseInfo.setRegion(courseObj.getString("courseScope"));

                courseInfo.setStatus(courseObj.getString("courseBefore"));

                // courseSC must be numeric. Otherwise parsing stops here and the directory below
                // is never built.
                courseInfo.setPage(Integer.parseInt(JsonUtils.getDataString(jsonStr, "courseSC")));
                // 保存课程名称
                courseName = courseInfo.getCategory();
                // 目录
                JSONObject listObject = JsonUtils.getDataObject(jsonStr, "list", -1);
                // list长度
                int listLen = listObject.getInt("length");

                for (int i = 0; i < listLen; i++) {
                    JSONObject enObject = JsonUtils.getDataObject(jsonStr, "list", i);
                    ArticleEntity item = new ArticleEntity();
                    // 课程名称
                    item.setCourseName(courseName);
                    // 课程ID
                    item.setCourseId(courseId);
                    // item名称
                    item.setSubtitle(enObject.getString("itemTitle"));
                    // item 唯一统一id
                    item.setItemId(enObject.getString("itemId"));
                    // item类型
                    item.setType(enObject.getString("itemType"));
                    // item 价格
                    item.setPrice(enObject.getString("itemPrice"));
                    // item 序号
                    item.setSortIndex(enObject.getInt("itemXh"));

                    // itemXh is kept both as an int and as its original string.
                    item.setSort(enObject.getString("itemXh"));

                    // 视频时长
                    String allTime = enObject.getString("itemAllTime");
                    // A null or empty duration is stored as 0. A non-numeric one throws and stops
                    // the parse.
                    if (allTime != null && !allTime.equals("")) {
                        item.setDuration(Integer.parseInt(allTime));
                    } else {
                        item.setDuration(0);
                    }
                    String testTime = enObject.getString("itemTestTime");
                    // The same rule applies to the test duration.
                    if (testTime != null && !testTime.equals("")) {
                        item.setTestDuration(Integer.parseInt(testTime));
                    } else {
                        item.setTestDuration(0);
                    }
                    videoList.add(item);
                }
                // 同步学习进度
                syncLearnRecord();
                uiHandler2.sendEmptyMessage(25);
            } else {
                getMainHandler().sendEmptyMessage(3);
            }
        } catch (Exception e) {
            Log.e("zxwlog", e.getMessage());
        }
    }

    /**
     * 调节音量
     */
    private void adjustVolume(int status) {
        if (status == 1) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume / currentVolumeStep, 0);
                if (isCasting) {
                    castController.setVolume(currentVolume);
                }
            } catch (Exception e) {
                // A failure here, including a zero currentVolumeStep, is ignored and the controls
                // still get their hide delay.
                ;
            }
            scheduleHideDelayed();
        }
    }

    private void applyFollowInfo(String result) {
        String status = JsonUtils.getSucceedStatus(result);
        if (status != null) {
            if (status.equals("1")) {
                String count = JsonUtils.getString2(result, "");
                String tags = JsonUtils.getString2(result, "");
                attentionCountView.setText(count);
                cancelFocus(tags.toString().trim().split("\\|"));
            } else {
                cancelFocus(new String[]{"0", courseInfo.getFollowTags()});
            }
        } else {
            cancelFocus(new String[]{"0", courseInfo.getFollowTags()});
        }
    }

    private void applyTagInfo(String result) {
        if ("1".equals(JsonUtils.getSucceedStatus(result))) {
            String count = JsonUtils.getDataString(result, "num");
            String tags = JsonUtils.getDataString(result, "tag");
            this.attentionCountView.setText(count);
            addFollowCourse(tags.trim().split("\\|"));
        }
    }

    //后退5秒
    @Override
    public void rewind() {
        if (this.vodPlayer.getCurrentPlaybackTime() > 5.0F) {
            TXVodPlayer vodPlayer = this.vodPlayer;
            vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() - 5.0F);
        }
    }

    public void setQuery(String query) {
        currentVideoUrl = query;
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadRemarks(itemId);
    }

    @Override
    public void pause() {
        vodPlayer.pause();
    }

    @Override
    public void onConnectivityChanged() {
        switchToLesson(currentIndex);
    }

    // Plays the lesson at the index, asking first when only mobile data is available
    private void switchToLesson(int index) {
        isAutoContinue = false;
        int networkType = AppUtils.getNetworkType(this);
        if (networkType != 0) {
            if (networkType != 1) {
                if (networkType != 2) {
                    if (networkType == 3) {
                        playLessonAt(index, prefs.getInt("switchingCircuit", 0));
                    }
                } else {
                    playLessonAt(index, prefs.getInt("switchingCircuit", 0));
                }
            } else if (!AppPaths.debugEnabled) {
                dialogHelper.showConfirm("", getResources().getString(com.fenrorex.app51zxw.R.string.network_hint),
                        "", "", 1, 0, index);
            } else {
                playLessonAt(index, prefs.getInt("switchingCircuit", 0));
            }
        } else {
            ToastUtils.show("\u672a\u5f00\u542f\u7f51\u7edc\u8fde\u63a5");
        }
    }

    private void loadRemarks(String id) {
        if (id != null && id.length() != 0) {
            if (chatBottomView == null) {
                chatTargetId = "";
                replyBelongId = "";
            }
            try {
                if (!AppUtils.isNetworkConnected(this)) {
                    uiHandler2.sendEmptyMessage(3);
                    return;
                }
                Map map = new HashMap<>();
                map.put("", id);
                map.put("OrderBy", videoWidth);
                map.put("CurrentUid", AppUtils.getUserId());
                map.put("PageIndex", pageIndex);
                ApiClient.getInstance()
                        .postSigned("https://webapi.edu-site.example/Remark/QueryRemarks", map, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                        ArrayList list = new ArrayList<>();
                        com.alibaba.fastjson.JSONObject jsonObject = object.getJSONObject("data");
                        VideoMiniActivity.this.commentCountView.setText(jsonObject.getString("TotalCount"));
                        JSONArray jsonArray = jsonObject.getJSONArray("Result");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            VideoMiniActivity.this.emptyCommentText.setVisibility(View.GONE);
                            VideoMiniActivity.this.commentList4.setVisibility(View.VISIBLE);
                        } else {
                            VideoMiniActivity.this.emptyCommentText.setText("\u5f53\u524d\u6682\u65e0\u8bc4\u8bba\u8bb0\u5f55\n\u53ef\u5728\u4e0b\u65b9\u8bc4\u8bba\u7559\u8a00\uff0c\u5206\u4eab\u5b66\u4e60\u7ecf\u9a8c\u3002");
                            VideoMiniActivity.this.emptyCommentText.setVisibility(View.VISIBLE);
                            VideoMiniActivity.this.commentList4.setVisibility(View.INVISIBLE);
                        }
                        for (int i = 0; i < jsonArray.size(); i++) {
                            CategoryEntity remark = new CategoryEntity();
                            com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) jsonArray.get(i);
                            remark.setRemarkId(item.getString("Remarkid"));
                            remark.setUserName(item.getString("UserName"));
                            remark.setContent(item.getString("Content"));
                            remark.setCreatedDate(item.getString("CreatedDate"));
                            remark.setUserAvatar(item.getString("UserAvatar"));
                            remark.setEndorsed(item.getBoolean("IsCurrentUserEndorse").booleanValue());
                            remark.setReplyCount(item.getInteger("ReplyCount"));
                            remark.setEndorseCount(item.getInteger("EndorseCount"));
                            remark.setTop(item.getBoolean("SetTop").booleanValue());
                            remark.setMemberId(item.getString("MemberId"));
                            remark.setCustomerService(item.getBoolean("IsCustomerSrvice").booleanValue());
                            remark.setRemarkType(item.getIntValue("RemarkType"));
                            List<String> images = new ArrayList<>();
                            for (com.alibaba.fastjson.JSONObject imageObject : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) item.getJSONArray("Images")) {
                                images.add(imageObject.getString("FilePath"));
                            }
                            remark.setImages(images);
                            JSONArray replyArray = item.getJSONArray("Replys");
                            ArrayList<CategoryEntity> replies = new ArrayList<>();
                            for (int j = 0; j < replyArray.size(); j++) {
                                CategoryEntity reply = new CategoryEntity();
                                com.alibaba.fastjson.JSONObject replyObject = (com.alibaba.fastjson.JSONObject) replyArray.get(j);
                                reply.setRemarkId(replyObject.getString("RemarkidR"));
                                reply.setUserName(replyObject.getString("UserNameR"));
                                reply.setContent(replyObject.getString("ContentR"));
                                reply.setCreatedDate(replyObject.getString("CreatedDateR"));
                                reply.setUserAvatar(replyObject.getString("UserAvatarR"));
                                reply.setAtUserName(replyObject.getString("AtUserNameR"));
                                reply.setCustomerService(replyObject.getBoolean("IsCustomerSrvice").booleanValue());
                                reply.setMemberId(replyObject.getString("MemberIdR"));
                                reply.setRemarkType(replyObject.getIntValue("RemarkTypeR"));
                                List<String> replyImages = new ArrayList<>();
                                for (com.alibaba.fastjson.JSONObject imageObject : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) replyObject.getJSONArray("ImagesR")) {
                                    replyImages.add(imageObject.getString("FilePath"));
                                }
                                reply.setImages(replyImages);
                                replies.add(reply);
                            }
                            remark.setReplies(replies);
                            list.add(remark);
                        }
                        VideoMiniActivity.this.commentList2.addAll(list);
                        if (VideoMiniActivity.this.pageIndex < jsonObject.getInteger("PageCount").intValue()) {
                            VideoMiniActivity.this.commentList4.setPullLoadEnable(true);
                        } else {
                            VideoMiniActivity.this.commentList4.setPullLoadEnable(false);
                        }
                        if (VideoMiniActivity.this.commentAdapter != null) {
                            if (VideoMiniActivity.this.teacherInfo.getTeacherId() != null) {
                                VideoMiniActivity.this.commentAdapter.setOwnerName(VideoMiniActivity.this.teacherInfo.getTeacherId());
                            }
                            VideoMiniActivity.this.commentAdapter.setComments(VideoMiniActivity.this.commentList2);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (VideoMiniActivity.this.pageIndex > 1) {
                            VideoMiniActivity.this.pageIndex--;
                        }
                        VideoMiniActivity.this.uiHandler2.sendEmptyMessage(3);
                    }
                });
            } catch (Exception ignored) {}
            return;
        }
        ToastUtils.show("");
    }

    @Override
    public void onLikeClick(String remarkId) {
        changeEndorse(remarkId);
    }

    // direction 1 plays the next lesson, anything else the previous one
    private void playAdjacent(int direction) {
        int i = 0;
        isAutoContinue = false;
        if (itemId != null && videoList != null) {
            for (; i < videoList.size(); i++) {
                if (videoList.get(i).getId().equals(itemId)) {
                    if (direction == 1) {
                        int next = i + 1;
                        if (next == videoList.size()) {
                            ToastUtils.show("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a\u89c6\u9891");
                            return;
                        }
                        switchToLesson(next);
                        break;
                    }
                    if (i == 0) {
                        ToastUtils.show("\u5df2\u7ecf\u662f\u7b2c\u4e00\u4e2a\u7684\u89c6\u9891!");
                        return;
                    }
                    switchToLesson(i - 1);
                    break;
                }
            }
        }
        CourseEntity course = courseInfo;
        if (course != null) {
            durationLabel.setText(TextHelper.nullToEmpty(course.getCategory()));
            positionLabel.setText(courseInfo.getTeacherName());
            studyNumberText.setText(courseInfo.getStudyCount());
            authorText.setText(courseInfo.getLessonCount());
            attentionCountView.setText(courseInfo.getFollowCount());
        }
    }

    private void changeEndorse(String remarkId) {
        try {
            if (!AppUtils.isNetworkConnected(this)) {
                uiHandler2.sendEmptyMessage(3);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("", remarkId);
            map.put("Uid", AppUtils.getUserId());
            ApiClient.getInstance()
                    .postSigned("https://webapi.edu-site.example/Remark/ChangeEndorse", map, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                    for (CategoryEntity remark : VideoMiniActivity.this.commentList2) {
                        if (remark.getRemarkId().equals(remarkId)) {
                            remark.setEndorsed(object.getString("ActionFeedback").equals("ADD"));
                            remark.setEndorseCount(object.getInteger("EndorseCount"));
                        }
                    }
                    VideoMiniActivity.this.commentAdapter.setComments(VideoMiniActivity.this.commentList2);
                }

                @Override
                public void onError(String message) {
                    ToastUtils.show(message);
                }
            });
        } catch (Exception ignored) {}
    }

    @Override
    public void onLoginRequired() {
        ToastUtils.show("\u8bf7\u5148\u767b\u5f55,\u518d\u8fdb\u884c\u64cd\u4f5c");
        uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoMiniActivity.this.startOneKeyLogin();
            }
        }, 1000L);
    }

    private void playLessonAt(int index, int line) {
        if (isSwitching) {
            return;
        }
        List<ArticleEntity> list = videoList;
        if (list != null && list.size() != 0) {
            if (vodPlayer.isPlaying()) {
                togglePlayPause(new ImageButton[]{pauseButton, playButton});
            }
            ArticleEntity lesson = videoList.get(index);
            clearFocusTable();
            fileLength = 0L;
            if (lesson.getPlayType().equals("1")) {
                vodPlayer.stopPlay(true);
                playVideo(index, false, line);
                if (isCasting) {
                    castController.stop();
                }
                getMainHandler().sendEmptyMessage(4);
            } else if (AppUtils.getCurrentUser() == null) {
                // Block repeated taps for a moment, then play once logged in
                isSwitching = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoMiniActivity.this.isSwitching = false;
                    }
                }, 600L);
                AppUtils.sharedConfig = new MiniPlayCheckCallback(this, lesson, index, line);
                startOneKeyLogin();
            } else if (lesson.getPlayType().equals("3")) {
                isSwitching = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoMiniActivity.this.isSwitching = false;
                    }
                }, 600L);
                LoginHelper dialog = playerHelper;
                if (dialog != null && dialog.isShowing()) {
                    playerHelper.dismiss();
                }
                playerHelper.requestPurchase(lesson, AppUtils.getCurrentUser(), appPageUrl, episodeCount, new MiniPayCallback(this, index, line, lesson));
            } else {
                vodPlayer.stopPlay(true);
                playVideo(index, false, line);
                getMainHandler().sendEmptyMessage(4);
            }
        }
    }

    //倍速选择弹窗
    private void showSpeedPopup(Context context) {
        speedPopupView = LayoutInflater.from(context).inflate(com.fenrorex.app51zxw.R.layout.view_multiple, null);
        ArrayList speeds = new ArrayList<>();
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speedPopup = new PopupWindow(speedPopupView, dpToPx(this, 200.0F), -1, true);
        ListView listView = (ListView) speedPopupView.findViewById(com.fenrorex.app51zxw.R.id.lv);
        speedAdapter = new OptionAdapter(this, speeds);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                VideoMiniActivity.this.speedAdapter.setSelectedIndex(position);
                VideoMiniActivity.this.speedText.setText((CharSequence) speeds.get(position));
                VideoMiniActivity activity = VideoMiniActivity.this;
                activity.playbackRate = activity.matrixValues[position];
                VideoMiniActivity.this.vodPlayer.setRate(VideoMiniActivity.this.matrixValues[position]);
                VideoMiniActivity.this.speedIndex = position;
            }
        });
        listView.setAdapter(speedAdapter);
        speedAdapter.setSelectedIndex(speedIndex);
        speedPopup.setTouchable(true);
        speedPopup.setBackgroundDrawable(getResources().getDrawable(com.fenrorex.app51zxw.R.drawable.bg_video_lines));
        speedPopup.showAtLocation(speedText, 85, 0, 0);
    }

    private void oneKeyLogin(String result) {
        String token = JSON.parseObject(result).getString("token");
        Map map = new HashMap<>();
        map.put("SdkToken", token);
        map.put("DeviceName", Build.BRAND + Build.MODEL);
        map.put("Sign", AppUtils.md5Lower(token + AppUtils.getVersionName() + ""));
        map.put("DeviceCode", "");
        map.put("", AppUtils.getVersionName());
        KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("\u6b63\u5728\u767b\u5f55,\u8bf7\u7a0d\u540e...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5F);
        hud.show();
        ApiClient.getInstance()
                .postSigned("https://www.edu-site.example/login/api/AppOneKeyLogin/OneKeyLogin", map,
                new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                hud.dismiss();
                com.alibaba.fastjson.JSONObject jsonObject = object.getJSONObject("userInfo");
                User user = new User();
                user.setUserId(jsonObject.getString("UserId"));
                user.setUserName(jsonObject.getString("UserName"));
                user.setUserHead(jsonObject.getString("UserAvatar"));
                user.setUserPhone(jsonObject.getString("UserPhone"));
                user.setUserEmail(jsonObject.getString("UserEmail"));
                user.setUserType(jsonObject.getString("UserType"));
                user.setUserQQ(jsonObject.getBoolean("UserQQ").booleanValue() ? "1" : "0");
                user.setUserWB(jsonObject.getBoolean("UserWB").booleanValue() ? "1" : "0");
                user.setUserWX(!jsonObject.getBoolean("UserWX").booleanValue() ? "0" : "1");
                user.setUserVnum(jsonObject.getString(""));
                user.setUserPw(jsonObject.getString("UserPW").toLowerCase());
                AppUtils.saveAppTpw(jsonObject.getString(""));
                AppUtils.saveCurrentUser(user);
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();
                App.getInstance().setAlias(user.getUserId());
                App.getInstance().updateCourseTags(user.getUserId(), Boolean.valueOf(true));
                ToastUtils.show("");
                // Continue the action that was waiting for the login
                LoginHelper.LoginCallback listener = AppUtils.sharedConfig;
                if (listener != null) {
                    listener.onLoginResult(true);
                    AppUtils.sharedConfig = null;
                }
                if (VideoMiniActivity.this.noteFragment != null) {
                    VideoMiniActivity.this.noteFragment.refreshLoginState();
                    VideoMiniActivity.this.noteFragment.loadNotes(VideoMiniActivity.this.courseId, VideoMiniActivity.this.itemId);
                } else {
                    VideoMiniActivity.this.showNoteFragment();
                }
                AppUtils.onLoginSuccess();
                if (jsonObject.getBoolean("IsNewUser")) {
                    Intent intent = new Intent(VideoMiniActivity.this, FirstRegActivity.class);
                    VideoMiniActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onError(String message) {
                hud.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public void resumePlayback() {
        vodPlayer.resume();
    }

    private final int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public void showLoginPrompt() {
        onLoginRequired();
    }

    // Shows how much of the cache file is ready and waits for enough of it before seeking
    private void updateProgress(int position, int total) {
        try {
            DecimalFormat numberFormat = new DecimalFormat("0.000");
            double seekBarMax = progressSeekBar.getMax() / 1.0;
            if (seekBarMax != 0.0) {
                duration = seekBarMax;
            } else {
                seekBarMax = duration;
            }
            String elapsed = numberFormat.format(position * fileLength / seekBarMax);
            double cached;
            double divisor;
            if (cacheFile.length() > (long) Double.parseDouble(elapsed) + 200000L) {
                cached = cacheFile.length() - (long) Double.parseDouble(elapsed) - 200000L;
                divisor = 150000.0;
            } else {
                cached = cacheFile.length();
                divisor = Double.parseDouble(elapsed) + 200000.0;
            }
            long downloadProgress = (long) (cached / divisor * 100.0);
            long length = fileLength;
            long bufferProgress = 0L;
            if (length != 0L && playerState != PlayerState.PLAYER_IDLE) {
                if (downloadProgress <= 0L) {
                    downloadProgress = 0L;
                }
                long shownProgress = downloadProgress >= 100L ? 99L : downloadProgress;
                bufferText2.setText(shownProgress + "%");
                if (cacheFile.length() - (long) Double.parseDouble(elapsed) <= 200000L && !isFullScreen2 && cacheFile.length() < fileLength - 100000L) {
                    long cachedProgress = (long) (cacheFile.length() / (Double.parseDouble(elapsed) + 200000.0) * 100.0);
                    if (cachedProgress >= 0L) {
                        bufferProgress = cachedProgress;
                    }
                    long shownBuffer = bufferProgress >= 100L ? 99L : bufferProgress;
                    //进度条显示缓存
                    bufferText2.setText(shownBuffer + "%");
                    progressSeekBar3.setVisibility(View.VISIBLE);
                    bufferText2.setVisibility(View.VISIBLE);
                    isFullScreen2 = true;
                }
                if ((cacheFile.length() >= fileLength || cacheFile.length() - (long) Double.parseDouble(elapsed) >= 250000L) && isFullScreen2) {
                    progressSeekBar3.setVisibility(View.GONE);
                    bufferText2.setVisibility(View.GONE);
                    isFullScreen2 = false;
                    vodPlayer.resume();
                    this.uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoMiniActivity.this.vodPlayer.seek(position);
                            if (VideoMiniActivity.this.isCasting2) {
                                VideoMiniActivity.this.vodPlayer.pause();
                            }
                        }
                    }, 500L);
                }
            }
        } catch (Exception ignored) {}
    }

    private void setSwitchingCircuit2(int position) {
        switch (position) {
            case 0:
                // Popup positions 0-4 are stored as line numbers 1-5. Any other position stores
                // nothing but still restarts playback. commit() writes synchronously before the
                // replay starts.
                defaultEditor.putInt("switchingCircuit", 1).commit();
                break;
            case 1:
                defaultEditor.putInt("switchingCircuit", 2).commit();
                break;
            case 2:
                defaultEditor.putInt("switchingCircuit", 3).commit();
                break;
            case 3:
                defaultEditor.putInt("switchingCircuit", 4).commit();
                break;
            case 4:
                defaultEditor.putInt("switchingCircuit", 5).commit();
                break;
        }
        switchToLesson(currentIndex);
    }

    /**
     * Hours appear only when non-zero. Example: 3725 gives "01:02:05" and 125 gives "02:05". Hours
     * are not capped at two digits.
     */
    private String formatTime2(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 60;
        return hour != 0 ?
                String.format("%02d:%02d:%02d", hour, minute, second) :
                String.format("%02d:%02d", minute, second);
    }

    @Override
    public void onRefresh() {
        // Comment paging restarts at 1, and the old rows are cleared before reloading so new pages
        // are not appended to stale data.
        commentPage = 1;
        if (commentList2 != null && commentList2.size() > 0) {
            commentList2.clear();
            if (commentList2 != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
        loadRemarks(itemId);
    }

    private void showLinePopup(int i) {
        // 多选线路视图
        linePopupView = LayoutInflater.from(this).inflate(R.layout.view_multiple, null);
        // 1 时弹窗高度与视频视图一致
        int width;
        // For mode 1 the popup is as tall as the video view and shown at the top right; otherwise
        // it fills the height and is shown at the bottom right.
        if (i == 1) {
            width = dpToPx(this, 170.0F);
            popupWindow = new PopupWindow(linePopupView, width, videoView.getHeight(), true);
        } else {
            width = dpToPx(this, 200.0F);
            popupWindow = new PopupWindow(linePopupView, width, WindowManager.LayoutParams.MATCH_PARENT, true);
        }

        commentList = linePopupView.findViewById(R.id.lv);
        // 创建线路适配器
        commentHelper = new OptionAdapter(this, channelNames);
        // 可点击
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback restarts on the new line before the selected index and the highlight
                // are updated.
                setSwitchingCircuit2(position);
                selectedLineIndex = position;
                // 更新被选中的线路
                commentHelper.setSelectedIndex(selectedLineIndex);
            }
        });
        commentList.setAdapter(commentHelper);
        // 标记当前线路
        commentHelper.setSelectedIndex(selectedLineIndex);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        // 延迟显示弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (i == 1) {
                        // 显示在右上角
                        popupWindow.showAtLocation(playerContainer, Gravity.RIGHT | Gravity.TOP, 0, 0);
                    } else {
                        popupWindow.showAtLocation(playerContainer, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        }, 300);
    }

    /**
     * The argument selects the mode. "update" rebuilds the note list, "keep" returns to the
     * existing list, and any other value opens the detail view with that value as noteId. An empty
     * string means a new note that starts at the current playback time.
     */
    public void showNoteFragment(String string) {
        if (courseInfo == null) {
            return;
        }
        try {
            // Exits silently without course info or a fragment manager. Any exception thrown
            // during the transaction is swallowed.
            if (fragmentManager == null) {
                return;
            }
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("courseId", courseInfo.getPrice());
            bundle.putString("videoTitle", this.infoTextView.getText().toString());
            bundle.putString("itemId", itemId);
            bundle.putBoolean("isMini", true);
            // 重新创建笔记列表页面
            if (string.equals("update")) {
                // Playback resumes if it is paused when returning to the list.
                if (!this.vodPlayer.isPlaying()) {
                    this.togglePlayPause(playButton, pauseButton);
                }
                fragmentTransaction.remove(noteFragment);
                noteFragment = null;
                noteFragment = new NoteListFragment();
                noteFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.framelayout_note, noteFragment);
                fragmentTransaction.commit();
                fragmentTransaction.show(noteFragment);
            }
            // 回到已有的笔记列表页面
            else if (string.equals("keep")) {
                if (!vodPlayer.isPlaying()) {
                    this.togglePlayPause(playButton, pauseButton);
                }
                fragmentTransaction.hide(noteDetailFragment);
                fragmentTransaction.show(noteFragment);
                fragmentTransaction.commit();
            } else {
                if (string.equals("")) {
                    // 默认给一个笔记开始时间
                    bundle.putInt("timePoint", (int) this.vodPlayer.getCurrentPlaybackTime());
                }
                fragmentTransaction.hide(noteFragment);
                // Any previous detail fragment is removed before a new one is created, so only one
                // is attached.
                if (noteDetailFragment != null) {
                    fragmentTransaction.remove(noteDetailFragment);
                }
                noteDetailFragment = null;
                noteDetailFragment = new NoteDetailFragment();
                bundle.putString("noteId", string);
                noteDetailFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.framelayout_note, noteDetailFragment);
                fragmentTransaction.commit();
                fragmentTransaction.show(noteDetailFragment);
            }
        } catch (Exception e) {
        }
    }

    private void editNote(PlayerConfigEntity noteInfo2) {
        // Network type 0 is handled as no connection, and no request is sent.
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        KProgressHUD build = KProgressHUD.create(this);
        build.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        build.setLabel("正在保存,请稍后...");
        build.setCancellable(false);
        build.setAnimationSpeed(2);
        build.setDimAmount(0.5F);
        // The progress HUD is shown only while the activity is alive. Both callbacks dismiss it.
        if (!isFinishing()) {
            build.show();
        }
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("NoteType", noteInfo2.getEndIndex().toString());
        params.put("NoteContent", noteInfo2.getHint());
        params.put("Nid", "" + noteInfo2.getStartIndex());
        ApiClient.getInstance().postSigned("https://webapi.learning.example/CourseNote/EditCourseNote", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                build.dismiss();
                com.hjq.toast.ToastUtils.show("修改成功");
                reloadCourseNotes();
                // 如果笔记列表页面不是空的话，更新列表
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();

                }
            }

            @Override
            public void onError(String error) {
                com.hjq.toast.ToastUtils.show(error);
                build.dismiss();
            }
        });
    }

    private void uploadLearnRecord(float f) {
        // No record is sent for a user with an empty id. Server results are ignored.
        if (AppUtils.getUserId().equals("")) {
            return;
        }
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Vid", itemId);
        params.put("ViewTime", DateUtils.dateFormat.format(new Date()));
        params.put("VideoTimePoint", f);

        ApiClient.getInstance().postSigned("https://webapi.learning.example/LearnRecord/UpdateUserSingleLearnRecord", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public void setPlaybackRate(float v) {
        pendingSeekTime = v;
    }

    // 判断手指触摸位置是否在指定控件之上
    private boolean isTouchAboveView(View view, MotionEvent ev) {
        if (view != null) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            float touchY = ev.getY();

            // Only the vertical coordinate is compared. The result is true when the touch is at or
            // above the view's top edge.
            if (touchY > top) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void cancelFocus(String[] strings) {
        // Index 1 holds the course id used as the key for both the table and the push tag.
        String string = strings[1];
        if (this.courseInfo.getPrice() == null || string == null) {
            return;
        }
        clearFocusTable();
        String[] selectionArgs = new String[]{string};
        Cursor allWhereQueryInDatabase = dbHelper.queryByString("focus_on_msg", "courseId", string);
        boolean hasFocus = allWhereQueryInDatabase.getCount() > 0;
        String parentId = null;
        if (hasFocus) {
            allWhereQueryInDatabase.moveToNext();
            // 父id 没用
            parentId = allWhereQueryInDatabase.getString(allWhereQueryInDatabase.getColumnIndex("professionalId"));
        }
        // 在数据库中删除关注的专业
        long result = dbHelper.deleteWhereClause("focus_on_msg", "courseId", selectionArgs);
        // The push tag, the global tag list and the counter are updated only when at least one row
        // was deleted.
        if (result > 0) {
            focusHintView.setVisibility(View.VISIBLE);
            focusHintView.setText("取消关注成功");
            // 延迟 1500 ms隐藏视图
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusHintView.setVisibility(View.GONE);
                }
            }, 1500);
            // 调用mobsdk的api，删除标签
            MobPush.deleteTags(new String[]{string});
            // 从全局tags中删除
            if (App.getTags().contains(string)) {
                App.getTags().remove(string);
            }
            // 将视图上的数字减一
            int count = Integer.parseInt(attentionCountView.getText().toString().trim());
            // Keeps the displayed count from going below zero.
            if (count > 0) {
                count--;
            }
            attentionCountView.setText("" + count);
        } else {
            com.hjq.toast.ToastUtils.show("取消关注失败");
        }
        // The cursor is closed on both the success and failure paths.
        allWhereQueryInDatabase.close();
    }

    private void onLineRadioChecked(int i) {
        // Same 1-5 mapping as the popup list, but this one writes through defaultEditor instead of
        // defaultEditor.
        switch (i) {
            case R.id.rButon_channel_lines_1:
                defaultEditor.putInt("switchingCircuit", 1).commit();
                break;
            case R.id.rButon_channel_lines_2:
                defaultEditor.putInt("switchingCircuit", 2).commit();
                break;
            case R.id.rButon_channel_lines_3:
                defaultEditor.putInt("switchingCircuit", 3).commit();
                break;
            case R.id.rButon_channel_lines_4:
                defaultEditor.putInt("switchingCircuit", 4).commit();
                break;
            case R.id.rButon_channel_lines_5:
                defaultEditor.putInt("switchingCircuit", 5).commit();
                break;
        }
        switchToLesson(currentIndex);
    }


    public void scaleVideoView(float scale, float pivotX, float pivotY) {
        // The scale is multiplied, not set, so repeated gesture steps build on each other.
        videoView.setScaleX(videoView.getScaleX() * scale);
        videoView.setScaleY(videoView.getScaleY() * scale);
        // 获取视频视图的中心点坐标
        float centerX = videoView.getX() + videoView.getWidth() / 2;
        float centerY = videoView.getY() + videoView.getHeight() / 2;

        // 设置视频视图新的位置
        videoView.setX(centerX + (pivotX - centerX) * (1 - scale) - videoView.getWidth() / 2);
        videoView.setY(centerY + (pivotY - centerY) * (1 - scale) - videoView.getHeight() / 2);

    }

    private void showNoteListPopup(Context context) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("网络连接失败");
            return;
        }
        // 笔记列表分页
        notePageIndex = 1;
        // 清空已有的笔记数据
        if (noteList != null && noteList.size() > 0) {
            noteList.clear();
        }
        LayoutInflater inflater = getLayoutInflater();
        noteContainer = LayoutInflater.from(context).inflate(R.layout.view_video_full_note, null);
        episodeList = noteContainer.findViewById(R.id.ll_note_list);
        noteAdapter = new OfflineNoteAdapter(this, noteList);
        noteAdapter.setHandler(noteHandler);
        episodeList.setAdapter(noteAdapter);
        // Both pull-to-refresh and load-more are disabled on this list.
        episodeList.setPullRefreshEnable(false);
        episodeList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // 笔记刷新
                reloadCourseNotes();
            }

            @Override
            public void onLoadMore() {
                // 加载更多
                notePageIndex++;
                loadCourseNotes();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        episodeList.stopLoadMore();
                    }
                }, 1500);
            }
        });
        episodeList.setPullLoadEnable(false);
        TextView sortChapter = noteContainer.findViewById(R.id.tv_offline_note_order_chapter);
        TextView sortTime = noteContainer.findViewById(R.id.tv_offline_note_order_time);
        // The list was just emptied, so at this point the empty-data view is always shown.
        if (noteList.size() > 0) {
            noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        } else {
            noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
        }
        noteContainer.findViewById(R.id.iv_add_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag marks that a note is being added. Playback is paused by clicking the
                // play button, so the control state stays in step.
                isAddingNote = true;
                // 正在播放时先暂停
                if (vodPlayer.isPlaying()) {
                    playButton.performClick();
                }
                AddNoteDialog dialog = new AddNoteDialog(VideoMiniActivity.this, "", 0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                dialog.show();
            }
        });
        sortChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortChapter.setTextColor(getResources().getColor(R.color.send_btn_bg));
                sortTime.setTextColor(getResources().getColor(R.color.white));
                // 按目录排序
                groupBy = 1;
                reloadCourseNotes();
            }
        });
        sortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortTime.setTextColor(getResources().getColor(R.color.send_btn_bg));
                sortChapter.setTextColor(getResources().getColor(R.color.white));
                // 按时间排序
                groupBy = 0;
                reloadCourseNotes();
            }
        });

        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerConfigEntity noteInfo2 = (PlayerConfigEntity) parent.getItemAtPosition(position);

                // Opening a note's detail requires a connection. Without one, the tap does
                // nothing.
                if (AppUtils.getNetworkType(VideoMiniActivity.this) > 0) {
                    showNoteDetail(noteInfo2.getStartIndex());
                }
            }
        });
        popupWindow = new PopupWindow(noteContainer, dpToPx(this, 400.0F), WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        popupWindow.showAtLocation(controlBar, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
        loadCourseNotes();
    }

    private void moveVideoView(float f, float f2) {
        videoView.setX(videoView.getX() + f);
        videoView.setY(videoView.getY() + f2);
    }

    void playVideo(int i, boolean z, int isHas) {
        // Indexes at or past the end of the list are ignored, and nothing is stopped or changed.
        if (i > this.videoList.size() || i == this.videoList.size()) {
            return;
        }
        ArticleEntity item = this.videoList.get(i);
        item.setRank(isHas);
        currentEpisode = item;

        // Playback is stopped before itemId changes, so later callbacks and records refer to the
        // new episode.
        this.vodPlayer.stopPlay(true);
        this.itemId = item.getAuthor();
        this.authorName = item.getSubtitle2();
        this.isLoading = true;
        if (this.contentPager.getCurrentItem() == 2) {
            onRefresh();
        }
        commentView.findViewById(R.id.iv_replay_close).callOnClick();
        // 标题过长时截取为 前半部分...末尾部分
        String str2 = item.getSubtitle2().toString().trim();
        HashMap<Integer, Integer> map = new HashMap<>();
        double d2 = 0.0d;
        double d3 = 0.0d;
        // Only the first length-1 characters are measured; the last one is never counted.
        // Half-width characters count 0.5 and full-width ones 1.0, and each width is stored by
        // index for the two passes below.
        for (int i3 = 0; i3 < str2.toCharArray().length - 1; i3++) {
            if (AppUtils.charWidth(str2.toCharArray()[i3]) == 1) {
                d2 += 0.5d;
                map.put(i3, 1);
            } else if (AppUtils.charWidth(str2.toCharArray()[i3]) == 2) {
                d2 += 1.0d;
                map.put(i3, 2);
            }
        }
        String str3;
        // Titles up to 16 units are shown whole. Longer ones keep a head that stops just before
        // the character reaching 12 units, then "...", then a tail of about 2 units. Example: 40
        // ASCII characters measure 19.5, giving 23 head characters, "..." and the last 4
        // characters.
        if (d2 <= 16.0d) {
            str3 = item.getSubtitle2();
        } else {
            double d4 = 0.0d;
            int i5;
            for (i5 = 0; i5 < map.size(); i5++) {
                if (map.get(Integer.valueOf(i5)).intValue() == 1) {
                    d4 += 0.5d;
                } else if (map.get(Integer.valueOf(i5)).intValue() == 2) {
                    d4 += 1.0d;
                }
                if (d4 >= 12.0d) {
                    break;
                }
            }
            String substring = str2.substring(0, i5);
            int size;
            // Walks back from the last measured index until the tail reaches 2 units. The
            // substring starts at size+1, so the character that crosses the threshold is also
            // kept.
            for (size = map.size() - 1; size >= 0; size--) {
                if (map.get(Integer.valueOf(size)).intValue() == 1) {
                    d3 += 0.5d;
                } else if (map.get(Integer.valueOf(size)).intValue() == 2) {
                    d3 += 1.0d;
                }
                if (d3 >= 2.0d) {
                    break;
                }
            }
            str3 = substring + "..." + str2.substring(size + 1);
        }
        if (str3 == null || str3.length() <= 0) {
            str3 = " ";
        }
        this.infoTextView.setText(str3);
        hintText.setText(str3);
        this.infoTextView.setTextColor(getResources().getColor(R.color.white));
        // The cache file is removed before the new download starts, so the previous episode's
        // cached data is not reused.
        if (this.cacheFile.exists()) {
            this.cacheFile.delete();
        }
        // z selects the flag "1" or "0" stored on the item before it is handed to the cache
        // thread.
        if (!z) {
            item.skipTextL("0");
        } else {
            item.skipTextL("1");
        }
        // A still-running cache thread for the previous episode is interrupted before a new one
        // starts, so only one loader is started per switch.
        Thread thread = this.downloadThread;
        if (thread != null && thread.isAlive()) {
            this.downloadThread.interrupt();
        }
        this.downloadThread = new VideoCacheThread("https://appserv.learning.example/video.asp", 0, this, false, item, getMainHandler(), AppUtils.getCurrentUser());
        this.downloadThread.setName("loadvideo");
        this.downloadThread.start();
        // currentIndex can be out of range here, for example after the list shrank. It is reset to
        // 0 so the old highlight can be cleared without an index error.
        if (this.currentIndex > this.videoList.size() || this.currentIndex == this.videoList.size()) {
            this.currentIndex = 0;
        }
        // The old item is cleared before currentIndex is overwritten. Reordering these steps would
        // leave the previous episode highlighted.
        ArticleEntity item2 = this.videoList.get(this.currentIndex);
        item2.setVisible(false);
        item2.skipFlagB(false);
        ArticleEntity item3 = this.videoList.get(i);
        item3.setVisible(true);
        item3.skipFlagB(true);
        this.currentIndex = i;
        this.cacheHelper.notifyDataSetChanged();
        this.catalogAdapter.setData(this.videoList);
        if (this.noteFragment != null) {
            this.noteFragment.setItemId(this.itemId);
        }
        bindChapterItems();
    }

    void checkBuyState(final boolean isShare) {
        // Guests have no purchase state, so no request is made.
        if (AppUtils.getUserId().equals("")) return;
        Map<String, String> param = new HashMap<>();
        param.put("Uid", AppUtils.getUserId());
        param.put("Cid", courseId);
        String url = "https://webapi.learnsite.example/Account/CheckMiniCourseBuyState";
        ApiClient.getInstance().postSigned(url, param, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                if (object.getBoolean("BuyState")) {
                    // The success toast appears only if the buy bar was still showing. Repeat
                    // checks on a course that is already unlocked stay silent.
                    if (buyAllText.getVisibility() == View.VISIBLE && isShare) {
                        com.hjq.toast.ToastUtils.show("购买成功，已解锁本套课程");
                    }
                    buyAllText.setVisibility(View.GONE);
                    catalogAdapter.setPurchased(true);
                } else {
                    // appPageUrl must be empty or a decimal integer, or parseInt throws. The
                    // buy-all bar appears only for a positive value.
                    if (appPageUrl.length() > 0 && Integer.parseInt(appPageUrl) > 0) {
                        buyAllText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void onReplyButtonClick(CategoryEntity entity) {
        // While a reply panel is open, only the hint and atUserId change. chatTargetId is set only
        // from the main list.
        if (chatBottomView != null) {
            this.chatBottomView.setReplyHint("@" + entity.getName());
        } else {
            this.bottomChatView.setReplyHint("回复: " + entity.getName());
            chatTargetId = entity.getId();
        }
        if (entity.getIconUrl() != null) {
            atUserId = entity.getIconUrl();
        }
    }

    protected void showBrightnessOverlay(float progress) {
        // The dialog is built once. Its size and x position come from videoView at that first
        // call, and later layout changes do not move it.
        if (brightnessDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.video_brightness, null);
            if (view.findViewById(R.id.video_brightness_progressbar) instanceof ProgressBar) {
                brightnessProgressBar = (ProgressBar) view.findViewById(R.id.video_brightness_progressbar);
                brightnessProgressBar.setProgress(brightness2);
                if (placeholderDrawable != null) {
                    brightnessProgressBar.setProgressDrawable(placeholderDrawable);
                }
            }
            brightnessDialog = new Dialog(this, R.style.video_style_dialog_progress);
            brightnessDialog.setContentView(view);
            brightnessDialog.getWindow().addFlags(0);
            // Together with FLAG_NOT_TOUCHABLE, touches pass through the overlay to the activity,
            // so the brightness swipe continues underneath it.
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = brightnessDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = videoView.getWidth();
            localLayoutParams.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = 0;
            brightnessDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        if (brightnessProgressBar != null) {
            // The fractional part of the progress value is dropped.
            brightnessProgressBar.setProgress((int) progress);
        }
    }

    private void deleteNote(final PlayerConfigEntity entity) {
        // The code treats a network type of 0 as offline.
        if (AppUtils.getNetworkType((Context) this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        // The Ids field carries the note's getStartIndex() value.
        String noteId = entity.getStartIndex().toString();
        Map<String, String> param = new HashMap<>();
        param.put("Uid", AppUtils.getUserId());
        param.put("Ids", noteId);
        ApiClient.getInstance().postSigned("https://webapi.learnsite.example/CourseNote/DeleteCourseNote", param, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                // The local list changes only after the server confirms. The fragment gets the
                // current itemId before it refreshes.
                noteList.remove(entity);
                noteAdapter.notifyDataSetChanged();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String msg) {
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    private void applyScreenBrightness(int brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightnessSeekBar.getProgress() / 255.0F;
        getWindow().setAttributes(layoutParams);
    }

    public String formatTime(int position) {
        // Anything outside (0, 86400) seconds shows "00:00", including a position of exactly one
        // day. Hours are not zero-padded, so 3725 gives "1:02:05" and 125 gives "02:05".
        if (position <= 0 || position >= (24 * 60 * 60)) {
            return "00:00";
        }
        int seconds = position % 60;
        int minutes = (position / 60) % 60;
        int hours = position / 3600;
        StringBuilder objStringBuilder = new StringBuilder();
        Formatter objFormatter = new Formatter(objStringBuilder, Locale.getDefault());
        if (hours > 0) {
            return objFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return objFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void submitComment(String content, String imgIds) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("Vid", itemId);
            param.put("Uid", AppUtils.getUserId());
            // A non-empty thread id or direct-reply target makes this a reply. BelongId takes the
            // open thread first. replyBelongId, chatTargetId, atUserId and clientIp must be
            // non-null, because an exception is swallowed below and then nothing is posted.
            if (replyBelongId.length() > 0 || chatTargetId.length() > 0) {
                param.put("RemarkType", "1");
            } else {
                param.put("RemarkType", "0");
            }
            param.put("Content", content);
            param.put("BelongId", replyBelongId.length() > 0 ? replyBelongId : chatTargetId);
            param.put("AtUid", atUserId);
            if (AppUtils.getLocalIpAddress(this) != null) {
                param.put("IP", AppUtils.getLocalIpAddress(this));
            }
            // This put comes after the local-address put, so a non-empty clientIp replaces the
            // device address under the same key.
            if (!clientIp.equals("")) {
                param.put("IP", clientIp);
            }
            if (imgIds.length() > 0) {
                param.put("ImageIds", imgIds);
            }
            param.put("Summary", Build.BRAND + Build.MODEL);
            String url = "https://webapi.learnsite.example/Remark/AddNewRemark";
            ApiClient.getInstance().postSigned(url, param, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                    com.alibaba.fastjson.JSONObject data = object.getJSONObject("remark");
                    if (data.getBoolean("States")) {
                        // A non-null chatBottomView means the reply panel is open. The reply list
                        // restarts at page 1 before the main list refreshes.
                        if (chatBottomView != null) {
                            commentList3 = new ArrayList<>();
                            replyPageIndex = 1;
                            loadReplies();
                            chatBottomView.clearInput();
                        }
                        onRefresh();
                    }
                    if (bottomChatView != null) {
                        bottomChatView.clearInput();
                    }
                    com.hjq.toast.ToastUtils.show(object.getString("msg"));
                    AppUtils.requestUserInfo();
                }

                @Override
                public void onError(String msg) {
                    com.hjq.toast.ToastUtils.show(msg);
                }
            });
        } catch (Exception e) {

        }
    }

    private void setButtonsIcon(int resId, ImageButton... buttons) {
        for (ImageButton button : buttons) {
            button.setImageResource(resId);
        }
    }

    private void togglePlayPause(ImageButton... buttons) {
        // With no item loaded, the buttons and player are left untouched.
        if (itemId == null) return;
        try {
            // While casting, only the remote device is toggled. The local player and screen-on
            // flag are left as they are.
            if (isCasting) {
                isCastPaused = isCastPaused ? false : true;
                if (isCastPaused) {
                    castController.pause();
                    setButtonsIcon(R.drawable.player_icon_play, buttons);
                } else {
                    castController.resume();
                    setButtonsIcon(R.drawable.player_icon_pause, buttons);
                }
            } else {
                if (vodPlayer.isPlaying()) {
                    setButtonsIcon(R.drawable.player_icon_play, buttons);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    vodPlayer.pause();
                    // isCasting2 becomes true on a local pause and false on resume.
                    isCasting2 = true;
                } else {
                    // An idle player cannot resume. That path posts message 0 to progressHandler
                    // and message 9 to uiHandler2 instead.
                    if (vodPlayer != null && playerState != PlayerState.PLAYER_IDLE) {
                        setButtonsIcon(R.drawable.player_icon_pause, buttons);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        vodPlayer.resume();
                        isCasting2 = false;
                    } else {
                        setButtonsIcon(R.drawable.player_icon_pause, buttons);
                        progressHandler.sendEmptyMessage(0);
                        uiHandler2.sendEmptyMessage(9);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void reportComment(String id, Integer tags) {
        try {
            if (!AppUtils.isNetworkConnected(this)) {
                // When offline, message 3 goes to uiHandler2 and nothing is posted.
                uiHandler2.sendEmptyMessage(3);
                return;
            }
            // The map is raw because Reason is put as an Integer alongside String values.
            Map param = new HashMap<>();
            param.put("Rid", id);
            param.put("Uid", AppUtils.getUserId());
            param.put("Reason", tags);
            if (AppUtils.getLocalIpAddress(this) != null) {
                param.put("IP", AppUtils.getLocalIpAddress(this));
            }
            if (!clientIp.equals("")) {
                param.put("IP", clientIp);
            }
            ApiClient.getInstance().postSigned("https://webapi.learnsite.example/Remark/ReportRemark", param, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                    com.hjq.toast.ToastUtils.show(object.getString("msg"));
                }

                @Override
                public void onError(String msg) {
                    com.hjq.toast.ToastUtils.show(msg);
                }
            });
        } catch (Exception e) {

        }
    }

    private void saveLearnRecord(String vid, String photoId, String videoTitle, String courseName) {
        if (vid == null || "".equals(vid)) return;
        clearFocusTable();
        Cursor cursor = dbHelper.queryByIntField(tableName, "itemId", Integer.parseInt(vid));
        String currentTime = DateUtils.dateFormat.format(new Date());
        String appFlag = "1";
        String[] args2 = new String[]{photoId};
        // Rows with the same courseId are deleted before the insert, so each course keeps only its
        // most recently opened item. vid and photoId must parse as integers, or parseInt throws.
        dbHelper.deleteWhereClause(tableName, "courseId", args2);
        ContentValues values = new ContentValues();
        values.put("itemId", Integer.parseInt(vid));
        values.put("courseId", Integer.parseInt(photoId));
        values.put("itemTitle", videoTitle);
        values.put("courseName", courseName);
        values.put("itemTime", currentTime);
        // Type 0 marks a local-only record. The server callback raises it to 2 for the Vid it
        // returns.
        values.put("learningtype", 0);
        values.put("isMini", 1);
        if (courseInfo != null) {
            values.put("courseCover", courseInfo.getCover());
        }
        if (null != courseInfo) {
            values.put("zid", courseInfo.getAuthor());
        }
        dbHelper.insert2(tableName, appFlag, values);
        cursor.close();
        // Guests still get the local record. Only signed-in users sync to the server.
        if (AppUtils.getUserId().equals("")) return;
        Map<String, String> param = new HashMap<>();
        param.put("Uid", AppUtils.getUserId());
        param.put("Vid", vid);
        param.put("ViewTime", DateUtils.dateFormat.format(new Date()));
        ApiClient.getInstance().postSigned("https://webapi.learnsite.example/LearnRecord/UpdateUserSingleLearnRecord", param, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                com.alibaba.fastjson.JSONObject data = object.getJSONObject("learnRecord");
                ContentValues values = new ContentValues();
                values.put("learningtype", 2);
                String[] args2 = new String[]{data.getString("Vid")};
                dbHelper.updateWhere(tableName, values, "itemId", args2);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void setTimeText(TextView tv, int position) {
        // Unlike formatTime, hours are zero-padded and there is no upper bound. 3725 gives
        // "01:02:05", 125 gives "02:05" and 0 gives "00:00".
        int hours = position / (60 * 60);
        int minutes = position % (60 * 60) / 60;
        int seconds = position % 60;
        String text;
        if (hours != 0) {
            text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format("%02d:%02d", minutes, seconds);
        }
        tv.setText(text);
    }

    private void addFollowCourse(String[] courseIds) {
        // courseIds needs at least two entries: index 0 is the professional id and index 1 is the
        // course id.
        String professionalId = courseIds[0];
        String courseId = courseIds[1];
        if (professionalId != null && courseId != null && courseInfo.getPrice() != null && courseInfo.getCategory() != null) {
            clearFocusTable();
            Cursor cursor = dbHelper.queryByString("focus_on_msg", "courseId", courseId);
            // An existing row for this courseId means the course is already followed, so nothing
            // is inserted again.
            if (cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("professionalId", professionalId);
                values.put("courseId", courseId);
                values.put("courseName", courseInfo.getCategory());
                values.put("isMini", 1);
                long rowid = dbHelper.insert2("focus_on_msg", "1", values);
                if (rowid > 0) {
                    focusHintView.setVisibility(View.VISIBLE);
                    focusHintView.setText("已添加至\n用户中心->我的关注");
                    // The confirmation hint hides after 1500 ms.
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusHintView.setVisibility(View.GONE);
                        }
                    }, 1500);
                } else {
                    com.hjq.toast.ToastUtils.show("添加关注失败");
                }
            }
            cursor.close();
        }
        // dbHelper is closed on every path, including when the guard fails.
        dbHelper.close();
    }

    private void shareCourse(String shareid, String coursename, String coursezid) {
        String appUrl = getResources().getString(R.string.share_content_1) + coursezid + getResources().getString(R.string.share_content_2) + coursename + getResources().getString(R.string.share_content_3);
        // shareid is read as a JSON response. A status of "1" with a non-empty shareMes replaces
        // the default text, which is built from three resource strings around coursezid and
        // coursename.
        String loginStatus = JsonUtils.getSucceedStatus(shareid);
        if (loginStatus.equals("1")) {
            String shareInfo = JsonUtils.getDataString(shareid, "shareMes");
            if (shareInfo != null && shareInfo.length() > 0) {
                appUrl = shareInfo;
            }
        }
        Intent v = new Intent(Intent.ACTION_SEND);
        v.setType("text/plain");
        v.putExtra(Intent.EXTRA_TEXT, appUrl);
        startActivity(Intent.createChooser(v, getResources().getString(R.string.share_name)));
        AppUtils.reportAppShare();
    }

    @Override
    public void onReportSubmit(String id, Integer tags) {
        reportComment(id, tags);
    }

    @Override
    public void onReplyClick(final String id, final String coursename, String coursezid) {
        // Each opened thread starts from an empty list at page 1.
        commentList3 = new ArrayList<>();
        replyPageIndex = 1;
        commentView.findViewById(R.id.ll_comment_replay).setVisibility(View.VISIBLE);
        commentView.findViewById(R.id.iv_replay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                replyBelongId = "";
                // Setting this to null is how onReplyButtonClick and submitComment know the panel
                // is closed. They then fall back to bottomChatView.
                chatBottomView = null;
                atUserId = "";
            }
        });

        // These fields stay set until the close button clears them. Until then, submitComment
        // posts into this thread.
        replyBelongId = id;
        atUserId = coursezid;

        commentAdapter2 = new CommentAdapter(this, commentList3);
        commentAdapter2.setListener(this);
        commentListView.setAdapter(commentAdapter2);
        // Reply threads page only forward. Pull-to-refresh is off, and load-more advances
        // replyPageIndex.
        commentListView.setPullRefreshEnable(false);
        loadReplies();
        commentListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onLoadMore() {
                replyPageIndex++;
                loadReplies();
            }

            @Override
            public void onRefresh() {

            }
        });

        chatBottomView = (ChatBottomView) commentView.findViewById(R.id.replay_bottom_view);
        chatBottomView.setChatBottomListener(this);
        chatBottomView.setAtUserId(coursezid);
        chatBottomView.setUserId(teacherInfo.getUserId());
    }

    @Override
    public void onImageClick(List<String> imgUrlList, int position) {
        // Opens only when the list is non-empty and position is below its size.
        if (imgUrlList.size() > 0 && imgUrlList.size() > position) {
            com.kevin.photo_browse.PhotoBrowse photoBrowse = com.kevin.photo_browse.PhotoBrowse.with(this);
            photoBrowse.showType(com.kevin.photo_browse.ShowType.MULTIPLE_URL);
            photoBrowse.url(imgUrlList);
            photoBrowse.position(position);
            photoBrowse.show();
        }
    }

    @Override
    public void onDeleteClick(String id) {
        Map<String, String> postParam = new HashMap<>();
        postParam.put("Rid", id);
        postParam.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.51zxw.net/Remark/DelUserRemark", postParam, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                com.hjq.toast.ToastUtils.show(object.getString("msg"));
                // The reply list is reset to page 1 only when the chat bottom view exists. The
                // main list is refreshed in either case, and on error nothing is reloaded.
                if (chatBottomView != null) {
                    commentList3 = new ArrayList<>();
                    replyPageIndex = 1;
                    loadReplies();
                }
                onRefresh();
            }

            @Override
            public void onError(String msg) {
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    private void showSettingsPopup(Context context) {
        linePopupView = LayoutInflater.from(context).inflate(R.layout.view_video_setting, null);
        // The popup is rebuilt on every call. It is 300dp wide, full height, and focusable.
        popupWindow = new PopupWindow(linePopupView, dpToPx(this, 300), ViewGroup.LayoutParams.MATCH_PARENT, true);

        //tv
        ImageView tvImage = linePopupView.findViewById(R.id.iv_video_tv);
        if (isCasting) {
            tvImage.setImageResource(R.drawable.tv_close_btn);
        } else {
            tvImage.setImageResource(R.drawable.tv_button_small);
        }
        tvImage.setOnClickListener(view -> {
            if (isCasting) {
                isCasting = false;
                bufferingLayout.setVisibility(View.GONE);
                tvButton.setImageResource(R.drawable.tv_button_small);
                vodPlayer.resume();
                tvImage.setImageResource(R.drawable.tv_button_small);
            } else {
                // Leaves fullscreen before opening the device picker. Request code 1000 identifies
                // its result.
                exitFullscreen();
                Intent intent = new Intent(VideoMiniActivity.this, TvLinkActivity.class);
                startActivityForResult(intent, 1000);
            }

        });

        //backgroundplay
        ImageView backgroundPlay = linePopupView.findViewById(R.id.iv_background_play);
        TextView backgroundPlayText = linePopupView.findViewById(R.id.tv_background_play);
        if (isActivityPaused) {
            backgroundPlay.setImageResource(R.drawable.icon_play_on_backstage);
            backgroundPlayText.setTextColor(Color.parseColor("#13BDFD"));

        }
        linePopupView.findViewById(R.id.ll_background_play).setOnClickListener(v -> {

            isActivityPaused = !isActivityPaused;
            if (isActivityPaused) {
                backgroundPlay.setImageResource(R.drawable.icon_play_on_backstage);
                backgroundPlayText.setTextColor(Color.parseColor("#13BDFD"));

                // The background service is bound only on API 26 and above. Older versions just
                // toggle the flag and icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // isServiceBound records that a bind happened, so the unbind below runs only
                    // after a bind.
                    isServiceBound = true;
                    coverLoaded = false;
                    isLoading = true;
                    Intent musicIntent = new Intent(getApplicationContext(), MusicService.class);
                    bindService(musicIntent, musicConnection, BIND_AUTO_CREATE);
                    uiHandler.sendEmptyMessageDelayed(3, 1000L);
                }

            } else {
                backgroundPlay.setImageResource(R.drawable.icon_play_backstage);
                backgroundPlayText.setTextColor(Color.parseColor("#ffffff"));

                if (isServiceBound) {
                    // 解绑后台播放服务
                    try {
                        unbindService(musicConnection);
                    } catch (Exception ee) {
                    }

                    isServiceBound = false;
                }

                if (musicService != null && musicService.getNotificationManager() != null) {
                    musicService.getNotificationManager().cancel(notificationId);
                }

            }

        });

        //autoplaynext
        ImageView autoPlayNext1 = linePopupView.findViewById(R.id.iv_auto_play_next);
        TextView autoPlayNextText1 = linePopupView.findViewById(R.id.tv_auto_play_next);
        if (prefs.getBoolean("autoplayswitch", false)) {
            autoPlayNext1.setImageResource(R.drawable.icon_next_on_autoskip);
            autoPlayNextText1.setTextColor(Color.parseColor("#13BDFD"));

        }
        linePopupView.findViewById(R.id.ll_auto_play_next).setOnClickListener(v -> {

            // Reads the stored preference instead of a field, so the popup always matches what is
            // saved. commit() writes synchronously.
            if (prefs.getBoolean("autoplayswitch", false)) {
                defaultEditor.putBoolean("autoplayswitch", false).commit();
                autoPlayNext1.setImageResource(R.drawable.icon_next_autoskip);
                autoPlayNextText1.setTextColor(Color.parseColor("#ffffff"));

            } else {
                defaultEditor.putBoolean("autoplayswitch", true).commit();
                autoPlayNext1.setImageResource(R.drawable.icon_next_on_autoskip);
                autoPlayNextText1.setTextColor(Color.parseColor("#13BDFD"));

            }

        });

        // 画面比例：默认 / 拉伸
        TextView filterView0 = linePopupView.findViewById(R.id.tv_scale_default);
        TextView stretchedView0 = linePopupView.findViewById(R.id.tv_scale_flex);
        if (lastPlayState == 1) {
            stretchedView0.setTextColor(Color.parseColor("#13BDFD"));
            filterView0.setTextColor(Color.parseColor("#ffffff"));

        } else {
            filterView0.setTextColor(Color.parseColor("#13BDFD"));
            stretchedView0.setTextColor(Color.parseColor("#ffffff"));

        }
        filterView0.setOnClickListener(v -> {
            lastPlayState = 0;
            filterView0.setTextColor(Color.parseColor("#13BDFD"));
            stretchedView0.setTextColor(Color.parseColor("#ffffff"));

            // Render mode 1 belongs to the default option and 0 to stretched. Scale and offset are
            // reset so no earlier transform stays on the view.
            vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
            videoView.setScaleY(1);
            videoView.setScaleX(1);
            videoView.setX(0);
            videoView.setY(0);

            returnScaleLayout.setVisibility(View.GONE);
        });
        stretchedView0.setOnClickListener(view -> {
            lastPlayState = 1;
            stretchedView0.setTextColor(Color.parseColor("#13BDFD"));
            filterView0.setTextColor(Color.parseColor("#ffffff"));

            vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            videoView.setScaleY(1);
            videoView.setScaleX(1);
            videoView.setX(0);
            videoView.setY(0);

            returnScaleLayout.setVisibility(View.GONE);
        });

        // 获取speed视图的引用
        TextView speedView1 = linePopupView.findViewById(R.id.tv_speed1);
        TextView speedView2 = linePopupView.findViewById(R.id.tv_speed2);
        TextView speedView3 = linePopupView.findViewById(R.id.tv_speed3);
        TextView speedView4 = linePopupView.findViewById(R.id.tv_speed4);
        TextView speedView5 = linePopupView.findViewById(R.id.tv_speed5);
        TextView speedView6 = linePopupView.findViewById(R.id.tv_speed6);
        TextView speedView7 = linePopupView.findViewById(R.id.tv_speed7);
        final ArrayList<TextView> speedList = new ArrayList<>();
        speedList.add(speedView1);
        speedList.add(speedView2);
        speedList.add(speedView3);
        speedList.add(speedView4);
        speedList.add(speedView5);
        speedList.add(speedView6);
        speedList.add(speedView7);
        // speedIndex must be 0..6, or get() throws IndexOutOfBoundsException. List order
        // tv_speed1..7 maps to indexes 0..6.
        speedList.get(speedIndex).setTextColor(Color.parseColor("#13BDFD"));

        // 点击选项时切换播放速度并高亮所选项
        for (int i = 0; i < speedList.size(); i++) {
            TextView speedView = speedList.get(i);
            final int index = i;
            speedView.setOnClickListener(view -> {
                resetCircuitIndex(index);
                for (TextView item : speedList) {
                    item.setTextColor(Color.parseColor("#ffffff"));
                }
                speedView.setTextColor(Color.parseColor("#13BDFD"));
            });
        }

        // 获取线路视图的引用
        TextView lineView1 = linePopupView.findViewById(R.id.tv_line1);
        TextView lineView2 = linePopupView.findViewById(R.id.tv_line2);
        TextView lineView3 = linePopupView.findViewById(R.id.tv_line3);
        TextView lineView4 = linePopupView.findViewById(R.id.tv_line4);
        TextView lineView5 = linePopupView.findViewById(R.id.tv_line5);
        final ArrayList<TextView> lineList = new ArrayList<>();
        lineList.add(lineView1);
        lineList.add(lineView2);
        lineList.add(lineView3);
        lineList.add(lineView4);
        lineList.add(lineView5);
        // selectedLineIndex must be 0..4 to match the five line views.
        lineList.get(selectedLineIndex).setTextColor(Color.parseColor("#13BDFD"));

        // 点击选项时切换线路并高亮所选项
        for (int i = 0; i < lineList.size(); i++) {
            TextView lineView = lineList.get(i);
            final int index = i;
            lineView.setOnClickListener(view -> {
                // 更新已选中线路的索引
                selectedLineIndex = index;
                // 切换到新的线路
                setSwitchingCircuit2(index);
                for (TextView item : lineList) {
                    item.setTextColor(Color.parseColor("#ffffff"));
                }
                lineView.setTextColor(Color.parseColor("#13BDFD"));
            });
        }

        // 获取关闭屏幕视图的引用
        TextView closeScreenView1 = linePopupView.findViewById(R.id.tv_not_close_screen);
        TextView closeScreenView2 = linePopupView.findViewById(R.id.tv_close_screen_now);
        TextView closeScreenView3 = linePopupView.findViewById(R.id.tv_close_screen_30);
        TextView closeScreenView4 = linePopupView.findViewById(R.id.tv_close_screen_60);
        final ArrayList<TextView> closeScreenViewList = new ArrayList<>();
        closeScreenViewList.add(closeScreenView1);
        closeScreenViewList.add(closeScreenView2);
        closeScreenViewList.add(closeScreenView3);
        closeScreenViewList.add(closeScreenView4);
        // closeScreenOption must be 0..3 to match the four views.
        closeScreenViewList.get(closeScreenOption).setTextColor(Color.parseColor("#13BDFD"));

        // 点击选项时按所选时长定时暗屏并高亮所选项
        for (int i = 0; i < closeScreenViewList.size(); i++) {
            TextView closeScreenView = closeScreenViewList.get(i);
            final int index = i;
            closeScreenView.setOnClickListener(view -> {
                closeScreenOption = index;
                // Options 0 and 1 schedule with no delay. 30 * 60 * 1000 = 1,800,000 ms and 60 *
                // 60 * 1000 = 3,600,000 ms, both well within int range.
                long closeScreenMs = 0;
                if (closeScreenOption == 2) {
                    closeScreenMs = 30 * 60 * 1000;
                } else if (closeScreenOption == 3) {
                    closeScreenMs = 60 * 60 * 1000;
                }
                // Cancels the earlier timer so only the latest choice can fire.
                if (closeScreenTimer != null) {
                    closeScreenTimer.cancel();
                }
                closeScreenTimer = new Timer();
                closeScreenTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The option is read when the task fires, so the task acts only if the
                        // option is 2 or 3 at that moment.
                        if (closeScreenOption == 2 || closeScreenOption == 3) {
                            // TimerTask runs on the timer thread, but window and player changes
                            // must run on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // togglePlayPause flips the state, so it is called only while
                                    // playing. Otherwise it would start playback.
                                    if (vodPlayer.isPlaying()) {
                                        togglePlayPause(playButton, pauseButton);
                                    }
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    WindowManager.LayoutParams params = getWindow().getAttributes();
                                    //暗屏
                                    params.screenBrightness = 0.005f;
                                    brightness2 = 1;
                                    getWindow().setAttributes(params);

                                    // Resets the option so the next popup highlights "not close".
                                    closeScreenOption = 0;
                                }
                            });
                        }

                    }
                }, closeScreenMs);
                for (TextView item : closeScreenViewList) {
                    item.setTextColor(Color.parseColor("#ffffff"));

                }
                closeScreenView.setTextColor(Color.parseColor("#13BDFD"));
            });
        }
        // 设置外部点击事件监听器以关闭PopupWindow
        popupWindow.setTouchable(true);
        // A background drawable is needed so that touches outside dismiss the popup on older API
        // levels.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        // nextButton only supplies the window token. The popup sits at the bottom right with no
        // offset.
        popupWindow.showAtLocation(nextButton, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);

    }

    public static int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, for example 15dp at density
        // 1.5 gives 22.5 + 0.5, which becomes 23.
        return (int) (dpValue * density + 0.5f);
    }

    private void copyAssetToFile(File file) {
        // 在后台线程把资源文件复制到目标文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = getAssets().open("Universal Image Loader @#&=+-_.,!()~'%20.png");
                    OutputStream out = new FileOutputStream(file);

                    // Copies in 8 KB chunks; read() returns -1 at end of stream.
                    byte[] buffer = new byte[8192];
                    int len;
                    try {
                        while (true) {
                            len = in.read(buffer);
                            if (len == -1)
                                break;
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Flushes and closes in finally, so the streams close even when a write
                        // fails.
                        out.flush();
                        out.close();
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        }).start();
    }

    /**
     * Movement is measured on ACTION_UP, not during ACTION_MOVE. ACTION_MOVE only clears isLocked
     * and resets gestureMode, so each gesture chooses its axis again.
     */
    private void handleSwipeGesture(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getX();
                brightnessStart = event.getY();
                downX = touchStartX;
                downY = brightnessStart;
                curX = downX;
                curY = downY;

                // Snapshots the playback position, truncated to whole seconds, as the base for a
                // horizontal seek.
                lastPlaybackTime = (int) vodPlayer.getCurrentPlaybackTime();
                seekTotal = (int) vodPlayer.getCurrentPlaybackTime();

                isSeekingActive = false;
                isLongPressing = true;
                // Message 1 is posted one second later. isLongPressing stays true unless the
                // finger travels more than 30 px.
                progressHandler.sendEmptyMessageDelayed(1, 1000L);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Reads the system brightness (0..255), defaulting to 255 when the setting is
                // absent.
                gestureDirection = Settings.System.getInt(
                        this.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255);
                // The previous point moves into downX/downY before curX/curY take this event. So
                // deltaY is the change since the last processed point, while deltaX and
                // dragDistance are measured from the touch-down point.
                downX = curX;
                downY = curY;
                curX = event.getX();
                curY = event.getY();
                deltaX = curX - touchStartX;
                dragDistance = curY - brightnessStart;
                deltaY = curY - downY;
                // Under 30 px of travel on both axes counts as a tap, and nothing is adjusted.
                if (Math.abs(deltaX) > 30 || Math.abs(dragDistance) > 30) {
                    isLongPressing = false;

                    // The next ACTION_MOVE sees isLocked, clears it and sets gestureMode back to
                    // 0.
                    isLocked = true;
                    if (fastForwardLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int totalHeight = videoView.getHeight();
                    // streamMaxVolume must be nonzero here, or the integer division throws
                    // ArithmeticException.
                    int halfHeight = totalHeight / streamMaxVolume;
                    // Integer division, for example 1080 / 255 = 4 px per level. Views shorter
                    // than 255 px give 0.
                    brightnessPixelStep = videoView.getHeight() / 255;

                    if (!lockCheckBox.isChecked()) {
                        // The axis is chosen once per gesture. Vertical wins when there was
                        // vertical movement and it exceeds horizontal movement; horizontal wins
                        // when it is larger. Equal movement leaves the mode at 0.
                        if (gestureMode == 0) {
                            if (Math.abs(deltaY) > 0 && Math.abs(dragDistance) > Math.abs(deltaX)) {
                                // 亮度或音量
                                gestureMode = 2;

                                boolean brightness = false;

                                // Screen y grows downward, so a positive deltaY means the finger
                                // moved down.
                                if (deltaY > 0) {
                                    brightness = true;
                                }
                                adjustSeekOrBrightness(brightness);
                            } else if (Math.abs(deltaX) > Math.abs(dragDistance)) {
                                // 快进或者快退
                                gestureMode = 1;
                                updateSeekPreview();
                            }
                        } else if (gestureMode == 1) {
                            // 快进或者快退
                            updateSeekPreview();
                        } else if (gestureMode == 2) {
                            // 亮度或音量
                            boolean brightness = false;

                            if (deltaY > 0) {
                                brightness = true;
                            }
                            adjustSeekOrBrightness(brightness);
                        }

                    }

                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isLocked) {
                    isLocked = false;
                    gestureMode = 0;
                }
                break;
            }
            default:
                break;
        }

    }

    private void adjustSeekOrBrightness(boolean brightness) {
        // The starting x picks the zone. For example, on a 1080 px wide view, x > 720 adjusts
        // volume, x < 360 adjusts brightness, and the middle third does nothing.
        if (touchStartX > videoView.getWidth() * 2 / 3) {
            if (brightness == false) {
                if (deltaY < 0) {
                    // 向上滑动
                    currentVolume = Math.min(streamMaxVolume * currentVolumeStep, currentVolume + 1);

                }
            } else {
                // 向下滑动
                currentVolume = Math.max(0, currentVolume - 1);
            }
            showVolumeOverlay(touchStartX, currentVolume);
            adjustVolume(1);
        } else if (touchStartX < videoView.getWidth() * 1 / 3) {
            if (brightness == true) {
                // 向下滑动
                brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() - 2);
                showBrightnessOverlay(brightnessSeekBar.getProgress());
            } else {
                float distantce = deltaY;
                if (distantce < 0) {
                    float absDistance = Math.abs(distantce);
                    // 向上滑动
                    brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() + 2);
                    showBrightnessOverlay(brightnessSeekBar.getProgress());
                }
            }
        }
    }

    private void shareItem(String itemId, String lx, String title, String doc) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("itemId", itemId));
        postParams.add(new BasicNameValuePair("lx", lx));
        danmakuHelper.asyncPostFormSafe("https://appserv.courseapp.example/share.asp", postParams, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {

            @Override
            public void onResult(String result) {
                shareCourse(result, title, doc);
            }
        });
    }

    // 拖动进度时显示的浮层
    protected void showSeekOverlay(float distance, String currentTime, int progress, String totalTime, int max) {
        isSeekingActive = true;
        if (seekOverlayDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(VideoMiniActivity.this);
            View view = inflater.inflate(R.layout.video_progress_dialog, null);
            if (view.findViewById(R.id.duration_progressbar) instanceof ProgressBar) {
                seekOverlayBar = ((ProgressBar) view.findViewById(R.id.duration_progressbar));
                if (durationProgressDrawable != null) {
                    seekOverlayBar.setProgressDrawable(durationProgressDrawable);
                }
            }
            if (view.findViewById(R.id.tv_current) instanceof TextView) {
                seekCurrentText = ((TextView) view.findViewById(R.id.tv_current));
            }
            if (view.findViewById(R.id.tv_duration) instanceof TextView) {
                seekDurationText = ((TextView) view.findViewById(R.id.tv_duration));
            }
            if (view.findViewById(R.id.duration_image_tip) instanceof ImageView) {
                durationTipImage = ((ImageView) view.findViewById(R.id.duration_image_tip));
            }
            seekOverlayDialog = new Dialog(VideoMiniActivity.this, R.style.video_style_dialog_progress);
            seekOverlayDialog.setContentView(view);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            seekOverlayDialog.getWindow().setLayout(videoView.getWidth(), videoView.getHeight());
            WindowManager.LayoutParams params = seekOverlayDialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            params.width = videoView.getWidth();
            params.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            params.x = location[0];
            params.y = 0;

            seekOverlayDialog.getWindow().setAttributes(params);
        }
        if (!seekOverlayDialog.isShowing()) {
            seekOverlayDialog.show();
        }
        if (seekCurrentText != null) {
            seekCurrentText.setText(currentTime);
        }
        if (seekDurationText != null) {
            seekDurationText.setText(" / " + totalTime);
        }
        if (max > 0 && seekOverlayBar != null) {
            seekOverlayBar.setProgress(progress * 100 / max);
        }
        if (distance > 10) {
            if (durationTipImage != null)
                durationTipImage.setBackgroundResource(R.drawable.video_forward_icon);
        } else {
            if (durationTipImage != null)
                durationTipImage.setBackgroundResource(R.drawable.video_backward_icon);
        }
    }


    private void saveCourseNote(PlayerConfigEntity essenceItem) {
        final KProgressHUD loadingDialog = KProgressHUD.create(this);
        loadingDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        loadingDialog.setLabel("正在保存,请稍后...");
        loadingDialog.setCancellable(false);
        loadingDialog.setAnimationSpeed(2);
        loadingDialog.setDimAmount(0.5f);
        if (!isFinishing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("NoteType", essenceItem.getNoteType().toString());
        params.put("NoteContent", essenceItem.getNoteContent());
        params.put("Nid", "" + essenceItem.getNoteId());
        params.put("Cid", courseId);
        params.put("Articleid", itemId);
        float currentPos = vodPlayer.getCurrentPlaybackTime();
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        params.put("TimePoint", decimalFormat.format(currentPos));
        ApiClient.getInstance().postSigned("https://webapi.courseapp.example/CourseNote/AddCourseNote", params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                loadingDialog.dismiss();
                com.hjq.toast.ToastUtils.show("保存成功");
                VideoMiniActivity.this.reloadCourseNotes();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String ex) {
                loadingDialog.dismiss();
                com.hjq.toast.ToastUtils.show(ex);
            }
        });
    }

    // 调节音量时显示的浮层
    protected void showVolumeOverlay(float distance, int progress) {
        if (volumeDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(VideoMiniActivity.this);
            View view = inflater.inflate(R.layout.video_volume_dialog, null);
            if (view.findViewById(R.id.volume_progressbar) instanceof ProgressBar) {
                volumeOverlayBar = ((ProgressBar) view.findViewById(R.id.volume_progressbar));
                volumeOverlayBar.setMax(streamMaxVolume * currentVolumeStep);
                if (volumeProgressDrawable != null && volumeOverlayBar != null) {
                    volumeOverlayBar.setProgressDrawable(volumeProgressDrawable);
                }
            }
            volumeDialog = new Dialog(VideoMiniActivity.this, R.style.video_style_dialog_progress);
            volumeDialog.setContentView(view);
            volumeDialog.getWindow().addFlags(0);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = volumeDialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            params.width = videoView.getWidth();
            params.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            params.x = location[0];
            params.y = 0;
            volumeDialog.getWindow().setAttributes(params);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        if (volumeOverlayBar != null)
            volumeOverlayBar.setProgress(progress);
    }

    public void startOneKeyLogin(Activity activity) {
        oneKeyLoginPending = true;
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {

            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                if (code != 1000) {
                    try {
                        Intent intent = new Intent(VideoMiniActivity.this, LoginActivity.class);
                        intent.putExtra("isOneKey", true);
                        startActivity(intent);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                oneKeyLoginPending = false;
                            }
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new OneKeyLoginListener() {

            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                oneKeyLoginPending = false;
                try {
                    if (code == 1000) {
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        OneKeyLoginManager.getInstance().removeAllListener();
                        oneKeyLogin(result);
                    } else if (code != 1011) {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        JSONObject jsonObject = new JSONObject(result);
                        com.hjq.toast.ToastUtils.show(jsonObject.optString("innerDesc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void storeQqToken(JSONObject params) {
        try {
            String access_token = params.getString("access_token");
            String expires_in = params.getString("expires_in");
            String openId = params.getString("openid");
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                    && !TextUtils.isEmpty(openId)) {
                tencentApi.setAccessToken(access_token, expires_in);
                tencentApi.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    public void submitLoginRequest(String openId, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("mode", type);
        params.put("userSb", "");
        params.put("checkCode",
                AppUtils.md5Lower(openId + "SALT_PLACEHOLDER_1" + AppUtils.getVersionName()));
        final KProgressHUD loadingDialog = KProgressHUD.create(this);
        loadingDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        loadingDialog.setLabel("正在提交,请稍后...");
        loadingDialog.setCancellable(false);
        loadingDialog.setAnimationSpeed(2);
        loadingDialog.setDimAmount(0.5f);
        loadingDialog.show();
        final String finalopenId = openId;
        ApiClient.getInstance().loginOther(params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                loadingDialog.dismiss();
                com.alibaba.fastjson.JSONObject jsonObject = result.getJSONObject("data");
                User currentUser = result.getJSONObject("data").getObject("user", User.class);
                int reType = jsonObject.getIntValue("reType");
                if (reType == 0) {
                    Intent intent = new Intent(VideoMiniActivity.this, BindActivity.class);
                    intent.putExtra("openid", finalopenId);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else if (reType == 3) {
                    com.hjq.toast.ToastUtils.show(jsonObject.getString("mes"));
                    App.getInstance().setAlias(currentUser.getUserId());
                    App.getInstance().updateCourseTags(currentUser.getUserId(), true);
                } else {
                    App.getInstance().setAlias(currentUser.getUserId());
                    App.getInstance().updateCourseTags(currentUser.getUserId(), true);
                    String md5Str = jsonObject.getString("checkB");
                    if (md5Str != null) {
                        String targetStr = AppUtils.md5Lower(currentUser.getUserId() + "SALT_PLACEHOLDER_2" + AppUtils.getVersionName());
                        if (!md5Str.equals(targetStr)) {
                            com.hjq.toast.ToastUtils.show("登录(数据请求失败)");
                            return;
                        }
                    }
                    com.alibaba.fastjson.JSONObject expertJson = jsonObject.getJSONObject("user");
                    AppUtils.saveAppTpw(expertJson.getString("appTPW"));
                    AppUtils.saveCurrentUser(currentUser);
                    PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();
                    com.hjq.toast.ToastUtils.show("登录成功");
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
            }

            @Override
            public void onError(String ex) {
                loadingDialog.dismiss();
                com.hjq.toast.ToastUtils.show(ex);
            }
        });
    }

    @Override
    public void onSendMessage(String content, ArrayList<LocalMedia> selectList) {
        if (commentTabLine.getVisibility() != View.VISIBLE) {
            return;
        }
        if (itemId != null && !itemId.equals("")) {
            if (selectList == null || selectList.size() <= 0) {
                submitComment(content, "");
                return;
            }
            final KProgressHUD loadingDialog = KProgressHUD.create(VideoMiniActivity.this);
            loadingDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            loadingDialog.setLabel("正在发送...");
            loadingDialog.setCancellable(false);
            loadingDialog.setAnimationSpeed(2);
            loadingDialog.setDimAmount(0.5f);
            loadingDialog.show();
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            JSONArray array = new JSONArray();
            for (LocalMedia localMedia : selectList) {
                com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
                temp.put("picName", localMedia.getFileName());
                if (localMedia.getAvailablePath().startsWith("content")) {
                    temp.put("picPath", localMedia.getRealPath());
                } else {
                    temp.put("picPath", localMedia.getAvailablePath());
                }
                array.add(temp);
            }
            object.put("pic", array);
            object.put("uid", AppUtils.getUserId());
            object.put("vid", itemId);
            final String finalmess = content;
            ApiClient.getInstance().uploadImages("https://www.courseapp.example/newan/api/UploadFile/UpLoadImageFromRemarkNew", object, new ApiClient.ResultCallback() {

                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                    if (!VideoMiniActivity.this.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    com.alibaba.fastjson.JSONObject jsonObject = data.getJSONObject("fileData");
                    String photos = "";
                    for (String key : jsonObject.keySet()) {
                        photos += key + ",";
                    }
                    while (photos.endsWith(",")) {
                        photos = photos.substring(0, photos.length() - 1);
                    }
                    submitComment(finalmess, photos);
                }

                @Override
                public void onError(String ex) {
                    if (!VideoMiniActivity.this.isFinishing()) {
                        loadingDialog.dismiss();
                        com.hjq.toast.ToastUtils.show("图片上传失败" + ex);
                    }
                }
            });
            return;
        }
        com.hjq.toast.ToastUtils.show("请选择播放的视频");
    }

    private void showNoteDetail(Integer noteId) {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Nid", "" + noteId);
        ApiClient.getInstance().postSigned("https://webapi.courseapp.example/CourseNote/QueryCourseNotesSingle", params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                com.alibaba.fastjson.JSONObject jsonObject = result.getJSONObject("note");
                isAddingNote = false;
                AddNoteDialog dialog = new AddNoteDialog(VideoMiniActivity.this, jsonObject.getString("NoteContent"), jsonObject.getIntValue("NoteType"));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                PlayerConfigEntity entity = new PlayerConfigEntity();
                entity.setCourseId(jsonObject.getIntValue("Cid"));
                entity.setNoteId(jsonObject.getIntValue("Id"));
                entity.setArticleId(jsonObject.getIntValue("Articleid"));
                entity.setNoteType(jsonObject.getIntValue("NoteType"));
                entity.setTimePoint((float) jsonObject.getDoubleValue("TimePoint"));
                entity.setNoteContent(jsonObject.getString("NoteContent"));
                entity.setVideoName(jsonObject.getString("VideoName"));
                entity.setCreateTimeStr(jsonObject.getString("CreateTimeStr"));
                dialog.setNoteEntity(entity);
                dialog.show();
            }

            @Override
            public void onError(String ex) {
                com.hjq.toast.ToastUtils.show(ex);
            }
        });
    }

    public void openNoteFragment(PlayerConfigEntity essenceItem) {
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", essenceItem.getCourseId().toString());
        bundle.putString("videoTitle", essenceItem.getVideoName());
        bundle.putString("itemId", essenceItem.getArticleId().toString());
        bundle.putString("noteId", essenceItem.getNoteId().toString());
        bundle.putInt("timePoint", (int) (essenceItem.getTimePoint() * 1));
        bundle.putString("timePointStr", essenceItem.getTimePointStr());
        bundle.putString("createTimeStr", essenceItem.getCreateTimeStr());
        bundle.putString("general", essenceItem.getNoteContent());
        bundle.putInt("noteType", essenceItem.getNoteType());
        fragmentTransaction.hide(noteFragment);
        if (noteDetailFragment != null) {
            fragmentTransaction.remove(noteDetailFragment);
        }
        noteDetailFragment = null;
        noteDetailFragment = new NoteDetailFragment();
        noteDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentTransaction;
        transaction.add(R.id.framelayout_note, noteDetailFragment);
        transaction.commit();
        fragmentTransaction.show(noteDetailFragment);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCommentClick(CategoryEntity comment) {
    }

    private void resetCircuitIndex(int size) {
    }

    @Override
    public void onSize(long size) {
        fileLength = size;
    }

    @Override
    public void onProgress(int progress) {
        this.defaultEditor.putInt("switchingCircuit", progress).commit();
        this.selectedLineIndex = progress - 1;
        if (this.selectedLineIndex < 0) {
            this.selectedLineIndex = 0;
        }
    }

    @Override
    public void onRange(int currentPos, int totalPos) {
        AppPaths.debugEnabled = true;
        this.playLessonAt(currentPos, this.prefs.getInt("switchingCircuit", 0));
    }

    @Override
    public void onCancel2() {
        if (cacheFile.exists()) {
            // 取消下载时删除未完成的缓存文件
            cacheFile.delete();
        }
        dbHelper.close();
        // 停止下载线程
        if (downloadThread != null) {
            if (!downloadThread.isInterrupted()) {
                downloadThread.setRunning(true);
                downloadThread.interrupt();
            }
            downloadThread.closeStreams();
            downloadThread = null;
        }
        exitHandler.sendEmptyMessage(6);
    }

    /**
     * 页面变化监听。
     * 负责处理 ViewPager 页面切换时的 UI 更新，如 tab 颜色和分割线可见性。
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Switching pages closes both input panels. The @-target is read back from
            // chatBottomView, and the reply target of bottomChatView is cleared. Either view may
            // not exist yet.
            if (chatBottomView != null) {
                chatBottomView.hideSoftInput();
                atUserId = chatBottomView.getAtUserId();
            }
            if (bottomChatView != null) {
                bottomChatView.hideSoftInput();
                chatTargetId = "";
            }

            // Page order is: 0 particulars, 1 directoryTab with directoryTabLine, 2 comments
            // with commentTabLine, 3 noteTab with noteTabLine. Exactly one tab is blue and at most
            // one line or panel is visible.
            switch (position) {
                case 0:
                    directoryTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    noteTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.VISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    // Unlike the tab click handler, page selection also loads data: the follow
                    // state on page 0, a comment refresh on page 2 and the note fragment on page
                    // 3.
                    updateFollowState();

                    break;
                case 1:
                    directoryTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    noteTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.VISIBLE);

                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    directoryTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    noteTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);

                    commentTabLine.setVisibility(View.VISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    onRefresh();

                    break;
                case 3:
                    directoryTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    noteTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.VISIBLE);
                    showNoteFragment();
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * 标签点击监听：切换到对应页面并更新 tab 颜色和分割线。
     */
    private class TabClickListener implements View.OnClickListener {
        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            contentPager.setCurrentItem(position);
            // This styling must stay in step with onPageSelected, since both set the same colours
            // and visibilities for each position.
            switch (position) {
                case 0:
                    directoryTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    noteTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.VISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    directoryTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    noteTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.VISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    directoryTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    noteTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.VISIBLE);
                    noteTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    directoryTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    noteTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    commentTabLine.setVisibility(View.INVISIBLE);
                    noteTabLine.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Message 0 restarts playback at the selected speed, and message 1 starts the long-press
     * fast-forward. Other codes are ignored.
     */
    class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message mesaage) {

            switch (mesaage.what) {

                case 0:
                    // 按选中的倍速重新开始播放本地文件
                    vodPlayer.stopPlay(true);
                    // speedIndex must lie within matrixValues. The float is shown as is, so a
                    // value of 1.5 reads "1.5倍" and 1 reads "1.0倍".
                    playbackRate = matrixValues[speedIndex];

                    speedText.setText(playbackRate + "倍");

                    vodPlayer.setRate(playbackRate);
                    // Nothing is restarted unless the cached file has content. File.length()
                    // returns 0 for a missing file, so in that case the player stays stopped and
                    // playerState keeps its old value.
                    if (cacheFile.getAbsolutePath() != null && cacheFile.length() > 0) {
                        controlBar.performClick();
                        bufferingLayout.setVisibility(View.GONE);

                        // When the page is finishing or stopped, the start is skipped. The state
                        // below is still set to PREPARING and the learn record is still saved.
                        if (!isFinishing() && !isStopped) {
                            vodPlayer.startVodPlay(cacheFile.getAbsolutePath());
                        }
                        playerState = PlayerState.PLAYER_PREPARING;
                        saveLearnRecord(itemId, courseId, authorName, courseName);
                        // While casting, the local player is paused right after starting and
                        // message 2 is sent to uiHandler. The buffering layout is shown again.
                        if (isCasting == true) {
                            uiHandler.sendEmptyMessage(2);
                            bufferingLayout.setVisibility(View.VISIBLE);
                            vodPlayer.pause();
                        }
                    }
                    break;

                case 1:
                    // 长按右半屏时以 3 倍速快进
                    if (isLongPressing && touchStartX > videoView.getWidth() / 2
                            && playbackRate < 3 && vodPlayer.isPlaying()) {
                        // Only the player's rate changes here. playbackRate is left alone, so it
                        // still holds the rate picked from matrixValues.
                        vodPlayer.setRate(3f);

                        Animation shakeAnim = AnimationUtils.loadAnimation(VideoMiniActivity.this,
                                R.anim.jump_forward_anim);
                        // Reverse repeat has an effect only if the animation resource sets a
                        // repeat count above zero.
                        shakeAnim.setRepeatMode(Animation.REVERSE);
                        fastForwardLayout.setVisibility(View.VISIBLE);
                        fastForwardLayout.setAnimation(shakeAnim);
                    }

                    break;
            }
        }
    }
}
