/*
 * Hosts the app's four-tab home screen and runs the startup work from onCreate: a silent re-login
 * of the saved user, SDK setup, an update check, global config, a sign-in day sync and routing of
 * launch or shortcut extras to other screens. The four tab fragments are added lazily into one
 * container, and switchTab swaps them by hiding and showing. The update check ends by calling
 * loadHomePageModalType, whose server-chosen popType picks one of three promotion popups. Those
 * dialogs and the update dialog are given handler, which reads popType, h5Url and apkUrl to act on
 * taps. Update downloads finish through either WorkManager or local broadcasts, and both paths end
 * in installApk. SharedPreferences keys such as downloadApk, downloadError, HomePopViewType and
 * NoMoreHomePopView carry state between these paths and across launches.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.dialog.DiscountDialog;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.fragment.CourseFragment;
import com.fenrorex.app51zxw.android.fragment.HomeFragment;
import com.fenrorex.app51zxw.android.fragment.MeFragment;
import com.fenrorex.app51zxw.android.fragment.StudyFragment;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.android.worker.DownloadWorker;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.DeviceUtil;
import com.fenrorex.app51zxw.util.LicenseChecker;
import com.fenrorex.app51zxw.util.NetworkReceiver;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.fenrorex.app51zxw.util.ThemeUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewMainActivity extends AppCompatActivity {

    /**
     * Public so other code can reach the live tab fragments. Each one stays null until switchTab
     * first selects its tab, so callers must allow for null.
     */
    public HomeFragment homeFragment;
    public CourseFragment courseFragment;
    public StudyFragment studyFragment;
    public MeFragment meFragment;
    /**
     * Set in onCreate before the first switchTab call; switchTab returns without doing anything
     * while this is still null.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds the popup kind returned by loadHomePageModalType (1 V-coin discount, 2 member point
     * modal, 3 H5 promotion, by the branches there) and stays 0 until that answer arrives. It is
     * saved as HomePopViewType when a popup image loads, and handler reads it to decide what a
     * popup tap opens.
     */
    private int popType = 0;
    /**
     * Promotion page address set by showVCoinDiscount or loadH5Promotion. Handler message 1
     * appends the user id to it, so a value P becomes "P?uid=42" for user 42.
     */
    private String h5Url = "";
    private String pendingUrl = "";
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Types 1 and 3 both open h5Url in the web view, and only for a logged-in
                    // user. Without a user the home fragment starts its one-key login flow, or
                    // nothing happens if the home fragment was never created.
                    if (popType == 1 || popType == 3){
                        if (AppUtils.getCurrentUser() == null){
                            ToastUtils.show("请先登录，才能参加活动");
                            if (homeFragment != null){
                                homeFragment.redirectToOneKeyLogin();
                            }
                        }else{
                            Intent intent = new Intent(NewMainActivity.this,WebViewActivity.class);
                            intent.putExtra("webURL",h5Url+"?uid="+AppUtils.getUserId());
                            startActivity(intent);
                        }
                    }
                    // Type 2 opens SpreadPointActivity. Unlike types 1 and 3, a missing login only
                    // shows a toast and starts no login flow.
                    if (popType == 2){
                        if (AppUtils.getCurrentUser() == null){
                            ToastUtils.show("请先登录");
                        }else{
                            Intent intent = new Intent(NewMainActivity.this,SpreadPointActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case 1638:
                    // downloadError is set by installApk when the file is too small, and by the
                    // DOWNLOAD_ERROR broadcast.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                    // The hint shows only on devices that DeviceUtil flags and only after a
                    // recorded failure. The flag is cleared before the dialog is built, so one
                    // failure produces at most one hint.
                    if (DeviceUtil.needBackgroundHint() && preferences.getBoolean("downloadError",false)){
                        preferences.edit().putBoolean("downloadError",false).apply();
                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(NewMainActivity.this);
                        localBuilder.setTitle("下载提醒：");
                        localBuilder.setMessage("若后台下载失败，请前往设置--应用和服务--应用启动管理--知行课堂--允许后台运行");
                        localBuilder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system settings screen and starts the download anyway,
                                // so the download runs in the background while the user changes
                                // settings.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                                downloadUpdate(NewMainActivity.this,apkUrl);
                            }
                        });
                        localBuilder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadUpdate(NewMainActivity.this,apkUrl);
                            }
                        });
                        AlertDialog localAlertDialog = localBuilder.create();
                        // Back dismissal is allowed and calls neither button listener, so
                        // cancelling this dialog leaves the download unstarted.
                        localAlertDialog.setCancelable(true);
                        localAlertDialog.setCanceledOnTouchOutside(false);
                        localAlertDialog.show();
                    }else{
                        // Without a pending failure hint, the download starts at once with the
                        // apkUrl saved by checkAppUpdate or onResume.
                        downloadUpdate(NewMainActivity.this,apkUrl);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the member point popup config and shows its image dialog only when three checks
     * pass: the debug tester list, the time window, and a non-empty modalPic. Every failed check
     * returns silently.
     */
    private void showMemberPointModal(){
        Map<String,String> parmes = new HashMap<String,String>();
        ApiClient.getInstance().postSigned("https://webapi.studyhub.example/Other/MemberPointModal", parmes, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                JSONObject config = responseJson.getJSONObject("modal");
                // In debug mode only user ids in the tester array see the popup. Each entry is
                // turned into a string first, so a numeric 42 matches the id "42".
                if (config.getBoolean("debug")){
                    JSONArray tester = config.getJSONArray("tester");
                    boolean show = false;
                    for (int i=0;i<tester.size();i++){
                        if (("" + tester.get(i)).equals(AppUtils.getUserId())){
                            show = true;
                        }
                    }
                    if (!show){
                        return;
                    }
                }
                String startTime = config.getString("startTime");
                String endTime = config.getString("endTime");
                String nowTime = AppUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
                // isAfter(start, now) is true when the window has not opened yet, and the next
                // check is true once it has closed. Both compare whole seconds in the same
                // pattern.
                if (isAfter(startTime,nowTime)){
                    return;
                }
                if (isAfter(nowTime , endTime)){
                    return;
                }
                String modalPic = config.getString("modalPic");
                // An empty modalPic means there is no popup at all.
                if (modalPic.length() > 0){
                    DiscountDialog dialog = new DiscountDialog(NewMainActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setHandler(handler);
                    // The dialog is shown and then hidden at once, so it exists while the image
                    // loads but stays invisible until Picasso's onSuccess shows it.
                    dialog.show();
                    dialog.hide();

                    Picasso.with(NewMainActivity.this).load(modalPic).into(dialog.getImageView(), new Callback(){
                        @Override
                        public void onSuccess() {
                            // Worked example: on a 1080x2400 screen the ratio is 2.22, so the
                            // width is 756, the height 756*7/6 = 882 and the radius 60.48. On a
                            // 1600x2560 screen the ratio is 1.6, below 1.7, so the width drops to
                            // 480 and the height to 560.
                            int w = getResources().getDisplayMetrics().widthPixels;
                            int h = getResources().getDisplayMetrics().heightPixels;
                            float ratio = (h * 1.0f) / w;
                            int width = (int)(w * .7);
                            if (ratio < 1.7){
                                width = (int)(w * .3);
                            }
                            int height = width * 7 / 6;
                            dialog.getImageView().setLayoutParams(new LinearLayout.LayoutParams(width, height));
                            dialog.getImageView().setRadius(width * .08f);
                            dialog.show();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                            // Records which popup type was actually shown. The load methods later
                            // compare it with NoMoreHomePopView to suppress the same type.
                            preferences.edit().putInt("HomePopViewType", popType).apply();
                        }
                        @Override
                        public void onError() {
                            // A failed image load dismisses the never-visible dialog unless the
                            // activity is finishing. Any exception from the dismiss is swallowed.
                            try {
                                if (!isFinishing()) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }catch (Exception ignored){}
                        }
                    });
                }
            }
            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Only runs for a logged-in user, since an empty user id returns at once. The server's
     * lastContinuousSigninDate is copied into the LastSignDay preference as-is.
     */
    private void syncSignDay(){
        if (AppUtils.getUserId().length() == 0){
            return;
        }
        Map<String,String> parmes = new HashMap<String,String>();
        parmes.put("Uid",AppUtils.getUserId());
        parmes.put("Tag","CONTINUOUS_SIGN_IN");
        ApiClient.getInstance().postSigned("https://webapi.studyhub.example/MedalMission/GetUserMedalInfoByTag", parmes, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                JSONObject info = responseJson.getJSONObject("info");
                String lastSignDate = info.getString("lastContinuousSigninDate");
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay" , lastSignDate).apply();
            }
            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * The request code 888 is what onActivityResult matches to handle the scan result.
     */
    private void openScanner(){
        Point outPoint = new Point();
        getWindowManager().getDefaultDisplay().getSize(outPoint);
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, 888);
    }

    /**
     * Checks the extras in a fixed order: zid, then url, then jobId, then everything else. Only
     * the first one present is handled, and shortcut is read only when none of the first three
     * exist.
     */
    private void handleIntentExtras() {
        if (getIntent().getStringExtra("zid") != null){
            String zid = getIntent().getStringExtra("zid");
            // zid is parsed as an int class_id and looked up in the local class_item table to get
            // the class name. When no row matches, nothing is opened.
            SqliteStore sqliteStore = new SqliteStore(NewMainActivity.this);
            sqliteStore.open();
            Cursor cursor = sqliteStore.queryByIntField("class_item","class_id",
                    Integer.parseInt(zid));
            if (cursor.moveToNext()){
                String classifyName = cursor.getString(cursor.getColumnIndex("class_name"));
                Intent intent = new Intent(this, CourseActivity.class);
                intent.putExtra("classifyName",classifyName);
                intent.putExtra("class_id",zid);
                startActivity(intent);
            }
            cursor.close();
        }else if (getIntent().getStringExtra("url") != null){
            // An address that fails isStudyhubUrl ends the method without opening anything.
            if (!isStudyhubUrl(getIntent().getStringExtra("url"))){
                return;
            }
            String url = getIntent().getStringExtra("url");
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webURL" , url);
            startActivity(intent);
        }else if (getIntent().getStringExtra("jobId") != null){
            String jobId = getIntent().getStringExtra("jobId");
            Intent intent = new Intent(this, ProfessionalCoursePlateActivity.class);
            intent.putExtra("jobId",jobId);
            startActivity(intent);
        }else{
            String courseId = getIntent().getStringExtra("courseId");
            String itemId = getIntent().getStringExtra("itemId");
            boolean isMini = getIntent().getBooleanExtra("isMini" , false);
            // A non-empty courseId opens a player. The mini player gets only courseId, while the
            // full player also gets itemId when that is non-empty.
            if (courseId != null && !"".equals(courseId)) {
                if (isMini) {
                    Intent intent = new Intent(this, VideoMiniActivity.class);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("courseId", courseId);
                    if (itemId != null && !"".equals(itemId)) {
                        intent.putExtra("itemId", itemId);
                    }
                    startActivity(intent);
                }
            }
            String shortcut = getIntent().getStringExtra("shortcut");
            if (shortcut != null){
                // "study" and "lixian" both switch to tab 2 after 300 ms and differ only in the
                // offline tab flag (false or true). switchTab(2) creates studyFragment if needed,
                // so the null check that follows sees the new instance.
                if (shortcut.equals("study")){
                    /*延时切换到学习tab*/
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switchTab(2);
                            if (studyFragment != null) {
                                studyFragment.setOfflineTabChecked(false);
                            }
                        }
                    }, 300);
                }else if (shortcut.equals("lixian")){
                    /*延时切换到学习tab*/
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            switchTab(2);
                            if (studyFragment != null) {
                                studyFragment.setOfflineTabChecked(true);
                            }
                        }
                    }, 300);
                }
                // This is a separate if chain from the one above, but since each branch compares
                // the same string to a different literal, at most one action runs for any
                // shortcut.
                if (shortcut.equals("scan")){
                    openScanner();
                }else if (shortcut.equals("search")){
                    Intent intent = new Intent(this,NewSearchActivity.class);
                    startActivity(intent);
                }
            }
            // Resets shortcut to "", which matches no branch, so handling this same intent again
            // does not repeat the tab switch, scanner or search.
            Intent it = getIntent();
            it.putExtra("shortcut", "");
            setIntent(it);
        }
    }

    /**
     * Accepts only http or https addresses whose host, lowercased, is the app's own domain or a
     * subdomain of it. A host that only ends with the domain text, without a dot before it, is
     * rejected by the leading-dot test. Missing scheme or host returns false.
     */
    private boolean isStudyhubUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("studyhub.example") || host.endsWith(".studyhub.example");
    }

    /**
     * Initialises the one-key login SDK, then pre-fetches phone info inside the init callback
     * whatever the init code was. Both results are only logged.
     */
    private void initOneKeyLogin(){
        OneKeyLoginManager.getInstance().init(getApplicationContext(), "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.e("VVV","初始化： code==" + code + "   result==" + result);
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        Log.e("VVV","预取号： code==" + code + "   result==" + result);
                    }
                });
            }
        });
    }

    /**
     * Views bound by ButterKnife in onCreate. The img and tv views are recoloured by
     * updateTabIcons, and the lin containers are the tab buttons handled by onVeiwClicked.
     */
    @BindView(R.id.img1)
    ImageView img1;
    @BindView(R.id.img2)
    ImageView img2;
    @BindView(R.id.img3)
    ImageView img3;
    @BindView(R.id.img4)
    ImageView img4;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.lin1)
    LinearLayout lin1;
    @BindView(R.id.lin2)
    LinearLayout lin2;
    @BindView(R.id.lin3)
    LinearLayout lin3;
    @BindView(R.id.lin4)
    LinearLayout lin4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind and fragmentManager must be set before switchTab(0), because switchTab
        // needs fragmentManager and updateTabIcons uses the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        switchTab(0);
        new ArrayList<>();
        // Re-login runs early and asynchronously, so the later steps start before its result is
        // known.
        login();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // The push SDK and the Tencent SDK permission flag are enabled only after the
        // show51zxwLicense preference has been set to true.
        boolean isLicense = preferences.getBoolean("show51zxwLicense",false);
        if (isLicense){
            Tencent.setIsPermissionGranted(true);
            MobPush.controlSCA(false);
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String registrationId) {
                    System.out.println(Thread.currentThread().getId() +" RegistrationId:"+registrationId);
                }
            });
        }
        // LicenseChecker runs its check only when isChecked reports that it has not been done yet.
        LicenseChecker licenseChecker = new LicenseChecker(this, AppUtils.getLicenseInfo());
        if (!licenseChecker.isChecked()) {
            licenseChecker.check();
        }
        initOneKeyLogin();
        // checkAppUpdate also starts the home popup flow from its callbacks, so the popup never
        // appears unless this check completes.
        checkAppUpdate();
        handleIntentExtras();
        NetworkReceiver.registerConnectivityReceiver(this);
        loadGlobalConfig();
        syncSignDay();
        // Resets the switchingCircuit preference to 0 on every creation of this activity.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("switchingCircuit",0).apply();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DOWNLOAD_PROGRESS");
        intentFilter.addAction("DOWNLOAD_COMPLETE");
        intentFilter.addAction("DOWNLOAD_ERROR");
        // Listens for the three download actions on the local broadcast bus; onDestroy unregisters
        // the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press needs two presses within 2000 ms to finish. Because lastBackPressTime starts
        // at 0, the first press always shows the toast. Presses at t and t+1500 finish the
        // activity; at t+2500 the toast shows again and the timer restarts.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                ToastUtils.show("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent first so that handleIntentExtras and the wxcode lookup read
        // the new extras.
        setIntent(intent);
        handleIntentExtras();
        String wxcode = getIntent().getStringExtra("wxcode");
        // A WeChat authorization code is exchanged at the public OAuth token endpoint through
        // OkHttp with the ServerRoute interceptor, while a non-cancellable spinner is shown.
        if (wxcode != null){
            KProgressHUD hud = KProgressHUD.create(this);
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setLabel("正在提交,请稍后...");
            hud.setCancellable(false);
            hud.setAnimationSpeed(2);
            hud.setDimAmount(0.5f);
            if (!isFinishing()) {
                hud.show();
            }
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wxcode + "&grant_type=authorization_code";
            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new ServerRoute()).build();
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp callbacks run off the main thread, so the spinner and the toast are
                    // handled through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (hud != null) {
                                    hud.dismiss();
                                }
                            }
                            ToastUtils.show("微信登录失败");
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String body;
                    try {
                        // A failure while reading the body is sent to onFailure, giving the same
                        // toast as a network error.
                        body = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (hud != null) {
                                    hud.dismiss();
                                }
                            }
                            try {
                                JSONObject json = JSON.parseObject(body);
                                // A response with a unionid is passed on with login type "2": to
                                // meFragment if that tab was ever created, otherwise to
                                // homeFragment. A parse exception is only printed and shows no
                                // toast.
                                if (json.getString("unionid") != null){
                                    if (meFragment == null){
                                        homeFragment.thirdPartyLogin(json.getString("unionid"),"2");
                                    }else{
                                        meFragment.thirdLogin(json.getString("unionid"),"2");
                                    }
                                }else{
                                    ToastUtils.show("微信登录失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // A non-empty downloadApk preference holds an update address left pending. It is copied
        // into apkUrl, install is tried, and the key is cleared so the install runs once.
        if (preferences.getString("downloadApk","").length() > 0){
            apkUrl = preferences.getString("downloadApk","");
            installApk();
            preferences.edit().putString("downloadApk","").apply();
        }
        // Status bar styling is skipped when the activity is finishing, restricted or has no
        // window. Light or dark mode follows the current theme.
        if (!isFinishing() && !isRestricted() && getWindow() != null) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.clear_color));
            if (!ThemeUtils.isDarkTheme(this)) {
                StatusBarUtils.setLightMode(this);
            } else {
                StatusBarUtils.setDarkMode(this);
            }
        }
        SqliteStore store = new SqliteStore(getApplicationContext());
        store.open();
        // Any rows still in being_download_msg restart DownloadFileService, as a foreground
        // service on API 26 and later.
        Cursor beingDownloadCursor = store.querySortedTwo("being_download_msg","courseTitle","ASC","videoSerialNumber","ASC");
        if (beingDownloadCursor.getCount() > 0) {
            Intent intent = new Intent(NewMainActivity.this, DownloadFileService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        beingDownloadCursor.close();
        Cursor downloadedInfoCursor = store.queryAll("complete_download_msg");
        if (downloadedInfoCursor.getCount() > 0) {
            // Rows in complete_download_msg whose threadName is "-1" get it replaced with md5Upper
            // of nativeFileName plus the Android id. Each update is keyed by the row's fileName
            // column, which holds the download URL.
            while (downloadedInfoCursor.moveToNext()){
                String threadName = downloadedInfoCursor.getString(downloadedInfoCursor.getColumnIndex("threadName"));
                if (threadName.equals("-1")){
                    String nativeFileName = downloadedInfoCursor.getString(downloadedInfoCursor.getColumnIndex("nativeFileName"));
                    String downloadUrl = downloadedInfoCursor.getString(downloadedInfoCursor.getColumnIndex("fileName"));
                    ContentValues values = new ContentValues();
                    values.put("threadName",AppUtils.md5Upper(nativeFileName + AppUtils.getAndroidId(App.getInstance())));
                    String[] params = {downloadUrl};
                    store.updateWhere("complete_download_msg",values,"fileName",params);
                }
            }
        }
        downloadedInfoCursor.close();
    }

    @OnClick({R.id.lin1, R.id.lin2, R.id.lin3, R.id.lin4})
    public void onVeiwClicked(View view) {
        // The four bottom-bar containers map to tabs 0 to 3 in order.
        switch (view.getId()) {
            case R.id.lin1:
                switchTab(0);
                break;
            case R.id.lin2:
                switchTab(1);
                break;
            case R.id.lin3:
                switchTab(2);
                break;
            case R.id.lin4:
                switchTab(3);
                break;
        }
    }

    /**
     * Returns pendingUrl, which no shown code changes from its initial "".
     */
    public String getPendingUrl() {
        return pendingUrl;
    }

    /**
     * Exposes the promotion address set by the V-coin or H5 promotion load.
     */
    public String getH5Url() {
        return h5Url;
    }


    protected void installApk() {
        // Needs apkUrl. The file name is the text after the last '/', so ".../app-2.apk" gives
        // "app-2.apk"; with no '/', lastIndexOf returns -1 and the whole string is used. A missing
        // cache file returns quietly.
        if (apkUrl == null || apkUrl.length() == 0) {
            return;
        }
        File apkDir = com.loveplusplus.update.StorageUtils.getCacheDirectory(App.getInstance());
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
        File apkFile = new File(apkDir, fileName);
        if (!apkFile.exists()) {
            return;
        }
        // A file under 60,000,000 bytes is treated as a failed download. The code deletes it and
        // sets downloadError, which the next 1638 message reads to show the background-run hint.
        if (apkFile.length() < 60000000){
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("downloadError",true).apply();
            apkFile.delete();
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("downloadApk","").apply();
                Uri uri;
                // From API 24 the package installer gets a FileProvider URI with a read grant,
                // using the authority packageName + ".provider", which must match the manifest's
                // provider. Older versions use a plain file URI.
                if(Build.VERSION.SDK_INT >= 24){
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this.getApplicationContext(),getPackageName() + ".provider",apkFile);
                }else{
                    uri = Uri.fromFile(apkFile);
                }
                intent.setDataAndType(uri,"application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show("安装失败" + e.getMessage());
            }
            // Clearing apkUrl after an install attempt makes later completion signals return at
            // the first check instead of reinstalling.
            apkUrl = null;
        }
    }

    /**
     * Shared update address: written by checkAppUpdate and onResume, passed by handler to
     * downloadUpdate, and read and cleared by installApk.
     */
    private String apkUrl;
    private void checkAppUpdate() {
        // Sends the current version name, and the server decides whether an update exists.
        String urlstr = "https://appserv.studyhub.example/update_chk.asp?app_Ver=" + AppUtils.getVersionName() + "&chkMode=1";
        ApiClient.getInstance().getJson(urlstr, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                try {
                    JSONObject status = responseJson.getJSONObject("status");
                    JSONObject data = responseJson.getJSONObject("data");
                    // The update dialog opens only when succeed is "1", reType is not "1", and the
                    // lowercase MD5 of soft_url + ver + a fixed string equals checkcode ignoring
                    // case. A checksum mismatch or a non-"1" status shows a toast instead.
                    if ("1".equals(status.getString("succeed"))) {
                        String reType = data.getString("reType");
                        if (!reType.equals("1")) {
                            String checkCode = data.getString("checkcode");
                            apkUrl = data.getString("soft_url");
                            String about = data.getString("about");
                            String ver = data.getString("ver");
                            String chkCode = AppUtils.md5Lower(apkUrl + ver + "YOUR_UPDATE_SALT");
                            if (chkCode.equals(checkCode.toLowerCase())) {
                                com.loveplusplus.update.UpdateDialog muu = new com.loveplusplus.update.UpdateDialog(NewMainActivity.this, reType, about, apkUrl, ver);
                                muu.setCanceledOnTouchOutside(false);
                                muu.setHandler(handler);
                                muu.show();
                                // Returning here skips loadHomePageModalType, so the home popup
                                // never competes with an update dialog. Every other path,
                                // including exceptions and network errors, falls through to load
                                // the popup.
                                return;
                            }
                            else{
                                ToastUtils.show("更新信息获取失败，请稍后重试");
                            }
                        }
                    }
                    else {
                        ToastUtils.show("更新信息获取失败，请稍后重试");
                    }
                } catch (Exception e) {}
                /*显示首页弹窗*/
                loadHomePageModalType();
            }

            @Override
            public void onError(String message) {
                loadHomePageModalType();
            }
        });
    }

    private void login() {
        // Runs only when a saved user exists. The request carries the name, the password and an
        // MD5 check code built from name + password + a fixed string + version name.
        User user = AppUtils.getCurrentUser();
        if (user != null) {
            final String userPw = user.getUserPw();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userName", user.getUserName());
            params.put("userPw", user.getUserPw());
            String checkCode = AppUtils.md5Lower(user.getUserName() + user.getUserPw() + "YOUR_LOGIN_SALT" + AppUtils.getVersionName());
            params.put("checkCode", checkCode);
            // When an appTPW is stored, the request also asks for auto-login with it.
            if (!AppUtils.getAppTpw().equals("")) {
                params.put("AutoLogin", 1);
                params.put("appTPW", AppUtils.getAppTpw());
            }
            ApiClient.getInstance().loginNew(params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    // reType 0 logs the user out locally. The server message is shown only when an
                    // appTPW was sent.
                    if (responseJson.getJSONObject("data").getIntValue("reType") == 0) {
                        if (!AppUtils.getAppTpw().equals("")) {
                            ToastUtils.show(responseJson.getJSONObject("data").getString("mes"));
                        }
                        AppUtils.saveCurrentUser((User) null);
                    } else {
                        User userDO = responseJson.getJSONObject("data").getObject("user", User.class);
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        String checkB = dataJson.getString("checkB");
                        // When the server returns checkB, it must equal the MD5 of the returned
                        // password (or the saved one if none came back) + a fixed string + version
                        // name; otherwise the saved user is cleared. With no checkB this check is
                        // skipped.
                        if (checkB != null) {
                            String reCheck = AppUtils.md5Lower((userDO.getUserPw() != null ? userDO.getUserPw() : userPw) + "YOUR_LOGIN_CHECK_SALT" + AppUtils.getVersionName());
                            if (!checkB.equals(reCheck)) {
                                AppUtils.saveCurrentUser((User) null);
                                return;
                            }
                        }
                        App.getInstance().setAlias(userDO.getUserId());
                        App.getInstance().updateCourseTags(userDO.getUserId(), true);

                        // Keeps the locally saved password when the server omits it, so the next
                        // re-login still has one.
                        if (userDO.getUserPw() == null) {
                            userDO.setUserPw(userPw);
                        }
                        AppUtils.saveAppTpw(dataJson.getJSONObject("user").getString("appTPW"));
                        AppUtils.saveCurrentUser(userDO);
                        // Clearing LastSignDay after a successful login leaves it empty until
                        // syncSignDay stores a value again.
                        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay" , "").apply();
                        AppUtils.onLoginSuccess();
                    }
                }

                @Override
                public void onError(String message) {
                    // Network failures, recognised only by this exact message text, keep the saved
                    // user so an offline launch stays logged in. Any other error logs the user
                    // out.
                    if (!message.equals("连接服务器失败,请检查网络连接")) {
                        AppUtils.saveCurrentUser((User) null);
                    }
                }
            });
        }
    }

    /**
     * 通过WorkManager下载更新安装包
     */
    public void downloadUpdate(Context context, String url) {
        // Each call builds a new non-cancellable horizontal progress dialog. The field then points
        // only to the newest dialog, which is the one the progress and dismiss methods act on.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新，请稍候");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Data.Builder dataBuilder= new Data.Builder();
        // The worker gets a one-element FILE_URLS array, so its progress reports TOTAL_FILES and
        // CURRENT_FILE_INDEX for that single file.
        dataBuilder.putStringArray("FILE_URLS", new String[]{url});
        Data inputData = dataBuilder.build();
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> downloadWorkRequestBuilder = new OneTimeWorkRequest.Builder(DownloadWorker.class);
        downloadWorkRequestBuilder.setInputData(inputData);
        WorkRequest downloadWorkRequest = downloadWorkRequestBuilder.build();
        WorkManager.getInstance(this).enqueue(downloadWorkRequest);
        // The observer is tied to this activity's lifecycle, so WorkInfo updates stop when it is
        // destroyed. RUNNING forwards the progress, and SUCCEEDED and FAILED end the dialog.
        WorkManager.getInstance(this)
                .getWorkInfoByIdLiveData(downloadWorkRequest.getId())
                .observe(this, workInfo -> {
                    if (workInfo != null) {
                        switch (workInfo.getState()) {
                            case RUNNING:
                                Data progressData = workInfo.getProgress();
                                int progress = progressData.getInt("PROGRESS", 0);
                                int currentFileIndex = progressData.getInt("CURRENT_FILE_INDEX", 0);
                                int totalFiles = progressData.getInt("TOTAL_FILES", 0);
                                String currentFileName = progressData.getString("CURRENT_FILE_NAME");
                                onDownloadProgress(progress, currentFileIndex, totalFiles, currentFileName);
                                break;
                            case SUCCEEDED:
                                onDownloadSucceeded();
                                break;
                            case FAILED:
                                onDownloadFailed();
                                // On failure the partial file is deleted. Its name is derived from
                                // url the same way installApk derives it from apkUrl.
                                File apkDir = com.loveplusplus.update.StorageUtils.getCacheDirectory(this);
                                String apkFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                File apkFile = new File(apkDir, apkFileName);
                                if (apkFile.exists()){
                                    apkFile.delete();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void onDownloadProgress(int progress, int currentFileIndex, int totalFiles, String currentFileName) {
        // Keeps the screen on while progress arrives. Only the percentage is used, and it is
        // applied only while the dialog is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    private void onDownloadSucceeded() {
        // installApk reads the apkUrl field rather than the url passed to downloadUpdate. The
        // handler passes apkUrl, so the two match on that path.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dismissProgressDialog();
        installApk();
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("downloadApk","").apply();
    }

    private void onDownloadFailed() {
        // A failure only restores the screen timeout and closes the dialog; the file cleanup
        // happens in the observer.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dismissProgressDialog();
    }

    /**
     * Handles the same download lifecycle as the WorkManager observer, but from local broadcasts.
     * COMPLETE clears downloadApk before installing, and ERROR also sets downloadError so the next
     * 1638 message shows the hint.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("DOWNLOAD_PROGRESS".equals(action)) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    int progress = intent.getIntExtra("progress", 0);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress(progress);
                    }
                } else if ("DOWNLOAD_COMPLETE".equals(action)) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    dismissProgressDialog();
                    PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("downloadApk","").apply();
                    installApk();
                } else if ("DOWNLOAD_ERROR".equals(action)) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("downloadError",true).apply();
                    dismissProgressDialog();
                }
            }
        }
    };

    /**
     * Created by downloadUpdate and null before the first download, so every user checks it for
     * null.
     */
    private ProgressDialog progressDialog;
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    private void dismissProgressDialog() {
        // Skips the dismiss when the activity is finishing or destroyed, because its window would
        // no longer be valid.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing() && !isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    }

    /*更新底部tab的图标和文字颜色*/
    private void updateTabIcons(int position) {
        // Each case highlights one icon and label and greys the other three. Positions outside 0
        // to 3 change nothing.
        switch (position){
            case 0:
                img1.setImageResource(R.drawable.tabbar_on1);
                img2.setImageResource(R.drawable.tabbar2);
                img3.setImageResource(R.drawable.tabbar3);
                img4.setImageResource(R.drawable.tabbar4);
                tv1.setTextColor(getResources().getColor(R.color.main_tab));
                tv2.setTextColor(getResources().getColor(R.color.mainGray));
                tv3.setTextColor(getResources().getColor(R.color.mainGray));
                tv4.setTextColor(getResources().getColor(R.color.mainGray));
                break;
            case 1:
                img1.setImageResource(R.drawable.tabbar1);
                img2.setImageResource(R.drawable.tabbar_on2);
                img3.setImageResource(R.drawable.tabbar3);
                img4.setImageResource(R.drawable.tabbar4);
                tv1.setTextColor(getResources().getColor(R.color.mainGray));
                tv2.setTextColor(getResources().getColor(R.color.main_tab));
                tv3.setTextColor(getResources().getColor(R.color.mainGray));
                tv4.setTextColor(getResources().getColor(R.color.mainGray));
                break;
            case 2:
                img1.setImageResource(R.drawable.tabbar1);
                img2.setImageResource(R.drawable.tabbar2);
                img3.setImageResource(R.drawable.tabbar_on3);
                img4.setImageResource(R.drawable.tabbar4);
                tv1.setTextColor(getResources().getColor(R.color.mainGray));
                tv2.setTextColor(getResources().getColor(R.color.mainGray));
                tv3.setTextColor(getResources().getColor(R.color.main_tab));
                tv4.setTextColor(getResources().getColor(R.color.mainGray));
                break;
            case 3:
                img1.setImageResource(R.drawable.tabbar1);
                img2.setImageResource(R.drawable.tabbar2);
                img3.setImageResource(R.drawable.tabbar3);
                img4.setImageResource(R.drawable.tabbar_on4);
                tv1.setTextColor(getResources().getColor(R.color.mainGray));
                tv2.setTextColor(getResources().getColor(R.color.mainGray));
                tv3.setTextColor(getResources().getColor(R.color.mainGray));
                tv4.setTextColor(getResources().getColor(R.color.main_tab));
                break;
        }
    }

    public void switchTab(int viewIndex) {
        // Every selection runs in one transaction: hide every created fragment, add the selected
        // one on first use, then show it. The result is that exactly one created tab is visible
        // after commit.
        if (fragmentManager == null) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (ft == null) return;
        hideFragments(ft);
        switch (viewIndex) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.home_fragment, homeFragment);
                    updateTabIcons(0);
                }
                ft.show(homeFragment);
                break;
            case 1:
                if (courseFragment == null) {
                    courseFragment = new CourseFragment();
                    ft.add(R.id.home_fragment, courseFragment);
                    updateTabIcons(1);
                }
                ft.show(courseFragment);
                break;
            case 2:
                if (studyFragment == null) {
                    studyFragment = new StudyFragment();
                    ft.add(R.id.home_fragment, studyFragment);
                    updateTabIcons(2);
                }
                ft.show(studyFragment);
                break;
            case 3:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    ft.add(R.id.home_fragment, meFragment);
                    updateTabIcons(3);
                }
                ft.show(meFragment);
                // refreshUserInfo is called on every selection of tab 3, including the first one
                // that creates the fragment.
                meFragment.refreshUserInfo();
                break;
        }
        ft.commit();
        // Recolouring after the commit means the icons follow every switch, not only the first
        // creation of a tab.
        updateTabIcons(viewIndex);
    }

    private void hideFragments(FragmentTransaction ft) {
        // Only fragments that already exist are hidden, since tabs are created lazily.
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (courseFragment != null) {
            ft.hide(courseFragment);
        }
        if (studyFragment != null) {
            ft.hide(studyFragment);
        }
        if (meFragment != null) {
            ft.hide(meFragment);
        }
    }

    /*start时间晚于end时间时返回true*/
    private boolean isAfter(String start, String end){
        // Both strings are parsed with the same pattern. The comparison is strictly greater, so
        // equal times return false: a popup whose start or end second equals the current second
        // still counts as inside its window.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startData = null;
        Date endData = null;
        try{
            startData=sdf.parse(start);
            endData=sdf.parse(end);
        } catch (ParseException e){
            e.printStackTrace();
        }
        return startData.getTime() > endData.getTime();
    }

    /*显示首页弹窗*/
    private void loadHomePageModalType(){
        // The server type is stored in popType before branching. Types 1 and 3 check the
        // NoMoreHomePopView suppression inside their own loaders, after any banner. Type 2 checks
        // it here, and types 2 and 0 or unknown reset the flag.
        Map<String,String> parmes = new HashMap<String,String>();
        ApiClient.getInstance().postSigned("https://webapi.studyhub.example/Other/HomePageModalType", parmes, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                popType = responseJson.getIntValue("type");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                int dismissPopViewType = sharedPreferences.getInt("HomePopViewType", 0);
                boolean noMore = sharedPreferences.getBoolean("NoMoreHomePopView", false);
                if (popType == 1){
                    showVCoinDiscount();
                }else if (popType == 2){
                    if (dismissPopViewType == 2 && noMore){
                        return;
                    }
                    sharedPreferences.edit().putBoolean("NoMoreHomePopView", false).apply();
                    showMemberPointModal();
                }else if (popType == 3){
                    loadH5Promotion();
                }else{
                    sharedPreferences.edit().putBoolean("NoMoreHomePopView", false).apply();
                }
            }
            @Override
            public void onError(String message) {
            }
        });
    }

    /*V币优惠活动弹窗*/
    private void showVCoinDiscount(){
        // Uses the same tester and time-window checks as the member point modal. Unlike that
        // popup, a valid promotion sets h5Url and shows a non-empty bannerPic on the home fragment
        // before the NoMoreHomePopView check, so the banner appears even when the popup is
        // suppressed.
        Map<String,String> parmes = new HashMap<String,String>();
        ApiClient.getInstance().postSigned("https://webapi.studyhub.example/Other/VCoinDiscountPromotion", parmes, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                JSONObject discount = responseJson.getJSONObject("discount");
                if (discount.getBoolean("debug")){
                    JSONArray tester = discount.getJSONArray("tester");
                    boolean show = false;
                    for (int i=0;i<tester.size();i++){
                        if (("" + tester.get(i)).equals(AppUtils.getUserId())){
                            show = true;
                        }
                    }
                    if (!show){
                        return;
                    }
                }
                String startTime = discount.getString("startTime");
                String endTime = discount.getString("endTime");
                String nowTime = AppUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
                if (isAfter(startTime,nowTime)){
                    return;
                }
                if (isAfter(nowTime , endTime)){
                    return;
                }
                h5Url = discount.getString("H5Url");
                String modalPic = discount.getString("modalPic");
                String bannerPic = discount.getString("bannerPic");
                if (bannerPic.length() > 0){
                    if (homeFragment != null){
                        homeFragment.showDiscountBanner(bannerPic);
                    }
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                int dismissPopViewType = sharedPreferences.getInt("HomePopViewType", 0);
                boolean noMore = sharedPreferences.getBoolean("NoMoreHomePopView", false);
                if (dismissPopViewType == 1 && noMore){
                    return;
                }
                sharedPreferences.edit().putBoolean("NoMoreHomePopView", false).apply();
                // The popup needs both an image and a target page, because a tap opens h5Url.
                // Outside touches do not close it, unlike the member point modal.
                if (modalPic.length() > 0 && h5Url.length() > 0){
                    DiscountDialog dialog = new DiscountDialog(NewMainActivity.this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setHandler(handler);
                    dialog.show();
                    dialog.hide();

                    Picasso.with(NewMainActivity.this).load(modalPic).into(dialog.getImageView(), new Callback(){
                        @Override
                        public void onSuccess() {
                            int w = getResources().getDisplayMetrics().widthPixels;
                            int h = getResources().getDisplayMetrics().heightPixels;
                            float ratio = (h * 1.0f) / w;
                            int width = (int)(w * .7);
                            if (ratio < 1.7){
                                width = (int)(w * .3);
                            }
                            int height = width * 7 / 6;
                            dialog.getImageView().setLayoutParams(new LinearLayout.LayoutParams(width, height));
                            dialog.getImageView().setRadius(width * .08f);
                            dialog.show();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                            preferences.edit().putInt("HomePopViewType", popType).apply();
                        }
                        @Override
                        public void onError() {
                            if (!isFinishing()) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
            @Override
            public void onError(String message) {

            }
        });
    }

    /*全局开关*/
    private void loadGlobalConfig(){
        Map<String,String> parmes = new HashMap<String,String>();
        ApiClient.getInstance().postSigned("https://webapi.studyhub.example/Other/AppGlobalConfig", parmes, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                JSONObject config = responseJson.getJSONObject("Config");
                // Grey mode draws the whole window through a zero-saturation hardware layer on the
                // decor view. Nothing shown here turns it off again.
                boolean gray = config.getBoolean("EnableGreyMode");
                if (gray){
                    Paint paint = new Paint();
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,paint);
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                // RemarkImageUploadLevel is overwritten on every successful load.
                // EnableRemarkImage is only ever set to true here, never back to false.
                preferences.edit().putInt("RemarkImageUploadLevel",
                        responseJson.getJSONObject("Config").getIntValue("RemarkImageUploadLevel")).apply();
                if (responseJson.getJSONObject("Config").getBoolean("EnableEveryoneRemarkImage")){
                    preferences.edit().putBoolean("EnableRemarkImage",true).apply();
                }
            }
            @Override
            public void onError(String message) {

            }
        });
    }

    /*H5活动弹窗*/
    private void loadH5Promotion(){
        Map<String,String> parmes = new HashMap<String,String>();
        // Follows the same flow as showVCoinDiscount, but reads the "config" object and suppresses
        // only when the previously shown type was 3.
        ApiClient.getInstance().postSigned("https://webapi.studyhub.example/Other/H5Promotion", parmes, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                JSONObject config = responseJson.getJSONObject("config");
                if (config.getBoolean("debug")){
                    JSONArray tester = config.getJSONArray("tester");
                    boolean show = false;
                    for (int i=0;i<tester.size();i++){
                        if (("" + tester.get(i)).equals(AppUtils.getUserId())){
                            show = true;
                        }
                    }
                    if (!show){
                        return;
                    }
                }
                String startTime = config.getString("startTime");
                String endTime = config.getString("endTime");
                String nowTime = AppUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
                if (isAfter(startTime,nowTime)){
                    return;
                }
                if (isAfter(nowTime , endTime)){
                    return;
                }
                // Assigns h5Url only after the tester and time checks pass, so a rejected
                // promotion leaves the previous value in place.
                h5Url = config.getString("H5Url");
                String modalPic = config.getString("modalPic");
                String bannerPic = config.getString("bannerPic");
                if (bannerPic.length() > 0){
                    if (homeFragment != null){
                        homeFragment.showDiscountBanner(bannerPic);
                    }
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                int dismissPopViewType = sharedPreferences.getInt("HomePopViewType", 0);
                boolean noMore = sharedPreferences.getBoolean("NoMoreHomePopView", false);
                if (dismissPopViewType == 3 && noMore){
                    return;
                }
                sharedPreferences.edit().putBoolean("NoMoreHomePopView", false).apply();
                if (modalPic.length() > 0 && h5Url.length() > 0){
                    DiscountDialog dialog = new DiscountDialog(NewMainActivity.this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setHandler(handler);
                    dialog.show();
                    dialog.hide();

                    Picasso.with(NewMainActivity.this).load(modalPic).into(dialog.getImageView(), new Callback(){
                        @Override
                        public void onSuccess() {
                            int w = getResources().getDisplayMetrics().widthPixels;
                            int h = getResources().getDisplayMetrics().heightPixels;
                            float ratio = (h * 1.0f) / w;
                            int width = (int)(w * .7);
                            if (ratio < 1.7){
                                width = (int)(w * .3);
                            }
                            int height = width * 7 / 6;
                            dialog.getImageView().setLayoutParams(new LinearLayout.LayoutParams(width, height));
                            dialog.getImageView().setRadius(width * .08f);
                            dialog.show();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                            preferences.edit().putInt("HomePopViewType", popType).apply();
                        }
                        @Override
                        public void onError() {
                            if (!isFinishing()) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result carrying a loginToken is a login request. It needs a logged-in user and is
        // passed to homeFragment.scanLogin.
        if (requestCode == 888) {
            if (resultCode == RESULT_OK) {
                if (data == null || data.getExtras() == null) {
                    return;
                }
                String loginToken = data.getExtras().getString("loginToken");
                if (loginToken != null && !TextUtils.isEmpty(loginToken)){
                    if (AppUtils.getCurrentUser() == null){
                        ToastUtils.show("未登录，请先登录APP");
                    }else{
                        homeFragment.scanLogin(loginToken);
                    }
                }else{
                    // Any other scan result is read as course id cid and item id videoId. The
                    // App-level mini video screen is closed before the full player opens.
                    String cid = data.getExtras().getString("cid");
                    String videoId = data.getExtras().getString("videoId");
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("courseId", cid);
                    intent.putExtra("itemId", videoId);
                    startActivity(intent);
                }
            }
        }
        // These three request codes are forwarded to meFragment when it exists, otherwise to
        // homeFragment. At most one fragment handles each result.
        if (requestCode == 11101 || requestCode == 10102 || requestCode == 32973) {
            if (meFragment != null){
                meFragment.onActivityResult(requestCode, resultCode, data);
            }else if (homeFragment != null){
                homeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
