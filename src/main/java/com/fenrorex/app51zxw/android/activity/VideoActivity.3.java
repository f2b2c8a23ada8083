package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import cast.dlna.control.ClingController;
import cast.dlna.control.ClingManager;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.fourthline.cling.model.meta.Device;

public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, TextCallback,
        ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener,
        OrientationHelper.ConnectivityListener {
    private NullThrower loadingView;
    private SqliteStore dbHelper;
    private boolean isBackgroundRequested;
    private float prevX;
    private ImagePopup orientationHelper;
    private Device castDevice;
    private TextView titleText;//标题
    private TextView landscapeSubtitle;
    private int flag;
    private float brightnessStart;
    private SharedPreferences prefs;
    private boolean isDragging;
    private ImageButton backButton;//返回按钮
    private String courseId;
    private LinearLayout bottomBar;
    private LinearLayout topBar;
    private LinearLayout sideBar;
    private FrameLayout videoContainer;
    private RelativeLayout playerFrame;
    private OrientationHelper mediaHelper;
    private ImageButton playButton;//播放按钮
    private File cacheFile;
    private LinearLayout bottomBar2;
    private ImageButton fullPlayButton;
    private VideoCacheThread downloadTask;
    private LinearLayout bottomBar3;
    private ImageButton fullscreenButton;
    private LinearLayout bottomLayout;
    private Button actionButton;
    private ImageButton fullscreenButton2;
    private ChatBottomView bottomChatView;
    private boolean isCasting;
    private ChatBottomView chatView;
    private TextView currentTimeText;
    private Tencent tencent;
    private CommentAdapter articleAdapter;
    private IWXAPI wxApi;
    private ImageButton favoriteButton;
    private IWBAPI weiboApi;
    private ImageButton shareButton;
    private TextView chatNoticeText;
    private ImageButton tvButton;//投屏按钮
    private int maxVolume;
    private ImageButton downloadButton;
    private LinearLayout backLayout;
    private TextView durationView;
    private LinearLayout controlBar2;
    private TextView clockText;
    private LinearLayout loading;
    private TextView lineText;
    private TextView hintText;
    private LinearLayout leftLayer;
    private CheckBox fullscreenCheckBox;
    private ProgressBar loadingBar2;
    private ImageButton collectButton;
    private MusicService musicService;
    private ImageButton landscapeNextButton;
    int minSeekIndex = -10;
    int maxSeekIndex = -10;
    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    private boolean isAutoPlay = true;
    private String itemId = null;
    public float pendingSeekPos = 0;
    private int bufferCount = 0;
    private String courseKey = null;
    private boolean isReplay = false;
    private boolean isPlayPause = false;
    private boolean bufferingFlag = false;
    private boolean isDefaultRange = false;
    private int groupIndex = 0;
    private int itemIndex = 0;
    private int circuitMode = 0;
    private int brightness = 0;
    private String atUserIdOne = "";
    private String atUserId = "";
    private boolean isShowingTip = false;
    private boolean isNotificationShown = false;
    private int notificationId = 5;//底部栏通知id
    private ClingController castController = new ClingController();//dlan投屏管理
    private boolean autoPlayEnabled = true;
    private boolean isPaused = false;
    private float touchX;
    private float touchY;
    private long lastClickTime;
    private Handler uiHandler2;
    private Handler dataHandler;
    private int maxVolume2;
    private int currentVolume2;
    private IUiListener qqListener;

    private void init() {
        brightness = AppUtils.getScreenBrightness(this);
        initHelpers();
        initFragmentManager();
        readIntentExtras();
        initHandler();
        initViews();
        initDirectoryTabs();
        initViews2();
        loadCourseInfo();
        loadArticles();
        // 屏幕宽大于高时按横屏布局初始化
        boolean isWideScreen = (getResources().getDisplayMetrics().widthPixels * 1.0f / getResources().getDisplayMetrics().heightPixels) > 1.0f;
        if (isWideScreen) {
            this.enterFullScreen();
            isAutoPlay = false;
            backButton.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            landscapeNextButton.setVisibility(View.VISIBLE);
            leftLayer.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            fullscreenButton2.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            landscapeSubtitle.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
            landscapeNextButton.setVisibility(View.GONE);
            leftLayer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        vodPlayer.setRenderMode(1);
        File file = new File("/mnt/sdcard", "Universal Image Loader @#&=+-_.,!()~'%20.png");
        if (!file.exists()) {
            copyPlaceholderImage(file);
        }
        if (minSeekIndex == -10) {
            minSeekIndex = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        }
        circuitMode = prefs.getInt("switchingCircuit", 0);
        mediaHelper = new OrientationHelper(this);
        mediaHelper.setConnectivityListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();
            if (isTouchAboveView(view, event)) {
                if (chatView != null) {
                    chatView.hideSoftInput();
                    atUserId = chatView.getAtUserId();
                } else {
                    atUserId = "";
                }
                if (bottomChatView != null) {
                    bottomChatView.hideSoftInput();
                    atUserIdOne = "";
                } else {
                    if (view.getWindowToken() != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e("ImageOriginPager-error", "未知错误！");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("ImageOriginPager-error", "未知错误！");
            return false;
        }
    }

    public void loginQQ() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        if (!tencent.isSessionValid()) {
            tencent.login(this, "get_simple_userinfo", qqListener);
        }
    }

    public void loginWb() {
        boolean isWbInstalled = WBAPIFactory.createWBAPI(this).isWBAppInstalled();
        if (!isWbInstalled) {
            com.hjq.toast.ToastUtils.show("请先安装微博");
            return;
        }
        weiboApi = WBAPIFactory.createWBAPI(this);
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.courses.example/login/newlogin/wbcallback", "");
        weiboApi.registerApp(this, authInfo);
        weiboApi.authorize(this);
    }

    public void loginWx() {
        if (!AppUtils.isWeixinInstalled(this)) {
            com.hjq.toast.ToastUtils.show("请安装微信");
            return;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login_one_key_video";
        wxApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111) {
            for (Device device : ClingManager.getInstance(this).getDevices()) {
                if (device.getDetails().getFriendlyName().equals(data.getStringExtra("device"))) {
                    isCasting = true;
                    tvButton.setImageResource(R.drawable.tv_close_btn);
                    castDevice = device;
                    castController.connect(castDevice, ClingManager.getInstance(this).getControlPoint());
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
        // QQ 登录回调
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        } else if (requestCode == 32973) {
            if (this.weiboApi != null) {
                this.weiboApi.authorizeCallback(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onComplete(Oauth2AccessToken oauth2AccessToken) {
        if (oauth2AccessToken != null && oauth2AccessToken.getUid() != null) {
            loginByOpenId(oauth2AccessToken.getUid(), "3");
        } else {
            com.hjq.toast.ToastUtils.show("微博登录失败，请重试");
        }

    }


    @Override
    public void onError(com.sina.weibo.sdk.common.UiError uiError) {
        if (!isShowingTip) {
            isShowingTip = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginWb();
                }
            }, 500);
        } else {
            com.hjq.toast.ToastUtils.show("微博登录失败，请重试");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        int screenWidthDp = getResources().getConfiguration().orientation;
        if (screenWidthDp == 2) {
            boolean isIntel = AppUtils.isIntelOrAmdCpu();
            if (isIntel && !AppUtils.getUserId().equals("")) {
                isDragging = true;
                showFloatingTip();
            }
            setSecureFlag();
            dismissPopup();
            isAutoPlay = false;
            if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
                fullPlayButton.setImageResource(R.drawable.player_icon_pause);
            } else {
                fullPlayButton.setImageResource(R.drawable.player_icon_play);
            }
            toggleRenderMode();
            backButton.setVisibility(View.GONE);
            fullscreenButton2.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 26) {
                VideoActivity activity = this;
                if (activity.isInPictureInPictureMode()) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
            sideBar.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            clockText.setText(formatCurrentTime());
            lineText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            tvButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            collectButton.setVisibility(View.VISIBLE);
            landscapeNextButton.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (getResources().getConfiguration().orientation == 1) {
            isDragging = false;
            dismissPopup();
            clearSecureFlag();
            isAutoPlay = true;
            controlBar2.performClick();
            fullscreenCheckBox.setChecked(false);
            if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.player_icon_pause);
            } else {
                playButton.setImageResource(R.drawable.player_icon_play);
            }
            backButton.setVisibility(View.VISIBLE);
            fullscreenButton2.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            landscapeSubtitle.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            leftLayer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            lineText.setVisibility(View.VISIBLE);
            tvButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
            landscapeNextButton.setVisibility(View.GONE);
            loadingBar2.setVisibility(View.GONE);
            vodPlayer.setRenderMode(1);
            orientationHelper.hidePopup();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(16);
            if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode()) {
                videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                if (isWideScreen()) {
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
                    playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, 400)));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(this, 400)));
                } else {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = vodPlayer.getWidth();
                    int height = vodPlayer.getHeight();
                    int screenWidth = metrics.widthPixels;
                    int videoHeight = screenWidth * 9 / 16;
                    // 如果获取到了实际视频尺寸，用实际比例算高度
                    if (width > 0 && height > 0) {
                        videoHeight = screenWidth * height / width;  // 保持比例
                    }
                    // 设置matchParent宽度 + 计算出的高度
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, videoHeight));
                    playerFrame.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, videoHeight));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight));
                }
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                boolean isWide = (metrics.widthPixels * 1.0f / metrics.heightPixels) > 1.0f;
                if (isWide) {
                    int heightDp = dpToPx2(this, metrics.heightPixels / 2);
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this, heightDp)));
                    playerFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, heightDp)));
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    vodPlayer.setRenderMode(1);
                }
            }
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.fenrorex.app51zxw.R.layout.activity_video);
        App.getInstance();
        App app = App.getInstance();
        app.pushActivity(this);
        init();
        resetPlayerTimer();
        IntentFilter filter = new IntentFilter("pay_ok");
        filter.addAction("close");
        filter.addAction("play");
        filter.addAction("forward");
        registerReceiver(controlReceiver, filter);
        autoPlayEnabled = prefs.getBoolean("autoPlayOpen", true);
    }

    @Override
    protected void onDestroy() {
        if (musicService != null && musicService.getNotificationManager() != null) {
            musicService.getNotificationManager().cancel(notificationId);      //控制栏结束播放
        }
        if (mediaHelper != null) {
            mediaHelper.release();
        }
        super.onDestroy();
        if (vodPlayer != null) {
            vodPlayer.stopPlay(false);
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
        try {
            dismissPopup();
            if (isCasting) {
                castController.stop();
            }
            if (loadingView != null) {
                loadingView.abort();
            } else if (minSeekIndex == -10 && maxSeekIndex != -10) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(controlReceiver);//销毁广播
        if (isNotificationShown) {
            unbindService(musicConnection);
            isNotificationShown = false;
        }
        AppUtils.sharedConfig = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Configuration configuration = this.getResources().getConfiguration();
            if (configuration.orientation == 2) {
                fullscreenCheckBox.setChecked(false);
                this.exitFullScreen();
                return false;
            } else {
                //返回上一页
                App.getInstance();
                if (App.getMessageList().size() > 0) {
                    App.getInstance();
                    List<Map<String, String>> mapList = App.getMessageList();
                    App.getInstance();
                    Map<String, String> map = mapList.get(App.getMessageList().size() - 1);
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("isFromVideoActivity", true);
                    intent.putExtra("courseId", map.get("courseId"));
                    intent.putExtra("itemId", map.get("itemId"));
                    App.getInstance();
                    List<Map<String, String>> mapList2 = App.getMessageList();
                    App.getInstance();
                    mapList2.remove(App.getMessageList().size() - 1);
                    startActivity(intent);
                    return false;
                }
                isPaused = true;
                vodPlayer.pause();
                if (isCasting) {
                    castController.stop();
                }
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                dbHelper.close();
                if (downloadTask != null) {
                    if (!downloadTask.isInterrupted()) {
                        downloadTask.setRunning(true);
                        downloadTask.interrupt(); // 中断当前任务
                    }
                    downloadTask.closeStreams();

                    downloadTask = null;
                }
                dataHandler.sendEmptyMessage(6);
                App.getInstance().finishActivity(this);

                if (isNotificationShown) {//停止播放关闭通知栏
                    if (musicService != null && musicService.getNotificationManager() != null) {
                        musicService.getNotificationManager().cancel(notificationId);//控制栏结束播放
                        musicService.getNotificationManager().cancelAll();
                    }
                    unbindService(musicConnection);
                    isNotificationShown = false;
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isCasting) {
                currentVolume2 = Math.min(maxVolume * maxVolume2, currentVolume2 + 5);
                castController.setVolume(currentVolume2);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isCasting) {
                currentVolume2 = Math.max(0, currentVolume2 - 5);
                castController.setVolume(currentVolume2);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
        isBackgroundRequested = true;
        boolean isPlaying = txVodPlayer.isPlaying();
        if (!isPlaying && !isCasting && !bufferingFlag) {
            uiHandler.removeMessages(1);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        String code = intent.getStringExtra("wxcode");
        if (code != null && AppUtils.getCurrentUser() == null) {
            final KProgressHUD progressHud = KProgressHUD.create(this);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressHud.setLabel("正在提交,请稍后...");
            progressHud.setCancellable(false);
            progressHud.setAnimationSpeed(2);
            progressHud.setDimAmount(0.5f);
            if (!isFinishing()) {
                progressHud.show();
            }
            String getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                    + "YOUR_WECHAT_APP_ID"
                    + "&secret="
                    + "YOUR_WECHAT_APP_SECRET"
                    + "&code="
                    + code
                    + "&grant_type=authorization_code";

            OkHttpClient http = new OkHttpClient.Builder().build();
            http.newCall(new Request.Builder().url(getAccessTokenUrl).build())
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isFinishing() && !isDestroyed()) {
                                            if (progressHud != null && progressHud.isShowing()) {
                                                progressHud.dismiss();
                                            }
                                        }
                                    } catch (Exception exception) {

                                    }
                                    com.hjq.toast.ToastUtils.show("微信登录失败");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isFinishing() && !isDestroyed()) {
                                            if (progressHud != null && progressHud.isShowing()) {
                                                progressHud.dismiss();
                                            }
                                        }
                                    } catch (Exception exception) {

                                    }
                                    try {
                                        com.alibaba.fastjson.JSONObject info = JSON.parseObject(response.body().string());
                                        if (info.getString("unionid") != null) {
                                            loginByOpenId(info.getString("unionid"), "2");
                                        } else {
                                            com.hjq.toast.ToastUtils.show("微信登录失败");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
        } else {
            if (intent != null && intent.getStringExtra("courseId") != null && intent.getStringExtra("courseId").equals(courseId)) {
                if (downloadButton != null) {
                    downloadButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (vodPlayer != null) {
                vodPlayer.stopPlay(true);
                uiHandler2.sendEmptyMessage(8);
            }
            if (titleText != null) {
                titleText.setText("");
            }
            if (downloadButton != null) {
                downloadButton.setVisibility(View.GONE);
            }
            setIntent(intent);
            readIntentExtras();
            if (itemId == null) {
                itemIndex = 0;
                groupIndex = 0;
            }
            loadCourseInfo();
        }
    }
}
