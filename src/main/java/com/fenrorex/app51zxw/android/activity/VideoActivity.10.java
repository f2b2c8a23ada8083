package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.ChapterEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.NoticeEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.fenrorex.app51zxw.util.TextHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, TextCallback,
        ProgressCallback,
        WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener,
        OrientationHelper.ConnectivityListener {

    private View video_cache;
    private View video_note;
    private ImagePopup popupWindow;
    protected Dialog mLoadingDialog;
    private List<View> dataList;
    private TextView mTextTitle;
    private TextView mTextTitle2;
    protected Dialog mTipsDialog;
    private ExpandableListView videoChapter;
    private CourseEntity courseInfo;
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
    private XListView commentListView;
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
    private int maxVolume;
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
    private MessageHandler mHandler;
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
    private String itemId = null;//課程的itemId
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
    private long lastClickTime;
    private Handler mHandler3;
    private Handler mHandler2;
    private Handler loginhandler;

    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> viewList;

        public ViewPagerAdapter(List<View> views) {
            viewList = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are inflated once and reused. The same View is returned as the key, which is
            // why isViewFromObject compares by identity.
            container.addView(viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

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
                    refreshRemarks();
                }
            }
        });

        focusInfo = (TextView) VideoNoticeView.findViewById(R.id.tv_focus_hint);
        initDirectoryView();
        initNoteView();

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
        if (comment_intent) {
            vPager.setCurrentItem(2, false);
            highlightTab();
        } else {
            vPager.setCurrentItem(0); // initial position
        }

        if (getIntent().getBooleanExtra("isFromVideoActivity", false)) {
            vPager.setCurrentItem(1, false);
            more.performClick();
        }
        vPager.addOnPageChangeListener(new PageChangeListener());

        VideoNoticeView.findViewById(R.id.rl_teacher).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When fromapprecommend is set, this click finishes the screen instead of
                        // opening TeacherActivity. Otherwise it needs both teacher and course data
                        // from parseCourseData, and playback is paused before leaving.
                        if (fromapprecommend) {
                            finish();
                        } else if (videoTeacherData != null && courseInfo != null) {
                            Intent intent = new Intent(VideoActivity.this, TeacherActivity.class);
                            intent.putExtra("teacherId", videoTeacherData.getTeacherId());
                            intent.putExtra("teacherTag", videoTeacherData.getTeacherTag());
                            intent.putExtra("teacherImg", videoTeacherData.getTeacherImg());
                            intent.putExtra("teacherName", videoTeacherData.getTeacherName());
                            intent.putExtra("teacherAbout", videoTeacherData.getTeacherAbout());
                            if (mVodPlayer.isPlaying()) {
                                mVodPlayer.pause();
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
        return mHandler3;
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
        mBackbutton.setVisibility(View.GONE);
        mBackbutton1.setVisibility(View.VISIBLE);
        mTextTitle.setVisibility(View.GONE);
        mTextTitle2.setVisibility(View.VISIBLE);
        mTitleTop.setVisibility(View.GONE);
        mControllerBottom2.setVisibility(View.VISIBLE);
        leftLinearLayout.setVisibility(View.INVISIBLE);
        mFullBtn4.setVisibility(View.GONE);
        back_collect.setVisibility(View.VISIBLE);
        layout_right.setVisibility(View.VISIBLE);
        mTvSysTime2.setText(formatCurrentTime());
        textLine.setVisibility(View.GONE);
        mFullBtn6.setVisibility(View.VISIBLE);
        speed_test.setVisibility(View.VISIBLE);
        back_like.setVisibility(View.VISIBLE);
        back_tv.setVisibility(View.GONE);
        back_cache.setVisibility(View.GONE);
        back_list.setVisibility(View.VISIBLE);
        action_alternative_button.setVisibility(View.VISIBLE);

        // FLAG_FULLSCREEN is set here and cleared in exitFullScreen; the two calls must stay
        // paired.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mVideoFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mPlayerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        SettingSystem = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Message 1 is queued after 3000 ms only when system auto-rotate is on (setting value 1),
        // full screen is allowed, the device is not in parallel-window mode and the display is not
        // at rotation 0.
        if (SettingSystem == 1 && !cantFullScreen && !isClassPadDevice && (rotation != Surface.ROTATION_0)) {
            mHandler2.sendEmptyMessageDelayed(1, 3000);
        }
    }//enterFullScreen

    /**
     * 返回退出全屏
     */
    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mBackbutton.setVisibility(View.VISIBLE);
        mBackbutton1.setVisibility(View.GONE);
        leftLinearLayout.setVisibility(View.VISIBLE);
        mTextTitle.setVisibility(View.VISIBLE);
        mTextTitle2.setVisibility(View.GONE);
        back_collect.setVisibility(View.GONE);
        layout_right.setVisibility(View.GONE);
        textLine.setVisibility(View.VISIBLE);
        mFullBtn4.setVisibility(View.VISIBLE);
        mFullBtn6.setVisibility(View.GONE);
        speed_test.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        back_like.setVisibility(View.GONE);
        back_tv.setVisibility(View.VISIBLE);
        back_cache.setVisibility(View.VISIBLE);
        back_list.setVisibility(View.GONE);
        action_alternative_button.setVisibility(View.GONE);
        mControllerBottom1.setVisibility(View.GONE);
        mControllerSmall.setVisibility(View.GONE);
        mControllerNone.setVisibility(View.GONE);
        mControllerBottom_save.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        // Portrait rendering always uses RENDER_MODE_ADJUST_RESOLUTION, whatever mode was set in
        // full screen.
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        popupWindow.hidePopup();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//退出全屏
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;
        // The ratio is computed after the orientation request, so a screen still reported as
        // landscape takes the width-more-than-height path below.
        float wh = screen_width * 1.0f / screen_height;
        boolean isWidthMoreHeight = wh > 1f;

        if (isWideScreen()) {
            mVideoFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
            mPlayerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, 400)));
            mPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));

        } else {
            // Portrait height is taken as 9/16 of the screen width and then passed through dpToPx2
            // and dpToPx. For example, a width of 1080 gives 1080 * 9 / 16 = 607 after integer
            // division, before conversion.
            int screenPixels = screen_width * 9 / 16;
            int screenDpi = dpToPx2(this, screenPixels);
            mVideoFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, screenDpi)));
            mPlayerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, screenDpi)));
            mPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, screenDpi)));

        }
        // This block runs after the wide-screen block and overrides its layout params whenever
        // width exceeds height. For example, 2340 x 1080 gives a ratio of about 2.17, so half the
        // screen height (540) is used instead, and the player view fills its parent.
        if (isWidthMoreHeight) {
            int screenSpi = dpToPx2(this, screen_height / 2);
            mVideoFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, screenSpi)));
            mPlayerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, screenSpi)));
            mPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        } else {
            SettingSystem = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            // In portrait, the same delayed message 1 is queued only when auto-rotate is on, full
            // screen is allowed and isDownLoad is false. The setting is read again on each call,
            // so a change made while the screen is open is picked up.
            if (SettingSystem == 1 && !cantFullScreen && !isDownLoad) {
                mHandler2.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }//exitFullScreen

    public void showOneKeyLogin() {
        // This does nothing while isDownLoad is set. Full screen is exited before the login theme
        // is configured.
        if (!isDownLoad) {
            exitFullScreen();
            OneKeyLoginManager.getInstance().setAuthThemeConfig(AppUtils.buildOneKeyLoginConfig(getApplicationContext(), true, loginhandler), null);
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
        if (mVodPlayer.getDuration() > mVodPlayer.getCurrentPlaybackTime() + 5.0F) {
            mVodPlayer.seek(mVodPlayer.getCurrentPlaybackTime() + 5.0F);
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
                                if (videoChapter != null && videoChapter.getExpandableListAdapter() != null) {
                                    videoChapter.expandGroup(i + 1);
                                }
                                if (videoTeacheGData.get(i + 1).size() > 0) {
                                    checkNetworkAndPlay(i + 1, 0);
                                } else {
                                    com.hjq.toast.ToastUtils.show("\u6b64\u7ae0\u8282\u6ca1\u6709\u4efb\u4f55\u89c6\u9891");
                                }
                            } else if (j != videoTeacheGData.get(i).size() - 1) {
                                if (videoChapter != null && videoChapter.getExpandableListAdapter() != null) {
                                    videoChapter.expandGroup(i);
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
                                if (videoChapter != null && videoChapter.getExpandableListAdapter() != null) {
                                    videoChapter.expandGroup(i - 1);
                                }
                                if (videoTeacheGData.get(i - 1).size() > 0) {
                                    checkNetworkAndPlay(i - 1, videoTeacheGData.get(i - 1).size() - 1);
                                } else {
                                    com.hjq.toast.ToastUtils.show("\u6b64\u7ae0\u8282\u6ca1\u6709\u4efb\u4f55\u89c6\u9891");
                                }
                            } else if (j != 0) {
                                if (videoChapter != null && videoChapter.getExpandableListAdapter() != null) {
                                    videoChapter.expandGroup(i);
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
            if (videoChapter != null && videoChapter.getExpandableListAdapter() != null) {
                videoChapter.expandGroup(0);
            }
        }

        // The header texts are refreshed after every call, even when no matching item was found.
        // Entity getters return the fields stored by parseCourseData, e.g. getLevel holds
        // courseTeacher.
        if (courseInfo != null) {
            textTitle2.setText(TextHelper.nullToEmpty(courseInfo.getCategory()));
            zid_num.setText(courseInfo.getLevel());
            teacher_info.setText(courseInfo.getStartTime());
            teacher_focus_num.setText(courseInfo.getTitle());
            studyNumString.setText(courseInfo.getLanguage());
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
                JSONArray recommendCourse = JsonUtils.getDataArray(jsonData, "recommendCourse");//推荐课程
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
                JSONArray zyMesArray = JsonUtils.getDataArray(jsonData, "zyMes");
                NoticeData3 = new ArrayList<>();
                if (zyMesArray != null) {
                    for (int j2 = 0; j2 < zyMesArray.length(); j2++) {
                        JSONObject item = zyMesArray.getJSONObject(j2);
                        NoticeData3.add(item.getString("zyMesCon"));
                    }
                }

                JSONArray courseMesArray = JsonUtils.getDataArray(jsonData, "courseMes");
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
                // videoLearnStudy runs before message 25 is sent, so it sees the fully built
                // lists.
                videoLearnStudy();
                mHandler3.sendEmptyMessage(25);
            } else {
                // Any status other than "1" sends message 3 to the main handler, with no data
                // fields parsed.
                getMainHandler().sendEmptyMessage(3);
            }
        } catch (Exception e) {
        }
    }
}
