/*
 * Plays a course's videos full-screen in landscape for a guest user, with a seek bar, previous and
 * next buttons and a pop-up chapter list. onCreate builds the views and registers for surface
 * events; once the surface exists, loadCourseData fetches and parses the course on a worker
 * thread, then on the UI thread stores videoList, builds the menu and calls playCurrent.
 * playCurrent checks the URL, replaces the MediaPlayer and prepares it asynchronously, and
 * onPrepared starts playback and the one-second progress tick. currentIndex is shared by the menu,
 * the buttons and onCompletion, while playerReady gates every player call that needs a prepared
 * player. Entries past index 7 are treated as restricted and open a dialog instead of playing.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.net.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.VideoUrlValidator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Registers itself as the surface, player, seek bar and click listener, so every callback below
 * works on the same fields; the MediaPlayer is replaced on each track change while these listeners
 * stay the same.
 */
public class TouristVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {


    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    private SeekBar progressSeekBar;
    private TextView timeText;
    private ImageButton playButton;

    private View controlBar;
    private RelativeLayout titleBar;
    private TextView titleText;

    private TextView deviceTimeText;
    /**
     * True only from onPrepared until releasePlayer or onError; togglePlayback, seeking and
     * onResume check it before touching the player.
     */
    private boolean playerReady = false;
    /**
     * Set while the user drags the seek bar so the one-second tick does not move the thumb under
     * the finger.
     */
    private boolean seeking = false;
    /**
     * Last size reported by onVideoSizeChanged; zero means no size is known yet and
     * adjustVideoSize returns early.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private Handler progressHandler;

    private String courseId = "";
    private PopupWindow menuPopup;
    private View menuView;
    /**
     * Null until loadCourseData finishes; it is only assigned on the UI thread.
     */
    private List<ArticleEntity> videoList;
    private OnlineVideoAdapter videoAdapter;
    /**
     * Index into videoList of the entry playing or being prepared; the menu, previous and next
     * buttons and onCompletion all move it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_tourist_video_player);

        // 设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // 设置全屏模式
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Sent as the request parameter and used in every video URL built in loadCourseData.
        courseId = getIntent().getStringExtra("courseId");

        // 初始化UI组件
        initViews();

        // 显示加载进度
        progressBar.setVisibility(View.VISIBLE);

        // 初始化SurfaceView
        initSurface();

        // 进度更新Handler
        startProgressUpdates();
    }

    // 进度更新方法
    private void startProgressUpdates() {
        // The Handler is built on the main thread, so its messages are handled there and may
        // update views directly. Each message schedules the next one 1000 ms later, so a single
        // send from onPrepared starts a loop that ticks until onDestroy removes the pending
        // messages.
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // While the player is paused or not prepared, the tick skips the update but still
                // reschedules itself.
                if (playerReady && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying() && !seeking) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();

                        // The seek bar's range is in milliseconds; for example, position 65000 of
                        // 180000 sets progress 65000 and max 180000 and shows "01:05/03:00".
                        progressSeekBar.setProgress(currentPosition);
                        progressSeekBar.setMax(duration);

                        // 更新时间文本
                        String currentTime = formatTime(currentPosition);
                        String totalTime = formatTime(duration);
                        timeText.setText(currentTime + "/" + totalTime);
                    }
                }
                progressHandler.sendEmptyMessageDelayed(0, 1000);
                return true;
            }
        });
    }

    // 切换控制栏显示/隐藏
    private void toggleControls() {
        // Visible bars are hidden at once. Hidden bars are shown and scheduled to hide after 3000
        // ms.
        if (controlBar.getVisibility() == View.VISIBLE) {
            controlBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
        } else {
            controlBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);

            // 3秒后自动隐藏控制栏
            surfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs when the delay ends, so the bars stay on screen if playback
                    // is paused by then.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        controlBar.setVisibility(View.GONE);
                        titleBar.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        }
    }


    // 播放/暂停切换
    private void togglePlayback() {
        // Does nothing until the player is prepared; the icon set afterwards shows the action the
        // next press will take.
        if (playerReady) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.player_icon_play); // 播放图标
            } else {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.player_icon_pause); // 暂停图标
            }
        }
    }

    /**
     * Inflates the menu only once, so a later call keeps the first adapter and the list it was
     * given. It must run after videoList is assigned.
     */
    private void initMenu() {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (menuView == null) {
            menuView = inflater.inflate(R.layout.view_tourist_listview, null);
            ListView lv = menuView.findViewById(R.id.lv_template);
            videoAdapter = new OnlineVideoAdapter(this, videoList);
            lv.setAdapter(videoAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 to 7 play. Any later entry pauses playback and offers the guest
                    // prompt instead, using the same boundary that marks entries with cover "2" in
                    // loadCourseData.
                    if (position > 7) {
                        progressBar.setVisibility(View.GONE);
                        // 暂停播放
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(TouristVideoActivity.this, R.style.CustomAlertDialog);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您当前处于游客模式，仅能使用部分功能。同意《隐私政策》后，可使用全部功能，并使用购买的付费内容。");
                        builder.setIcon(R.drawable.info_blue);
                        builder.setPositiveButton("跳转同意隐私政策界面", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent result = new Intent();
                                // Result code 800 goes back to the caller. The popup is dismissed
                                // before finish so it is not left attached to a closing window.
                                setResult(800,result);
                                menuPopup.dismiss();
                                finish();
                            }
                        });
                        // Only closes the dialog, so playback stays paused and the menu stays
                        // open.
                        builder.setNegativeButton("保留游客模式", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        // 创建并显示对话框
                        builder.show();
                        // Returning here skips menuPopup.dismiss(), so the menu stays open behind
                        // the dialog. currentIndex still points to the entry that was playing.
                        return;
                    } else {
                        // A permitted entry becomes current and starts loading, then the menu
                        // closes.
                        currentIndex = position;
                        playCurrent();
                    }
                    menuPopup.dismiss();
                }
            });
        }
    }

    // 初始化UI组件
    private void initViews() {
        surfaceView = findViewById(R.id.surfaceView);

        progressBar = findViewById(R.id.progressBar);

        // 获取进度SeekBar
        progressSeekBar = findViewById(R.id.media_progress);

        // 获取时间文本视图
        timeText = findViewById(R.id.time_text);

        // 播放/暂停按钮
        playButton = findViewById(R.id.bt_play);

        controlBar = findViewById(R.id.controlbar);
        ImageButton ibnMediaForward = findViewById(R.id.ibn_media_forward);
        ImageButton ibnMediaNext = findViewById(R.id.ibn_media_next);
        titleBar = findViewById(R.id.rl_voideo_title);
        titleText = findViewById(R.id.tv_title);

        // Set once at creation and not refreshed afterwards.
        deviceTimeText = findViewById(R.id.tv_device_time);
        deviceTimeText.setText(getCurrentTimeString());

        // 设置点击监听
        playButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);


        // 返回按钮
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title text doubles as the back control and closes the player.
                finish();
            }
        });

        ibnMediaForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back one entry, or only shows a toast at the first entry.
                if (currentIndex > 0) {
                    currentIndex--;
                    progressBar.setVisibility(View.VISIBLE);
                    playCurrent();
                } else {
                    com.hjq.toast.ToastUtils.show("这是第一视频了");
                }
            }
        });

        ibnMediaNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers presses made before the course list has loaded; at the
                // last entry it only shows a toast.
                if (videoList != null && videoList.size() > currentIndex + 1) {
                    currentIndex++;
                    progressBar.setVisibility(View.VISIBLE);
                    playCurrent();
                } else {
                    com.hjq.toast.ToastUtils.show("这是最后一个视频了");
                }
            }
        });

        // showMenu does nothing until initMenu has built menuView, so before loading finishes the
        // press only hides the bars.
        findViewById(R.id.ibn_video_menu_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏控制栏并显示菜单
                controlBar.setVisibility(View.GONE);
                titleBar.setVisibility(View.GONE);
                showMenu();
            }
        });
    }

    /**
     * Requires videoList to be set and currentIndex to be in range. The URL check reports back
     * through onError or onSuccess. Both switch to the UI thread with runOnUiThread, whatever
     * thread delivers the result.
     */
    private void playCurrent() {
        if(videoList.isEmpty()){
            com.hjq.toast.ToastUtils.show("没有可播放的视频");
        }else{
            progressBar.setVisibility(View.VISIBLE);
            String url = videoList.get(currentIndex).getSource();

            VideoUrlValidator.checkVideoUrl(url, new TouristExitHandler(TouristVideoActivity.this) {
                @Override
                public void onError(String errorMsg) {
                    // 切换到UI线程处理错误
                    runOnUiThread(() -> {

                        // A failed check hides the spinner, pauses any current player and shows
                        // the guest prompt.
                        progressBar.setVisibility(View.GONE);
                        // 暂停播放
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(TouristVideoActivity.this, R.style.CustomAlertDialog);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您当前处于游客模式，仅能使用部分功能。同意《隐私政策》后，可使用全部功能，并使用购买的付费内容。");
                        builder.setIcon(R.drawable.info_blue);
                        builder.setPositiveButton("跳转同意隐私政策界面",new ExitDialogListener(this));
                        builder.setNegativeButton("保留游客模式",new DismissClickListener(this));
                        // 创建并显示对话框
                        builder.show();
                    });
                }

                @Override
                public void onSuccess() {
                    // 切换到UI线程更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Releasing first leaves only one player drawing to the surface
                                // and resets playerReady, so the controls stay inert until the new
                                // player is prepared.
                                releasePlayer(); // 清理旧实例
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(TouristVideoActivity.this, Uri.parse(url));
                                mediaPlayer.setDisplay(surfaceHolder);
                                mediaPlayer.setOnPreparedListener(TouristVideoActivity.this);
                                mediaPlayer.setOnErrorListener(TouristVideoActivity.this);
                                mediaPlayer.setOnCompletionListener(TouristVideoActivity.this);
                                mediaPlayer.setOnBufferingUpdateListener(TouristVideoActivity.this);
                                // prepareAsync returns at once; playback starts later in
                                // onPrepared, which is why the prepared and error listeners are
                                // set before this call.
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setScreenOnWhilePlaying(true);
                                mediaPlayer.setOnVideoSizeChangedListener(TouristVideoActivity.this);
                                mediaPlayer.setVideoScalingMode(1);
                            } catch (IOException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    // 播放完成时回调，自动播放下一个
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Moves on to the next entry automatically. At the last entry it shows a toast and the
        // player stays at the end.
        if (videoList.size() > currentIndex + 1) {
            currentIndex++;
            playCurrent();
        } else {
            com.hjq.toast.ToastUtils.show("没有可播放的视频");
        }
    }

    /**
     * 显示菜单
     */
    private void showMenu() {
        // Scrolls the list to the current entry and builds a new popup on each call. The popup is
        // 400 dp wide and full height. Because it is focusable and has a background, a touch
        // outside it dismisses it.
        if (menuView != null) {
            ListView lv = menuView.findViewById(R.id.lv_template);
            lv.setSelection(currentIndex);
            // 创建 PopupWindow 实例
            menuPopup = new PopupWindow(menuView, dpToPx(this,400), ViewGroup.LayoutParams.MATCH_PARENT, true);
            menuPopup.setTouchable(true);  // true 可点击
            menuPopup.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.bg_video_lines)
            );
            // 显示菜单（右下角）
            menuPopup.showAtLocation(
                    (View) findViewById(R.id.ibn_video_menu_option),
                    Gravity.BOTTOM | Gravity.RIGHT,
                    0, 0
            );
        }

    }

    // 释放播放器
    private void releasePlayer() {
        // Stops and releases the player, then drops the reference. playerReady is cleared even
        // when no player exists.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playerReady = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a playing player. onResume restarts it later.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts any prepared player on return, including one the user had paused before
        // leaving.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && playerReady) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all messages ends the progress tick loop started in onPrepared.
        super.onDestroy();
        releasePlayer();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    // 初始化SurfaceView
    private void initSurface() {
        surfaceHolder = surfaceView.getHolder();
        // With this callback in place, surfaceCreated triggers the course load.
        surfaceHolder.addCallback(this);
    }

    // Surface创建完成
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Loading waits for the surface so setDisplay gets a live holder. This runs each time the
        // surface is created, so after surfaceDestroyed releases the player the list is fetched
        // again and the entry at currentIndex restarts.
        loadCourseData();
    }

    // Surface尺寸变化
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reattaches the current player whenever the surface changes size or format.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    // Surface销毁
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
    }

    // MediaPlayer准备完成
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marks the player usable, swaps the spinner for the bars, shows the entry's subtitle2 as
        // the title and starts playback. It then sends the first tick of the progress loop.
        playerReady = true;
        progressBar.setVisibility(View.GONE);
        controlBar.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        // 设置视频缩放模式
        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        titleText.setText(videoList.get(currentIndex).getSubtitle2());
        mp.start();
        playButton.setImageResource(R.drawable.player_icon_pause); // 设置暂停图标
        // 启动进度更新
        progressHandler.sendEmptyMessage(0);
    }

    // 调整视频尺寸以适应屏幕
    private void adjustVideoSize() {
        // Fits the surface inside the screen and keeps the video's aspect ratio. For example, a
        // 1920x1080 video (ratio 1.78) on a 2340x1080 screen (ratio 2.17) takes the else branch:
        // height 1080, width (int)(1080 × 1.78) = 1920.
        if (mediaPlayer == null || videoWidth == 0 || videoHeight == 0) return;

        // 获取屏幕尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // 计算视频宽高比
        float videoRatio = (float) videoWidth / videoHeight;
        float screenRatio = (float) screenWidth / screenHeight;

        // 设置SurfaceView尺寸
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();

        // A wider video fills the width and gets height = width / ratio; otherwise it fills the
        // height and gets width = height × ratio.
        if (videoRatio > screenRatio) {
            // 视频比屏幕更宽
            params.width = screenWidth;
            params.height = (int) (screenWidth / videoRatio);
        } else {
            // 视频比屏幕更高
            params.height = screenHeight;
            params.width = (int) (screenHeight * videoRatio);
        }

        surfaceView.setLayoutParams(params);
    }

    // 进度条拖动事件
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags by the user while the player is prepared update the label. It shows the
        // dragged position, not the playing one, until the seek is applied on release.
        if (fromUser && playerReady) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            // 更新时间显示
            String currentTime = formatTime(progress);
            timeText.setText(currentTime + "/" + formatTime(duration));
        }
    }

    // 开始拖动进度条
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Stops the tick from overwriting the thumb while it is dragged.
        seeking = true;
    }

    // 停止拖动进度条
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (playerReady) {
            // The seek happens once, when the finger lifts, to the last dragged position in
            // milliseconds; seeking is then cleared so the tick resumes.
            mediaPlayer.seekTo(bar.getProgress());
        }
        seeking = false;
    }

    // 格式化时间显示
    private String formatTime(int milliseconds) {
        // Minutes are not capped at 60. For example, 125000 ms gives 2 min and 125 − 120 = 5 s,
        // "02:05"; 3725000 ms gives "62:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                TimeUnit.MINUTES.toSeconds(minutes);

        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    // 播放/暂停按钮与画面点击
    @Override
    public void onClick(View v) {
        // Only the play button and the video surface are registered with this listener.
        if (v == playButton) {
            togglePlayback();
        } else if (v == surfaceView) {
            toggleControls();
        }
    }

    // 缓冲进度更新
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Converts the buffered percent into the seek bar's millisecond range. For example, 40
        // percent of max 180000 gives a secondary progress of 72000.
        progressSeekBar.setSecondaryProgress((int) Math.ceil(percent / 100f * progressSeekBar.getMax()));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true keeps the player from also calling onCompletion, so an error does not
        // advance to the next entry. The spinner is hidden and the controls become inert.
        playerReady = false;
        progressBar.setVisibility(View.GONE);
        return true; // 返回true表示已处理错误
    }

    // 视频尺寸变化
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stores the size, then resizes the surface to match.
        videoWidth = width;
        videoHeight = height;
        adjustVideoSize();
    }

    // 获取当前时间字符串
    private String getCurrentTimeString() {
        // 获取当前的时间（包括日期和时间）
        long currentTimeMillis = System.currentTimeMillis();

        // 创建一个SimpleDateFormat对象来格式化时间
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        // 使用SimpleDateFormat对象将时间格式化
        String formattedTime = sdf.format(new Date(currentTimeMillis));
        // Hours and minutes in 24-hour form, such as 14:07.
        return formattedTime;
    }

    /**
     * 加载课程视频列表
     */
    private void loadCourseData() {
        // The network check runs on the calling thread; without a connection only a toast is
        // shown. The outer catch covers only starting the worker.
        try {
            // 检查网络是否可用
            if (AppUtils.isNetworkConnected(this)) {
                // The request and parsing run off the main thread; only the final handoff goes
                // back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 接口地址
                        String url = "https://api.example/course2020.asp";

                        // 构造HTTP请求
                        String result = ApiClient.postPair(url, "courseId", courseId);

                        // A null response ends the worker without a message, and the spinner stays
                        // visible.
                        if (result != null) {
                            String rax = JsonUtils.getSucceedStatus(result);
                            // A new list is filled on this worker thread and handed to the UI
                            // thread only once it is complete.
                            final List<ArticleEntity> loadedList = new ArrayList<ArticleEntity>();
                            // 1 表示返回成功状态
                            if ("1".equals(rax)) {
                                try {
                                    // 解析list数组
                                    JSONObject array_obj = JsonUtils.getDataObject(result, "list", -1);

                                    // The "length" field of the object fetched with index −1 gives
                                    // the chapter count. Each chapter's Item array is read the
                                    // same way for its item count, so entries are added in chapter
                                    // order and then item order.
                                    int length = array_obj.getInt("length");
                                    for (int i = 0; i < length; i++) {
                                        JSONObject obj = JsonUtils.getDataObject(result, "list", i);

                                        int len = JsonUtils.getObjectArrayItem(obj, "Item", -1).getInt("length");

                                        for (int j = 0; j < len; j++) {
                                            JSONObject _obj = JsonUtils.getObjectArrayItem(obj, "Item", j);
                                            ArticleEntity entity = new ArticleEntity();
                                            // Each item's fields are stored in ArticleEntity
                                            // setters whose names differ from the data they hold,
                                            // as the inline notes show.
                                            entity.setTitle(obj.getString("chapterTitle"));
                                            entity.setSubtitle(_obj.getString("itemTitle"));
                                            // 附属-课件ID
                                            entity.setAuthor(_obj.getString("itemId"));
                                            // 课件类型
                                            entity.setCover(_obj.getString("itemType"));
                                            // 售价
                                            entity.setPrice(_obj.getString("itemPrice"));
                                            // 课件分值
                                            entity.setSummary(_obj.getString("itemFz"));

                                            entity.setSerialNumber(_obj.getInt("itemXh"));
                                            // The path uses 1-based positions. For example,
                                            // chapter i=0 and item j=2 give a file ending in
                                            // <courseId>/1-3.mp4.
                                            entity.setSource("https://video.example/bclass/" + courseId + "/" + (i + 1) + "-" + (j + 1) + ".mp4");
                                            loadedList.add(entity);
                                        }
                                    }
                                    // 游客模式下第8个之后的视频标记为受限
                                    for (int i = 0; i < loadedList.size(); i++) {
                                        ArticleEntity entity = loadedList.get(i);
                                        // Every entry from the ninth (index 8) onward gets cover
                                        // "2", overwriting its item type. The menu click uses the
                                        // same index-7 boundary.
                                        if (i > 7) {
                                            entity.setCover("2");
                                        }

                                    }

                                    // 更新UI（必须在主线程）
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list is published, the menu is built and the
                                            // first entry is played in that order, because
                                            // initMenu and playCurrent both read videoList.
                                            videoList = loadedList;
                                            initMenu();
                                            playCurrent();
                                        }
                                    });
                                } catch (Exception ex) {
                                    // On a parse error a toast shows the exception message, and
                                    // videoList is left as it was.
                                    com.hjq.toast.ToastUtils.show("解析课程信息失败!" + ex.getMessage());
                                }

                            } else {
                                // Any status other than "1" only shows a toast.
                                com.hjq.toast.ToastUtils.show("获取课程信息失败!");
                            }
                        }
                    }
                }).start();
            } else {
                // Without a network connection, nothing is loaded and the spinner stays.
                com.hjq.toast.ToastUtils.show("请开启网络连接!");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rounds by adding 0.5 before truncating. For example, 400 dp at density 2.75 gives 1100 +
     * 0.5, which becomes 1100 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
