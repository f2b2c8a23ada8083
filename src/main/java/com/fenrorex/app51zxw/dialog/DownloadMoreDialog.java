/*
 * Lets the user choose which of a course's items to download, in a bottom-sheet dialog. loadItems
 * parses the JSON item list and compares each item's title with the fileName column of the
 * being_download_msg and complete_download_msg tables. Items already listed in either table get
 * state 3; the others get state 1, unselected. Row taps toggle between 1 and 2, queued, and the
 * select-all box and updateSelectAllState keep the box, the list and the start button in step.
 * startDownload inserts every queued item into being_download_msg, starts DownloadFileService and
 * sends message 1 to the Handler, so setHandler must be called before the start button is tapped.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.adapter2.DownloadListAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadMoreDialog extends Dialog {

    private Context context;
    private String title;
    private String courseId;
    private TextView startCacheView;
    private CheckBox selectAllBox;
    private String jsonData;
    private Handler handler;

    private ListView cacheListView;
    /**
     * Per-item state: 1 unselected, 2 queued for download, 3 already downloading or downloaded.
     * Toggling and select-all never change state 3.
     */
    private List<DownloadResourceItemEntity> items;
    private DownloadListAdapter adapter;

    private SqliteStore dbHelper;

    public DownloadMoreDialog(Context context, String title, String courseId, String data) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.title = title;
        this.courseId = courseId;
        this.jsonData = data;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_more);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setAttributes(windowParams);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle); // 添加动画
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so the sheet spans the screen
        // width at the bottom.
        window.setLayout(-1, -2);

        dbHelper = new SqliteStore(this.context);

        selectAllBox = (CheckBox) findViewById(R.id.cbox_select_all);
        startCacheView = (TextView) findViewById(R.id.tv_start_cache);
        cacheListView = (ListView) findViewById(R.id.lv_cache_msg);

        // Must run after the views are looked up, because loadItems installs the adapter on
        // cacheListView and the listeners rely on items and adapter.
        loadItems(jsonData); // 初始化数据
        bindListeners(); // 绑定监听事件

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(title);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Runs after a row toggle. It checks the select-all box when no item is in state 1 and
     * unchecks it otherwise, then shows the start button only if some item is in state 2.
     */
    private void updateSelectAllState() {
        // Despite its name, this counts items not in state 1, so it equals the list size only when
        // nothing is left unselected. An empty list also matches and checks the box.
        int unselectedCount = 0;
        int state2Count = 0;
        for (DownloadResourceItemEntity item : items) {
            if (item.getState() != 1) { // 选中
                unselectedCount++;
            }
            if (item.getState() == 2) { // 待下载
                state2Count++;
            }
        }

        if (unselectedCount == items.size()) { // 全部选中
            // setChecked fires the box listener only when the checked state changes, and that
            // listener refreshes the adapter; when the state does not change, the else branches
            // refresh the adapter directly.
            if (!selectAllBox.isChecked()) { // 全选
                selectAllBox.setChecked(true);
            } else {
                adapter.setEntities(items);
            }
        } else {
            if (selectAllBox.isChecked()) { // 反选
                selectAllBox.setChecked(false);
            } else {
                adapter.setEntities(items);
            }
        }

        if (state2Count != 0) {
            startCacheView.setVisibility(View.VISIBLE);
        } else {
            startCacheView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        View closeView = findViewById(R.id.iv_replay_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Queues every item that is not already in the download tables, and shows the
                // start button only if at least one was queued.
                if (isChecked) { // 全选
                    boolean anyQueued = false;
                    for (DownloadResourceItemEntity item : items) {
                        if (item.getState() != 3) {
                            item.setState(2);
                            anyQueued = true;
                        }
                    }
                    startCacheView.setVisibility(anyQueued ? View.VISIBLE : View.GONE); // 显示
                } else { // 反选
                    // Clears all selections only when no item is in state 1, which means the user
                    // unchecked a fully selected list. When updateSelectAllState unchecks the box
                    // because one row was deselected, some item is in state 1, so the other rows
                    // are left as they are.
                    int state1Count = 0;
                    for (DownloadResourceItemEntity item : items) {
                        if (item.getState() != 1) {
                            state1Count++;
                        }
                    }
                    if (state1Count == items.size()) {
                        for (DownloadResourceItemEntity item : items) {
                            if (item.getState() != 3) {
                                item.setState(1);
                            }
                        }
                        startCacheView.setVisibility(View.GONE); // 隐藏
                    }
                }
                adapter.setEntities(items);
            }
        });

        startCacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(); // 开始下载
            }
        });

        cacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadResourceItemEntity item = (DownloadResourceItemEntity) parent.getItemAtPosition(position);
                // Toggles on the adapter's copy of the item's state, then lets
                // updateSelectAllState resynchronise the box and the start button.
                toggleItemState(item.getState(), position); // 改变索引位置的state状态
                updateSelectAllState(); // 更新全选的状态
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 1 becomes 2 and 2 becomes 1; state 3 and any other value are left unchanged.
     */
    private void toggleItemState(int state, int position) {
        switch (state) {
            case 1: // 未选中时，则改为待下载
                items.get(position).setState(2);
                break;
            case 2: // 选中时，则改为不下载
                items.get(position).setState(1);
                break;
        }
    }

    /**
     * Builds items from the JSON "item" array and then always installs a fresh adapter. If parsing
     * or the database throws, the items added before the failure are still shown.
     */
    private void loadItems(String jsonString) {
        Cursor beingDownloadCursor = null;
        Cursor completeDownloadCursor = null;
        try {
            items = new ArrayList<DownloadResourceItemEntity>();
            JsonUtils.getDataObject(jsonString, "item", -1).getInt("length");
            DownloadResourceItemEntity item;
            dbHelper.open();
            beingDownloadCursor = dbHelper.queryAll("being_download_msg");
            completeDownloadCursor = dbHelper.queryAll("complete_download_msg");
            JSONArray array = JsonUtils.getDataArray(jsonString, "item");
            for (int i = 0; i < array.length(); i++) {
                item = new DownloadResourceItemEntity();
                // Moving to the first row and then one back puts each cursor before row 0, so each
                // lookup's moveToNext loop scans from the start for every JSON item.
                beingDownloadCursor.moveToFirst();
                beingDownloadCursor.moveToPrevious();
                completeDownloadCursor.moveToFirst();
                completeDownloadCursor.moveToPrevious();
                String fileTitle = array.getJSONObject(i).getString("itemTitle").toString().trim();
                // The short-circuit skips the completed-downloads scan when the title is already
                // found among active downloads.
                if (isInBeingDownload(beingDownloadCursor, fileTitle)
                        || isInCompleteDownload(completeDownloadCursor, fileTitle)) {
                    item.setState(3); // 此资源已在下载列表(或者下载完成列表)中
                } else {
                    item.setState(1);
                }

                item.setCourseTitle(title);
                // The trimmed itemTitle becomes resourceId, which startDownload writes as
                // fileName, the same column these lookups match on.
                item.setResourceId(fileTitle);
                item.setTitle(array.getJSONObject(i).getString("itemFilename"));
                item.setUrl(array.getJSONObject(i).getString("itemUrl"));
                item.setSerialNumber(array.getJSONObject(i).getInt("itemXh"));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (beingDownloadCursor != null) {
                beingDownloadCursor.close();
            }
            if (completeDownloadCursor != null) {
                completeDownloadCursor.close();
            }
        }
        adapter = new DownloadListAdapter(context, items);
        cacheListView.setAdapter(adapter);
    }

    /**
     * Scans forward for a row whose fileName equals fileTitle. A match leaves the cursor on that
     * row, and no match moves it back to the first row; loadItems resets the cursor before each
     * call either way.
     */
    private boolean isInCompleteDownload(Cursor cursor, String fileTitle) {
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String itemTitle = cursor.getString(cursor.getColumnIndex("fileName"));
                if (itemTitle.equals(fileTitle)) {
                    return true;
                }
            }
            cursor.moveToFirst();
        }
        return false;
    }

    private boolean isInBeingDownload(Cursor cursor, String fileTitle) {
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String itemTitle = cursor.getString(cursor.getColumnIndex("fileName"));
                if (itemTitle.equals(fileTitle)) {
                    return true;
                }
            }
            cursor.moveToFirst();
        }
        return false;
    }

    /**
     * Only items in state 2 are written, and each is set to 3 first so the refreshed list shows it
     * as taken and a second tap cannot insert it again.
     */
    private void startDownload() {
        for (int i = 0; i < items.size(); i++) {
            DownloadResourceItemEntity item = items.get(i);
            if (item.getState() == 2) {
                item.setState(3); // 更新显示状态
                ContentValues values = new ContentValues();
                values.put("fileName", item.getResourceId());
                values.put("nativeFileName", item.getTitle());
                String filename = item.getUrl();
                // Keeps only the last path segment: "a/b/c.mp4" becomes "c.mp4". A URL whose only
                // slash is at index 0, such as "/c.mp4", is stored unchanged.
                if (filename.indexOf("/") > 0) {
                    filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                }
                values.put("fileUrl", filename);
                values.put("courseid", courseId);
                values.put("totalProgress", Long.valueOf(item.getTotalProgress()));
                values.put("currentProgress", Long.valueOf(item.getCurrentProgress()));
                values.put("totalFileSize", Long.valueOf(item.getTotalFileSize()));
                values.put("currentFileSize", Long.valueOf(item.getCurrentFileSize()));
                values.put("downloadSuspended", Integer.valueOf(3));
                values.put("courseTitle", item.getCourseTitle());
                values.put("videoSerialNumber", Integer.valueOf(item.getSerialNumber()));

                dbHelper.open();
                dbHelper.insert2("being_download_msg", "1", values);
            }
        }

        // start the download service
        Intent intent = new Intent(context, DownloadFileService.class);
        if (context != null) {
            // From API 26 onward a background start must go through startForegroundService;
            // earlier versions use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

        startCacheView.setVisibility(View.GONE);
        adapter.setEntities(items);
        // The Handler receives message 1 after the rows are inserted and the service has been
        // started.
        handler.sendEmptyMessage(1);
    }
}
