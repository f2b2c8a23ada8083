/*
 * Shows an offline-cache tip chosen by the "cachePromptText" argument and, for tip types 2 and 3,
 * asks the server whether the course may be cached once a user is known. onCreate loads the
 * current user so that bindViews can call isLoggedIn, which also toggles the login button. The
 * login button installs a callback in AppUtils.sharedConfig and starts one-key login on the host
 * VideoActivity; on success it reloads the user and repeats the request. requestOfflineAccess
 * first requires the phone-state permission, then posts a form signed with an MD5 check code. It
 * accepts a reply only when the reply's own check code matches, passing reType 1 to onStartMessage
 * and 2 or 3 to onWarning2 of the host's TextCallback.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.net.ApiClient;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CachePromptFragment extends Fragment {
	/**
	 * Stays null when the host activity does not implement TextCallback, because onAttach swallows
	 * the failed cast.
	 */
	private TextCallback textCallback;
	private Bundle arguments;
	private TextView tipText;
	private Button loginButton;
	private SqliteStore loadingHelper;
	private User user;
	private Context context;
	/**
	 * 1 shows a plain tip; 2 and 3 also trigger the server request when a user is logged in.
	 */
	private int cachePromptType;
	private int courseId = 0;
	/**
	 * Sent as "netId"; defaults to 0 when the argument is absent.
	 */
	private int downloadLine = 0;
	private ApiClient formPostClient;
	/**
	 * Set only when the permission explanation dialog is built; dismissDialog closes it.
	 */
	private AlertDialog promptDialog = null;
	private ImageView tipImage;

	/**
	 * A user counts as logged in when a non-null user id is present; the call also sets the login
	 * button's visibility, so it doubles as a UI refresh and needs loginButton bound first.
	 */
	private boolean isLoggedIn() {
		if (user != null && user.getUserId() != null) {
			loginButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			return true;
		}
		loginButton.setVisibility(View.VISIBLE);
		return false;
	}

	/**
	 * Opens the store only around the read of the current user.
	 */
	private void loadUser() {
		loadingHelper.open();
		user = AppUtils.getCurrentUser();
		loadingHelper.close();
	}

	/**
	 * Does nothing if the explanation dialog was never shown.
	 */
	public void dismissDialog() {
		if (promptDialog != null) {
			promptDialog.dismiss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			textCallback = (TextCallback) activity;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		context = getActivity();
		loadingHelper = new SqliteStore(getActivity());
		new LoginHelper(getActivity());
		formPostClient = new ApiClient(getActivity());
		// Loaded here so that user is set before bindViews calls isLoggedIn.
		loadUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cache_prompt_page_notopened, null);
		bindViews(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void bindViews(View v) {
		tipText = v.findViewById(R.id.tv_cache_one_three);
		loginButton = v.findViewById(R.id.btn_cache_login);
		cachePromptType = arguments.getInt("cachePromptText");
		courseId = arguments.getInt("courseId");
		downloadLine = arguments.getInt("downloadLine", 0);
		// Hidden by default; for types 2 and 3, isLoggedIn shows it when no user is found.
		loginButton.setVisibility(View.GONE);
		tipImage = v.findViewById(R.id.iv_cache);

		switch (cachePromptType) {
			case 1:
				tipText.setText(getActivity().getResources().getString(R.string.cache_hits_one));
				tipImage.setImageResource(R.drawable.img_main_tips);
				break;
			case 2:
				tipText.setText(getActivity().getResources().getString(R.string.cache_hits_two));
				tipImage.setImageResource(R.drawable.img_mian_login);
				if (isLoggedIn()) {
					requestOfflineAccess(getActivity());
				}
				break;
			case 3:
				tipText.setText(getActivity().getResources().getString(R.string.cache_hits_three));
				tipImage.setImageResource(R.drawable.img_mian_login);
				if (isLoggedIn()) {
					requestOfflineAccess(getActivity());
				}
				break;
			default:
				break;
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The host must be a VideoActivity here, because showOneKeyLogin is called on it.
				final VideoActivity activity = (VideoActivity) getActivity();

				// The login flow reports back through this shared callback; on success the user is
				// reloaded before the request, since requestOfflineAccess reads user fields.
				AppUtils.sharedConfig = new LoginHelper.LoginCallback() {

					@Override
					public void onLoginResult(boolean isLogin) {
						if (isLogin) {
							loadUser();
							switch (cachePromptType) {
								case 1:
									ToastUtils.show("登录成功");
									break;
								case 2:
									requestOfflineAccess(activity);
									break;
								case 3:
									requestOfflineAccess(activity);
									break;
							}

							// Refreshes the login button now that a user is loaded.
							isLoggedIn();
							return;
						}
						ToastUtils.show("登录失败");
					}

					@Override
					public void onPayResult(boolean isRegister, boolean isLogin, Object data) {
					}
				};
				activity.showOneKeyLogin();
			}
		});
	}

	private void requestOfflineAccess(final Activity activity) {
		// Reloads once in case login finished after onCreate; it gives up with a toast if there is
		// still no user.
		if (user == null) {
			loadUser();

			if (user == null) {
				ToastUtils.show("您还没有登录");
				return;
			}
		}

		String usersb = AppUtils.getAndroidId(context);

		// Without phone-state permission, it shows an explanation dialog at the top, requests the
		// permission with request code 0, calls onStop2 and returns; the request is sent only when
		// this method runs again later.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("设备信息权限使用说明：");
			builder.setMessage("需要使用手机识别码提供缓存内容");
			promptDialog = builder.create();
			promptDialog.getWindow().setGravity(Gravity.TOP);
			promptDialog.show();

			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);//设备信息
			textCallback.onStop2();
			return;
		}

		// The version name stays "" if the lookup fails, and this changes the check code computed
		// below.
		PackageManager manager = App.getInstance().getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(App.getInstance().getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<>();

		params.add(new BasicNameValuePair("userId", user.getUserId()));
		params.add(new BasicNameValuePair("courseId", courseId + ""));
		params.add(new BasicNameValuePair("usersb", usersb));
		params.add(new BasicNameValuePair("netId", String.valueOf(downloadLine)));
		// Lowercase MD5 of "G" + version + userId + courseId + a fixed suffix; for example,
		// version "1.2", user "7" and course 5 hash "G1.275" followed by the suffix.
		params.add(new BasicNameValuePair("checkcode", AppUtils.md5Lower("G" + version + user.getUserId() + courseId + "<REQUEST_SALT>")));
		params.add(new BasicNameValuePair("userPW", user.getUserPw()));
		params.add(new BasicNameValuePair("summary", Build.BRAND + Build.MODEL));
		params.add(new BasicNameValuePair("appTPW", AppUtils.getAppTpw()));

		// The toast below is posted to the main looper explicitly, so nothing here assumes which
		// thread runs this callback.
		formPostClient.asyncPostForm("https://appserv.courseapp.example/offline.asp", params, new ApiClient.ResultCallback() {

			@Override
			public void onResult(String jsonResult) {

				String checkCode = JsonUtils.getDataString(jsonResult, "checkcode");
				// The expected reply code is the MD5 of userId + courseId + a different fixed
				// suffix; both sides are uppercased, so the comparison ignores case.
				String tempToken = AppUtils.md5Lower(user.getUserId() + courseId + "<RESPONSE_SALT>").toUpperCase();
				// Parsed before the check code is verified; a missing or non-numeric reType throws
				// here.
				int redirectType = Integer.parseInt(JsonUtils.getDataString(jsonResult, "reType"));

				// reType 4 means the account is logged in on another device: the saved user is
				// cleared, a toast is shown, and the login button is clicked to start login again.
				if (redirectType == 4) {
					AppUtils.saveCurrentUser(null);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show("       当前账号已经在其他设备登录，需重新登录       ");
						}
					});
					loginButton.performClick();
				}

				// only responses carrying the expected check code are handled
				if (tempToken.equals(checkCode.toUpperCase())) {
					String status = JsonUtils.getSucceedStatus(jsonResult);
					// A null status ends handling without any callback.
					if (status == null) return;

					if ("1".equals(status)) {
						int reType = Integer.parseInt(JsonUtils.getDataString(jsonResult, "reType"));
						// The full JSON is passed on, so the host parses the price and count
						// details itself.
						switch (reType) {
							case 1:
								textCallback.onStartMessage(jsonResult);
								break;
							case 2:
							case 3:
								textCallback.onWarning2(jsonResult);
								break;
							default:
								break;
						}
					}
				}
			}
		});
	}
}
