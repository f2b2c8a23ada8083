/*
 * Shows one job's course board. The activity reads jobId and jobName from the starting Intent and
 * requests the job's data. It turns the returned compulsory and optional arrays into two
 * CourseEntity lists, then posts message 1 to messageHandler, which fills the picture, the
 * description and both lists on the main thread. The two lists sit on two ViewPager pages that are
 * switched by swipe or by tapping the tab labels, and an underline follows the selected page.
 * Tapping a course asks the server whether it is a mini course and opens the matching player
 * activity with its courseId.
 */
package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.ProfessionalAdapter;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.login.NetworkChecker;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专业课程板块
 */

public class ProfessionalCoursePlateActivity extends BaseActivity implements View.OnClickListener {
    //总标题
    private TextView titleView;
    //返回
    private ImageButton returnButton;
    /**
     * Filled by Picasso from the jobPic URL once the job data has arrived.
     */
    private ImageView jobPicView;
    private TextView introductionView;

    private ViewPager viewPager;
    private ProfessionalAdapter compulsoryAdapter;
    private ProfessionalAdapter optionalAdapter;
    private ListView compulsoryListView;
    private ListView optionalListView;

    /**
     * Both lists are filled by the network callback and then read by messageHandler and by the
     * item click listeners; a successful load always leaves at least one row in each.
     */
    private List<CourseEntity> compulsoryCourses;
    private List<CourseEntity> optionalCourses;

    private View compulsoryLine; //筛选指示线1
    private View optionalLine; //筛选指示线2

    private TextView compulsoryTab; //必修课程
    private TextView optionalTab; //选修课程

    /**
     * The empty defaults can be replaced by null from getStringExtra when the Intent lacks an
     * extra, so jobId and jobName may be null.
     */
    private String jobId = "";
    private String jobName = "";
    private String jobPic = "";
    private String jobAbout = "";

    /**
     * 从上一个页面获取数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // No null check: a missing extra leaves jobId null, and it is later joined into the
        // request URL as the text "null".
        jobId = intent.getStringExtra("jobId");
        jobName = intent.getStringExtra("jobName");
    }

    /**
     * 获取职业简介，必修、选修课程等数据
     */
    private void loadJobData() {
        // The lists are created before the network check, so they are never null, even when the
        // request is skipped.
        compulsoryCourses = new ArrayList<>();
        optionalCourses = new ArrayList<>();

        // When offline, the method returns without posting any message: the list views get no
        // adapter and the screen keeps its layout defaults.
        if (!NetworkChecker.getInstance(ProfessionalCoursePlateActivity.this).checkNetwork()) {
            return;
        }

        final String url = "https://jobs.example/zy.asp?jobId=" + jobId;
        ApiClient.getInstance().getJson(url, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The data object supplies the job's picture URL, name and description; jobName
                // here replaces the one from the Intent.
                JSONObject jsonObject = response.getJSONObject("data");
                jobPic = jsonObject.getString("jobPic");
                jobName = jsonObject.getString("jobName");
                jobAbout = jsonObject.getString("jobAbout");

                // A null or empty array produces a single disabled placeholder entity, so the list
                // always has rows; for example, three entries give three enabled rows and [] gives
                // one disabled row.
                JSONArray jsonArray = jsonObject.getJSONArray("jobBx");
                int num;

                //判断必修课程是否有内容
                if (jsonArray != null) {
                    num = jsonObject.getJSONArray("jobBx").size();

                    //必修课程没有内容时为false，否则为true
                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            CourseEntity courseEntity = new CourseEntity();
                            JSONObject jObject = (JSONObject) jsonObject.getJSONArray("jobBx").get(i);
                            courseEntity.setCategory(jObject.getString("courseName")); //标签
                            courseEntity.setTitle(jObject.getString("courseInfo")); //课程名
                            // CourseEntity fields are reused: category holds courseName, title
                            // holds courseInfo, price holds courseId, cover holds courseImg and
                            // startTime holds courseNum. Any code that reads these entities must
                            // follow this mapping.
                            courseEntity.setPrice(jObject.getString("courseId")); //课程id
                            courseEntity.setCover(jObject.getString("courseImg")); //课程图片
                            courseEntity.setStartTime(jObject.getString("courseNum")); //报名人数
                            courseEntity.setEnabled(true); //有内容
                            compulsoryCourses.add(courseEntity);
                        }
                    } else {
                        CourseEntity courseEntity = new CourseEntity();
                        courseEntity.setEnabled(false); //无内容
                        compulsoryCourses.add(courseEntity);
                    }

                } else {
                    CourseEntity courseEntity = new CourseEntity();
                    courseEntity.setEnabled(false); //无内容
                    compulsoryCourses.add(courseEntity);
                }

