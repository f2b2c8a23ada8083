package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import androidx.viewpager.widget.ViewPager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.Date;
import java.util.Queue;

/**
 * Course video screen that plays through TXVodPlayer and handles comments, notes, sharing and
 * connectivity callbacks.
 */
public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, ChatBottomView.ChatBottomListener, WbAuthListener, ITXVodPlayListener, CommentAdapter.OnCommentActionListener, TextCallback, ProgressCallback, OrientationHelper.ConnectivityListener {
    private float touchStartX;
    private TextView subtitleText;
    private CheckBox subtitleCheck;
    private TextView castStatusText;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private float touchStartY;
    private String courseId;
    private LinearLayout bottomBar;
    private LinearLayout topBar;
    private LinearLayout sideBar;
    private FrameLayout videoContainer;
    private RelativeLayout playerFrame;
    private ImageButton playButton;
    private LinearLayout bottomBar2;
    private ImageButton fullPlayButton;
    private LinearLayout bottomBar3;
    private ImageButton fullscreenButton;
    private LinearLayout bottomLayout2;
    private Button actionButton;
    private LinearLayout contentLayout;
    private ImageButton fullscreenButton2;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private RelativeLayout bottomPanel;
    private TextView totalTimeText2;
    private ViewPager pager;
    private TextView currentTimeText2;
    private TextView courseTitleText;
    private ImageButton favoriteButton;
    private ImageButton shareButton;
    private ImageButton tvButton;
    private ImageButton downloadButton;
    private LinearLayout backLayout;
    private TextView elapsedText;
    private TextView durationView;
    private LinearLayout controlBar2;
    private TextView speedView;
    private TextView courseInfoText;
    private TextView clockText;
    private LinearLayout controlBar3;
    private VerticalSeekBar volumeSeekBar;
    private TextView lineText;
    private TextView jumpPointText;
    private LinearLayout controlLayout;
    private TextView bufferingLabel;
    private LinearLayout leftLayer;
    private CheckBox fullscreenCheckBox;
    private ProgressBar loadingBar2;
    private PlayerHandler progressHandler;
    private ImageButton collectButton;
    private ImageButton landscapeNextButton;
    private Bitmap snapshotBitmap;
    private LinearLayout controlBar = null;
    private SeekBar progressSeekBar = null;
    private SeekBar progressSeekBar2 = null;
    private float speedRate = 1.0F;
    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    private boolean isAutoPlay = true;
    private String itemId = null;
    private String courseKey = null;
    private String courseName = null;
    private boolean isPrepared = false;
    private boolean isPaused = false;
    private boolean isCompleted = false;
    private int brightness = 0;
    private boolean fullscreenLocked = false;
    private String mCurrentDefn = "";
    private PointF touchPoint = null;
    private float pinchDistance = Float.MIN_VALUE;
    private boolean isPortrait = false;
    private boolean isCircleMode = false;
    private float lastTouchX2;
    private float lastTouchY2;
    private int gestureMode;
    private Queue<Float> progressQueue;
    private long lastClickTime;
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;
    private Handler uiHandler2;
    boolean isFullScreen2;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        initScaleOptions();
        initChannelNames();

        castStatusText = (TextView) findViewById(R.id.tv_user_id);
        backLayout = (LinearLayout) findViewById(R.id.ll_device_state);
        clockText = (TextView) findViewById(R.id.tv_device_time);

        favoriteButton = (ImageButton) findViewById(R.id.ib_voideo_share);
        lineText = (TextView) findViewById(R.id.ib_voideo_line);
        bufferingLabel = (TextView) findViewById(R.id.tv_voideo_line_two);
        durationView = (TextView) findViewById(R.id.ibn_video_menu_option);
        shareButton = (ImageButton) findViewById(R.id.ibn_video_full);
        tvButton = (ImageButton) findViewById(R.id.ibn_video_tv);
        downloadButton = (ImageButton) findViewById(R.id.ibn_picture_in_picture);
        leftLayer = (LinearLayout) findViewById(R.id.ll_left_layer);
        fullscreenCheckBox = (CheckBox) findViewById(R.id.cbox_left_lock);
        loadingBar2 = (ProgressBar) findViewById(R.id.pbar_lock_video);
        collectButton = (ImageButton) findViewById(R.id.ibn_media_forward);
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
                showSpeedPopup(v.getContext());
            }
        });
        speedView = (TextView) findViewById(R.id.tv_note);
        speedView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 3 is selected before either branch, so it changes whether or not the user
                // is logged in.
                pager.setCurrentItem(3);
                // An empty user id means nobody is logged in. The login prompt is shown, full
                // screen is left and playback pauses instead of opening the note popup.
                if (AppUtils.getUserId().equals("")) {
                    showLoginDialog();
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
        progressSeekBar2 = (SeekBar) findViewById(R.id.media_progress_one);
        totalTimeText = (TextView) findViewById(R.id.time_total);
        totalTimeText2 = (TextView) findViewById(R.id.time_total_two);
        currentTimeText = (TextView) findViewById(R.id.time_current);
        currentTimeText2 = (TextView) findViewById(R.id.time_current_tow);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.verticalseekbar_light);
        // Progress runs 0 to 255, and each change goes straight to applyBrightness.
        volumeSeekBar.setMax(255);
        volumeSeekBar.setProgress(brightness);
        volumeSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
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
        fullscreenButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        fullscreenButton2.setOnClickListener(clickListener);

        favoriteButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_share).setOnClickListener(clickListener);

        lineText.setOnClickListener(clickListener);
        bufferingLabel.setOnClickListener(clickListener);
        durationView.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        tvButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        collectButton.setOnClickListener(clickListener);
        landscapeNextButton.setOnClickListener(clickListener);
        bottomBar2.setOnClickListener(clickListener);
        bottomLayout2.setOnClickListener(clickListener);
        bottomBar3.setOnClickListener(clickListener);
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
                        progressQueue.clear();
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
                            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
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
                                progressQueue.add(vx / pinchDistance);
                                if (progressQueue.size() >= 3) {
                                    float progress = 0;
                                    Float[] sFloats = new Float[progressQueue.size()];
                                    progressQueue.toArray(sFloats);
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
                                    while (progressQueue.size() > 6) {
                                        progressQueue.poll();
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
                        progressQueue.clear();
                        break;
                }
                // Every touch on the player frame is consumed, so views under it never receive
                // these events.
                return true;
            }
        });
    }
}
