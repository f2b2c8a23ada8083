/*
 * Shows a teacher's profile page: header fields come from the launching Intent, and two lists are
 * filled from two signed network requests. onCreate binds the views, then init reads the extras,
 * builds the pages and starts loading. Both pages sit in a two-page ViewPager. Each has its own
 * BaseAdapter that reads one of the activity's lists. The two tab labels and the pager keep the
 * tab state in step both ways: a tab click moves the pager, and a swipe restyles the tabs. Tapping
 * a row opens a video screen for a course, or a web page for a class.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.library.YLCircleImageView;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.LocationEntity;
import com.fenrorex.app51zxw.android.entity.UserContactEntity;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.fenrorex.app51zxw.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.codeboy.android.aligntextview.CBAlignTextView;

/**
 * ButterKnife fills the annotated view fields during onCreate, so none of them may be touched
 * before ButterKnife.bind has run.
 */
public class TeacherActivity extends BaseActivity {

    @BindView(R.id.iv_teacher_head)
    CircleImageView ivTeacherHead;

    @BindView(R.id.tv_teacher_name)
    TextView tvTeacherName;

    @BindView(R.id.tv_teacher_tag)
    TextView tvTag;

    @BindView(R.id.tv_teacher_about)
    CBAlignTextView tvAbout;

    @BindView(R.id.tv_teacher_course)
    TextView tvTeacherCourse;

    @BindView(R.id.tv_teacher_train)
    TextView tvTeacherTrain;

    @BindView(R.id.vPager)
    ViewPager viewPager;

    @BindView(R.id.rl_teacher_info)
    RelativeLayout rlRoot;

    /**
     * Course page view
     */
    private View courseView;

    /**
     * Train page view
     */
    private View trainView;

    /**
     * 课程列表
     */
    private ListView courseListView;

    /**
     * 进修课程列表
     */
    private ListView trainListView;

    /**
     * Read once from the Intent in init and used by loadTeacherData as the request parameter; null
     * when the extra is absent.
     */
    private String teacherId;

    /**
     * Image address for the header, handed to Picasso in initViews.
     */
    private String teacherImg;

    private String teacherName;

    /**
     * Shown in tvTag only when it is non-null and not blank.
     */
    private String teacherTag;

    /**
     * Handed to tvAbout only after that view's first layout with a positive width.
     */
    private String teacherAbout;

    /**
     * 课程列表
     */
    private List<UserContactEntity> courses;

    /**
     * 进修列表
     */
    private List<LocationEntity> netClasses;

    private CourseAdapter courseAdapter;

    private TrainAdapter trainAdapter;

    /**
     * True while the second page is the current one; set by tab clicks and by page changes, and
     * read by updateTabStyle.
     */
    private boolean trainSelected;

    /**
     * Back finishes the activity but the event still goes on to the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) this.finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every return to the screen, so the network check and the theme colours are applied
     * again after each pause, not only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.getNetworkType((Context) this) == 0) com.hjq.toast.ToastUtils.show("网络连接断开");

        // In the dark theme the header background is cleared; otherwise the top_bg drawable is
        // restored.
        if (ThemeUtils.isDarkTheme(this)) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white_dark));
            rlRoot.setBackground(null);
        } else {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yellow_state_bar));
            rlRoot.setBackground(getResources().getDrawable(R.drawable.top_bg));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        ButterKnife.bind(this);
        init();
    }

    /**
     * The order matters: the lists must exist before initViews creates the adapters that read
     * them. The extras must be read before initViews uses them. initViews must run before
     * loadTeacherData, which touches courseView and trainListView.
     */
    protected void init() {
        App.getInstance().pushActivity(this);
        courses = new ArrayList<>();
        netClasses = new ArrayList<>();

        Intent intent = getIntent();
        teacherId = intent.getStringExtra("teacherId");
        teacherTag = intent.getStringExtra("teacherTag");
        teacherImg = intent.getStringExtra("teacherImg");
        teacherName = intent.getStringExtra("teacherName");
        teacherAbout = intent.getStringExtra("teacherAbout");

        initViews();
        loadTeacherData();
    }

