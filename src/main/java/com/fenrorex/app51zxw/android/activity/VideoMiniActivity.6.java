package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import cast.dlna.control.ClingController;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.fenrorex.app51zxw.util.AppUtils;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.Date;
import java.util.List;
import java.util.Queue;

/**
 * Mini video player screen. It plays VOD through TXVodPlayer and handles gestures on the player
 * area, along with the comments, sharing and casting callbacks.
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener,
        ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private ProgressHandler progressHandler;
    private TextView subtitleView;
    private CheckBox subtitleCheckBox;
    private SharedPreferences prefs;
    private SharedPreferences.Editor defaultEditor;
    private LinearLayout videoTwoLayout;
    private LinearLayout videoOneLayout;
    private float imageDistance;
    private LinearLayout snapshotLayout;
    private LinearLayout videoLayout;
    private LinearLayout jumpForwardLayout;
    private FrameLayout playerContainer;
    private LinearLayout jumpBackwardLayout;
    private RelativeLayout playerFrame;
    private LinearLayout fastForwardLayout;
    private String courseId;
    private ImageButton playButton;
    private ImageButton bottomPlayButton;
    private ImageButton fullScreenButton;
    private Button actionButton;
    private ImageButton backButton;
    private LinearLayout returnScaleLayout;
    private VerticalSeekBar brightnessSeekBar;
    private ImageButton shareButton;
    private LinearLayout moveHintLayout;
    private TextView totalTimeView;
    private ImageButton collectionButton;
    private TextView jumpPointText;
    private LinearLayout playOverLayout;
    private TextView currentTimeView;
    private RelativeLayout playerLayout;
    private ImageButton fullButton;
    private TextView totalTimeTwoView;
    private ViewPager contentPager;
    private ImageButton tvButton;
    private TextView currentTimeTwoView;
    private ImageButton pipButton;
    private TextView titleView;
    private LinearLayout deviceStateLayout;
    private TextView menuOptionView;
    private TextView timeText;
    private TextView lineOneView;
    private TextView lineTwoView;
    private TextView speedText;
    private LinearLayout leftLayer;
    private TextView noteText;
    private CheckBox lockCheckBox;
    private ProgressBar lockProgressBar;
    private ImageButton forwardButton;
    private ImageButton mediaNextButton;
    String appPageUrl = "";
    private LinearLayout controlBar;
    private SeekBar progressSeekBar;
    private SeekBar progressSeekBar2;
    private float playbackRate;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private boolean isLandscape;
    private boolean isFullscreen;
    private String itemId;
    private int currentIndex;
    private String courseName;
    private String videoUrl;
    private boolean isPrepared;
    private boolean isFirstPlay;
    private boolean isSeeking;
    private double watchDuration;
    private int brightnessLevel;
    private boolean isAutoNext;
    private PointF touchPoint;
    private float pinchDistance;
    private boolean isScaling;
    private boolean cycleMode;
    private ClingController castController;
    private float pinchCenterX;
    private float pinchCenterY;
    private int lastPointerCount;
    private Queue<Float> scaleHistory;
    private long lastClickTime;
    private boolean isPipMode;
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;
    private Handler uiHandler;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler;
    boolean isLongPressing;

    /**
     * Pages come from a fixed list of views. Each view is its own page key, so isViewFromObject is
     * an identity check.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in the list, so the same instance is added again when
            // the page comes back.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at index 0 and returned as the page key.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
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
        deviceStateLayout = (LinearLayout) findViewById(R.id.ll_device_state);
        timeText = (TextView) findViewById(R.id.tv_device_time);
        shareButton = (ImageButton) findViewById(R.id.ib_voideo_share);
        lineOneView = (TextView) findViewById(R.id.ib_voideo_line);
        lineTwoView = (TextView) findViewById(R.id.tv_voideo_line_two);
        collectionButton = (ImageButton) findViewById(R.id.ib_voideo_collection);
        menuOptionView = (TextView) findViewById(R.id.ibn_video_menu_option);
        fullButton = (ImageButton) findViewById(R.id.ibn_video_full);
        tvButton = (ImageButton) findViewById(R.id.ibn_video_tv);
        pipButton = (ImageButton) findViewById(R.id.ibn_picture_in_picture);
        leftLayer = (LinearLayout) findViewById(R.id.ll_left_layer);
        lockCheckBox = (CheckBox) findViewById(R.id.cbox_left_lock);
        lockProgressBar = (ProgressBar) findViewById(R.id.pbar_lock_video);
        forwardButton = (ImageButton) findViewById(R.id.ibn_media_forward);
        mediaNextButton = (ImageButton) findViewById(R.id.ibn_media_next);
        jumpPointText = (TextView) findViewById(R.id.tv_jump_video_point);
        snapshotLayout = (LinearLayout) findViewById(R.id.ll_snapshot);
        jumpForwardLayout = (LinearLayout) findViewById(R.id.iv_jump_forward);
        jumpBackwardLayout = (LinearLayout) findViewById(R.id.iv_jump_backward);
        fastForwardLayout = (LinearLayout) findViewById(R.id.ll_jump_forward_3x);
        videoLayout = (LinearLayout) findViewById(R.id.ll_voideo);
        videoOneLayout = (LinearLayout) findViewById(R.id.ll_video_one);
        videoTwoLayout = (LinearLayout) findViewById(R.id.ll_video_two);
        playerFrame = (RelativeLayout) findViewById(R.id.videoviewholder);
        playerContainer = (FrameLayout) findViewById(R.id.framelayout);
        playButton = (ImageButton) findViewById(R.id.play_btn);
        bottomPlayButton = (ImageButton) findViewById(R.id.bt_play);
        speedText = (TextView) findViewById(R.id.tv_speed);
        noteText = (TextView) findViewById(R.id.tv_note);
        // Hides the overlay layouts before opening the speed popup.
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerLayout.setVisibility(View.GONE);
                videoTwoLayout.setVisibility(View.GONE);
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
        fullScreenButton = (ImageButton) findViewById(R.id.full_screen_btn);
        actionButton = (Button) findViewById(R.id.ibn_switching_circuit);
        backButton = (ImageButton) findViewById(R.id.ibn_video_back);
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
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_share).setOnClickListener(clickListener);
        lineOneView.setOnClickListener(clickListener);
        lineTwoView.setOnClickListener(clickListener);
        collectionButton.setOnClickListener(clickListener);
        menuOptionView.setOnClickListener(clickListener);
        fullButton.setOnClickListener(clickListener);
        tvButton.setOnClickListener(clickListener);
        pipButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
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
            int videoHeight = dpToPixels(this, getResources().getDisplayMetrics().widthPixels * 9 / 16);
            float height = videoHeight;
            playerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, height)));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(this, height)));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, height)));
        }
        vodPlayer.setVodListener(this);         // 设置点播监听
        playOverLayout = (LinearLayout) findViewById(R.id.ll_play_over);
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
                                togglePlay(playButton, bottomPlayButton);
                            } else {
                                return true;
                            }
                        }
                        // This is updated on every down. A quick third tap therefore pairs with
                        // the second tap and toggles playback again.
                        lastClickTime = time;
                        if (isTitleVisible()) {
                            scheduleHideNow();
                        } else {
                            scheduleRefreshNow();
                        }
                        handleSwipeGesture(0, event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 2) {
                            // Pinch zoom and pan only work in portrait and only when auto-next is
                            // not showing.
                            if (!isLandscape && !isAutoNext) {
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
                        if (event.getPointerCount() == 2 && !isLandscape && !isAutoNext) {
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

}
