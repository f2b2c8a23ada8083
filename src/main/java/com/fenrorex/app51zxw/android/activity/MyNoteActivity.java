/*
 * Shows the signed-in user's courses that have notes as a paged list: each page comes from a
 * signed POST request and is appended to the notes list that the inner adapter reads. init builds
 * the views, then the listeners, then starts the first load, because the listeners and loadNotes
 * use the list view and progress bar that initViews assigns. Reaching the end of the list raises
 * pageIndex and loads the next page; a failed load steps it back. Tapping a row opens
 * NoteListActivity for a result. Result code 333 with hasChange resets to page 1 and reloads.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyNoteActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * Shared with NoteAdapter, which reads it on every call. loadNotes appends to it, and
     * onActivityResult swaps in a new empty list.
     */
    private ArrayList<ItemStatusEntity> notes;
    private NoteAdapter adapter;
    /**
     * 1-based number of the page last requested; it is sent as text, so the first request carries
     * "1".
     */
    private Integer pageIndex = 1;
    private XListView listView;
    private LinearLayout emptyLayout;

    private ProgressBar progressBar;

    protected void init() {
        initViews();
        initListeners();
        loadNotes();
    }

    /**
     * Shows the progress bar before the request; both callbacks hide it again.
     */
    private void loadNotes() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", pageIndex + "");
        ApiClient.getInstance().postSigned("https://api.courses.example/CourseNote/QueryCourseNoteCount", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // A response without success true adds nothing. Any exception while reading
                    // the data ends parsing inside the catch.
                    if (response.getBoolean("success")) {
                        JSONArray classes = response.getJSONObject("data").getJSONArray("Result");
                        // The empty view replaces the list only when the first page has no rows;
                        // an empty later page keeps the rows already shown.
                        if (pageIndex == 1 && classes.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        Integer pageCount = response.getJSONObject("data").getIntValue("PageCount");
                        // Load-more stays on only while pages remain. With PageCount 3, pages 1
                        // and 2 enable it and page 3 turns it off.
                        if (pageCount <= pageIndex) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                        for (int i = 0; i < classes.size(); i++) {
                            JSONObject object = classes.getJSONObject(i);
                            ItemStatusEntity itemStatusEntity = new ItemStatusEntity();
                            // The entity's fields hold other data than their names suggest: id
                            // holds Cid, score the note count, name the cover image URL, code the
                            // course name, and enabled the MiniCourse flag. The adapter and the
                            // row click read them back the same way.
                            itemStatusEntity.setId(object.getIntValue("Cid"));
                            itemStatusEntity.setScore(object.getIntValue("ContainsNum"));
                            itemStatusEntity.setName(object.getString("CourseCover"));
                            itemStatusEntity.setCode(object.getString("CourseName"));
                            itemStatusEntity.setEnabled(object.getBooleanValue("MiniCourse"));
                            notes.add(itemStatusEntity);
                        }
                        // Rows are appended, so each later page shows below the earlier ones.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again; page 1 is never stepped below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                com.hjq.toast.ToastUtils.show(errorMessage);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 333 with hasChange set triggers a reload. The list is replaced rather
        // than cleared, and the adapter sees the new list through the field once notified.
        if (resultCode == 333) {
            if (data.getBooleanExtra("hasChange", false)) {
                // Going back to page 1 lets loadNotes show the empty view again if the reloaded
                // first page has no rows.
                pageIndex = 1;
                notes = new ArrayList<>();
                adapter.notifyDataSetChanged();
                loadNotes();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_note);
        App.getInstance().pushActivity(this);
        init();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the activity through App, then still passes the key to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().finishActivity(MyNoteActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initListeners() {
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInstance().finishActivity(MyNoteActivity.this);
            }
        });
        // Sends all five entity fields to NoteListActivity and launches with request code 888;
        // onActivityResult checks only the result code.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ItemStatusEntity item = (ItemStatusEntity) adapterView.getItemAtPosition(i);
                if (item != null) {
                    Intent intent = new Intent(MyNoteActivity.this, NoteListActivity.class);
                    intent.putExtra("courseId", item.getId());
                    intent.putExtra("courseName", item.getCode());
                    intent.putExtra("noteCount",item.getScore());
                    // courseTitle carries the value stored in name, which loadNotes filled from
                    // CourseCover.
                    intent.putExtra("courseTitle", item.getName());
                    intent.putExtra("mini", item.isEnabled());
                    startActivityForResult(intent, 888);
                }
            }
        });
    }

    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_note);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_note);
        listView = (XListView) findViewById(R.id.lv_my_note);
        TextView title = (TextView) findViewById(R.id.iv_top_title);
        title.setText("我的笔记");
        adapter = new NoteAdapter();
        // The adapter looks notes up through the field on each call, so the list can be created
        // after the adapter.
        notes = new ArrayList<>();
        listView.setAdapter(adapter);
        // Pull-to-refresh stays off, matching the empty onRefresh. Load-more starts off until
        // loadNotes sees more than one page.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The page is raised before loading so loadNotes requests the next one. The footer is
        // stopped after 1500 ms on a fixed timer, whether or not the response has arrived.
        pageIndex++;
        loadNotes();
        // end the load-more state after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                listView.stopLoadMore();
            }
        }, 1500);
    }

    private class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while notes is still null, which is the case before initViews assigns it.
            if (notes != null)
                return notes.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return notes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the course Cid stored in the entity's id.
            return notes.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row is reused only when it carries a holder tag. Otherwise a new row is
            // inflated without a parent, its child views are looked up once, and the holder is
            // stored as its tag.
            if (view != null && view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(MyNoteActivity.this).inflate(R.layout.view_my_note, null);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) view.findViewById(R.id.iv_course_img);
                holder.titleText = (TextView) view.findViewById(R.id.tv_course_title);
                holder.noteNumText = (TextView) view.findViewById(R.id.tv_note_num);
                holder.typeText = (TextView) view.findViewById(R.id.tv_type);
                holder.miniText = (TextView) view.findViewById(R.id.tv_course_mini);
                view.setTag(holder);
            }
            ItemStatusEntity item = notes.get(i);

            // Picasso shows the default background while the cover URL from name loads, and also
            // if that load fails.
            RequestCreator request = Picasso.with(MyNoteActivity.this).load(item.getName());
            request.placeholder(R.drawable.icon_default_background);
            request.error(R.drawable.icon_default_background);
            request.into(holder.coverImage);

            holder.titleText.setText(item.getCode());
            // Prefixing "" turns the int note count into text, so setText shows the number instead
            // of treating it as a resource id.
            holder.noteNumText.setText("" + item.getScore());
            holder.typeText.setText("段笔记");
            // The mini label is shown only for courses whose MiniCourse flag was true.
            holder.miniText.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);

            Log.e("note", "__" + item.isEnabled());

            return view;
        }

        public final class ViewHolder {
            public ImageView coverImage;
            public TextView titleText;
            public TextView noteNumText;
            public TextView typeText;
            public TextView miniText;
        }
    }
}
