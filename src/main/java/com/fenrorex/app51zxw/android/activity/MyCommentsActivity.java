/*
 * Lists the signed-in user's courses with their comment counts, one page at a time. loadComments
 * posts the user id and pageIndex to the service, appends each returned row to the comments field
 * and refreshes CommentAdapter, which renders straight from that field. pageIndex is the shared
 * cursor: onLoadMore advances it before loading, onError steps it back, and a change reported by
 * the detail screen resets it to 1 with a fresh list. Pull-to-load stays enabled only while the
 * server reports more pages than pageIndex. Tapping a row opens MyCommentListActivity for that
 * course.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.ItemStatusEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements XListViewListener so the list's pull-to-load gesture reaches onLoadMore; onRefresh
 * has no body because initViews turns pull-to-refresh off.
 */
public class MyCommentsActivity extends BaseActivity implements XListView.XListViewListener{
    private XListView listView;
    private LinearLayout noContentLayout;
    private ProgressBar progressBar;
    /**
     * CommentAdapter reads this field on every call, so replacing the list, as onActivityResult
     * does, takes effect without giving the adapter a new reference.
     */
    private ArrayList<ItemStatusEntity> comments ;
    private CommentAdapter adapter ;
    /**
     * The page number is 1-based; the comparisons with int literals unbox it.
     */
    private Integer pageIndex=1;

