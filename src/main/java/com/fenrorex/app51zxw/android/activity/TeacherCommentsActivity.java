/*
 * Shows the courses of the expert whose "Eid" arrives in the launching intent, and opens the
 * comment list of whichever course is tapped. onCreate inflates the layout and calls init, which
 * wires the views and creates the shared courses list and its adapter. It then calls loadCourses,
 * which posts a signed request and appends one UserContactEntity per returned course. Each entity
 * carries the course id, name, cover URL and about text in its name, email, phone and remark
 * fields. CourseAdapter and the item click handler read those same fields back from the shared
 * list.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.UserContactEntity;
import com.fenrorex.app51zxw.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TeacherCommentsActivity extends BaseActivity {

    private ListView courseList;
    private ProgressBar progressBar;

    private CourseAdapter adapter;
    /**
     * Shared by the adapter, the load callback and the click handler; created in init and only
     * appended to by successful loads.
     */
    private ArrayList<UserContactEntity> courses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_comments);
        // init must run first, because the load callback writes to courses and notifies adapter,
        // both of which init creates.
        init();
        loadCourses();
    }

    private void loadCourses() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        // The expert id is passed through from whoever started this screen; a missing extra puts a
        // null value in the map.
        params.put("Eid", getIntent().getStringExtra("Eid"));
        ApiClient.getInstance().postSigned("https://webapi.learnsite.example/Expert/GetExpertCourses", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                JSONArray courseObjects = response.getJSONArray("courses");
                for (int i = 0; i < courseObjects.size(); i++) {
                    JSONObject courseObject = courseObjects.getJSONObject(i);
                    UserContactEntity course = new UserContactEntity();
                    // Field mapping used by getView and the click handler: name = Cid, email =
                    // Name, phone = CourseCover, remark = About.
                    course.setName(courseObject.getString("Cid"));
                    course.setEmail(courseObject.getString("Name"));
                    course.setPhone(courseObject.getString("CourseCover"));
                    course.setRemark(courseObject.getString("About"));
                    courses.add(course);
                }
                // The adapter is notified once, after the whole batch has been appended.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                // On failure only the spinner is hidden, and the list keeps whatever it already
                // held.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    protected void init() {
        progressBar = findViewById(R.id.pb_note);
        courseList = findViewById(R.id.lv_comments);
        ((TextView) findViewById(R.id.iv_top_title)).setText("讲师专区（评论管理）");
        adapter = new CourseAdapter();
        // courses must be non-null before setAdapter, since setting the adapter makes the list
        // call getCount, which reads courses.size().
        courses = new ArrayList<>();
        courseList.setAdapter(adapter);
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition goes through CourseAdapter.getItem, so this is courses.get(i).
                UserContactEntity course = (UserContactEntity)adapterView.getItemAtPosition(i);
                Intent intent = new Intent(TeacherCommentsActivity.this, TeacherCommListActivity.class);
                // "Teacher" is forwarded unchanged from this screen's intent; the course extras
                // come from the id, name and cover fields stored by loadCourses.
                intent.putExtra("Teacher", getIntent().getStringExtra("Teacher"));
                intent.putExtra("courseId", course.getName());
                intent.putExtra("courseName", course.getEmail());
                intent.putExtra("courseTitle", course.getPhone());
                startActivity(intent);
            }
        });
    }

    public class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final CourseViewHolder holder ;
            // A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
            // inflated and its views are cached in a new holder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new CourseViewHolder();
                convertView = LayoutInflater.from(TeacherCommentsActivity.this).inflate(R.layout.view_teacher_course, null);
                holder.name = convertView.findViewById(R.id.tv_name);
                holder.about = convertView.findViewById(R.id.tv_about);
                holder.cover = convertView.findViewById(R.id.iv_course);
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder)convertView.getTag();
            }
            UserContactEntity data = courses.get(position);
            holder.name.setText(data.getEmail());
            holder.about.setText(data.getRemark());
            // The about text is filled in but then hidden, so each row shows only the name and the
            // cover.
            holder.about.setVisibility(View.GONE);
            // The cover URL is loaded by Picasso with a placeholder; calling into on a recycled
            // ImageView replaces any earlier pending load for that view.
            RequestCreator request = Picasso.with(TeacherCommentsActivity.this).load(data.getPhone());
            request.placeholder(R.drawable.icon_default_background);
            request.into(holder.cover);

            return convertView;
        }

        public class CourseViewHolder {
            public TextView name, about;
            public ImageView cover;
        }
    }
}
