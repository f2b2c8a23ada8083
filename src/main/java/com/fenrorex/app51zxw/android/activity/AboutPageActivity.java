/*
 * Implements the About screen: it shows the app version, two clickable agreement links and a
 * record-number link, and copies the site address to the clipboard on tap. The update button asks
 * the server for version data, checks a checksum, and shows an UpdateDialog that calls back
 * through updateHandler. That handler starts a WorkManager DownloadWorker behind a non-cancelable
 * progress dialog. Progress and results arrive both from the work's LiveData and from local
 * broadcasts. Both paths end in installApk, which opens the APK from the cache directory. The
 * shared preference keys "downloadApk" and "downloadError" carry a pending install and a past
 * failure across screens and resumes.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.android.worker.DownloadWorker;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.DeviceUtil;
import com.hjq.toast.ToastUtils;
import com.loveplusplus.update.StorageUtils;
import com.loveplusplus.update.UpdateDialog;

import java.io.File;

public class AboutPageActivity extends BaseActivity {
    private TextView versionView;
    private TextView titleView;
    private TextView licenseView;
    private ImageButton backButton;
    private Button checkUpdateButton;
    /**
     * Created anew by each startDownload call and dismissed on success, failure or error
     * broadcast; null until the first download starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the update check or restored in onResume; installApk, onDestroy and updateHandler all
     * read the cached APK file name from its last path segment.
     */
    private String downloadUrl;

    private void dismissProgressDialog() {
        // The finishing and destroyed checks stop dismiss from running on a window that is already
        // gone, which can throw when a late download callback arrives.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Never returns null: a missing or empty version name and any lookup failure all give the
     * empty string.
     */
    private String getAppVersionName() {
        PackageManager pag = getPackageManager();
        try {
            String versionName = pag.getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void onDownloadSucceeded() {
        // Undoes the keep-screen-on flag that updateProgress and the progress broadcast set during
        // the download.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dismissProgressDialog();
        SharedPreferences downloadfile = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // Clearing the saved URL before installing stops onResume from starting a second install
        // of the same file.
        downloadfile.edit().putString("downloadApk", "").apply();
        installApk();
    }

    private void onDownloadStopped() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dismissProgressDialog();
    }

    protected void init() {
        initViews();
        setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK retries the install; a cancel or any other request
        // code shows a toast asking the user to allow installs from unknown sources.
        if (resultCode == RESULT_OK && requestCode == 100) {
            installApk();
        } else {
            ToastUtils.show("请打开未知应用安装权限");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_page);
        // Registers this screen with the application's activity list, which backButton and
        // onKeyDown use through finishActivity.
        App.getInstance().pushActivity(this);
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOWNLOAD_PROGRESS");
        filter.addAction("DOWNLOAD_COMPLETE");
        filter.addAction("DOWNLOAD_ERROR");
        // Registered after init so the views exist before a broadcast can touch the progress
        // dialog; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        // On leaving the screen, the cached APK named by the URL's last segment is deleted. For
        // example, ".../files/app.apk" gives "app.apk". With no slash, lastIndexOf gives -1, so
        // the whole string is used.
        if (downloadUrl != null && downloadUrl.length() > 0) {
            File cacheDirPath = StorageUtils.getCacheDirectory(this);
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
            File downloadFile = new File(cacheDirPath, fileName);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // The key event is still passed to super after finishActivity, so the default back
            // handling also runs.
            App.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences downloadfile = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        String savedDownloadUrl = downloadfile.getString("downloadApk", "");
        // A non-empty saved URL means a download finished while this screen was not in front. The
        // URL is adopted, the install is tried, and the key is cleared so the install runs at most
        // once per saved value.
        if (savedDownloadUrl.length() > 0) {
            downloadUrl = downloadfile.getString("downloadApk", "");
            installApk();
            downloadfile.edit().putString("downloadApk", "").apply();
        }
    }

    protected void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInstance().finishActivity(AboutPageActivity.this);
            }
        });
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs on the response. The JSON must hold status.succeed and a data
                // object, and anything else ends in the failure toast.
                ApiClient.getInstance().getJson("https://appserv.vendor.example/update_chk.asp?app_Ver=" + AppUtils.getVersionName() + "&chkMode=2", new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            String succ = result.getJSONObject("status").getString("succeed");
                            JSONObject jsonObject = result.getJSONObject("data");
                            // Only succeed equal to "1" is treated as a valid reply. Within it,
                            // reType "1" means the app is current, and any other reType value
                            // offers an update.
                            if ("1".equals(succ)) {
                                String reType = jsonObject.getString("reType");
                                if (reType.equals("1")) {
                                    ToastUtils.show("当前已经是最新版本");
                                } else {
                                    String ckCode = jsonObject.getString("checkcode");
                                    // Stored in the field before the checksum test, because
                                    // updateHandler later starts the download from this field, not
                                    // from the dialog.
                                    downloadUrl = jsonObject.getString("soft_url");
                                    String about = jsonObject.getString("about");
                                    String version = jsonObject.getString("ver");
                                    // The checksum is the lowercase MD5 of the download URL, the
                                    // version and a fixed suffix joined together. It is compared
                                    // with the server's checkcode after lowercasing, so the letter
                                    // case of the hex digits does not matter.
                                    if (AppUtils.md5Lower(downloadUrl + version + "UPDATE_SALT_PLACEHOLDER").equals(ckCode.toLowerCase())) {
                                        UpdateDialog manager = new UpdateDialog(AboutPageActivity.this, reType, about, downloadUrl, version);
                                        // The dialog gets updateHandler, so the user's choice in
                                        // it comes back as a message handled below.
                                        manager.setCanceledOnTouchOutside(false);
                                        manager.setHandler(updateHandler);
                                        manager.show();
                                    } else {
                                        ToastUtils.show("更新信息获取失败，请稍后重试");
                                    }
                                }
                            } else {
                                ToastUtils.show("更新信息获取失败，请稍后重试");
                            }
                        } catch (Exception e) {
                            ToastUtils.show("更新信息获取失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }
        });
    }

    protected void initViews() {
        versionView = (TextView) findViewById(R.id.tv_about_version);
        versionView.setText(getAppVersionName());
        titleView = (TextView) findViewById(R.id.iv_top_title);
        titleView.setText(getResources().getString(R.string.about_name));
        backButton = (ImageButton) findViewById(R.id.ibn_category_return);
        checkUpdateButton = (Button) findViewById(R.id.btn_check_the_update);
        licenseView = (TextView) findViewById(R.id.tvLicense);
        //通过span实现点击事件
        SpannableString ss = new SpannableString("《示例平台用户协议》与《隐私政策》");
        //获取要显示的文本在整段里面的位置，从0开始
        int startService = ss.toString().indexOf("《");
        // Span bounds for the seventeen-character text: the first bracketed title starts at index
        // 0 and ends at 10 (the index of "议》" plus its 2 characters, exclusive). The second title
        // runs from index 11 to the length, 17.
        int endService = ss.toString().indexOf("议》") + 2;
        int startPrivacy = ss.toString().indexOf("《隐");
        int endPrivacy = ss.toString().length();
        //设置指定位置文本的前景色
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), startService, endService, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //添加点击事件
        ss.setSpan(new UrlClickableSpan("https://appserv.vendor.example/zt_html5/about_fuwu.html"), startService, endService, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), startPrivacy, endPrivacy, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //添加点击事件
        ss.setSpan(new UrlClickableSpan("https://appserv.vendor.example/zt_html5/about_yinse.html"), startPrivacy, endPrivacy, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //开始响应点击事件
        licenseView.setMovementMethod(LinkMovementMethod.getInstance());
        licenseView.setText(ss);
        TextView tvBeiAn = (TextView) findViewById(R.id.tv_record);
        SpannableString beiAn = new SpannableString("备案信息: 粤ICP备07074235号-2A");
        //获取要显示的文本在整段里面的位置，从0开始
        int beianSt = beiAn.toString().indexOf(":") + 2;
        int beianEd = beiAn.toString().length();
        beiAn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_login)), beianSt, beianEd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //添加点击事件
        beiAn.setSpan(new UrlClickableSpan("https://beian.miit.gov.cn/"), beianSt, beianEd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvBeiAn.setMovementMethod(LinkMovementMethod.getInstance());
        tvBeiAn.setText(beiAn);
        findViewById(R.id.tv_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData myClip;
                String text = "https://www.vendor.example";
                myClip = ClipData.newPlainText("Label", text);
                myClipboard.setPrimaryClip(myClip);
                ToastUtils.show("已复制网址" + text);
            }
        });
    }

    protected void installApk() {
        // Silently does nothing when no URL is known or the file is not in the cache. This covers
        // resumes and broadcasts that arrive with nothing to install.
        if (downloadUrl == null || downloadUrl.length() == 0) {
            return;
        }
        File cacheDirPath = StorageUtils.getCacheDirectory(App.getInstance());
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        File downloadFile = new File(cacheDirPath, fileName);
        if (!downloadFile.exists()) {
            return;
        }
        // A file under 60,000,000 bytes is not installed. It is deleted and "downloadError" is
        // set, so the next update attempt shows the background-run hint in updateHandler.
        if (downloadFile.length() < 60000000) {
            SharedPreferences downloadfile = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
            downloadfile.edit().putBoolean("downloadError", true).apply();
            //下载文件太小停止安装，删除文件
            downloadFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri uri;
            // From Android N on, file URIs cannot be passed to another app, so a FileProvider
            // content URI with the package name plus ".provider" authority is used, with a read
            // grant for the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", downloadFile);
            } else {
                uri = Uri.fromFile(downloadFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // addFlags keeps the read grant set above, whereas a second setFlags call would
            // replace it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show("安装失败，请稍后重试" + e.getMessage());
        }
    }

    /**
     * The URL is sent as a one-element "FILE_URLS" array, and the observer is tied to this
     * activity's lifecycle, so callbacks stop once the screen is destroyed.
     */
    public void startDownload(Context context, String m_appNameStr) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新，请稍候");
        // The dialog cannot be cancelled by back or outside touches, so it closes only through the
        // download outcome handlers.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // 创建输入数据
        Data.Builder builder = new Data.Builder();
        builder.putStringArray("FILE_URLS", new String[]{m_appNameStr});
        Data inputData = builder.build();
        OneTimeWorkRequest.Builder builder1 = new OneTimeWorkRequest.Builder(DownloadWorker.class);
        builder1.setInputData(inputData);
        OneTimeWorkRequest downloadWork = builder1.build();
        // 提交工作请求
        WorkManager.getInstance(this).enqueue(downloadWork);
        // 监听并处理进度更新
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(downloadWork.getId())
                .observe(this, workInfo -> {
                    if (workInfo != null) {
                        switch (workInfo.getState()) {
                            case SUCCEEDED:
                                onDownloadSucceeded();
                                break;
                            case FAILED:
                                // On failure the partial file is removed, so a later installApk
                                // call cannot find a broken APK with the same name.
                                onDownloadStopped();
                                //删除文件
                                File cacheDirPath = StorageUtils.getCacheDirectory(this);
                                String fileName = m_appNameStr.substring(m_appNameStr.lastIndexOf("/") + 1, m_appNameStr.length());
                                File downloadFile = new File(cacheDirPath, fileName);
                                if (downloadFile.exists()) {
                                    downloadFile.delete();
                                }
                                break;
                            case RUNNING:
                                // The progress data uses the keys "PROGRESS",
                                // "CURRENT_FILE_INDEX", "TOTAL_FILES" and "CURRENT_FILE_NAME", and
                                // missing integers default to 0.
                                Data progressData = workInfo.getProgress();
                                int progress = progressData.getInt("PROGRESS", 0);
                                int currentFileIndex = progressData.getInt("CURRENT_FILE_INDEX", 0);
                                int totalFiles = progressData.getInt("TOTAL_FILES", 0);
                                String currentFileName = progressData.getString("CURRENT_FILE_NAME");
                                updateProgress(progress, currentFileIndex, totalFiles, currentFileName);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void updateProgress(int progress, int currentFileIndex, int totalFiles, String currentFileName) {
        // The screen stays on for as long as progress updates arrive. onDownloadSucceeded,
        // onDownloadStopped or the complete and error broadcasts clear the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }


    private Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 1638 from UpdateDialog starts a download, and other messages are
            // ignored. Returning false also lets the Handler's own handleMessage run.
            if (msg.what == 1638) {
                SharedPreferences downloadfile = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                // The download starts at once unless the device needs the background hint and a
                // past download failed. In that case the failure flag is cleared, so the hint is
                // shown once per failure.
                if (!DeviceUtil.needBackgroundHint() || !downloadfile.getBoolean("downloadError", false)) {
                    startDownload(AboutPageActivity.this, downloadUrl);
                } else {
                    downloadfile.edit().putBoolean("downloadError", false).apply();
                    //防意外，弹窗提示设置权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(AboutPageActivity.this);
                    builder.setTitle("下载提醒：");
                    builder.setMessage("若后台下载失败，请前往设置--应用和服务--应用启动管理--示例平台--允许后台运行");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons start the download. This one opens the system settings
                            // first so the user can allow background running while the work
                            // proceeds.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            startDownload(AboutPageActivity.this, downloadUrl);
                        }
                    });
                    builder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(AboutPageActivity.this, downloadUrl);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
            return false;
        }
    });
    /**
     * Parallel path to the WorkManager observer. It handles the actions "DOWNLOAD_PROGRESS",
     * "DOWNLOAD_COMPLETE" and "DOWNLOAD_ERROR", registered in onCreate.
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
                    SharedPreferences downloadfile = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                    // As in onDownloadSucceeded, the saved URL is cleared before installing, so
                    // onResume does not repeat the install.
                    downloadfile.edit().putString("downloadApk", "").apply();
                    installApk();
                } else if ("DOWNLOAD_ERROR".equals(action)) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    SharedPreferences downloadfile = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                    // The recorded error makes updateHandler show the background-run dialog before
                    // the next download.
                    downloadfile.edit().putBoolean("downloadError", true).apply();
                    dismissProgressDialog();
                }
            }
        }
    };

    /**
     * 跳转到指定url
     */
    class UrlClickableSpan extends ClickableSpan {
        /**
         * Passed to WebViewActivity as the "webURL" extra when the span is tapped.
         */
        private String url;

        public UrlClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(AboutPageActivity.this, WebViewActivity.class);
            intent.putExtra("webURL", url);
            startActivity(intent);
        }

        //去掉下划线
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Only the underline is removed. The colour comes from the separate
            // ForegroundColorSpan set on the same range.
            ds.setUnderlineText(false);
        }
    }

}