    /**
     * Appends the rows of page pageIndex and never clears the list, so a restart from page 1 needs
     * a new list first.
     */
    private void loadComments(){
        progressBar.setVisibility(View.VISIBLE);
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex",pageIndex);
        ApiClient.getInstance().postSigned("https://webapi.51zxw.net/Remark/UserRemarkCount",params,new ApiClient.ResultCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                try{
                    // A missing key or a type mismatch from here down lands in the empty catch, so
                    // the list keeps the rows it already had.
                    JSONArray array = jsonObject.getJSONObject("data").getJSONArray("Result");
                    // The empty-state layout replaces the list only when the first page is empty;
                    // an empty later page leaves the loaded rows showing.
                    if(pageIndex==1&&array.size()==0){
                        listView.setVisibility(View.GONE);
                        noContentLayout.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        noContentLayout.setVisibility(View.GONE);
                    }

                    int pageCount = jsonObject.getJSONObject("data").getInteger("PageCount");

                    // With PageCount 3, pageIndex 3 turns pull-to-load off, while pageIndex 2
                    // keeps it on for one more page.
                    if(pageCount<=pageIndex){
                        listView.setPullLoadEnable(false);
                    }else{
                        listView.setPullLoadEnable(true);
                    }

                    for (int i = 0; i < array.size(); i++) {
                        JSONObject member = array.getJSONObject(i);
                        ItemStatusEntity entity = new ItemStatusEntity() ;
                        entity.setId(member.getInteger("Cid"));
                        entity.setScore(member.getInteger("RemarkCount"));
                        // The entity fields carry course data: name holds CourseCover, which
                        // getView passes to Picasso, code holds CourseName, score holds
                        // RemarkCount and enabled holds MiniCourse.
                        entity.setName(member.getString("CourseCover"));
                        entity.setCode(member.getString("CourseName"));
                        entity.setEnabled(member.getBooleanValue("MiniCourse"));
                        comments.add(entity);
                    }

                    adapter.notifyDataSetChanged();
                }catch(Exception e){

                }
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                // Undoes the increment from onLoadMore, so the next pull asks for the same page
                // again; page 1 is never lowered.
                if(pageIndex>1){
                    pageIndex--;
                }
            }
        });
    }



    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The counter is advanced before the request, so loadComments asks for the next page.
        pageIndex++;
        loadComments();
        // The footer's loading state ends after a fixed 1.5 seconds, whether or not the response
        // has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
            }
        }, 1500);
    }

    /**
     * Views must exist before listeners attach to listView, and the first load comes last because
     * its callback touches the views and the adapter.
     */
    protected void init() {
        initViews();
        initListeners();
        loadComments();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 333 with hasChange set to true triggers a full reload from page 1.
        if(resultCode==333){
            Boolean hasChange= data.getBooleanExtra("hasChange",false);
            if(hasChange){
                pageIndex=1;
                // Swapping in an empty list before notifying clears the rows on screen while the
                // reload is in flight.
                comments = new ArrayList<ItemStatusEntity>() ;
                adapter.notifyDataSetChanged();
                loadComments();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);
        // Registers with App so that App.finishActivity can close this screen from the back button
        // and the Back key.
        App.getInstance().pushActivity(this);
        init();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity only for the Back key.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            App.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initListeners() {
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInstance().finishActivity(MyCommentsActivity.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ItemStatusEntity entity =(ItemStatusEntity) adapterView.getItemAtPosition(i);
                // Rows that have no entity or no course id are ignored.
                if(entity!=null&&entity.getId()!=null){

                    Intent intent = new Intent(MyCommentsActivity.this,MyCommentListActivity.class);
                    // The course id goes as a string, courseName receives the course name from
                    // code, and courseTitle receives the cover value stored in name; request code
                    // 888 marks the launch.
                    intent.putExtra("courseId",entity.getId().toString());
                    intent.putExtra("courseName",entity.getCode());
                    intent.putExtra("noteCount",entity.getScore());
                    intent.putExtra("courseTitle",entity.getName());
                    intent.putExtra("mini",entity.isEnabled());
                    startActivityForResult(intent, 888);
                }
            }
        });
    }

    protected void initViews() {

        progressBar = (ProgressBar) findViewById(R.id.pb_note);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_comments_no_content_templet);
        listView = (XListView) findViewById(R.id.lv_my_comments);

        TextView titleView  = (TextView) findViewById(R.id.iv_top_title);
        titleView.setText("我的评论");

        adapter= new CommentAdapter();
        // The list is created before any load. The adapter was created first, which works because
        // it reads the field only when the list asks for rows.
        comments = new ArrayList<ItemStatusEntity>() ;
        listView.setAdapter(adapter);
        // Pull-to-load starts disabled; the first response turns it on if PageCount exceeds 1.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
    }

    private class CommentAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reports 0 rows if the field is ever null, so the list draws nothing.
            if(comments!=null){
                return comments.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return comments.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the course id (Cid) as the row id.
            return comments.get(i).getId().intValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            //为每一项加载布局

            ViewHolder holder = null;
            // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh
            // row is inflated.
            if (convertView == null || convertView.getTag() == null ) {
                convertView = LayoutInflater.from(MyCommentsActivity.this).inflate(R.layout.view_my_note,null); // 生成convertView
                holder = new ViewHolder();
                holder.courseImage = (ImageView) convertView.findViewById(R.id.iv_course_img);
                holder.courseTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
                holder.noteCount = (TextView) convertView.findViewById(R.id.tv_note_num);
                holder.typeLabel = (TextView) convertView.findViewById(R.id.tv_type);
                holder.miniTag = (TextView) convertView.findViewById(R.id.tv_course_mini);
                convertView.setTag(holder);
            } else {
                // 从ConvertView获取
                holder = (ViewHolder) convertView.getTag();
            }

            ItemStatusEntity model = comments.get(position);

            //数据空排除
            if (model == null) {
                return convertView;
            }
            //加载和填充数据
            RequestCreator requestBuilder = Picasso.with(MyCommentsActivity.this).load(model.getName());
            requestBuilder.placeholder(R.drawable.icon_default_background);
            requestBuilder.error(R.drawable.icon_default_background);
            requestBuilder.into(holder.courseImage);

            holder.courseTitle.setText(model.getCode());
            // Appending "" turns the count into a String, so setText shows the digits rather than
            // treating a number as a resource id.
            holder.noteCount.setText(model.getScore()+"");
            holder.typeLabel.setText("条评论");
            // Visibility is set in both directions because recycled rows keep whatever the
            // previous course left.
            holder.miniTag.setVisibility(model.isEnabled()?View.VISIBLE:View.GONE);

            return convertView;
        }

        //内部类（避免重复使用findviewbyid）

        public final class ViewHolder {

            public ImageView courseImage;
            public TextView courseTitle;
            public TextView noteCount;
            public TextView typeLabel;
            public TextView miniTag;
        }
    }
}
