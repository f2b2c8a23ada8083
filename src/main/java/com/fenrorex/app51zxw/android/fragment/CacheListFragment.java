/*
 * Shows a course's downloadable videos as a checklist and queues the chosen ones for offline
 * download. bindViews reads the course JSON and titles from the fragment arguments.
 * loadDownloadItems then builds downloadItems, and marks as cached each entry already found in the
 * in-progress or completed download tables. Taps on rows and on the select-all box move entries
 * between unselected, selected and cached levels, and refreshSelectAllState keeps the box and the
 * start button in step. Starting a download may first show a device confirmation dialog and then
 * asks the server to authorize the device; only a verified approval writes rows for the selected
 * entries and starts DownloadFileService.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.DownloadListAdapter;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.net.ApiClient;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Expects its host activity to be a VideoActivity, because onCreate casts it; the offline-cache
 * link also needs the host to implement TextCallback.
 */
public class CacheListFragment extends Fragment {

    private CheckBox cbSelectAll;
    private TextView tvLookOfflineCache;
    private TextView tvStartCache;
    private ListView lvCacheMsg;

    private Bundle arguments;
    private String jsonResult;
    /**
     * The data object of the course JSON. The start button reads offlineOne and offlineTxt from
     * it, and the confirmation dialog sets offlineOne to "1" so that later taps skip the dialog.
     */
    JSONObject dataJson;

    private String courseTitle = null;
    private String courseId = "";

    private DownloadListAdapter adapter;
    /**
     * Each entry's level is 1 when unselected, 2 when selected for download, or 3 when already
     * queued or downloaded; none of the selection code ever moves an entry out of level 3.
     */
    private List<DownloadResourceItemEntity> downloadItems;

    private User user;

    private SqliteStore dbHelper;

    private LoginHelper downloadManager;

