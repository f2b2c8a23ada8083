/*
 * Plays a course's downloaded videos full-screen in landscape, with optional casting to a TV over
 * DLNA, background play with a notification, and timed notes. The downloaded chapters are read
 * from the local SQLite store and each file path is derived from stored names. A chosen path goes
 * to a cache thread, whose result reaches the player through mainHandler and then PlaybackHandler.
 * A one-second progressHandler loop keeps the time labels, seek bar, study-time reporting and
 * notification in step, while touch gestures on the video holder drive seeking, volume,
 * brightness, 3x speed and pinch zoom. Notes are kept in a local table and on a web API, shown in
 * a popup with two tabs, and come back as handler messages from the note adapters and dialogs.
 */
package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cast.dlna.control.ClingController;
import cast.dlna.control.ClingManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.download.OfflineCacheThread;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.StringCallback;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.dialog.AddNoteDialog;
import com.fenrorex.app51zxw.adapter2.OfflineVideoAdapter;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DateUtils;
import com.fenrorex.app51zxw.util.ImageUtil;
import com.fenrorex.app51zxw.util.MusicService;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * The activity is its own player listener (onPlayEvent, onNetStatus), the click handler for the
 * snapshot and jump buttons, and the load-more listener of the online note list. It also
 * implements ProgressCallback, whose callbacks are empty here apart from onIdle. Nearly all state
 * sits in fields shared by the handlers below, and every one of those handlers is created on the
 * main thread, so the fields are read and written from that thread.
 */
