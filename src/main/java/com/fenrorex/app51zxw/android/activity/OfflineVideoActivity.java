/*
 * Shows the user's offline video downloads on two ViewPager pages: finished downloads grouped by
 * course title in an expandable list, and downloads in progress in a flat list. Both pages are
 * rebuilt from the SQLite tables complete_download_msg and being_download_msg on every resume.
 * Between onResume and onPause, a broadcast receiver applies progress, start, error and completion
 * events from DownloadFileService to the in-progress list. An edit mode uses each entity's enabled
 * flag as its selection mark, and select, pause, start and delete act on the marked rows of the
 * page being shown. Pause, resume, delete and suspend requests go to the DownloadFileService
 * singleton, and deletion reports back to the main thread through refreshHandler.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.DownloadExpandableAdapter;
import com.fenrorex.app51zxw.adapter.DownloadProgressAdapter;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.download.ProcessExitHandler;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.callback.VoidCallback;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.FileStorage;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class OfflineVideoActivity extends BaseActivity {

    /**
     * Click handler for the two tab labels; index 0 is the finished page and 1 the in-progress
     * page, matching the order pages are added in initViews. Moving the pager to a different page
     * also fires PageChangeListener, which repeats this styling and also reloads the finished list
     * and swaps the edit icon, so the two must be changed together.
     */
    private class TabClickListener implements OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
            switch (tabIndex) {
                case 0:
                    currentTab = 0;
                    accomplishTab.setTextColor(getResources().getColor(R.color.green));
                    beinTab.setTextColor(getResources().getColor(R.color.black));
                    accomplishIndicator.setVisibility(View.VISIBLE);
                    beinIndicator.setVisibility(View.GONE);
                    break;
                case 1:
                    currentTab = 1;
                    accomplishTab.setTextColor(getResources().getColor(R.color.black));
                    beinTab.setTextColor(getResources().getColor(R.color.green));
                    accomplishIndicator.setVisibility(View.GONE);
                    beinIndicator.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Pager adapter over a fixed list of pre-inflated page views. Each page view is its own key
     * object, which is why instantiateItem returns the view it added and isViewFromObject compares
     * by identity.
     */
    public class DownloadPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public DownloadPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Reacts to the pager settling on a page: restyles the tabs, sets the edit icon for that page,
     * and on page 0 reloads the finished list from the database so it picks up downloads completed
     * while the other page was showing.
     */
    public class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            if (arg0 == 0) {
                loadCompletedDownloads();
                currentTab = 0;
                accomplishTab.setTextColor(getResources().getColor(R.color.green));
                beinTab.setTextColor(getResources().getColor(R.color.black));
                accomplishIndicator.setVisibility(View.VISIBLE);
                beinIndicator.setVisibility(View.GONE);

                editButton.setImageResource(R.drawable.top_tong);
            } else if (arg0 == 1) {
                editButton.setImageResource(R.drawable.table_edit);
                currentTab = 1;
                accomplishTab.setTextColor(getResources().getColor(R.color.black));
                beinTab.setTextColor(getResources().getColor(R.color.green));
                accomplishIndicator.setVisibility(View.GONE);
                beinIndicator.setVisibility(View.VISIBLE);
            }
            // Marks belong to one page, so switching pages leaves edit mode; toggleEditMode with
            // editMode true always turns it off, whatever the row counts.
            if (editMode) {
                toggleEditMode();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    private SharedPreferences sharedPreferences;

    private ImageButton setButton;

    private ImageButton searchButton;

    private ImageButton personageButton;

    private ImageButton editButton;

    private ViewPager viewPager;

    private List<View> pageViews;

    private View accomplishView;

    private View beinView;

    private TextView accomplishTab;

    private TextView beinTab;

    private View accomplishIndicator;

    private View beinIndicator;

    /**
     * Index of the tab last chosen, 0 finished or 1 in progress; both listeners set it, while the
     * methods below decide by viewPager.getCurrentItem().
     */
    private int currentTab;

    /**
     * True while the selection bars are shown; flipped only in toggleEditMode, which also copies
     * the value into both adapters.
     */
    private boolean editMode;

    private ListView beinListView;

    private LinearLayout beinEmptyView;

    private LinearLayout accomplishEmptyView;

    private View beinSetTop;

    private View beinSetBottom;

    private View accomplishSetTop;

    private View accomplishSetBottom;

    private ExpandableListView accomplishListView;

    private DownloadProgressAdapter beinAdapter;

    private DownloadExpandableAdapter accomplishAdapter;

    /**
     * In-progress entities, in the same order as beinAdapter's rows; replaced by a new list on
     * every loadBeinDownloads and handed to the adapter with setItems.
     */
    private ArrayList<DownloadResourceItemEntity> beinEntities;

    /**
     * Finished entities grouped per course title, parallel by index to accomplishTitles; both are
     * rebuilt by loadCompletedDownloads and passed together to accomplishAdapter.setData.
     */
    private List<List<DownloadResourceItemEntity>> accomplishGroups;

    private List<String> accomplishTitles;

    /**
     * Created as a ProcessExitHandler in initData; its onComplete runs after App.exitApp on a
     * confirmed back press.
     */
    private VoidCallback downloadHelper;

    private SqliteStore dbHelper;

    /**
     * Accepts only entries whose name equals the name of the directory being listed.
     */
    private FilenameFilter filter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return dir.getName().toString().equals(filename);
        }
    };

    private TextView mobileDataTip;

    /**
     * Set on the first back press and not cleared afterwards; from then on each back press is
     * judged only against the 2000 ms window from lastBackTime.
     */
    private boolean exitPending = false;

    private long lastBackTime;// 用来记录back事件的发生时间

    /**
     * Created and shown by deleteSelected only while this is null; refreshHandler hides it when
     * the worker thread reports back.
     */
    ProgressDialog progressDialog;

    /**
     * 是否可以下载：无网络时不可下载，移动网络下需用户开启离线下载开关
     *
     * @param context context
     * @return boolean
     */
    private boolean canDownload(Context context) {
        // Example: type 1 with offlineSwitch unset in the default preferences returns false; any
        // type other than 0 and 1 returns true.
        int netType = AppUtils.getNetworkType(context);
        switch (netType) {
            case 0:
                return false;
            case 1:
                if (sharedPreferences.getBoolean("offlineSwitch", false)) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Receives messages from startDownloadIfNeeded; only what == 1 is handled, showing the
     * mobile-network notice. Built while the activity is constructed, so it runs on the main
     * thread even when messages come from a load.
     */
    Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.show("提示：当前设置为移动网络不支持下载离线视频，可到应用的设置里面更改。");
                    break;
            }
        }
    };

    /**
     * Rebuilds the in-progress list from being_download_msg, sorted by course title and then
     * videoSerialNumber. Columns go into entity fields exactly as below, for example _id into url
     * and fileName into resourceId. Other code relies on this pairing: startDownloadIfNeeded
     * matches the fileName column against getResourceId, and the receiver and list click use
     * getUrl.
     */
    private void loadBeinDownloads() {
        beinEntities = new ArrayList<DownloadResourceItemEntity>();
        int dataCount = 0;
        dbHelper.open();
        Cursor cursor = dbHelper.querySortedTwo("being_download_msg",
                "courseTitle", "ASC", "videoSerialNumber", "ASC");
        // With no rows, beinEntities stays empty and the empty placeholder is shown below.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DownloadResourceItemEntity entity = new DownloadResourceItemEntity();
                entity.setUrl(cursor.getString(cursor.getColumnIndex("_id")));
                entity.setResourceId(cursor.getString(cursor.getColumnIndex("fileName")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("nativeFileName")));
                entity.setType(cursor.getString(cursor.getColumnIndex("filePath")));
                entity.setFileName(cursor.getString(cursor.getColumnIndex("fileUrl")));
                entity.setThumbnail(cursor.getString(cursor.getColumnIndex("threadName")));

                entity.setSortOrder(cursor.getInt(cursor.getColumnIndex("videoSerialNumber")));
                entity.setSavePath(cursor.getString(cursor.getColumnIndex("courseTitle")));
                entity.setFileSize(cursor.getLong(cursor.getColumnIndex("totalProgress")));
                // currentProgress is kept in createTime and totalFileSize in downloadedBytes; the
                // progress broadcast in downloadReceiver updates the same two fields, so the
                // adapter reads both sources the same way.
                entity.setCreateTime(cursor.getLong(cursor.getColumnIndex("currentProgress")));
                entity.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("totalFileSize")));
                entity.setStatus(cursor.getInt(cursor.getColumnIndex("downloadSuspended")));
                entity.setExtraInfo(cursor.getString(cursor.getColumnIndex("errormsg")));
                beinEntities.add(entity);
                // Appends to MainActivity's shared list only while it is no longer than the number
                // of rows appended so far. If the shared list is empty at the start, every row is
                // appended and dataCount grows with it. If it already holds, say, 2 items, 2 <= 0
                // fails on the first row, and since dataCount never rises it fails on every row,
                // so nothing is appended.
                if (MainActivity.getDownloadResourceItems().size() <= dataCount) {
                    MainActivity.getDownloadResourceItems().add(entity);
                    dataCount++;

                    // Only rows just appended to the shared list are checked here, so rows with
                    // status 1 are auto-started only on a load that began with an empty shared
                    // list.
                    if (1 == entity.getStatus()) {
                        startDownloadIfNeeded(entity);
                    }
                }
            }
            cursor.close();
            dbHelper.close();
        }

        // The list click handler indexes beinEntities by row position, so the adapter must be
        // given this same list in this order.
        beinAdapter.setItems(beinEntities);
        if (beinEntities.size() < 1) {
            beinEmptyView.setVisibility(View.VISIBLE);
        } else {
            beinEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses every entity marked in edit mode, collected from last row to first. Nothing is sent
     * when no DownloadFileService instance exists, and the list is reloaded from the table either
     * way.
     */
    private void pauseSelected() {
        int num = beinAdapter.getCount();
        List<DownloadResourceItemEntity> items = new ArrayList<DownloadResourceItemEntity>();
        for (int i = num - 1; i >= 0; i--) {
            DownloadResourceItemEntity ent = (DownloadResourceItemEntity) beinAdapter.getItem(i);
            if (ent.isEnabled()) {
                // 暂停选中的未完成文件下载
                items.add(ent);
            }
        }
        if (DownloadFileService.getInstance() != null) {
            DownloadFileService.getInstance().suspendDownloads(items);
        }
        loadBeinDownloads();
    }

    /**
     * Marks every row of the page currently shown and leaves the other page's marks alone;
     * getChild may return null, which is why each child is checked.
     */
    private void selectAll() {
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            int groupCount = accomplishAdapter.getGroupCount();
            for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
                int childCount = accomplishAdapter.getChildrenCount(groupPosition);
                for (int childPosition = 0; childPosition < childCount; childPosition++) {
                    DownloadResourceItemEntity child = (DownloadResourceItemEntity) accomplishAdapter.getChild(
                            groupPosition, childPosition);
                    if (child != null)
                        child.setEnabled(true);
                }
            }
            accomplishAdapter.refresh();
        } else {
            for (int i = 0; i < beinAdapter.getCount(); i++) {
                DownloadResourceItemEntity item = (DownloadResourceItemEntity) beinAdapter.getItem(i);
                item.setEnabled(true);
            }
            beinAdapter.refresh();
        }
    }

    /**
     * Same walk as selectAll, clearing the marks on the current page only.
     */
    private void selectNone() {
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            int groupCount = accomplishAdapter.getGroupCount();
            for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
                int childCount = accomplishAdapter.getChildrenCount(groupPosition);
                for (int childPosition = 0; childPosition < childCount; childPosition++) {
                    DownloadResourceItemEntity child = (DownloadResourceItemEntity) accomplishAdapter.getChild(
                            groupPosition, childPosition);
                    if (child != null)
                        child.setEnabled(false);
                }
            }
            accomplishAdapter.refresh();
        } else {
            for (int i = 0; i < beinAdapter.getCount(); i++) {
                DownloadResourceItemEntity item = (DownloadResourceItemEntity) beinAdapter.getItem(i);
                item.setEnabled(false);
            }
            beinAdapter.refresh();
        }
    }

    /**
     * Shows a warning above the in-progress list only when some row has downloadSuspended equal to
     * 3 and the network does not allow downloading. Example: such a row exists, the network type
     * is 1 and offlineSwitch is false, so the mobile-network text is shown. With any type other
     * than 0 and 1, or with no such row, the tip is hidden.
     */
    private void refreshMobileTip() {
        int networkState = AppUtils.getNetworkType(this);
        Cursor cursor = dbHelper.queryByString("being_download_msg", "downloadSuspended", String.valueOf(3));
        boolean hasContent = cursor.moveToFirst();
        cursor.close();
        if (hasContent) {
            if (networkState == 0) {
                mobileDataTip.setVisibility(View.VISIBLE);
                mobileDataTip.setText("没有网络连接，请检查网络后重试");
            } else if (networkState == 1) {
                // Reads the same default preferences and key as canDownload, so the tip and the
                // download check follow one switch; a true value hides the tip.
                boolean disallowOffline = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "offlineSwitch", false);
                if (!disallowOffline) {
                    mobileDataTip.setVisibility(View.VISIBLE);
                    mobileDataTip.setText("当前网络为移动G网，请到用户中心，设置允许移动G网下载视频");
                } else {
                    mobileDataTip.setVisibility(View.GONE);
                }
            } else {
                mobileDataTip.setVisibility(View.GONE);
            }
        } else {
            mobileDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes every marked in-progress entity through the running service, then reloads the list;
     * as in pauseSelected, nothing is sent if the service instance is absent.
     */
    private void startSelected() {
        int num = beinAdapter.getCount();
        List<DownloadResourceItemEntity> ents = new ArrayList<DownloadResourceItemEntity>();
        for (int i = num - 1; i >= 0; i--) {
            DownloadResourceItemEntity ent = (DownloadResourceItemEntity) beinAdapter.getItem(i);
            if (ent.isEnabled()) {
                ents.add(ent);
            }
        }
        if (DownloadFileService.getInstance() != null) {
            DownloadFileService.getInstance().resumeDownloads(ents);
        }
        loadBeinDownloads();
    }

    /**
     * Refuses to enter edit mode when the page shown has no rows, but always allows leaving it. On
     * entering, every mark on the current page is cleared so old selections never carry into a new
     * session, and that page's top and bottom bars are shown. On leaving, the bars of both pages
     * are hidden, since the mode may have been entered on either page.
     */
    private void toggleEditMode() {
        if (editMode == false) {
            if (viewPager.getCurrentItem() == 0) {
                if (accomplishAdapter.getGroupCount() == 0)
                    return;
            } else {
                if (beinAdapter.getCount() == 0)
                    return;
            }
        }
        editMode = !editMode;
        // Both adapters get the new mode, whichever page is shown.
        beinAdapter.selectable = editMode;
        accomplishAdapter.editMode = editMode;
        if (editMode == true) {
            if (viewPager.getCurrentItem() == 0) {
                accomplishSetBottom.setVisibility(View.VISIBLE);
                accomplishSetTop.setVisibility(View.VISIBLE);

                int groupCount = accomplishAdapter.getGroupCount();
                for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
                    int childCount = accomplishAdapter.getChildrenCount(groupPosition);
                    for (int childPosition = 0; childPosition < childCount; childPosition++) {
                        DownloadResourceItemEntity child = (DownloadResourceItemEntity) accomplishAdapter.getChild(
                                groupPosition, childPosition);
                        if (child != null)
                            child.setEnabled(false);
                    }
                }
            } else {
                beinSetBottom.setVisibility(View.VISIBLE);
                beinSetTop.setVisibility(View.VISIBLE);

                for (int i = 0; i < beinAdapter.getCount(); i++) {
                    DownloadResourceItemEntity item = (DownloadResourceItemEntity) beinAdapter.getItem(i);
                    item.setEnabled(false);
                }
            }

        } else {
            beinSetBottom.setVisibility(View.GONE);
            beinSetTop.setVisibility(View.GONE);

            accomplishSetBottom.setVisibility(View.GONE);
            accomplishSetTop.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the selected rows of the current page on a worker thread; the finished page's rows
     * are taken out of its adapter on the main thread. The result goes to refreshHandler, which is
     * created on the main thread, so the UI is only touched there.
     * msg.arg1 tells it which page was changed: 0 is finished, 1 is in progress.
     */
    private void deleteSelected() {
        // The dialog cannot be cancelled, so the user waits until refreshHandler hides it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在处理,请稍等...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        new Thread() {
            @Override
            public void run() {
                Message msg = refreshHandler.obtainMessage();
                int current = viewPager.getCurrentItem();
                if (current == 0) {
                    msg.arg1 = 0;
                    // The list view reads the adapter's lists, so they are changed on the main
                    // thread, before refreshHandler gets msg.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int gc = accomplishAdapter.getGroupCount();
                            // Groups and children are walked from the last index down, so removing
                            // an entry by its indices never shifts indices still to be visited.
                            // Example: with children 0, 1 and 2 marked, deleting 2, then 1, then 0
                            // keeps every remaining index valid.
                            for (int i = gc - 1; i >= 0; i--) {
                                int cc = accomplishAdapter.getChildrenCount(i);
                                for (int j = cc - 1; j >= 0; j--) {
                                    DownloadResourceItemEntity ent = (DownloadResourceItemEntity) accomplishAdapter.getChild(i, j);
                                    if (ent != null && ent.isEnabled()) {
                                        accomplishAdapter.deleteItem(ent, i, j);
                                    }
                                }
                            }
                        }
                    });

                } else {
                    msg.arg1 = 1;
                    int num = beinAdapter.getCount();
                    List<DownloadResourceItemEntity> ents = new ArrayList<DownloadResourceItemEntity>();
                    // Marked entities are collected from last to first; the same list goes into
                    // the service intent or to deleteDownloads.
                    for (int i = num - 1; i >= 0; i--) {
                        DownloadResourceItemEntity ent = (DownloadResourceItemEntity) beinAdapter.getItem(i);
                        if (ent.isEnabled())
                            ents.add(ent);
                    }
                    if (DownloadFileService.getInstance() == null) {
                        Intent serviceIntent = new Intent(OfflineVideoActivity.this, DownloadFileService.class);
                        serviceIntent.putParcelableArrayListExtra("deletingEntityList", new ArrayList<>(ents));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }
                    // Checked again because starting a service is asynchronous. If the instance is
                    // not up yet, the service deletes them when it starts.
                    if (DownloadFileService.getInstance() != null) {
                        DownloadFileService.getInstance().deleteDownloads(ents);
                    }
                }
                refreshHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 初始化标签
     */
    private void initTabs() {
        accomplishTab = (TextView) findViewById(R.id.tv_offline_video_download_accomplish);
        beinTab = (TextView) findViewById(R.id.tv_offline_video_download_bein);
        accomplishIndicator = findViewById(R.id.view_offline_video_download_accomplish);
        beinIndicator = findViewById(R.id.view_offline_video_download_bein);

        accomplishTab.setOnClickListener(new TabClickListener(0));
        beinTab.setOnClickListener(new TabClickListener(1));
    }

    /**
     * 初始化View
     */
    private void initViews() {
        editButton = (ImageButton) findViewById(R.id.ib_top_edit);
        editButton.setVisibility(View.VISIBLE);
        setButton = (ImageButton) findViewById(R.id.ib_top_set);
        searchButton = (ImageButton) findViewById(R.id.ib_top_search);
        personageButton = (ImageButton) findViewById(R.id.ib_top_personage);
        personageButton.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        pageViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        // Both pages are inflated once and kept for the activity's lifetime; the pager adapter
        // only attaches and detaches them.
        accomplishView = inflater.inflate(R.layout.view_download_accomplish, null);
        beinView = inflater.inflate(R.layout.view_download_bein, null);
        // Order matters: index 0 is the finished page and index 1 the in-progress page, which
        // every getCurrentItem check in this class assumes.
        pageViews.add(accomplishView);
        pageViews.add(beinView);
        viewPager.setAdapter(new DownloadPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // The two page layouts reuse the same button ids, so each button is looked up inside its
        // own page view, not through the activity.
        beinSetBottom = beinView.findViewById(R.id.btn_set_bottom);
        beinSetTop = beinView.findViewById(R.id.btn_set_top);
        accomplishSetBottom = accomplishView.findViewById(R.id.btn_set_bottom);
        mobileDataTip = (TextView) beinView.findViewById(R.id.tipMobileData);
        accomplishSetTop = accomplishView.findViewById(R.id.btn_set_top);
        Button cancelAccomplishButton = (Button) accomplishView.findViewById(R.id.btn_cancel);
        cancelAccomplishButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        Button cancelButton = (Button) beinView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        // Each selection and delete button exists on both pages and calls a shared method, which
        // decides by the pager's current page which list to act on.
        Button selectAllButton = (Button) accomplishView.findViewById(R.id.btn_selectall);
        selectAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        selectAllButton = (Button) beinView.findViewById(R.id.btn_selectall);
        selectAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll();
            }
        });

        Button selectNoneButton = (Button) accomplishView.findViewById(R.id.btn_selectnone);
        selectNoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectNone();
            }
        });
        selectNoneButton = (Button) beinView.findViewById(R.id.btn_selectnone);
        selectNoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectNone();
            }
        });
        Button delButton = (Button) accomplishView.findViewById(R.id.btn_del);
        delButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        delButton = (Button) beinView.findViewById(R.id.btn_del);
        delButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        // Start and pause exist only on the in-progress page.
        Button startButton = (Button) beinView.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startSelected();
            }
        });
        Button pauseButton = (Button) beinView.findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseSelected();
            }
        });
        // Must run after both pages are inflated, since it looks up the lists and empty views
        // inside them.
        setupListeners();
    }

    /**
     * Rebuilds the finished list from complete_download_msg, grouping rows by course title. The
     * query sorts by title, so the rows of one course are contiguous. Grouping only compares each
     * row with the newest group's title, so unsorted rows would split one course into several
     * groups.
     */
    private void loadCompletedDownloads() {
        accomplishTitles = new ArrayList<String>();
        if (accomplishGroups != null) {
            accomplishGroups.clear();
        }
        accomplishGroups = new ArrayList<List<DownloadResourceItemEntity>>();
        dbHelper.open();
        Cursor cursor = dbHelper.querySortedTwo("complete_download_msg",
                "courseTitle", "ASC", "videoSerialNumber", "ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("courseTitle"));
                // Guards against opening a second group for the title just collected.
                if (accomplishTitles.size() != 0 && accomplishTitles.get(accomplishTitles.size() - 1).equals(title)) {
                    // 如果新插入的这条title已经存在,继续
                    continue;
                } else {
                    accomplishTitles.add(title);
                }
                // Steps back one row so the inner loop's first moveToNext lands on the row just
                // read, making it the first child of the new group.
                cursor.moveToPrevious();
                List<DownloadResourceItemEntity> entities = new ArrayList<DownloadResourceItemEntity>();
                // Collects rows while their title matches the newest group. On the first other
                // title the cursor steps back, so the outer moveToNext reads that row next as the
                // start of a new group. When rows run out, the outer moveToNext also fails and the
                // loop ends. Example: titles A, A, B give groups [A, A] and [B].
                while (cursor.moveToNext()) {
                    String curTitle = cursor
                            .getString(cursor.getColumnIndex("courseTitle"));
                    if (curTitle.equals(accomplishTitles.get(accomplishTitles.size() - 1))) {
                        DownloadResourceItemEntity entity = new DownloadResourceItemEntity();
                        entity.setUrl(cursor.getString(cursor.getColumnIndex("_id")));
                        entity.setResourceId(cursor.getString(cursor
                                .getColumnIndex("fileName")));
                        entity.setTitle(cursor.getString(cursor
                                .getColumnIndex("nativeFileName")));
                        entity.setType(cursor.getString(cursor.getColumnIndex("filePath")));
                        entity.setFileName(cursor.getString(cursor.getColumnIndex("fileUrl")));
                        entity.setThumbnail(cursor.getString(cursor.getColumnIndex("threadName")));
                        // Finished entities start unselected, and the enabled flag, not this one,
                        // is what edit mode uses for marking.
                        entity.setSelected(false);
                        entity.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("totalFileSize")));
                        entity.setSavePath(cursor
                                .getString(cursor.getColumnIndex("courseTitle")));
                        entity.setSortOrder(cursor.getInt(cursor
                                .getColumnIndex("videoSerialNumber")));
                        entities.add(entity);
                    } else {
                        cursor.moveToPrevious();
                        break;
                    }
                }
                accomplishGroups.add(entities);
            }
            cursor.close();
            dbHelper.close();
        }
        accomplishAdapter.setData(accomplishTitles, accomplishGroups);
        if (accomplishTitles.size() > 0) {
            accomplishEmptyView.setVisibility(View.GONE);
        } else {
            accomplishEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the adapters to both lists and sets row clicks. A tap on an in-progress row flips
     * its mark in edit mode; otherwise it makes sure the service is started and asks it to suspend
     * or resume that download by url. Finished rows react only in edit mode.
     */
    private void setupListeners() {
        accomplishListView = (ExpandableListView) accomplishView
                .findViewById(R.id.elv_download_accomplish);
        beinListView = (ListView) beinView.findViewById(R.id.lv_bein_download);
        beinListView.setAdapter(beinAdapter);
        beinEmptyView = (LinearLayout) beinView
                .findViewById(R.id.ll_download_bein_no_content_templet);
        accomplishEmptyView = (LinearLayout) accomplishView.findViewById(R.id.ll_download_accomplish_no_content_templet);
        accomplishListView.setAdapter(accomplishAdapter);

        beinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes beinEntities directly, which holds only while the adapter shows
                // that list in the same order.
                DownloadResourceItemEntity currentEntity = beinEntities.get(position);
                if (editMode) {
                    currentEntity.setEnabled(!currentEntity.isEnabled());
                    beinAdapter.refresh();
                } else {
                    // Starting the service is asynchronous, so when no instance existed, the check
                    // below may still find none, and then this click toggles nothing.
                    if (DownloadFileService.getInstance() == null) {
                        Intent serviceIntent = new Intent(OfflineVideoActivity.this, DownloadFileService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }
                    if (DownloadFileService.getInstance() != null) {
                        if (currentEntity.getUrl() != null) {
                            DownloadFileService.getInstance().toggleSuspend(currentEntity.getUrl());
                            // The list is handed back to the adapter so the tapped row redraws.
                            beinAdapter.setItems(beinEntities);
                        }
                    }
                }
            }
        });
        accomplishListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning true below consumes every child click, so outside edit mode a tap on a
                // finished row does nothing.
                if (editMode) {
                    DownloadResourceItemEntity child = (DownloadResourceItemEntity) accomplishAdapter
                            .getChild(groupPosition, childPosition);
                    if (child != null) {
                        child.setEnabled(!child.isEnabled());

                        accomplishAdapter.refresh();
                    }
                }
                // 在完成列表中非编辑状态下点击不进行任何处理
                return true;
            }
        });
    }

    /**
     * Preferences load first because canDownload reads them. initData must run before initUi,
     * since setupListeners attaches the adapters it creates.
     */
    protected void init() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initData();
        initUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_video);
        App.getInstance().pushActivity(this);
        init();
    }

    /**
     * 双击退出函数
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: presses at down times 1000 and 2500 ms are 1500 apart, within 2000, so the app
        // exits. Presses at 1000 and 3500 are 2500 apart, so the toast shows again and 3500
        // becomes the new reference.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending) {
                ToastUtils.show("再按一次返回键回到桌面");
                lastBackTime = event.getDownTime();
                exitPending = true;
                return true;
            } else {
                if (event.getDownTime() - lastBackTime > 2000) {
                    ToastUtils.show("再按一次返回键回到桌面");
                    lastBackTime = event.getDownTime();
                    return true;
                }

                // Before exiting, the first row of user_set is read, and that user's row is
                // deleted when its checkBox column is 0; a nonzero value keeps it.
                SqliteStore dbHelper = new SqliteStore(this);
                dbHelper.open();
                Cursor cursor = dbHelper.queryAll("user_set");
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    int id = cursor.getInt(cursor.getColumnIndex("userId"));
                    boolean checkBox = cursor.getInt(cursor
                            .getColumnIndex("checkBox")) != 0;
                    if (!checkBox) {
                        dbHelper.deleteWhereClause("user_set", "userId",
                                new String[]{String.valueOf(id)});
                    }

                }

                cursor.close();
                dbHelper.close();

                App.getInstance().exitApp();
                downloadHelper.onComplete();
            }
        }
        // The exit path and every key other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pairs with registerDownloadReceiver in onResume, so the receiver is live only while the
     * activity is in the foreground; unregistering a receiver that was never registered throws.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onResume() {
        // Both lists are reloaded on every resume so downloads that finished or changed while the
        // activity was hidden show up. Edit mode is left because the reload replaces the entities
        // that carried the marks.
        loadCompletedDownloads();
        loadBeinDownloads();
        if (editMode) {
            toggleEditMode();
        }

        registerDownloadReceiver();
        refreshMobileTip();
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        dbHelper.open();
        dbHelper.close();
    }

    /**
     * The adapters are built with these empty lists; the load methods later replace the lists and
     * hand the new ones over with setItems and setData.
     */
    protected void initData() {
        dbHelper = new SqliteStore(this);
        downloadHelper = new ProcessExitHandler(this);

        beinEntities = new ArrayList<DownloadResourceItemEntity>();
        beinAdapter = new DownloadProgressAdapter(this, beinEntities);

        accomplishTitles = new ArrayList<String>();
        accomplishGroups = new ArrayList<List<DownloadResourceItemEntity>>();
        accomplishAdapter = new DownloadExpandableAdapter(this, accomplishTitles,
                accomplishGroups);
    }

    /**
     * The settings and search buttons open other activities, the personage button (hidden in
     * initViews) does nothing, and the edit button toggles edit mode for the page shown.
     */
    protected void bindClickListeners() {
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfflineVideoActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfflineVideoActivity.this, NewSearchActivity.class);
                startActivity(intent);
            }
        });
        personageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    protected void initUi() {
        initTabs();
        initViews();
        bindClickListeners();
    }

    /**
     * Listens for the service's broadcasts; onPause unregisters it, so it is registered once per
     * resume.
     */
    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadFileService.actionDownloadComplete);
        filter.addAction(DownloadFileService.actionDownloadProgress);
        filter.addAction(DownloadFileService.actionDownloadStart);
        filter.addAction(DownloadFileService.actionDownloadError);
        filter.addAction(DownloadFileService.actionDownloadComplete);
        filter.addAction(DownloadFileService.actionDownloadNetworkChange);
        filter.addAction(DownloadFileService.actionDownloadMobileData);

        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Starts one in-progress entity through DownloadFileService when canDownload allows it;
     * otherwise it only posts the notice to toastHandler. Before starting, it compares the size of
     * the local file for the entity's title with the value held in lastModified. On a difference
     * it updates the entity and the row's currentFileSize, found by fileName equal to resourceId.
     * Example: a 4096-byte file against a stored 0 writes 4096.
     */
    private void startDownloadIfNeeded(DownloadResourceItemEntity entity) {
        if (!canDownload(OfflineVideoActivity.this)) {
            toastHandler.sendEmptyMessage(1);
        } else {

            File sdcardFile = FileStorage.getInstance().getPluginFile(OfflineVideoActivity.this, entity.getTitle());
            if (sdcardFile.length() != entity.getLastModified()) {
                entity.setLastModified(sdcardFile.length());
                ContentValues values = new ContentValues();
                values.put("currentFileSize", sdcardFile.length());
                String whereArgs[] = new String[]{entity.getResourceId()};
                dbHelper.open();
                dbHelper.updateWhere("being_download_msg", values, "fileName", whereArgs);
            }

            Intent serviceIntent = new Intent(OfflineVideoActivity.this, DownloadFileService.class);
            entity.setHidden(false);
            serviceIntent.putExtra("downloadParcelable", entity);
            startService(serviceIntent);

            dbHelper.close();
        }
    }

    /**
     * Applies service broadcasts to the in-progress list. Mobile-data and network-change actions
     * refresh the tip or reload the table. Every other action carries the affected entity under
     * entity, is matched to the list by url, and is dropped when no row matches.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadFileService.actionDownloadMobileData)) {
                refreshMobileTip();
            } else if (action.equals(DownloadFileService.actionDownloadNetworkChange)) {
                loadBeinDownloads();
            } else {
                DownloadResourceItemEntity entity = intent
                        .getParcelableExtra("entity");
                DownloadResourceItemEntity currentEntity = null;
                for (DownloadResourceItemEntity item : beinEntities) {
                    // getUrl holds the _id column set in loadBeinDownloads, so the broadcast
                    // entity must carry that same value to be found.
                    if (item.getUrl().equals(entity.getUrl())) {
                        currentEntity = item;
                        break;
                    }
                }
                if (currentEntity == null) {
                    return;
                }
                if (action.equals(DownloadFileService.actionDownloadProgress)) {
                    currentEntity.setCreateTime(entity.getCreateTime());//当前进度
                    currentEntity.setDownloadedBytes(entity.getDownloadedBytes());//总大小
                } else if (action.equals(DownloadFileService.actionDownloadStart)) {
                    currentEntity.setExtraInfo("");
                    currentEntity.setType(entity.getType());
                    refreshMobileTip();
                } else if (action.equals(DownloadFileService.actionDownloadComplete)) {
                    // A completed download leaves the in-progress list, and the finished list is
                    // reloaded from its table so the download appears there.
                    int position = beinEntities.indexOf(currentEntity);
                    beinEntities.remove(position);
                    loadCompletedDownloads();
                    if (beinEntities.size() == 0) {
                        beinEmptyView.setVisibility(View.VISIBLE);
                    }
                } else if (action.equals(DownloadFileService.actionDownloadError)) {
                    currentEntity.setExtraInfo(entity.getExtraInfo());
                }

                // Every matched event ends by handing the list to the adapter so the affected row
                // redraws.
                beinAdapter.setItems(beinEntities);
            }
        }
    };

    /**
     * Receives deleteSelected's result on the main thread. With arg1 0 it refreshes the finished
     * list; when no groups remain, it reloads the table and calls toggleEditMode. That call turns
     * edit mode off when it is on and otherwise returns early, because the page is empty. Any
     * other arg1 reloads the in-progress list and, when it is empty, leaves edit mode the same
     * way.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.hide();
            }
            if (msg.arg1 == 0) {
                accomplishAdapter.refresh();
                if (accomplishAdapter.getGroupCount() == 0) {
                    loadCompletedDownloads();
                    toggleEditMode();
                }
            } else {
                loadBeinDownloads();
                if (beinAdapter.getCount() == 0) {
                    loadBeinDownloads();
                    toggleEditMode();
                }
            }
        }
    };
}
