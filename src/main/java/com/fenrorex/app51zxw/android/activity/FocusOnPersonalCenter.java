/*
 * Shows the user's followed courses, read from the local "focus_on_msg" table, in a list with an
 * edit mode for multi-select delete and a grid panel for filtering by major. Startup runs onCreate
 * then init: initDatabase creates the store, findViews looks up views, binds listeners, builds the
 * adapters and does a first local load, syncFocusCourses inserts server-side courses not yet
 * stored and reloads, and loadMajors fills the major catalogue. loadFocusCourses is the shared
 * refresh step: it rebuilds courses from the table under the currentMajorId filter, hands them to
 * the adapter with selectedCourses, and then asks the server for each course's latest message,
 * patching entries through courseMap. deleteCourses removes rows locally, after a server call when
 * a user id is present, and then reloads.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.SelectableItemEntity;
import com.fenrorex.app51zxw.android.entity.UserProfileEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.adapter.RecommendAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.adapter2.FocusCourseAdapter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.CacheStore;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mob.pushsdk.MobPush;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 关注中心
 */
public class FocusOnPersonalCenter extends BaseActivity implements ProgressCallback {

    //显示关注消息Listview
    private ListView courseListView;
    /**
     * Shown when courses is empty and hidden otherwise; loadFocusCourses and onIdle apply the same
     * rule.
     */
    private LinearLayout emptyView;
    //返回键
    private ImageButton returnButton;
    //编辑和取消编辑键
    private ImageView editIcon;
    /**
     * Visible only in edit mode, in place of editIcon; a click on it leaves edit mode.
     */
    private TextView editButton;

    /**
     * Delete bar, visible only while isEditMode is true.
     */
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    /**
     * Select-all box: checking it copies the whole current list into selectedCourses; it is
     * unchecked when any item is deselected, when the filter changes and when a delete starts.
     */
    @BindView(R.id.cb_delete)
    CheckBox cbDelete;
    /**
     * Deletes every course in selectedCourses in one request.
     */
    @BindView(R.id.tv_delete)
    TextView tvDelete;

    /**
     * Shows the title of the chosen major filter; a click opens or closes llCourseType.
     */
    @BindView(R.id.tv_change_type)
    TextView tvChangeType;
    /**
     * Three-column grid listing majorTypes.
     */
    @BindView(R.id.rv_course_type)
    RecyclerView rvCourseType;
    /**
     * Filter panel; any touch on the course list, or a tap on a course row while it is open, hides
     * it.
     */
    @BindView(R.id.ll_course_type)
    LinearLayout llCourseType;

    /**
     * Adapter over majorTypes; its item click reports the position in that list.
     */
    private RecommendAdapter courseTypeAdapter;

    /**
     * Opened and closed around each local load in loadFocusCourses.
     */
    private SqliteStore database;
    //当前关注消息对象
    private FocusCourseAdapter courseAdapter;
    //关注消息存储容器
    private ArrayList<UserProfileEntity> courses = new ArrayList<>();
    /**
     * Courses ticked in edit mode, matched with contains and remove; cleared on leaving edit mode,
     * on a filter change and at the start of deleteCourses.
     */
    private ArrayList<UserProfileEntity> selectedCourses = new ArrayList<>();
    //Listview编辑状态
    private boolean isEditMode = false;
    //存储关注消息者ID
    private String courseIds = "0";

    //当前筛选的专业Zid
    private String currentMajorId = "";

    //专栏
    private ArrayList<SelectableItemEntity> majors = new ArrayList<>();
    /**
     * Items shown in the grid: a "全部" entry with an empty code first, then each major that at
     * least one stored course belongs to; rebuilt every time the panel opens.
     */
    private ArrayList<SelectableItemEntity> majorTypes = new ArrayList<>();

    /**服务端的最新消息与本地消息做比较
     * 采用Hash容器存储关注消息消息
     * */
    private Map<String, UserProfileEntity> courseMap = new HashMap<>();


