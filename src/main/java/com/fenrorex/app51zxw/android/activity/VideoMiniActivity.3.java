package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.hjq.toast.ToastUtils;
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
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cast.dlna.control.ClingController;
import cast.dlna.control.ClingManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.fourthline.cling.model.meta.Device;

public class VideoMiniActivity extends AppCompatActivity
		implements CommentAdapter.OnCommentActionListener,
		XListView.XListViewListener,
		ProgressCallback,
		WbAuthListener,
		ChatBottomView.ChatBottomListener,
		ITXVodPlayListener,
		OrientationHelper.ConnectivityListener {

	private ImagePopup controlHelper;
	private NullThrower activityCallback;
	private SharedPreferences switchPrefs;
	private SharedPreferences prefs;
	private TextView infoTextView;
	private TextView hintText;
	private ImageButton backButton;
	private LinearLayout bottomBar2;
	private LinearLayout controlLayout;
	private float touchStartX;
	private OrientationHelper networkMonitor;
	private ChapterListAdapter catalogAdapter;
	private float touchStartY;
	private LinearLayout bottomBar3;
	private LinearLayout controlsLayout;
	private LinearLayout jumpForwardLayout;
	private float touchMoveX;
	private FrameLayout playerContainer;
	private LinearLayout brightnessPanel;
	private RelativeLayout playerFrame;
	private String courseId;
	private File cacheFile;
	private boolean isCasting;
	private VideoCacheThread downloadThread;
	private Tencent tencentApi;
	private ImageButton playButton;
	private IWXAPI wxApi;
	private ImageButton pauseButton;
	private ChatBottomView bottomChatView;
	private IWBAPI weiboApi;
	private ImageButton nextButton;
	private ChatBottomView chatBottomView;
	private Button actionButton;
	private ImageButton backButton2;
	private LinearLayout controlBar;
	private VerticalSeekBar verticalSeekBar;
	private ImageButton lockButton;
	private ImageButton fullButton;
	private ImageButton tvButton;
	private ImageButton menuButton;
	private LinearLayout deviceStateLayout;
	private TextView descText;
	private MusicService musicService;
	private TextView timeText;
	private int currentPage;
	private TextView favText;
	private boolean isLoading;
	private LinearLayout leftLayer;
	private CheckBox lockCheckBox;
	private ProgressBar loadingBar;
	private ImageButton forwardButton;
	private ImageButton favButton;
	private SqliteStore dbHelper;
	private Device castDevice;
	String inputText = "";
	private SeekBar progressSeekBar;
	int brightness;
	int currentVolume2;
	private float touchMoveY;
	private TXCloudVideoView videoView;
	TXVodPlayer vodPlayer;
	private boolean isPortrait;
	private boolean wasPlaying;
	private boolean isPrepared;
	private String itemId;
	private String videoUrl;
	private boolean isSeeking;
	private boolean isFullScreen2;
	private boolean isDragging;
	private int currentIndex;
	private List<ArticleEntity> videoList;
	private String tableName;
	private int screenWidthDp;
	private String chatTargetId;
	private String atUserId;
	private int closeScreenOption;
	private boolean isActivityPaused;
	private boolean weiboRetried;
	private boolean isServiceBound;
	private int notificationId;
	private ClingController castController;
	private boolean autoPlayOpen;
	private boolean isStopped;
	private int playPosition;
	private boolean isInPipMode;
	BroadcastReceiver actionReceiver;
	private ServiceConnection musicConnection;
	Handler uiHandler;
	private BroadcastReceiver batteryReceiver;
	private boolean isFirstLoad;
	private Handler uiHandler2;
	private Handler exitHandler;
	@SuppressLint("HandlerLeak")
	private Handler progressHandler;
	private int currentVolumeStep;
	private int currentVolume;
	private IUiListener qqListener;

	private void init() {
		int width2 = AppUtils.getScreenWidth(this);
		this.screenWidthDp = width2;
		initViews();
		initHelpers();
		readIntentExtras();
		initTabViews();
		initFragmentManager();
		setListeners();
		initTimerHandler();
		this.catalogAdapter = new ChapterListAdapter(this, this.videoList);

		loadCourseData();

		checkBuyState(false);
		float aspectRatio = this.getResources().getDisplayMetrics().widthPixels * 1.0F / this.getResources().getDisplayMetrics().heightPixels;//屏幕的宽高比

		if (aspectRatio > 1f) {
			applyWideScreenLayout();
			this.isPortrait = false;
			this.backButton.setVisibility(View.GONE);
			this.backButton2.setVisibility(View.VISIBLE);
			this.controlLayout.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(View.VISIBLE);
			this.forwardButton.setVisibility(View.VISIBLE);
			this.favButton.setVisibility(View.VISIBLE);
			this.leftLayer.setVisibility(View.VISIBLE);
		} else {
			this.backButton.setVisibility(View.VISIBLE);
			this.backButton2.setVisibility(View.GONE);
			this.infoTextView.setVisibility(View.VISIBLE);
			this.hintText.setVisibility(View.GONE);
			this.controlLayout.setVisibility(View.VISIBLE);
			this.bottomBar2.setVisibility(View.GONE);
			this.forwardButton.setVisibility(View.GONE);
			this.favButton.setVisibility(View.GONE);
			this.vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
			this.leftLayer.setVisibility(View.GONE);
			this.bottomBar3.setVisibility(View.GONE);
			this.jumpForwardLayout.setVisibility(View.GONE);
			this.brightnessPanel.setVisibility(View.GONE);
		}
		File file = new File("/mnt/sdcard", "Universal Image Loader @#&=+-_.,!()~'%20.png");
		if (!file.exists()) {
			copyAssetToFile(file);
		}
		if (this.brightness == -10) {
			this.brightness = Settings.System.getInt(this.getContentResolver(),
					"screen_brightness", 255);
		}
		this.switchPrefs.getInt("switchingCircuit", 0);
		this.networkMonitor = new OrientationHelper(this);
		this.networkMonitor.setConnectivityListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchAboveView(v, event)) {
				if (this.chatBottomView != null) {
					this.chatBottomView.hideSoftInput();
					this.atUserId = this.chatBottomView.getAtUserId();
				} else {
					this.atUserId = "";
				}

				if (this.bottomChatView != null) {
					this.bottomChatView.hideSoftInput();
					this.chatTargetId = "";
				} else if (v.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
				}
			}
		}

		try {
			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e) {
			Log.e("ImageOriginPager-error", "未知错误！");
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ImageOriginPager-error", "未知错误！");
		}

		return false;
	}

	public void loginQQ() {
		if (this.tencentApi == null) {
			this.tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		// 此处的SCOPE是获取用户信息权限
		if (!this.tencentApi.isSessionValid()) {
			this.tencentApi.login(this, "get_simple_userinfo", this.qqListener);
		}
	}

	public void loginWb() {
		if (!WBAPIFactory.createWBAPI(this).isWBAppInstalled()) {
			ToastUtils.show("请先安装微博");
		} else {
			//创建微博授权认证信息
			this.weiboApi = WBAPIFactory.createWBAPI(this);
			this.weiboApi.registerApp(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://www.learning.example/login/newlogin/wbcallback", ""));
			this.weiboApi.authorize(this);//登陆微博，进行授权认证
		}

	}

	public void loginWx() {
		if (AppUtils.isWeixinInstalled(this)) {
			if (this.wxApi == null) {
				this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
				this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
			}
			// send oauth request
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_login_one_key_video_mini";
			this.wxApi.sendReq(req);
		} else {
			ToastUtils.show("请安装微信");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 111) {
			for (Device selectedDevice : ClingManager.getInstance(this).getDevices()) {
				if (selectedDevice.getDetails().getFriendlyName().equals(data.getStringExtra("device"))) {
					this.isCasting = true;
					this.tvButton.setImageResource(R.drawable.tv_close_btn);
					this.castDevice = selectedDevice;
					this.castController.connect(selectedDevice, ClingManager.getInstance(this).getControlPoint());
					this.uiHandler.sendEmptyMessageDelayed(2, 1000L);
				}
			}
		}
		// QQ 或者微博登录返回
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this.qqListener);
		} else if (requestCode == 32973 && this.weiboApi != null) {
			this.weiboApi.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onComplete(Oauth2AccessToken oauth2AccessToken) {
		if (oauth2AccessToken != null && oauth2AccessToken.getUid() != null) {
			String uid = oauth2AccessToken.getUid();
			submitLoginRequest(uid, "3");
		} else {
			ToastUtils.show("微博登录失败，请重试");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == 2) {// 横屏的时候     全屏
			updateStatusBar();
			cancelTimers();
			this.isPortrait = false;
			if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
				this.pauseButton.setImageResource(R.drawable.player_icon_pause);
			} else {
				this.pauseButton.setImageResource(R.drawable.player_icon_play);
			}
			enterFullscreen();
			this.backButton.setVisibility(View.GONE);
			this.backButton2.setVisibility(View.VISIBLE);
			this.controlLayout.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(this.isInPipMode ? View.GONE : View.VISIBLE);
			this.controlsLayout.setVisibility(View.GONE);
			this.nextButton.setVisibility(View.GONE);
			this.lockButton.setVisibility(View.VISIBLE);
			this.deviceStateLayout.setVisibility(View.VISIBLE);
			this.timeText.setText(this.getCurrentTimeText());
			this.favText.setVisibility(View.GONE);
			this.actionButton.setVisibility(View.VISIBLE);
			this.descText.setVisibility(View.VISIBLE);
			this.fullButton.setVisibility(View.VISIBLE);
			this.tvButton.setVisibility(View.GONE);
			this.menuButton.setVisibility(View.GONE);
			this.forwardButton.setVisibility(View.VISIBLE);
			this.favButton.setVisibility(View.VISIBLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		}

		if (this.getResources().getConfiguration().orientation == 1) {// 竖屏
			cancelTimers();
			exitFullscreen();
			this.isPortrait = true;
			this.controlBar.performClick();
			this.lockCheckBox.setChecked(false);
			if (this.vodPlayer != null && this.vodPlayer.isPlaying()) {
				this.playButton.setImageResource(R.drawable.player_icon_pause);
			} else {
				this.playButton.setImageResource(R.drawable.player_icon_play);
			}
			this.backButton.setVisibility(View.VISIBLE);
			this.backButton2.setVisibility(View.GONE);
			this.infoTextView.setVisibility(View.VISIBLE);
			this.hintText.setVisibility(View.GONE);
			this.controlLayout.setVisibility(View.VISIBLE);

			this.bottomBar2.setVisibility(View.GONE);
			this.leftLayer.setVisibility(View.GONE);
			this.bottomBar3.setVisibility(View.GONE);
			this.brightnessPanel.setVisibility(View.GONE);
			this.jumpForwardLayout.setVisibility(View.GONE);

			this.controlsLayout.setVisibility(View.VISIBLE);

			this.nextButton.setVisibility(View.VISIBLE);
			this.lockButton.setVisibility(View.GONE);
			this.deviceStateLayout.setVisibility(View.GONE);
			this.favText.setVisibility(View.VISIBLE);
			this.tvButton.setVisibility(View.VISIBLE);

			this.actionButton.setVisibility(View.GONE);
			this.descText.setVisibility(View.GONE);
			this.fullButton.setVisibility(View.GONE);
			this.forwardButton.setVisibility(View.GONE);
			this.favButton.setVisibility(View.GONE);
			this.loadingBar.setVisibility(View.GONE);// 进度条隐藏
			this.vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);

			this.controlHelper.hidePopup();// 消失弹出框
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			int width;
			int height;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.isInPictureInPictureMode()) {// 小屏幕的时候
				this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
				this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

			} else {
				if (this.isTablet()) {
					this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(this, 400F)));
					this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(-2, dpToPx(this, 400F)));
					this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, dpToPx(this, 400F)));
				} else {
					DisplayMetrics dm = this.getResources().getDisplayMetrics();
					width = this.vodPlayer.getWidth();
					height = this.vodPlayer.getHeight();
					if (width <= 0 || height <= 0) {
						height = dm.widthPixels * 9 / 16;
					} else {
						height = dm.widthPixels * height / width;
					}
					// 设置宽高
					this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
					this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(-2, height));
					this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, height));
				}

				width = this.getResources().getDisplayMetrics().widthPixels;
				height = this.getResources().getDisplayMetrics().heightPixels;
				boolean isWide = (float) width * 1.0F / (float) height > 1f;

				if (isWide) {
					int newHeight = this.pxToDp(this, (float) (height / 2));
					this.playerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(this, (float) newHeight)));
					this.playerFrame.setLayoutParams(new FrameLayout.LayoutParams(-2, dpToPx(this, (float) newHeight)));
					this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
					this.vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
				}
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_video_mini);
		App.getInstance().pushActivity(this);
		this.init();
		this.initPlayer();
		IntentFilter filter = new IntentFilter("pay_ok");
		filter.addAction("close");
		filter.addAction("play");
		filter.addAction("forward");
		registerReceiver(this.actionReceiver, filter);
		this.autoPlayOpen = this.prefs.getBoolean("autoPlayOpen", true);
	}

	@Override
	protected void onDestroy() {
		if (this.musicService != null && this.musicService.getNotificationManager() != null) {
			this.musicService.getNotificationManager().cancel(this.notificationId);
		}
		super.onDestroy();
		if (this.networkMonitor != null) {
			this.networkMonitor.release();
		}
		try {
			this.cancelTimers();
			this.vodPlayer.stopPlay(true); // true 代表清除最后一帧画面
			this.videoView.onDestroy();
			if (this.isCasting) {
				this.castController.stop();
			}
			if (this.activityCallback != null) {
				this.activityCallback.abort();
			} else if (this.brightness == -10 && this.currentVolume2 != -10) {
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver(this.actionReceiver);
		if (this.isServiceBound) {
			unbindService(this.musicConnection);
			this.isServiceBound = false;
		}

		AppUtils.sharedConfig = null;
	}

	@Override
	public void onError(com.sina.weibo.sdk.common.UiError uiError) {
		if (!this.weiboRetried) {
			this.weiboRetried = true;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loginWb();
				}
			}, 500L);
		} else {
			ToastUtils.show("微博登录失败，请重试");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//  手机返回键按下时
			if (this.getResources().getConfiguration().orientation == 2) {
				this.lockCheckBox.setChecked(false);
				this.switchToPortrait();
				return false;
			}

			if (App.getInstance().getMessageList().size() > 0) {
				ArrayList<Map<String, String>> history = App.getInstance().getMessageList();
				Map<String, String> lastPage = history.get(App.getInstance().getMessageList().size() - 1);
				Intent intent = new Intent(this, VideoMiniActivity.class);
				intent.putExtra("isFromVideoActivity", true);
				intent.putExtra("courseId", lastPage.get("courseId"));
				intent.putExtra("itemId", lastPage.get("itemId"));
				App.getInstance().getMessageList().remove(App.getInstance().getMessageList().size() - 1);
				startActivity(intent);
				return false;
			}

			if (this.isCasting) {
				this.castController.stop();
			}

			this.isStopped = true;
			this.vodPlayer.pause();
			if (this.cacheFile.exists()) {
				this.cacheFile.delete();
			}

			this.dbHelper.close();
			if (this.downloadThread != null) {
				if (!this.downloadThread.isInterrupted()) {
					this.downloadThread.setRunning(true);
					this.downloadThread.interrupt();
				}

				this.downloadThread.closeStreams();
				this.downloadThread = null;
			}
			this.exitHandler.sendEmptyMessage(6);
			App.getInstance().finishActivity(this);
			if (this.isServiceBound) {
				if (this.musicService != null && this.musicService.getNotificationManager() != null) {
					this.musicService.getNotificationManager().cancel(this.notificationId);
				}

				this.unbindService(this.musicConnection);
				this.isServiceBound = false;
			}
		}
		if (keyCode == 24 && this.isCasting) {
			this.currentVolume = Math.min(this.currentPage * this.currentVolumeStep, this.currentVolume + 5);
			this.castController.setVolume(this.currentVolume);
		}
		if (keyCode == 25 && this.isCasting) {
			this.currentVolume = Math.max(0, this.currentVolume - 5);
			this.castController.setVolume(this.currentVolume);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
		this.isLoading = true;
		if (!txVodPlayer.isPlaying() && !this.isCasting && !this.isFullScreen2) {
			this.uiHandler.removeMessages(1);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String wxCode = intent.getStringExtra("wxcode");
		if (wxCode != null && AppUtils.getCurrentUser() == null) {
			final KProgressHUD hud = KProgressHUD.create(this);
			hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
			hud.setLabel("正在提交,请稍后...");
			hud.setCancellable(false);
			hud.setAnimationSpeed(2);
			hud.setDimAmount(0.5F);
			if (!this.isFinishing()) {
				hud.show();
			}

			OkHttpClient client = (new OkHttpClient()).newBuilder().build();
			Request request = (new Request.Builder()).url("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wxCode + "&grant_type=authorization_code").build();
			Call loginCall = client.newCall(request);
			loginCall.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					VideoMiniActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (!VideoMiniActivity.this.isFinishing() && hud != null) {
									hud.dismiss();
								}
							} catch (Exception ignored) {
							}

							ToastUtils.show("微信登录失败");
						}
					});
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					VideoMiniActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (!VideoMiniActivity.this.isFinishing() && hud != null) {
									hud.dismiss();
								}
							} catch (Exception ignored) {
							}

							try {
								JSONObject result = JSON.parseObject(response.body().string());
								if (result.getString("unionid") != null) {
									VideoMiniActivity.this.submitLoginRequest(result.getString("unionid"), "2");
								} else {
									ToastUtils.show("微信登录失败");
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					});
				}
			});
		} else if (intent != null && intent.getStringExtra("courseId") != null && intent.getStringExtra("courseId").equals(this.courseId)) {
			if (this.menuButton != null) {
				this.menuButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.vodPlayer != null) {
				this.vodPlayer.stopPlay(true); // true 代表清除最后一帧画面
				this.uiHandler2.sendEmptyMessage(8);
			}

			if (this.infoTextView != null) {
				this.infoTextView.setText("");
			}

			if (this.menuButton != null) {
				this.menuButton.setVisibility(View.GONE);
			}

			this.setIntent(intent);
			this.readIntentExtras();
			if (this.itemId == null) {
				this.currentIndex = 0;
			}

			this.loadCourseData();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && OrientationHelper.hasPipPermission(this)
				&& isInPictureInPictureMode()) {
			this.isInPipMode = true;
		}
		if (!this.isActivityPaused && !this.isCasting && !this.isInPipMode) {
			if (this.vodPlayer.isPlaying()) {
				this.wasPlaying = true;
				this.vodPlayer.pause();
			} else {
				this.wasPlaying = false;
			}
		}

		if (this.vodPlayer != null) {
			if (this.itemId != null && this.itemId.length() > 0 && this.playPosition > 5
					&& this.vodPlayer.getDuration() > this.playPosition + 10) {
				ContentValues values = new ContentValues();
				values.put("videoPosition", this.playPosition);
				String[] whereArgs = new String[]{this.itemId};
				this.dbHelper.open();
				this.dbHelper.updateWhere(this.tableName, values, "itemId", whereArgs);
				this.uploadLearnRecord((float) this.playPosition);
			}
		}
		this.closeScreenOption = 0;
		this.unregisterReceiver(this.batteryReceiver);
	}
}