                //选修课程
                if (jsonObject.getJSONArray("jobXx") != null) {
                    num = jsonObject.getJSONArray("jobXx").size();
                    //选修课程没有内容时为false，否则为true
                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            CourseEntity courseEntity = new CourseEntity();
                            JSONObject jObject = (JSONObject) jsonObject.getJSONArray("jobXx").get(i);
                            courseEntity.setCategory(jObject.getString("courseName"));
                            courseEntity.setTitle(jObject.getString("courseInfo"));
                            courseEntity.setPrice(jObject.getString("courseId"));
                            courseEntity.setCover(jObject.getString("courseImg"));
                            courseEntity.setStartTime(jObject.getString("courseNum"));
                            courseEntity.setEnabled(true); //有内容
                            optionalCourses.add(courseEntity);
                        }
                    } else {
                        CourseEntity courseEntity = new CourseEntity();
                        courseEntity.setEnabled(false); //无内容
                        optionalCourses.add(courseEntity);
                    }

                } else {
                    CourseEntity courseEntity = new CourseEntity();
                    courseEntity.setEnabled(false); //无内容
                    optionalCourses.add(courseEntity);
                }

                // sendEmptyMessage only queues the message, so the view updates run later on the
                // handler's thread. Even a callback that fires at once during onCreate finds the
                // views already bound.
                messageHandler.sendEmptyMessage(1);

            }

            @Override
            public void onError(String ex) {
                // The error text is not used; code 4 shows the server error toast.
                messageHandler.sendEmptyMessage(4);
            }
        });

    }

    /**
     * 初始化视图
     */
    protected void init() {
        // The order matters: loadJobData, which bindViews calls, needs the jobId read here, and
        // setupTitleBar uses titleView and returnButton, which bindViews assigns.
        readIntentExtras();
        bindViews();
        setupTitleBar();
    }


    @Override
    public void onClick(View v) {
        // The tabs only move the pager; the underline switch happens in the page change listener
        // when the page really changes.
        if (v == compulsoryTab) {
            viewPager.setCurrentItem(0);
        } else if (v == optionalTab) {
            viewPager.setCurrentItem(1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professional_course_plate);

        // Registering with App lets the return button close this screen through
        // App.finishActivity.
        App.getInstance().pushActivity(this);
        init();


    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置状态栏为红色
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.top_red));
    }

    protected void setupTitleBar() {
        // Guards against a missing jobName extra; on success, case 1 overwrites the title with the
        // server's name.
        if (jobName != null) {
            titleView.setText(jobName);
        }

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                App.getInstance().finishActivity(ProfessionalCoursePlateActivity.this);

            }
        });
    }


    protected void bindViews() {
        // The data is requested before the views are looked up; this is fine because results reach
        // the views only through messageHandler's queue, after this method returns.
        loadJobData();

        titleView = (TextView) findViewById(R.id.iv_top_title);
        //返回
        returnButton = (ImageButton) findViewById(R.id.ibn_center_return);

        jobPicView = (ImageView) findViewById(R.id.imv_jop_pic);

        introductionView = (TextView) findViewById(R.id.tv_introduction);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        compulsoryLine = findViewById(R.id.line_class_compulsory);
        optionalLine = findViewById(R.id.line_class_optional);

        compulsoryTab = (TextView) findViewById(R.id.tv_class_compulsory);
        optionalTab = (TextView) findViewById(R.id.tv_class_optional);
        compulsoryTab.setOnClickListener(this);
        optionalTab.setOnClickListener(this);

        // Both pages are inflated from the same layout, so each ListView is looked up inside its
        // own page view, not through the activity.
        List<View> pageViewList = new ArrayList<>();

        //使用LayoutInflater分别实例必修、选修两个页面的View XML布局文件
        LayoutInflater mInflater = getLayoutInflater();
        View compulsoryView = mInflater.inflate(R.layout.view_training_fee, null);
        compulsoryListView = (ListView) compulsoryView.findViewById(R.id.lv_sorting_option);
        View optionalView = mInflater.inflate(R.layout.view_training_fee, null);
        optionalListView = (ListView) optionalView.findViewById(R.id.lv_sorting_option);
        pageViewList.add(compulsoryView);
        pageViewList.add(optionalView);

        viewPager.setAdapter(new PageViewAdapter(pageViewList));
        //设置PageChangeListener监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Only pages 0 and 1 exist; each selection shows one underline and hides the
                // other.
                if (i == 0) {
                    compulsoryLine.setVisibility(View.VISIBLE);
                    optionalLine.setVisibility(View.GONE);
                } else if (i == 1) {
                    compulsoryLine.setVisibility(View.GONE);
                    optionalLine.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

    }


    /**
     * Serves the two pre-inflated page views. Each page object is the View itself, so adding,
     * removing and matching work by identity.
     */
    public class PageViewAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<View> pageViews;

        public PageViewAdapter(List<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returning the view itself as the key is what makes the identity check in
            // isViewFromObject match.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            // The count is fixed at 2 instead of pageViews.size(), so the list passed in must hold
            // at least two views.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @SuppressLint("NewApi")
    private void loadJobPic(String jobPicUrl) {

        // Picasso loads the image in the background and sets it on jobPicView when it arrives;
        // this method returns at once.
        Picasso.with(this)
                .load(jobPicUrl)//数据源
                .into(jobPicView);//目标view
    }

    //点击列表item，跳转到课程详情页
    private void openCourseDetail(final String courseId) {
        // Sends the id as Cid and chooses the player from the response's course.MiniCourse flag:
        // true opens VideoMiniActivity, false opens VideoActivity, each given the same courseId
        // extra.
        Map<String, String> map = new HashMap<>();
        map.put("Cid", courseId);
        final String url = "https://service.example/Course/QueryCourseSingle";
        ApiClient.getInstance().postSigned(url, map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean flag = response.getJSONObject("course").getBoolean("MiniCourse");
                if (flag) {
                    //转至迷你课程播放页
                    App.getInstance().finishVideoActivity();
                    Intent intent = new Intent(ProfessionalCoursePlateActivity.this, VideoMiniActivity.class);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);

                } else {
                    //转至专业课程播放页
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(ProfessionalCoursePlateActivity.this, VideoActivity.class);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);

                }

            }

            @Override
            public void onError(String response) {
                // Any request failure shows the network toast; no screen is opened.
                com.hjq.toast.ToastUtils.show("网络连接异常，请检查网络是否连接！");
            }

        });
    }


    /**
     * Created as a field of the activity on the main thread, so it runs on the main looper. Code 1
     * fills the screen, 3 and 4 show toasts, and other codes are ignored.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    introductionView.setText(jobAbout);
                    titleView.setText(jobName);
                    loadJobPic(jobPic); //加载图片

                    // New adapters are built on every success message, so a repeated load replaces
                    // the lists and does not add to them.
                    compulsoryAdapter = new ProfessionalAdapter(ProfessionalCoursePlateActivity.this, compulsoryCourses);
                    compulsoryListView.setAdapter(compulsoryAdapter);

                    //监听必修课程列表点击事件
                    compulsoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                            // position indexes straight into the list that backs the adapter, so a
                            // disabled placeholder row is clickable too and passes its own id.
                            CourseEntity course = compulsoryCourses.get(position);
                            String id = course.getCourseId();
                            openCourseDetail(id);

                        }

                    });


                    optionalAdapter = new ProfessionalAdapter(ProfessionalCoursePlateActivity.this, optionalCourses);
                    optionalListView.setAdapter(optionalAdapter);

                    //监听选修课程列表点击事件
                    optionalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                            // Same lookup as the compulsory list, against optionalCourses.
                            CourseEntity course = optionalCourses.get(position);
                            String id = course.getCourseId();
                            openCourseDetail(id);
                        }
                    });


                    break;

                case 3:
                    // No code shown here posts message 3; it shows the same network text as the
                    // openCourseDetail error path.
                    com.hjq.toast.ToastUtils.show("网络连接异常，请检查网络是否连接！");
                    break;

                case 4:
                    com.hjq.toast.ToastUtils.show("服务器异常，请稍后重试！");
                    break;

                default:
                    break;
            }
        }
    };

}
