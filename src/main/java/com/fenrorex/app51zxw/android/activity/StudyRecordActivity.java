/*
 * Shows the user's learning-progress records from the local SQLite table and keeps that table in
 * step with the server. When a user is logged in, onCreate calls uploadLocalRecords, which posts
 * the unsynced rows (type 0) and then always calls syncFromServer. syncFromServer merges the
 * server list into the table and ends in loadLocalRecords, which refills records and redraws the
 * adapter. A login broadcast, pull-to-refresh and onResume start the same chain at different
 * points. Delete mode lets the user pick rows, which are removed locally and, when logged in, on
 * the server. Pressing back twice within two seconds exits the app.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.download.ProcessExitHandler;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.VoidCallback;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DateUtils;
import com.fenrorex.app51zxw.util.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StudyRecordActivity extends BaseActivity implements XListView.XListViewListener{

    /**
     * Backing list for StudyRecordAdapter; loadLocalRecords and deleteRecords change it and then
     * call notifyDataSetChanged.
     */
    private ArrayList<ArticleEntity> records;
    /**
     * Filled by the row check boxes and the select-all box; deleteRecords reads it and empties it.
     */
    private ArrayList<ArticleEntity> selectedRecords;// 选择的list

    private SqliteStore recordDbHelper;
    /**
     * learningtype in this table is 0 for unsynced, 1 for an offline video and 2 for synced, and
     * every sync step switches on it.
     */
    private String tableName = "learning_progress";

    // 退出程序时通知下载模块
    private VoidCallback downloadController;

    private XListView listView;
    private ImageButton deleteModeButton;
    private TextView deleteButton;
    private BaseAdapter adapter;
    /**
     * Read by getView to show or hide each row's check box, so notifyDataSetChanged must follow
     * each change.
     */
    private boolean inDeleteMode = false;// 删除模式

    private LinearLayout deleteLayout;
    private CheckBox selectAllCheckBox;
    private LinearLayout emptyView;

    // 按返回键提示
    private boolean hasPressedBack = false;
    /**
     * Down time of the back press that last showed the exit prompt, compared against the next
     * press in onKeyDown.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);

        // init must run before any load, because it creates records, the adapter and the opened
        // database helper that the loads use.
        App.getInstance().pushActivity(this);
        init();
        // With an empty user id, syncFromServer skips the network and just calls loadLocalRecords.
        if(AppUtils.getUserId().equals("")){
            // 未登录时只加载本地数据
            syncFromServer();
        }else{
            // 先上传至服务端，再同步数据
            uploadLocalRecords();
        }

        // 注册广播接收者，登录成功后再上传
        IntentFilter loginResultFilter = new IntentFilter("login_success");
        // Registered here and unregistered in onDestroy; the two must stay paired or Android
        // reports a leaked receiver.
        registerReceiver(loginReceiver,loginResultFilter);


    }

    /**
     * 接收广播
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        // Runs the full upload-then-sync chain, so records made before login get sent under the
        // new user id.
        @Override
        public void onReceive(Context context, Intent intent) {

            // 登录成功后上传本地数据
            uploadLocalRecords();

        }
    };

    /**
     * 从服务端同步数据至本地
     */
    private void syncFromServer(){

        // Not logged in means no server query, and the same local reload runs as on error.
        if(!AppUtils.getUserId().equals("")){
            Map<String, String> map = new HashMap<>();
            map.put("Uid",AppUtils.getUserId());
            ApiClient.getInstance().postSigned("https://webapi.learning.example/LearnRecord/QueryUserAllLearnRecord", map, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    // 从服务端取数据
                    JSONArray jsonArray = json.getJSONArray("learnRecordList");
                    // VideoTimePoint comes back in seconds as a float and is stored in
                    // milliseconds: 12.5 becomes 12500, the reverse of the division in
                    // uploadLocalRecords.
                    ArrayList<ArticleEntity> serverEntities = new ArrayList<>();
                    // Reset for each outer record below; it records whether any record on the
                    // other side has the same video title.
                    Boolean isHave = false;
                    for(int i=0;i<jsonArray.size();i++){
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        ArticleEntity entity = new ArticleEntity();
                        entity.setAuthor(jsonObject.getString("Vid"));// 视频id
                        entity.setCategory(jsonObject.getString("Cid"));// 课程id
                        entity.setSubtitle(jsonObject.getString("Title"));// 视频标题
                        entity.setTag(jsonObject.getString("ViewTime"));// 学习时间
                        entity.setSource(jsonObject.getString("CourseCover"));// 课程图片
                        entity.skipFlagA(true);
                        entity.setPageCount(2);// 学习类型，2 已同步
                        entity.setLevel((int)(jsonObject.getFloatValue("VideoTimePoint")*1000));
                        serverEntities.add(entity);
                    }

                    // 本地已同步的
                    ArrayList<ArticleEntity> likeEntities = new ArrayList<>();
                    // 本地已同步和未同步的
                    ArrayList<ArticleEntity> allEntities = new ArrayList<>();
                    // 从本地数据库取数据
                    Cursor cursor = recordDbHelper.queryAll(tableName);
                    // Offline-video rows (type 1) go into neither list, so the merge never touches
                    // them.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ArticleEntity entity = new ArticleEntity();
                            entity.setAuthor(cursor.getString(cursor.getColumnIndex("itemId")));// 视频id
                            entity.setCategory(cursor.getString(cursor.getColumnIndex("courseId")));// 课程id
                            entity.setSubtitle(cursor.getString(cursor.getColumnIndex("itemTitle")));// 视频标题
                            entity.setDescription(cursor.getString(cursor.getColumnIndex("courseName")));// 课程名称
                            entity.setTag(cursor.getString(cursor.getColumnIndex("itemTime")));// 学习时间
                            entity.setSource(cursor.getString(cursor.getColumnIndex("courseCover")));// 课程图片
                            entity.skipFlagA(true);
                            entity.setPageCount(cursor.getInt(cursor.getColumnIndex("learningtype")));// 学习类型，0 未同步，1 离线视频，2 已同步
                            entity.setLevel(cursor.getInt(cursor.getColumnIndex("videoPosition")));// 播放位置
                            if(entity.getPageCount() == 2) {
                                likeEntities.add(entity);
                                allEntities.add(entity);
                            } else if(entity.getPageCount() == 0){
                                allEntities.add(entity);
                            }
                        }
                    }
                    cursor.close();

                    // 本地已同步的记录与服务端比较
                    for(ArticleEntity likeEntity : likeEntities) {
                        isHave = false;
                        for (ArticleEntity serverEntity : serverEntities) {
                            if (serverEntity.getSubtitle().equals(likeEntity.getSubtitle())) {
                                // 判断时间
                                isHave = true;

                                // 补充秒
                                String localTime = likeEntity.getTag();
                                // Values shorter than 19 characters get ":00" appended, so a
                                // minute-precision time gains a seconds field before the parser
                                // sees it.
                                if(localTime.length()<19){
                                    localTime = localTime + ":00";
                                }

                                // 判断服务端和本地数据时间
                                try {
                                    Date likeDate = DateUtils.dateFormat.parse(localTime);
                                    Date serverDate = DateUtils.dateFormat.parse(serverEntity.getTag());
                                    long serverLong = serverDate.getTime();
                                    long localLong = likeDate.getTime();
                                    // 如果服务端时间较大，按服务端的
                                    if (serverLong > localLong) {
                                        // 更新本地数据库,即先删除再保存
                                        recordDbHelper.deleteWhereClause(tableName, "courseId=? and learningtype", new String[]{serverEntity.getCategory(), String.valueOf(2)});
                                        ContentValues values = new ContentValues();
                                        values.put("itemId",serverEntity.getAuthor());
                                        values.put("courseId", serverEntity.getCategory());
                                        values.put("itemTitle", serverEntity.getSubtitle2());
                                        values.put("itemTime", serverEntity.getTag());
                                        values.put("courseCover", serverEntity.getSource());
                                        values.put("videoPosition", serverEntity.getLevel());
                                        values.put("learningtype", 2);
                                        recordDbHelper.insert2(tableName,"1", values);
                                    }
                                } catch (ParseException e) {
                                    // An unparsable time leaves that local row unchanged and the
                                    // loop goes on.
                                    e.printStackTrace();
                                }

                            }
                        }
                        // A synced row whose title the server no longer returns counts as deleted
                        // remotely and is removed with the rest of its course's synced rows.
                        if (!isHave) {
                            // 服务端已没有，删除本地记录
                            recordDbHelper.deleteWhereClause(tableName, "courseId=? and learningtype", new String[]{likeEntity.getCategory(), String.valueOf(2)});
                        }
                    }

                    // 服务端有本地没有的
                    for(ArticleEntity serverEntity : serverEntities) {
                        isHave = false;
                        // Compared against synced and unsynced local rows, so an unsynced local
                        // record with the same title keeps the server copy from being inserted
                        // over it.
                        for (ArticleEntity likeEntity : allEntities) {
                            if (likeEntity.getSubtitle().equals(serverEntity.getSubtitle())) {
                                isHave = true;
                            }
                        }
                        if (!isHave) {
                            // 以服务端为准,即先删再存
                            recordDbHelper.deleteWhereClause(tableName, "courseId=? and learningtype", new String[]{serverEntity.getCategory(), String.valueOf(2)});
                            ContentValues values = new ContentValues();
                            values.put("itemId",serverEntity.getAuthor());
                            values.put("courseId", serverEntity.getCategory());
                            values.put("itemTitle", serverEntity.getSubtitle2());
                            values.put("itemTime", serverEntity.getTag());
                            values.put("courseCover", serverEntity.getSource());
                            values.put("videoPosition", serverEntity.getLevel());
                            values.put("learningtype", 2);
                            recordDbHelper.insert2(tableName,"1", values);
                        }
                    }

                    // 重新加载本地数据
                    loadLocalRecords();
                }

                @Override
                public void onError(String error) {
                    // A failed query still shows whatever the local table holds.
                    loadLocalRecords();
                }
            });
        }else{
            loadLocalRecords();
        }
    }

    /**
     * 加载本地数据
     */
    private void loadLocalRecords(){

        // Cleared before the query so rows from a previous load never stay behind.
        records.clear();
        // 按学习时间降序
        Cursor cursor = recordDbHelper.querySortedOne(tableName, "itemTime", "DESC");
        if(cursor.getCount()>0){
            while (cursor.moveToNext()) {
                ArticleEntity entity = new ArticleEntity();
                entity.setAuthor(cursor.getString(cursor.getColumnIndex("itemId")));// 视频id
                entity.setCategory(cursor.getString(cursor.getColumnIndex("courseId")));// 课程id
                entity.setSubtitle(cursor.getString(cursor.getColumnIndex("itemTitle")));// 视频标题
                entity.setDescription(cursor.getString(cursor.getColumnIndex("courseName")));// 课程名称
                entity.setTag(cursor.getString(cursor.getColumnIndex("itemTime")));// 学习时间
                entity.skipFlagA(true);
                entity.setPageCount(cursor.getInt(cursor.getColumnIndex("learningtype")));// 学习类型，0 未同步，1 离线视频，2 已同步
                entity.setLevel(cursor.getInt(cursor.getColumnIndex("videoPosition")));// 播放位置
                entity.setSource(cursor.getString(cursor.getColumnIndex("courseCover")));// 课程图片
                records.add(entity);
            }
        }
        cursor.close();
        adapter.notifyDataSetChanged();


        // Exactly one of the empty view and the list is shown; deleteRecords repeats this switch
        // after removing rows.
        if(records.size()>0){
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 上传本地数据<br>
     * */
    private void uploadLocalRecords() {

        ArrayList<ArticleEntity> entities = new ArrayList<ArticleEntity>();
        Cursor cursor = recordDbHelper.queryAll(tableName);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ArticleEntity entity = new ArticleEntity();
                entity.setAuthor(cursor.getString(cursor.getColumnIndex("itemId")));// 视频id
                entity.setCategory(cursor.getString(cursor.getColumnIndex("courseId")));// 课程id
                entity.setSubtitle(cursor.getString(cursor.getColumnIndex("itemTitle")));// 视频标题
                entity.setDescription(cursor.getString(cursor.getColumnIndex("courseName")));// 课程名称
                entity.setTag(cursor.getString(cursor.getColumnIndex("itemTime")));// 学习时间
                entity.setSource(cursor.getString(cursor.getColumnIndex("courseCover")));// 课程图片
                entity.skipFlagA(true);
                entity.setPageCount(cursor.getInt(cursor.getColumnIndex("learningtype")));// 学习类型，0 未同步
                entity.setLevel(cursor.getInt(cursor.getColumnIndex("videoPosition")));// 继续学习位置
                // Only unsynced rows are sent; an empty list still posts an empty Records array,
                // and the sync that follows happens either way.
                if(entity.getPageCount() == 0){
                    entities.add(entity);
                }
            }
        }
        cursor.close();


        try {
            JSONObject jsonObject = new JSONObject();// 单个
            JSONArray jsonArray = new JSONArray();
            for(ArticleEntity entity : entities) {
                JSONObject object = new JSONObject();// 单个循环
                object.put("Cid", entity.getCategory());// 课程id,String
                object.put("Vid", entity.getAuthor());// 视频id,String
                object.put("Title", entity.getSubtitle2());// 视频标题,String
                // Milliseconds are turned into seconds for the server: 90500 becomes 90.5f.
                object.put("VideoTimePoint", entity.getLevel()/(float)1000);// 继续学习播放位置,float
                object.put("ViewTime", entity.getTag());// 观看最新时间,String
                jsonArray.add(object);
            }

            // 批量
            jsonObject.put("Records",jsonArray);
            jsonObject.put("Uid",AppUtils.getUserId());
            // A final copy so the response callback can mark exactly the rows that were sent.
            final ArrayList<ArticleEntity> recordsParam = entities;
            // 转为字符串
            String jsonParams = jsonObject.toString();
            Log.e("jsonObject", jsonParams);
            RequestBody requestJsonBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonParams);

            Request request = new Request.Builder()
                    .url("https://webapi.learning.example/LearnRecord/BatchAddOrUpdateUserLearnRecord")
                    .post(requestJsonBody)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerRoute()).build();
            // new call
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure still moves on to the sync step, so the list is always
                    // reloaded.
                    syncFromServer();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String returnString = response.body().string();
                        JSONObject json = JSON.parseObject(returnString);
                        // Rows are marked synced only when the server reports success; a missing
                        // body or flag ends in the empty catch below and leaves them as type 0.
                        boolean isSuccess = json.getBoolean("success");
                        if(isSuccess){
                            for(ArticleEntity entity:recordsParam){
                                ContentValues values = new ContentValues();
                                values.put("learningtype", 2);
                                // 更新为已同步
                                recordDbHelper.updateWhere(tableName, values, "courseId=? and learningtype", new String[]{entity.getCategory(),String.valueOf(0)});
                            }
                        }
                    } catch (Exception e) {
                    }
                    // 上传后，拉取服务端数据
                    syncFromServer();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void init(){
        // Told about exit in onKeyDown so the download module can stop with the process.
        downloadController = new ProcessExitHandler(this);

        // 在此添加搜索跳转
        findViewById(R.id.ib_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转至搜索界面
                Intent intent = new Intent(StudyRecordActivity.this, NewSearchActivity.class);
                startActivity(intent);
            }
        });

        emptyView = (LinearLayout) findViewById(R.id.ll_local_no_content_templet);

        records = new ArrayList<ArticleEntity>();
        selectedRecords = new ArrayList<ArticleEntity>();
        listView = (XListView)findViewById(R.id.lv_content);
        adapter = new StudyRecordAdapter();
        // getCount returns 0 while records is null, but records is already set here, so the list
        // starts empty and not unset.
        listView.setAdapter(adapter);
        // 开启下拉刷新，关闭加载更多
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // 设置监听器
        listView.setXListViewListener(this);

        recordDbHelper = new SqliteStore(this);
        // Opened before the first query; loadLocalRecords and the sync methods assume it is open.
        recordDbHelper.open();

        // 点击跳转至播放界面
        listView.setOnItemClickListener(new XListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 跳转播放前关闭已打开的视频界面
                App.getInstance().finishVideoMiniActivity();
                App.getInstance().finishVideoActivity();

                ArticleEntity entity = (ArticleEntity)parent.getItemAtPosition(position);
                // 判断是否是离线视频
                if(entity.getPageCount() == 1){// 离线视频
                    Intent intent = new Intent(StudyRecordActivity.this, OfflineVideoPlaybackActivity.class);
                    intent.putExtra("courseTitle",entity.getDescription());
                    intent.putExtra("videoTitle",entity.getSubtitle2());
                    intent.putExtra("videoPosition",entity.getLevel());
                    StudyRecordActivity.this.startActivity(intent);
                }else{// 在线视频
                    Intent intent = new Intent(StudyRecordActivity.this, VideoActivity.class);
                    intent.putExtra("courseId",entity.getCategory());
                    intent.putExtra("itemId",entity.getAuthor());
                    StudyRecordActivity.this.startActivity(intent);
                }

            }
        });

        // 删除布局
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        // 切换删除模式
        deleteModeButton = (ImageButton)findViewById(R.id.ib_top_delete);
        deleteModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom delete bar and each row's check box follow this flag;
                // notifyDataSetChanged redraws the rows so their check boxes appear or hide.
                inDeleteMode = !inDeleteMode;
                if(inDeleteMode){
                    deleteModeButton.setImageResource(R.drawable.tong2);
                    deleteLayout.setVisibility(View.VISIBLE);
                }else{
                    deleteModeButton.setImageResource(R.drawable.tong1);
                    deleteLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // 选择全部
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_delete);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box selects every loaded record, and unchecking it clears the whole
                // selection, because the list is always emptied first.
                selectedRecords.clear();
                if(selectAllCheckBox.isChecked()){
                    selectedRecords.addAll(records);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // 删除记录
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deleteRecord = "";
                for(ArticleEntity entity : selectedRecords){
                    // Selected courses "12" and "34" give "12,34,", which the trim below turns
                    // into "12,34"; with nothing selected the string stays empty and a toast asks
                    // for a choice.
                    deleteRecord = deleteRecord + entity.getCategory()+",";
                }
                if(deleteRecord.length()>0){
                    // 去掉末尾逗号
                    deleteRecord = deleteRecord.substring(0,deleteRecord.length()-1);
                    Log.e("deleteRecord",deleteRecord);
                    deleteRecords(deleteRecord);
                }else{
                    ToastUtils.show(StudyRecordActivity.this,"请选择删除的记录",2000);
                }
            }
        });

    }

    /**
     * 删除学习记录
     * @param deleteRecord 逗号分隔的课程id
     */
    private void deleteRecords(String deleteRecord) {

        // 先删除本地记录
        List<String> list = Arrays.asList(deleteRecord.split(","));
        // Each id removes the first remaining record with that course id, so an id listed twice
        // removes two records of that course in turn.
        for(String str : list){
            int removePosition = -1;
            for(int i=0;i<records.size();i++){
                ArticleEntity entity = records.get(i);
                if(entity.getCategory().equals(str)){
                    removePosition = i;
                    // The row is deleted by course and by this record's own type, so an offline
                    // row and a synced row of one course are removed separately.
                    recordDbHelper.deleteWhereClause(tableName, "courseId=? and learningtype", new String[]{entity.getCategory(),String.valueOf(entity.getPageCount())});
                    break;
                }
            }
            if(removePosition >= 0) {
                // 先删除本地记录
                records.remove(removePosition);
            }
        }

        // 清除选中的
        selectedRecords.clear();
        // The selection and the select-all box are reset so the next delete starts from nothing
        // selected.
        selectAllCheckBox.setChecked(false);
        adapter.notifyDataSetChanged();

        if(records.size()>0){
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // 如果删除的数据没有了，自动退出删除模式
            deleteModeButton.performClick();
        }

        // 不是登录状态不用删除服务端
        if(AppUtils.getUserId().equals("")){
            // Logged-out deletions stay local only.
            return;
        }

        // 服务端删除数据
        Map<String,String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("Cids",deleteRecord);

        // The result is ignored in both callbacks, so a failed server delete does not bring the
        // rows back here; a later sync may restore them if the server still holds them.
        ApiClient.getInstance().postSigned("https://webapi.learning.example/LearnRecord/BatchDeleteUserLearnRecord",map,new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onError(String message) {
            }
        });


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(loginReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // hasPressedBack is never reset, so after the first prompt each later press is judged by
        // the two-second window alone.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(!hasPressedBack){
                // 第一次按返回键，提示再按一次
                com.hjq.toast.ToastUtils.show("再按一次返回键回到桌面");
                lastBackPressTime = event.getDownTime();
                hasPressedBack = true;
                return true;
            }
            else{
                // Example: the prompt at 1000 ms and a press at 2500 ms differ by 1500, so the app
                // exits; a press at 3500 ms differs by 2500, so the prompt shows again and the
                // timer restarts.
                if (event.getDownTime() - lastBackPressTime > 2 * 1000) {
                    // 超过2秒再按，再次提示
                    ToastUtils.show(this,"再按一次返回键回到桌面",0);
                    lastBackPressTime = event.getDownTime();
                    return true;
                }
                else{// 2秒内点击第二次，退出

                    // 未选择保持登录时，删除用户设置
                    SqliteStore storeHelper = new SqliteStore(this.getApplicationContext());
                    storeHelper.open();
                    Cursor cursor = storeHelper.queryAll("user_set");
                    // Only the first row of user_set is read; if its keep-login flag is 0, that
                    // user's settings are deleted so the next start needs a new login.
                    if(cursor.getCount()>0){
                        cursor.moveToNext();
                        int userId = cursor.getInt(cursor.getColumnIndex("userId"));// 用户id
                        int isKeep = cursor.getInt(cursor.getColumnIndex("checkBox"));// 是否保持登录
                        if(isKeep==0){
                            storeHelper.deleteWhereClause("user_set", "userId", new String[]{String.valueOf(userId)});
                        }
                    }
                    cursor.close();
                    storeHelper.close();

                    App.getInstance().exitApp();
                    // 退出程序的同时，告诉下载服务
                    downloadController.onComplete();

                }
            }
        }
        // Reached for other keys and after the exit path; both prompt paths return true first,
        // which consumes the press.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新加载本地数据
        loadLocalRecords();
    }

    /**
     * 数据展示适配器
     */
    private class StudyRecordAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if(records!=null){
                return records.size();
            }
            // Covers calls made before init has created the list.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing may rely on item ids to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a holder tag is inflated again, not reused.
            if(convertView==null||convertView.getTag()==null){
                convertView = LayoutInflater.from(StudyRecordActivity.this).inflate(R.layout.view_study_record,null);
                holder = new ViewHolder();
                holder.courseImage = (ImageView) convertView.findViewById(R.id.iv_course_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_record);
                holder.offlineLabel = (TextView) convertView.findViewById(R.id.tv_is_offline_video);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            if(inDeleteMode){
                holder.selectCheckBox.setVisibility(View.VISIBLE);
            }else{
                holder.selectCheckBox.setVisibility(View.GONE);
            }

            // 每条数据
            final ArticleEntity record = records.get(position);

            // 有网络时加载图片
            if(AppUtils.getNetworkType((Context) StudyRecordActivity.this)> 0){
                int placeHolder = R.drawable.icon_default_background;
                // 默认加载图片
                RequestCreator requestBuilder = Picasso.with(StudyRecordActivity.this).load(record.getSource());
                requestBuilder.placeholder(placeHolder);
                requestBuilder.error(placeHolder);
                requestBuilder.into(holder.courseImage);
            }else{
                Picasso.with(StudyRecordActivity.this).cancelRequest(holder.courseImage);
                holder.courseImage.setImageResource(R.drawable.icon_default_background);
            }

            // 离线视频显示标记
            if(record.getPageCount()==1){
                holder.offlineLabel.setVisibility(View.VISIBLE);
            }else{
                holder.offlineLabel.setVisibility(View.GONE);
            }

            holder.timeView.setText(record.getTag());
            holder.titleView.setText(record.getSubtitle2());
            // A recycled row keeps its old check state, so it is reset and then checked again if
            // any selected record has the same title and type.
            holder.selectCheckBox.setChecked(false);
            // 判断是否为选中状态
            for(ArticleEntity articleEntity:selectedRecords){
                if(record.getSubtitle().equals(articleEntity.getSubtitle())&&record.getPageCount()==articleEntity.getPageCount()){
                    holder.selectCheckBox.setChecked(true);
                }
            }
            final ViewHolder viewHolder = holder;
            // The listener is set again on every bind so it refers to this position's record and
            // not to the row's previous one.
            holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewHolder.selectCheckBox.isChecked()){
                        selectedRecords.add(record);
                    }else{
                        selectedRecords.remove(record);
                        // Removing any single record also clears select-all, because not every
                        // record is selected any more.
                        selectAllCheckBox.setChecked(false);
                    }
                }
            });


            return convertView;
        }

        public final class ViewHolder{
            public ImageView courseImage;
            public TextView titleView;
            public TextView timeView;
            public CheckBox selectCheckBox;
            public TextView offlineLabel;
        }
    }

    /**
     * Pull-to-refresh runs only the download-and-merge step and does not upload unsynced rows
     * first.
     */
    @Override
    public void onRefresh() {
        // 拉取服务端数据
        syncFromServer();
        // The sync is asynchronous, so the refresh indicator stops right away, not when the new
        // data arrives.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }
}
