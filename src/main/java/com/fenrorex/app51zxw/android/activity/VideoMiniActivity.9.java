package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cast.dlna.control.ClingController;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.ChapterEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Course video screen: a TXVodPlayer view on top and a four-page ViewPager below, with the comment
 * list, the chat bar, playback events and a login result all handled here.
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener,
        ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private CommentAdapter commentAdapter;
    private ArrayList<CategoryEntity> commentList2 = null;//评论
    private String courseId;
    private String courseName;
    private String itemId;

    private Handler uiHandler2;
    @SuppressLint("HandlerLeak")
    private Handler hideControlsHandler;
    private AudioManager audioManager;
    private int currentVolumeStep;
    private int currentVolume;

    private MusicService.MusicBinder musicBinder;

    private RelativeLayout playerFrame;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private TextView timeText;
    private LinearLayout controlsLayout;
    private ImageButton nextButton;
    private ImageButton lockButton;
    private LinearLayout deviceStateLayout;
    private FrameLayout playerContainer;
    private LinearLayout controlLayout;
    private TextView infoTextView;
    private ImageButton fullButton;
    private ImageButton tvButton;
    private ImageButton menuButton;
    private ImageButton backButton;
    private ImageButton toolButton;
    private ImageButton optionButton;

    private LinearLayout bottomBar2;
    private TextView favText;
    private Button actionButton;
    private TextView descText;
    private ProgressBar loadingBar;
    private TextView hintText;
    private SeekBar progressSeekBar;
    private SeekBar progressSeekBar2;
    private ImageButton backButton2;

    /**
     * While set, the login prompt and the delayed rotation message from exitFullscreen are
     * suppressed.
     */
    private boolean fullscreenLocked;
    private ImageButton forwardButton;
    private ImageButton favButton;
    private LinearLayout jumpForwardLayout;
    private TextView focusHintView;
    private LinearLayout leftLayer;
    private SeekBar brightnessSeekBar;
    private VerticalSeekBar volumeSeekBar;
    private LinearLayout brightnessPanel;
    private LinearLayout controlBar;
    private LinearLayout bottomBar3;

    private ViewPager contentPager;
    private List<View> pageViews;
    private View directoryPanel;
    private View chapterView;
    private View commentView;
    private View bottomBar;
    private XListView commentList4;
    private XListView commentListView;
    private ChatBottomView bottomChatView;
    private TextView countText;
    private TextView commentCountView;
    private TextView buyAllText;
    private ImagePopup controlHelper;
    LoginHelper playerHelper;
    me.kareluo.ui.PopupMenuView popupMenuView;
    private int displayWidth;
    private int displayHeight;
    private float gestureOffset;
    private float seekPosition;
    private int currentPage;

    /**
     * Inflates the four pager pages and wires the comment list, the sort buttons, the teacher row
     * and the buy-all button. It ends by filling the id tables for the five chapter rows.
     */
    private void initViews2() {
        infoTextView = (TextView) findViewById(R.id.tv_voideo_title);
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
        countText = (TextView) commentView.findViewById(R.id.tipMobileData);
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
                    // remarkData and courseInfo are set only by a successful parseCourseData, so
                    // until then the tap does nothing.
                    if (remarkData == null || courseInfo == null) {
                        return;
                    }

                    Intent intent = new Intent(VideoMiniActivity.this, TeacherActivity.class);
                    intent.putExtra("teacherId", remarkData.getId());
                    intent.putExtra("teacherTag", remarkData.getTag());
                    intent.putExtra("teacherImg", remarkData.getImage());
                    intent.putExtra("teacherName", remarkData.getName());
                    intent.putExtra("teacherAbout", remarkData.getAbout());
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
                        reloadCourse();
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

    protected Dialog loadingDialog2;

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
     * Holds the last value read for the auto-rotate setting, 0 or 1.
     */
    private int bufferPercent;
    private boolean isAutoNext;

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
        forwardButton.setVisibility(View.VISIBLE);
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

    private Handler exitHandler;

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
        vodPlayer.setRenderMode(1);
        forwardButton.setVisibility(View.GONE);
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
            int videoArea = dpToPixels(this, dm.widthPixels * 9 / 16);
            playerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, videoArea)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, videoArea)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, videoArea)));
        }
        // This block runs after the one above, so for a wide display it replaces those heights
        // with half the display height. The video view then fills its parent.
        if (isHighVideo) {
            int videoArea = dpToPixels(this, dm.heightPixels / 2);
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

    private Handler commentHandler;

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
        openOneKeyLogin((Activity) null);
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

    protected Dialog brightnessDialog;
    protected Dialog seekOverlayDialog;
    protected TextView seekDurationText;
    /**
     * Holds the comment sort order picked by the radio group, 0 or 1.
     */
    private int videoWidth;
    private List<ArticleEntity> videoList;
    private ArrayList<ChapterEntity> courseList;//推荐
    private CourseEntity courseInfo;
    private ArrayList<String> speedValues;
    private ArrayList<String> courseNews;
    private TeacherInfo remarkData;
    /**
     * Stays empty until it is filled. While empty, a purchase attempt reloads the course instead.
     */
    String appPageUrl = "";
    Integer episodeCount;

    private float scaleRatio;
    int brightness;
    private float playbackRate;

    private String teacherName;
    private String courseIntroduction;
    private boolean isFavorite;
    private boolean isLandscape2;
    private boolean isCasting2;
    private PointF touchPoint;
    private ClingController castController;
    private boolean isCasting;
    private boolean isError;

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

    private int[] chapterTitleIds;
    private int[] chapterStateIds;
    private int[] chapterTimeIds;

    /**
     * Parses the course response. A code of "1" fills the teacher, the recommendations, the
     * requirements, the notices, courseInfo and videoList. Any other code sends message 3 to the
     * main handler.
     */
    private void parseCourseData(String jsonStr) {
        try {
            String code = JsonUtils.getCode(jsonStr);
            // videoList is replaced before the code check, so a failed response leaves it empty
            // rather than holding the previous course.
            videoList = new ArrayList<ArticleEntity>();

            if ("1".equals(code)) {
                String courseJson = JsonUtils.getString(jsonStr, "course");
                JSONObject courseObj = new JSONObject(courseJson);
                // 老师信息
                remarkData = new TeacherInfo();
                // 老师ID
                remarkData.setId(JsonUtils.getString(jsonStr, "teacherId"));
                // 老师头像
                remarkData.setImage(JsonUtils.getString(jsonStr, "teacherImg"));
                // 老师标签
                remarkData.setTag(JsonUtils.getString(jsonStr, "teacherTag"));
                // 老师简介
                remarkData.setAbout(JsonUtils.getString(jsonStr, "teacherProfile"));
                // 老师简称
                remarkData.setNickname(JsonUtils.getString(jsonStr, "teacherNickname"));
                // 推荐课程
                JSONArray recommendArray = JsonUtils.getArray(jsonStr, "recommendCourse");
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
                JSONArray zyArray = JsonUtils.getArray(jsonStr, "zyMes");

                // A missing zyMes array leaves speedValues as an empty list.
                speedValues = new ArrayList<String>();
                if (zyArray != null) {
                    for (int j = 0; j < zyArray.length(); j++) {
                        JSONObject oj = zyArray.getJSONObject(j);

                        speedValues.add(oj.getString("zyMesCon"));
                    }
                }

                // 课程需知
                JSONArray courseMesArray = JsonUtils.getArray(jsonStr, "courseMes");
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
                remarkData.setName(courseObj.getString("courseTeacher"));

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
                courseInfo.setPage(Integer.parseInt(JsonUtils.getString(jsonStr, "courseSC")));
                // 保存课程名称
                courseName = courseInfo.getCategory();
                // 目录
                JSONObject listObject = JsonUtils.getListItem(jsonStr, "list", -1);
                // list长度
                int listLen = listObject.getInt("length");

                for (int i = 0; i < listLen; i++) {
                    JSONObject enObject = JsonUtils.getListItem(jsonStr, "list", i);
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
}
