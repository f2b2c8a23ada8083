/*
 * Main tabbed screen that hosts home, study progress, offline video and user centre activities
 * behind a bottom radio bar. onCreate runs a fixed sequence: set up preferences and static state,
 * build the tabs, wire the radio bar, start a background auto-login with the stored user, log the
 * push registration id, check the license and start analytics. setupTabs must run before
 * setupRadioListener because it assigns radioGroup and shortcut. A static handler lets other code
 * switch tabs with message 1 or 2. Each onResume starts the download service when pending
 * downloads exist.
 */
package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AnalyticsHelper;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.LicenseChecker;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseTabActivity {
	/**
	 * Static so the static handler can reach it; the handler ignores messages while it is null.
	 */
	private static TabHost tabHost; // TAB 选项卡按钮
	private TabHost.TabSpec tabSpec;// TAB 选项卡的界面
	private Intent studyIntent; // 学习进度的intent
	private static RadioGroup radioGroup; // 导航按钮
	private static RadioButton releaseRadioButton; // 导航按钮
	private static RadioButton messageRadioButton; // 导航按钮
	private static SharedPreferences preferences; // 保存参数类
	private static SharedPreferences.Editor preferencesEditor; // 创建编辑窗口
	/**
	 * Replaced by a new empty list each time initPreferences runs.
	 */
	private static List<DownloadResourceItemEntity> downloadItems;
	/**
	 * Read from the launching intent in setupTabs and acted on in setupRadioListener.
	 */
	private String shortcut;

	/**
	 * Message 1 selects the offline video tab and 2 the study tab; the matching radio button is
	 * also checked so the bar agrees with the tab; other values do nothing.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (tabHost == null) return;

			switch (msg.what) {
				case 1: // 跳转至离线视频
					tabHost.setCurrentTabByTag("离线视频");
					radioGroup.check(releaseRadioButton.getId());
					break;
				case 2: // 跳转至学习进度
					tabHost.setCurrentTabByTag("学习进度");
					radioGroup.check(messageRadioButton.getId());
					break;
			}
		}
	};

	private String getCourseId() {
		return getIntent().getStringExtra("courseId");
	}

	/**
	 * Null until initPreferences has run once.
	 */
	public static List<DownloadResourceItemEntity> getDownloadResourceItems() {
		return downloadItems;
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// 检查用户是否已经登录
		User user = AppUtils.getCurrentUser();
		// Nothing is sent when no user is stored.
		if (user != null) {
			// Kept for the callback, because the returned user may lack a password and then gets
			// this one.
			final String userPwIn = user.getUserPw();
			String userName = user.getUserName();
			String userPw = user.getUserPw();
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userName", userName);
			map.put("userPw", userPw);
			map.put("userSb", "");			
			// checkCode is the lowercase MD5 of the stored password, a fixed salt and the app
			// version name.
			map.put("checkCode", AppUtils.md5Lower(user.getUserPw() + "<check-code-salt>"+AppUtils.getVersionName()));
			// AutoLogin and appTPW are sent only when a token is stored, such as the one saved
			// after a successful login below.
			if (!AppUtils.getAppTpw().equals("")) {
				map.put("AutoLogin", 1);
				map.put("appTPW", AppUtils.getAppTpw());
			}
			ApiClient.getInstance().loginNew(
				map,
				new ApiClient.ResultCallback() {
					@Override
					public void onSuccess(JSONObject jsonObj) {
						JSONObject jn=jsonObj.getJSONObject("data");
						int reType=jn.getIntValue("reType");
						
						// reType 0 means the login was refused: the stored user is cleared, and
						// the server's message is shown only if a token was sent.
						if(reType==0)
						{
							 if (!AppUtils.getAppTpw().equals("")) {
								
								 Toast.makeText(MainActivity.this,jsonObj.getJSONObject("data").getString("mes"),Toast.LENGTH_SHORT).show();
							 }
							 // 清除用户信息
							 AppUtils.saveCurrentUser(null);
						}
						else
						{
							// Any nonzero reType is treated as success.
							User user = jsonObj.getJSONObject("data").getObject("user", User.class);
							
							JSONObject data=jsonObj.getJSONObject("data");
							  
							 String checkB=data.getString("checkB");
							 // checkB must equal the MD5 of the password (the server's, else the
							 // one sent) plus another salt and the version; a mismatch clears the
							 // user and returns before alias, tags or saving. A missing checkB
							 // skips this check.
							 if(checkB!=null && !checkB.equals(AppUtils.md5Lower((user.getUserPw() != null ? user.getUserPw() : userPwIn) + "<check-back-salt>"+AppUtils.getVersionName())))
							 {
								// 清除用户信息
								AppUtils.saveCurrentUser(null);
								return;
							 }
							 App.getInstance().setAlias(user.getUserId());
							 App.getInstance().updateCourseTags(user.getUserId(), true);
							
							 // Restores the password so the next auto-login can send it again.
							 if (null == user.getUserPw()) {
								user.setUserPw(userPwIn);
							 }
							 // The new token replaces the stored one and is sent by the next
							 // autoLogin.
							 AppUtils.saveAppTpw(data.getJSONObject("user").getString("appTPW"));
							 // 保存用户信息
							 AppUtils.saveCurrentUser(user);
					    } 
					}

					@Override
					public void onError(String message) {
						// Only the exact network-failure message keeps the stored user so a later
						// launch can retry; any other error clears it.
						if (!message.equals("连接服务器失败,请检查网络连接")) {
							// 清除用户信息
							AppUtils.saveCurrentUser(null);
						}
					}
				});
		}
	}

	private void registerPush() {
		// False by default, so nothing happens until this preference is set to true.
		boolean show51zxwLicense = PreferenceManager
			.getDefaultSharedPreferences(App.getInstance())
			.getBoolean("show51zxwLicense", false);
		if (show51zxwLicense) {
			MobPush.getRegistrationId(new MobPushCallback<String>() {
				@Override
				public void onCallback(String regId) {
					// The id is only printed with the callback's thread id, not stored.
					System.out.println(Thread.currentThread().getId() + " RegistrationId:" + regId);
				}
			});
		}
	}

	private void checkLicense() {
		LicenseChecker checker = new LicenseChecker(MainActivity.this, AppUtils.getLicenseInfo());
		// check runs only when the checker reports the license as not yet checked.
		if (!checker.isChecked()) {
			checker.check();
		}
	}

	/**
	 * 主要存储APP的一些变量，名为parameter的参数
	 */
	@SuppressLint("CommitPrefEdits")
	protected void initPreferences() {
		preferences = getSharedPreferences("parameter", Context.MODE_PRIVATE); // 获取保存参数的引用
		preferencesEditor = preferences.edit(); // 创建编辑窗口
		preferences.getString("lastRef", null);
		// Both puts are written by the single commit on the next line.
		preferencesEditor.putInt("switchingCircuit", 0); // 保持当前是哪个标签，默认为0(初始状态)
		preferencesEditor.putBoolean("offlineLookUp", false).commit(); // 默认离线查看为false:(在线)
		downloadItems = new ArrayList<>();
		StudyRecordActivity studyRecordActivity = new StudyRecordActivity();
		// setupTabs adds its tabs to this instance, so it must be assigned first.
		tabHost = getTabHost(); // 选项卡实例化
		
	}

	/**
	 * 设置底部四个选项的监听
	 */
	protected void setupRadioListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any exception while switching is ignored, leaving the button checked even if the
				// tab did not change.
				try {
					switch (checkedId) {
						case R.id.radiobutton_hall: //首页
							tabHost.setCurrentTabByTag("首页");
							break;
						case R.id.radiobutton_message: //学习进度
							tabHost.setCurrentTabByTag("学习进度");
							break;
						case R.id.radiobutton_release: // 离线视频
							tabHost.setCurrentTabByTag("离线视频");
							break;
						case R.id.radiobutton_friend: //我的
							tabHost.setCurrentTabByTag("用户中心");
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
			}
		});
		
		// "study" selects the study tab and "lixian" the offline tab; this fires the listener
		// above, so it must come after it is set.
		if(shortcut!=null){
			if(shortcut.equals("study")){
				radioGroup.check(R.id.radiobutton_message);
			}
			else if(shortcut.equals("lixian")){
				radioGroup.check(R.id.radiobutton_release);
			}
		}
		
	}

	protected void setupTabs() {
		Intent intent = new Intent().setClass(this, HomeActivity.class);
		// courseId and itemId are forwarded only when non-empty, zid and url whenever non-null.
		if (getCourseId() != null && !"".equals(getCourseId())) {
			intent.putExtra("courseId", getCourseId());
		}
		if (getIntent().getStringExtra("itemId") != null && !"".equals(getIntent().getStringExtra("itemId"))) {
			intent.putExtra("itemId", getIntent().getStringExtra("itemId"));
		}
		if (getIntent().getStringExtra("zid") != null) {
			intent.putExtra("zid", getIntent().getStringExtra("zid"));
		}
		if (getIntent().getStringExtra("url") != null) {
			intent.putExtra("url", getIntent().getStringExtra("url"));
		}
		// Forwarded to the home tab and also kept for setupRadioListener.
		shortcut = getIntent().getStringExtra("shortcut");
		if(shortcut!=null)
		{
			intent.putExtra("shortcut", shortcut);
		}
		
		// These tag strings must match those used by the handler and the radio listener.
		tabSpec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(intent);
		tabHost.addTab(tabSpec); // 注册一个带有指定内容的标签选项。

		studyIntent = new Intent().setClass(this, StudyRecordActivity.class);
		tabSpec = tabHost.newTabSpec("学习进度").setIndicator("学习进度").setContent(studyIntent);
		tabHost.addTab(tabSpec);

		Intent chooseCourseIntent = new Intent().setClass(this, OfflineVideoActivity.class);
		tabSpec = tabHost.newTabSpec("离线视频").setIndicator("离线视频").setContent(chooseCourseIntent);
		tabHost.addTab(tabSpec);

		Intent createIntent = new Intent().setClass(this, MeActivity.class);
		tabSpec = tabHost.newTabSpec("用户中心").setIndicator("用户中心").setContent(createIntent);
		tabHost.addTab(tabSpec);

		// Assigned here because the handler and setupRadioListener use these static views.
		radioGroup = (RadioGroup) findViewById(R.id.initradiogroup); // 查找到按钮所在的组
		releaseRadioButton = (RadioButton) findViewById(R.id.radiobutton_release);
		messageRadioButton = (RadioButton) findViewById(R.id.radiobutton_message);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		App.getInstance().pushActivity(this);
		// 主要存储APP的一些变量，名为parameter的参数
		initPreferences();

		setupTabs();

		setupRadioListener();

		// Returns at once; the result arrives later in the callback.
		autoLogin();

		registerPush();

		checkLicense();

		AnalyticsHelper.init(MainActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Counts rows in being_download_msg on every resume; the cursor is closed right after
		// counting.
		SqliteStore store = new SqliteStore(getApplicationContext());
		store.open();
		Cursor cursor = store.querySortedTwo("being_download_msg", "courseTitle", "ASC", "videoSerialNumber", "ASC");
		int pendingCount = cursor.getCount();
		cursor.close();
		if (pendingCount > 0) {
			// 启动service
			Intent mServiceIntent = new Intent(this, DownloadFileService.class);
			// From Android 8.0 a service started while the app may be in the background must use
			// startForegroundService and then call startForeground promptly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(mServiceIntent);
			} else {
				startService(mServiceIntent);
			}
		}
	}
}
