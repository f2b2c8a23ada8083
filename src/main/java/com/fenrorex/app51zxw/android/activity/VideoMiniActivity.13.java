package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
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
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.fourthline.cling.model.meta.Device;

/**
 * Player screen that also handles comment actions, the settings popup and swipe gestures. The
 * listener interfaces let it receive list, comment, progress, auth, chat, player and connectivity
 * callbacks directly.
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    private int lastPlayState = 0;  //0默认  1拉伸
    private int selectedLineIndex = 0;
    boolean isSeekingActive = false;
    boolean isLongPressing;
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
    private int currentPage2;
    private float downX = 0f, downY = 0f, curX = 0f, curY = 0f, touchStartX = 0f, brightnessStart = 0f;
    private float deltaX = 0f, deltaY = 0f, dragDistance = 0f;
    private LinearLayout controlBar;
    private LinearLayout controlsLayout2;
    private Button actionButton;
    private ImageButton playButton, pauseButton, tvButton, backButton2, nextButton;
    private CheckBox lockCheckBox;
    private TextView durationText2;
    private SeekBar progressSeekBar2;
    private ChatBottomView chatBottomView;
    private VerticalSeekBar volumeSeekBar;
    int speedIndex;
    private ArrayList<CategoryEntity> commentList3;
    private int notificationId;
    private MusicService musicService;
    private ServiceConnection musicConnection;
    TXVodPlayer vodPlayer;
    String appPageUrl = "";
    private NullThrower activityCallback;
    private boolean isLoading, coverLoaded, isAutoRotate, isLocked, isCasting, isActivityPaused, cycleMode;
    private int brightness2;//暗屏标志
    private PlaybackHandler progressHandler;
    Handler uiHandler;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler;
    private Timer closeScreenTimer;
    private PopupWindow popupWindow;
    private SharedPreferences prefs;
    private SharedPreferences.Editor defaultEditor;
    private int currentPage;
    private LinearLayout bufferingLayout;
    private View linePopupView;
    private TXCloudVideoView videoView;//播放器view
    private Device castDevice;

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
            public void onSuccess(JSONObject object) {
                com.hjq.toast.ToastUtils.show(object.getString("msg"));
                // The reply list is reset to page 1 only when the chat bottom view exists. The
                // main list is refreshed in either case, and on error nothing is reloaded.
                if (chatBottomView != null) {
                    commentList3 = new ArrayList<>();
                    currentPage2 = 1;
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
                    // isAutoRotate records that a bind happened, so the unbind below runs only
                    // after a bind.
                    isAutoRotate = true;
                    coverLoaded = false;
                    isLoading = true;
                    Intent musicIntent = new Intent(getApplicationContext(), MusicService.class);
                    bindService(musicIntent, musicConnection, BIND_AUTO_CREATE);
                    uiHandler.sendEmptyMessageDelayed(3, 1000L);
                }

            } else {
                backgroundPlay.setImageResource(R.drawable.icon_play_backstage);
                backgroundPlayText.setTextColor(Color.parseColor("#ffffff"));

                if (isAutoRotate) {
                    // 解绑后台播放服务
                    try {
                        unbindService(musicConnection);
                    } catch (Exception ee) {
                    }

                    isAutoRotate = false;
                }

                if (musicService != null && musicService.b() != null) {
                    musicService.b().cancel(notificationId);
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
            vodPlayer.setRenderMode(1);
            videoView.setScaleY(1);
            videoView.setScaleX(1);
            videoView.setX(0);
            videoView.setY(0);

            controlBar.setVisibility(View.GONE);
        });
        stretchedView0.setOnClickListener(view -> {
            lastPlayState = 1;
            stretchedView0.setTextColor(Color.parseColor("#13BDFD"));
            filterView0.setTextColor(Color.parseColor("#ffffff"));

            vodPlayer.setRenderMode(0);
            videoView.setScaleY(1);
            videoView.setScaleX(1);
            videoView.setX(0);
            videoView.setY(0);

            controlBar.setVisibility(View.GONE);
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
                    if (controlsLayout2.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int totalHeight = videoView.getHeight();
                    // currentPage must be nonzero here, or the integer division throws
                    // ArithmeticException.
                    int halfHeight = totalHeight / currentPage;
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
                    currentVolume = Math.min(currentPage * currentVolumeStep, currentVolume + 1);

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
                volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 2);
                showBrightnessOverlay(volumeSeekBar.getProgress());
            } else {
                float distantce = deltaY;
                if (distantce < 0) {
                    float absDistance = Math.abs(distantce);
                    // 向上滑动
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 2);
                    showBrightnessOverlay(volumeSeekBar.getProgress());
                }
            }
        }
    }
}
