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
import com.fenrorex.app51zxw.android.fragment.CourseIntroFragment;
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
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.ui.adapter.RecommendCourseAdapter;
import com.fenrorex.app51zxw.ui.download.VideoDownloader;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.ui.pager.FragmentAdapter;
import com.fenrorex.app51zxw.ui.task.CommentTask;
import com.fenrorex.app51zxw.ui.task.DetailTask;
import com.fenrorex.app51zxw.ui.task.NoteTask;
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
    private PlayerHandler playerHandler;
    private View commentPageView;
    private ImageView coverImageView;
    private TextView subtitleText;
    protected ProgressBar brightnessProgressBar;
    private View notePageView;
    private DetailTask detailTask;
    private WebView introWebView;
    private CheckBox subtitleCheckBox;
    protected Drawable brightnessDrawable;
    private NullThrower activityCallback;
    private View recommendPageView;
    CommentTask commentTask;
    private SharedPreferences prefs;
    private View documentPageView;
    private NoteTask noteTask;
    private SharedPreferences settingsPrefs;
    private View catalogPageView;
    private SharedPreferences.Editor prefsEditor;
    private PopupWindow popupWindow;
    private View questionPageView;
    private CourseEntity courseEntity;
    private SharedPreferences.Editor settingsEditor;
    private int[] iconResIds;
    private View popupView;
    private List<View> pageViews;
    private TeacherInfo teacherInfo;
    private int[] selectedIconResIds;
    private OptionAdapter popupAdapter;
    private TextView introTabText;
    private TextView courseTitleText;
    private int[] colorResIds;
    private int popupSelectedIndex;
    private TextView chapterTabText;
    private TextView teacherNameText;
    private String subtitlePath;
    private View noteHeaderView;
    private TextView commentTabText;
    private TextView studyCountText;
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
    private TextView durationText;
    private LinearLayout moreLayout;
    private RelativeLayout castLayout;
    private float moveDistance;
    private RecyclerView recommendRecyclerView;
    private TextView chapterCountText;
    private int screenWidth;
    private int gestureType;
    private RecommendCourseAdapter recommendAdapter;
    private TextView updateTimeText;
    private float lastTouchX;
    private ArrayList<ChapterEntity> chapterList;
    private TextView categoryText;
    private View shareView;
    private float lastTouchY;
    private ChapterListAdapter catalogAdapter;
    private TextView levelText;
    private List<String> speedNames;
    private OrientationHelper networkMonitor;
    private float currentTouchX;
    private ChapterListAdapter chapterAdapter;
    private TextView scoreText;
    private List<String> qualityNames;
    private OptionAdapter optionAdapter;
    private float currentTouchY;
    private TextView favoriteCountText;
    private LinearLayout speedLayout;
    private float startBrightness;
    private LinearLayout chatLayout;
    private TextView commentCountText;
    private LinearLayout qualityLayout;
    private float startVolume;
    private FrameLayout playerContainer;
    private TextView shareCountText;
    private LinearLayout timerLayout;
    private RelativeLayout playerLayout;
    private ImageView vipImage;
    private LinearLayout lineLayout;
    private String courseId;
    private String videoUrl;
    private CircleImageView teacherAvatar;
    private ListView timerListView;
    private View dividerView;
    private boolean isDanmakuOn;
    private File cacheFile;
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
    private XListView replyListView;
    private FragmentAdapter fragmentAdapter;
    private IWXAPI wxApi;
    private ImageButton playButton;
    private ChatBottomView commentInputView;
    private CourseIntroFragment introFragment;
    private IWBAPI weiboApi;
    private ImageButton fullScreenButton;
    private ChatBottomView replyInputView;
    private NoteDetailFragment noteFragment;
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
    private VerticalSeekBar volumeSeekBar;
    private ImageButton nextButton;
    private TextView likeText;
    private LinearLayout volumeLayout;
    private TextView currentTimeText;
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
    private ProgressBar loadingBar;
    private TextView networkSpeedText;
    private ImageButton zoomButton;
    protected Dialog volumeDialog;
    private TextView errorText;
    private ImageButton audioButton;
    protected ProgressBar volumeProgressBar;
    private View introPageView;
    private VideoDownloader downloader;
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
    int currentIndex;
    int lastIndex;
    private float brightnessValue;
    /**
     * A field reference starts as null, not as the enum's first constant. Until a value is stored,
     * reading it gives null rather than PLAYER_IDLE, and a switch over it throws
     * NullPointerException.
     */
    private PlayerState playerState;
    private TXCloudVideoView videoView;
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
    private int currentPosition;
    private String courseName;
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
    float[] matrixValues;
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
    private boolean isCasting;
    private boolean isCastPaused;
    private int castPosition;
    private boolean isServiceBound;
    BroadcastReceiver networkReceiver;
    private ServiceConnection musicConnection;
    Handler uiHandler;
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
    private Handler progressHandler;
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
    private int currentVolume;
    int videoWidth;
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
}
