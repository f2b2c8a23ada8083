package com.fenrorex.app51zxw.android.activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.hjq.toast.ToastUtils;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Video lesson screen. It owns the VOD player and its gestures, the settings popup, the comment
 * and reply lists, background play through MusicService, and following a course in the local
 * database.
 */
public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, TextCallback, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private SqliteStore dbHelper;
    private boolean albumArtShown;
    private LinearLayout backgroundLayout;
    private boolean isBackgroundRequested;
    private float prevX;
    private float prevY;
    private float stepY;
    private CourseEntity courseInfo;
    private int brightnessValue;
    private TeacherInfo instructorInfo;
    private float touchStartX;
    private float touchStartY;
    private SharedPreferences prefs;
    private float curX;
    private SharedPreferences.Editor prefsEditor;
    private PopupWindow settingsPopup;
    private float curY;
    private View menuView;
    private float deltaX;
    private float deltaY;
    private int renderMode;
    private int brightnessStep;
    private ImageButton playButton;
    private ImageButton fullPlayButton;
    private ImageButton fullscreenButton;
    private Button actionButton;
    private ArrayList<CategoryEntity> commentList;
    private LinearLayout contentLayout;
    private XListView commentListView;
    private boolean isCasting;
    private ChatBottomView chatView;
    private TextView speedView;
    private TextView timeText;
    private TextView chapterText;
    private CommentAdapter commentAdapter;
    private IWXAPI wxApi;
    private ImageButton tvButton;
    private int maxVolume;
    private TextView currentTimeText;
    private LinearLayout controlBar2;
    private TextView totalTimeText;
    private Timer closeScreenTimer;
    private TextView bottomHintText;
    private CheckBox fullscreenCheckBox;
    private MessageHandler progressHandler;
    private MusicService musicService;
    private View bottomLeftView;
    private LinearLayout bottomBar = null;
    private SeekBar progressSeekBar = null;
    private SeekBar fullProgressSeekBar = null;
    /**
     * Every player starts idle. isPrepared stays false until the player reports it is ready.
     */
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    private boolean isPrepared = false;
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
    private String atUserId = "";
    /**
     * Comment pages are 1-based. Every list reset sets this back to 1.
     */
    private int commentPage = 1;
    /**
     * Index into the seven speed entries of the settings popup, so it must stay within 0..6.
     */
    int rateIndex = 1;
    /**
     * Index into the four screen-off entries: 0 never, 1 now, 2 after 30 minutes, 3 after 60
     * minutes.
     */
    private int closeScreenIndex = 0;
    private String lastUrl = "";
    private boolean backgroundPlayEnabled = false;
    private boolean isNotificationShown = false;
    private int notificationId = 5;
    private float brightnessStart;
    private long lastClickTime;
    int seekStartTime;
    int seekTargetTime;
    private int gestureMode;
    boolean gestureActive;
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
                vodPlayer.setRenderMode(1);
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
                vodPlayer.setRenderMode(0);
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
                    switchCircuit(index);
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

                long result = dbHelper.insert("focus_on_msg", "1", values);
                // Only a positive insert result counts as success. The hint disappears after 1500
                // ms.
                if (result > 0) {
                    bottomHintText.setVisibility(View.VISIBLE);
                    bottomHintText.setText("已添加至\n用户中心->我的关注");
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomHintText.setVisibility(View.GONE);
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
        ApiClient.getInstance().post("https://webapi.course.example/Remark/DelUserRemark", paramsMap, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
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
                    if (!fullscreenCheckBox.isChecked()) {
                        if (gestureMode == 0) {
                            // Vertical needs some Y change since the last release and more Y than
                            // X overall. If both totals are equal, the mode stays 0.
                            if (Math.abs(stepY) > 0 && (Math.abs(deltaY) > Math.abs(deltaX))) {
                                gestureMode = 2;
                                // Y grows downward, so stepY > 0 means the finger moved down.
                                adjustByGesture(stepY > 0);
                            } else if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                gestureMode = 1;
                                updateSeekProgress();
                            }
                        } else if (gestureMode == 1) {
                            updateSeekProgress();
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
        // Replies start from an empty list at page 1. Their adapter replaces the main comment
        // adapter on commentListView.
        commentList = new ArrayList<>();
        commentPage = 1;
        bottomLeftView.findViewById(R.id.ll_comment_replay).setVisibility(View.VISIBLE);
        bottomLeftView.findViewById(R.id.iv_replay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLeftView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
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
        commentListView.setAdapter(commentAdapter);
        // Pull-to-refresh is off for replies. Only loading more moves the page forward, and
        // refresh does nothing.
        commentListView.setPullRefreshEnable(false);
        loadReplies();
        commentListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onLoadMore() {
                commentPage++;
                loadReplies();
            }

            @Override
            public void onRefresh() {
            }
        });
        chatView = (ChatBottomView) bottomLeftView.findViewById(R.id.replay_bottom_view);
        chatView.setChatBottomListener(this);
        chatView.setAtUserId(userId);
        // The reply box is set up with the instructor's user id and the id being replied to.
        chatView.setUserId(instructorInfo.getUserId());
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
}