    /**
     * Gives the selected tab the shape_corner_home_btn drawable and the other tab the deselected
     * one, based only on trainSelected.
     */
    private void updateTabStyle() {
        if (!trainSelected) { //课程
            tvTeacherCourse.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn));
            tvTeacherTrain.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn_deselected));
        } else { //进修
            tvTeacherCourse.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn_deselected));
            tvTeacherTrain.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn));
        }
    }

    /**
     * Sends two independent requests with the same Eid parameter; their callbacks may arrive in
     * either order. Results are appended without clearing the lists, so each call adds to whatever
     * the lists already hold.
     */
    private void loadTeacherData() {
        // The course page's progress bar stays visible until the first request either succeeds or
        // fails.
        courseView.findViewById(R.id.pb_tearcher_course).setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("Eid", teacherId);
        ApiClient.getInstance().postSigned("https://webapi.example/Expert/GetExpertCourses", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(final JSONObject object) {
                courseView.findViewById(R.id.pb_tearcher_course).setVisibility(View.GONE);
                JSONArray courses_ = object.getJSONArray("courses");
                for (int i = 0; i < courses_.size(); i++) {
                    JSONObject temp = courses_.getJSONObject(i);
                    UserContactEntity course = new UserContactEntity();
                    // Each course is stored in a UserContactEntity through unrelated setters: Cid
                    // via setName, Name via setEmail, CourseCover via setPhone, About via
                    // setRemark and MiniCourse via setOnline. The adapter and the click listener
                    // read them back with the matching getters.
                    course.setName(temp.getString("Cid"));
                    course.setEmail(temp.getString("Name"));
                    course.setPhone(temp.getString("CourseCover"));
                    course.setRemark(temp.getString("About"));
                    course.setOnline(temp.getBoolean("MiniCourse"));
                    courses.add(course);
                }
                // Tells the list to call CourseAdapter again now that courses has grown.
                courseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(final String msg) {
                // On failure only the spinner is hidden; the course list stays empty.
                courseView.findViewById(R.id.pb_tearcher_course).setVisibility(View.GONE);
            }
        });

        // No spinner is shown for this request, and its error callback changes nothing, so the
        // train page keeps its layout's initial state when the request fails.
        ApiClient.getInstance().postSigned("https://webapi.example/Expert/GetExpertNetClasses", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(final JSONObject object) {
                JSONArray courses = object.getJSONArray("courses");
                // An empty result hides the list and shows the ll_no_train placeholder instead;
                // any entries show the list.
                if (courses.size() > 0) {
                    trainListView.setVisibility(View.VISIBLE);
                    trainView.findViewById(R.id.ll_no_train).setVisibility(View.GONE);
                } else {
                    trainListView.setVisibility(View.GONE);
                    trainView.findViewById(R.id.ll_no_train).setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < courses.size(); i++) {
                    JSONObject temp = courses.getJSONObject(i);
                    LocationEntity course = new LocationEntity();

                    // Class data is stored in a LocationEntity: ClassId via setCity, ClassName via
                    // setProvince, ClassCover via setDistrict, LessonNum via setZipCode,
                    // StudentNum via setLatitude and StartTime via setLongitude. TrainAdapter and
                    // the click listener read them back with the matching getters.
                    course.setCity(temp.getString("ClassId"));
                    course.setProvince(temp.getString("ClassName"));
                    course.noOpSetHouse(temp.getString("TeacherUserName"));
                    course.noOpSetStreet(temp.getString("TeacherRealName"));

                    course.setDistrict(temp.getString("ClassCover"));
                    course.setZipCode(temp.getString("LessonNum"));
                    course.setLatitude(temp.getString("StudentNum"));
                    course.setLongitude(temp.getString("StartTime"));

                    netClasses.add(course);
                }
                trainAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    protected void initViews() {
        // Both pages are inflated without a parent so that the pager adapter can attach and detach
        // them itself.
        courseView = LayoutInflater.from(this).inflate(R.layout.view_teacher_course_list, null);
        trainView = LayoutInflater.from(this).inflate(R.layout.view_teacher_train_list, null);
        courseListView = courseView.findViewById(R.id.lv_course);
        trainListView = trainView.findViewById(R.id.lv_train);

        courseAdapter = new CourseAdapter();
        courseListView.setAdapter(courseAdapter);

        trainAdapter = new TrainAdapter();
        trainListView.setAdapter(trainAdapter);

        List<View> views = new ArrayList<>();
        views.add(courseView);
        views.add(trainView);

        // The pager holds exactly these two prebuilt views. instantiateItem adds the view for the
        // position and returns that same view as its key, which is why isViewFromObject can
        // compare by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position), 0);
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates trainSelected and applies the same drawables that updateTabStyle
                // would, so the tabs match the visible page however it was reached.
                if (position == 0) {
                    trainSelected = false;
                    tvTeacherCourse.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn));
                    tvTeacherTrain.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn_deselected));
                } else if (position == 1) {
                    trainSelected = true;
                    tvTeacherCourse.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn_deselected));
                    tvTeacherTrain.setBackground(getResources().getDrawable(R.drawable.shape_corner_home_btn));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);

        tvTeacherCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the styles are set before the pager moves. When the page actually
                // changes, onPageSelected then sets the same state again.
                trainSelected = false;
                updateTabStyle();
                viewPager.setCurrentItem(0);
            }
        });

        tvTeacherTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trainSelected = true;
                updateTabStyle();
                viewPager.setCurrentItem(1);
            }
        });

        RequestCreator headRequest = Picasso.with(this).load(teacherImg);
        // The personal_center drawable is shown until the image loads, and it stays if the load
        // fails.
        headRequest.placeholder(R.drawable.personal_center);
        headRequest.into(ivTeacherHead);

        tvTeacherName.setText(teacherName);

        if (teacherTag == null || teacherTag.trim().equals("")) {
            tvTag.setVisibility(View.GONE);
        } else {
            // The tag is padded with four spaces on each side; for example, "Java" is shown as "
            // Java    ".
            tvTag.setText("    " + teacherTag + "    ");
        }

        // CBAlignTextView fits its text to its width and re-posts itself until it has one, so the
        // text is given once the first layout has sized the view.
        tvAbout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right > left) {
                    // Removing the listener first makes the text be set once, even though later
                    // layout passes still happen.
                    tvAbout.removeOnLayoutChangeListener(this);
                    tvAbout.post(new Runnable() {
                        @Override
                        public void run() {
                            tvAbout.setText(teacherAbout);
                        }
                    });
                }
            }
        });

        findViewById(R.id.ibn_center_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherActivity.this.finish();
            }
        });

        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because CourseAdapter serves courses in order, the clicked position indexes
                // courses directly.
                UserContactEntity course = courses.get(position);
                // isOnline holds the MiniCourse flag. Mini courses open VideoMiniActivity, and the
                // rest open VideoActivity with isFromTeacher set. In each case App is first asked
                // to finish the other kind of video screen.
                if (course.isOnline()) {
                    App.getInstance().finishVideoActivity();
                    Intent intent = new Intent(TeacherActivity.this, VideoMiniActivity.class);
                    intent.putExtra("courseId", course.getName());
                    TeacherActivity.this.startActivity(intent);
                } else {
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(TeacherActivity.this, VideoActivity.class);
                    intent.putExtra("courseId", courses.get(position).getName());
                    intent.putExtra("isFromTeacher", true);
                    TeacherActivity.this.startActivity(intent);
                }
            }
        });

        trainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeacherActivity.this, WebViewActivity.class);
                // The page address ends with the class id, which was stored through setCity.
                intent.putExtra("webURL", "https://m.example/MobileWeb/NetClassDetails?nid=" + netClasses.get(position).getCity());
                TeacherActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Inner class so that it can read the activity's courses list. getItemId returns 0 for every
     * row, so row ids cannot tell rows apart.
     */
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder viewHolder;
            // A recycled row is reused only when it carries a CourseViewHolder tag; otherwise a
            // new row is inflated and its child views are looked up once and cached in the tag.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new CourseViewHolder();
                convertView = LayoutInflater.from(TeacherActivity.this).inflate(R.layout.view_teacher_course, null);

                viewHolder.courseNameView = convertView.findViewById(R.id.tv_name);
                viewHolder.courseAboutView = convertView.findViewById(R.id.tv_about);
                viewHolder.courseImage = convertView.findViewById(R.id.iv_course);
                viewHolder.miniTagView = convertView.findViewById(R.id.tv_course_mini);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CourseViewHolder) convertView.getTag();
            }
            UserContactEntity temp = courses.get(position);
            viewHolder.courseNameView.setText(temp.getEmail());
            viewHolder.courseAboutView.setText(temp.getRemark());
            RequestCreator request = Picasso.with(TeacherActivity.this).load(temp.getPhone());
            request.placeholder(R.drawable.icon_default_background);
            request.into(viewHolder.courseImage);
            // The mini tag must be set for every row, because a recycled row may still show the
            // previous course's state.
            viewHolder.miniTagView.setVisibility(temp.isOnline() ? View.VISIBLE : View.GONE);
            return convertView;
        }

        public class CourseViewHolder {
            public YLCircleImageView courseImage;
            public TextView courseNameView;
            public TextView courseAboutView;
            public TextView miniTagView;
        }
    }

    /**
     * Mirrors CourseAdapter for netClasses; every row id is likewise 0.
     */
    public class TrainAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return netClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return netClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrainViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new TrainViewHolder();
                convertView = LayoutInflater.from(TeacherActivity.this).inflate(R.layout.view_teacher_train, null);

                viewHolder.classImage = convertView.findViewById(R.id.iv_class);
                viewHolder.classNameView = convertView.findViewById(R.id.tv_class_name);
                viewHolder.lessonNumView = convertView.findViewById(R.id.tv_course_num);
                viewHolder.studentNumView = convertView.findViewById(R.id.tv_student_num);
                viewHolder.startTimeView = convertView.findViewById(R.id.tv_start_time);

                // The image width is the screen width minus 30dp, and the height is 0.41 times
                // that width. For example, on a 1080-pixel screen where dp2px gives 90, the width
                // is 990 and the height is (int)(990 × 0.41) = 405.
                Display currentDisplay = getWindowManager().getDefaultDisplay();
                Point pointSize = new Point();
                currentDisplay.getSize(pointSize);
                int width = (pointSize.x - com.superluo.textbannerlibrary.utils.DisplayUtils.dp2px(TeacherActivity.this, 30.0F));

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, (int) (width * 0.41));
                // Size is applied only when a row is first inflated; recycled rows keep the size
                // they were given then.
                viewHolder.classImage.setLayoutParams(llp);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TrainViewHolder) convertView.getTag();
            }
            LocationEntity temp = netClasses.get(position);
            // Text comes back through the same getters the class fields were stored with: name via
            // getProvince, student count via getLatitude, lesson count via getZipCode and start
            // time via getLongitude.
            viewHolder.classNameView.setText(temp.getProvince());
            viewHolder.studentNumView.setText(temp.getLatitude());
            viewHolder.lessonNumView.setText(temp.getZipCode());
            viewHolder.startTimeView.setText(temp.getLongitude());

            RequestCreator request = Picasso.with(TeacherActivity.this).load(temp.getDistrict());
            request.placeholder(R.drawable.icon_default_background);
            request.into(viewHolder.classImage);
            return convertView;
        }

        public class TrainViewHolder {
            public ImageView classImage;
            public TextView classNameView;
            public TextView lessonNumView;
            public TextView studentNumView;
            public TextView startTimeView;
        }
    }

}
