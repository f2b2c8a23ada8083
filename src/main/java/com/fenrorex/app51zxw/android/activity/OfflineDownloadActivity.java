/*
 * Shows the offline cache for one course in two tabs, downloads in progress and finished
 * downloads, each rebuilt from a local SQLite table and kept to the rows whose course title
 * matches the title passed in the intent. Start, pause, per-item toggle, delete and line-switch
 * actions go to DownloadFileService, which is started on demand. Its broadcasts are matched by url
 * against the in-progress list and applied to it. "Download more" first resolves a course id by
 * title from a remote course list, then sends a checksummed form request whose reply opens
 * DownloadMoreDialog. That dialog's handler message resumes downloads, asking first about mobile
 * data. The two lists, editMode and the SharedPreferences keys offlineSwitch, linedefault and
 * switchingCircuit are shared across all of these paths.
 */
package com.fenrorex.app51zxw.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.DownloadProgressAdapter;
import com.fenrorex.app51zxw.adapter.DownloadedAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.dialog.DownloadMoreDialog;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DeviceUtil;
import com.fenrorex.app51zxw.util.NetworkReceiver;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements NetworkListener so the lost, wifi and mobile callbacks below can pause or restart
 * downloads; the listener is added in onResume and removed in onPause, so those callbacks only
 * arrive while the screen is in front.
 */
public class OfflineDownloadActivity extends BaseActivity implements NetworkReceiver.NetworkListener {

