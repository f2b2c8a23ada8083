/*
 * Runs a study tab with two views, each with its own adapter, selection list and delete path:
 * learning records read from the local learning_progress table, and offline course downloads
 * grouped by course title from the two download tables. The records list is pulled from and pushed
 * to the server: uploadLearnRecords sends rows with learning type 0 and always finishes in
 * syncLearnRecords, which merges server records into the table and ends in refreshRecordList. A
 * broadcast receiver, registered in onCreateView and unregistered in onDestroyView, reloads the
 * download groups as the download service reports progress and completion. The edit mode and
 * selection lists are shared by both tabs; switching tabs leaves edit mode and clears the
 * selections.
 */
package com.fenrorex.app51zxw.android.fragment;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.annotation.SuppressLint;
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.library.YLCircleImageView;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.OfflineDownloadActivity;
import com.fenrorex.app51zxw.android.activity.OfflineVideoPlaybackActivity;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.activity.VideoMiniActivity;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.download.DownloadFileService;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.DownloadGroupEntity;
import com.fenrorex.app51zxw.android.entity.DownloadResourceItemEntity;
import com.fenrorex.app51zxw.android.entity.SelectableItemEntity;
import com.fenrorex.app51zxw.android.entity.UserProfileEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.adapter.RecommendAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.CacheStore;
import com.fenrorex.app51zxw.util.DateUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mob.pushsdk.MobPush;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudyFragment extends Fragment implements XListView.XListViewListener {

    /**
     * ButterKnife fills these views in onCreateView and unbind sets them back to null, so code
     * that can run after onDestroyView checks radioGroup or listView for null first.
     */
    @BindView(R.id.tv_record_num) TextView tvRecordNum;
    @BindView(R.id.lv_study_record) XListView listView;
    @BindView(R.id.ll_local_no_content_templet) LinearLayout llNoContent;

    @BindView(R.id.ll_delete) LinearLayout llDelete;
    @BindView(R.id.tv_delete) TextView tvDelete;
    @BindView(R.id.tv_edit) TextView tvEdit;

    @BindView(R.id.ll_study_record) LinearLayout llStudyRecord;
    @BindView(R.id.tv_no_content_templet) TextView tvNoContent;
    @BindView(R.id.iv_edit) ImageView ivEdit;
    @BindView(R.id.cb_delete) CheckBox cbDelete;
    @BindView(R.id.tv_change_type) TextView tvChangeType;

    @BindView(R.id.pb_storage) ProgressBar pbStorage;

    @BindView(R.id.rb_offline) RadioButton rbOffline;
    @BindView(R.id.rb_record) RadioButton rbRecord;

    @BindView(R.id.lv_study_offline) ListView offlineListView;

    @BindView(R.id.line_change_type) View lineChangeType;
    @BindView(R.id.ll_course_type) LinearLayout llCourseType;
    @BindView(R.id.rv_course_type) RecyclerView rvCourseType;

    @BindView(R.id.rg_study) RadioGroup radioGroup;
    @BindView(R.id.ll_storage) LinearLayout llStorage;
    @BindView(R.id.switch_allow_download) Switch switchAllow;
    @BindView(R.id.tv_storage) TextView tvStorage;
    @BindView(R.id.tv_allow_download_tip) TextView tvAllowTip;

    /**
     * Set in onCreateView; the adapters, the database helper and the preference calls all use it.
     */
    Context context;

    /**
     * Created and opened in setupViews. The two download loaders close it when done, so
     * refreshRecordList, deleteOfflineCourses and the loaders call open() again before reading.
     */
    SqliteStore learningDb;

    /**
     * Rows shown in the records tab after the course-type filter. Each entity holds columns of
     * learning_progress: category is courseId, author is itemId, pageCount is learningtype,
     * sortOrder is isMini, level is videoPosition, remark is zid, tag is itemTime, and isFree is
     * the isTop flag.
     */
    private ArrayList<ArticleEntity> records = new ArrayList<>();
    private ArrayList<ArticleEntity> selectedRecords = new ArrayList<>();

    /**
     * Download groups keyed by course title. In each group, getPendingItems holds rows from
     * complete_download_msg and getCompletedItems holds rows from being_download_msg.
     */
    private ArrayList<DownloadGroupEntity> offlineCourses=new ArrayList<>();
    private ArrayList<DownloadGroupEntity> selectedOfflineCourses=new ArrayList<>();

    private RecordAdapter recordAdapter;
    private OfflineCourseAdapter offlineAdapter;
    /**
     * Table holding local learning progress; records, sync, upload, pinning and deletion all read
     * or write it.
     */
    String progressTable = "learning_progress";
    private View rootView;

    /*是否为编辑状态*/
    private boolean editMode = false;

    /*如果初始 rbOffline 未初始化（视图尚未创建），则用该标志延迟到 onResume 时再设置选中状态*/
    private boolean pendingOfflineTab = false;
    /**
     * Set to true by refreshRecordList when any row has learning type 1, and never set back to
     * false here; it decides whether the type panel offers the offline-video filter.
     */
    private boolean hasOfflineVideos = false;
    /**
     * Filter code for the records tab: empty shows all rows, "-1" shows followed courses, "-2"
     * shows learning type 1 rows, and any other value is matched against a row's zid.
     */
    private String selectedCourseType = "";

    /**
     * Majors from cache or server, each with code Zid, title MajorName and, as description, the
     * second entry of its android icon array.
     */
    private ArrayList<SelectableItemEntity> majorList = new ArrayList<>();
    /**
     * Entries shown in the type grid; rebuilt each time the type panel opens and marked checked by
     * the grid's item click.
     */
    private ArrayList<SelectableItemEntity> courseTypes = new ArrayList<>();
    private RecommendAdapter courseTypeAdapter;

    private Unbinder unbinder;

    /**
     * One handler for the type toggle, delete, entering and leaving edit mode, and select-all;
     * delete and select-all act on whichever tab the radio group has checked.
     */
    @OnClick({R.id.tv_change_type, R.id.tv_delete, R.id.iv_edit, R.id.cb_delete, R.id.tv_edit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_type:
                // A second tap on the type toggle only hides the panel; the list is rebuilt only
                // when the panel opens.
                if (llCourseType.getVisibility() == View.VISIBLE) {
                    llCourseType.setVisibility(View.GONE);
                }
                else {
                    llCourseType.setVisibility(View.VISIBLE);
                    // The list always starts with the all and followed entries, whose codes are ""
                    // and "-1"; the offline entry, code "-2", is added only after an offline row
                    // has been seen.
                    courseTypes.clear();
                    SelectableItemEntity type1 = new SelectableItemEntity();
                    type1.setTitle("全部");
                    type1.setCode("");
                    type1.setChecked(selectedCourseType.equals(""));
                    SelectableItemEntity type2 = new SelectableItemEntity();
                    type2.setTitle("我关注的");
                    type2.setCode("-1");
                    type2.setChecked(selectedCourseType.equals("-1"));
                    courseTypes.add(type1);
                    courseTypes.add(type2);
                    if (hasOfflineVideos) {
                        SelectableItemEntity type3 = new SelectableItemEntity();
                        type3.setTitle("离线视频");
                        type3.setCode("-2");
                        type3.setChecked(selectedCourseType.equals("-2"));
                        courseTypes.add(type3);
                    }
                    // Reads only the zid of every progress row, newest itemTime first, to learn
                    // which majors the user actually has records for.
                    Cursor cursor = learningDb.querySortedOne(progressTable, "itemTime", "DESC");
                    ArrayList<ArticleEntity> articles = new ArrayList<>();
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ArticleEntity article = new ArticleEntity();
                            article.setRemark(cursor.getString(cursor.getColumnIndex("zid")));
                            articles.add(article);
                        }
                    }
                    cursor.close();
                    // Majors are added in majorList order, each at most once thanks to the break,
                    // and only when at least one progress row carries its code. With majors A, B
                    // and C and rows tagged C and A, the panel shows A then C after the fixed
                    // entries.
                    for (SelectableItemEntity major : majorList) {
                        for (ArticleEntity record : articles) {
                            if (record.getRemark().equals(major.getCode())) {
                                courseTypes.add(major);
                                if (selectedCourseType.equals(major.getCode())) {
                                    major.setChecked(true);
                                }
                                break;
                            }
                        }
                    }
                    courseTypeAdapter.setItems(courseTypes);
                }
                break;
            case R.id.tv_delete:
                // Selected course ids are joined with commas: selecting courses 12 and 34 gives
                // "12,34," and the trailing comma is cut to "12,34" before deleteRecords splits it
                // again.
                String ids = "";
                if (radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.rb_record) {
                    for (ArticleEntity selectedRecord : selectedRecords) {
                        ids += selectedRecord.getCategory() + ",";
                    }
                    if (ids.length() > 0) {
                        ids = ids.substring(0, ids.length() - 1);
                        Log.e("deleteRecord", ids);
                        deleteRecords(ids);
                    }
                    else {
                        ToastUtils.show("请选择需要删除的记录");
                    }
                }
                else {
                    // Offline deletion works on whole course groups rather than single videos.
                    if (selectedOfflineCourses.size() > 0) {
                        deleteOfflineCourses();
                    }
                    else {
                        ToastUtils.show("请选择需要删除的离线视频");
                    }
                }
                break;
            case R.id.iv_edit:
                // Entering edit mode shows the delete bar; the adapters read editMode when they
                // next bind rows to show the check boxes.
                editMode = true;
                ivEdit.setVisibility(View.GONE);
                tvEdit.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_edit:
                // Leaving edit mode also drops both selections and rebinds both lists, so no check
                // box stays ticked; the tab switch listener reuses this by calling performClick on
                // tvEdit.
                editMode = false;
                ivEdit.setVisibility(View.VISIBLE);
                tvEdit.setVisibility(View.GONE);
                llDelete.setVisibility(View.GONE);
                selectedOfflineCourses.clear();
                selectedRecords.clear();
                offlineAdapter.notifyDataSetChanged();
                recordAdapter.notifyDataSetChanged();
                break;
            case R.id.cb_delete:
                // Select-all replaces the selection of the current tab with every row in it, or
                // empties it when the box is unticked.
                if (radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.rb_record) {
                    selectedRecords.clear();
                    if (cbDelete.isChecked()) {
                        selectedRecords.addAll(records);
                    }
                    recordAdapter.notifyDataSetChanged();
                }
                else {
                    selectedOfflineCourses.clear();
                    if (cbDelete.isChecked()) {
                        selectedOfflineCourses.addAll(offlineCourses);
                    }
                    offlineAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations, so later calls rebind ButterKnife to the same
        // inflated tree instead of inflating again.
        context = getContext();
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_study, null);
        }
        unbinder = ButterKnife.bind(this, rootView);
        int statusHeight;
        // The status bar height comes from the platform dimension resource, or 0 when it is
        // missing; the radio group's top margin is that height plus 40 px, so a 72 px bar gives a
        // 112 px margin.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        else {
            statusHeight = 0;
        }
        // 顶部留出状态栏高度
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) radioGroup.getLayoutParams();
        layoutParams.setMargins(0, statusHeight + 40, 0, 0);
        radioGroup.setLayoutParams(layoutParams);
        // setupViews must run before the loaders below because it creates learningDb and both
        // adapters, which every loader uses.
        setupViews();
        // With no user id only the local list is shown; a signed-in user first uploads unsent
        // records, and that path ends in syncLearnRecords.
        if (AppUtils.getUserId().equals("")) {
            syncLearnRecords();
        }
        else {
            uploadLearnRecords();
        }
        // One receiver handles the login broadcast and the download service's progress and
        // completion broadcasts; it stays registered until onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        intentFilter.addAction(DownloadFileService.actionDownloadProgress);
        intentFilter.addAction(DownloadFileService.actionDownloadComplete);
        context.registerReceiver(downloadReceiver, intentFilter);

        // The completed loader runs before the in-progress loader so new groups exist before
        // covers are resolved from their items.
        loadMajors();
        loadCompletedDownloads();
        loadBeingDownloads();
        loadCourseCovers();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views before the receiver is removed; the receiver's handlers
        // call loaders that touch those views.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
        context.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            switchAllow.setChecked(sp.getBoolean("offlineSwitch", false));
            refreshRecordList();
            loadCompletedDownloads();
            loadBeingDownloads();
            loadCourseCovers();
            updateStorageInfo();

            // Majors are fetched again only when nothing has been loaded yet, for example after
            // the first request failed.
            if (majorList.size() == 0) {
                loadMajors();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a tab switch requested through setOfflineTabChecked before the views existed;
        // only a pending true is applied, and a pending false leaves the current tab as it is.
        if (pendingOfflineTab) {
            setOfflineTabChecked(true);
            pendingOfflineTab = false;
        }
        // The switch is reloaded from preferences, so changes made elsewhere show up when the tab
        // returns.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        switchAllow.setChecked(sp.getBoolean("offlineSwitch", false));
        refreshRecordList();
        loadCompletedDownloads();
        loadBeingDownloads();
        loadCourseCovers();
        updateStorageInfo();
    }

    /**
     * For each selected course, finished videos are removed from the database and from storage,
     * in-progress ones are handed to the download service, and the group is dropped from the list
     * along with its offline learning records.
     */
    private void deleteOfflineCourses() {
        learningDb.open();
        String[] condition = new String[1];
        for (DownloadGroupEntity course : selectedOfflineCourses) {
            // A finished video's file sits in the folder stored in filePath, named by the
            // uppercase MD5 of its stored native file name followed by the device's Android id;
            // the file is deleted only when the database row was actually removed.
            for (DownloadResourceItemEntity video : course.getPendingItems()) {
                condition[0] = video.getUrl();
                if (learningDb.deleteWhereClause("complete_download_msg", "_id", condition) != 0) {
                    String originalName = video.getTitle() + AppUtils.getAndroidId(App.getInstance());
                    String fileName = AppUtils.md5Upper(originalName);
                    File file = new File(video.getType() + File.separator + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Learning progress rows whose item id equals this video's row id are removed too,
                // so the records tab no longer lists the deleted video.
                learningDb.deleteWhereClause("learning_progress", "itemid", new String[]{video.getUrl()});
            }

            // Starting the service on API 26 and later needs startForegroundService, which
            // requires the service to go to the foreground soon after it starts.
            if (DownloadFileService.getInstance() == null) {
                Intent intent = new Intent(context, DownloadFileService.class);
                intent.putParcelableArrayListExtra("deletingEntityList", new ArrayList<>(course.getCompletedItems()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                }
                else {
                    context.startService(intent);
                }
            }

            // In-progress items, held as completed items, are handed to the instance that exists at
            // this moment, or else to the service's start above.
            if (DownloadFileService.getInstance() != null) {
                DownloadFileService.getInstance().deleteDownloads(course.getCompletedItems());
            }

            // Removing from offlineCourses while looping over selectedOfflineCourses is possible
            // because the loop runs over a different list.
            offlineCourses.remove(course);
            removeCourseRecords(course.getTitle());
        }
        selectedOfflineCourses.clear();
        cbDelete.setChecked(false);
        offlineAdapter.notifyDataSetChanged();

        // The visibility updates below apply only while the offline tab is checked and the views
        // are still bound.
        if (radioGroup == null || radioGroup.getCheckedRadioButtonId() != R.id.rb_offline) {
            return;
        }
        if (listView == null) {
            return;
        }
        listView.setVisibility(View.GONE);
        offlineListView.setVisibility(View.VISIBLE);
        switchAllow.setVisibility(View.VISIBLE);
        tvAllowTip.setVisibility(View.VISIBLE);
        llStorage.setVisibility(View.VISIBLE);

        if (offlineCourses.size() > 0) {
            llNoContent.setVisibility(View.GONE);
            offlineListView.setVisibility(View.VISIBLE);
        }
        else {
            llNoContent.setVisibility(View.VISIBLE);
            offlineListView.setVisibility(View.GONE);
            tvNoContent.setText("暂无缓存视频");
        }
        // The count shows the number of course groups, not videos.
        tvRecordNum.setText("共" + offlineCourses.size() + "套缓存课程");
    }

    private void fetchFollowedCourses() {
        // A non-cancellable spinner blocks the screen until the followed-course request succeeds
        // or fails.
        final KProgressHUD hud = KProgressHUD.create(context);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在获取关注列表...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        hud.show();
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId());
        params.put("mod", "3");
        params.put("courseId", "0");
        ApiClient.getInstance().postForm("attention.asp", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                hud.dismiss();

                // Each followed course is stored in focus_on_msg only while at most one row for
                // that course id is already there.
                JSONArray courses = response.getJSONObject("data").getJSONArray("course");
                for (int i = 0; i < courses.size(); i++) {
                    JSONObject item = courses.getJSONObject(i);
                    String cid = item.getString("cid");
                    Cursor focusCursor = learningDb.queryByString("focus_on_msg", "courseId", cid);
                    int cnt = focusCursor.getCount();
                    focusCursor.close();
                    if (cnt <= 1) {
                        ContentValues cv = new ContentValues();
                        cv.put("courseId", item.getString("cid"));
                        cv.put("courseName", item.getString("name"));
                        // The tag field is split on the pipe character, and the first two parts
                        // are used: "7|3" gives pid "7" and parent id "3". Each id is added as a
                        // push tag only when App.getTags does not already hold it.
                        String[] tags = item.getString("tag").trim().split("\\|");
                        String pid = tags[0];
                        String parentId = tags[1];
                        if (!App.getTags().contains(parentId)) {
                            MobPush.addTags(new String[]{parentId});
                        }
                        if (!App.getTags().contains(pid)) {
                            MobPush.addTags(new String[]{pid});
                        }
                        cv.put("professionalId", tags[0]);
                        learningDb.insert2("focus_on_msg", "1", cv);
                    }
                }
                // Rebuilds the records list now that the followed filter has local course ids to
                // match against.
                refreshRecordList();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show("获取关注列表失败");
                hud.dismiss();
            }
        });
    }

    /**
     * Resolves a cover URL for each group that has none yet, reusing the course id kept in an
     * item's remark; only when no item carries one does it ask the server for the full course list
     * and match by exact course title.
     */
    private void loadCourseCovers() {
        for (DownloadGroupEntity course : offlineCourses) {
            if (course.getFolderPath() != null && course.getFolderPath().length() != 0) {
                continue;
            }
            // Despite the getter name, getCompletedItems holds the in-progress rows, which are
            // tried first; getPendingItems holds the finished rows.
            if (course.getCompletedItems().size() > 0) {
                String img = course.getCompletedItems().get(0).getRemark();
                if (img != null && img.length() > 0) {
                    course.setFolderPath("https://www.learning-site.example/m/img/kcbm/" + img + ".jpg");
                    offlineAdapter.notifyDataSetChanged();
                    continue;
                }
            }
            if (course.getPendingItems().size() > 0) {
                String img = course.getPendingItems().get(0).getRemark();
                if (img != null && img.length() > 0) {
                    course.setFolderPath("https://www.learning-site.example/m/img/kcbm/" + img + ".jpg");
                    offlineAdapter.notifyDataSetChanged();
                    continue;
                }
            }
            // Each uncovered course sends its own request, so N such courses trigger N full
            // course-list downloads; the captured course is the one updated when the answer
            // arrives.
            HashMap<String, String> params = new HashMap<String, String>();
            ApiClient.getInstance().postSigned("https://webapi.learning-site.example/Course/GetAllCourseList", params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray courses = response.getJSONArray("curseList");
                    for (int i = 0; i < courses.size(); i++) {
                        JSONObject item = courses.getJSONObject(i);
                        if (item.getString("CourseName").equals(course.getTitle())) {
                            course.setFolderPath("https://www.learning-site.example/m/img/kcbm/" + item.getString("Cid") + ".jpg");
                            offlineAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    /**
     * Returns one entity per followed course in focus_on_msg, newest row id first, with the course
     * id in remark; refreshRecordList and the type click use it for the "-1" filter.
     */
    private ArrayList<UserProfileEntity> queryFocusCourses() {
        ArrayList<UserProfileEntity> profiles = new ArrayList<>();
        Cursor cursor = learningDb.querySortedOne("focus_on_msg", "_id", "DESC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                UserProfileEntity profile = new UserProfileEntity();
                profile.setRemark(cursor.getString(cursor.getColumnIndex("courseId")));
                profiles.add(profile);
            }
        }
        cursor.close();
        return profiles;
    }

    private void loadMajors() {
        final CacheStore cacheStore = CacheStore.getInstance(context);
        // A cached "majors" array is used instead of the network when present, and the cached list
        // replaces majorList completely.
        if (cacheStore.get("majors") != null) {
            JSONArray majors = (JSONArray) cacheStore.get("majors");
            if (majors != null) {
                majorList.clear();
                for (int i = 0; i < majors.size(); i++) {
                    JSONObject item = majors.getJSONObject(i);
                    SelectableItemEntity major = new SelectableItemEntity();
                    major.setCode(item.getString("Zid"));
                    major.setTitle(item.getString("MajorName"));
                    major.setDescription((String) item.getJSONObject("MajorIcon").getJSONArray("android").get(1));
                    majorList.add(major);
                }
                // Passes courseTypes, not majorList, to the grid; majorList is only read when the
                // type panel opens.
                courseTypeAdapter.setItems(courseTypes);
                return;
            }
        }

        ApiClient.getInstance().postSigned("https://webapi.learning-site.example/Major/GetAllMajorPlus", new HashMap<String, String>(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // 防止重复获取
                if (majorList.size() == 0) {
                    JSONArray majors = response.getJSONArray("Majors");
                    for (int i = 0; i < majors.size(); i++) {
                        JSONObject item = majors.getJSONObject(i);
                        SelectableItemEntity major = new SelectableItemEntity();
                        major.setCode(item.getString("Zid"));
                        major.setTitle(item.getString("MajorName"));
                        major.setDescription((String) item.getJSONObject("MajorIcon").getJSONArray("android").get(1));
                        majorList.add(major);
                    }
                }
                courseTypeAdapter.setItems(courseTypes);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void loadCompletedDownloads() {
        // Rebuilds only the finished-video lists: each group's finished list is cleared, then
        // refilled from complete_download_msg ordered by course title and video serial number, so
        // videos keep their serial order within a course.
        learningDb.open();
        for (DownloadGroupEntity record : offlineCourses) {
            record.getPendingItems().clear();
        }

        Cursor cursor = learningDb.querySortedTwo("complete_download_msg", "courseTitle", "ASC", "videoSerialNumber", "ASC");
        while (cursor.moveToNext()) {
            String courseTitle = cursor.getString(cursor.getColumnIndex("courseTitle"));
            boolean exist = false;
            DownloadGroupEntity course = new DownloadGroupEntity();
            // Rows are grouped by exact course title; a title not yet in offlineCourses gets a new
            // group appended. Groups are never removed here, so a course whose rows are all gone
            // stays with an empty list until deleteOfflineCourses removes it.
            for (DownloadGroupEntity offlineCourse : offlineCourses) {
                if (offlineCourse.getTitle() != null && offlineCourse.getTitle().equals(courseTitle)) {
                    exist = true;
                    course = offlineCourse;
                }
            }
            course.setTitle(courseTitle);
            DownloadResourceItemEntity resourceItem = new DownloadResourceItemEntity();
            // The row id becomes the item url, filePath the item type and nativeFileName the item
            // title; deleteOfflineCourses relies on this mapping to find both the row and the
            // file.
            resourceItem.setUrl(cursor.getString(cursor.getColumnIndex("_id")));
            resourceItem.setResourceId(cursor.getString(cursor.getColumnIndex("fileName")));
            resourceItem.setTitle(cursor.getString(cursor.getColumnIndex("nativeFileName")));
            resourceItem.setType(cursor.getString(cursor.getColumnIndex("filePath")));
            resourceItem.setFileName(cursor.getString(cursor.getColumnIndex("fileUrl")));
            resourceItem.setThumbnail(cursor.getString(cursor.getColumnIndex("threadName")));
            resourceItem.setSelected(false);
            resourceItem.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("totalFileSize")));
            resourceItem.setSavePath(cursor.getString(cursor.getColumnIndex("courseTitle")));
            resourceItem.setSortOrder(cursor.getInt(cursor.getColumnIndex("videoSerialNumber")));
            resourceItem.setRemark(cursor.getString(cursor.getColumnIndex("courseid")));
            course.getPendingItems().add(resourceItem);
            if (!exist) {
                offlineCourses.add(course);
            }
        }

        cursor.close();
        learningDb.close();
        offlineAdapter.notifyDataSetChanged();

        if (radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.rb_offline) {
            if (offlineCourses.size() > 0) {
                llNoContent.setVisibility(View.GONE);
                offlineListView.setVisibility(View.VISIBLE);
            }
            else {
                llNoContent.setVisibility(View.VISIBLE);
                offlineListView.setVisibility(View.GONE);
                tvNoContent.setText("暂无缓存视频");
            }
        }
    }

    private void loadBeingDownloads() {
        // Mirrors loadCompletedDownloads for being_download_msg, clearing and refilling only the
        // in-progress lists, so calling either loader alone leaves the other list untouched.
        learningDb.open();
        for (DownloadGroupEntity record : offlineCourses) {
            record.getCompletedItems().clear();
        }

        Cursor cursor = learningDb.querySortedTwo("being_download_msg", "courseTitle", "ASC", "videoSerialNumber", "ASC");
        while (cursor.moveToNext()) {
            String courseTitle = cursor.getString(cursor.getColumnIndex("courseTitle"));
            boolean exist = false;
            DownloadGroupEntity course = new DownloadGroupEntity();
            for (DownloadGroupEntity offlineCourse : offlineCourses) {
                if (offlineCourse.getTitle() != null && offlineCourse.getTitle().equals(courseTitle)) {
                    exist = true;
                    course = offlineCourse;
                }
            }
            course.setTitle(courseTitle);
            DownloadResourceItemEntity resourceItem = new DownloadResourceItemEntity();
            resourceItem.setUrl(cursor.getString(cursor.getColumnIndex("_id")));
            resourceItem.setResourceId(cursor.getString(cursor.getColumnIndex("fileName")));
            resourceItem.setTitle(cursor.getString(cursor.getColumnIndex("nativeFileName")));
            resourceItem.setType(cursor.getString(cursor.getColumnIndex("filePath")));
            resourceItem.setFileName(cursor.getString(cursor.getColumnIndex("fileUrl")));
            resourceItem.setThumbnail(cursor.getString(cursor.getColumnIndex("threadName")));
            resourceItem.setSortOrder(cursor.getInt(cursor.getColumnIndex("videoSerialNumber")));
            resourceItem.setSavePath(cursor.getString(cursor.getColumnIndex("courseTitle")));
            // Progress values are kept for the download screens: totalProgress goes to fileSize,
            // currentProgress to createTime, downloadSuspended to status and errormsg to
            // extraInfo.
            resourceItem.setFileSize(cursor.getLong(cursor.getColumnIndex("totalProgress")));
            resourceItem.setCreateTime(cursor.getLong(cursor.getColumnIndex("currentProgress")));
            resourceItem.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("totalFileSize")));
            resourceItem.setStatus(cursor.getInt(cursor.getColumnIndex("downloadSuspended")));
            resourceItem.setExtraInfo(cursor.getString(cursor.getColumnIndex("errormsg")));
            resourceItem.setRemark(cursor.getString(cursor.getColumnIndex("courseid")));
            course.getCompletedItems().add(resourceItem);
            if (!exist) {
                offlineCourses.add(course);
            }
        }

        cursor.close();
        learningDb.close();
        offlineAdapter.notifyDataSetChanged();

        if (radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.rb_offline) {
            if (offlineCourses.size() > 0) {
                llNoContent.setVisibility(View.GONE);
                offlineListView.setVisibility(View.VISIBLE);
            }
            else {
                llNoContent.setVisibility(View.VISIBLE);
                offlineListView.setVisibility(View.GONE);
                tvNoContent.setText("暂无缓存视频");
            }
        }
    }

    private void setupViews() {
        // Every tab switch first leaves edit mode through tvEdit and unticks select-all, so a
        // selection never carries over to the other tab.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                tvEdit.performClick();
                cbDelete.setChecked(false);
                switch (checkedId) {
                    case R.id.rb_offline:
                        if (listView == null) {
                            return;
                        }
                        // The offline tab hides the records list and type controls and shows the
                        // download switch, tip and storage bar; the records tab below does the
                        // reverse.
                        listView.setVisibility(View.GONE);
                        lineChangeType.setVisibility(View.GONE);
                        tvChangeType.setVisibility(View.GONE);
                        llCourseType.setVisibility(View.GONE);
                        offlineListView.setVisibility(View.VISIBLE);
                        switchAllow.setVisibility(View.VISIBLE);
                        tvAllowTip.setVisibility(View.VISIBLE);
                        llStorage.setVisibility(View.VISIBLE);

                        if (offlineCourses.size() > 0) {
                            llNoContent.setVisibility(View.GONE);
                            offlineListView.setVisibility(View.VISIBLE);
                        }
                        else {
                            llNoContent.setVisibility(View.VISIBLE);
                            offlineListView.setVisibility(View.GONE);
                            tvNoContent.setText("暂无缓存视频");
                        }
                        tvRecordNum.setText("共" + offlineCourses.size() + "套缓存课程");
                        break;
                    case R.id.rb_record:
                        if (listView == null) {
                            return;
                        }
                        listView.setVisibility(View.VISIBLE);
                        lineChangeType.setVisibility(View.VISIBLE);
                        tvChangeType.setVisibility(View.VISIBLE);
                        offlineListView.setVisibility(View.GONE);
                        switchAllow.setVisibility(View.GONE);
                        tvAllowTip.setVisibility(View.GONE);
                        llStorage.setVisibility(View.GONE);
                        if (records.size() > 0) {
                            llNoContent.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        else {
                            llNoContent.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            tvNoContent.setText("暂无学习记录");
                        }
                        tvRecordNum.setText("共" + records.size() + "条学习记录");
                        break;
                }
            }
        });
        // The lists are replaced with new ones before the adapter is attached, so the adapters
        // always read the lists this method set.
        records = new ArrayList<>();
        selectedRecords = new ArrayList<>();
        recordAdapter = new RecordAdapter();
        listView.setAdapter(recordAdapter);
        // Only pull-to-refresh is enabled; onLoadMore is never needed because loading more is
        // turned off.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        learningDb = new SqliteStore(context);
        learningDb.open();

        // Touching the records list closes the type panel; returning false lets the list still
        // scroll and take clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (llCourseType != null) {
                    llCourseType.setVisibility(View.GONE);
                }
                return false;
            }
        });

        offlineAdapter = new OfflineCourseAdapter();
        offlineListView.setAdapter(offlineAdapter);
        offlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DownloadGroupEntity course = (DownloadGroupEntity) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(context, OfflineDownloadActivity.class);
                intent.putExtra("courseTitle", course.getTitle());
                startActivity(intent);
            }
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        switchAllow.setChecked(sp.getBoolean("offlineSwitch", false));
        // The switch value is stored with commit, which writes synchronously, so the preference is
        // saved before actionConnectivity is broadcast.
        switchAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                if (b) {
                    spEditor.putBoolean("offlineSwitch", true).commit();
                }
                else {
                    spEditor.putBoolean("offlineSwitch", false).commit();
                }
                Intent broadcast = new Intent(DownloadFileService.actionConnectivity);
                getActivity().sendBroadcast(broadcast);
            }
        });

        // Course types are shown three per row in a grid that does not scroll on its own.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 3);
        courseTypeAdapter = new RecommendAdapter(context, courseTypes);
        rvCourseType.setLayoutManager(mGridLayoutManager);
        rvCourseType.setNestedScrollingEnabled(false);
        rvCourseType.setFocusableInTouchMode(false);
        rvCourseType.setAdapter(courseTypeAdapter);
        courseTypeAdapter.setOnItemClickListener(new CodeCallback() {
            @Override
            public void onCode(int position) {
                // Exactly one entry ends up checked: every entry is cleared and the one sharing
                // the tapped code is checked again.
                SelectableItemEntity selectedType = courseTypes.get(position);
                for (SelectableItemEntity courseType : courseTypes) {
                    courseType.setChecked(false);
                    if (courseType.getCode().equals(selectedType.getCode())) {
                        courseType.setChecked(true);
                    }
                }
                courseTypeAdapter.setItems(courseTypes);
                llCourseType.setVisibility(View.GONE);

                selectedCourseType = selectedType.getCode();
                tvChangeType.setText(selectedType.getTitle());
                selectedRecords.clear();
                cbDelete.setChecked(false);

                // Choosing the followed filter fetches the follow list from the server only when
                // none is stored locally and a user is signed in; the refresh below runs at once
                // and again after the fetch.
                if (selectedCourseType.equals("-1") && queryFocusCourses().size() == 0 && AppUtils.getUserId().length() > 0) {
                    fetchFollowedCourses();
                }
                refreshRecordList();
            }
        });
    }

    /**
     * Merges the server's learning records into the progress table, then refreshes the list; with
     * no user, or when the request fails, it only refreshes.
     */
    private void syncLearnRecords() {
        if (!AppUtils.getUserId().equals("")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Uid", AppUtils.getUserId());
            ApiClient.getInstance().postSigned("https://webapi.learning-site.example/LearnRecord/QueryUserAllLearnRecord", params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray records = response.getJSONArray("learnRecordList");

                    ArrayList<ArticleEntity> tempRecords = new ArrayList<ArticleEntity>();
                    for (int i = 0; i < records.size(); i++) {

                        JSONObject record = (JSONObject) records.get(i);
                        ArticleEntity entity = new ArticleEntity();
                        entity.setAuthor(record.getString("Vid"));
                        entity.setCategory(record.getString("Cid"));
                        entity.setSubtitle(record.getString("Title"));
                        entity.setTag(record.getString("ViewTime"));
                        entity.setSource(record.getString("CourseCover"));
                        entity.setRemark(record.getString("Zid"));
                        entity.skipFlagA(true);
                        entity.setPageCount(2);
                        // Server records are marked with learning type 2; MiniCourse becomes
                        // isMini 1 or 0, and the time point is cut to a whole number, so 125.7
                        // becomes 125.
                        entity.setSortOrder(record.getBooleanValue("MiniCourse") ? 1 : 0);
                        entity.setLevel((int) record.getFloatValue("VideoTimePoint"));

                        tempRecords.add(entity);
                    }

                    // Only Online Videos sync
                    ArrayList<ArticleEntity> localMinis = new ArrayList<ArticleEntity>();
                    // Local rows with learning type 2 go into localMinis, and rows with type 0 or
                    // 2 go into localRecords; rows with type 1 take no part in the sync.
                    ArrayList<ArticleEntity> localRecords = new ArrayList<ArticleEntity>();
                    Cursor cursor = learningDb.queryAll(progressTable);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ArticleEntity entity = new ArticleEntity();
                            entity.setAuthor(cursor.getString(cursor.getColumnIndex("itemId")));
                            entity.setCategory(cursor.getString(cursor.getColumnIndex("courseId")));
                            entity.setSubtitle(cursor.getString(cursor.getColumnIndex("itemTitle")));
                            entity.setDescription(cursor.getString(cursor.getColumnIndex("courseName")));
                            entity.setTag(cursor.getString(cursor.getColumnIndex("itemTime")));
                            entity.setSource(cursor.getString(cursor.getColumnIndex("courseCover")));
                            entity.skipFlagA(true);
                            entity.setPageCount(cursor.getInt(cursor.getColumnIndex("learningtype")));
                            entity.setLevel(cursor.getInt(cursor.getColumnIndex("videoPosition")));
                            entity.setSortOrder(cursor.getInt(cursor.getColumnIndex("isMini")));

                            if (entity.getPageCount() == 2) {
                                localRecords.add(entity);
                                localMinis.add(entity);
                            }
                            else if (entity.getPageCount() == 0) {
                                localRecords.add(entity);
                            }
                        }
                    }
                    cursor.close();

                    // For each type 2 row with a server record of the same course, the newer view
                    // time wins. A newer server time replaces the local row with server data;
                    // otherwise only the local row's zid is updated from the server. A type 2 row
                    // with no server match is deleted.
                    for (ArticleEntity localMini : localMinis) {
                        boolean exists = false;
                        for (ArticleEntity serverRecord : tempRecords) {
                            if (serverRecord.getCategory().equals(localMini.getCategory())) {
                                exists = true;
                                Date onlineDate = null;
                                String lastTag = localMini.getTag();
                                // Local times shorter than 19 characters are padded with ":00", so
                                // a value stored to the minute, 16 characters long, becomes
                                // parseable by DateUtils.dateFormat; a parse failure skips this
                                // pair.
                                if (lastTag.length() < 19) {
                                    lastTag += ":00";
                                }
                                try {
                                    onlineDate = DateUtils.dateFormat.parse(lastTag);
                                    Date serverDate = DateUtils.dateFormat.parse(serverRecord.getTag());
                                    if (serverDate.getTime() > onlineDate.getTime()) {
                                        String[] condition = new String[]{serverRecord.getCategory(), "2"};
                                        learningDb.deleteWhereClause(progressTable, "courseId=? and " + "learningtype", condition);
                                        ContentValues cv = new ContentValues();
                                        cv.put("itemId", serverRecord.getAuthor());
                                        cv.put("courseId", serverRecord.getCategory());
                                        cv.put("itemTitle", serverRecord.getSubtitle2());
                                        cv.put("itemTime", serverRecord.getTag());
                                        cv.put("courseCover", serverRecord.getSource());
                                        cv.put("videoPosition", serverRecord.getLevel());
                                        cv.put("zid", serverRecord.getRemark());
                                        cv.put("learningtype", 2);
                                        cv.put("isMini", serverRecord.getSortOrder());
                                        learningDb.insert2(progressTable, "1", cv);
                                    }
                                    else {
                                        ContentValues cv = new ContentValues();
                                        cv.put("zid", serverRecord.getRemark());
                                        learningDb.updateWhere(progressTable, cv, "itemId", new String[]{serverRecord.getAuthor()});
                                    }
                                }
                                catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!exists) {
                            String[] condition = new String[]{localMini.getCategory(), "2"};
                            learningDb.deleteWhereClause(progressTable, "courseId=? and " + "learningtype", condition);
                        }
                    }

                    // Server records whose course has no local row of type 0 or 2 are inserted as
                    // type 2; a course that already has a type 0 row keeps that row and gets no
                    // server copy.
                    for (ArticleEntity serverRecord : tempRecords) {
                        boolean exists = false;
                        for (ArticleEntity localRecord : localRecords) {
                            if (serverRecord.getCategory().equals(localRecord.getCategory())) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            String[] condition = new String[]{serverRecord.getCategory(), "2"};
                            learningDb.deleteWhereClause(progressTable, "courseId=? and " + "learningtype", condition);
                            ContentValues cv = new ContentValues();
                            cv.put("itemId", serverRecord.getAuthor());
                            cv.put("courseId", serverRecord.getCategory());
                            cv.put("itemTitle", serverRecord.getSubtitle2());
                            cv.put("itemTime", serverRecord.getTag());
                            cv.put("courseCover", serverRecord.getSource());
                            cv.put("videoPosition", serverRecord.getLevel());
                            cv.put("learningtype", 2);
                            cv.put("zid", serverRecord.getRemark());
                            cv.put("isMini", serverRecord.getSortOrder());
                            learningDb.insert2(progressTable, "1", cv);
                        }
                    }

                    refreshRecordList();
                }

                @Override
                public void onError(String message) {
                    refreshRecordList();
                }
            });
        }
        else {
            refreshRecordList();
        }
    }

    /**
     * Rebuilds records from the progress table, pinned rows first and then newest itemTime first,
     * applying the selectedCourseType filter.
     */
    final void refreshRecordList() {
        records.clear();
        learningDb.open();

        Cursor cursor = learningDb.querySortedTwo(progressTable, "isTop", "DESC", "itemTime", "DESC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ArticleEntity item = new ArticleEntity();
                item.setAuthor(cursor.getString(cursor.getColumnIndex("itemId")));
                item.setCategory(cursor.getString(cursor.getColumnIndex("courseId")));
                item.setSubtitle(cursor.getString(cursor.getColumnIndex("itemTitle")));
                item.setDescription(cursor.getString(cursor.getColumnIndex("courseName")));
                item.setTag(cursor.getString(cursor.getColumnIndex("itemTime")));
                item.skipFlagA(true);
                item.setFree(cursor.getInt(cursor.getColumnIndex("isTop")) == 1);
                item.setRemark(cursor.getString(cursor.getColumnIndex("zid")));
                item.setPageCount(cursor.getInt(cursor.getColumnIndex("learningtype")));
                item.setLevel(cursor.getInt(cursor.getColumnIndex("videoPosition")));
                item.setSource(cursor.getString(cursor.getColumnIndex("courseCover")));
                item.setSortOrder(cursor.getInt(cursor.getColumnIndex("isMini")));

                // Any row with learning type 1 turns on the offline filter entry, even when the
                // current filter hides the row.
                if (item.getPageCount() == 1) {
                    hasOfflineVideos = true;
                }

                if (selectedCourseType.length() > 0) {
                    if (selectedCourseType.equals(item.getRemark())) {
                        records.add(item);
                    }
                    // The followed filter runs queryFocusCourses again for each row and keeps a
                    // row whose course id matches a followed course.
                    if (selectedCourseType.equals("-1")) {
                        for (UserProfileEntity focusCourse : queryFocusCourses()) {
                            if (focusCourse.getRemark().equals(item.getCategory())) {
                                records.add(item);
                                break;
                            }
                        }
                    }
                    if (selectedCourseType.equals("-2")) {
                        if (item.getPageCount() == 1) {
                            records.add(item);
                        }
                    }
                }
                else {
                    records.add(item);
                }
            }
        }
        cursor.close();
        // This can run off the UI thread, for example when syncLearnRecords is reached from the
        // OkHttp callbacks in uploadLearnRecords, so the adapter and view updates are posted to
        // the UI thread; with no activity attached they are skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordAdapter.notifyDataSetChanged();

                    // Counts and empty-state views are updated only while the records tab is
                    // checked and the views are still bound.
                    if (radioGroup == null || radioGroup.getCheckedRadioButtonId() != R.id.rb_record) {
                        return;
                    }
                    tvRecordNum.setText("共" + records.size() + "条学习记录");

                    if (listView == null) {
                        return;
                    }

                    if (records.size() > 0) {
                        llNoContent.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else {
                        llNoContent.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        tvNoContent.setText("暂无学习记录");
                    }
                }
            });
        }
    }

    /**
     * Binds one row per download group: cover, title, finished and in-progress counts, and a check
     * box shown only in edit mode.
     */
    private class OfflineCourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return offlineCourses != null ? offlineCourses.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return offlineCourses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; positions index straight into offlineCourses.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OfflineViewHolder holder;

            // Reused rows keep their holder in the view tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_offline_course, null);
                holder = new OfflineViewHolder();
                holder.cover = convertView.findViewById(R.id.iv_course_img);
                holder.title = convertView.findViewById(R.id.tv_video_title);
                holder.downloadedText = convertView.findViewById(R.id.tv_offline_downloaded);
                holder.selectBox = convertView.findViewById(R.id.cb_select_record);
                holder.downloadingText = convertView.findViewById(R.id.tv_offline_downloading);
                convertView.setTag(holder);
            }
            else {
                holder = (OfflineViewHolder) convertView.getTag();
            }

            if (editMode) {
                holder.selectBox.setVisibility(View.VISIBLE);
            }
            else {
                holder.selectBox.setVisibility(View.GONE);
            }

            final DownloadGroupEntity course = offlineCourses.get(position);
            // Picasso shows the placeholder until the cover loads, and also when the group has no
            // cover URL yet.
            RequestCreator request = Picasso.with(context).load(course.getFolderPath());
            request.placeholder(R.drawable.icon_default_background);
            request.into(holder.cover);

            // offline downloaded video numbers
            holder.downloadedText.setText("已缓存 " + course.getPendingItems().size() + " 个视频");
            holder.downloadingText.setText("正在缓存 " + course.getCompletedItems().size() + " 个视频");
            if (course.getCompletedItems().size() > 0) {
                holder.downloadingText.setVisibility(View.VISIBLE);
            }
            else {
                holder.downloadingText.setVisibility(View.GONE);
            }

            holder.title.setText(course.getTitle());
            // Check state is reset and then set again from the selection, matched by title,
            // because a reused row may still show a previous course's state.
            holder.selectBox.setChecked(false);
            for (DownloadGroupEntity selectedRecord : selectedOfflineCourses) {
                if (course.getTitle().equals(selectedRecord.getTitle())) {
                    holder.selectBox.setChecked(true);
                }
            }

            final OfflineViewHolder finalHolder = holder;
            // The click listener is attached again at each bind so it updates the course now bound
            // to this row; unticking one course also unticks select-all.
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalHolder.selectBox.isChecked()) {
                        selectedOfflineCourses.add(course);
                    }
                    else {
                        selectedOfflineCourses.remove(course);
                        cbDelete.setChecked(false);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the row views found once per inflated row.
         */
        public final class OfflineViewHolder {
            public YLCircleImageView cover;
            public TextView title;
            public TextView downloadedText;
            public TextView downloadingText;
            public CheckBox selectBox;
        }
    }

    /**
     * Binds learning records and handles tapping, selecting, pinning and deleting; a row's
     * learning type and isMini decide which player a tap opens.
     */
    class RecordAdapter extends BaseAdapter {
        private RecordAdapter() {
        }

        @Override
        public int getCount() {
            return records != null ? records.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RecordViewHolder holder;

            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_study_record, null);
                holder = new RecordViewHolder();
                holder.cover = convertView.findViewById(R.id.iv_course_img);
                holder.title = convertView.findViewById(R.id.tv_video_title);
                holder.time = convertView.findViewById(R.id.tv_time);
                holder.selectBox = convertView.findViewById(R.id.cb_select_record);
                holder.offlineTag = convertView.findViewById(R.id.tv_is_offline_video);
                holder.longClickView = convertView.findViewById(R.id.view_long_click);
                holder.topTag = convertView.findViewById(R.id.tv_top);
                holder.container = convertView.findViewById(R.id.ll_study_record);
                holder.miniTag = convertView.findViewById(R.id.tv_mini_class);
                convertView.setTag(holder);
            }
            else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            if (editMode) {
                holder.selectBox.setVisibility(View.VISIBLE);
            }
            else {
                holder.selectBox.setVisibility(View.GONE);
            }
            final ArticleEntity record = records.get(position);
            RequestCreator request = Picasso.with(context).load(record.getSource());
            request.placeholder(R.drawable.icon_default_background);
            request.into(holder.cover);
            // The mini tag shows for isMini 1 and the offline tag for learning type 1.
            if (record.getSortOrder() == 1) {
                holder.miniTag.setVisibility(View.VISIBLE);
            }
            else {
                holder.miniTag.setVisibility(View.GONE);
            }
            if (record.getPageCount() == 1) {
                holder.offlineTag.setVisibility(View.VISIBLE);
            }
            else {
                holder.offlineTag.setVisibility(View.GONE);
            }
            holder.time.setText(record.getTag());
            holder.title.setText(record.getSubtitle2());
            holder.selectBox.setChecked(false);
            // A row counts as selected when a selected record has the same course id and learning
            // type.
            for (ArticleEntity selectedRecord : selectedRecords) {
                if (record.getCategory().equals(selectedRecord.getCategory()) && record.getPageCount() == selectedRecord.getPageCount()) {
                    holder.selectBox.setChecked(true);
                }
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the type panel is open, a tap on a row only closes it.
                    if (llCourseType.getVisibility() == View.VISIBLE) {
                        llCourseType.setVisibility(View.GONE);
                        return;
                    }
                    if (editMode) {
                        // Edit-mode selection matches by object identity, and the whole list is
                        // rebound to update the check boxes.
                        if (selectedRecords.contains(record)) {
                            selectedRecords.remove(record);
                            cbDelete.setChecked(false);
                        }
                        else {
                            selectedRecords.add(record);
                        }
                        recordAdapter.notifyDataSetChanged();
                    }
                    else {
                        // Learning type 1 rows play from local files by course name, video title
                        // and position. Other rows open the mini-course player when isMini is 1,
                        // or the full player with the course and item ids; any other open player
                        // activity is finished first.
                        if (record.getPageCount() == 1) {
                            App.getInstance().finishVideoMiniActivity();
                            App.getInstance().finishVideoActivity();
                            Intent intent = new Intent(context, OfflineVideoPlaybackActivity.class);
                            intent.putExtra("courseTitle", record.getDescription());
                            intent.putExtra("videoTitle", record.getSubtitle2());
                            intent.putExtra("videoPosition", record.getLevel());
                            startActivity(intent);
                        }
                        else {
                            if (record.getSortOrder() == 1) {
                                App.getInstance().finishVideoActivity();
                                Intent intent = new Intent(context, VideoMiniActivity.class);
                                intent.putExtra("courseId", record.getCategory());
                                startActivity(intent);
                            }
                            else {
                                App.getInstance().finishVideoMiniActivity();
                                Intent intent = new Intent(context, VideoActivity.class);
                                intent.putExtra("courseId", record.getCategory());
                                intent.putExtra("itemId", record.getAuthor());
                                startActivity(intent);
                            }

                        }
                    }
                }
            });
            // A long press is forwarded to the hidden long-click view so the menu anchors to that
            // view rather than to the whole row.
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    view.findViewById(R.id.view_long_click).callOnClick();
                    return true;
                }
            });
            holder.topTag.setVisibility(record.isFree() ? View.VISIBLE : View.GONE);
            holder.longClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_top, popupMenu.getMenu());
                    popupMenu.show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        popupMenu.setGravity(Gravity.CENTER);
                    }
                    // The first item's title follows the pinned flag, and the click handler reads
                    // that title to decide whether to set isTop to 1 or 0.
                    popupMenu.getMenu().getItem(0).setTitle(record.isFree() ? "取消置顶" : "置顶");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_report_top:
                                    ContentValues cv = new ContentValues();
                                    if (menuItem.getTitle().equals("置顶")) {
                                        cv.put("isTop", 1);
                                    }
                                    else {
                                        cv.put("isTop", 0);
                                    }
                                    String[] condition = new String[]{record.getAuthor(), "" + record.getPageCount()};
                                    // Pinning updates only the row with this item id and learning
                                    // type; the refresh then moves it to or from the top.
                                    learningDb.updateWhere(progressTable, cv, "itemId=?" + " and " + "learningtype", condition);
                                    refreshRecordList();
                                    break;
                                case R.id.menu_report_delete:
                                    // The delete entry removes the record by its course id through
                                    // the same path as bulk delete.
                                    deleteRecords(record.getCategory());
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Holds the row views found once per inflated row.
         */
        public final class RecordViewHolder {
            public YLCircleImageView cover;
            public TextView title;
            public TextView time;
            public TextView offlineTag;
            public TextView topTag;
            public TextView miniTag;
            public CheckBox selectBox;
            public View longClickView;
            public LinearLayout container;
        }

    }

    /**
     * The login broadcast uploads pending records. Progress reloads only in-progress lists and
     * covers. Completion reloads both lists, since a video moves between tables.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_success")) {
                uploadLearnRecords();
            }
            else if (action.equals(DownloadFileService.actionDownloadProgress)) {
                loadBeingDownloads();
                loadCourseCovers();
            }
            else if (action.equals(DownloadFileService.actionDownloadComplete)) {
                loadCompletedDownloads();
                loadBeingDownloads();
                loadCourseCovers();
                // When no in-progress rows remain and the service is running, stopForeground(true)
                // takes the service out of the foreground and removes its notification.
                Cursor cursor = learningDb.querySortedTwo("being_download_msg", "courseTitle", "ASC", "videoSerialNumber", "ASC");
                if (cursor.getCount() <= 0 && DownloadFileService.getInstance() != null) {
                    //取消前台显示
                    DownloadFileService.getInstance().stopForeground(true);
                }
            }
        }
    };

    /**
     * Uploads every learning type 0 row as one JSON batch and, on success, marks those courses'
     * type 0 rows as type 2 so they are not sent again; every path ends in syncLearnRecords,
     * directly when nothing is pending.
     */
    private void uploadLearnRecords() {
        ArrayList<ArticleEntity> onlineData = new ArrayList<ArticleEntity>();
        Cursor cursor = learningDb.queryAll(progressTable);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ArticleEntity entity = new ArticleEntity();
                entity.setAuthor(cursor.getString(cursor.getColumnIndex("itemId")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("courseId")));
                entity.setSubtitle(cursor.getString(cursor.getColumnIndex("itemTitle")));
                entity.setDescription(cursor.getString(cursor.getColumnIndex("courseName")));
                entity.setTag(cursor.getString(cursor.getColumnIndex("itemTime")));
                entity.setSource(cursor.getString(cursor.getColumnIndex("courseCover")));
                entity.skipFlagA(true);
                entity.setPageCount(cursor.getInt(cursor.getColumnIndex("learningtype")));
                entity.setLevel(cursor.getInt(cursor.getColumnIndex("videoPosition")));
                entity.setSortOrder(cursor.getInt(cursor.getColumnIndex("isMini")));

                if (entity.getPageCount() == 0) {
                    onlineData.add(entity);
                }
            }
        }
        cursor.close();

        try {
            JSONObject record = new JSONObject();
            JSONArray records = new JSONArray();

            for (ArticleEntity onlineRecord : onlineData) {
                JSONObject item = new JSONObject();
                item.put("Cid", onlineRecord.getCategory());
                item.put("Vid", onlineRecord.getAuthor());
                item.put("Title", onlineRecord.getSubtitle2());
                // The position is sent as a float, so a stored 125 goes out as 125.0.
                item.put("VideoTimePoint", Float.valueOf(onlineRecord.getLevel()));
                item.put("ViewTime", onlineRecord.getTag());
                records.add(item);
            }

            if (records.size() == 0) {
                syncLearnRecords();
                return;
            }

            record.put("Records", records);
            record.put("Uid", AppUtils.getUserId());
            record.put("app_Ver", AppUtils.getVersionName());
            // 签名：当天日期 + 接口盐值
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date today = new Date();
            String api_salt = "BatchAddOrUpdateUserLearnRecordYOUR_API_SIGN_SECRET";
            String api_sign = AppUtils.md5Lower(sdf.format(today) + api_salt);
            record.put("api_Sign", api_sign);
            String postDict = record.toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), postDict);
            Request request = new Request.Builder().url("https://webapi.learning-site.example/LearnRecord/BatchAddOrUpdateUserLearnRecord").post(requestBody).build();
            // The request goes through OkHttp with the ServerRoute interceptor rather than
            // ApiClient, because the body is raw JSON.
            Call call = new OkHttpClient.Builder().addInterceptor(new ServerRoute()).build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    syncLearnRecords();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A response that cannot be parsed, or lacks the success flag, skips the
                        // local update but still runs the sync below.
                        JSONObject json = JSON.parseObject(response.body().string());
                        if (json.getBoolean("success")) {
                            for (ArticleEntity onlineRecord : onlineData) {
                                ContentValues cv = new ContentValues();
                                cv.put("learningtype", 2);
                                String[] condition = new String[]{onlineRecord.getCategory(), "0"};
                                learningDb.updateWhere(progressTable, cv, "courseId=? and learningtype", condition);
                            }
                        }
                    }
                    catch (Exception e) {

                    }
                    syncLearnRecords();
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh runs a sync; the spinner stops after one second whatever the network result,
     * and not at all once the list is unbound.
     */
    @Override
    public void onRefresh() {
        syncLearnRecords();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView == null) {
                    return;
                }
                listView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Removes the offline learning rows, type 1, whose course name equals a deleted download
     * group's title, then rebuilds the records list.
     */
    private void removeCourseRecords(String title) {
        String[] condition = new String[]{title, String.valueOf(1)};
        learningDb.deleteWhereClause(progressTable, "courseName=? and " + "learningtype", condition);

        refreshRecordList();
    }

    /**
     * Takes comma-joined course ids. For each id the first record with that course id is removed
     * from the table, using that record's learning type, and from the list, so "12,34" removes at
     * most two rows; other records of the same course stay.
     */
    final void deleteRecords(String ids) {
        int index;
        for (String id : Arrays.asList(ids.split(","))) {
            index = -1;
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getCategory().equals(id)) {
                    String[] condition = new String[]{records.get(i).getCategory(), String.valueOf(records.get(i).getPageCount())};
                    learningDb.deleteWhereClause(progressTable, "courseId=? and " + "learningtype", condition);
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                records.remove(index);
            }
        }

        selectedRecords.clear();
        cbDelete.setChecked(false);
        recordAdapter.notifyDataSetChanged();

        if (listView == null) {
            return;
        }
        listView.setVisibility(View.VISIBLE);
        offlineListView.setVisibility(View.GONE);
        switchAllow.setVisibility(View.GONE);
        tvAllowTip.setVisibility(View.GONE);
        llStorage.setVisibility(View.GONE);

        if (records.size() > 0) {
            llNoContent.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else {
            llNoContent.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tvNoContent.setText("暂无学习记录");
            // With no records left, the edit icon's click handler runs.
            ivEdit.performClick();
        }
        tvRecordNum.setText("共" + records.size() + "条学习记录");

        // The server is asked to delete the same course ids only when a user is signed in; the
        // local deletion above happens either way, and the result is ignored.
        if (AppUtils.getUserId().equals("")) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cids", ids);
        ApiClient.getInstance().postSigned("https://webapi.learning-site.example/LearnRecord/BatchDeleteUserLearnRecord", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void updateStorageInfo() {
        // The progress bar shows used space in gigabytes: with 64 GB total and 20 GB free the bar
        // sits at 44 of 64.
        tvStorage.setText(AppUtils.getAvailableStorageSize(context) + " " + "可用" + "/ " + AppUtils.getTotalStorageSize(context));
        pbStorage.setMax(AppUtils.getStorageTotalGb());
        pbStorage.setProgress(AppUtils.getStorageTotalGb() - AppUtils.getAvailableStorageGb());
    }

    /**
     * Lets other screens choose the tab; before the buttons are bound the request is stored, and
     * onResume applies it only when it asks for the offline tab.
     */
    public void setOfflineTabChecked(boolean offline) {
        if (rbRecord != null && rbOffline != null) {
            if (offline) {
                rbOffline.setChecked(true);
            }
            else {
                rbRecord.setChecked(true);
            }
        }
        else {
            // 视图尚未创建，先记录目标状态，等待 onResume 时再应用
            pendingOfflineTab = offline;
        }
    }
}