    /**
     * Fills majors from the cached "majors" JSONArray when one exists and returns; otherwise it
     * posts to the server and fills it from the reply's "Majors" array. Each entry maps Zid to
     * code, MajorName to title and element 1 of MajorIcon.android to description. Both paths then
     * hand majorTypes to the grid on the UI thread; majors only reaches the grid when tvChangeType
     * rebuilds majorTypes.
     */
    private void loadMajors() {
        CacheStore store = CacheStore.getInstance(this);
        if (store.get("majors") != null) {
            JSONArray majorArray = (JSONArray) store.get("majors");
            if (majorArray != null) {
                // Cleared first so a repeated call does not append the cached list a second time.
                majors.clear();
                for (int i = 0; i < majorArray.size(); i++) {
                    JSONObject object = majorArray.getJSONObject(i);
                    SelectableItemEntity typeEntity = new SelectableItemEntity();
                    typeEntity.setCode(object.getString("Zid"));
                    typeEntity.setTitle(object.getString("MajorName"));
                    // Takes the element at index 1, so an icon array with fewer than two entries
                    // throws here.
                    typeEntity.setDescription((String) object.getJSONObject("MajorIcon").getJSONArray("android").get(1));
                    majors.add(typeEntity);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        courseTypeAdapter.setItems(majorTypes);
                    }
                });
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        ApiClient.getInstance().postSigned("https://webapi.learning.example/Major/GetAllMajorPlus", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                // Only fills an empty list, so a reply arriving after majors has been filled adds
                // no duplicates.
                if (majors.size() == 0) {
                    JSONArray majorArray = jsonObject.getJSONArray("Majors");
                    for (int i = 0; i < majorArray.size(); i++) {
                        JSONObject object = majorArray.getJSONObject(i);
                        SelectableItemEntity typeEntity = new SelectableItemEntity();
                        typeEntity.setCode(object.getString("Zid"));
                        typeEntity.setTitle(object.getString("MajorName"));
                        typeEntity.setDescription((String) object.getJSONObject("MajorIcon").getJSONArray("android").get(1));
                        majors.add(typeEntity);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        courseTypeAdapter.setItems(majorTypes);
                    }
                });
            }