    /**
     * Stays null when the host does not implement TextCallback, because the cast failure is
     * swallowed; only the offline-cache link uses it.
     */
    private TextCallback hostListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostListener = (TextCallback) activity;
        } catch (ClassCastException e) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        dbHelper = new SqliteStore(getActivity());
        downloadManager = new LoginHelper(getActivity());
        // The cast requires the host to be a VideoActivity; any other host makes onCreate throw
        // ClassCastException.
        VideoActivity activity = (VideoActivity) getActivity();
        getActivity();
        // initData runs before onCreateView, so user is already set before any click can reach
        // requestOfflineCheck.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cache_list, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        dbHelper.open();
        user = AppUtils.getCurrentUser();
        dbHelper.close();
    }

    private void bindViews(View rootView) {
        cbSelectAll = rootView.findViewById(R.id.cbox_select_all);
        tvLookOfflineCache = rootView.findViewById(R.id.tv_look_offline_cache);
        tvStartCache = rootView.findViewById(R.id.tv_start_cache);
        lvCacheMsg = rootView.findViewById(R.id.lv_cache_msg);

        // The arguments must carry jsonResult with a data object, plus courseTitle and courseId;
        // the list and the listeners are built only after these are read, because both depend on
        // them.
        jsonResult = arguments.getString("jsonResult");
        JSONObject tempJson = JSON.parseObject(jsonResult);
        dataJson = tempJson.getJSONObject("data");
        courseTitle = arguments.getString("courseTitle");
        courseId = arguments.getString("courseId");
        loadDownloadItems(jsonResult);
        bindListeners();
    }

    private void loadDownloadItems(String jsonResult) {
        Cursor beingCursor = null;
        Cursor completeCursor = null;
        try {
            // The list is created before any parsing, so if parsing fails part way the adapter
            // below still receives whatever entries were added, possibly none.
            downloadItems = new ArrayList<>();
            JsonUtils.getDataObject(jsonResult, "item", -1).getInt("length");
            dbHelper.open();
            beingCursor = dbHelper.queryAll("being_download_msg");
            completeCursor = dbHelper.queryAll("complete_download_msg");

            JSONArray jsonArray = JsonUtils.getDataArray(jsonResult, "item");
            // Hidden by default and shown again as soon as any item is found in either download
            // table.
            tvLookOfflineCache.setVisibility(View.GONE);

            for (int i = 0; i < jsonArray.length(); i++) {
                DownloadResourceItemEntity entity = new DownloadResourceItemEntity();
                // Rewinding both cursors to before the first row lets each helper's moveToNext
                // loop start at row 0, so every item rescans both tables from the top.
                beingCursor.moveToFirst();
                beingCursor.moveToPrevious();
                completeCursor.moveToFirst();
                completeCursor.moveToPrevious();
                String itemTitle = jsonArray.getJSONObject(i).getString("itemTitle").toString().trim();
                // Matches the trimmed itemTitle against the stored fileName column. A match in
                // either table makes the entry level 3 and reveals the offline link, and the
                // completed table is scanned only when the in-progress table has no match.
                if (hasBeingDownloadRecord(beingCursor, itemTitle) || hasCompleteDownloadRecord(completeCursor, itemTitle)) {
                    tvLookOfflineCache.setVisibility(View.VISIBLE);
                    entity.setLevel(3);
                } else {
                    entity.setLevel(1);
                }
                // Field mapping: savePath holds the course title, resourceId the item title, title
                // the itemFilename, fileName the itemUrl and sortOrder the itemXh;
                // startDownloadTasks reads them back under these names.
                entity.setSavePath(courseTitle);
                entity.setResourceId(itemTitle);
                entity.setTitle(jsonArray.getJSONObject(i).getString("itemFilename"));
                entity.setFileName(jsonArray.getJSONObject(i).getString("itemUrl"));
                entity.setSortOrder(jsonArray.getJSONObject(i).getInt("itemXh"));
                downloadItems.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (beingCursor != null) {
                beingCursor.close();
            }
            if (completeCursor != null) {
                completeCursor.close();
            }
        }
        adapter = new DownloadListAdapter(getActivity(), downloadItems);
        lvCacheMsg.setAdapter(adapter);
    }

    /**
     * Scans forward from the cursor's current row for a fileName equal to itemTitle and leaves the
     * cursor on the matching row. With no match it moves the cursor back to the first row, and an
     * empty table returns false without moving it.
     */
    private boolean hasBeingDownloadRecord(Cursor beingCursor, String itemTitle) {
        if (beingCursor.getCount() > 0) {
            while (beingCursor.moveToNext()) {
                String fileName = beingCursor.getString(beingCursor.getColumnIndex("fileName"));
                if (fileName.equals(itemTitle)) {
                    return true;
                }
            }
            beingCursor.moveToFirst();
        }
        return false;
    }

    /**
     * Same scan as hasBeingDownloadRecord, run over the completed-download table.
     */
    private boolean hasCompleteDownloadRecord(Cursor completeCursor, String itemTitle) {
        if (completeCursor.getCount() > 0) {
            while (completeCursor.moveToNext()) {
                String fileName = completeCursor.getString(completeCursor.getColumnIndex("fileName"));
                if (fileName.equals(itemTitle)) {
                    return true;
                }
            }
            completeCursor.moveToFirst();
        }
        return false;
    }


    /**
     * Runs only after the server approves the device. Each level-2 entry becomes level 3 and gets
     * a row in being_download_msg, then DownloadFileService is started.
     */
    private void startDownloadTasks() {
        for (int i = 0; i < downloadItems.size(); i++) {
            DownloadResourceItemEntity item = downloadItems.get(i);
            if (item.getLevel() != 2) {
                continue;
            }
            // Set to 3 before the insert so the entry can no longer be toggled or reselected.
            item.setLevel(3);

            String fileName = item.getResourceId();
            String fileUrl = item.getFileName();

            ContentValues values = new ContentValues();

            values.put("fileName", fileName);
            values.put("nativeFileName", item.getTitle());
            // Stores only the last path segment as fileUrl when a slash appears after position 0.
            // For example, "v/2/a.mp4" becomes "a.mp4", while "a.mp4" or "/a.mp4" is stored whole.
            if (fileUrl.indexOf("/") > 0) {
                fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
            } else {
                fileName = fileUrl;
            }
            values.put("fileUrl", fileName);

            values.put("courseid", courseId);
            values.put("totalProgress", item.getFileSize());
            values.put("currentProgress", item.getCreateTime());

            values.put("totalFileSize", item.getDownloadedBytes());
            values.put("currentFileSize", item.getLastModified());

            values.put("downloadSuspended", 3);
            values.put("courseTitle", item.getSavePath());
            values.put("videoSerialNumber", item.getSortOrder());
            dbHelper.open();
            dbHelper.insert2("being_download_msg", "1", values);
        }
        Intent intent = new Intent(getActivity(), DownloadFileService.class);
        if (getActivity() != null) {
            // From API 26 a service started while the app may be in the background must use
            // startForegroundService; earlier versions use startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }

        // Once entries are queued, the start button is hidden, the offline link is shown, and the
        // adapter redraws with the new levels.
        tvLookOfflineCache.setVisibility(View.VISIBLE);
        tvStartCache.setVisibility(View.GONE);
        adapter.setEntities(downloadItems);
    }

    /**
     * Counts the entries that are selected or cached and the entries that are selected, then
     * checks the box only when no entry is level 1. Changing the box fires its listener, which
     * redraws the adapter, so the adapter is refreshed here directly only when the box already has
     * the right state. Example: levels 2, 3, 1 give 2 of 3 entries not unselected, so the box is
     * cleared, and the one selected entry keeps the start button visible.
     */
    private void refreshSelectAllState() {
        int noSelectNumber = 0;
        int checkedCount = 0;
        for (DownloadResourceItemEntity item : downloadItems) {
            if (item.getLevel() != 1) {
                noSelectNumber++;
            }
            if (item.getLevel() == 2) {
                checkedCount++;
            }
        }
        if (noSelectNumber == downloadItems.size()) {
            if (!cbSelectAll.isChecked()) {
                cbSelectAll.setChecked(true);
            } else {
                adapter.setEntities(downloadItems);
            }

        } else {
            if (cbSelectAll.isChecked()) {
                cbSelectAll.setChecked(false);
            } else {
                adapter.setEntities(downloadItems);
            }
        }

        if (checkedCount != 0) {
            tvStartCache.setVisibility(View.VISIBLE);
        } else {
            tvStartCache.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {

        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking selects every entry that isn't cached; the start button is shown only
                // if at least one entry could be selected.
                if (isChecked) {
                    boolean anyQueued = false;
                    for (DownloadResourceItemEntity item : downloadItems) {
                        if (item.getLevel() != 3) {
                            item.setLevel(2);
                            anyQueued = true;
                        }
                    }

                    tvStartCache.setVisibility(anyQueued ? View.VISIBLE : View.GONE);
                } else {
                    // Unchecking clears selections only when every entry is selected or cached,
                    // which is the case when the user unchecks the box. When refreshSelectAllState
                    // unchecks it after one row was deselected, not every entry qualifies, so the
                    // other selections are kept.
                    int noSelectNumber = 0;
                    for (DownloadResourceItemEntity item : downloadItems) {
                        if (item.getLevel() != 1) {
                            noSelectNumber++;
                        }
                    }
                    if (noSelectNumber == downloadItems.size()) {
                        for (DownloadResourceItemEntity item : downloadItems) {
                            if (item.getLevel() != 3) {
                                item.setLevel(1);
                            }
                        }
                        tvStartCache.setVisibility(View.GONE);
                    }
                }
                // Both branches end with this redraw, which refreshSelectAllState relies on when
                // it changes the box.
                adapter.setEntities(downloadItems);
            }
        });

        tvLookOfflineCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostListener.onStart2();
            }
        });

        tvStartCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offlineOne is "0", the device confirmation dialog showing offlineTxt is
                // posted through the handler first; otherwise the check runs at once.
                if ("0".equals(dataJson.getString("offlineOne"))) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = dataJson.getString("offlineTxt");
                    messageHandler.sendMessage(msg);
                } else {
                    requestOfflineCheck();
                }
            }
        });

        lvCacheMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Levels are changed on downloadItems by position, so the adapter must list
                // entries in the same order as downloadItems.
                DownloadResourceItemEntity item = (DownloadResourceItemEntity) parent.getItemAtPosition(position);
                updateItemStatus(item.getLevel(), position);
                refreshSelectAllState();
            }
        });


    }

    /**
     * Shows downloadManager, signs the request with an MD5 of the app version, user id, course id,
     * a fixed salt and the Android ID, and posts it together with those values. A reply is
     * accepted only when its checkcode, lower-cased, equals the MD5 of the user id, course id, a
     * second salt and reType; only reType "1" starts the downloads. Every reply, null or not,
     * sends message 3 to dismiss downloadManager.
     */
    private void requestOfflineCheck() {
        if (downloadManager != null) {
            downloadManager.show();
        }

        ApiClient client = new ApiClient(getActivity());
        final String app_Ver = AppUtils.getVersionName();
        String checkCodeStr = app_Ver + user.getUserId() + courseId + "YOUR_REQUEST_SALT" + AppUtils.getAndroidId(getActivity());
        String checkCode = AppUtils.md5Lower(checkCodeStr);
        client.asyncPostFivePairs("https://api.example/offline_chk.asp", "app_Ver", app_Ver, "userId", user
                .getUserId(), "usersb", AppUtils.getAndroidId(getActivity()), "checkCode", checkCode,
                "courseId", courseId, new ApiClient.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            // A status other than "1" shows nothing, but downloadManager is still
                            // dismissed below.
                            if ("1".equals(JsonUtils.getSucceedStatus(result))) {
                                String reType = JsonUtils.getDataString(result, "reType");
                                String checkcode = JsonUtils.getDataString(result, "checkcode");
                                checkcode = checkcode.toLowerCase();
                                String validCodeStr = user.getUserId() + courseId + "YOUR_RESPONSE_SALT" + reType;
                                String validCode = AppUtils.md5Lower(validCodeStr);
                                //校验
                                if (validCode.equals(checkcode)) {
                                    if ("1".equals(reType)) {
                                        //1允许下载
                                        startDownloadTasks();
                                    } else if ("2".equals(reType)) {
                                        //设备超过数
                                        if (getActivity() != null) {
                                            // reType "2" and any other value only show a toast; no
                                            // entry changes level.
                                            ToastUtils.show("超出可用设备数，请重新购买");
                                        }

                                    } else {
                                        if (getActivity() != null) {
                                            ToastUtils.show("未知错误，请稍后重试");
                                        }

                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ToastUtils.show("下载信息获取失败，请稍后重试");
                                    }
                                }
                            }

                            messageHandler.sendEmptyMessage(3);
                        } else {
                            messageHandler.sendEmptyMessage(3);
                            if (getActivity() != null) {
                                ToastUtils.show("下载信息获取失败，请稍后重试");
                            }
                        }
                    }
                });
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. Cases 3 and 4 both dismiss downloadManager, and case 100 expects
     * msg.obj to hold the dialog text.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cbSelectAll.setChecked(true);
                    break;
                case 2:
                    cbSelectAll.setChecked(false);
                    break;
                case 3:
                    downloadManager.dismiss();
                    break;
                case 4:
                    downloadManager.dismiss();
                    break;
                case 100:
                    showDeviceConfirmDialog(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 切换条目的选中状态
     */
    private void updateItemStatus(int status, int position) {
        // Toggles only between 1 and 2, so tapping a cached entry (level 3) changes no level.
        switch (status) {
            case 1:
                status = 2;
                downloadItems.get(position).setLevel(status);
                break;
            case 2:
                status = 1;
                downloadItems.get(position).setLevel(status);
                break;
        }
    }

    /**
     * Accepting sets offlineOne to "1" in dataJson before rerunning the check, so this fragment
     * will not show the dialog again; cancelling does nothing.
     */
    private void showDeviceConfirmDialog(String txt) {
        final AlertDialog iosDialog = new AlertDialog(getActivity());
        iosDialog.builder();
        iosDialog.setTitle("您确定要登记此设备下载视频吗？");
        iosDialog.setMsg(txt);
        iosDialog.setPositiveButton("继续下载",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataJson.put("offlineOne", "1");
                        requestOfflineCheck();
                    }
                });
        iosDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iosDialog.show();
    }
}