public class OfflineVideoPlaybackActivity extends BaseActivity
        implements ProgressCallback, View.OnClickListener,
        XListView.XListViewListener, ITXVodPlayListener {
    /**
     * Created in initState, so nothing may send to it before onCreate reaches that call. Message 0
     * starts playback of audioPath. Message 1 is the delayed long-press check that
     * handleTouchGesture posts one second after a touch down.
     */
    class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Stops whatever file was playing before the new path is used, so switching
                    // chapters never leaves two streams running.
                    vodPlayer.stopPlay(false);
                    // audioPath is set by mainHandler message 1 from the cache thread's result.
                    // When it is null or empty the player stays stopped, and a toast is shown only
                    // while the activity is not finishing.
                    if (audioPath == null || "".equals(audioPath)) {
                        if(!isFinishing())
                            com.hjq.toast.ToastUtils.show("视频文件打开失败，请重新下载后播放");
                        return;
                    }
                    Log.e("player","startPlay");
                    // While casting, the local player is paused behind the background layout and
                    // the DLNA controller plays the same path on the TV. The learning record is
                    // still written before the early return.
                    if (isCastingToTv) {
                        backgroundLayout.setVisibility(View.VISIBLE);
                        vodPlayer.pause();
                        clingController.play(videoTitle, audioPath);
                        recordLearningProgress();
                        return;
                    }
                    vodPlayer.enableHardwareDecode(true);
                    vodPlayer.startVodPlay(audioPath);
                    // The rate is taken from speedValues[speedIndex] on every start and applied to
                    // the new stream. With the default index 1 this gives 1.0 and the button label
                    // "1.0" followed by the speed suffix.
                    playbackRate=speedValues[speedIndex];
                    speedButton.setText(String.valueOf(playbackRate)+"倍");
                    vodPlayer.setRate(playbackRate);
                    // The state stays PREPARING until onPlayEvent receives the prepared event. The
                    // play button treats any state other than IDLE as resumable rather than
                    // needing a fresh start.
                    playerState = PlayerState.PLAYER_PREPARING;
                    recordLearningProgress();
                    break;
                case 1:
                    // A long press counts only when the finger went down on the right half of the
                    // video view. isLongPressing is cleared by a drag past 30 px, by a second
                    // finger or by lifting, so a message that arrives after any of these does
                    // nothing.
                    if(downX>videoView.getWidth()/2) {
                        if (isLongPressing) {
                            // The player jumps to 3x only while it is playing and the chosen rate
                            // is below 3. For example, at 1.25x the rate becomes 3 until ACTION_UP
                            // sets playbackRate again and stops the indicator animation.
                            if (playbackRate < 3.0f && vodPlayer.isPlaying()) {
                                vodPlayer.setRate(3f);
                                Animation rotateAnimation = AnimationUtils.loadAnimation(OfflineVideoPlaybackActivity.this, R.anim.jump_forward_anim);
                                rotateAnimation.setRepeatMode(Animation.REVERSE);
                                forward3xLayout.setVisibility(View.VISIBLE);
                                forward3xLayout.setAnimation(rotateAnimation);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 主线程
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 carries the playable path. Storing it and then sending 0 to
                    // playbackHandler is the only way a call to playCurrentVideo reaches the
                    // player.
                    audioPath = msg.obj.toString();
                    playbackHandler.sendEmptyMessage(0);
                    playButton.setImageResource(R.drawable.player_icon_pause);
                    break;
                case 2:
                    playButton.setImageResource(R.drawable.player_icon_play);
                    break;
                case 3:
                    // playCurrentVideo posts message 3 before it starts the cache thread, so the
                    // title shows the newly chosen chapter before playback begins.
                    setEllipsizedTitle(titleView, videoTitle.toString().trim());
                    break;
                case 4:
                    playButton.setImageResource(R.drawable.player_icon_pause);
                    break;
                case 5:
                    // isNoteFromPlayer is true when the dialog was opened from the add button and
                    // false when it was opened on an existing note. The same message therefore
                    // either saves a new note or edits the one passed in.
                    if (isNoteFromPlayer)
                        saveNote((PlayerConfigEntity) msg.obj);
                    else
                        editNote((PlayerConfigEntity) msg.obj);
                    break;
                case 6:
                    if (msg.obj == null)
                        break;
                    // Message 6 jumps to a note. getText holds the note's video title and getRatio
                    // its time point in seconds. A note on the current video only seeks, both
                    // locally and on the TV while casting.
                    final PlayerConfigEntity noteEntity = (PlayerConfigEntity) msg.obj;
                    if (videoTitle.equals(noteEntity.getText())) {
                        vodPlayer.seek(noteEntity.getRatio().intValue());
                        if (isCastingToTv)
                            clingController.seek(noteEntity.getRatio().intValue());
                        return;
                    }
                    // The enabled flag is set in onRefresh, loadNotesFromServer and showNotePopup
                    // when the note's video is among the downloads. Such a note switches to that
                    // chapter and leaves its time in pendingSeekPosition, which onPlayEvent
                    // applies one second after the first frame.
                    if (noteEntity.isEnabled()) {
                        for (int i = 0; i < downloadedVideos.size(); i++) {
                            if (noteEntity.getText().equals(downloadedVideos.get(i).getSubtitle2())) {
                                videoTitle = downloadedVideos.get(i).getSubtitle2();
                                videoPath = downloadedVideos.get(i).getKeywords();
                                if (!new File(videoPath).exists()) {
                                    com.hjq.toast.ToastUtils.show("视频文件已经不存在请重新下载后播放");
                                    break;
                                }
                                playCurrentVideo();
                                // This runs after playCurrentVideo returns, but playback itself
                                // starts only through later handler messages, so the value is in
                                // place before the first frame event can read it.
                                pendingSeekPosition = noteEntity.getRatio().intValue();
                                break;
                            }
                        }
                    } else {
                        // For a video that is not downloaded, the code offers the online page.
                        // That needs a network connection plus the courseId and courseChapters
                        // that fetchCourseInfo fills in asynchronously.
                        if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0) {
                            com.hjq.toast.ToastUtils.show("未联网");
                        } else {
                            if (courseId != null && courseChapters != null && courseChapters.size() != 0) {
                                // Local notes carry no article id, so it is looked up by matching
                                // itemTitle across every chapter's Item array. Every match
                                // overwrites the last one, so the final match wins.
                                if (noteEntity.getTotal() == null) {
                                    for (Object o : courseChapters) {
                                        JSONArray j = ((JSONObject) o).getJSONArray("Item");
                                        for (Object item : j) {
                                            JSONObject j2 = (JSONObject) item;
                                            if (j2.getString("itemTitle").equals(noteEntity.getText()))
                                                noteEntity.setTotal(j2.getInteger("itemId"));
                                        }
                                    }
                                }
                                // A missing or non-positive id only shows a toast. Otherwise a
                                // confirmation opens VideoActivity with the course id, the item id
                                // as a string and the note's time point as a float.
                                if (noteEntity.getTotal() == null || noteEntity.getTotal() <= 0) {
                                    com.hjq.toast.ToastUtils.show("跳转失败，请打开网络并重新进入页面");
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflineVideoPlaybackActivity.this);
                                    builder.setTitle("<" + noteEntity.getText() + "> 未下载");
                                    builder.setMessage("是否跳转到在线页面观看?");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(OfflineVideoPlaybackActivity.this, VideoActivity.class);
                                            intent.putExtra("courseId", courseId);
                                            intent.putExtra("itemId", noteEntity.getTotal().toString());
                                            intent.putExtra("videoPoint", noteEntity.getRatio());
                                            startActivity(intent);
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setCancelable(true);
                                    alertDialog.setCanceledOnTouchOutside(true);
                                    alertDialog.show();
                                }
                            } else {
                                com.hjq.toast.ToastUtils.show("跳转失败，请打开网络并重新进入页面");
                            }
                        }
                    }
                    break;
                case 7:
                    // Message 7 asks for confirmation before deleting. Cancel, a back press or a
                    // touch outside all just close the dialog; only the positive button calls
                    // deleteNote.
                    final PlayerConfigEntity data = (PlayerConfigEntity) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflineVideoPlaybackActivity.this);
                    builder.setTitle("确认删除笔记?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNote(data);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    break;
                case 8:
                    // Message 8 uploads a local note to the server. It requires a network
                    // connection first and a login second, each with its own toast.
                    if (msg.obj == null)
                        break;
                    if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0) {
                        com.hjq.toast.ToastUtils.show("请先连接网络");
                    } else if (isNotLoggedIn) {
                        com.hjq.toast.ToastUtils.show("请先登录");
                    } else {
                        PlayerConfigEntity noteData = (PlayerConfigEntity) msg.obj;
                        uploadNote(noteData);
                    }
                    break;
            }
        }
    };
    /**
     * Adapter for the speed list popup. It is rebuilt each time showSpeedPopup runs.
     */
    private OptionAdapter speedAdapter;
    private TextView speedButton;
    private TextView totalTimeView = null;
    private TextView currentTimeView = null;
    private ImageButton playButton = null;
    private ImageButton previousButton = null;
    private ImageButton nextButton = null;
    private SeekBar progressSeekBar = null;
    private LinearLayout controlBar = null;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton fullscreenButton;
    private ImageButton collectionButton;
    private TextView menuView;
    private TextView titleView;
    private RelativeLayout titleBar;
    private CheckBox lockCheckBox;
    private RelativeLayout voiceBar;
    private TextView noteButton;
    private LinearLayout leftLayer;
    private LinearLayout forwardLayout;
    private LinearLayout backwardLayout;
    private LinearLayout snapshotLayout;
    private RelativeLayout videoHolder;
    private LinearLayout returnScaleLayout;
    private LinearLayout moveHintLayout;
    private LinearLayout forward3xLayout; // 长按三倍速提示
    private LinearLayout backgroundLayout; //投屏时的背景

    /**
     * Opened in init, but findCachedVideoPath and loadChapterList close it again. That is why most
     * later database users call localDb.open() right before they query.
     */
    private SqliteStore localDb;
    protected Dialog volumeDialog;
    protected Dialog brightnessDialog;
    protected Dialog progressDialog;
    protected Drawable volumeDrawable;
    protected Drawable brightnessDrawable;
    protected Drawable progressDrawable;
    protected ProgressBar volumeBar;
    protected ProgressBar brightnessBar;
    protected ProgressBar progressBar;
    protected TextView currentTimeText;
    protected TextView durationText;
    /**
     * Popup menus that the hide handler dismisses when they are not null.
     */
    me.kareluo.ui.PopupMenuView listPopup;
    me.kareluo.ui.PopupMenuView menuPopup;
    private AudioManager audioManager;
    private TextView deviceTimeView;            //设备时间
    private TextView onlineTabView;            //在线笔记tab
    private TextView offlineTabView;            //临时笔记tab
    private XListView onlineNoteList;     // 在线笔记
    private XListView offlineNoteList;    // 离线笔记
    private OfflineNoteAdapter onlineNoteAdapter;        //在线笔记适配器
    private OfflineNoteAdapter offlineNoteAdapter;        //本地笔记适配器
    private LinearLayout noNetLayout;    // 无网显示
    private File cacheFile;
    protected ImageView tipIcon;
    private View headView;
    private ImagePopup chapterPopup;            // 目录弹窗
    private PopupWindow popupWindow;
    private View popupContentView;
    private View noteContentView;
    /**
     * The stream's maximum volume from AudioManager. volumeLevel and the volume dialog both scale
     * it by volumeSteps.
     */
    private int maxVolume;
    private MusicService musicService;
    /**
     * Course cover fetched by fetchCourseCover. updateNotification puts it into the notification
     * once for each background-play binding.
     */
    private Bitmap coverBitmap;
    private FrameLayout frameLayout;
    private MusicService.MusicBinder musicBinder;
    private PlaybackHandler playbackHandler;
    /**
     * Chapter array from the chapter request. Each element holds an Item array whose entries have
     * itemTitle and itemId, used to map video titles to article ids. It stays null until that
     * request succeeds.
     */
    private JSONArray courseChapters;       // 课程的章节列表
    /**
     * Worker that prepares the file for playback. Each playCurrentVideo call makes a new one, and
     * the back button interrupts the last one.
     */
    private OfflineCacheThread cacheThread;
    private OfflineVideoAdapter chapterAdapter;
    /**
     * Downloaded videos of this course in videoSerialNumber order. playNext, playPrevious, the
     * chapter popup and the note enabled flags all search it by title.
     */
    private List<ArticleEntity> downloadedVideos;       // 下载的视频
    private Device castDevice;              // 投屏设备
    /**
     * Path that the player actually opens. It is set only from the cache thread result, not from
     * videoPath.
     */
    private String audioPath = null;                 //播放路径
    private String courseTitle;             //课程标题
    /**
     * Set to 1 at the first seek-bar drag and never reset.
     */
    private int seekState = 0;
    //播放状态
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    private TXCloudVideoView videoView = null;
    private TXVodPlayer vodPlayer = null;
    private boolean isReceiverRegistered = false;
    /**
     * Notified when playback ends or fails.
     */
    private final Object playLock = new Object();
    // 记录暂停前是否正在播放
    private boolean resumeOnResume = false;
    // 投屏
    private boolean isCastingToTv;
    /**
     * DLNA controller used for every TV operation. It is connected in onActivityResult and stopped
     * on back, destroy or the TV toggle.
     */
    private ClingController clingController = new ClingController();
    /**
     * True when the stored user id is empty. It blocks online notes, upload, edit and delete of
     * server notes.
     */
    private boolean isNotLoggedIn = true;
    /**
     * Course id as a string. It stays null until fetchCourseInfo finds the course by name, and
     * showNotePopup loads online notes only once it is set.
     */
    private String courseId = null;
    private String videoTitle = null;
    private String videoPath = null;
    /**
     * One-based page of online notes. onRefresh resets it to 1, onLoadMore adds one, and a failed
     * request takes the added page back.
     */
    private int notePageIndex = 1;
    /**
     * Note sort order: 0 is by creation time, newest first; 1 is by chapter title, ascending. It
     * is sent to the server as GroupBy.
     */
    private int noteSortOrder = 0;

    private List<String> speedLabels;
    /**
     * Index into speedValues and speedLabels together. Both hold seven entries in the same order
     * as the seven speed TextViews in the settings popup, so changing one list means changing all
     * three.
     */
    int speedIndex=1;
    float[] speedValues=new float[]{0.75f,1f,1.25f,1.5f,1.75f,2f,3f};

    /**
     * Set on every drag past the dead zone and cleared on lift, where gestureMode is also reset.
     */
    private boolean gestureReady = true;
    // 是否锁屏
    private boolean isScreenLocked = false;
    // 是否后台播放
    private boolean isBackgroundPlay = false;
    /**
     * Seconds to seek to once the next video shows its first frame. It comes from the intent extra
     * videoPosition or from a note jump, and is zeroed after use.
     */
    private int pendingSeekPosition = 0;
    /**
     * True from touch down until a drag, a second finger or the lift. The delayed message 1 checks
     * it before switching to 3x.
     */
    boolean isLongPressing = false;
    /**
     * Tells mainHandler message 5 whether the note dialog came from the add button (save) or from
     * an existing note (edit).
     */
    private boolean isNoteFromPlayer = false;
    /**
     * True while the local notes tab is shown. saveNote then always stores the note locally.
     */
    private boolean isOfflineNoteTab = false;
    private List<PlayerConfigEntity> onlineNotes = new ArrayList<>();
    private List<PlayerConfigEntity> offlineNotes = new ArrayList<>();


    /**
     * Hides the title bar, controls, jump buttons, volume and brightness dialogs and popups.
     * Senders remove pending messages first so that only the latest hide request counts.
     */
    @SuppressLint("HandlerLeak")
    private Handler controlsHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            titleBar.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
            voiceBar.setVisibility(View.GONE);
            leftLayer.setVisibility(View.GONE);
            snapshotLayout.setVisibility(View.GONE);
            forwardLayout.setVisibility(View.GONE);
            backwardLayout.setVisibility(View.GONE);
            dismissVolumeDialog();
            dismissBrightnessDialog();
            if(listPopup!=null)
                listPopup.dismiss();
            if(menuPopup!=null)
                menuPopup.dismiss();
        }
    };
    /**
     * Shows the controls, or hides them when the screen is locked. The left layer that holds the
     * lock box is made visible either way, so the user can always unlock.
     */
    @SuppressLint("HandlerLeak")
    private Handler controlsShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isScreenLocked) {
                showControls();
            } else
                hideControlsNow();
            leftLayer.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Hides the volume bar. hideTipSoon posts to it with a 3-second delay.
     */
    private Handler tipHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            voiceBar.setVisibility(View.GONE);
        }
    };
    /**
     * Where the current gesture started. It decides the long-press half, the volume or brightness
     * third, and the horizontal seek distance.
     */
    private float downX;
    private float downY;
    private float prevTouchX;
    private float prevTouchY;
    /**
     * curX and curY hold the newest sample; prevTouchX and prevTouchY hold the one before it.
     */
    private float curX;         // 当前的落点
    private float curY;
    /**
     * Playback seconds at touch down, and the seek target worked out while dragging.
     * applySeekOnEnd seeks to the target.
     */
    int seekStartPosition = 0;
    int seekTargetPosition = 0;
    private boolean isMultiTouch = false;
    /**
     * 0 means no direction chosen yet, 1 is a horizontal seek, 2 is vertical volume or brightness.
     * It is fixed by the first qualifying move and reset on lift.
     */
    private int gestureMode = 0;
    /**
     * Set by any of the three gesture dialogs. applySeekOnEnd uses it to decide whether to dismiss
     * them and seek.
     */
    boolean seekDialogShown = false;
    private long lastTouchTime;
    /**
     * volumeLevel counts in quarter steps of the system volume. For example, with a maximum of 15
     * it ranges 0 to 60, and the system volume is volumeLevel / 4.
     */
    private int volumeSteps = 4;
    private int volumeLevel = 0;
    private float touchDeltaY;
    private int currentBrightness;
    private boolean isServiceBound = false;
    /**
     * Set by onNetStatus and when background play is turned on. It makes updateNotification redraw
     * the play icon and title once.
     */
    private boolean needsNotificationRefresh; // 视频播放时，判断是否需要刷新通知栏
    /**
     * Id under which the notification is posted and cancelled.
     */
    private int notificationId = 5;
    /**
     * Counts TV position updates with under ten seconds left. It is used to detect that a cast
     * track has really reached its end.
     */
    private int autoplayCounter = 0;
    /**
     * Counts changes of the displayed current time. It drives the periodic study-time report in
     * progressHandler.
     */
    private int playTimeCounter = 0;
    private String lastTimeText = "";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Distance between the two fingers at the previous event. Zero means there is no valid earlier
     * value to compare against.
     */
    private float pinchSpacing = Float.MIN_VALUE;
    private float deltaX;
    private float deltaY;
    /**
     * 0 keeps the video's aspect ratio and 1 stretches it to fill. It only decides which option
     * the settings popup highlights.
     */
    private int scaleMode;
    private List<String> scaleLabels;
    /**
     * Centroid of the touching fingers. ACTION_UP and ACTION_POINTER_UP reset it to zero, and
     * POINTER_DOWN adds into it from there.
     */
    private float touchSumX = 0;
    private float touchSumY = 0;
    /**
     * Window brightness on a 0 to 255 scale, read in onCreate and changed in steps of 2 by the
     * left-third drag.
     */
    private int brightnessLevel;

    /**
     * Finger count at the previous multi-touch event. A change between events voids the spacing
     * comparison.
     */
    private int pointerCount = 0;
    /**
     * Whether the cover bitmap has already gone into the notification since background play was
     * last enabled.
     */
    private boolean coverLoaded;
    /**
     * Recent pinch ratios of current spacing over previous spacing. They are averaged to smooth
     * the zoom.
     */
    private Queue<Float> pinchHistory = new LinkedBlockingQueue<>();
    /**
     * Handles the notification's close, play and forward actions and connectivity changes. It is
     * registered once in onCreate and removed in onDestroy.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action1 = intent.getAction();
            // Close cancels the notification, leaves background mode, unbinds the service and
            // pauses through the play button. It acts only while the service and its manager
            // exist.
            if (action1.equals("close")) {
                //User clicks close button on remoteview
                if (musicService !=null
                        && musicService.getNotificationManager() !=null) {
                    musicService.getNotificationManager().cancel(notificationId);
                    isBackgroundPlay = false;
                    if (isServiceBound) {
                        unbindService(serviceConnection);
                        isServiceBound = false;
                    }
                    if(vodPlayer.isPlaying())
                        playButton.callOnClick();
                }
            } else if (action1.equals("forward")) {
                if (musicService !=null
                        && musicService.getNotificationManager() !=null) {
                    playNext();
                }
            } else if (action1.equals("play")) {
                // The icon is set for the state that follows the click below. When the video is
                // playing, the click pauses it, so the play icon is shown.
                RemoteViews remoteViewPp = musicService.getRemoteViews();
                if (remoteViewPp != null) {
                    if (vodPlayer.isPlaying())
                        remoteViewPp.setImageViewResource(R.id.btn_notification_play,
                                R.drawable.play_notification);
                    else
                        remoteViewPp.setImageViewResource(R.id.btn_notification_play,
                                R.drawable.pause_notification);
                    if (musicService !=null
                            && musicService.getNotificationManager() !=null
                            && isServiceBound) {
                        musicService.getNotificationManager().notify(notificationId,musicService.getNotification());
                    }
                }
                playButton.callOnClick();
            } else if (action1.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                fetchCourseInfo();
            }
        }
    };
    /**
     * Keeps the bound MusicService and its binder. musicService stays null until
     * onServiceConnected, and every user checks it for null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBinder =null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (MusicService.MusicBinder) service;
            musicService =musicBinder.getService();
        }
    };
    private int notifyCounter = 0;
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isCastingToTv) {
                        // Playback time and duration are floats in seconds, cut to whole seconds
                        // for the labels and the seek bar.
                        int currentTime = (int) vodPlayer.getCurrentPlaybackTime();
                        int totalTime = (int) vodPlayer.getDuration();
                        setTimeText(currentTimeView, currentTime);
                        setTimeText(totalTimeView, totalTime);
                        // The maximum is set from the duration on every tick, since the duration
                        // is only known once the stream is prepared.
                        progressSeekBar.setMax(totalTime);
                        progressSeekBar.setProgress(currentTime);
                        progressSeekBar.setSecondaryProgress(totalTime);
                        // The counter grows only when the shown second changes. It follows actual
                        // playback and stays still while paused.
                        if (!lastTimeText.equals(currentTimeView.getText())) {
                            playTimeCounter++;
                            lastTimeText = (String) currentTimeView.getText();
                            // Past 150 counted seconds, with a network connection and a stored
                            // LastSignDay that is not today, the count plus 30 is reported. The
                            // counter then goes back to 140, so the next report comes about 11
                            // seconds later. For example, a count of 151 reports 181 and resets to
                            // 140.
                            if (playTimeCounter > 150) {
                                //保存登录用户视频学习时长
                                if(AppUtils.isNetworkConnected(OfflineVideoPlaybackActivity.this) && !PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("LastSignDay","").equals(AppUtils.getTodayDate())) {
                                    playTimeCounter = playTimeCounter + 30;
                                    AppUtils.addStudySignin("61075", playTimeCounter, OfflineVideoPlaybackActivity.this);
                                    playTimeCounter = 140;
                                }
                            }
                        }
                    } else {
                        // While casting, the TV position is requested instead. The reply arrives
                        // through the onPositionUpdate callback.
                        clingController.refreshPosition();
                    }
                    // The loop posts itself after every tick. Pause, end, error, seek-bar drags
                    // and the cast stop or error callbacks end it with removeMessages(1).
                    progressHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 3:
                    // The loop continues only while the service is bound. After unbinding, the
                    // next tick does not post again, so the loop ends on its own.
                    if (isServiceBound) {
                        updateNotification();
                        progressHandler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //   音量大小监听
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Order matters here. readIntentExtras must supply courseTitle and videoTitle first,
     * loadChapterList fills downloadedVideos, and findCachedVideoPath sets videoPath for the first
     * playCurrentVideo. fetchCourseInfo runs asynchronously, so courseId and courseChapters may
     * still be null when the first note actions happen.
     */
    protected void init() {
        readIntentExtras();
        localDb = new SqliteStore(this);
        localDb.open();
        // Scratch file in app storage. Both the back button and the back key delete it.
        cacheFile = new File(getFilesDir().getAbsolutePath() + File.separator + "cache.flv");
        chapterPopup = new ImagePopup(this);
        loadChapterList();
        findCachedVideoPath(videoTitle);
        initScaleLabels();
        initSpeedLabels();
        fetchCourseInfo();
    }

    /**
     * videoTitle picks the chapter to open first, and videoPosition in seconds becomes the seek
     * applied on its first frame.
     */
    private void readIntentExtras() {
        courseTitle = getIntent().getStringExtra("courseTitle");
        getIntent().getBooleanExtra("isHW", false);
        videoTitle = getIntent().getStringExtra("videoTitle");
        pendingSeekPosition = getIntent().getIntExtra("videoPosition", 0);
    }

    /**
     * Hides the controls at once and switches to full-screen landscape. playbackHandler is created
     * only here, after bindViews, so nothing may send to it earlier.
     */
    private void initState() {
        controlsHideHandler.sendEmptyMessage(0);
        setFullscreenLayout();
        playbackHandler = new PlaybackHandler();
    }

    /**
     * Converts the current system volume into quarter steps. For example, a system volume of 7
     * gives 28.
     */
    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeSteps;
    }

    // 禁止截屏和录屏
    private void applySecureFlag() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * TvLinkActivity is started with request code 1000 and reports a chosen device with result
     * code 111 and its friendly name. Each known device with that name is connected and starts
     * playing the current path, so with duplicate names the last match stays connected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111) {
            for (Device device : ClingManager.getInstance(OfflineVideoPlaybackActivity.this).getDevices()) {
                if (device.getDetails().getFriendlyName().equals(data.getStringExtra("device"))) {
                    isCastingToTv = true;
                    castDevice = device;
                    clingController.connect(device, ClingManager.getInstance(OfflineVideoPlaybackActivity.this).getControlPoint());
                    backgroundLayout.setVisibility(View.VISIBLE);
                    vodPlayer.pause();
                    clingController.play(videoTitle, audioPath);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 with the first grant equal to 0, the granted value, retries the snapshot
        // after storage permission is given.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0) {
            takeSnapshot();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 播放当前视频
     */
    private void playCurrentVideo() {
        if(videoPath==null) {
            com.hjq.toast.ToastUtils.show("视频播放失败，请尝试重新下载");
            return;
        }
        if(!new File(videoPath).exists()){
            com.hjq.toast.ToastUtils.show("视频文件已经不存在请重新下载后播放");
            return;
        }
        cacheThread = new OfflineCacheThread(videoPath, OfflineVideoPlaybackActivity.this);

        cacheThread.setResultListener(new StringCallback() {
            @Override
            public void onMessage(String result) {
                // The listener posts to mainHandler instead of touching the player or views
                // directly, so all of that work happens on the main thread.
                Message msgF = getMainHandler().obtainMessage(1, result);
                getMainHandler().sendMessage(msgF);
                Message msgP = getMainHandler().obtainMessage(4);
                getMainHandler().sendMessageDelayed(msgP, 300);
            }
        });
        getMainHandler().sendEmptyMessage(3);
        cacheThread.start();
    }

    /**
     * Builds the chapter list each time it opens. The header view shifts every row down by one,
     * which is why clicks subtract one from the position.
     */
    private void showChapterPopup() {
        //获取ListView对应的布局
        View view11 = LayoutInflater.from(this).inflate(R.layout.view_listview, null);
        //获取ListView组件
        ListView listView1 = view11.findViewById(R.id.lv_template);
        headView = View.inflate(this, R.layout.view_headview, null);
        listView1.addHeaderView(headView);
        //为ListView设置适配器
        listView1.setAdapter(chapterAdapter);
        // Highlights and scrolls to the row whose title matches the current video. If no title
        // matches, nothing is selected.
        int i = 0;
        for (ArticleEntity da : downloadedVideos) {
            if (da.getSubtitle2().equals(videoTitle)) {
                chapterAdapter.selectedPosition = i;
                listView1.setSelection(i);
                break;
            }
            ++i;
        }
        //对ListView的每个Item的事件进行处理
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and becomes index -1, so a header tap only closes the
                // popup.
                int index = position - 1;
                if (index != -1) {
                    videoTitle = downloadedVideos.get(index).getSubtitle2();
                    videoPath = downloadedVideos.get(index).getKeywords();
                    if (!new File(videoPath).exists()) {
                        com.hjq.toast.ToastUtils.show("视频文件已经不存在请重新下载后播放");
                    }else
                        playCurrentVideo();
                }
                chapterPopup.hidePopup();
            }
        });
        //显示目录弹窗
        chapterPopup.showPopup(view11, chapterPopup.contentView = menuView, 2);
    }

    private boolean isTitleVisible() {
        return titleBar.getVisibility() == View.VISIBLE;
    }

    private void initScaleLabels() {
        scaleLabels = new ArrayList<>();
        scaleLabels.add("默认");
        scaleLabels.add("全屏拉伸");
    }

    private void initSpeedLabels() {
        speedLabels = new ArrayList<>();
        speedLabels.add("0.75倍");
        speedLabels.add("1.0倍");
        speedLabels.add("1.25倍");
        speedLabels.add("1.5倍");
        speedLabels.add("1.75倍");
        speedLabels.add("2.0倍");
        speedLabels.add("3.0倍");
    }

    /**
     * The finally block always clears the field, even if dismiss throws, so the next brightness
     * gesture builds a new dialog.
     */
    protected void dismissBrightnessDialog() {
        try {
            if (brightnessDialog != null) {
                brightnessDialog.dismiss();
                brightnessDialog = null;
            }
        } catch (Exception e) {
        } finally {
            brightnessDialog = null;
        }
    }

    /**
     * Same pattern as the brightness dialog. Any exception from dismiss is swallowed and the field
     * is cleared.
     */
    protected void dismissVolumeDialog() {
        try {
            if (volumeDialog != null) {
                volumeDialog.dismiss();
                volumeDialog = null;
            }
        } catch (Exception e) {
        } finally {
            volumeDialog = null;
        }
    }

    /**
     * True only for the two sideways rotations. seekGesture uses it to pick which screen dimension
     * is the drag length.
     */
    public boolean isLandscape() {
        return (((OfflineVideoPlaybackActivity) this).getWindowManager()
                .getDefaultDisplay().getRotation() == Surface.ROTATION_90 || ((OfflineVideoPlaybackActivity) this)
                .getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Handles touches that reach the activity instead of the video holder. A down followed by an
     * up within 400 ms toggles the control bar through setControlsVisible. The method always
     * returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - lastTouchTime < 400) {
                setControlsVisible(!controlsVisible);
            }
        }
        return true;
    }

    /**
     * Wires the title bar buttons, the lock box and the DLNA callbacks. It runs inside bindViews
     * before vodPlayer exists, which works because the listeners read vodPlayer only when they
     * fire.
     */
    protected void setListeners() {
        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any chapter popup that is already open, hides both bars and cancels a
                // pending auto-hide, so the controls stay hidden while the list is open.
                chapterPopup.dismissPopup();
                showChapterPopup();
                titleBar.setVisibility(View.GONE);
                controlBar.setVisibility(View.GONE);
                cancelHideControls();
            }
        });

        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.setVisibility(View.GONE);
                controlBar.setVisibility(View.GONE);
                showSettingsPopup(v.getContext());
            }
        });

        collectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordLearningProgress();
            }
        });

        // Cleanup before leaving: the scratch file is deleted, the database closed, the cache
        // thread flagged and interrupted, and casting stopped. The activity is then finished
        // through the App's activity stack.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                localDb.close();
                if (cacheThread != null) {
                    if (!cacheThread.isInterrupted()) {
                        cacheThread.setRunning(true);
                        cacheThread.interrupt();
                    }
                    cacheThread = null;
                }
                if (isCastingToTv)
                    clingController.stop();
                App.getInstance().finishActivity(OfflineVideoPlaybackActivity.this);
            }
        });

        lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isScreenLocked = true;
                } else {
                    isScreenLocked = false;
                }
                // Replaces any pending show message with an immediate one, so the lock state is
                // applied to the controls at once.
                controlsShowHandler.removeMessages(0);
                controlsShowHandler.sendEmptyMessageDelayed(0, 0);
            }
        });
        // The DLNA callbacks can arrive off the main thread. Those that touch views wrap that work
        // in runOnUiThread.
        clingController.setCallback(new ClingController.ClingCallback() {
            @Override
            public void onMediaInfo(MediaInfo mediaInfo) {
                // New media info starts the end-of-track detection for the new track from zero.
                autoplayCounter = 0;
            }

            @Override
            public void onPlay() {
                Log.e("ClingPlayer", "onPlay");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vodPlayer.pause();
                        backgroundLayout.setVisibility(View.VISIBLE);
                        playButton.setImageResource(R.drawable.player_icon_pause);
                        // Starts the progress loop, which while casting polls the TV position
                        // every second.
                        progressHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                });
            }

            @Override
            public void onPlayerError() {
                Log.e("ClingPlayer", "onPlayerError");
                progressHandler.removeMessages(1);
            }

            @Override
            public void onStop() {
                Log.e("ClingPlayer", "onStop");
                progressHandler.removeMessages(1);
            }

            @Override
            public void onPositionUpdate(final PositionInfo positionInfo) {
                // Counts updates with 1 to 9 seconds left. A report of 0 seconds left triggers the
                // end only after more than three such updates, so a zero reading without a
                // near-end run does not count. At the end the next chapter plays if the
                // autoplayswitch preference is on; otherwise the TV is paused.
                if (positionInfo.getTrackRemainingSeconds() > 0 && positionInfo.getTrackRemainingSeconds() < 10)
                    autoplayCounter++;
                if (positionInfo.getTrackRemainingSeconds() == 0 && autoplayCounter > 3) {
                    autoplayCounter = 0;
                    // This reads the key autoplayswitch, which is separate from the
                    // offlineAutoPlay key that the settings popup toggles for local playback.
                    if (prefs.getBoolean("autoplayswitch", false))
                        playNext();
                    else
                        clingController.pause();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The TV's elapsed time and duration in seconds feed the same labels and
                        // seek bar that local playback uses.
                        setTimeText(currentTimeView, (int) positionInfo.getTrackElapsedSeconds());
                        setTimeText(totalTimeView, (int) positionInfo.getTrackDurationSeconds());
                        progressSeekBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        progressSeekBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                    }
                });

            }

            @Override
            public void onPaused() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setImageResource(R.drawable.player_icon_play);
                        progressHandler.removeMessages(1);
                    }
                });
            }

            @Override
            public void onVolumeChanged(int value) {
            }

            @Override
            public void onMuteChanged(boolean mute) {

            }

            @Override
            public void onEnd() {

            }
        });
    }

    /**
     * Forces landscape and full-screen flags and stretches the frame, holder and video view to
     * match their parents.
     */
    public void setFullscreenLayout() {// 设置全屏布局
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        videoHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void reloadNotes() {
        onRefresh();
    }

    /**
     * Reloads the local notes from the offline_note table for this course, in the order
     * noteSortOrder selects. When online and logged in, it also resets the online list to page 1
     * and fetches it again. offlineNoteAdapter is created only in showNotePopup, so this must not
     * run before that popup has opened once.
     */
    @Override
    public void onRefresh() {
        if (offlineNotes != null && offlineNotes.size() > 0) {
            offlineNotes.clear();
            if (offlineNoteAdapter != null)
                offlineNoteAdapter.notifyDataSetChanged();
        }
        String queryId = courseTitle;
        // For example, noteSortOrder 1 groups by itemTitle ascending, and 0 gives createTime
        // descending.
        String groupField = noteSortOrder == 0 ? "createTime" : "itemTitle";
        String groupSort = noteSortOrder == 0 ? "DESC" : "ASC";
        Cursor cursor = localDb.queryOrdered("offline_note", "courseName", queryId, groupField, groupSort);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                PlayerConfigEntity itemData = new PlayerConfigEntity();
                itemData.setHint(cursor.getString(cursor.getColumnIndex("general")));
                itemData.setEndIndex(cursor.getInt(cursor.getColumnIndex("noteType")));
                itemData.setText(cursor.getString(cursor.getColumnIndex("itemTitle")));
                // The time point is stored as text such as "83.500", from saveNote's "0.000"
                // format, and is parsed back to float seconds.
                itemData.setRatio(Float.parseFloat(cursor.getString(cursor.getColumnIndex("timePoint"))));
                itemData.setLabel(cursor.getString(cursor.getColumnIndex("createTime")));
                itemData.setImage(cursor.getString(cursor.getColumnIndex("timePointStr")));
                // A note is marked enabled when its video title matches a downloaded video.
                // Message 6 uses the flag to choose between switching chapter and offering the
                // online page.
                for (ArticleEntity dv : downloadedVideos) {
                    if (itemData.getText().equals(dv.getSubtitle2())) {
                        itemData.setEnabled(true);
                    }
                }
                offlineNotes.add(itemData);
            }
        }
        cursor.close();
        offlineNoteAdapter.notifyDataSetChanged();
        if (AppUtils.getNetworkType(this) > 0 && !isNotLoggedIn) {
            notePageIndex = 1;
            if (onlineNotes != null && onlineNotes.size() > 0) {
                onlineNotes.clear();
                if (onlineNoteAdapter != null)
                    onlineNoteAdapter.notifyDataSetChanged();
            }
            loadNotesFromServer();
        }
    }

    /**
     * Asks for the next page, then closes the load-more footer after a fixed 1.5 seconds whether
     * or not the request has finished.
     */
    @Override
    public void onLoadMore() {
        notePageIndex += 1;
        loadNotesFromServer();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onlineNoteList.stopLoadMore();
            }
        }, 1500); // Delay time
    }

    /**
     * Shows the spinner and hides the empty view, then posts the user id, course id, page and
     * grouping. Results are appended to onlineNotes; the list is not replaced.
     */
    private void loadNotesFromServer() {
        noteContentView.findViewById(R.id.pb_note).setVisibility(View.VISIBLE);
        noteContentView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("Cid", courseId + "");
        map.put("PageIndex", notePageIndex + "");
        map.put("GroupBy", noteSortOrder + "");
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotes", map, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                noteContentView.findViewById(R.id.pb_note).setVisibility(View.GONE);
                try {
                    noNetLayout.setVisibility(View.GONE);
                    JSONArray noteDataList = response.getJSONObject("data")
                            .getJSONArray("Result");
                    // The empty view appears only when the first page comes back empty. An empty
                    // later page leaves the items already shown.
                    if (notePageIndex == 1 && noteDataList.size() == 0) {
                        noteContentView.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
                    } else {
                        noteContentView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
                    }
                    // Pull-to-load stays on only while pages remain. For example, with PageCount 3
                    // it turns off once page 3 has loaded.
                    if (response.getJSONObject("data").getIntValue("PageCount") <= notePageIndex) {
                        onlineNoteList.setPullLoadEnable(false);
                    } else {
                        onlineNoteList.setPullLoadEnable(true);
                    }
                    // Server fields go into the entity's general-purpose slots: width gets the
                    // course id, startIndex the note id, total the article id, endIndex the note
                    // type, ratio the time point in seconds, hint the content, text the video
                    // title, label the creation time and image the time string. The rest of the
                    // class reads these slots the same way, and a non-zero startIndex marks a
                    // server note.
                    for (int i = 0; i < noteDataList.size(); i++) {
                        JSONObject itemData = noteDataList.getJSONObject(i);
                        PlayerConfigEntity entity = new PlayerConfigEntity();
                        entity.setWidth(itemData.getIntValue("Cid"));
                        entity.setStartIndex(itemData.getIntValue("Id"));
                        entity.setTotal(itemData.getIntValue("Articleid"));
                        entity.setEndIndex(itemData.getIntValue("NoteType"));
                        entity.setRatio((float) itemData.getDoubleValue("TimePoint"));
                        entity.setHint(itemData.getString("General"));
                        entity.setText(itemData.getString("VideoName"));
                        entity.setLabel(itemData.getString("CreateTimeStr"));
                        entity.setImage(itemData.getString("TimePointStr"));
                        for (ArticleEntity dv : downloadedVideos) {
                            if (entity.getText().equals(dv.getSubtitle2())) {
                                entity.setEnabled(true);
                            }
                        }
                        onlineNotes.add(entity);
                        onlineNoteAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                    noteContentView.findViewById(R.id.pb_note).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                // Takes back the page increment so the next load-more asks for the same page
                // again.
                if (notePageIndex > 1) {
                    notePageIndex -= 1;
                }
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    /**
     * Finds the views, then calls initVolume, setListeners and bindPlayControls in order. It then
     * creates and configures the player before wiring the speed, note, zoom-reset and gesture
     * handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // The layout is looked up here, but only the time view inside it is kept.
        LinearLayout deviceStateLayout = findViewById(R.id.ll_device_state);                //手机时间和当前网络状态布局
        deviceTimeView = findViewById(R.id.tv_device_time);
        deviceTimeView.setText(currentClock());
        currentBrightness = AppUtils.getScreenBrightness(this);
        frameLayout = findViewById(R.id.framelayout_offline);
        videoHolder = findViewById(R.id.video_view_holder);
        titleBar = findViewById(R.id.rl_voideo_title);
        voiceBar = findViewById(R.id.rl_offline_voice);
        playButton = findViewById(R.id.play_offline_btn);
        previousButton = findViewById(R.id.previous_offline_btn);
        nextButton = findViewById(R.id.next_offline_btn);
        controlBar = findViewById(R.id.control_bar);
        snapshotLayout = findViewById(R.id.ll_snapshot);
        progressSeekBar = findViewById(R.id.media_play_progress);
        totalTimeView = findViewById(R.id.offline_time_total);
        currentTimeView = findViewById(R.id.offline_time_current);
        forwardLayout = findViewById(R.id.iv_jump_forward);
        backwardLayout = findViewById(R.id.iv_jump_backward);
        forward3xLayout = findViewById(R.id.ll_jump_forward_3x);
        menuView = findViewById(R.id.ibn_video_menu);
        shareButton = findViewById(R.id.ib_voideo_share);
        collectionButton = findViewById(R.id.ib_voideo_collection);
        titleView = findViewById(R.id.tv_offline_voideo_title);
        backButton = findViewById(R.id.ib_back_download_page);
        leftLayer = findViewById(R.id.ll_left_layer);
        lockCheckBox = findViewById(R.id.cbox_left_lock);
        fullscreenButton = findViewById(R.id.ibn_video_full);
        setEllipsizedTitle(titleView, videoTitle);
        shareButton.setOnClickListener(this);
        snapshotLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        backwardLayout.setOnClickListener(this);
        backgroundLayout = findViewById(R.id.iv_video_background);

        initVolume();
        setListeners();
        bindPlayControls();
        videoView = findViewById(R.id.offline_video_view);
        vodPlayer = new TXVodPlayer(this);
        TXVodPlayConfig vodPlayConfig = new TXVodPlayConfig();   // 创建config对象
        vodPlayConfig.setEnableAccurateSeek(true);  // 开启精准seek
        vodPlayer.setConfig(vodPlayConfig);         // 配置config到vodPlayer中
        vodPlayer.setPlayerView(videoView);
        //改变play背景色为黑色
        videoView.setBackgroundColor(getResources().getColor(R.color.all_black));
        // Player events go to onPlayEvent and onNetStatus on this activity. The render mode keeps
        // the aspect ratio until the settings popup picks full fill.
        vodPlayer.setVodListener(this);
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        speedButton = findViewById(R.id.speed_btn);
        speedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.setVisibility(View.GONE);
                controlBar.setVisibility(View.GONE);
                showSpeedPopup(v.getContext());
            }
        });
        noteButton = findViewById(R.id.tv_note);
        noteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.setVisibility(View.GONE);
                controlBar.setVisibility(View.GONE);
                showNotePopup(v.getContext());
            }
        });
        returnScaleLayout = findViewById(R.id.ll_return_scale);
        returnScaleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes pinch zoom and pan by resetting the scale to 1 and the position to the
                // origin, then hides this reset button.
                videoView.setScaleY(1);
                videoView.setScaleX(1);
                videoView.setX(0);
                videoView.setY(0);
                returnScaleLayout.setVisibility(View.GONE);
            }
        });

        moveHintLayout = findViewById(R.id.ll_move_hint);
        findViewById(R.id.tv_no_move_hint).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveHintLayout.setVisibility(View.GONE);
                // The drag hint is switched off for good by a stored preference that the
                // two-finger move checks.
                prefsEditor.putBoolean("moveHintClose", true).commit();
            }
        });
        // The one dispatcher for all gestures on the video. Returning true for every action keeps
        // the whole touch sequence on this view.
        videoHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        long currentTime = (new Date()).getTime();
                        // A second down within 400 ms of the last one toggles play through the
                        // play button. When the screen is locked, the rest of the down handling is
                        // skipped. lastTapTime is updated afterwards, so a third quick tap counts
                        // as another double tap.
                        if (currentTime - lastTapTime < 400) {
                            if (!isScreenLocked)
                                playButton.performClick();
                            else
                                return true;
                        }
                        lastTapTime = currentTime;
                        // Each touch down flips the control bars between shown and hidden.
                        if (isTitleVisible()) {
                            hideControlsSoon();
                        } else {
                            showControlsSoon();
                        }
                        handleTouchGesture(0, event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger cancels the long press and marks the sequence as
                        // multi-touch. It then stores the two-finger centroid and spacing as the
                        // starting point for zoom and pan. The sums start from the zero left by
                        // the last ACTION_UP or ACTION_POINTER_UP.
                        if (event.getPointerCount() == 2 && !isScreenLocked) {
                            isLongPressing = false;
                            isMultiTouch = true;
                            pinchSpacing = 0;
                            pointerCount = event.getPointerCount();
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                touchSumX += event.getX(i);
                                touchSumY += event.getY(i);
                                if (i + 1 < event.getPointerCount()) {
                                    // Adds the distance between neighbouring pointers, which for
                                    // two fingers is simply their distance. For example, fingers
                                    // at (100,100) and (400,500) give 500.
                                    pinchSpacing += Math.sqrt(Math.pow(event.getX(i + 1) - event.getX(i), 2) + Math.pow(event.getY(i + 1) - event.getY(i), 2));
                                }
                            }
                            touchSumX /= event.getPointerCount();
                            touchSumY /= event.getPointerCount();
                            if (touchPoint == null) {
                                touchPoint = new PointF(
                                        touchSumX,
                                        touchSumY
                                );
                            } else {
                                touchPoint.set(
                                        touchSumX,
                                        touchSumY
                                );
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Two-finger moves compute a new centroid and spacing and compare them
                        // with the previous event.
                        if (event.getPointerCount() == 2 && !isScreenLocked) {
                            touchSumX = 0;
                            touchSumY = 0;

                            float currentSpacing = 0;
                            for (int i = 0; i < event.getPointerCount(); i++) {
                                touchSumX += event.getX(i);
                                touchSumY += event.getY(i);
                                if (i + 1 < event.getPointerCount()) {
                                    currentSpacing += Math.sqrt(Math.pow(event.getX(i + 1) - event.getX(i), 2) + Math.pow(event.getY(i + 1) - event.getY(i), 2));
                                }
                            }
                            touchSumX /= event.getPointerCount();
                            touchSumY /= event.getPointerCount();
                            // If the finger count changed since the last event, both spacings are
                            // zeroed so that no zoom step is worked out from two different finger
                            // pairs.
                            if (!(pointerCount == event.getPointerCount() && event.getPointerCount() > 1 && pointerCount > 1)) {
                                pinchSpacing = 0;
                                currentSpacing = 0;
                            }
                            // Each move adds the ratio of current to previous spacing. From three
                            // samples on, the average is taken and its square root applied as the
                            // zoom step, which damps it. For example, ratios 1.02, 1.04 and 1.06
                            // average 1.04 and scale by about 1.0198. The queue is then cut back
                            // to six samples, so each later average covers up to seven.
                            if (pinchSpacing > 0 && currentSpacing > 0) {
                                pinchHistory.add(currentSpacing / pinchSpacing);
                                if (pinchHistory.size() >= 3) {
                                    float averageScale = 0;
                                    Float[] floatArray = new Float[pinchHistory.size()];
                                    pinchHistory.toArray(floatArray);
                                    for (int i = 0; i < floatArray.length; i++) {
                                        averageScale += floatArray[i];
                                    }
                                    averageScale /= (float) floatArray.length;
                                    applyZoom(
                                            (float) Math.sqrt(averageScale),
                                            touchSumX,
                                            touchSumY
                                    );
                                    while (pinchHistory.size() > 6) {
                                        pinchHistory.poll();
                                    }
                                }
                            }
                            // Stores this event's count and spacing as the reference for the next
                            // move.
                            pointerCount = event.getPointerCount();
                            pinchSpacing = currentSpacing;
                            if (touchPoint == null) {
                                touchPoint = new PointF(
                                        touchSumX,
                                        touchSumY
                                );
                            } else {
                                // Moves the video by the centroid's shift since the last event and
                                // shows the button that resets zoom and pan.
                                panVideo(touchSumX - touchPoint.x,
                                        touchSumY - touchPoint.y
                                );
                                returnScaleLayout.setVisibility(View.VISIBLE);
                                touchPoint.set(
                                        touchSumX,
                                        touchSumY
                                );
                            }
                            if (!prefs.getBoolean("moveHintClose", false)) {
                                moveHintLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (event.getPointerCount() == 1 && !isMultiTouch) {
                            if (!isScreenLocked)
                                handleTouchGesture(1, event);
                            else
                                return true;
                        }
                        break;
                    // Lifting one of two fingers clears the sums and ratios. isMultiTouch stays
                    // set until the final lift, so the remaining finger cannot start a seek or
                    // volume drag.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchSumX = 0;
                        touchSumY = 0;
                        pinchHistory.clear();
                        break;
                    // The final lift hides the drag hint after two seconds, ends any 3x boost by
                    // setting playbackRate again and cancels a pending long-press check.
                    // applySeekOnEnd must run before handleTouchGesture(2), because that call is
                    // what resets the gesture mode.
                    case MotionEvent.ACTION_UP:
                        touchSumX = 0;
                        touchSumY = 0;
                        pinchHistory.clear();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                moveHintLayout.setVisibility(View.GONE);
                            }
                        }, 2000); // Delay time
                        isMultiTouch = false;
                        isLongPressing = false;
                        forward3xLayout.setAnimation(null);
                        forward3xLayout.setVisibility(View.GONE);
                        vodPlayer.setRate(playbackRate);
                        playbackHandler.removeMessages(1);
                        applySeekOnEnd();
                        handleTouchGesture(2, event);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Finds the current title and plays the next entry. On the last entry, or when at most one
     * video is downloaded, a toast is shown and a playing video is paused through the play button.
     * If the title is not in the list, nothing happens.
     */
    private void playNext() {
        if (downloadedVideos.size() > 1) {
            for (int i = 0; i < downloadedVideos.size(); i++) {
                if (downloadedVideos.get(i).getSubtitle2().equals(videoTitle)) {
                    if (i + 1 == downloadedVideos.size()) {
                        com.hjq.toast.ToastUtils.show("已经没有可播放的视频!");
                        if (vodPlayer.isPlaying())
                            playButton.callOnClick();
                        break;
                    }
                    videoTitle = downloadedVideos.get(i + 1).getSubtitle2();
                    videoPath = downloadedVideos.get(i + 1).getKeywords();
                    playCurrentVideo();
                    break;
                }
            }
        } else {
            com.hjq.toast.ToastUtils.show("已经没有可播放的视频!");
            if (vodPlayer.isPlaying())
                playButton.callOnClick();
        }
    }

    /**
     * Mirror of playNext that steps back one entry. At the first entry it shows the same toast and
     * pause.
     */
    private void playPrevious() {
        if (downloadedVideos.size() > 1) {
            for (int i = 0; i < downloadedVideos.size(); i++) {
                if (downloadedVideos.get(i).getSubtitle2().equals(videoTitle)) {
                    if (i == 0) {
                        com.hjq.toast.ToastUtils.show("已经没有可播放的视频!");
                        if (vodPlayer.isPlaying())
                            playButton.callOnClick();
                        break;
                    }
                    videoTitle = downloadedVideos.get(i - 1).getSubtitle2();
                    videoPath = downloadedVideos.get(i - 1).getKeywords();
                    playCurrentVideo();
                    break;
                }
            }
        } else {
            com.hjq.toast.ToastUtils.show("已经没有可播放的视频!");
            if (vodPlayer.isPlaying())
                playButton.callOnClick();
        }
    }

    private void cancelHideControls() {
        controlsHideHandler.removeMessages(0);
    }

    /**
     * Wires the play, previous and next buttons and the seek bar. The seek bar works in whole
     * seconds because progressHandler sets its maximum to the duration.
     */
    private void bindPlayControls() {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While casting, the button only toggles the TV between pause and resume through
                // isCastPaused. The local player is not touched.
                if (isCastingToTv) {
                    isCastPaused = !isCastPaused;
                    if (isCastPaused) {
                        clingController.pause();
                        playButton.setImageResource(R.drawable.player_icon_play);
                    } else {
                        clingController.resume();
                        playButton.setImageResource(R.drawable.player_icon_pause);
                    }
                } else {
                    // Three cases: a playing video is paused; a paused stream that is still loaded
                    // (state not IDLE) resumes; otherwise PlaybackHandler message 0 restarts from
                    // audioPath. That last case is how the video replays after the end event set
                    // the state to IDLE.
                    if (vodPlayer.isPlaying()) {
                        playButton.setImageResource(R.drawable.player_icon_play);
                        vodPlayer.pause();
                    } else if (vodPlayer != null && playerState != PlayerState.PLAYER_IDLE) {
                        playButton.setImageResource(R.drawable.player_icon_pause);
                        vodPlayer.resume();
                    } else {
                        playButton.setImageResource(R.drawable.player_icon_pause);
                        playbackHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        OnSeekBarChangeListener osbc = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the time under the thumb while dragging, before any seek is made.
                setTimeText(currentTimeView, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekState == 0) {
                    seekBar.getProgress();
                    seekState = 1;
                }
                progressHandler.removeMessages(1);  //重要。不移除会不断刷新显示进度条
            }

            @SuppressLint("NewApi")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {   //停止拖动进度条时触发事件
                // Seeks the TV when casting and always seeks the local player, then restarts the
                // progress loop at once with an immediate tick.
                if (isCastingToTv)
                    clingController.seek(seekBar.getProgress());
                int progress = seekBar.getProgress();  // 要跳转的进度
                vodPlayer.seek(progress);
                progressHandler.sendEmptyMessage(1);
            }
        };
        progressSeekBar.setOnSeekBarChangeListener(osbc);
    }

    /**
     * Shows the title and control bars, snapshot and jump buttons, and refreshes the clock. The
     * volume bar is hidden.
     */
    private void showControls() {
        snapshotLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        deviceTimeView.setText(currentClock());
        controlBar.setVisibility(View.VISIBLE);
        voiceBar.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.VISIBLE);
        backwardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called once a second by progressHandler message 3 while bound. The play icon and title are
     * redrawn only when flagged, the cover only once per binding, and the time text on every call.
     * Every 100th call asks the service to refresh the notification; every other call re-posts it.
     */
    private void updateNotification() {
        // 根据播放状态刷新通知栏的图标、标题和进度
        if (musicService ==null
                || musicService.getRemoteViews() ==null) {
            return;
        }
        RemoteViews remoteView =musicService.getRemoteViews();
        if (needsNotificationRefresh) {
            if (vodPlayer.isPlaying()) {
                remoteView.setImageViewResource(R.id.btn_notification_play,
                        R.drawable.pause_notification);
            } else {
                remoteView.setImageViewResource(R.id.btn_notification_play,
                        R.drawable.play_notification);
            }
            remoteView.setTextViewText(R.id.tv_notification_video_name, videoTitle);
            needsNotificationRefresh = false;
        }
        if (coverBitmap !=null && !coverLoaded) {
            remoteView.setImageViewBitmap(R.id.iv_album_cover, coverBitmap);
            coverLoaded = true;
        }
        remoteView.setTextViewText(R.id.tv_notification_time, currentTimeView.getText() + "/" + totalTimeView.getText());
        ++notifyCounter;
        if (notifyCounter % 100 == 0) {
            if (musicService !=null && isServiceBound)
                musicService.refreshNotification();
        } else {
            if (musicService !=null
                    && musicService.getNotificationManager() !=null
                    && isServiceBound) {
                musicService.getNotificationManager().notify(notificationId,musicService.getNotification());
            }
        }
    }

    /**
     * Looks up the downloaded row for the current title and writes a learning_progress entry for
     * it, keeping any stored cover URL. The local courseId here is that row's _id and hides the
     * field of the same name. If no downloaded row matches, the method only closes the cursor.
     */
    private void recordLearningProgress() {
        String checkId = videoTitle;
        Cursor itemCursor = localDb.queryByString("complete_download_msg", "fileName", checkId);
        if (itemCursor.moveToNext()) {
            int courseId = itemCursor.getInt(itemCursor.getColumnIndex("_id"));
            itemCursor.getString(itemCursor.getColumnIndex("_id"));
            itemCursor.close();
            // 查询课程封面
            String courseCover = null;
            Cursor cursor = localDb.queryByIntField("learning_progress", "itemid", courseId);
            if (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("courseCover"))!=null
                        && !cursor.getString(cursor.getColumnIndex("courseCover")).equals("")) {
                    courseCover = cursor.getString(cursor.getColumnIndex("courseCover"));
                }
            }
            // 当前时间
            String date = DateUtils.dateFormat.format(new Date());
            // 删除已经存储的课程
            localDb.deleteWhereClause("learning_progress", "courseName=? and learningtype", new String[]{courseTitle, "1"});
            // 添加学习记录
            ContentValues values = new ContentValues();
            // The download row's _id is stored as both itemId and courseId. learningtype 1 is the
            // same value that onStop and fetchCourseCover pass with courseTitle when they update
            // this table.
            values.put("itemId", courseId);
            values.put("courseId", courseId);
            values.put("itemTitle", videoTitle);
            values.put("courseName", courseTitle);
            values.put("itemTime", date);
            values.put("learningtype", 1);
            values.put("courseCover", courseCover);
            localDb.insert2("learning_progress", "1", values);
            cursor.close();
            // When online, the cover URL and bitmap are fetched afterwards and written into the
            // same table.
            if(AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) > 0) {
                fetchCourseCover();
            }
        }else{
            itemCursor.close();
        }

    }

    /**
     * Called by the player with network and status updates. It marks the notification for a redraw
     * and stops the progress loop while the local player is not playing and no cast is active.
     */
    @Override
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {
        needsNotificationRefresh = true;
        if (!player.isPlaying() && !isCastingToTv) {
            progressHandler.removeMessages(1);
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
        switch (event) {
            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                // The seek waits one second after the first frame of the new video and then clears
                // the pending value, so it happens only once per request.
                if (pendingSeekPosition > 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vodPlayer.seek(pendingSeekPosition);
                            pendingSeekPosition = 0;
                        }
                    }, 1000);
                }
                break;
            // At the end of playback the state returns to IDLE, the loop stops and the play icon
            // is shown. Autoplay continues only when the position is within three seconds of the
            // duration and offlineAutoPlay is on, which is its default. For example, at 598 of 600
            // the check 598 < 597 fails and playNext runs.
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                synchronized (playLock) {
                    playLock.notify();
                }
                playerState = PlayerState.PLAYER_IDLE;  //播放完成，重置状态
                progressHandler.removeMessages(1);
                getMainHandler().sendEmptyMessage(2);
                if (player.getCurrentPlaybackTime() < player.getDuration() - 3)
                    return;
                if (!prefs.getBoolean("offlineAutoPlay", true))
                    return;
                playNext();
                break;
            // Once the stream is prepared, the state allows resume and the one-second progress
            // loop starts.
            case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:
                playerState = PlayerState.PLAYER_PREPARED;
                progressHandler.sendEmptyMessage(1);
                break;
        }
        // 播放失败重置播放状态
        if (event > -6013 && event < -6000) {
            com.hjq.toast.ToastUtils.show("播放器错误，错误码：" + event);
            synchronized (playLock) {
                playLock.notify();
            }
            playerState = PlayerState.PLAYER_IDLE;
            progressHandler.removeMessages(1);
            mainHandler.sendEmptyMessage(16);
            mainHandler.sendEmptyMessage(8);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//取消屏幕常亮
            mainHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Finds this course in the full course list by exact name, stores its Cid as courseId and then
     * fetches the chapter list into courseChapters. Both requests are asynchronous and ignore
     * errors, so the fields keep their old values when a request fails.
     */
    private void fetchCourseInfo() {
        HashMap<String, String> map = new HashMap<>();
        ApiClient.getInstance().postSigned("https://webapi.courses.example/Course/GetAllCourseList", map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray courseArray = response.getJSONArray("curseList");
                for (int i = 0; i < courseArray.size(); i++) {
                    JSONObject courseData = courseArray.getJSONObject(i);
                    if (courseData.getString("CourseName").equals(courseTitle)) {
                        courseId = courseData.getString("Cid");
                        String chapterUrl = "https://appserv.courses.example/course2020.asp?courseid=" + courseId;
                        ApiClient.getInstance().getJson(chapterUrl, new ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                courseChapters = response.getJSONObject("data").getJSONArray("list");
                            }

                            @Override
                            public void onError(String message) {
                            }
                        });
                        return;
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Finds the course by name in a keyword-filtered course list, loads its cover as a bitmap for
     * the notification and stores the cover URL in learning_progress. Only the first course whose
     * name matches is used.
     */
    private void fetchCourseCover() {
        Map<String, String> map = new HashMap<>();
        map.put("Keyword", courseTitle);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/Course/GetAllCourseList", map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray courseArray = (JSONArray) response.getJSONArray("curseList");
                for (int i = 0; i < courseArray.size(); i++) {
                    JSONObject courseData = (JSONObject) courseArray.getJSONObject(i);
                    if (courseData.getString("CourseName").equals(courseTitle)) {
                        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(OfflineVideoPlaybackActivity.this).asBitmap();
                        requestBuilder.load("https://www.courses.example/m/img/kcbm/" + courseData.getString("Cid") + ".jpg");

                        requestBuilder.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                // The bitmap is dropped once the activity is destroyed, so no
                                // callback stores it afterwards.
                                if (!AppUtils.isActivityDestroyed(OfflineVideoPlaybackActivity.this))
                                    coverBitmap = resource;
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                        ContentValues values = new ContentValues();
                        values.put("courseCover", "https://www.courses.example/m/img/kcbm/" + courseData.getString("Cid") + ".jpg");
                        localDb.open();
                        localDb.updateWhere("learning_progress", values, "courseName=? and learningtype", new String[]{courseTitle, "1"});
                        break;
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public void onCancel2() {

    }

    /**
     * An idle report from the progress callback hides the controls at once.
     */
    @Override
    public void onIdle() {
        this.hideControlsSoon();
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * Only change 1 does anything. The system volume is the quarter-step level divided with
     * integer division; for example, 37 / 4 gives 9. The TV receives the raw level. The volume
     * bar's hide timer is then restarted.
     */
    private void applyVolume(int change) {
        if (change == 1) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    volumeLevel/ volumeSteps, 0);
            if (isCastingToTv)
                clingController.setVolume(volumeLevel);
            hideTipSoon();
        }
    }

    /**
     * The hide happens on the next handler turn and replaces any pending delayed hide, such as the
     * 3-second one.
     */
    private void hideControlsSoon() {
        controlsHideHandler.removeMessages(0);
        controlsHideHandler.sendEmptyMessageDelayed(0, 0);
    }

    /**
     * Shows or hides depending on the lock on the next handler turn, replacing a pending show
     * message.
     */
    private void showControlsSoon() {
        controlsShowHandler.removeMessages(0);
        controlsShowHandler.sendEmptyMessageDelayed(0, 0);
    }

    /**
     * Restarts the 3-second countdown, so repeated volume changes keep the bar visible until three
     * seconds after the last one.
     */
    private void hideTipSoon() {
        tipHideHandler.removeMessages(0);
        tipHideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * The stored file name is the uppercase MD5 of nativeFileName joined with the device's Android
     * id, placed under filePath. Only the first matching row is used. If no row matches, videoPath
     * is left as it was. The database is closed afterwards, so callers must open it again.
     */
    private String findCachedVideoPath(String videoTitle) {
        localDb.open();
        Cursor cursor = localDb.queryByString("complete_download_msg", "fileName", videoTitle);
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String fileName= AppUtils.md5Upper(cursor.getString(cursor.getColumnIndex("nativeFileName"))+AppUtils.getAndroidId(App.getInstance())) ;
            String filePath=cursor.getString(cursor.getColumnIndex("filePath"));
            videoPath = filePath + File.separator + fileName;
        }
        cursor.close();
        localDb.close();
        return videoPath;
    }

    /**
     * Builds the list of this course's downloads in videoSerialNumber order, with getKeywords
     * holding each file path derived the same way as in findCachedVideoPath. It also creates the
     * chapter adapter over that list and closes the database.
     */
    private void loadChapterList() {
        downloadedVideos = new ArrayList<>();
        localDb.open();
        String groupTitle = courseTitle;
        Cursor cursor = localDb.queryOrdered("complete_download_msg", "courseTitle", groupTitle, "videoSerialNumber", "ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ArticleEntity dataVideo = new ArticleEntity();
                dataVideo.setSubtitle(cursor.getString(cursor.getColumnIndex("fileName")));
                dataVideo.setSource(cursor.getString(cursor.getColumnIndex("fileUrl")));
                String path=AppUtils.md5Upper(cursor.getString(cursor.getColumnIndex("nativeFileName"))+AppUtils.getAndroidId(App.getInstance()));
                dataVideo.setKeywords(cursor.getString(cursor.getColumnIndex("filePath"))+File.separator+path);
                downloadedVideos.add(dataVideo);
            }
        }
        chapterAdapter = new OfflineVideoAdapter(this, downloadedVideos);
        cursor.close();
        localDb.close();
    }

    /**
     * Clamps the level to 0 to 255 and converts it to the window's 0 to 1 brightness scale; for
     * example, 128 gives about 0.502. A level of 0 fails the range check, so the window keeps its
     * last brightness.
     */
    private void applyBrightness(int change) {
        if (brightnessLevel > 255) {
            brightnessLevel = 255;
        }
        if (brightnessLevel < 0) {
            brightnessLevel = 0;
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Float b = brightnessLevel / 255f;
        if (0f < b && b <= 1f) {
            layoutParams.screenBrightness = b;
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * The back key runs the same cleanup as the back button and also removes the notification and
     * unbinds the service. The volume keys change the TV volume in quarter steps only while
     * casting. Every key is still passed to super, so local volume keys keep their normal system
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            if (isCastingToTv)
                clingController.stop();
            vodPlayer.pause();
            App.getInstance().finishActivity(this);
            if (isServiceBound) {
                if (musicService != null && musicService.getNotificationManager() != null) {
                    musicService.getNotificationManager().cancel(notificationId);
                    musicService.getNotificationManager().cancelAll();
                }

                unbindService(serviceConnection);
                isServiceBound = false;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isCastingToTv) {
                // The level is capped at maxVolume * volumeSteps; for example, 15 * 4 gives 60.
                volumeLevel = Math.min(maxVolume * volumeSteps, (volumeLevel + 1));
                clingController.setVolume(volumeLevel);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isCastingToTv) {
                volumeLevel = Math.max(0, (volumeLevel - 1));
                clingController.setVolume(volumeLevel);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 投屏时是否暂停
    private boolean isCastPaused = false;
    /**
     * Previous two-finger centroid. The pan applies the difference from it on each move.
     */
    private PointF touchPoint = null;

    private void hideControlsNow() {
        snapshotLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);
        voiceBar.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.GONE);
        backwardLayout.setVisibility(View.GONE);
    }

    /**
     * The jump buttons seek 5 seconds only when the result stays inside the video. For example, at
     * 597 of 600 the forward check 600 > 602 fails and nothing happens. Each press also restarts
     * the 3-second auto-hide.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_snapshot:
                takeSnapshot();
                break;
            case R.id.iv_jump_forward:
                if (vodPlayer.getDuration() > vodPlayer.getCurrentPlaybackTime()+5) {
                    vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() + 5);
                }
                controlsHideHandler.removeMessages(0);
                controlsHideHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            case R.id.iv_jump_backward:
                if (vodPlayer.getCurrentPlaybackTime() > 5) {
                    vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() - 5);
                }
                controlsHideHandler.removeMessages(0);
                controlsHideHandler.sendEmptyMessageDelayed(0, 3000);
                break;
        }
    }

    /**
     * Saves the current frame through ImageUtil and shows a toast only when saving succeeds. A
     * null bitmap is ignored.
     */
    private void takeSnapshot() {
        vodPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                if (bitmap != null) {
                    if (ImageUtil.saveBitmap(OfflineVideoPlaybackActivity.this, bitmap))
                        com.hjq.toast.ToastUtils.show("截图保存成功");
                }
            }
        });
    }

    /**
     * Device time as hours and minutes for the status area. It is refreshed each time the controls
     * are shown.
     */
    private String currentClock() {
        long timeMillis = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(timeMillis);
        return format.format(date);
    }

    /**
     * Setup order: secure window and keep-screen-on, layout, registration with the App's activity
     * stack, preferences, and login state from an empty user id. Then init, bindViews and
     * initState run, and applySeekOnEnd starts the first 3-second auto-hide. While the keyguard is
     * locked the method returns early, before playback starts and before the receiver is
     * registered.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        applySecureFlag();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_offline_video_playback);
        App.getInstance().pushActivity(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        isNotLoggedIn = AppUtils.getUserId().equals("");
        init();
        bindViews();
        initState();
        applySeekOnEnd();
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 16 && km.isKeyguardLocked()) {
            return;
        } else {
            playCurrentVideo();
            // The flag keeps the receiver from being registered twice and tells onDestroy whether
            // to unregister it.
            if (!isReceiverRegistered) {
                isReceiverRegistered = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction("close");
                intentFilter.addAction("play");
                intentFilter.addAction("forward");
                registerReceiver(controlReceiver, intentFilter);
            }
        }
        brightnessLevel = AppUtils.getScreenBrightness(this);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player and its view, removes the notification and binding,
        // unregisters the control receiver and stops any cast.
        super.onDestroy();
        vodPlayer.stopPlay(true);
        videoView.onDestroy();
        if (isServiceBound) {
            if (musicService !=null
                    && musicService.getNotificationManager() !=null) {
                musicService.getNotificationManager().cancel(notificationId);
                musicService.getNotificationManager().cancelAll();
            }
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(controlReceiver);
        }
        if (isCastingToTv)
            clingController.stop();
    }

    /**
     * Pauses on leaving the screen unless background play or casting is active, and records
     * whether it was playing. The volume receiver is unregistered here and registered again in
     * onResume, so the two calls always come in pairs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isBackgroundPlay && !isCastingToTv) {
            if (vodPlayer.isPlaying()) {
                vodPlayer.pause();
                resumeOnResume = true;
            } else {
                resumeOnResume = false;
            }
        }
        unregisterReceiver(volumeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a video that onPause itself paused.
        if (!isBackgroundPlay && !isCastingToTv)
            if (resumeOnResume) {
                vodPlayer.resume();
            }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");// 监听声音变化
        registerReceiver(volumeReceiver, filter);
    }

    /**
     * Saves the position as whole seconds unless it is within 10 seconds of the end. For example,
     * at 595 of 600 nothing is saved.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (vodPlayer.getDuration() > vodPlayer.getCurrentPlaybackTime() + 10) {
            ContentValues values = new ContentValues();
            values.put("videoPosition", (int) vodPlayer.getCurrentPlaybackTime());
            localDb.open();
            localDb.updateWhere("learning_progress", values, "courseName=? and learningtype", new String[]{courseTitle, "1"});
        }
    }

    @Override
    public void onRange(int begin, int end) {
    }

    @Override
    public void onSize(long size) {
    }

    /**
     * Rate chosen by the user. PlaybackHandler applies it on each start and ACTION_UP applies it
     * again after a 3x boost.
     */
    private float playbackRate;

    /**
     * A 200 dp wide list of speed labels. Picking one changes the label, the rate, speedIndex and
     * playbackRate together, just as selectSpeed does.
     */
    private void showSpeedPopup(Context context) {
        popupContentView = LayoutInflater.from(context).inflate(R.layout.view_multiple, null);
        popupWindow = new PopupWindow(popupContentView, dpToPx(this, 200), ListPopupWindow.MATCH_PARENT, true);
        ListView mListView = popupContentView.findViewById(R.id.lv);
        speedAdapter = new OptionAdapter(this, speedLabels);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                speedAdapter.setSelectedIndex(position);
                speedButton.setText(speedLabels.get(position));
                vodPlayer.setRate(speedValues[position]);
                speedIndex=position;
                playbackRate=speedValues[position];
            }
        });
        mListView.setAdapter(speedAdapter);
        speedAdapter.setSelectedIndex(speedIndex);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        popupWindow.showAtLocation(speedButton, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Rounds to the nearest pixel. For example, 200 dp at density 2.75 gives 550 + 0.5, which
     * becomes 551.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Builds the note popup each time with new adapters over the long-lived onlineNotes and
     * offlineNotes lists. Local notes are loaded newest first only while that list is empty.
     * Online notes load only when courseId is known, the list is empty, and the user is online and
     * logged in.
     */
    private void showNotePopup(Context context) {
        getLayoutInflater();
        noteContentView = LayoutInflater.from(context).inflate(R.layout.view_offline_video_note, null);
        onlineNoteList = noteContentView.findViewById(R.id.ll_note_list);
        onlineNoteAdapter = new OfflineNoteAdapter(this, onlineNotes);
        onlineNoteAdapter.setHandler(mainHandler);
        onlineNoteList.setAdapter(onlineNoteAdapter);
        onlineNoteList.setPullRefreshEnable(false);
        onlineNoteList.setXListViewListener(this);
        onlineNoteList.setPullLoadEnable(false);
        offlineNoteList = noteContentView.findViewById(R.id.ll_offline_note_list);
        offlineNoteAdapter = new OfflineNoteAdapter(this, offlineNotes);
        offlineNoteAdapter.setHandler(mainHandler);
        offlineNoteList.setAdapter(offlineNoteAdapter);
        offlineNoteList.setPullRefreshEnable(false);
        offlineNoteList.setPullLoadEnable(false);
        final TextView orderChapterView = noteContentView.findViewById(R.id.tv_offline_note_order_chapter);
        final TextView orderTimeView = noteContentView.findViewById(R.id.tv_offline_note_order_time);
        onlineTabView = noteContentView.findViewById(R.id.tv_online_note);
        offlineTabView = noteContentView.findViewById(R.id.tv_local_note);
        noNetLayout = noteContentView.findViewById(R.id.ll_no_net);
        if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0) {
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            noNetLayout.setVisibility(View.GONE);
        }
        // When not logged in, the no-network panel is always shown with a login message, whatever
        // the network state.
        if (isNotLoggedIn) {
            noNetLayout.setVisibility(View.VISIBLE);
            TextView noNetText = noteContentView.findViewById(R.id.tv_no_net);
            noNetText.setText("用户未登录，无法使用“在线笔记”功能\n如需记录笔记，请点击上方“临时笔记”");
        }
        onlineTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlineTabView.setTextColor(getResources().getColor(R.color.send_btn_bg));
                offlineTabView.setTextColor(getResources().getColor(R.color.white));
                onlineNoteList.setVisibility(View.VISIBLE);
                offlineNoteList.setVisibility(View.GONE);
                isOfflineNoteTab = false;
                // The online tab shows the no-network panel when offline or logged out, and the
                // empty view whenever no online notes are loaded.
                if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0) {
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    noNetLayout.setVisibility(View.GONE);
                }
                if (isNotLoggedIn) {
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                if (onlineNotes.size() > 0)
                    noteContentView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
                else
                    noteContentView.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
            }
        });
        offlineTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineTabView.setTextColor(getResources().getColor(R.color.send_btn_bg));
                onlineTabView.setTextColor(getResources().getColor(R.color.white));
                onlineNoteList.setVisibility(View.GONE);
                offlineNoteList.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                isOfflineNoteTab = true;
                // The local tab hides the empty view only when local notes exist. Otherwise the
                // view keeps its earlier visibility.
                if (offlineNotes.size() > 0)
                    noteContentView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
            }
        });
        noteContentView.findViewById(R.id.iv_add_offline_note).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so the position stays where the dialog opened; saveNote reads it as
                // the note's time point when the dialog reports back through message 5.
                isNoteFromPlayer = true;
                if (vodPlayer.isPlaying())
                    playButton.performClick();
                AddNoteDialog noteDialog = new AddNoteDialog(OfflineVideoPlaybackActivity.this, "", 0);
                noteDialog.setCanceledOnTouchOutside(false);
                noteDialog.setHandler(mainHandler);
                noteDialog.show();
            }
        });
        orderChapterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderChapterView.setTextColor(getResources().getColor(R.color.send_btn_bg));
                orderTimeView.setTextColor(getResources().getColor(R.color.white));
                noteSortOrder = 1;
                reloadNotes();
            }
        });
        orderTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTimeView.setTextColor(getResources().getColor(R.color.send_btn_bg));
                orderChapterView.setTextColor(getResources().getColor(R.color.white));
                noteSortOrder = 0;
                reloadNotes();
            }
        });
        // An online note is opened by fetching its full text from the server by note id, and only
        // when a network is available.
        onlineNoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerConfigEntity entity = (PlayerConfigEntity) parent.getItemAtPosition(position);
                if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) > 0)
                    loadNoteDetail(entity.getStartIndex());
            }
        });
        offlineNoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A local note opens prefilled for editing; its hint is the content and its
                // endIndex the type.
                PlayerConfigEntity entity = (PlayerConfigEntity) parent.getItemAtPosition(position);
                isNoteFromPlayer = false;
                AddNoteDialog noteDialog = new AddNoteDialog(OfflineVideoPlaybackActivity.this, entity.getHint(), entity.getEndIndex());
                noteDialog.setCanceledOnTouchOutside(false);
                noteDialog.setHandler(mainHandler);
                noteDialog.setNoteEntity(entity);
                noteDialog.show();
            }
        });

        // The note panel is 400 dp wide and full height, anchored to the bottom right of the
        // screen.
        popupWindow = new PopupWindow(noteContentView, dpToPx(this, 400), ListPopupWindow.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        popupWindow.showAtLocation(noteButton, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        if (offlineNotes.size() == 0) {
            String queryId = courseTitle;
            localDb.open();
            Cursor cursor = localDb.queryOrdered("offline_note", "courseName", queryId, "createTime", "DESC");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PlayerConfigEntity itemData = new PlayerConfigEntity();
                    itemData.setHint(cursor.getString(cursor.getColumnIndex("general")));
                    itemData.setEndIndex(cursor.getInt(cursor.getColumnIndex("noteType")));
                    itemData.setText(cursor.getString(cursor.getColumnIndex("itemTitle")));
                    itemData.setRatio(Float.parseFloat(cursor.getString(cursor.getColumnIndex("timePoint"))));
                    itemData.setLabel(cursor.getString(cursor.getColumnIndex("createTime")));
                    itemData.setImage(cursor.getString(cursor.getColumnIndex("timePointStr")));
                    for (ArticleEntity dv : downloadedVideos) {
                        if (itemData.getText().equals(dv.getSubtitle2())) {
                            itemData.setEnabled(true);
                        }
                    }
                    offlineNotes.add(itemData);
                }
            }
            cursor.close();
        }
        // Online notes need the course id that fetchCourseInfo supplies. Before that arrives, only
        // local notes appear.
        if (courseId != null) {
            if (onlineNotes.size() == 0 && AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) > 0 && !isNotLoggedIn) {
                loadNotesFromServer();
            }
        }
    }

    /**
     * Returns "00:00" for 0, for negative values and for 24 hours or more. Hours appear only when
     * non-zero and without padding; for example, 3725 gives "1:02:05" and 125 gives "02:05".
     */
    public String formatTime(int timeSec) {
        if (timeSec <= 0 || timeSec >= 24 * 60 * 60) return "00:00";
        int totalSeconds = timeSec % 60;
        int minutes = (timeSec / 60) % 60;
        int hours = timeSec / 3600;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        if (hours > 0)
            return mFormatter.format("%d:%02d:%02d", hours, minutes, totalSeconds).toString();
        else
            return mFormatter.format("%02d:%02d", minutes, totalSeconds).toString();
    }

    /**
     * Moves the view by the given pixel offsets on top of its current translation.
     */
    private void panVideo(float panx, float pany) {
        videoView.setX(videoView.getX() + panx);
        videoView.setY(videoView.getY() + pany);
    }

    /**
     * Scales the view, then shifts it so that the finger centroid stays in place. The new centre
     * is origin + (touch - origin) * (1 - scale). For example, with a centre of 500, a touch at
     * 700 and a scale of 1.1, the centre moves to 480.
     */
    public void applyZoom(float scaleFac, float transx, float transy) {
        videoView.setScaleX(videoView.getScaleX() * scaleFac);
        videoView.setScaleY(videoView.getScaleY() * scaleFac);
        float originx = this.videoView.getX() + (this.videoView.getWidth() / 2);
        float originy = this.videoView.getY() + (this.videoView.getHeight() / 2);

        float dmx = originx + ((transx - originx) * (1 - scaleFac));
        float dmy = originy + ((transy - originy) * (1 - scaleFac));

        this.videoView.setX(dmx - (this.videoView.getWidth() / 2));
        this.videoView.setY(dmy - (this.videoView.getHeight() / 2));
    }

    /**
     * 手势处理：0 按下，1 移动，2 抬起
     */
    private void handleTouchGesture(int type, MotionEvent event) {
        // Touch down stores the start point and the current playback second as both the seek start
        // and the target. It also arms the one-second long-press check.
        if (type == 0) {
            downX = event.getX();
            float y = event.getY();
            downY = y;
            prevTouchX = downX;
            prevTouchY = y;
            curX = prevTouchX;
            curY = y;
            seekStartPosition = (int) vodPlayer.getCurrentPlaybackTime();
            seekTargetPosition = (int) vodPlayer.getCurrentPlaybackTime();
            seekDialogShown = false;
            isLongPressing = true;
            playbackHandler.sendEmptyMessageDelayed(1, 1000);
        } else if (type == 1) {
            Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            prevTouchX = curX;
            prevTouchY = curY;
            curX = event.getX();
            float y = event.getY();
            curY = y;
            deltaX = curX - downX;
            deltaY = y - downY;
            touchDeltaY = y - prevTouchY;
            // A dead zone of 30 px from the down point on each axis keeps small jitters from
            // starting a gesture.
            if (!(Math.abs(deltaX) > 30.0F) && !(Math.abs(deltaY) > 30.0F)) {
                return;
            }
            isLongPressing = false;
            gestureReady = true;
            // Drags are ignored while the 3x indicator shows, so a long press cannot turn into a
            // seek.
            if (forward3xLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            int volumeUnit = videoView.getHeight() / maxVolume;
            int brightnessUnit = videoView.getHeight() / 255;
            // The direction is fixed by the first move past the dead zone: vertical when |deltaY|
            // is greater than |deltaX| and the finger moved since the last event, horizontal when
            // |deltaX| is greater. Equal distances leave the mode at 0, to be decided on a later
            // move.
            if (gestureMode == 0) {
                if (Math.abs(touchDeltaY) > 0.0F && Math.abs(deltaY) > Math.abs(deltaX)) {
                    Log.e("error_msg", "Touch____1");
                    gestureMode = 2;
                    // A positive touchDeltaY means the finger moved down since the previous event.
                    adjustVolumeOrBrightness(touchDeltaY > 0.0F);
                } else if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    Log.e("error_msg", "Touch____2:");
                    gestureMode = 1;
                    seekGesture();
                }
            } else if (gestureMode == 1) {
                Log.e("error_msg", "Touch____3:");
                seekGesture();
            } else if (gestureMode == 2) {
                Log.e("error_msg", "Touch____4:");
                adjustVolumeOrBrightness(touchDeltaY > 0.0F);
            }
        } else if (type == 2 && gestureReady) {
            gestureReady = false;
            gestureMode = 0;
        }
    }

    // 手势抬起时执行拖动进度并关闭提示弹窗
    private void applySeekOnEnd() {
        controlsHideHandler.removeMessages(0);
        controlsHideHandler.sendEmptyMessageDelayed(0, 3000);
        if (seekDialogShown) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                vodPlayer.seek(seekTargetPosition);
                if (isCastingToTv)
                    clingController.seek(seekTargetPosition);
            }
            dismissVolumeDialog();
            dismissBrightnessDialog();
        }
    }

    // 横向滑动调整播放进度
    private void seekGesture() {
        float moveX = prevTouchX - downX;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // The height is used when the display reports a landscape rotation.
        int screenLength = isLandscape() ? heightPixels : widthPixels;
        int duration = (int) vodPlayer.getDuration();
        seekTargetPosition = (int) (seekStartPosition + duration * moveX / screenLength / 3.0F);
        if (seekTargetPosition > duration) {
            seekTargetPosition = duration;
        }
        String seekTime = formatTime(seekTargetPosition);
        String totalTime = formatTime(duration);
        showSeekProgressDialog(moveX, seekTime, seekTargetPosition, totalTime, duration);
    }

    // 右侧滑动调音量，左侧滑动调亮度
    private void adjustVolumeOrBrightness(boolean movingDown) {
        // The right third changes volume by one quarter step per move event, up when the finger
        // rises. The left third changes brightness by 2 per event. The middle third does nothing.
        if (downX > videoView.getWidth() * 2 / 3) {
            if (!movingDown) {
                volumeLevel = Math.min(maxVolume * volumeSteps, volumeLevel + 1);
            } else {
                volumeLevel = Math.max(0, volumeLevel - 1);
            }
            showVolumeDialog(downX, volumeLevel);
            applyVolume(1);
        } else if (downX < videoView.getWidth() * 1 / 3) {
            if (touchDeltaY < 0.0F) {
                brightnessLevel += 2;
            } else {
                brightnessLevel -= 2;
            }
            applyBrightness(brightnessLevel);
            showBrightnessDialog((float) brightnessLevel);
        }
    }

    /**
     * Builds the overlay once and reuses it after that. The not-focusable and not-touchable flags
     * keep it from taking the touches that are still driving the seek.
     */
    protected void showSeekProgressDialog(float moveX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        seekDialogShown = true;
        if (progressDialog == null) {
            View localView = LayoutInflater.from(this).inflate(R.layout.video_progress_dialog, null);
            if (localView.findViewById(R.id.duration_progressbar) instanceof ProgressBar) {
                progressBar = localView.findViewById(R.id.duration_progressbar);
                if (progressDrawable != null) {
                    progressBar.setProgressDrawable(progressDrawable);
                }
            }
            if (localView.findViewById(R.id.tv_current) instanceof TextView) {
                currentTimeText = localView.findViewById(R.id.tv_current);
            }
            if (localView.findViewById(R.id.tv_duration) instanceof TextView) {
                durationText = localView.findViewById(R.id.tv_duration);
            }
            if (localView.findViewById(R.id.duration_image_tip) instanceof ImageView) {
                tipIcon = localView.findViewById(R.id.duration_image_tip);
            }
            progressDialog = new Dialog(this, R.style.video_style_dialog_progress);
            progressDialog.setContentView(localView);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The window is sized and placed over the video view's on-screen position, so the time
            // display covers the video.
            progressDialog.getWindow().setLayout(videoView.getWidth(), videoView.getHeight());
            WindowManager.LayoutParams attributes = progressDialog.getWindow().getAttributes();
            attributes.gravity = Gravity.TOP;
            attributes.width = videoView.getWidth();
            attributes.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            attributes.x = location[0];
            attributes.y = location[1];
            progressDialog.getWindow().setAttributes(attributes);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (currentTimeText != null) {
            currentTimeText.setText(seekTime);
        }
        if (durationText != null) {
            durationText.setText(" / " + totalTime);
        }
        if (totalTimeDuration > 0) {
            if (progressBar != null) {
                // The bar shows percent of the duration. For example, 300 of 900 gives 33.
                progressBar.setProgress(seekTimePosition * 100 / totalTimeDuration);
            }
        }
        // The forward icon appears for drags more than 10 px right of the down point; anything
        // else shows the backward icon.
        if (moveX > 10.0F) {
            if (tipIcon != null) {
                tipIcon.setBackgroundResource(R.drawable.video_forward_icon);
            }
        } else {
            if (tipIcon != null) {
                tipIcon.setBackgroundResource(R.drawable.video_backward_icon);
            }
        }
    }

    /**
     * The bar's maximum is maxVolume * volumeSteps, so the quarter-step volumeLevel is passed in
     * as its progress directly.
     */
    protected void showVolumeDialog(float touchX, int volumePercent) {
        seekDialogShown = true;
        if (volumeDialog == null) {
            View localView = LayoutInflater.from(this).inflate(R.layout.video_volume_dialog, null);
            if (localView.findViewById(R.id.volume_progressbar) instanceof ProgressBar) {
                volumeBar = localView.findViewById(R.id.volume_progressbar);
                volumeBar.setMax(maxVolume * volumeSteps);
                if (volumeDrawable != null) {
                    if (volumeBar != null) {
                        volumeBar.setProgressDrawable(volumeDrawable);
                    }
                }
            }
            volumeDialog = new Dialog(this, R.style.video_style_dialog_progress);
            volumeDialog.setContentView(localView);
            volumeDialog.getWindow().addFlags(0);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams attributes = volumeDialog.getWindow().getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.width = videoView.getWidth();
            attributes.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            attributes.x = location[0];
            attributes.y = 0;
            volumeDialog.getWindow().setAttributes(attributes);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        if (volumeBar != null) {
            volumeBar.setProgress(volumePercent);
        }
    }

    /**
     * The first build starts the bar at the screen brightness read in bindViews. Later calls pass
     * brightnessLevel on the same 0 to 255 scale.
     */
    protected void showBrightnessDialog(float percent) {
        seekDialogShown = true;
        if (brightnessDialog == null) {
            View localView = LayoutInflater.from(this).inflate(R.layout.video_brightness, null);
            if (localView.findViewById(R.id.video_brightness_progressbar) instanceof ProgressBar) {
                brightnessBar = localView.findViewById(R.id.video_brightness_progressbar);
                brightnessBar.setProgress(currentBrightness);
                if (brightnessDrawable != null) {
                    brightnessBar.setProgressDrawable(brightnessDrawable);
                }
            }
            brightnessDialog = new Dialog(this, R.style.video_style_dialog_progress);
            brightnessDialog.setContentView(localView);
            brightnessDialog.getWindow().addFlags(0);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams attributes = brightnessDialog.getWindow().getAttributes();
            attributes.gravity = Gravity.TOP;
            attributes.width = videoView.getWidth();
            attributes.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            attributes.x = location[0];
            attributes.y = location[1];
            brightnessDialog.getWindow().setAttributes(attributes);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        if (brightnessBar != null) {
            brightnessBar.setProgress((int) percent);
        }
    }

    /**
     * Unlike formatTime, this pads hours to two digits and prints zero as "00:00". For example,
     * 3725 gives "01:02:05".
     */
    private void setTimeText(TextView view, int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        view.setText(hours != 0
                ? String.format("%02d:%02d:%02d", hours, minutes, secs)
                : String.format("%02d:%02d", minutes, secs));
    }

    /**
     * 编辑笔记
     */
    private void editNote(PlayerConfigEntity entity) {
        if (entity.getStartIndex() == null || entity.getStartIndex() == 0) {
            ContentValues values = new ContentValues();
            values.put("general", entity.getHint());
            values.put("noteType", entity.getEndIndex());
            localDb.open();
            localDb.updateWhere("offline_note",values,"createTime",new String[]{entity.getLabel()});
            reloadNotes();
        } else {
            if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0) {
                com.hjq.toast.ToastUtils.show("请先连接网络");
            } else if (isNotLoggedIn) {
                com.hjq.toast.ToastUtils.show("请先登录");
            } else {
                final com.kaopiz.kprogresshud.KProgressHUD hud = com.kaopiz.kprogresshud.KProgressHUD.create(OfflineVideoPlaybackActivity.this);
                hud.setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.setLabel("正在保存,请稍后...");
                hud.setCancellable(false);
                hud.setAnimationSpeed(2);
                hud.setDimAmount(0.5F);
                if (!this.isFinishing())
                    hud.show();
                Map<String, String> map = new HashMap<>();
                map.put("Uid", AppUtils.getUserId());
                map.put("NoteType", entity.getEndIndex().toString());
                map.put("NoteContent", entity.getHint());
                map.put("Nid", "" + entity.getStartIndex());
                ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/EditCourseNote", map, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hud.dismiss();
                        com.hjq.toast.ToastUtils.show("修改成功");
                        reloadNotes();
                    }

                    @Override
                    public void onError(String message) {
                        com.hjq.toast.ToastUtils.show(message);
                        hud.dismiss();
                    }
                });
            }
        }
    }


    /**
     * Builds the settings panel, which has background play, casting, autoplay, scale mode and
     * speed. Each control updates both its own highlight and the matching field or preference.
     */
    private void showSettingsPopup(Context context) {
        popupContentView = LayoutInflater.from(context).inflate(R.layout.view_offline_video_setting, null);
        popupWindow = new PopupWindow(popupContentView, dpToPx(this, 300), ListPopupWindow.MATCH_PARENT, true);
        //后台播放
        final ImageView backgroundIcon = popupContentView.findViewById(R.id.iv_background_play);
        final TextView backgroundText = popupContentView.findViewById(R.id.tv_background_play);
        if (isBackgroundPlay) {
            backgroundIcon.setImageResource(R.drawable.icon_play_on_backstage);
            backgroundText.setTextColor(Color.parseColor("#13BDFD"));
        }
        backgroundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBackgroundPlay = !isBackgroundPlay;
                if (isBackgroundPlay) {
                    backgroundIcon.setImageResource(R.drawable.icon_play_on_backstage);
                    backgroundText.setTextColor(Color.parseColor("#13BDFD"));
                    // isServiceBound is set before binding finishes. musicService stays null until
                    // onServiceConnected, and updateNotification returns early in that gap.
                    isServiceBound = true;
                    coverLoaded = false;
                    needsNotificationRefresh = true;
                    Intent intent = new Intent(getApplicationContext(), MusicService.class);
                    //  绑定服务
                    bindService(intent, serviceConnection,
                            Context.BIND_AUTO_CREATE);
                    // Starts the once-per-second notification loop, which ends by itself once the
                    // service is unbound.
                    progressHandler.sendEmptyMessageDelayed(3,1000);
                } else {
                    backgroundIcon.setImageResource(R.drawable.icon_play_backstage);
                    backgroundText.setTextColor(Color.parseColor("#ffffff"));
                    if (isServiceBound) {
                        try {
                            unbindService(serviceConnection);
                        } catch (Exception e) {
                        }
                        isServiceBound = false;
                    }
                    if(musicService !=null
                            && musicService.getNotificationManager() !=null)
                        musicService.getNotificationManager().cancel(notificationId);
                }
            }
        });
        final ImageView tvIcon = popupContentView.findViewById(R.id.iv_video_tv);
        if (isCastingToTv) {
            tvIcon.setImageResource(R.drawable.tv_close_btn);
        } else {
            tvIcon.setImageResource(R.drawable.tv_button_small);
        }
        tvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping a cast hands playback back to the local player. Starting one opens the
                // device picker, whose result comes back to onActivityResult.
                if (isCastingToTv) {
                    clingController.stop();
                    isCastingToTv = false;
                    backgroundLayout.setVisibility(View.GONE);
                    vodPlayer.resume();
                } else {
                    Intent intent = new Intent(OfflineVideoPlaybackActivity.this, TvLinkActivity.class);
                    startActivityForResult(intent, 1000);
                }
                popupWindow.dismiss();
            }
        });
        final ImageView autoPlayIcon = popupContentView.findViewById(R.id.iv_auto_play_next);
        final TextView autoPlayText = popupContentView.findViewById(R.id.tv_auto_play_next);
        if (prefs.getBoolean("offlineAutoPlay", true)) {
            autoPlayIcon.setImageResource(R.drawable.icon_next_on_autoskip);
            autoPlayText.setTextColor(Color.parseColor("#13BDFD"));
        } else {
            autoPlayIcon.setImageResource(R.drawable.icon_next_autoskip);
            autoPlayText.setTextColor(Color.parseColor("#ffffff"));
        }
        autoPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the offlineAutoPlay preference, which defaults to true. onPlayEvent reads
                // it at the end of a video.
                if (prefs.getBoolean("offlineAutoPlay", true)) {
                    prefsEditor.putBoolean("offlineAutoPlay", false).commit();
                    autoPlayIcon.setImageResource(R.drawable.icon_next_autoskip);
                    autoPlayText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    prefsEditor.putBoolean("offlineAutoPlay", true).commit();
                    autoPlayIcon.setImageResource(R.drawable.icon_next_on_autoskip);
                    autoPlayText.setTextColor(Color.parseColor("#13BDFD"));
                }
            }
        });
        final TextView scaleDefaultText = popupContentView.findViewById(R.id.tv_scale_default);
        final TextView scaleFlexText = popupContentView.findViewById(R.id.tv_scale_flex);
        if (scaleMode == 1) {
            scaleFlexText.setTextColor(Color.parseColor("#13BDFD"));
            scaleDefaultText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            scaleDefaultText.setTextColor(Color.parseColor("#13BDFD"));
            scaleFlexText.setTextColor(Color.parseColor("#ffffff"));
        }
        scaleDefaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both scale modes also reset pinch zoom and pan, so the new render mode applies
                // to an unscaled view.
                scaleMode = 0;
                scaleDefaultText.setTextColor(Color.parseColor("#13BDFD"));
                scaleFlexText.setTextColor(Color.parseColor("#ffffff"));
                vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                videoView.setScaleY(1);
                videoView.setScaleX(1);
                videoView.setX(0);
                videoView.setY(0);
                returnScaleLayout.setVisibility(View.GONE);
            }
        });
        scaleFlexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleMode = 1;
                scaleFlexText.setTextColor(Color.parseColor("#13BDFD"));
                scaleDefaultText.setTextColor(Color.parseColor("#ffffff"));
                vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
                videoView.setScaleY(1);
                videoView.setScaleX(1);
                videoView.setX(0);
                videoView.setY(0);
                returnScaleLayout.setVisibility(View.GONE);
            }
        });
        final TextView speedText1 = popupContentView.findViewById(R.id.tv_speed1);
        final TextView speedText2 = popupContentView.findViewById(R.id.tv_speed2);
        final TextView speedText3 = popupContentView.findViewById(R.id.tv_speed3);
        final TextView speedText4 = popupContentView.findViewById(R.id.tv_speed4);
        final TextView speedText5 = popupContentView.findViewById(R.id.tv_speed5);
        final TextView speedText6 = popupContentView.findViewById(R.id.tv_speed6);
        final TextView speedText7 = popupContentView.findViewById(R.id.tv_speed7);
        final ArrayList<TextView> list = new ArrayList<>();
        list.add(speedText1);
        list.add(speedText2);
        list.add(speedText3);
        list.add(speedText4);
        list.add(speedText5);
        list.add(speedText6);
        list.add(speedText7);
        // The seven views line up with speedValues by index, so the entry at speedIndex is
        // highlighted.
        list.get(speedIndex).setTextColor(Color.parseColor("#13BDFD"));
        for (int i = 0; i < list.size(); i++) {
            final TextView textView = list.get(i);
            final int position=i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSpeed(position);
                    for (TextView tv : list) {
                        tv.setTextColor(Color.parseColor("#ffffff"));
                    }
                    textView.setTextColor(Color.parseColor("#13BDFD"));
                }
            });
        }
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        popupWindow.showAtLocation(fullscreenButton, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Keeps the label, the player rate, speedIndex and playbackRate consistent, since later starts
     * and the 3x boost read playbackRate.
     */
    private void selectSpeed(int position) {
        speedButton.setText(speedLabels.get(position));
        vodPlayer.setRate(speedValues[position]);
        speedIndex=position;
        playbackRate=speedValues[position];
    }

    /**
     * 删除笔记
     */
    private void deleteNote(final PlayerConfigEntity entity) {
        if (entity.getStartIndex() == null || entity.getStartIndex() == 0) {
            localDb.open();
            localDb.deleteWhereClause("offline_note","createTime",new String[]{entity.getLabel()});
            reloadNotes();
        } else {
            if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0) {
                com.hjq.toast.ToastUtils.show("请先连接网络");
            } else if (isNotLoggedIn) {
                com.hjq.toast.ToastUtils.show("请先登录");
            } else {
                String noteId = entity.getStartIndex().toString();
                Map<String, String> map = new HashMap<>();
                map.put("Uid", AppUtils.getUserId());
                map.put("Ids", noteId);
                ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/DeleteCourseNote", map, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        localDb.deleteWhereClause("offline_note","createTime",new String[]{entity.getLabel()});
                        onlineNotes.remove(entity);
                        onlineNoteAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        com.hjq.toast.ToastUtils.show(message);
                    }
                });
            }
        }
    }

    /**
     * 保存笔记
     */
    private void saveNote(PlayerConfigEntity entity) {
        if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0 || isOfflineNoteTab || isNotLoggedIn) {
            ContentValues values = new ContentValues();
            values.put("noteType", entity.getEndIndex());
            values.put("itemTitle", videoTitle);
            values.put("general", entity.getHint());
            values.put("courseName", courseTitle);
            // The note's time is the player position when saving, formatted with three decimals.
            // For example, 83.5 is stored as "83.500".
            float currentPlayTime = vodPlayer.getCurrentPlaybackTime();
            DecimalFormat format = new DecimalFormat("0.000");
            values.put("TimePoint", format.format(currentPlayTime));
            String date = DateUtils.dateFormat.format(new Date());
            values.put("createTime", date);
            values.put("timePointStr", currentTimeView.getText().toString());
            if (AppUtils.getNetworkType(OfflineVideoPlaybackActivity.this) == 0)
                values.put("isUpload",0);
            localDb.open();
            localDb.insert2("offline_note", "1", values);
            reloadNotes();
            // Which of the two toasts appears depends only on isOfflineNoteTab, not on the login
            // or network state.
            if(!isOfflineNoteTab)
                com.hjq.toast.ToastUtils.show("用户未登录，暂先保存在临时笔记");
            else
                com.hjq.toast.ToastUtils.show("保存临时笔记成功");
        }else if (courseChapters != null) {
            for (Object o : courseChapters) {
                JSONArray j = ((JSONObject) o).getJSONArray("Item");
                for (Object item : j) {
                    JSONObject j2 = (JSONObject) item;
                    if (j2.getString("itemTitle").equals(videoTitle)) {
                        final com.kaopiz.kprogresshud.KProgressHUD hud = com.kaopiz.kprogresshud.KProgressHUD.create(OfflineVideoPlaybackActivity.this);
                        hud.setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE);
                        hud.setLabel("正在保存,请稍后...");
                        hud.setCancellable(false);
                        hud.setAnimationSpeed(2);
                        hud.setDimAmount(0.5F);
                        if (!this.isFinishing())
                            hud.show();
                        Map<String, String> map = new HashMap<>();
                        map.put("Uid", AppUtils.getUserId());
                        map.put("NoteType", entity.getEndIndex().toString());
                        map.put("NoteContent", entity.getHint());
                        map.put("Nid", "" + entity.getStartIndex());
                        map.put("Cid", courseId);
                        map.put("Articleid", j2.getString("itemId"));
                        float currentPlayTime = vodPlayer.getCurrentPlaybackTime();
                        DecimalFormat format = new DecimalFormat("0.000");
                        map.put("TimePoint",format.format(currentPlayTime));
                        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/AddCourseNote", map, new ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                hud.dismiss();
                                com.hjq.toast.ToastUtils.show("保存成功");
                                reloadNotes();
                            }

                            @Override
                            public void onError(String message) {
                                hud.dismiss();
                                com.hjq.toast.ToastUtils.show(message);
                            }
                        });
                        return;
                    }
                }
            }
        } else {
            reloadNotes();
        }
    }

    /**
     * 上传笔记
     */
    @SuppressWarnings("unchecked")
    private void uploadNote(final PlayerConfigEntity entity) {
        if(courseChapters!=null) {
            for (Object o : courseChapters) {
                JSONArray j = ((JSONObject) o).getJSONArray("Item");
                for (Object item : j) {
                    JSONObject j2 = (JSONObject) item;
                    if (j2.getString("itemTitle").equals(entity.getText())) {
                        final com.kaopiz.kprogresshud.KProgressHUD hud = com.kaopiz.kprogresshud.KProgressHUD.create(OfflineVideoPlaybackActivity.this);
                        hud.setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE);
                        hud.setLabel("正在上传,请稍后...");
                        hud.setCancellable(false);
                        hud.setAnimationSpeed(2);
                        hud.setDimAmount(0.5F);
                        if (!this.isFinishing())
                            hud.show();
                        Map map = new HashMap<>();
                        map.put("Uid", AppUtils.getUserId());
                        map.put("NoteType", entity.getEndIndex().toString());
                        map.put("NoteContent", entity.getHint());
                        map.put("Nid", "" + entity.getStartIndex());
                        map.put("Cid", courseId);
                        map.put("Articleid", j2.getString("itemId"));
                        map.put("TimePoint", entity.getRatio());
                        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/AddCourseNote", map, new ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                hud.dismiss();
                                com.hjq.toast.ToastUtils.show("上传成功");
                                reloadNotes();
                            }

                            @Override
                            public void onError(String message) {
                                hud.dismiss();
                                com.hjq.toast.ToastUtils.show(message);
                            }
                        });
                        return;
                    }
                }
            }
        }else{
            reloadNotes();
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the rest of the screen does not shift when it
     * toggles.
     */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            controlBar.setVisibility(View.VISIBLE);
        } else {
            controlBar.setVisibility(View.INVISIBLE);
        }
        controlsVisible = visible;
    }

    private boolean controlsVisible = true;
    private long lastTapTime = 0;

    /**
     * Measures the title in units of one CJK character: width-1 characters count 0.5 and width-2
     * characters count 1, over all characters except the last. Above 14 units, it keeps a prefix
     * of about 10 units, adds "...", and keeps the tail from where 2 units are reached counting
     * back. For example, a 20-character CJK title becomes 9 characters, "..." and the last 2
     * characters. Any exception leaves the view's text unchanged.
     */
    private void setEllipsizedTitle(TextView view, String title) {
        String tmpTitle = title;
        Map<Integer, Integer> charNumMap = new HashMap<Integer, Integer>();
        try {
            char[] calNum = title.toCharArray();
            double culTextNum = 0;
            double culTextSum = 0;
            for (int i = 0; i < calNum.length - 1; i++) {
                if (AppUtils.charWidth(calNum[i]) == 1) {
                    culTextSum += 0.5;
                    charNumMap.put(i, 1);
                } else if (AppUtils.charWidth(calNum[i]) == 2) {
                    culTextSum += 1;
                    charNumMap.put(i, 2);
                }
            }
            if (culTextSum > 14) {
                double endLength = 0;
                int endPos;
                for (endPos = 0; endPos < charNumMap.size(); endPos++) {
                    if (charNumMap.get(endPos) == 1) {
                        endLength += 0.5;
                    } else if (charNumMap.get(endPos) == 2) {
                        endLength += 1;
                    }
                    if (endLength >= 10) {
                        break;
                    }
                }
                String frontString = title.substring(0, endPos);
                int start;
                for (start = charNumMap.size() - 1; start >= 0; start--) {
                    if (charNumMap.get(start) == 1) {
                        culTextNum += 0.5;
                    } else if (charNumMap.get(start) == 2) {
                        culTextNum += 1;
                    }
                    if (culTextNum >= 2) {// 从末尾取出宽度为两个汉字的部分
                        break;
                    }
                }
                String lastString = title.substring(start + 1);
                tmpTitle = frontString + "..." + lastString;
            }
            view.setText(tmpTitle == null && tmpTitle.length() <= 0 ? " " : tmpTitle);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches one server note and opens it for editing. The entity carries the note id in
     * startIndex, so a save goes to the server edit path.
     */
    private void loadNoteDetail(Integer noteId) {
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("Nid", "" + noteId);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotesSingle",map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data=response.getJSONObject("note");
                isNoteFromPlayer = false;
                AddNoteDialog noteDialog = new AddNoteDialog(OfflineVideoPlaybackActivity.this, data.getString("NoteContent"), data.getIntValue("NoteType"));
                noteDialog.setCanceledOnTouchOutside(false);
                noteDialog.setHandler(mainHandler);
                PlayerConfigEntity entity=new PlayerConfigEntity();
                entity.setWidth(data.getIntValue("Cid"));
                entity.setStartIndex(data.getIntValue("Id"));
                entity.setTotal(data.getIntValue("Articleid"));
                entity.setEndIndex(data.getIntValue("NoteType"));
                entity.setRatio((float) data.getDoubleValue("TimePoint"));
                entity.setHint(data.getString("NoteContent"));
                entity.setText(data.getString("VideoName"));
                entity.setLabel(data.getString("CreateTimeStr"));
                noteDialog.setNoteEntity(entity);
                noteDialog.show();
            }

            @Override
            public void onError(String message) {
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    /**
     * Player lifecycle as the play button sees it. IDLE means a full restart is needed; the other
     * two states allow resume.
     */
    private static enum PlayerState {
        PLAYER_IDLE,//初始状态
        PLAYER_PREPARING,//正在准备播放
        PLAYER_PREPARED //初始化完成状态
    }
}