            // Failures are ignored; majors stays empty and the filter panel then offers only "全部".
            @Override
            public void onError(String message) {

            }
        });
    }




    //打开数据库
    private void openDatabase() {
        database.open();
    }

    //加载关注消息
    private void loadFocusCourses() {
        courses = new ArrayList<>();
        openDatabase();
        // Rows come newest first, ordered by _id descending.
        Cursor cursor = database.querySortedOne("focus_on_msg", "_id", "DESC");
        String messageCourseIds = "";

        if (cursor.getCount() > 0) {//判断是否有记录
            // courseIds starts as "0" and is replaced only when the table has rows; with an empty
            // table it keeps its earlier value, which syncFocusCourses then sends.
            courseIds = "";


            while (cursor.moveToNext()) {
                // Comma-terminated list: rows with course ids 12 and 7 give "12,7,".
                courseIds += cursor.getString(cursor.getColumnIndex("courseId")) + ",";
                UserProfileEntity profile = new UserProfileEntity();
                profile.skipFlag(false);
                profile.setValid(true);
                // Table columns are kept in profile fields: courseId in userId and remark,
                // professionalId in email, courseName in avatar and isMini in visible.
                profile.setUserId(cursor.getString(cursor.getColumnIndex("courseId")));
                profile.setRemark(cursor.getString(cursor.getColumnIndex("courseId")));
                messageCourseIds += profile.getUserId() + ",";
                profile.setEmail(cursor.getString(cursor.getColumnIndex("professionalId")));
                profile.setAvatar(cursor.getString(cursor.getColumnIndex("courseName")));
                profile.setVisible(cursor.getInt(cursor.getColumnIndex("isMini")) == 1);

                long courseUpdateTime = cursor.getLong(cursor.getColumnIndex("courseUpdateTime"));
                long professionalUpdateTime = cursor.getLong(cursor.getColumnIndex("professionalUpdateTime"));
                // The preview text comes from latestDProfessional when professionalUpdateTime is
                // newer, else from updateRecommended; for example times 200 against 150 pick
                // latestDProfessional, while equal times pick updateRecommended.
                profile.setNickname(professionalUpdateTime > courseUpdateTime ? cursor.getString(cursor.getColumnIndex("latestDProfessional"))
                        : cursor.getString(cursor.getColumnIndex("updateRecommended")));
                // courseMap takes every row whatever the filter, so the server reply below can
                // patch any course by id; later loads overwrite entries and none are removed.
                courseMap.put(profile.getUserId(), profile);

                // Subscribes a push tag named after the course id when App's tag set lacks it.
                if (!App.getTags().contains(profile.getUserId())) {
                    MobPush.addTags(new String[]{profile.getUserId()});
                }

                // An empty currentMajorId means "全部" and every row passes; otherwise only rows
                // whose professionalId equals it are listed.
                if (currentMajorId.length() > 0) {
                    if (currentMajorId.equals(profile.getEmail())) {
                        courses.add(profile);
                    }
                } else {
                    courses.add(profile);
                }
            }
        }

        // 更新ui
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the view and adapter may only be touched there.
                if (courses.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The adapter gets the newly built list instance together with the current
                // selection.
                courseAdapter.setItems(courses);
                courseAdapter.setSelectedItems(selectedCourses);
            }
        });

        // Cursor and database are closed once the UI update has been posted; the posted Runnable
        // reads only courses.
        cursor.close();
        database.close();

        com.fenrorex.app51zxw.net.ApiClient client = new com.fenrorex.app51zxw.net.ApiClient(FocusOnPersonalCenter.this);
        // Sends the ids of all stored rows, not only the filtered ones, as one comma-terminated
        // courseId value.
        client.asyncPostPair("https://appserv.learning.example/class_mes.asp", "courseId", messageCourseIds, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    // Entries are patched only when status.succeed is "1".
                    if (jsonObject.getJSONObject("status").getString("succeed").equals("1")) {
                        //更新最新信息
                        org.json.JSONArray messageArray = jsonObject.getJSONObject("data").getJSONArray("mes");
                        // Walks the array from last to first, so if one mesCid appears several
                        // times the entry nearest the start is applied last and its mesCon wins.
                        for (int i = messageArray.length() - 1; i >= 0; i--) {
                            org.json.JSONObject item = messageArray.getJSONObject(i);
                            String courseId = item.getString("mesCid");
                            UserProfileEntity profile = courseMap.get(courseId);
                            // Messages for ids not in courseMap are skipped.
                            if (profile != null)
                                profile.setNickname(item.getString("mesCon"));
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; the list is still refreshed below with the
                    // text it already had.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // notifyDataSetChanged redraws the rows whose nicknames were changed in
                        // place.
                        courseAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
}

    //同步服务器关注课程的数据
    private void syncFocusCourses() {
        // Runs only with a non-empty user id; without one the local table is left as it is.
        String userId = AppUtils.getUserId();
        if (userId != null && !"".equals(userId)) {
            com.fenrorex.app51zxw.net.ApiClient client = new com.fenrorex.app51zxw.net.ApiClient(FocusOnPersonalCenter.this);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", userId));
            // mod "3" and the courseIds list of stored ids go with the user id; the reply's
            // data.course array lists the user's followed courses.
            params.add(new BasicNameValuePair("mod", "3"));
            params.add(new BasicNameValuePair("courseId", courseIds));
            client.asyncPostFormSafe("https://appserv.learning.example/attention.asp", params, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        org.json.JSONArray courseArray = jsonObject.getJSONObject("data").getJSONArray("course");
                        for (int i = 0; i < courseArray.length(); i++) {
                            try {
                                org.json.JSONObject item = courseArray.getJSONObject(i);
                                // Looks for an existing row with this cid; only courses not yet
                                // stored are inserted, and existing rows are left unchanged.
                                Cursor cursor = database.queryByString("focus_on_msg", "courseId", item.getString("cid"));
                                int count = cursor.getCount();
                                cursor.close();
                                if (count <= 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("courseId", item.getString("cid"));
                                    values.put("courseName", item.getString("name"));
                                    // A wk value of "True" stores 1, which later opens the mini
                                    // player; anything else stores 0.
                                    values.put("isMini", item.getString("wk").equals("True") ? 1 : 0);
                                    //tag格式：专业ID|标签
                                    String[] majorsAndmajors = item.getString("tag").trim().split("\\|");
                                    String tag = majorsAndmajors[1];
                                    if (!App.getTags().contains(tag)) { //新标签则添加到推送标签
                                        MobPush.addTags(new String[]{tag});
                                    }
                                    String majorId = majorsAndmajors[0];
                                    if (!App.getTags().contains(majorId)) { //新标签则添加到推送标签
                                        MobPush.addTags(new String[]{majorId});
                                    }
                                    // Only the major id is stored; the label is used just as a
                                    // push tag.
                                    values.put("professionalId", majorsAndmajors[0]);
                                    database.insert2("focus_on_msg", "1", values);
                                }
                            } catch (Exception e) {
                                // Per-item catch, so one malformed course does not stop the rest
                                // from being inserted.
                                e.printStackTrace();
                            }
                        }
                        // Reloads after all inserts so new courses appear and get their latest
                        // messages.
                        loadFocusCourses();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Order matters: the database must exist before findViews, which runs the first
     * loadFocusCourses and so sets the courseIds that syncFocusCourses sends; loadMajors uses
     * courseTypeAdapter, which findViews creates.
     */
    protected void init() {
        initDatabase();
        findViews();
        syncFocusCourses();
        loadMajors();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_on_personal_center);

        // Binds the @BindView fields before init, since findViews and bindListeners use llDelete,
        // cbDelete and the filter views.
        ButterKnife.bind(this);

        init();
    }

    /**
     * 创建数据库
     */
    protected void initDatabase() {
        database = new SqliteStore(this);
    }

    //数据绑定
    protected void bindListeners() {
        //返回
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //编辑
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Entering edit mode swaps the icon for the cancel text, shows the delete bar and
                // makes the rows selectable.
                isEditMode = true;
                editIcon.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.VISIBLE);
                courseAdapter.setSelectable(isEditMode);
            }
        });
        //编辑==》取消
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditMode = false;
                editIcon.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                llDelete.setVisibility(View.GONE);
                // Leaving edit mode discards the current selection.
                selectedCourses.clear();
                courseAdapter.setSelectable(isEditMode);
            }
        });

        // The adapter starts with the empty initial list; loadFocusCourses later hands it the
        // loaded lists.
        courseAdapter = new FocusCourseAdapter(this, courses);

        courseListView.setAdapter(courseAdapter);

        // A row tap first closes an open filter panel and does nothing else; in edit mode it
        // toggles the course in the selection; otherwise it opens the course in a player.
        courseAdapter.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserProfileEntity course = (UserProfileEntity) v.getTag();

                if (llCourseType.getVisibility() == View.VISIBLE) {
                    llCourseType.setVisibility(View.GONE);
                } else {
                    if (isEditMode) {
                        if (selectedCourses.contains(course)) {
                            selectedCourses.remove(course);
                            // Deselecting any course unchecks select-all; selecting one does not
                            // check it again.
                            cbDelete.setChecked(false);
                        } else {
                            selectedCourses.add(course);
                        }
                        courseAdapter.setSelectedItems(selectedCourses);
                    } else {

                        // visible holds the isMini flag: mini courses open VideoMiniActivity and
                        // others VideoActivity, each first calling App's finish method for the
                        // other player.
                        if (course.isVisible()) {
                            App.getInstance().finishVideoActivity();
                            Intent intent0 = new Intent(FocusOnPersonalCenter.this, VideoMiniActivity.class);
                            // courseId carries the course id and courseName the stored course name
                            // held in avatar.
                            intent0.putExtra("courseId", course.getUserId());
                            intent0.putExtra("courseName", course.getAvatar());
                            startActivity(intent0);
                        } else {
                            App.getInstance().finishVideoMiniActivity();
                            Intent intent0 = new Intent(FocusOnPersonalCenter.this, VideoActivity.class);
                            intent0.putExtra("courseId", course.getUserId());
                            intent0.putExtra("courseName", course.getAvatar());
                            startActivity(intent0);
                        }
                    }
                }
            }
        });
        // The select control opens a one-item popup for deleting just this course.
        courseAdapter.setSelectClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final UserProfileEntity course = (UserProfileEntity) v.getTag();
                // Views with no course in their tag are ignored.
                if (course == null)
                    return;
                PopupMenu popupMenu = new PopupMenu(FocusOnPersonalCenter.this, v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_delete, popupMenu.getMenu());
                popupMenu.show();
                // PopupMenu.setGravity is only available from API 23 (M), so older systems keep
                // the default placement.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popupMenu.setGravity(Gravity.CENTER);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                // remark holds the course id, which deleteCourses expects.
                                deleteCourses(course.getRemark());
                                break;
                        }
                        return true;
                    }
                });
            }
        });

        cbDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the selection with every course in the current, possibly filtered,
                // list, or leaves it empty when unchecked.
                selectedCourses.clear();
                if (cbDelete.isChecked()) {
                    selectedCourses.addAll(courses);
                }
                courseAdapter.setSelectedItems(selectedCourses);
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated id list from the selection, e.g. "12,7," trimmed to
                // "12,7" below.
                String ids = "";
                for (UserProfileEntity msgView : selectedCourses) {
                    ids += msgView.getRemark() + ",";
                }
                // With nothing selected a toast is shown and nothing is deleted.
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                    deleteCourses(ids);
                } else {
                    com.hjq.toast.ToastUtils.show("请选择需要删除的记录");
                }
            }
        });
    }

    //查找组件
    protected void findViews() {
        // Also binds listeners, runs the first local load and sets up the filter grid, so it must
        // run after the database exists.
        courseListView = (ListView) this.findViewById(R.id.lv_focus_on_msg);
        returnButton = (ImageButton) this.findViewById(R.id.ibn_category_return);
        emptyView = (LinearLayout) this.findViewById(R.id.ll_focus_no_content_templet);
        editIcon = (ImageView) this.findViewById(R.id.iv_edit);
        editButton = (TextView) this.findViewById(R.id.tv_edit);
        bindListeners();
        loadFocusCourses();
        courseListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the filter panel; returning false lets the list
                // still scroll and handle clicks.
                llCourseType.setVisibility(View.GONE);
                return false;
            }
        });

        // Filter grid with three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        courseTypeAdapter = new RecommendAdapter(this, majorTypes);

        rvCourseType.setLayoutManager(gridLayoutManager);
        rvCourseType.setNestedScrollingEnabled(false);
        rvCourseType.setFocusableInTouchMode(false);
        rvCourseType.setAdapter(courseTypeAdapter);

        courseTypeAdapter.setOnItemClickListener(new CodeCallback() {
            @Override
            public void onCode(int code) {
                // code is the position in majorTypes reported by the grid adapter.
                SelectableItemEntity selected = majorTypes.get(code);
                for (SelectableItemEntity selectableItem : majorTypes) {
                    selectableItem.setChecked(false);
                    // Single choice: only the item whose code matches the picked one stays
                    // checked; "全部" matches by its empty code.
                    if (selectableItem.getCode().equals(selected.getCode())) {
                        selectableItem.setChecked(true);
                    }
                }

                courseTypeAdapter.setItems(majorTypes);
                llCourseType.setVisibility(View.GONE);
                // An empty code from "全部" turns the filter off in loadFocusCourses.
                currentMajorId = selected.getCode();
                tvChangeType.setText(selected.getTitle());

                // The visible list changes with the filter, so any selection and the select-all
                // box are reset.
                selectedCourses.clear();
                cbDelete.setChecked(false);
                loadFocusCourses();
            }
        });

        tvChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel; opening it rebuilds majorTypes from the table's current rows.
                if (llCourseType.getVisibility() == View.VISIBLE) {
                    llCourseType.setVisibility(View.GONE);
                } else {
                    llCourseType.setVisibility(View.VISIBLE);

                    majorTypes.clear();
                    SelectableItemEntity zeroItem = new SelectableItemEntity();
                    zeroItem.setTitle("全部");
                    zeroItem.setCode("");
                    zeroItem.setChecked(currentMajorId.equals(""));
                    majorTypes.add(zeroItem);
                    // Reads only professionalId of each stored row, to learn which majors have
                    // followed courses.
                    Cursor cursor = database.querySortedOne("focus_on_msg", "_id", "DESC");
                    List<UserProfileEntity> courses = new ArrayList<UserProfileEntity>();
                    if (cursor.getCount() > 0) {//判断是否有记录
                        while (cursor.moveToNext()) {
                            UserProfileEntity profile = new UserProfileEntity();
                            profile.setEmail(cursor.getString(cursor.getColumnIndex("professionalId")));
                            courses.add(profile);
                        }
                    }
                    cursor.close();

                    // Keeps the order of majors and adds each major at most once, stopping at the
                    // first stored course that belongs to it.
                    for (SelectableItemEntity item : majors) {
                        for (UserProfileEntity course : courses) {
                            if (course.getEmail().equals(item.getCode())) {
                                majorTypes.add(item);
                                if (currentMajorId.equals(item.getCode())) {
                                    item.setChecked(true);
                                }
                                break;
                            }
                        }
                    }

                    courseTypeAdapter.setItems(majorTypes);
                }
            }
        });


    }

    //删除关注课程数据
    private void deleteCourses(String ids) {
        // Takes comma-separated course ids; for example "12,7" becomes the list ["12", "7"].
        selectedCourses.clear();
        cbDelete.setChecked(false);
        final List<String> idList = Arrays.asList(ids.split(","));
        // With a user id the server delete has to succeed before local rows are removed; without
        // one only local rows are removed.
        if (AppUtils.getUserId().length() > 0) {
            final KProgressHUD hud = KProgressHUD.create(this);
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setLabel("正在删除..");
            hud.setCancellable(false);
            hud.setAnimationSpeed(2);
            hud.setDimAmount(0.5f);
            // The progress dialog is shown only while the activity is not finishing, so no window
            // is opened on a closing screen.
            if (!isFinishing()) {
                hud.show();
            }

            Map<String, String> params = new HashMap<>();
            params.put("Uid", AppUtils.getUserId());
            params.put("Cids", ids);
            ApiClient.getInstance().postSigned("https://webapi.learning.example/CourseFavorite/DeleteCourseFavorite", params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    hud.dismiss();
                    // Each id removes the rows whose courseId matches it.
                    for (String id : idList)
                        database.deleteWhereClause("focus_on_msg", "courseId", new String[]{id});
                    loadFocusCourses();
                    // selectedCourses was cleared at the start, so this hands the adapter an empty
                    // selection.
                    courseAdapter.setSelectedItems(selectedCourses);
                    com.hjq.toast.ToastUtils.show("删除成功");
                }

                @Override
                public void onError(String message) {
                    // On failure only the dialog is closed; no local rows are removed.
                    hud.dismiss();
                }
            });
        } else {
            // Without a user id the same local delete and reload run at once.
            for (String id : idList)
                database.deleteWhereClause("focus_on_msg", "courseId", new String[]{id});
            loadFocusCourses();
            courseAdapter.setSelectedItems(selectedCourses);
            com.hjq.toast.ToastUtils.show("删除成功");
        }
    }


    /**
     * ProgressCallback hooks; only onIdle acts, and the rest are empty.
     */
    @Override
    public void onCancel2() {

    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * Applies the same empty-view rule as loadFocusCourses to the current list.
     */
    @Override
    public void onIdle() {
        if (courses.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSize(long size) {

    }

    @Override
    public void onRange(int min, int max) {

    }
}
