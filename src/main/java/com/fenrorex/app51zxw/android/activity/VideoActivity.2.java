package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.ChapterEntity;
import com.fenrorex.app51zxw.android.entity.NoticeEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.ui.adapter.RecommendCourseAdapter;
import com.fenrorex.app51zxw.ui.database.DatabaseHelper;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.adapter2.ChapterExpandableAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import cast.dlna.control.ClingController;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.json.JSONObject;

/**
 * Course video screen: TXVodPlayer playback, the chapter list, comments, notes, casting,
 * picture-in-picture and third-party login. Most UI work is routed through Handler messages keyed
 * by integer codes.
 */
public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, TextCallback, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    private DatabaseHelper dbHelper;
    private LinearLayout ll_loading;
    private ImageView btn_info_bottom;
    private ImagePopup mOptionsPopup;
    User currentUser;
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
    private String courseId;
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
    private AudioManager audioManager;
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
    private TextView currentTimeText;
    private LinearLayout ll_lock;
    private ArrayList<String> aliUrls;
    private CheckBox cb_lock;
    private ArrayList<String> audioUrls;
    private ProgressBar bottomProgressbar;
    private MusicService.MusicBinder musicBinder;
    private ProgressHandler progressHandler;
    private View youkuLoading;
    private Bitmap btIconBitmap;
    protected ProgressBar mProgressBar;
    /**
     * 显示布局
     */
    private LinearLayout controlBar = null;
    private SeekBar progressSeekBar = null, volumeBar = null;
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
    private int bufferCount = 0;
    private String courseKey = null, introduction = null;
    private boolean needPlay = false;
    private String dbName = "learning_progress";
    private int chapterIndex = 0;
    private int sectionIndex = 0;
    ArticleEntity loadingArticle = null;
    private long FLENGTH = 0;
    private boolean isMenuShow = false;
    private String valueParams = "";
    private boolean backgroundPlayEnabled;
    private PointF slidePoint = null;
    private ClingController castController = new ClingController();
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private float mStartX = 0;
    private float mCurrentX = 0;
    private int autoVolume = 0;
    private Queue<Float> navLikeHistory = new LinkedBlockingQueue<Float>();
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
                    mOptionsPopup.hidePopup();
                    ll_bottom.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    scrollToCurrentChapter();
                    cancelTipUpdate();
                    break;
                case R.id.ibn_video_full:
                    bottomPanel.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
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
                        ll_loading.setVisibility(View.GONE);
                        btn_tv.setImageResource(R.drawable.tv_button_small);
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
                        ll_bottom_layout.setVisibility(View.GONE);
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
                    mOptionsPopup.hidePopup();
                    showLinePopup(1);
                    refreshReplyNow();
                    cancelTipUpdate();
                    break;
                case R.id.tv_voideo_line_two:
                    dataHandler.sendEmptyMessage(2);
                    ll_bottom.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    showLinePopup(0);
                    mOptionsPopup.hidePopup();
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
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 4: {
                    // 根据缓存文件大小显示下载进度，足够大时开始播放
                    long dowmpos = (long) (cache.length() / 500000.0 * 100.0);
                    if (dowmpos <= 0)
                        dowmpos = 0;
                    if (dowmpos >= 100)
                        dowmpos = 99;
                    downText.setText(dowmpos + "%");
                    // Playback UI is switched on only once the cache file exceeds 300000 bytes and
                    // FLENGTH is non-zero. Until then this case posts a new what=4 message every
                    // 1000 ms, so one polling chain keeps running until both conditions hold.
                    if (cache.length() > 300000 && FLENGTH != 0) {
                        downText.setVisibility(View.GONE);
                        downText.setText("0%");
                        bottomProgress.setVisibility(View.GONE);
                        progressHandler.sendEmptyMessage(0);
                        refreshReplyNow();
                        btn_play.setImageResource(R.drawable.player_icon_pause);
                        playViedoControl.setImageResource(R.drawable.player_icon_pause);
                        ll_loading.setVisibility(View.GONE);
                        resetPlayerTimer();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕保持常亮
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        if (FLENGTH != 0) {
                            downText.setVisibility(View.VISIBLE);
                            bottomProgress.setVisibility(View.VISIBLE);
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
                    updatePlayButtons(btn_play, playViedoControl);
                    break;
                case 9:
                    ll_loading.setVisibility(View.GONE);
                    break;
                case 8:
                    ll_loading.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    com.hjq.toast.ToastUtils.show("连接服务器主机视频地址是失败，未能找到视频文件！");
                    break;
                case 6:
                    bottomProgress.setVisibility(View.GONE);
                    downText.setVisibility(View.GONE);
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
                    updatePlayButtons(btn_play, playViedoControl);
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
                        viewPager2.setCurrentItem(4, false);
                        needPlay = false;
                    }
                    // Both adapters are rebuilt from the current noteItems, noteArray and
                    // basicChapters every time case 2 runs. Re-sending message 2 therefore reloads
                    // the list and restarts selection.
                    chapterAdapter = new ChapterExpandableAdapter(VideoActivity.this, noteItems, noteArray);
                    articleAdapter = new OnlineVideoAdapter(VideoActivity.this, basicChapters);
                    chapterList.setAdapter(chapterAdapter);
                    bottomChatView.setUserId(instructor.getTeacherId());
                    // An explicit itemId always clears playFromStart. Its saved position is read
                    // only when itemId is non-empty, and itemId must parse as an int, or
                    // Integer.parseInt throws.
                    if (itemId != null) {
                        playFromStart = false;
                        if (!itemId.equals("")) {
                            Cursor cursor = dbHelper.queryByIntField(dbName, "itemId", Integer.parseInt(itemId));
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                bufferCount = cursor.getInt(cursor.getColumnIndex("videoPosition"));
                                // Saved positions above 3000 are divided by 1000, so 45000 becomes
                                // 45. Values of 3000 or less are kept as stored, so 2500 stays
                                // 2500.
                                if (bufferCount > 3000)
                                    bufferCount = bufferCount / 1000;
                            }
                            cursor.close();
                        }
                        boolean isClick = false;
                        // Finds the first article whose getAuthor() equals itemId, expands its
                        // group and plays it. The isClick flag is needed because the inner break
                        // alone would not stop the outer loop. If nothing matches, nothing is
                        // played.
                        for (int i = 0; i < noteArray.size(); i++) {
                            for (int j = 0; j < noteArray.get(i).size(); j++) {
                                if (noteArray.get(i).get(j).getAuthor().equals(itemId)) {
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
                    } else if (noteArray != null) {
                        // Without an explicit itemId, the course's saved record supplies the item
                        // and position. The item plays from the start only when the saved position
                        // is 0.
                        Cursor cursor = dbHelper.queryByString(dbName, "courseId", courseId);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String itemId = cursor.getString(cursor.getColumnIndex("itemId"));
                            bufferCount = cursor.getInt(cursor.getColumnIndex("videoPosition"));
                            if (bufferCount > 3000)
                                bufferCount = bufferCount / 1000;
                            for (int i = 0; i < noteArray.size(); i++) {
                                for (int j = 0; j < noteArray.get(i).size(); j++) {
                                    if (noteArray.get(i).get(j).getAuthor().equals(itemId)) {
                                        if (chapterList.getExpandableListAdapter() != null) {
                                            chapterList.expandGroup(i);
                                        }
                                        playFromStart = bufferCount == 0;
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
                    youkuLoading.findViewById(R.id.pb_part).setVisibility(View.GONE);
                    tv_project_brief.setText(courseInfo.getCategory());
                    tv_info_speclity.setText(courseInfo.getLevel());
                    tv_like_nums.setText(courseInfo.getStartTime());
                    tv_recent_study_num.setText(courseInfo.getEndTime());
                    tv_study_nums.setText(courseInfo.getGrade());
                    tv_course_region.setText(courseInfo.getRegion());
                    tv_nav_back.setText(courseInfo.getStatus());
                    tv_info_teacher.setText(courseInfo.getSubject());
                    // The wrapper row and the material payment check both depend on page being
                    // exactly 1.
                    ll_wrap.setVisibility(courseInfo.getPage() == 1 ? View.VISIBLE : View.GONE);
                    if (courseInfo.getPage() == 1)
                        checkMaterialPay();
                    tv_info_subjectname.setText(courseInfo.getTitle());
                    // getLineCount() is valid only after layout, so the check is posted. More than
                    // 5 lines shows the expand button, and the text is clamped to 5 lines either
                    // way.
                    tv_info_subjectname.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tv_info_subjectname.getLineCount() > 5) {
                                btn_info_bottom.setVisibility(View.VISIBLE);
                            } else {
                                btn_info_bottom.setVisibility(View.GONE);
                            }
                            tv_info_subjectname.setMaxLines(5);
                        }
                    });

                    tv_attention_number.setText(courseInfo.getLanguage());
                    instructorNameText.setText(instructor.getNickname());
                    RequestCreator request = Picasso.with(VideoActivity.this).load(instructor.getAvatarUrl());
                    request.placeholder(R.drawable.logoico);
                    request.error(R.drawable.logoico);
                    request.into(iv_head);
                    courseAdapter = new RecommendCourseAdapter(VideoActivity.this, courseList);
                    article.setAdapter(courseAdapter);
                    // A recommended course whose note is "1" opens VideoMiniActivity and clears
                    // App's message list. Any other course opens a new VideoActivity and first
                    // pushes the current courseId and itemId onto that list.
                    courseAdapter.setOnItemClickListener(new CodeCallback() {
                        @Override
                        public void onCode(int code) {
                            ChapterEntity course = courseList.get(code);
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
                    // The info row is shown when either URL list is non-empty. tv_emaphsis is
                    // checked when aliUrls is empty, otherwise tv_meaning.
                    if ((aliUrls != null && aliUrls.size() > 0) || (audioUrls != null && audioUrls.size() > 0)) {
                        ll_info.setVisibility(View.VISIBLE);
                        if (aliUrls.size() == 0) {
                            tv_emaphsis.setChecked(true);
                        } else {
                            tv_meaning.setChecked(true);
                        }
                    } else {
                        ll_info.setVisibility(View.GONE);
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
                    btn_play.setImageResource(R.drawable.player_icon_play);
                    playViedoControl.setImageResource(R.drawable.player_icon_play);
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
                                playChapter(chapterIndex, sectionIndex, false, sp.getInt("switchingCircuit", 0));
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
                    xListView.setPullLoadEnable(false);
                    break;
                case 33:
                    btn_play.setImageResource(R.drawable.player_icon_pause);
                    playViedoControl.setImageResource(R.drawable.player_icon_pause);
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
                        VideoActivity.this.uiHandler.sendEmptyMessage(2);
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
                        mOptionsPopup.hidePopup();
                        showLinePopup(0);
                        ll_bottom.setVisibility(View.GONE);
                        bottomPanel.setVisibility(View.GONE);
                        refreshReplyNow();
                        cancelTipUpdate();
                    } else {
                        dataHandler.sendEmptyMessage(2);
                        mOptionsPopup.hidePopup();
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
                    int selection = sp.getInt("switchingCircuit", 0);
                    switch (selection) {
                        case 1:
                            currentSelection = 0;
                            manager.setSelectedIndex(0);
                            break;
                        case 2:
                            currentSelection = 1;
                            manager.setSelectedIndex(1);
                            break;
                        case 3:
                            currentSelection = 2;
                            manager.setSelectedIndex(2);
                            break;
                        case 4:
                            currentSelection = 3;
                            manager.setSelectedIndex(3);
                            break;
                        case 5:
                            currentSelection = 4;
                            manager.setSelectedIndex(4);
                            break;
                    }
                    break;
                case 3:
                    break;
                case 4:
                    tv_title.setText("关注");
                    tv_title.setTextColor(getResources().getColor(R.color.professional_gray));
                    iv_follow.setImageResource(R.drawable.discollect);
                    break;
                case 5:
                    iv_follow.setImageResource(R.drawable.collect);
                    tv_title.setText("已关注");
                    tv_title.setTextColor(getResources().getColor(R.color.app_orange));
                    break;
                case 6:
                    // Wakes one thread waiting on playerLock before the state goes back to idle,
                    // then drops any queued what=1 on playTimerHandler so no timer tick follows
                    // the reset.
                    synchronized (playerLock) {
                        playerLock.notify();
                    }
                    playerState = PlayerState.PLAYER_IDLE;
                    playTimerHandler.removeMessages(1);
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
                bottomProgressbar.setVisibility(View.VISIBLE);
            } else {
                bottomProgressbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void handleMessage(Message message) {
            bottomPanel.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            ll_lock.setVisibility(View.GONE);
            ll_landscape_tools.setVisibility(View.GONE);
            ll_landscape_actions.setVisibility(View.GONE);
            ll_landscape_extras.setVisibility(View.GONE);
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

    /**
     * 显示播放控制栏，锁屏时只显示锁屏相关控件
     */
    private Handler showControlsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!cb_lock.isChecked()) {
                bottomPanel.setVisibility(View.VISIBLE);
                clockText.setText(getClockText());
                controlBar.setVisibility(View.VISIBLE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ll_lock.setVisibility(View.VISIBLE);
                    ll_landscape_tools.setVisibility(View.VISIBLE);
                    ll_landscape_actions.setVisibility(View.VISIBLE);
                    ll_landscape_extras.setVisibility(View.VISIBLE);
                    bottomProgressbar.setVisibility(View.GONE);
                    iv_recharge.setVisibility(View.GONE);
                    iv_menu.setVisibility(View.VISIBLE);
                    tv_portrait_label.setVisibility(View.GONE);
                    tv_landscape_label.setVisibility(View.VISIBLE);
                    ll_portrait_controls.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.VISIBLE);
                }
            } else {
                if (!isMenuShow) {
                    showMenu();
                } else {
                    hideMenu();
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ll_lock.setVisibility(View.VISIBLE);
                    ll_landscape_tools.setVisibility(View.GONE);
                    ll_landscape_extras.setVisibility(View.GONE);
                    ll_landscape_actions.setVisibility(View.GONE);
                    bottomProgressbar.setVisibility(View.VISIBLE);
                    iv_recharge.setVisibility(View.GONE);
                    iv_menu.setVisibility(View.VISIBLE);
                    tv_portrait_label.setVisibility(View.GONE);
                    tv_landscape_label.setVisibility(View.VISIBLE);
                    ll_portrait_controls.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    private Handler uiHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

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
            requestQqUserInfo();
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
                    // Saving a note updates it in edit mode and adds it otherwise.
                    if (isNoteEditMode) {
                        updateNote((PlayerConfigEntity) message.obj);
                    } else {
                        addNote((PlayerConfigEntity) message.obj);
                    }
                    break;
                case 6: {
                    // 跳转到笔记记录的播放位置
                    PlayerConfigEntity note = (PlayerConfigEntity) message.obj;
                    setPendingSeekPos(note.getTime().floatValue());
                    setPendingItemId(note.getItemId().toString());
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

    /**
     * Pages are a fixed list of views. instantiateItem returns the view itself, so
     * isViewFromObject compares by identity. Pages are inserted at index 0 of the container.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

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
}