    @BindView(R.id.lv_downloading)
    ListView lvDownloading;
    @BindView(R.id.lv_downloaded)
    ListView lvDownloaded;
    @BindView(R.id.rg_offline)
    RadioGroup radioGroup;
    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.tv_record_num)
    TextView tvNum;
    @BindView(R.id.ll_local_no_content_templet)
    LinearLayout llNoContent;//无内容提示
    @BindView(R.id.tv_no_content_templet)
    TextView tvNoContent;//无内容提示
    @BindView(R.id.iv_download_hint)
    ImageView ivDownloadHint;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    @BindView(R.id.cb_delete)
    CheckBox cbDelete;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_all_start)
    TextView tvAllStart;

    /**
     * courseId stays the empty string until fetchCourseList finds a course whose name equals
     * courseTitle; courseTitle comes from the intent and is the key every database row is filtered
     * by.
     */
    private String courseId = "", courseTitle;
    private DownloadedAdapter downloadedAdapter;
    private DownloadProgressAdapter downloadingAdapter;
    /**
     * While true, taps on either list toggle an item's enabled flag (its delete selection) instead
     * of playing or toggling the download.
     */
    private boolean editMode;// 是否处于编辑模式
    private ArrayList<DownloadResourceItemEntity> filteredTeachingPlanList = new ArrayList<DownloadResourceItemEntity>();
    /**
     * The same list instances are handed to the adapters in onCreate; the refresh methods clear
     * and refill them in place, so the adapters and this class always see one set of objects.
     */
    private ArrayList<DownloadResourceItemEntity> downloadingList = new ArrayList<>();//正在下载列表数据
    private ArrayList<DownloadResourceItemEntity> downloadedList = new ArrayList<>();//已下载列表数据
    private SqliteStore database;
    private SharedPreferences preferences;
    @BindView(R.id.tv_change_line)
    TextView tvChangeLine;
    @BindView(R.id.ll_change_line)
    LinearLayout llChangeLine;
    @BindView(R.id.ll_change_line_content)
    LinearLayout llChangeLineContent;
    @BindView(R.id.tv_download_more)
    TextView tvDownloadMore;
    /**
     * Index 0 to 4 matches tv_line1 to tv_line5 in the order they are added in onCreate;
     * preferences store the chosen line as index plus one, so 0 there means nothing chosen yet.
     */
    private ArrayList<TextView> lineTextViews=new ArrayList<>();//线路TextView

    /**
     * Set when "download more" is tapped and cleared by a delayed task 1000 ms later, so repeated
     * taps in that second do not send duplicate requests.
     */
    private boolean moreClickBusy=false;//防止重复点击

    /**
     * Builds the views and adapters, starts the course-id lookup and collects the line selectors;
     * list contents are not loaded here but in onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        ButterKnife.bind(this);
        // Used both to filter the two tables and to find the course id, so a title that differs
        // from the server's course name leaves courseId empty.
        courseTitle=getIntent().getStringExtra("courseTitle");
        tvTitle.setText("离线缓存");

        database = new SqliteStore(this);
        downloadingAdapter = new DownloadProgressAdapter(this, downloadingList);
        // The adapter posts to this handler with what == 1 and an entity in obj; the handler
        // removes that single download through the service.
        downloadingAdapter.setHandler(startDownloadHandler);
        downloadedAdapter = new DownloadedAdapter(this, downloadedList);
        lvDownloading.setAdapter(downloadingAdapter);
        lvDownloaded.setAdapter(downloadedAdapter);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setupListeners();

        // Started early so that courseId is usually known before "download more" is tapped; the
        // request is asynchronous and its result is only written into the field.
        fetchCourseList();

        // The order of these five calls fixes which index selectLine and the line panel use for
        // each selector.
        lineTextViews.add((TextView)findViewById(R.id.tv_line1));
        lineTextViews.add((TextView)findViewById(R.id.tv_line2));
        lineTextViews.add((TextView)findViewById(R.id.tv_line3));
        lineTextViews.add((TextView)findViewById(R.id.tv_line4));
        lineTextViews.add((TextView)findViewById(R.id.tv_line5));

        //判断是否需要显示后台运行的提示
        if (DeviceUtil.needBackgroundHint())
            ivDownloadHint.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerDownloadReceiver in onResume; progress broadcasts sent while paused
        // are not received, which is why onResume reloads both lists from the database.
        unregisterReceiver(downloadReceiver);
        NetworkReceiver.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here catches completions and deletions that happened while the screen was not
        // receiving broadcasts.
        refreshDownloadingList();
        refreshDownloadedList();
        registerDownloadReceiver();
        NetworkReceiver.addListener(this);
    }

    /**
     * Wires the tab switch, both list item clicks and the tap-outside dismissal of the line panel;
     * all listeners read editMode and the shared lists at click time.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void setupListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Leaving edit mode first through the tv_edit click path hides the delete bar and
                // unchecks select-all, so a selection made on one tab is not applied on the other.
                if (editMode)
                    tvEdit.performClick();
                // Each tab shows its own list and toolbar buttons, and falls back to the empty
                // hint with its own text when the list is empty; the counter reads the list size
                // at switch time, e.g. 3 entries gives "3个缓存中".
                switch (checkedId) {
                    case R.id.rb_downloading:
                        lvDownloaded.setVisibility(View.GONE);
                        tvAllStart.setVisibility(View.VISIBLE);
                        tvChangeLine.setVisibility(View.VISIBLE);
                        tvDownloadMore.setVisibility(View.GONE);
                        if (downloadingList.size() > 0) {
                            llNoContent.setVisibility(View.GONE);
                            lvDownloading.setVisibility(View.VISIBLE);
                        } else {
                            llNoContent.setVisibility(View.VISIBLE);
                            lvDownloading.setVisibility(View.GONE);
                            tvNoContent.setText("已全部下载完毕");
                        }
                        tvNum.setText(downloadingList.size() + "个缓存中");
                        break;
                    case R.id.rb_downloaded:
                        lvDownloading.setVisibility(View.GONE);
                        tvAllStart.setVisibility(View.GONE);
                        tvChangeLine.setVisibility(View.GONE);
                        tvDownloadMore.setVisibility(View.VISIBLE);
                        if (downloadedList.size() > 0) {
                            llNoContent.setVisibility(View.GONE);
                            lvDownloaded.setVisibility(View.VISIBLE);
                        } else {
                            llNoContent.setVisibility(View.VISIBLE);
                            lvDownloaded.setVisibility(View.GONE);
                            tvNoContent.setText("暂无缓存视频");
                        }
                        tvNum.setText(downloadedList.size() + "个已下载");
                        break;
                }
            }
        });
        // A tap in edit mode marks the item for deletion; otherwise it starts or pauses that
        // download after checking the network.
        lvDownloading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DownloadResourceItemEntity resource = downloadingList.get(position);
                if (editMode) {
                    resource.setEnabled(!resource.isEnabled());
                    downloadingAdapter.refresh();
                } else {
                    // On Android O (API 26) and later the service is started with
                    // startForegroundService, before that with startService; the same pattern
                    // appears at every place the service may need starting.
                    if (DownloadFileService.getInstance() == null) {
                        Intent intent = new Intent(OfflineDownloadActivity.this, DownloadFileService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else
                            startService(intent);
                    }

                    // A network type of 0 is treated as no connection: the user gets a toast and
                    // nothing is sent to the service.
                    if (AppUtils.getNetworkType(OfflineDownloadActivity.this) == 0) {
                        //网络错误
                        com.hjq.toast.ToastUtils.show("网络错误，请检查后重试");
                        return;
                    }
                    // Nothing happens unless a service instance already exists and the row has a
                    // url, since the toggle is keyed on that url.
                    if (DownloadFileService.getInstance() != null && resource.getUrl() != null) {
                        // Type 1 is mobile data; unless the user already allowed mobile downloads,
                        // a dialog asks first and the tap itself is not toggled.
                        if (AppUtils.getNetworkType(OfflineDownloadActivity.this) == 1
                                && !preferences.getBoolean("offlineSwitch", false))//如果是移动网络
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(OfflineDownloadActivity.this);
                            dialog.setTitle("");
                            dialog.setMessage("当前正式使用移动网络，是否允许流量下载?");
                            // Accepting stores offlineSwitch as true, so later taps skip the
                            // dialog, and then resumes every item in the in-progress list, not
                            // only the tapped one.
                            dialog.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //本地存储，当前在使用移动网络允许流量下载
                                    preferences.edit().putBoolean("offlineSwitch", true).commit();
                                    //启动服务
                                    if (DownloadFileService.getInstance() == null) {
                                        Intent intent = new Intent(OfflineDownloadActivity.this, DownloadFileService.class);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            startForegroundService(intent);
                                        } else
                                            startService(intent);
                                    }
                                    DownloadFileService.getInstance().resumeDownloads(downloadingList);
                                    refreshDownloadingList();
                                }
                            });
                            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.show();
                        } else {
                            // With wifi or mobile data already allowed, only the tapped url is
                            // switched between running and suspended, and the adapter is refreshed
                            // from the current list.
                            DownloadFileService.getInstance().toggleSuspend(resource.getUrl());
                            downloadingAdapter.setItems(downloadingList);

                        }
                    }
                }
            }
        });

        // Plays a finished video outside edit mode, or toggles its delete selection in edit mode;
        // either way the adapter is notified at the end.
        lvDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DownloadResourceItemEntity resource = downloadedList.get(position);
                if (resource == null)
                    return;
                // The selected flag is set before the branch, so it is set in edit mode as well.
                resource.setSelected(true);

                if (!editMode) {
                    // Looks up the saved playback position for this video by its resourceId (read
                    // from the fileName column); with no matching row the video starts at position
                    // 0.
                    Cursor cursor = database.queryByString("learning_progress",
                        "itemTitle", resource.getResourceId());
                    int videoPosition = 0;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        videoPosition = cursor.getInt(cursor.getColumnIndex("videoPosition"));
                    }
                    cursor.close();
                    // Any open video screens are closed through the application object before the
                    // offline player is opened, so two players are not running at once.
                    App.getInstance().finishVideoMiniActivity();
                    App.getInstance().finishVideoActivity();
                    Intent intent = new Intent(OfflineDownloadActivity.this, OfflineVideoPlaybackActivity.class);
                    // The extra named courseTitle carries savePath, which refreshDownloadedList
                    // fills from the courseTitle column; videoTitle carries the resourceId read
                    // from fileName.
                    intent.putExtra("courseTitle", resource.getSavePath());
                    intent.putExtra("videoTitle", resource.getResourceId());
                    intent.putExtra("videoPosition", videoPosition);
                    startActivity(intent);
                } else {//编辑模式
                    resource.setEnabled(!resource.isEnabled());
                }
                downloadedAdapter.notifyDataSetChanged();
            }
        });
        //点击空白隐藏换线
        llChangeLine.setOnTouchListener((itemView, motionEvent) -> {
            // Tapping the dim area around the line panel plays the same slide-out and 450 ms fade
            // as tv_change_line and returns false so the touch is not consumed.
            llChangeLineContent.startAnimation(AnimationUtils.loadAnimation(OfflineDownloadActivity.this, R.anim.slide_out_from_top));
            AlphaAnimation alphaAnimation=new AlphaAnimation(1f, 0.05f);
            alphaAnimation.setDuration( 450L);
            llChangeLine.startAnimation(alphaAnimation);

            // HideLineTask is posted to run only after the 450 ms fade has had time to finish.
            new Handler().postDelayed(new HideLineTask(OfflineDownloadActivity.this),450L);
            return false;
        });
    }
    /**
     * Given to DownloadMoreDialog; a message with what == 1 reloads the in-progress list, which
     * now includes newly queued items, and resumes them, asking first when on mobile data without
     * permission.
     */
    private Handler flowConfirmHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //这里是流量确认
            if(msg.what==1){
                refreshDownloadingList();
                // Same mobile-data check as a list tap: type 1 without offlineSwitch shows a
                // dialog, any other connected type resumes at once.
                if (AppUtils.getNetworkType(OfflineDownloadActivity.this) == 1
                        && !preferences.getBoolean("offlineSwitch", false))//如果是移动网络
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(OfflineDownloadActivity.this);
                    dialog.setTitle("");
                    dialog.setMessage("当前使用移动网络，是否允许流量下载?");
                    dialog.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //本地存储，当前在使用移动网络允许流量下载
                            preferences.edit().putBoolean("offlineSwitch", true).commit();
                            if (DownloadFileService.getInstance() == null) {
                                Intent intent = new Intent(OfflineDownloadActivity.this, DownloadFileService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else
                                    startService(intent);
                            }
                            if (DownloadFileService.getInstance() != null) {
                                DownloadFileService.getInstance().resumeDownloads(downloadingList);
                            }
                            refreshDownloadingList();
                        }
                    });
                    // Declining leaves downloads paused and puts the all-start label back to
                    // "全部开始", since that label decides what the next tap on it does.
                    dialog.setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //tvAllStart.text还原 “全部开始”
                            tvAllStart.setText("全部开始");
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                } else {
                    //启动服务
                    if (DownloadFileService.getInstance() == null) {
                        Intent intent = new Intent(OfflineDownloadActivity.this, DownloadFileService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else
                            startService(intent);
                    }
                    if (DownloadFileService.getInstance() != null) {
                        DownloadFileService.getInstance().resumeDownloads(downloadingList);
                    }
                    refreshDownloadingList();
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing more for this handler.
            return false;
        }
    });
    /**
     * Asks the server which videos of this course may be cached; it returns early for no network,
     * no logged-in user or a missing phone-state permission, and otherwise opens a dialog from the
     * reply.
     */
    private void loadOfflineList() {
        if (AppUtils.getNetworkType(this)==0) {
            //网络错误，请打开网络
            com.hjq.toast.ToastUtils.show("请先打开网络");
            return;
        }
        // With no user, a login flow starts and its result callback calls this method again, so a
        // successful login continues straight into the request.
        if (AppUtils.getCurrentUser() == null) {
            //未登录
            com.hjq.toast.ToastUtils.show("请先登录");
            //登录界面
            new LoginHelper(this).login(1, new LoginHelper.LoginCallback() {
                @Override
                public void onLoginResult(boolean isNewLogin) {
                    // Runs the whole check sequence again, so a network or permission problem that
                    // appeared during login is still caught.
                    loadOfflineList();
                }

                @Override
                public void onPayResult(boolean success, boolean isNewLogin, Object response) {

                }
            });
            return;
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},0);
            //需要获取设备识别码才能继续下载
            com.hjq.toast.ToastUtils.show("需要获取设备识别码才能继续下载");
            return;
        }
        // The version name is part of the request checksum; if the package lookup fails it stays
        // empty and the checksum is built with an empty string in its place.
        String vesName = "";
        String identifier = AppUtils.getAndroidId(OfflineDownloadActivity.this);
        PackageManager pm = App.getInstance().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
            vesName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-cancellable spinner blocks the screen until onSuccess or onError dismisses it.
        KProgressHUD progressHud=KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("获取视频列表...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        // The spinner is only shown while the activity is not finishing, since a dialog cannot be
        // attached to an activity that is going away.
        if (!isFinishing()) {
            progressHud.show();
        }
        // Form fields for offline.asp; netId is the switchingCircuit preference with 0 as default,
        // and summary is brand and model joined without a separator.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppUtils.getUserId());
        params.put("courseId", courseId);
        params.put("usersb", identifier);
        params.put("netId", preferences.getInt("switchingCircuit", 0));
        // The request checksum is the lowercase MD5 of "G", the version name, the user id, the
        // course id and a fixed salt, joined in that order; changing any part or the order changes
        // the value the server checks.
        params.put("checkcode",AppUtils.md5Lower("G"+vesName+ AppUtils.getUserId()+courseId+"YOUR_REQUEST_SALT"));
        params.put("userPW", AppUtils.getCurrentUser().getUserPw());
        params.put("summary", Build.BRAND+Build.MODEL);
        params.put("appTPW", AppUtils.getAppTpw());

        // Both callbacks dismiss the spinner; an error only hides it and shows no message.
        ApiClient.getInstance().postForm("offline.asp", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                progressHud.dismiss();
                // The reply's checksum must equal the MD5 of user id, course id and a second fixed
                // salt; both sides are upper-cased, so the case of the server's hex digits does
                // not matter.
                String responseCode=object.getJSONObject("data").getString("checkcode");
                String localCode=AppUtils.md5Lower(AppUtils.getUserId()+courseId+"YOUR_RESPONSE_SALT").toUpperCase();
                // reType 4 clears the stored user and shows the toast before and independent of
                // the checksum test, so a mismatched reply can still log the user out.
                int reType=object.getJSONObject("data").getIntValue("reType");
                if (reType==4){
                    AppUtils.saveCurrentUser(null);
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //当前账号已经在其他设备登录，需重新登录
                            com.hjq.toast.ToastUtils.show("       当前账号已经在其他设备登录，需重新登录       ");
                        }
                    });
                }
                // Only a reply whose checksum matches is acted on; reType 1 opens the list dialog
                // with the full reply as JSON text, 2 and 3 only show toasts, and any other value
                // does nothing.
                if (localCode.equals(responseCode.toUpperCase())){
                    switch (reType) {
                        case 1:
                            //获取缓存列表弹框,把返回的响应传进去
                            DownloadMoreDialog downloadMoreDialog=new DownloadMoreDialog(OfflineDownloadActivity.this,courseTitle,courseId, object.toJSONString());
                            // The dialog gets flowConfirmHandler so that confirming there resumes
                            // downloads through this activity.
                            downloadMoreDialog.setCanceledOnTouchOutside(true);
                            downloadMoreDialog.setHandler(flowConfirmHandler);
                            downloadMoreDialog.show();
                            break;
                        case 2:
                            com.hjq.toast.ToastUtils.show("请确认当前账户是否已购买此离线课程");
                            break;
                        case 3:
                            //失败
                            com.hjq.toast.ToastUtils.show("获取列表失败");
                            break;
                    }
                }
            }

            // Failure needs no other cleanup because nothing else changed before the request.
            @Override
            public void onError(String error) {
                progressHud.dismiss();
            }
        });
    }

    /**
     * Looks up the id of the course whose CourseName equals courseTitle in the remote course list
     * and stores it in courseId; the first match wins, and no match or an error leaves courseId as
     * it was.
     */
    private void fetchCourseList() {
        HashMap<String,String> params=new HashMap<>();
        ApiClient.getInstance().postSigned("https://webapi.courses.example/Course/GetAllCourseList", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The reply's array key is "curseList" exactly as spelled here; another spelling
                // would make the array lookup return nothing.
                JSONArray array = object.getJSONArray("curseList");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.getString("CourseName").equals(courseTitle)){
                        courseId=item.getString("Cid");
                        break;
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Rebuilds the finished list from complete_download_msg, ordered by course title and then
     * serial number, keeping only this course's rows, then updates the adapter and, if its tab is
     * showing, the counter and empty hint.
     */
    private void refreshDownloadedList() {
        downloadedList.clear();
        // The store is opened and closed around each reload; the cursor is read and closed before
        // close is called.
        database.open();
        //排序优先级：课程名---->序号
        Cursor cursor = database.querySortedTwo("complete_download_msg",
            "courseTitle", "ASC", "videoSerialNumber", "ASC");
        while (cursor.moveToNext()) {
            String courseTitle = cursor.getString(cursor.getColumnIndex("courseTitle"));
            // The local variable shadows the field, so the field is read through this; a row from
            // another course is skipped.
            if (this.courseTitle.equals(courseTitle)) {
                DownloadResourceItemEntity resource = new DownloadResourceItemEntity();
                // The entity's url holds the row _id, which receiver matching and deletion key on;
                // the other setters also take columns whose names differ from the setter, e.g.
                // type holds filePath and title holds nativeFileName.
                resource.setUrl(cursor.getString(cursor.getColumnIndex("_id")));
                resource.setResourceId(cursor.getString(cursor.getColumnIndex("fileName")));
                resource.setTitle(cursor.getString(cursor.getColumnIndex("nativeFileName")));
                resource.setType(cursor.getString(cursor.getColumnIndex("filePath")));
                resource.setFileName(cursor.getString(cursor.getColumnIndex("fileUrl")));
                resource.setThumbnail(cursor.getString(cursor.getColumnIndex("threadName")));
                resource.setSelected(false);
                resource.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("totalFileSize")));
                resource.setSavePath(cursor.getString(cursor.getColumnIndex("courseTitle")));
                resource.setSortOrder(cursor.getInt(cursor.getColumnIndex("videoSerialNumber")));
                downloadedList.add(resource);
            }
        }
        cursor.close();
        database.close();
        // The counter and empty hint are only touched when the finished tab is selected, so a
        // reload in the background does not change the other tab's header.
        downloadedAdapter.setItems(downloadedList);
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_downloaded) {
            tvNum.setText(downloadedList.size() + "个已下载");
            if (downloadedList.size() > 0) {
                llNoContent.setVisibility(View.GONE);
                lvDownloaded.setVisibility(View.VISIBLE);
            } else {
                llNoContent.setVisibility(View.VISIBLE);
                lvDownloaded.setVisibility(View.GONE);
                tvNoContent.setText("暂无缓存视频");
            }
        }
    }

    /**
     * Rebuilds the in-progress list from being_download_msg in the same order and with the same
     * course filter, adding the progress, suspended status and error text columns that the
     * finished list does not need.
     */
    private void refreshDownloadingList() {
        downloadingList.clear();
        database.open();
        //课程名---->序号
        Cursor cursor = database.querySortedTwo("being_download_msg",
            "courseTitle", "ASC", "videoSerialNumber", "ASC");
        while (cursor.moveToNext()) {
            String courseTitle = cursor.getString(cursor.getColumnIndex("courseTitle"));
            if (this.courseTitle.equals(courseTitle)) {
                DownloadResourceItemEntity resource = new DownloadResourceItemEntity();
                resource.setUrl(cursor.getString(cursor.getColumnIndex("_id")));
                resource.setResourceId(cursor.getString(cursor.getColumnIndex("fileName")));
                resource.setTitle(cursor.getString(cursor.getColumnIndex("nativeFileName")));
                resource.setType(cursor.getString(cursor.getColumnIndex("filePath")));
                resource.setFileName(cursor.getString(cursor.getColumnIndex("fileUrl")));
                resource.setThumbnail(cursor.getString(cursor.getColumnIndex("threadName")));
                resource.setSortOrder(cursor.getInt(cursor.getColumnIndex("videoSerialNumber")));
                resource.setSavePath(cursor.getString(cursor.getColumnIndex("courseTitle")));
                // fileSize takes totalProgress and createTime takes currentProgress, the two
                // values the progress broadcast later updates.
                resource.setFileSize(cursor.getLong(cursor.getColumnIndex("totalProgress")));
                resource.setCreateTime(cursor.getLong(cursor.getColumnIndex("currentProgress")));
                resource.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("totalFileSize")));
                // downloadSuspended is copied unchanged as the status the adapter renders;
                // errormsg becomes the extra info shown for failed items.
                resource.setStatus(cursor.getInt(cursor.getColumnIndex("downloadSuspended")));
                resource.setExtraInfo(cursor.getString(cursor.getColumnIndex("errormsg")));
                downloadingList.add(resource);
            }
        }
        cursor.close();
        database.close();
        downloadingAdapter.setItems(downloadingList);
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_downloading) {
            tvNum.setText(downloadingList.size() + "个缓存中");
            if (downloadingList.size() > 0) {
                llNoContent.setVisibility(View.GONE);
                lvDownloading.setVisibility(View.VISIBLE);
            } else {
                llNoContent.setVisibility(View.VISIBLE);
                lvDownloading.setVisibility(View.GONE);
                tvNoContent.setText("已全部下载完毕");
            }
        }
    }

    /**
     * Applies service broadcasts: a network-change broadcast reloads the finished list, and every
     * other action must carry an "entity" whose url matches an item in the in-progress list.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(action.equals(DownloadFileService.actionDownloadNetworkChange)){
                refreshDownloadedList();
                return;
            }

            // The entity sent by the service is only used to find the local item and copy fields
            // into it; the displayed item keeps its own identity.
            DownloadResourceItemEntity receivedResource = intent.getParcelableExtra("entity");

            DownloadResourceItemEntity targetResource = null;

            // A url match selects the first equal item; with no match the broadcast belongs to
            // another course or an item that is already gone and is ignored.
            for (DownloadResourceItemEntity item : downloadingList) {
                if (item == null || receivedResource == null) {
                    break;
                }
                if (item.getUrl().equals(receivedResource.getUrl())) {
                    targetResource = item;
                    break;
                }
            }
            if (targetResource == null) {
                return;
            }
            // Progress copies the two progress fields, start clears the error text and takes the
            // new type, and error stores the service's message.
            if (action.equals(DownloadFileService.actionDownloadProgress)) {
                targetResource.setCreateTime(receivedResource.getCreateTime());
                targetResource.setDownloadedBytes(receivedResource.getDownloadedBytes());
            } else if (action.equals(DownloadFileService.actionDownloadStart)) {
                targetResource.setExtraInfo("");
                targetResource.setType(receivedResource.getType());
            } else if (action.equals(DownloadFileService.actionDownloadComplete)) {
                // On completion the item leaves this list at once and both lists are then reloaded
                // from the database, which moves it to the finished tab.
                downloadingList.remove(downloadingList.indexOf(targetResource));
                refreshDownloadedList();
                refreshDownloadingList();
            } else if (action.equals(DownloadFileService.actionDownloadError)) {
                targetResource.setExtraInfo(receivedResource.getExtraInfo());
            }
            // Every handled action ends with one adapter refresh, so several field updates produce
            // a single redraw.
            downloadingAdapter.setItems(downloadingList);
        }
    };

    /**
     * Registers for all broadcasts the receiver tells apart; called from onResume so it always
     * pairs with the unregister in onPause.
     */
    public void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadFileService.actionDownloadComplete);
        intentFilter.addAction(DownloadFileService.actionDownloadProgress);
        intentFilter.addAction(DownloadFileService.actionDownloadStart);
        intentFilter.addAction(DownloadFileService.actionDownloadError);
        intentFilter.addAction(DownloadFileService.actionDownloadComplete);
        intentFilter.addAction(DownloadFileService.actionDownloadNetworkChange);
        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Suspends every in-progress item if the service is running and resets the label, so the next
     * tap or reconnect takes the start branch.
     */
    @Override
    public void onNetworkLost() {
        if (DownloadFileService.getInstance() != null) {
            DownloadFileService.getInstance().suspendDownloads(downloadingList);
        }
        tvAllStart.setText("全部开始");
    }

    /**
     * tvAllStart.performClick runs the same branch as a tap, so the outcome depends on the label:
     * after onNetworkLost it reads "全部开始" and downloads resume, while "全部暂停" would pause them.
     */
    @Override
    public void onWifiConnected() {
        fetchCourseList();
        tvAllStart.performClick();
    }

    /**
     * Same as wifi, but the start branch may first ask about mobile data when offlineSwitch is not
     * set.
     */
    @Override
    public void onMobileConnected() {
        fetchCourseList();
        tvAllStart.performClick();
    }

    /**
     * One ButterKnife-bound handler for the toolbar, edit controls, all-start button, line panel
     * and the download-more button, dispatched on view id.
     */
    @OnClick({R.id.ibn_category_return, R.id.iv_edit, R.id.tv_edit, R.id.cb_delete, R.id.tv_delete, R.id.tv_all_start,
            R.id.iv_download_hint, R.id.tv_change_line, R.id.tv_line1, R.id.tv_line2, R.id.tv_line3,
            R.id.tv_line4, R.id.tv_line5, R.id.tv_download_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            // Explains how to allow background running and offers to open the system settings
            // screen; tapping outside does not close this dialog.
            case R.id.iv_download_hint:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("下载提醒：");
                builder.setMessage("若后台下载失败，请前往设置--应用和服务--应用启动管理--云课堂--允许后台运行");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //跳转设置界面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_SETTINGS);
                        startActivity(intent);

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                AlertDialog dialogMessage = builder.create();
                dialogMessage.setCancelable(true);
                dialogMessage.setCanceledOnTouchOutside(false);
                dialogMessage.show();
                break;
            // Entering edit mode clears every item's enabled flag in both lists, so the delete
            // selection always starts empty.
            case R.id.iv_edit:
                editMode = true;
                llDelete.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.GONE);
                tvEdit.setVisibility(View.VISIBLE);
                for (DownloadResourceItemEntity item : downloadedList) {
                    item.setEnabled(false);
                }
                downloadedAdapter.setSelectable(true);
                for (DownloadResourceItemEntity item : downloadingList) {
                    item.setEnabled(false);
                }
                downloadingAdapter.setSelectable(true);
                break;
            // Leaving edit mode unchecks select-all but keeps the enabled flags; they are cleared
            // the next time edit mode is entered.
            case R.id.tv_edit:
                editMode = false;
                llDelete.setVisibility(View.GONE);
                ivEdit.setVisibility(View.VISIBLE);
                tvEdit.setVisibility(View.GONE);
                downloadingAdapter.setSelectable(false);
                downloadedAdapter.setSelectable(false);
                cbDelete.setChecked(false);
                break;
            // Select-all first clears both lists, then, if checked, enables every item of the list
            // whose view is visible; the visible view decides, so an empty in-progress tab, whose
            // list view is gone, selects the finished list instead.
            case R.id.cb_delete:
                for (DownloadResourceItemEntity item : downloadingList) {
                    item.setEnabled(false);
                }
                for (DownloadResourceItemEntity item : downloadedList) {
                    item.setEnabled(false);
                }
                if (cbDelete.isChecked()) {
                    if (lvDownloading.getVisibility() == View.VISIBLE) {
                        for (DownloadResourceItemEntity item : downloadingList) {
                            item.setEnabled(true);
                        }
                    } else {
                        for (DownloadResourceItemEntity item : downloadedList) {
                            item.setEnabled(true);
                        }
                    }
                }
                downloadedAdapter.setItems(downloadedList);
                downloadingAdapter.setItems(downloadingList);
                break;
            // Deletes the selected items of whichever list view is visible: finished rows are
            // removed from the database and disk here, in-progress ones are passed to the service.
            case R.id.tv_delete:
                database.open();
                if (lvDownloaded.getVisibility() == View.VISIBLE) {
                    for (DownloadResourceItemEntity item : downloadedList) {
                        if (item.isEnabled()) {
                            String[] whereArgs = new String[]{item.getUrl()};
                            // The video file is removed only when the database delete reported at
                            // least one row, so a row that was already gone leaves any file in
                            // place.
                            int result = database.deleteWhereClause("complete_download_msg",
                                "_id", whereArgs);
                            if (result != 0) {
                                // The file path is the stored folder plus the upper-case MD5 of
                                // the title joined to the Android ID, e.g. folder /a and title
                                // v.mp4 give /a/ followed by the MD5 of v.mp4 and the ID.
                                File video = new File(item.getType() + File.separator
                                    + AppUtils.md5Upper(item.getTitle() + AppUtils.getAndroidId(App.getInstance())));
                                if (video.exists()) {
                                    video.delete();
                                }
                            }
                          // Saved playback progress for the item is removed by its _id whether or
                          // not the row delete succeeded.
                          database.deleteWhereClause("learning_progress",
                              "itemid", new String[]{item.getUrl()});
                        }
                    }
                    refreshDownloadedList();
                } else {
                    // Only items marked in edit mode are collected; an empty list is still passed
                    // to the service.
                    List<DownloadResourceItemEntity> list = new ArrayList<>();
                    for (DownloadResourceItemEntity item : downloadingList) {
                        if (item.isEnabled()) {
                            list.add(item);
                        }
                    }
                    if (DownloadFileService.getInstance() == null) {
                        Intent intent2 = new Intent(this, DownloadFileService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent2);
                        } else
                            startService(intent2);
                    }
                    if (DownloadFileService.getInstance() != null) {
                        DownloadFileService.getInstance().deleteDownloads(list);
                    }
                    refreshDownloadingList();
                }
                break;
            // The button's label holds the state: "全部开始" runs the start branch and changes the
            // label to "全部暂停", and any other label pauses everything and changes it back.
            case R.id.tv_all_start:
                if (tvAllStart.getText().equals("全部开始")) {
                    if (AppUtils.getNetworkType(OfflineDownloadActivity.this) == 0) {//网络错误
                        com.hjq.toast.ToastUtils.show("网络错误，请检查后重试");
                        return;
                    }
                    // On mobile data without offlineSwitch, starting waits for the dialog, but the
                    // label below is still switched to "全部暂停" while the dialog is open; declining
                    // restores it.
                    if (AppUtils.getNetworkType(OfflineDownloadActivity.this) == 1
                            && !preferences.getBoolean("offlineSwitch", false))//如果是移动网络
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(OfflineDownloadActivity.this);
                        dialog.setTitle("");
                        dialog.setMessage("当前使用移动网络，是否允许流量下载?");
                        dialog.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //本地存储，当前在使用移动网络允许流量下载
                                preferences.edit().putBoolean("offlineSwitch", true).commit();
                                //启动服务
                                if (DownloadFileService.getInstance() == null) {
                                    Intent intent = new Intent(OfflineDownloadActivity.this, DownloadFileService.class);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(intent);
                                    } else
                                        startService(intent);
                                }
                                if (DownloadFileService.getInstance() != null) {
                                    DownloadFileService.getInstance().resumeDownloads(downloadingList);
                                }
                                refreshDownloadingList();
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //tvAllStart.text还原 “全部开始”
                                tvAllStart.setText("全部开始");
                            }
                        });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.setCancelable(true);
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    } else {//启动服务
                        // When the service is not running it is only started and resumeDownloads
                        // is not called; an existing instance resumes the in-progress list
                        // directly.
                        if (DownloadFileService.getInstance() == null) {
                            Intent intent = new Intent(this, DownloadFileService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else
                                startService(intent);
                        } else {
                            DownloadFileService.getInstance().resumeDownloads(downloadingList);
                        }
                        refreshDownloadingList();
                    }
                    tvAllStart.setText("全部暂停");
                } else {
                    //暂停
                    if (DownloadFileService.getInstance() == null) {
                        // With no service instance the pause branch starts the service instead of
                        // suspending, because there is no instance to call.
                        Intent intent = new Intent(this, DownloadFileService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else
                            startService(intent);
                    } else {
                        DownloadFileService.getInstance().suspendDownloads(downloadingList);
                    }
                    refreshDownloadingList();
                    tvAllStart.setText("全部开始");
                }
                break;
            // Toggles the line panel; it leaves edit mode first so the delete bar and the panel
            // are not shown together.
            case R.id.tv_change_line:
                if (editMode)
                    tvEdit.performClick();
                // Closing plays a slide-out with a 450 ms fade and hides the panel by a task
                // posted for the same 450 ms, so it stays visible until the fade ends.
                if (llChangeLine.getVisibility()==View.VISIBLE){
                    llChangeLineContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_from_top));
                    AlphaAnimation alphaAnimation=new AlphaAnimation(1f, 0.05f);
                    alphaAnimation.setDuration(450L);
                    llChangeLine.startAnimation(alphaAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llChangeLine.setVisibility(View.GONE);
                        }
                    },450L);
                }else {
                    // Opening shows the panel before animating it, fading it in from half opacity
                    // over 200 ms while the content slides down.
                    llChangeLine.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation=new AlphaAnimation(0.5f, 1f);
                    alphaAnimation.setDuration(200L);
                    llChangeLine.startAnimation(alphaAnimation);
                    llChangeLineContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top));
                    // A stored linedefault of n highlights selector n minus 1, e.g. 3 highlights
                    // tv_line3.
                    if (preferences.getInt("linedefault",0)>0) {
                        for (TextView textView : lineTextViews) {
                            textView.setTextColor(getResources().getColor(R.color.professional_gray));
                        }
                        lineTextViews.get(preferences.getInt("linedefault",0)-1).setTextColor(getResources().getColor(R.color.color_blue_login));
                    }else {
                        for (TextView textView : lineTextViews) {
                            textView.setTextColor(getResources().getColor(R.color.professional_gray));
                        }
                        // With no chosen line the highlight follows switchingCircuit: 0 or 1
                        // highlight the first selector and 4 highlights the fourth.
                        int circuit = preferences.getInt("switchingCircuit", 0);
                        lineTextViews.get(circuit>0?circuit-1:0).setTextColor(getResources().getColor(R.color.color_blue_login));
                    }
                }
                break;
            //切换默认线路
            case R.id.tv_line1: selectLine(0); break;
            // Each selector passes its zero-based index; tv_line1 uses 0.
            case R.id.tv_line2: selectLine(1); break;
            case R.id.tv_line3: selectLine(2); break;
            case R.id.tv_line4: selectLine(3); break;
            case R.id.tv_line5: selectLine(4); break;
            // Guarded by moreClickBusy so a second tap within 1000 ms is ignored; the flag is
            // cleared by the delayed task, not by the request finishing.
            case R.id.tv_download_more:
                if (moreClickBusy)
                    return;
                moreClickBusy=true;
                loadOfflineList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreClickBusy=false;
                    }
                },1000);
                break;
        }
    }
    /**
     * Removes one download: the adapter sends what == 1 with the entity in obj, and the entity is
     * wrapped in a one-item list for deleteDownloads.
     */
    private Handler startDownloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1) {
                DownloadResourceItemEntity resource = (DownloadResourceItemEntity) msg.obj;
                if (DownloadFileService.getInstance() == null) {
                    Intent intent = new Intent(OfflineDownloadActivity.this, DownloadFileService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else
                        startService(intent);
                }
                // The delete and the reload only run when a service instance exists.
                if (DownloadFileService.getInstance() != null) {
                    List<DownloadResourceItemEntity> list = new ArrayList<>();
                    list.add(resource);
                    DownloadFileService.getInstance().deleteDownloads(list);
                    refreshDownloadingList();
                }
            }
            return false;
        }
    });
    //切换默认线路
    private void selectLine(int which) {
        // Highlights the chosen selector and stores which + 1 as linedefault, e.g. which 2 stores
        // 3, which the panel later maps back to index 2.
        for (TextView textView : lineTextViews) {
            textView.setTextColor(getResources().getColor(R.color.professional_gray));
        }
        lineTextViews.get(which).setTextColor(getResources().getColor(R.color.color_blue_login));
        preferences.edit().putInt("linedefault", which+1).commit();
        //重置带错误信息的下载记录状态
        SqliteStore sqliteStore=new SqliteStore(this);
        // Each row in being_download_msg with downloadSuspended 2 and an error message is
        // rewritten to status 3 with the message cleared, one update per _id.
        Cursor cursor = sqliteStore.queryRaw("select * from being_download_msg where downloadSuspended = 2 and errormsg is not null");
        while (cursor.moveToNext()) {
            ContentValues contentValues=new ContentValues();
            contentValues.put("downloadSuspended",3);
            contentValues.put("errormsg","");
            sqliteStore.updateWhere("being_download_msg", contentValues,
                    "_id", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
        }
        cursor.close();

        //切换后直接启动下载服务
        Intent intent2 = new Intent(this, DownloadFileService.class);
        // Starting the service is wrapped so that a failure to start it is swallowed and does not
        // end the tap handling.
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent2);
            } else
                startService(intent2);
        }catch (Exception ignore){}
    }

}
