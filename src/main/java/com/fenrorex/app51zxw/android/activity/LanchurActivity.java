/*
 * Splash screen that collects where the user should land and then opens the main screen. On create
 * it reads deep-link data, extras and push payloads into package-visible fields (courseId, itemId,
 * jobId, pushZid, pushUrl, pushCourseId). The ad listeners may also overwrite these fields, and
 * openMainActivity turns them into extras. If the license has not been accepted, a dialog chain
 * decides between the tourist and main screens. Otherwise a three-second delay timer runs while
 * the ad config is fetched, and a loaded ad replaces that fallback with its own countdown, both
 * timers posting to one main-thread handler.
 */
package com.fenrorex.app51zxw.android.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.dialog.PromptDialog;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.LicenseDialog;
import com.mob.pushsdk.MobPushUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LanchurActivity extends Activity {
    /**
     * onCreate and onPause clear this, and onResume sets it only after testing it. So
     * enterMainIfReady runs from onResume only when the flag was already true on entry.
     */
    public boolean resumed = false;
    /**
     * Read from the need_start_demo_list extra and true by default; when false, enterMainIfReady
     * never opens the main screen.
     */
    private boolean needStartDemoList = true;
    String courseId = null;
    /**
     * Stays null until the course lookup answers, and is forwarded as the isMini extra with
     * whatever it holds at that moment.
     */
    private Boolean miniCourse = null;
    String itemId = null;
    /**
     * Milliseconds left on the ad countdown, set to 4000 once the ad loads. The click listeners
     * set it to 0 so the next tick navigates.
     */
    int  countdownMillis = 4000;
    /**
     * Fallback wait: three ticks of 1000 ms before the main screen opens when no ad has been
     * shown.
     */
    private int remainingDelayMillis = 3000;
    boolean adShown = false;
    /**
     * Bound to the main looper so timer callbacks touch views on the UI thread; onDestroy removes
     * all its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set from a push Cid. openMainActivity writes it after courseId, so it replaces the courseId
     * extra.
     */
    private String pushCourseId = null;
    String pushZid = null;
    String pushUrl = null;
    String jobId = null;
    TextView skipView;
    ImageView splashImageView;
    private ShortcutManager shortcutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanchur);

        FrameLayout container = this.findViewById(R.id.splash_container);

        skipView = findViewById(R.id.skip_view);

        skipView.setVisibility(View.VISIBLE);

        splashImageView = this.findViewById(R.id.splash_holder);

        TextView hintView = this.findViewById(R.id.tv_launch_hint);
        
        needStartDemoList = getIntent().getBooleanExtra("need_start_demo_list", true);
        initSplash();
        this.resumed = false;
        // Push data is read after initSplash but before any timer tick can call openMainActivity.
        // The license-dialog path does not forward it.
        handlePushIntent(this.getIntent());

    }


    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops both timer chains so no tick calls openMainActivity after the activity is gone.
        handler.removeCallbacksAndMessages (null);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so only the timers, the ad or the dialogs move the user on.
        if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new one; only push
        // fields are re-read, not deep-link data.
        this.setIntent(intent);
        this.handlePushIntent(this.getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       
        // Only request code 1024 with every result granted is accepted. Any other code or any
        // denial shows a toast and opens the app's system details page. An empty result array
        // counts as granted.
        if(requestCode == 1024 && (allPermissionsGranted(grantResults))){}
        else {

            com.hjq.toast.ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");

            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(localIntent);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.resumed) {
            enterMainIfReady();
        }
        this.resumed = true;
    }


    private void parseLaunchIntent() {
        // A VIEW intent with data carries cid and itemid query parameters. After reading them the
        // course lookup starts, and the courseId extra is not consulted.
        if (this.getIntent().getDataString() != null
                && Intent.ACTION_VIEW.equals(this.getIntent().getAction())) {
            Uri uri = this.getIntent().getData();
            if (uri != null) {
                courseId = uri.getQueryParameter("cid");
                itemId = uri.getQueryParameter("itemid");
                loadCourseInfo();
                return;
            }
        }
        // Without such a link only courseId comes from the extras, and itemId keeps its current
        // value.
        courseId = this.getIntent().getStringExtra("courseId");
    }
    
    private void enterMainIfReady() {
        if (this.resumed) {
            if (needStartDemoList) {
                openMainActivity();
            }
        } else {
            this.resumed = true;
        }
    }

    final void openMainActivity() {
        // Timers, listeners and Picasso errors can all reach this. The finish() below makes later
        // calls return here, so only one main screen starts.
        if (this.isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, NewMainActivity.class);
        // Empty ids are not forwarded, and isMini is sent only together with courseId.
        if(courseId != null && !courseId.equals("")) {
            intent.putExtra("courseId",courseId);
            intent.putExtra("isMini",miniCourse);
        }
        if(itemId != null && !itemId.equals("")){
            intent.putExtra("itemId",itemId);
        }

        // Unlike courseId, pushZid and jobId are forwarded whenever non-null, even if empty.
        if(pushZid != null) {
            intent.putExtra("zid",pushZid);
        }
        // Same key as above, so a push course id overrides a deep-link or ad course id.
        if( pushCourseId != null) {
            intent.putExtra("courseId",pushCourseId);
        }
        if( jobId != null) {
            intent.putExtra("jobId",jobId);
        }
        // Only URLs whose host is the site's domain are forwarded (the main screen opens only its own pages).
        String pushHost = pushUrl == null ? null : Uri.parse(pushUrl).getHost();
        // A URL with no host, such as a relative one, gives null and is not forwarded. Lowercasing
        // with the root locale makes the host match case-insensitive.
        if (pushHost != null) {
            pushHost = pushHost.toLowerCase(java.util.Locale.ROOT);
        }
        if( pushHost != null && (pushHost.equals("studyhub.example") || pushHost.endsWith(".studyhub.example"))) {
            intent.putExtra("url",pushUrl);
        }
        this.startActivity(intent);
        this.finish();
    }


    final void startCountdown() {
        // The label shows the rounded seconds left; for example, 4000 ms shows 4.
        skipView.setText(String.format("跳过\n%d", Math.round(countdownMillis/1000.0f)));
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Trace from 4000: the first three ticks leave 3000, 2000 and 1000, showing 3, 2
                // and 1. The fourth tick finds 1000 and opens the main screen, so the ad stays
                // about four seconds. Each call posts exactly one next tick.
                if(countdownMillis <= 1000) {
                    if(!LanchurActivity.this.isFinishing()) {
                        openMainActivity();
                    }
                } else {
                    countdownMillis -= 1000;
                    startCountdown();
                }
            }
        }, 1000);
    }


    private void startDelayTimer() {
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Trace from 3000: ticks leave 2000, 1000, then 0, so the decision comes after
                // about three seconds.
                remainingDelayMillis -= 1000;
                if(remainingDelayMillis > 0) {
                    startDelayTimer();
                } else {
                    // Once an ad has loaded, its countdown owns navigation, and this fallback
                    // stops without re-posting.
                    if(adShown) {
                        return;
                    }
                    openMainActivity();
                }
            }
        }, 1000);
    }

  
    @TargetApi(25)
    private void addAppShortcuts() {
        // Needs API 25, which the only caller checks first.
        shortcutManager = getSystemService(ShortcutManager.class);

        Intent intent1 = new Intent(this, NewMainActivity.class);
        // Shortcut intents must have an action set. The shortcut extra tells the main screen which
        // feature to open.
        intent1.setAction(Intent.ACTION_VIEW);
        intent1.putExtra("shortcut", "scan");
        ShortcutInfo shortcutScan = new ShortcutInfo.Builder(this, "shortcut_scan")
                .setShortLabel("扫一扫")
                .setLongLabel("扫一扫")
                .setIcon(Icon.createWithResource(this,R.drawable.shortcut_scan))
                .setIntent(intent1)
                .build();

        Intent intent2 = new Intent(this, NewMainActivity.class);
        intent2.setAction(Intent.ACTION_VIEW);
        intent2.putExtra("shortcut", "search");
        ShortcutInfo shortcutSearch = new ShortcutInfo.Builder(this, "shortcut_search")
                .setShortLabel("搜索")
                .setLongLabel("搜索")
                .setIcon(Icon.createWithResource(this,R.drawable.shortcut_search))
                .setIntent(intent2)
                .build();

        Intent intent3 = new Intent(this, NewMainActivity.class);
        intent3.setAction(Intent.ACTION_VIEW);
        intent3.putExtra("shortcut", "study");
        ShortcutInfo shortcutStudy = new ShortcutInfo.Builder(this, "shortcut_study")
                .setShortLabel("学习进度")
                .setLongLabel("学习进度")
                .setIcon(Icon.createWithResource(this,R.drawable.shortcut_study))
                .setIntent(intent3)
                .build();

        Intent intent4 = new Intent(this, NewMainActivity.class);
        intent4.setAction(Intent.ACTION_VIEW);
        intent4.putExtra("shortcut", "lixian");
        ShortcutInfo shortcutLixian = new ShortcutInfo.Builder(this, "shortcut_lixian")
                .setShortLabel("离线视频")
                .setLongLabel("离线视频")
                .setIcon(Icon.createWithResource(this,R.drawable.shortcut_lixian))
                .setIntent(intent4)
                .build();

        // setDynamicShortcuts replaces the whole dynamic set, so running this on every launch
        // leaves the same four shortcuts rather than adding more.
        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutScan,shortcutSearch,shortcutStudy,shortcutLixian));
    }





    //获取课程信息
    final void loadCourseInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Cid", courseId);
        // The request is asynchronous: miniCourse is filled only when it succeeds, and an error
        // leaves it unchanged.
        ApiClient.getInstance().postSigned("https://webapi.51zxw.net/Course/QueryCourseSingle", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject course = result.getJSONObject("course");
                miniCourse = course.getBoolean("MiniCourse");
            }

            @Override
            public void onError(String message) {

            }
        });
    }


    private void handlePushIntent(Intent intent) {
        if(intent != null) {
            Intent mobPushIntent = intent;
            // Yields the push payload as an array of objects, each scanned for Zid, Url and Cid.
            // Later elements overwrite values taken from earlier ones.
            JSONArray jsArr = MobPushUtils.parseMainPluginPushIntent(mobPushIntent);
            if(jsArr.length() > 0){
                for (int i = 0; i < jsArr.length(); i ++) {
                    try {
                        org.json.JSONObject jsonObject = jsArr.getJSONObject(i);
                        // org.json getString throws when a key is missing, so these separate try
                        // blocks make a missing Zid or Url skip only that key.
                        try {
                            if (jsonObject.getString("Zid") != null) {
                                pushZid = jsonObject.getString("Zid");
                            }
                        } catch (JSONException ignored) {
                        }

                        try {
                            if (jsonObject.getString("Url") != null) {
                                pushUrl = jsonObject.getString("Url");
                            }
                        } catch (JSONException ignored) {
                        }

                        // A missing Cid throws to the outer catch, which loses only this element's
                        // course id, since Zid and Url were already read.
                        if (jsonObject.getString("Cid") != null) {
                            pushCourseId = jsonObject.getString("Cid");
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
    }
    /**
     * Returns false on the first denied result; an empty array returns true.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    
    protected void initSplash() {
        // Deep-link data is read first so both the dialog path and the timer path can forward
        // courseId and itemId.
        parseLaunchIntent();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // The license flag lives in the app-wide default preferences. Until it is set, the dialogs
        // run instead of the shortcuts, timer and ad request.
        if (!preferences.getBoolean("show51zxwLicense", false)) {
            Dialog dialog = new LicenseDialog(this, preferences);
            dialog.setCanceledOnTouchOutside(false);
            // Not cancelable, so only the dialog's own actions dismiss it and reach the listener
            // below.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Checked again after the first dialog: if a license prompt is still wanted, a
                    // second dialog appears. A third check after that one sends the user to the
                    // tourist screen or the main screen.
                    if( AppUtils.shouldShowLicense()){
                        Dialog dialog = new PromptDialog(LanchurActivity.this, preferences);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(AppUtils.shouldShowLicense()){
                                    Intent it = new Intent(LanchurActivity.this,TouristActivity.class);
                                    LanchurActivity.this.startActivity(it);
                                    LanchurActivity.this.finish();
                                }else {
                                    // Intents built on this path carry only the course and item
                                    // extras; push, job and URL fields are not passed on.
                                    Intent intent = new Intent(LanchurActivity.this, NewMainActivity.class);
                                    if(courseId != null && !courseId.equals("")) {
                                        intent.putExtra("courseId",courseId);
                                        intent.putExtra("isMini",miniCourse);
                                    }
                                    if(itemId != null && !itemId.equals("")){
                                        intent.putExtra("itemId",itemId);
                                    }
                                    OneKeyLoginManager.getInstance().setDebug(true);
                                    LanchurActivity.this.startActivity(intent);
                                    LanchurActivity.this.finish();
                                }

                            }
                        });

                        Window window = dialog.getWindow();
                        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_white_round));
                        // The dialog is the screen width minus 100 pixels wide, with wrapped
                        // height.
                        window.setLayout(getResources().getDisplayMetrics().widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        dialog.show();
                    }else {
                        Intent intent = new Intent(LanchurActivity.this, NewMainActivity.class);
                        if(courseId != null && !courseId.equals("")) {
                            intent.putExtra("courseId",courseId);
                            intent.putExtra("isMini",miniCourse);
                        }
                        if(itemId != null && !itemId.equals("")){
                            intent.putExtra("itemId",itemId);
                        }
                        OneKeyLoginManager.getInstance().setDebug(true);
                        LanchurActivity.this.startActivity(intent);
                        LanchurActivity.this.finish();
                    }
                }
            });
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_white_round));
            window.setLayout(getResources().getDisplayMetrics().widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.show();
        }else {

                if (Build.VERSION.SDK_INT >= 25) {
                    addAppShortcuts();
                }
            // Started before the ad request so the three-second fallback runs even if the request
            // fails or never answers.
            startDelayTimer();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean closeAdSwitch = prefs.getBoolean("closeAdSwitch", false);
            // With the close-ad switch on, no request is made and the delay timer alone leads to
            // the main screen.
            if(closeAdSwitch) {
                splashImageView.setImageResource(R.drawable.no_net_start);
                return;
            }
            ApiClient.getInstance().postSigned("https://webapi.51zxw.net/Other/QueryFirstTimeEnterAdConfig", new HashMap<>(), new AdConfigCallback(this, closeAdSwitch));
        }
    }
    /**
     * Parses both strings as yyyy-MM-dd and returns true only when startTime is strictly later.
     * Equal days give false, which AdConfigCallback treats as the same day.
     */
    public static boolean isDateAfter( String startTime, String endTime){
        boolean isAfter = false;
        //设置日期字符串格式
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = sdf.parse(startTime);
            date2 = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time1 = date1.getTime();
        long time2 = date2.getTime();
        int diff = time1 < time2 ? -1 : time1 == time2 ? 0 : 1;
        if(diff > 0) {
            isAfter = true;
        }
        return isAfter;
    }
}
