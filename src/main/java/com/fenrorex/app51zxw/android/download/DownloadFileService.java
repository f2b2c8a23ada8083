/*
 * Runs queued file downloads as a foreground service. startPendingDownloads starts rows of
 * being_download_msg whose downloadSuspended is 3, at most three at a time, and keeps each in
 * downloadTasks under its callback's hash code. Downloader callbacks only post messages to
 * messageHandler. On the main thread it updates the entity, writes the database, broadcasts the
 * change and refills the slots. A finished row moves to complete_download_msg and a failed one is
 * set to 2 (paused). Connectivity broadcasts go through the same handler, and callers pause,
 * resume, toggle or delete through the public methods reached via getInstance.
 */
package com.fenrorex.app51zxw.android.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenrorex.app51zxw.android.download.FileDownloader.DownloadError;
import com.fenrorex.app51zxw.android.download.FileDownloader.DownloadRequest;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.FileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFileService extends Service {
    /**
     * The start, complete, progress and error actions carry the task's entity as the "entity"
     * extra; network-change and mobile-data carry none. actionConnectivity is also received here
     * to re-check the network.
     */
    public static String actionDownloadStart = "action_download_start";//开始下载
    public static String actionDownloadComplete = "action_download_complete";//下载完成
    public static String actionDownloadProgress = "action_download_progress";//下载进度改变
    public static String actionDownloadError = "action_download_error";//下载错误
    public static String actionDownloadNetworkChange = "action_download_networkchange";//下载时网络改变
    public static String actionConnectivity = "action_connectivity";
    public static String actionDownloadMobileData = "action_download_mobiledata";//下载时移动数据网络
    /**
     * Values returned by getDownloadState.
     */
    public static String stateDownloading = "state_downloading";
    public static String statePause = "state_pause";
    public static String stateWait = "state_wait";
    /**
     * Base address for downloads whose entity has a course id; startPendingDownloads appends the
     * query.
     */
    public static String playTsUrl = "https://video-server.example/play_ts.asp";

    /**
     * Set in onCreate and returned by getInstance, so it is null until the service has been
     * created.
     */
    private static DownloadFileService instance;
    /**
     * Static and created on the first onCreate from the application context, then shared by later
     * instances.
     */
    private static SqliteStore dbHelper;

    //key是callback的hashcode
    private Map<Integer, DownloadTask> downloadTasks = new HashMap<>();

    /**
     * Ties a row's entity to its cancellable request and to the callback hash used as its map key.
     * In the entity, url holds the row _id, createTime the percent, type the save directory and
     * remark the course id.
     */
    private class DownloadTask {
        private DownloadResourceItemEntity entity;
        private DownloadRequest request;
        private Integer callbackId;
    }

    /**
     * 保存进度并清理正在下载的任务
     */
    private void saveAndClearTasks() {
        // downloadSuspended is left unchanged, so the rows stay queued (3) and
        // startPendingDownloads restarts them once the network allows. The stored currentProgress
        // is the percent kept in createTime by message 3.
        for (DownloadTask tsk : downloadTasks.values()) {
            if (tsk == null) continue;
            tsk.request.cancel();
            ContentValues values = new ContentValues();
            if (tsk.entity != null) {
                values.put("currentProgress", tsk.entity.getCreateTime());
                values.put("totalFileSize", tsk.entity.getDownloadedBytes());
            }
            DownloadFileService.dbHelper.updateWhere("being_download_msg", values, "_id",
                    new String[] { tsk.entity.getUrl() });
        }
        downloadTasks.clear();
    }

    @Override
    public void onCreate(){
        instance = this;
        if (dbHelper == null)
            dbHelper = new SqliteStore(getApplicationContext());
        // When SqliteStore reports an upgrade, cached download files are removed before this
        // service starts downloads.
        if (SqliteStore.upgraded)
            FileStorage.cleanDownloadCache();
        IntentFilter intentFilter = new IntentFilter();
        // The system connectivity action and the app's own actionConnectivity both lead to the
        // same network re-check (message 5).
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(actionConnectivity);
        registerReceiver(connectivityReceiver, intentFilter);

        Notification notification = null;
        NotificationManager manager = ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE));
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("MyService", "缓存视频", NotificationManager.IMPORTANCE_NONE);
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(this, "MyService").setCategory(Notification.CATEGORY_MESSAGE)
                .setSmallIcon(R.drawable.logoico)
                .setAutoCancel(true)
                .setContentTitle("正在缓存视频")
                .setColor(Color.parseColor("#dddddd"))
                .build();
        }else{
            notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.login_title_icon)
                .build();
        }
        manager.notify(1, notification);
        manager.cancel(1);
        // Runs as a foreground service with id 888; onStartCommand repeats this with a fresh
        // notification.
        startForeground(888, notification);

        super.onCreate();
    }

    @Override
    public void onDestroy(){
        // Running downloads are cancelled with progress saved before the receiver is removed.
        saveAndClearTasks();
        unregisterReceiver(connectivityReceiver);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Posting rather than acting here runs the check in messageHandler, where the other
            // download state changes are handled.
            if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")||action.equals(actionConnectivity)){
                messageHandler.sendEmptyMessage(5);
            }
        }
    };

    /**
     * Created without a looper argument while the service is constructed, so it runs on the main
     * thread. msg.what selects 1 start, 2 success, 3 progress, 4 failure or 5 network change.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the boxed callback hash, which matches the Integer keys of
                    // downloadTasks.
                    DownloadTask tsk1 = downloadTasks.get(msg.obj);
                    Intent bcintent1 = new Intent(actionDownloadStart);
                    if (tsk1 != null && tsk1.entity != null){
                        Log.e("download", tsk1.entity.getResourceId()+"__start");
                        bcintent1.putExtra("entity", tsk1.entity);
                        DownloadFileService.this.sendBroadcast(bcintent1);
                    }
                    break;
                case 2: //成功
                    DownloadTask tsk = downloadTasks.get(msg.obj);
                    if (tsk == null) return;
                    DownloadResourceItemEntity entity = tsk.entity;
                    if (entity == null) return;
                    Log.e("download", tsk.entity.getResourceId()+"__complete");
                    //move the record from downloading to completed
                    ContentValues values = new ContentValues();
                    values.put("fileName", entity.getResourceId()); //fileName存储资源的id
                    // Columns are filled from entity fields under other names: title in
                    // nativeFileName, remote name in fileUrl, save directory in filePath, savePath
                    // in courseTitle and course id in courseid. startPendingDownloads uses the
                    // same column-to-field mapping, so both must change together.
                    values.put("nativeFileName", entity.getTitle());
                    values.put("fileUrl", entity.getFileName());
                    values.put("filePath", entity.getType());
                    values.put("totalFileSize", entity.getDownloadedBytes());
                    values.put("courseTitle", entity.getSavePath());
                    values.put("videoSerialNumber", entity.getSortOrder());
                    values.put("courseid", entity.getRemark());
                    // Upper-case MD5 of title plus Android id, the same value used as the local
                    // file name.
                    values.put("threadName", AppUtils.md5Upper(entity.getTitle() + AppUtils.getAndroidId(App.getInstance())));
                    dbHelper.open();
                    long result = dbHelper.insert2("complete_download_msg", "1", values);
                    // The downloading row is deleted only when the insert returned a row id of 0
                    // or more; otherwise it stays in being_download_msg.
                    if (result >= 0)
                        dbHelper.deleteWhere("being_download_msg", "_id",
                                new String[] { entity.getUrl() });
                    else
                        System.out.println("insert error");
                    // The task is removed before startPendingDownloads so its slot is free for the
                    // next queued row.
                    DownloadFileService.this.downloadTasks.remove(msg.obj);
                    startPendingDownloads();
                    Intent bcintent = new Intent(actionDownloadComplete);
                    // createTime carries the percent, so 100 marks the broadcast entity as
                    // complete.
                    tsk.entity.setCreateTime(100);
                    bcintent.putExtra("entity", tsk.entity);
                    DownloadFileService.this.sendBroadcast(bcintent);
                    break;
                case 3: //进度
                    // obj is the Integer hash, and Integer.hashCode() returns the value itself, so
                    // this is the same key as get(msg.obj).
                    DownloadTask tsk2 = downloadTasks.get(msg.obj.hashCode());
                    if(tsk2==null||tsk2.entity==null){
                        return;
                    }
                    Intent bcintent2 = new Intent(actionDownloadProgress);
                    // arg1 is the total and arg2 the downloaded bytes; e.g. 500000 of 2000000
                    // gives 0.25, stored as 25 in createTime.
                    float current = msg.arg2;
                    float max = msg.arg1;
                    float percent = current / max;
                    tsk2.entity.setCreateTime((long) (percent*100));
                    tsk2.entity.setFileSize(msg.arg1);
                    tsk2.entity.setDownloadedBytes(msg.arg1);

                    bcintent2.putExtra("entity", tsk2.entity);
                    DownloadFileService.this.sendBroadcast(bcintent2);
                    Log.e("download", tsk2.entity.getCreateTime()+"__");
                    break;
                case 4: //失败
                    if (downloadTasks.size() > 0) {
                        // The map built in onFailure: "callback" holds the Integer key and
                        // "errorstr" the message to show.
                        Map<String, Object> errorData = (Map<String, Object>) msg.obj;
                        DownloadTask tsk3 = downloadTasks.get(errorData.get("callback"));
                        if (tsk3 != null && tsk3.entity != null) {
                            String errorstr = (String) errorData.get("errorstr");
                            ContentValues values1 = new ContentValues();
                            values1.put("errormsg", errorstr);
                            // 2 is the paused state, so the failed row is not picked up again
                            // until it is resumed or toggled back to 3.
                            values1.put("downloadSuspended", 2);
                            DownloadFileService.dbHelper.updateWhere("being_download_msg", values1, "_id", new String[]{tsk3.entity.getUrl()});
                            Intent bcintent3 = new Intent(actionDownloadError);
                            tsk3.entity.setExtraInfo(errorstr);
                            bcintent3.putExtra("entity", tsk3.entity);
                            DownloadFileService.this.sendBroadcast(bcintent3);
                            DownloadFileService.this.downloadTasks.remove(tsk3.callbackId);
                        }
                    }
                    // Runs whether or not a task was found, so the next queued row can take a
                    // freed slot.
                    startPendingDownloads();
                    break;
                case 5://网络状态改变
                    // A usable network refills the slots; otherwise running downloads are
                    // cancelled with progress saved and listeners are told.
                    if(canDownload()){
                        startPendingDownloads();
                    }else{
                        saveAndClearTasks();
                        Intent bcintent5 = new Intent(actionDownloadNetworkChange);
                        DownloadFileService.this.sendBroadcast(bcintent5);
                    }
                    break;
            }
        }
    };

    private boolean isOfflineSwitchOn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("offlineSwitch", false);
    }

    /**
     * 判断当前网络是否可以下载，并发送移动数据广播
     */
    private boolean canDownload() {
        int networkType = AppUtils.getNetworkType(this);
        // Type 0 blocks downloading, type 1 allows it only when the offlineSwitch preference is
        // true, and any other type allows it.
        boolean cd = networkType == 0 ? false : networkType == 1 && !isOfflineSwitchOn() ? false : true;
        // The mobile-data broadcast is sent on each check, whatever the result.
        DownloadFileService.this.sendBroadcast(new Intent(actionDownloadMobileData));
        return cd;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reaches the service through getInstance or start
        // intents.
        return null;
    }

    public static DownloadFileService getInstance() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = null;
        NotificationManager manager = ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE));
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("MyService", "缓存视频", NotificationManager.IMPORTANCE_NONE);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(this, "MyService").setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.logoico)
                    .setAutoCancel(true)
                    .setContentTitle("正在缓存视频")
                    .setColor(Color.parseColor("#dddddd"))
                    .build();
        }else{
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logoico)
                    .build();
        }
        startForeground(888, notification);
        // Downloads that a screen deleted before this instance was up come with the start.
        if (intent != null && intent.hasExtra("deletingEntityList")) {
            deleteDownloads(intent.<DownloadResourceItemEntity>getParcelableArrayListExtra("deletingEntityList"));
        }
        startPendingDownloads();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startPendingDownloads() {
        if(!canDownload()){
            return;
        }
        // More than three running skips the query, and the loop below stops once three are
        // running.
        if (downloadTasks.size() > 3) return;
        DownloadFileService.dbHelper.open();
        // Only rows with downloadSuspended 3 are queued; 2 marks paused or failed rows.
        Cursor cursor = DownloadFileService.dbHelper.queryByString("being_download_msg",
                "downloadSuspended", String.valueOf(3));
        while (cursor.moveToNext() && downloadTasks.size() < 3) {
            final DownloadResourceItemEntity entity = new DownloadResourceItemEntity();
            entity.setUrl(cursor.getString(cursor.getColumnIndex("_id")));
            // Rows that already have a running task are skipped rather than started a second time.
            if(getDownloadState(entity.getUrl()).equals(DownloadFileService.stateDownloading))
                continue;
            entity.setResourceId(cursor.getString(cursor.getColumnIndex("fileName")));//fileName存储资源的id
            entity.setTitle(cursor.getString(cursor.getColumnIndex("nativeFileName")));
            entity.setFileName(cursor.getString(cursor.getColumnIndex("fileUrl")));
            entity.setThumbnail(cursor.getString(cursor.getColumnIndex("threadName")));
            entity.setRemark(cursor.getString(cursor.getColumnIndex("courseid")));
            entity.setSavePath(cursor.getString(cursor.getColumnIndex("courseTitle")));
            entity.setSortOrder(cursor.getInt(cursor.getColumnIndex("videoSerialNumber")));
            String saveDir = cursor.getString(cursor.getColumnIndex("filePath"));
            // The local file name is this MD5; deleteDownloads and the completed record compute
            // the same value.
            String threadName = AppUtils.md5Upper(entity.getTitle() + AppUtils.getAndroidId(App.getInstance()));
            String savePath = "";
            // A missing directory, stored as null, empty or "-1", is replaced by the offline
            // directory and written back with errormsg cleared, so later starts use it directly.
            if (saveDir == null || "".equals(saveDir) || "-1".equals(saveDir)) {
                saveDir = FileStorage.getInstance().getOfflineDirectory();
                savePath = saveDir + File.separator + threadName;
                final ContentValues values = new ContentValues();
                entity.setType(saveDir);
                values.put("filePath", saveDir);
                values.put("errormsg", "");
                DownloadFileService.dbHelper.updateWhere("being_download_msg", values, "_id", new String[]{entity.getUrl()});
            } else {
                savePath = saveDir +  File.separator + threadName;
                entity.setType(saveDir);
            }
            // Each callback identifies itself by its own hashCode(), the same key the task is
            // stored under below.
            FileDownloader.Callback downloadCallback = new FileDownloader.Callback() {
                @Override
                public void onLoading(long totalBytes, long downloadedBytes, boolean isDone) {
                    Message message = messageHandler.obtainMessage(3);
                    message.obj = hashCode();
                    message.arg1 = (int) totalBytes;
                    message.arg2 = (int) downloadedBytes;
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onStart() {
                    Message message = messageHandler.obtainMessage(1);
                    message.obj = hashCode();
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onSuccess(File response) {
                    if(response!=null){
                        // 读取文件头，判断视频格式确认下载正确
                        try {
                            // The first five bytes must equal the expected header; anything else
                            // is reported as a failure and the file is deleted.
                            FileInputStream in = new FileInputStream(response);
                            byte buffer[] = new byte[5];
                            in.read(buffer);
                            in.close();
                            if (!"51zxw".equals(new String(buffer))) {
                                onFailure(null, "下载失败:文件格式不正确");
                                response.delete();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            onFailure(null, "下载文件打开失败:文件不存在");
                        } catch (IOException e) {
                            e.printStackTrace();
                            onFailure(null, "下载文件打开失败:文件读取异常");
                        }
                    }
                    // This is posted even after a failure was reported above. Message 4 is handled
                    // first and removes the task, so message 2 then finds nothing and returns.
                    Message msg = messageHandler.obtainMessage(2);
                    msg.obj = hashCode();
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(DownloadError error, String errorMessage) {
                    // The downloader's text for an already finished file is treated as success
                    // with no file, which skips the header check.
                    if(errorMessage.equals("maybe the file has downloaded completely")){
                        onSuccess(null);
                        return;
                    }
                    Message message = messageHandler.obtainMessage(4);
                    Map<String, Object> errorData = new HashMap<String, Object>();
                    errorData.put("callback", this.hashCode());

                    if (error != null) {
                        // Codes 0 and 404 get a message suggesting another line; other codes and
                        // null errors keep the downloader's text.
                        if (error.getCode() == 0 || error.getCode() == 404) {
                            errorData.put("errorstr", "下载失败(" + String.valueOf(error.getCode()) + ")，点击“切换线路”，试试换个网络线路下载");
                        } else {
                            errorData.put("errorstr", errorMessage);
                        }
                    } else {
                        errorData.put("errorstr", errorMessage);
                    }
                    message.obj = errorData;
                    messageHandler.sendMessage(message);
                }
            };
            FileDownloader downloader = new FileDownloader();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
            String itemurl = "";
            String courseid = entity.getRemark();
            if(courseid!=null&&!"".equals(courseid)){
                int def = sharedPreferences.getInt("linedefault", 0);
                if(def==0)
                    def = sharedPreferences.getInt("switchingCircuit", 0);
                else def -= 1;
                // Lower-case MD5 of app version, course id, file name and a fixed salt; userid
                // falls back to "0" when no user id is set.
                String checkcode = AppUtils.md5Lower(AppUtils.getVersionName()+courseid+entity.getFileName()+"YOUR_CHECKCODE_SALT");
                String token = AppUtils.getUserId().equals("")?"0":AppUtils.getUserId();
                itemurl = playTsUrl + "?userid=" + token + "&courseid="+courseid+"&itemurl=" + entity.getFileName() + "&line=" + String.valueOf(def) + "&app_Ver=" + AppUtils.getVersionName() + "&checkcode=" + checkcode;
            }else{
                // Without a course id, the stored file name is itself the download address.
                itemurl = entity.getFileName();
            }
            DownloadRequest downloadRequest = downloader.download(
                    itemurl,
                    savePath, true, downloadCallback);
            // The task is registered after download() returns. Callbacks only post messages, so
            // when this runs on the handler's thread the entry exists before the handler reads
            // them.
            DownloadTask tsk = new DownloadTask();
            tsk.entity = entity;
            tsk.request = downloadRequest;
            tsk.callbackId = downloadCallback.hashCode();
            downloadTasks.put(downloadCallback.hashCode(), tsk);
        }
        cursor.close();
    }

    /**
     * For each entity, cancels and drops its running task, deletes the local file named by the MD5
     * in its type directory, and deletes its row; null entries are skipped.
     */
    public void deleteDownloads(List<DownloadResourceItemEntity> deletingEntityList) {
        for (DownloadResourceItemEntity tt : deletingEntityList) {
            if (tt == null)
                continue;
            DownloadTask tsk = findTask(tt.getUrl());
            if (tsk != null) {
                tsk.request.cancel();
                downloadTasks.remove(tsk.callbackId);
            }
            // remove local file
            String saveDir = tt.getType();
            String threadName = AppUtils.md5Upper(tt.getTitle() + AppUtils.getAndroidId(App.getInstance()));
            File fl = new File(saveDir +File.separator + threadName);
            if (fl.exists())
                fl.delete();

            DownloadFileService.dbHelper.deleteWhereClause("being_download_msg",
                    "_id", new String[] { tt.getUrl() });
        }
        startPendingDownloads();
    }

    /**
     * A running download is paused (2) with its percent and byte count stored. Otherwise the row
     * flips between 2 and 3, and any other value is left alone. Only a pause or a switch to 3
     * triggers a refill.
     */
    public void toggleSuspend(String fileId) {
        DownloadTask tsk = findTask(fileId);
        if (tsk != null && tsk.entity != null) {
            ContentValues values = new ContentValues();
            values.put("downloadSuspended", 2);
            values.put("currentProgress", tsk.entity.getCreateTime());
            values.put("totalFileSize", tsk.entity.getDownloadedBytes());
            DownloadFileService.dbHelper.updateWhere("being_download_msg", values, "_id", new String[]{fileId});
            tsk.request.cancel();
            downloadTasks.remove(tsk.callbackId);
            startPendingDownloads();
        }else{
            // fileId is the numeric row _id; a non-numeric value throws NumberFormatException
            // here.
            Integer id = Integer.parseInt(fileId);
            Cursor cursor = DownloadFileService.dbHelper.queryByInt("being_download_msg", "_id", id);
            if(cursor.moveToFirst()){
                int ds = cursor.getInt(cursor.getColumnIndex("downloadSuspended"));
                if(ds==2){
                    ContentValues values = new ContentValues();
                    values.put("downloadSuspended", 3);
                    DownloadFileService.dbHelper.updateWhere("being_download_msg", values, "_id", new String[]{fileId});
                    startPendingDownloads();
                }else if(ds==3){
                    ContentValues values = new ContentValues();
                    values.put("downloadSuspended", 2);
                    DownloadFileService.dbHelper.updateWhere("being_download_msg", values, "_id", new String[]{fileId});
                }
            }
            cursor.close();
        }
    }

    /**
     * Every listed row becomes paused (2). Running ones are cancelled with progress saved; idle
     * ones with fewer than 1 downloaded byte get progress reset to 0, and others keep their stored
     * progress.
     */
    public void suspendDownloads(List<DownloadResourceItemEntity> suspendedEntityList) {
        ContentValues values = new ContentValues();
        for (DownloadResourceItemEntity tt : suspendedEntityList) {
            if (tt == null)
                continue;
            // values is reused, so it is cleared each pass to avoid carrying the previous entity's
            // progress.
            values.clear();
            DownloadTask tsk = findTask(tt.getUrl());
            if (tsk != null) {
                tsk.request.cancel();
                downloadTasks.remove(tsk.callbackId);
                values.put("currentProgress", tsk.entity.getCreateTime());
                values.put("totalFileSize", tsk.entity.getDownloadedBytes());
            } else {
                if (tt.getDownloadedBytes() < 1) {
                    values.put("currentProgress", 0);
                    values.put("totalFileSize", 0);
                }
            }
            values.put("downloadSuspended", 2);
            DownloadFileService.dbHelper.updateWhere("being_download_msg", values, "_id",
                    new String[] { tt.getUrl() });
        }
        startPendingDownloads();
    }

    /**
     * Running ones are cancelled first, then set back to queued (3), so the refill can start them
     * afresh.
     */
    public void resumeDownloads(List<DownloadResourceItemEntity> resumingEntityList) {
        for (DownloadResourceItemEntity tt : resumingEntityList) {
            if (tt == null)
                continue;
            DownloadTask tsk = findTask(tt.getUrl());
            if (tsk != null) {
                tsk.request.cancel();
                downloadTasks.remove(tsk.callbackId);
            }
            ContentValues values = new ContentValues();
            values.put("downloadSuspended", 3);
            DownloadFileService.dbHelper.updateWhere("being_download_msg", values, "_id",
                    new String[] { tt.getUrl() });
        }
        startPendingDownloads();
    }

    /**
     * Returns stateDownloading for a running task, statePause for downloadSuspended 2, stateWait
     * for any other stored value, and an empty string when no row has this _id.
     */
    public String getDownloadState(String fileId){
        DownloadResourceItemEntity entity = this.findEntity(fileId);
        if(entity!=null){
            return DownloadFileService.stateDownloading;
        }
        Cursor cursor = DownloadFileService.dbHelper.queryByInt("being_download_msg", "_id", Integer.valueOf(fileId));
        String result = "";
        if(cursor.moveToFirst()){
            int ds = cursor.getInt(cursor.getColumnIndex("downloadSuspended"));
            if(ds==2){
                result = DownloadFileService.statePause;
            }else{
                result = DownloadFileService.stateWait;
            }
        }
        cursor.close();

        return result;
    }

    public DownloadTask findTask(String fileId) {
        // Matches on entity url, which holds the row _id; a null task or entity ends the search
        // with null.
        for (DownloadTask task : downloadTasks.values()) {
            if (task == null || task.entity == null)
                break;
            if (task.entity.getUrl().equals(fileId))
                return task;
        }
        return null;
    }

    public DownloadResourceItemEntity findEntity(String fileId) {
        // Same search as findTask, returning the entity instead of the task.
        for (DownloadTask task : downloadTasks.values()) {
            if (task == null || task.entity == null)
                break;
            if (task.entity.getUrl().equals(fileId))
                return task.entity;
        }
        return null;
    }
}
