/*
 * Shows search results for one keyword across five swipeable pages, an overview plus course,
 * video, article and teacher lists, and lets the user run a new search from the top bar. Start-up
 * binds the views, wires the search box and builds the pages in initViews. It then fires four
 * independent signed POST requests, whose callbacks append parsed items to per-tab lists and push
 * them into adapters. Each tab keeps its own 1-based page index, which load-more raises and a
 * failed request rolls back, while performSearch resets all lists and indexes before reloading.
 * The overview page reuses the video adapter and the course-card adapter, so those callbacks
 * update two places at once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.CourseAdapter;
import com.fenrorex.app51zxw.adapter2.CourseListAdapter;
import com.fenrorex.app51zxw.adapter2.SearchArticleAdapter;
import com.fenrorex.app51zxw.adapter2.SearchTeacherAdapter;
import com.fenrorex.app51zxw.adapter2.SearchVideoAdapter;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.NoteEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.HighlightUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are created in initViews and must exist before any load method runs, because every loader
 * touches its progress bar and list as soon as it is called.
 */
public class NewSearchResultActivity extends BaseActivity {
    private XListView classListView;

    /**
     * Overview spinner shared by the course, video and article loaders. Each shows it on start and
     * hides it on its own success or error, so the first request to finish hides it even while
     * others are still running. The teacher loader never touches it.
     */
    private ProgressBar loadingProgress;
    private ProgressBar classProgress;
    private ProgressBar videoProgress;
    private ProgressBar articleProgress;
    private ProgressBar teacherProgress;
    private TextView videoCountView;
    private TextView courseCountView;
    private TextView articleCountView;
    /**
     * Overview list. It is given videoAdapter, so it shows the same video items as videoListView.
     */
    private XListView allListView;
    private XListView videoListView;
    private XListView articleListView;
    private XListView teacherListView;

    private LinearLayout classNoData;
    private LinearLayout videoNoData;
    private LinearLayout articleNoData;
    private LinearLayout teacherNoData;
    private LinearLayout allClassNoData;
    private RecyclerView recyclerView;

    /**
     * Pages in pager order: 0 overview, 1 courses, 2 videos, 3 articles, 4 teachers. The radio
     * buttons, the more links and the teacher loader's page switch all rely on these indexes.
     */
    private List<View> pageViews;

    private CourseAdapter classAdapter;
    private CourseListAdapter courseCardAdapter;
    private SearchVideoAdapter videoAdapter;
    private SearchArticleAdapter articleAdapter;
    private SearchTeacherAdapter teacherAdapter;

    @BindView(R.id.vPager)
    ViewPager viewPager;
    @BindView(R.id.rg_search)
    RadioGroup rgSearch;

    /**
     * 1-based page numbers sent as PageIndex, one per tab. Load-more increments an index before
     * requesting, and onError steps it back so the same page is requested next time, never going
     * below 1.
     */
    private int classPageIndex = 1;
    private int videoPageIndex = 1;
    private int teacherPageIndex = 1;
    private int articlePageIndex = 1;

    /**
     * Current query. Loaders read this field when they build their params, so performSearch must
     * set it before calling them.
     */
    private String keyword = "";
    /**
     * Four TextView ids on the overview page, filled in order with the first four articles.
     */
    private int articleTextIds[];
    private LinearLayout articleSection;
    private TextView keywordView;

    /**
     * Result accumulators. Each successful response appends to these, and performSearch replaces
     * them with fresh lists to drop the old query's items. Adapters are handed the current list on
     * every success, so a replacement reaches them with the next response.
     */
    private ArrayList<CourseEntity> courseList = new ArrayList<>();
    private ArrayList<ArticleEntity> videoList = new ArrayList<>();
    private ArrayList<NoteEntity> articleList = new ArrayList<>();
    private ArrayList<TeacherInfo> teacherList = new ArrayList<>();

    @BindView(R.id.ib_set_return)
    ImageButton backBtn;
    @BindView(R.id.search_edit)
    EditText etSearch;

    @SuppressLint("ClickableViewAccessibility")
    protected void init() {
        // The initial query comes from the searchText extra. loadCourses also reads the ipAddress
        // extra from the same intent on every call.
        keyword = getIntent().getStringExtra("searchText");
        etSearch.setText(keyword);
        // Starts with the delete icon at the right edge. The watcher below swaps it with the
        // search icon as the box becomes empty or non-empty.
        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_et_delete_32), null);

        etSearch.addTextChangedListener(new TextWatcher() {
            // Records which icon is shown, so the drawable is replaced only when emptiness
            // changes, not on every keystroke. Example: with the search icon showing, typing a
            // into an empty box swaps to the delete icon once, and typing b afterwards does
            // nothing.
            private boolean isHomeSearch = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    if (!isHomeSearch) {
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_search), null);
                        isHomeSearch = true;
                    }
                } else {
                    if (isHomeSearch) {
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_et_delete_32), null);
                        isHomeSearch = false;
                    }
                }
            }
        });

        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The clear area is the rightmost 36dp of the field, converted to pixels.
                    // Example: a width of 1080px at density 3 gives 108px, so a release at x above
                    // 972 with text present clears the box.
                    if ((int) event.getX() > v.getWidth() - com.superluo.textbannerlibrary.utils.DisplayUtils.dp2px(NewSearchResultActivity.this, 36.0F) && !TextUtils.isEmpty(etSearch.getText())) {
                        etSearch.setText("");
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_search), null);

                        // While the input type is TYPE_NULL, the field does not act as a text
                        // editor, so the forwarded touch is handled without bringing up the soft
                        // keyboard. The saved type is then restored so normal typing still works.
                        // Returning true consumes the event.
                        int inputType = etSearch.getInputType();
                        etSearch.setInputType(InputType.TYPE_NULL);
                        etSearch.onTouchEvent(event);  // 以空输入类型转发触摸事件
                        etSearch.setInputType(inputType);
                        return true;
                    }
                }
                return false;
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Keyboard search action. The trimmed query must be 2 to 20 chars long, counted by
                // String.length in UTF-16 units: a one-letter or a 21-char query only gets a
                // toast. Validation failures return true to consume the action. A valid search
                // saves history, reloads every tab, hides the keyboard and returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //执行搜索
                    String keyword = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        com.hjq.toast.ToastUtils.show("请输入搜索内容");
                    } else {
                        if (keyword.length() < 2) {
                            com.hjq.toast.ToastUtils.show("请搜索内容不能少于2个字");
                        } else if (keyword.length() > 20) {
                            com.hjq.toast.ToastUtils.show("搜索内容不能多于20个字");
                        } else {
                            saveSearchHistory(keyword);
                            performSearch(keyword);
                            hideKeyboard();
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Same validation and search path as the keyboard action, triggered by tapping the search
        // text view.
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行搜索
                String keyword = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    com.hjq.toast.ToastUtils.show("请输入搜索内容");
                } else {
                    if (keyword.length() < 2) {
                        com.hjq.toast.ToastUtils.show("请搜索内容不能少于2个字");
                    } else if (keyword.length() > 20) {
                        com.hjq.toast.ToastUtils.show("搜索内容不能多于20个字");
                    } else {
                        saveSearchHistory(keyword);
                        performSearch(keyword);
                        hideKeyboard();
                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must come after setContentView and before init, since init uses the
        // bound etSearch, backBtn, viewPager and rgSearch. init in turn builds the pages that the
        // four loads below need.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search_result);
        ButterKnife.bind(this);
        init();
        etSearch.clearFocus();
        // The four searches run concurrently and can complete in any order. Each callback updates
        // its own tab plus any overview parts it shares.
        loadCourses();
        loadVideos();
        loadArticles();
        loadTeachers();
        // The requests above are sent regardless. This only adds a toast when
        // AppUtils.getNetworkType returns 0.
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("网络连接断开");
        }
    }

    /**
     * History lives in the hotSearch preferences file as one comma-joined string under searchText.
     * A repeated keyword is moved to the end, so the newest is last: stored java,css plus java
     * gives css,java. A keyword that itself contains a comma comes back as several entries when
     * the string is split.
     */
    private void saveSearchHistory(String keyword) {
        SharedPreferences sp = getSharedPreferences("hotSearch", 0);
        String text = sp.getString("searchText", "");
        List<String> list = new ArrayList<>();
        if (text.length() > 0) {
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList below
            // before remove and add.
            list = Arrays.asList(text.split(","));
        }

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.addAll(list);
        if (arrayList.contains(keyword)) {
            arrayList.remove(keyword);
        }
        arrayList.add(keyword);
        String hotText = TextUtils.join(",", arrayList);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("searchText", hotText);
        // commit writes synchronously and returns only once the value is stored.
        editor.commit();
    }

    /**
     * Resets every tab for a new query. It hides the lists and empty views, starts fresh result
     * lists and page 1 everywhere, then reloads all four tabs with the new keyword.
     */
    private void performSearch(String keyword) {
        this.keyword = keyword;
        allClassNoData.setVisibility(View.GONE);
        classNoData.setVisibility(View.GONE);
        teacherNoData.setVisibility(View.GONE);
        videoNoData.setVisibility(View.GONE);
        classListView.setVisibility(View.GONE);
        videoListView.setVisibility(View.GONE);
        articleListView.setVisibility(View.GONE);
        teacherListView.setVisibility(View.GONE);

        courseList = new ArrayList<>();
        videoList = new ArrayList<>();
        articleList = new ArrayList<>();
        teacherList = new ArrayList<>();
        classPageIndex = 1;
        teacherPageIndex = 1;
        videoPageIndex = 1;
        articlePageIndex = 1;
        loadCourses();
        loadVideos();
        loadArticles();
        loadTeachers();
        etSearch.clearFocus();
        // Shows the typed keyword until a course, video or article response replaces the line with
        // the server's keyword list.
        keywordView.setText("关键词：" + this.keyword);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Requests one page of articles for the current keyword and appends it to articleList. On
     * success it updates the overview count, the keyword line and the load-more switch, then hands
     * the adapter the whole accumulated list.
     */
    private void loadArticles() {
        Map<String, Object> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("PageIndex", articlePageIndex);
        articleProgress.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        ApiClient.getInstance().postSigned("https://webapi.site.example/Search/SearchArticle", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                articleProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                // TotalCount is shown in brackets on the overview, e.g. 42 gives (42).
                articleCountView.setText("(" + response.getJSONObject("data").getInteger("TotalCount") + ")");
                ArrayList<String> keywords = new ArrayList<>();
                String keyStr = "关键词：";
                // Each server keyword is appended to the display line in order, but inserted at
                // index 0 of the adapter list, so the adapter sees them reversed: keywords a, b
                // give the line a  b and the list [b, a]. The line is shared, so whichever course,
                // video or article response arrives last sets it.
                for (Object res : response.getJSONArray("Keywords")) {
                    keyStr += res + "  ";
                    keywords.add(0, (String) res);
                }
                keywordView.setText(keyStr);

                // Load-more stays enabled only while pages remain. PageCount 3 with index 2 keeps
                // it on; index 3 turns it off.
                if (response.getJSONObject("data").getInteger("PageCount") <= articlePageIndex) {
                    articleListView.setPullLoadEnable(false);
                } else {
                    articleListView.setPullLoadEnable(true);
                }
                JSONArray arr = response.getJSONObject("data").getJSONArray("Result");
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    // NoteEntity fields hold: name = Id (used as aid in the article URL), code =
                    // Title (shown and highlighted), note = CreateDate, level = ReadingCount.
                    NoteEntity articleEntity = new NoteEntity();
                    articleEntity.setName(obj.getString("Id"));
                    articleEntity.setCode(obj.getString("Title"));
                    articleEntity.setNote(obj.getString("CreateDate"));
                    articleEntity.setLevel(obj.getIntValue("ReadingCount"));
                    articleList.add(articleEntity);
                }
                articleAdapter.setKeywords(keywords);

                articleAdapter.updateData(articleList);
                // Visibility follows the accumulated list, so an empty later page leaves the
                // earlier results visible.
                if (articleList.size() > 0) {
                    articleListView.setVisibility(View.VISIBLE);
                    articleNoData.setVisibility(View.GONE);
                } else {
                    articleListView.setVisibility(View.GONE);
                    articleNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String msg) {
                articleProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                // Rolls back the increment made by onLoadMore so the failed page is requested
                // again next time. A failed first page keeps index 1.
                if (articlePageIndex > 1) {
                    articlePageIndex--;
                }
            }
        });
    }

    /**
     * Same flow as loadArticles, for courses, and it also sends the ipAddress intent extra as
     * IpAddress. Results feed both the course tab and the horizontal course cards on the overview.
     */
    private void loadCourses() {
        Map<String, Object> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("PageIndex", classPageIndex);
        params.put("IpAddress", getIntent().getStringExtra("ipAddress"));
        classProgress.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        ApiClient.getInstance().postSigned("https://webapi.site.example/Search/SearchCourse", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                classProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                courseCountView.setText("(" + response.getJSONObject("data").getInteger("TotalCount") + ")");
                ArrayList<String> keywords = new ArrayList<>();
                String keyStr = "关键词：";
                for (Object res : response.getJSONArray("Keywords")) {
                    keyStr += res + "  ";
                    keywords.add(0, (String) res);
                }
                keywordView.setText(keyStr);
                if (response.getJSONObject("data").getInteger("PageCount") <= classPageIndex) {
                    classListView.setPullLoadEnable(false);
                } else {
                    classListView.setPullLoadEnable(true);
                }

                JSONArray arr = response.getJSONObject("data").getJSONArray("Result");
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    // CourseEntity fields hold: price = Cid (passed as courseId), category = Name,
                    // cover = CourseCover, title = Teacher with a prefix, imageUrl = PubDateStr,
                    // endTime = ViewNum, startTime = VideoNum, language = FocusNum, finished =
                    // MiniCourse (selects VideoMiniActivity on click), paused = IsFree.
                    CourseEntity course = new CourseEntity();
                    course.setPrice(obj.getString("Cid"));
                    course.setCategory(obj.getString("Name"));
                    course.setCover(obj.getString("CourseCover"));
                    course.setTitle("讲师：" + obj.getString("Teacher"));
                    course.setImageUrl(obj.getString("PubDateStr"));
                    course.setEndTime(obj.getString("ViewNum"));
                    course.setStartTime(obj.getString("VideoNum"));
                    course.setLanguage(obj.getString("FocusNum"));
                    course.setFinished(obj.getBoolean("MiniCourse"));
                    course.setPaused(obj.getBoolean("IsFree"));
                    courseList.add(course);
                }
                // Both course adapters get the same keywords and the same list object, which keeps
                // the course tab and the overview cards in step.
                classAdapter.setKeywords(keywords);
                courseCardAdapter.setKeywords(keywords);
                classAdapter.setItems(courseList);
                courseCardAdapter.setEntities(courseList);
                if (courseList.size() > 0) {
                    classListView.setVisibility(View.VISIBLE);
                    classNoData.setVisibility(View.GONE);
                } else {
                    classListView.setVisibility(View.GONE);
                    classNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String msg) {
                classProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                if (classPageIndex > 1) {
                    classPageIndex--;
                }
            }
        });
    }

    /**
     * Teacher search. Unlike the other loaders it leaves the shared overview spinner, count texts
     * and keyword line alone.
     */
    private void loadTeachers() {
        Map<String, Object> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("PageIndex", teacherPageIndex);
        teacherProgress.setVisibility(View.VISIBLE);
        ApiClient.getInstance().postSigned("https://webapi.site.example/Search/SearchExpert", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                teacherProgress.setVisibility(View.GONE);
                if (response.getJSONObject("data").getInteger("PageCount") <= teacherPageIndex) {
                    teacherListView.setPullLoadEnable(false);
                } else {
                    teacherListView.setPullLoadEnable(true);
                }
                JSONArray arr = response.getJSONObject("data").getJSONArray("Result");
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    TeacherInfo teacher = new TeacherInfo();
                    teacher.setId(obj.getString("Eid"));
                    teacher.setName(obj.getString("ExpertName"));
                    teacher.setAvatar(obj.getString("Avatar"));
                    teacher.setTag(obj.getString("Tag"));
                    teacher.setProfile(obj.getString("Profile"));
                    teacherList.add(teacher);
                }
                teacherAdapter.updateData(teacherList);
                if (teacherList.size() > 0) {
                    teacherListView.setVisibility(View.VISIBLE);
                    teacherNoData.setVisibility(View.GONE);
                    // Any non-empty teacher result switches the pager to the teacher page,
                    // whichever page the user is on.
                    viewPager.setCurrentItem(4);
                } else {
                    teacherListView.setVisibility(View.GONE);
                    teacherNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String msg) {
                teacherProgress.setVisibility(View.GONE);
                if (teacherPageIndex > 1) {
                    teacherPageIndex--;
                }
            }
        });
    }

    /**
     * Video search. One list feeds both the video tab and the overview list, because both use
     * videoAdapter.
     */
    private void loadVideos() {
        Map<String, Object> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("PageIndex", videoPageIndex);
        videoProgress.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        ApiClient.getInstance().postSigned("https://webapi.site.example/Search/SearchVideo", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                videoProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                videoCountView.setText("(" + response.getJSONObject("data").getInteger("TotalCount") + ")");
                ArrayList<String> keywords = new ArrayList<>();
                String keyStr = "关键词：";
                for (Object res : response.getJSONArray("Keywords")) {
                    keyStr += res + "  ";
                    keywords.add(0, (String) res);
                }
                keywordView.setText(keyStr);

                if (response.getJSONObject("data").getInteger("PageCount") <= videoPageIndex) {
                    videoListView.setPullLoadEnable(false);
                } else {
                    videoListView.setPullLoadEnable(true);
                }
                // ArticleEntity fields hold: author = Articleid (passed as itemId), subtitle =
                // Title, category = Classid (passed as courseId), description = Cname, title =
                // Zname, url = Author, sortOrder = 1 when BelongMiniCourse is true, else 0.
                JSONArray arr = response.getJSONObject("data").getJSONArray("Result");
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    ArticleEntity articleEntity = new ArticleEntity();
                    articleEntity.setAuthor(obj.getString("Articleid"));
                    articleEntity.setSubtitle(obj.getString("Title"));
                    articleEntity.setCategory(obj.getString("Classid"));
                    articleEntity.setDescription(obj.getString("Cname"));
                    articleEntity.setTitle(obj.getString("Zname"));
                    articleEntity.setUrl(obj.getString("Author"));
                    articleEntity.setSortOrder(obj.getBooleanValue("BelongMiniCourse") ? 1 : 0);
                    videoList.add(articleEntity);
                }
                videoAdapter.setKeywords(keywords);
                videoAdapter.updateData(videoList);
                // The overview list and its empty view follow the video results, since that list
                // displays videos.
                if (videoList.size() > 0) {
                    videoListView.setVisibility(View.VISIBLE);
                    videoNoData.setVisibility(View.GONE);

                    allListView.setVisibility(View.VISIBLE);
                    allClassNoData.setVisibility(View.GONE);
                } else {
                    videoListView.setVisibility(View.GONE);
                    videoNoData.setVisibility(View.VISIBLE);

                    allListView.setVisibility(View.GONE);
                    allClassNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String msg) {
                videoProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                if (videoPageIndex > 1) {
                    videoPageIndex--;
                }
            }
        });
    }

    /**
     * Builds the five pager pages, their adapters and click handlers, then links the pager and the
     * radio group. It must run before any load method, because the loaders use the views found
     * here.
     */
    protected void initViews() {
        // Both course adapters share courseList, and videoAdapter serves two list views. After
        // performSearch, the loaders pass the replacement lists in.
        courseCardAdapter = new CourseListAdapter(this, courseList);
        classAdapter = new CourseAdapter(this, courseList);
        videoAdapter = new SearchVideoAdapter(this, videoList);
        articleAdapter = new SearchArticleAdapter(this, articleList);
        teacherAdapter = new SearchTeacherAdapter(this, teacherList);

        // Inflated without a parent; the pager adapter attaches it when the page is instantiated.
        View allPagView = LayoutInflater.from(this).inflate(R.layout.view_search_all_list, null);
        loadingProgress = allPagView.findViewById(R.id.pb_class);
        allClassNoData = allPagView.findViewById(R.id.ll_class_no_data);

        articleTextIds = new int[]{R.id.tv_article1, R.id.tv_article2, R.id.tv_article3, R.id.tv_article4};
        articleSection = allPagView.findViewById(R.id.ll_article);

        allListView = allPagView.findViewById(R.id.xlv_all);
        allListView.setPullRefreshEnable(false);
        allListView.setPullLoadEnable(false);
        allListView.setAdapter(videoAdapter);
        allListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The overview list is at its end when the first visible position plus the visible
                // count equals the total, e.g. 10 items, 4 visible, first 6. Only then is the
                // article preview shown, and only once per activity, because the section must
                // still be GONE.
                if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    if (articleList.size() > 0 && articleSection.getVisibility() == View.GONE) {
                        articleSection.setVisibility(View.VISIBLE);
                        allPagView.findViewById(R.id.tv_article_more).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewPager.setCurrentItem(3);
                            }
                        });
                        // Fills at most four rows and stops at the end of the list. With two
                        // articles, only the first two rows are set and the other two keep their
                        // previous state.
                        for (int i = 0; i < 4; i++) {
                            if (articleList.size() == i) {
                                break;
                            } else {
                                final NoteEntity article = articleList.get(i);
                                TextView articleTxt = allPagView.findViewById(articleTextIds[i]);
                                //展示高亮
                                List<HighlightUtils.HighlightSpan> l = new ArrayList<>();
                                l.add(new HighlightUtils.HighlightSpan(keyword, -1, getResources().getColor(R.color.color_blue_login), true));
                                // Highlighting is applied only when the title contains the keyword
                                // ignoring case, e.g. the keyword java matches Learn JAVA.
                                // Otherwise the plain title is shown.
                                if (article.getCode().toLowerCase().contains(keyword.toLowerCase())) {
                                    articleTxt.setText(HighlightUtils.highlight(NewSearchResultActivity.this, article.getCode(), l));
                                } else {
                                    articleTxt.setText(article.getCode());
                                }
                                articleTxt.setVisibility(View.VISIBLE);
                                articleTxt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(NewSearchResultActivity.this, WebViewActivity.class);
                                        // Articles open in WebViewActivity, with name holding the
                                        // article Id.
                                        intent.putExtra("webURL", "https://m.site.example/TechArticles/Article?aid=" + article.getName());
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            }

        });
        courseCountView = allPagView.findViewById(R.id.tv_all_course_num);
        articleCountView = allPagView.findViewById(R.id.tv_all_article_num);
        videoCountView = allPagView.findViewById(R.id.tv_all_video_num);
        keywordView = allPagView.findViewById(R.id.tv_keyword);
        keywordView.setText("关键词：" + keyword);

        recyclerView = allPagView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(courseCardAdapter);

        // Card clicks report the position as code, which is used as an index into courseList. The
        // size check covers an empty list.
        courseCardAdapter.setItemClickListener(new CodeCallback() {
            @Override
            public void onCode(int code) {
                if (courseList.size() == 0)
                    return;
                CourseEntity entity = courseList.get(code);
                if (entity != null) {
                    // finished holds MiniCourse. Mini courses open VideoMiniActivity and others
                    // open VideoActivity, and the matching App finish call runs first for the
                    // other player screen. price holds the course id.
                    if (entity.isFinished()) {
                        App.getInstance().finishVideoActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoMiniActivity.class);
                        intent.putExtra("courseId", entity.getPrice());
                        startActivity(intent);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoActivity.class);
                        intent.putExtra("courseId", entity.getPrice());
                        startActivity(intent);
                    }
                }
            }

        });

        allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ArticleEntity articleEntity = (ArticleEntity) adapterView.getItemAtPosition(i);
                if (articleEntity != null) {
                    // sortOrder 1 marks a video belonging to a mini course. Category and author
                    // carry the course and item ids.
                    if (articleEntity.getSortOrder() == 1) {
                        App.getInstance().finishVideoActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoMiniActivity.class);
                        intent.putExtra("courseId", articleEntity.getCategory());
                        intent.putExtra("itemId", articleEntity.getAuthor());
                        startActivity(intent);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoActivity.class);
                        intent.putExtra("courseId", articleEntity.getCategory());
                        intent.putExtra("itemId", articleEntity.getAuthor());
                        startActivity(intent);
                    }
                } else {
                    com.hjq.toast.ToastUtils.show("获取视频失败，请返回重试");
                }
            }
        });

        // The more links jump to the course and video tabs, following the pageViews order.
        allPagView.findViewById(R.id.tv_course_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        allPagView.findViewById(R.id.tv_video_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // Course tab. Pull-to-refresh is off, and only load-more fetches, appending the next page
        // to the list.
        View classPagView = LayoutInflater.from(this).inflate(R.layout.view_search_class_list, null);
        classProgress = classPagView.findViewById(R.id.pb_class);
        classNoData = classPagView.findViewById(R.id.ll_class_no_data);
        classListView = classPagView.findViewById(R.id.xlv_class);
        classListView.setPullRefreshEnable(false);
        classListView.setAdapter(classAdapter);
        classListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so loadCourses sends the next page; onError
                // undoes it.
                classPageIndex++;
                loadCourses();
            }
        });
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CourseEntity course = (CourseEntity) adapterView.getItemAtPosition(i);
                if (course != null) {
                    if (course.isFinished()) {
                        App.getInstance().finishVideoActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoMiniActivity.class);
                        intent.putExtra("courseId", course.getPrice());
                        startActivity(intent);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoActivity.class);
                        intent.putExtra("courseId", course.getPrice());
                        startActivity(intent);
                    }
                }
            }
        });

        // Video tab, wired like the course tab. Its click handler matches the overview list's
        // handler.
        View videoPageView = LayoutInflater.from(this).inflate(R.layout.view_search_video_list, null);
        videoProgress = videoPageView.findViewById(R.id.pb_video);
        videoNoData = videoPageView.findViewById(R.id.ll_video_no_data);
        videoListView = videoPageView.findViewById(R.id.xlv_video);
        videoListView.setPullRefreshEnable(false);
        videoListView.setAdapter(videoAdapter);
        videoListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                videoPageIndex++;
                loadVideos();
            }
        });
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ArticleEntity articleEntity = (ArticleEntity) adapterView.getItemAtPosition(i);
                if (articleEntity != null) {
                    if (articleEntity.getSortOrder() == 1) {
                        App.getInstance().finishVideoActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoMiniActivity.class);
                        intent.putExtra("courseId", articleEntity.getCategory());
                        intent.putExtra("itemId", articleEntity.getAuthor());
                        startActivity(intent);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        Intent intent = new Intent(NewSearchResultActivity.this, VideoActivity.class);
                        intent.putExtra("courseId", articleEntity.getCategory());
                        intent.putExtra("itemId", articleEntity.getAuthor());
                        startActivity(intent);
                    }
                } else {
                    com.hjq.toast.ToastUtils.show("获取视频失败，请返回重试");
                }
            }
        });

        // Article tab. Rows open the same article URL as the overview previews.
        View articlePageView = LayoutInflater.from(this).inflate(R.layout.view_search_article_list, null);
        articleProgress = articlePageView.findViewById(R.id.pb_article);
        articleNoData = articlePageView.findViewById(R.id.ll_article_no_data);
        articleListView = articlePageView.findViewById(R.id.xlv_article);
        articleListView.setPullRefreshEnable(false);
        articleListView.setAdapter(articleAdapter);
        articleListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                articlePageIndex++;
                loadArticles();
            }
        });
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NoteEntity entity = (NoteEntity) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(NewSearchResultActivity.this, WebViewActivity.class);
                intent.putExtra("webURL", "https://m.site.example/TechArticles/Article?aid=" + entity.getName());
                startActivity(intent);
            }
        });

        // Teacher tab. A click passes every TeacherInfo field to TeacherActivity as extras.
        View teacherPageView = LayoutInflater.from(this).inflate(R.layout.view_search_teacher_list, null);
        teacherProgress = teacherPageView.findViewById(R.id.pb_teacher);
        teacherNoData = teacherPageView.findViewById(R.id.ll_teacher_no_data);
        teacherListView = teacherPageView.findViewById(R.id.xlv_teacher);
        teacherListView.setPullRefreshEnable(false);
        teacherListView.setAdapter(teacherAdapter);
        teacherListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                teacherPageIndex++;
                loadTeachers();
            }
        });
        teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TeacherInfo teacherInfo = (TeacherInfo) adapterView.getItemAtPosition(i);
                if (teacherInfo != null) {
                    Intent intent = new Intent(NewSearchResultActivity.this, TeacherActivity.class);
                    intent.putExtra("teacherId", teacherInfo.getId());
                    intent.putExtra("teacherTag", teacherInfo.getTag());
                    intent.putExtra("teacherImg", teacherInfo.getAvatar());
                    intent.putExtra("teacherName", teacherInfo.getName());
                    intent.putExtra("teacherAbout", teacherInfo.getProfile());
                    startActivity(intent);
                }
            }
        });

        // This order must match getCount, the radio mapping and every setCurrentItem index.
        pageViews = new ArrayList<>();
        pageViews.add(allPagView);
        pageViews.add(classPagView);
        pageViews.add(videoPageView);
        pageViews.add(articlePageView);
        pageViews.add(teacherPageView);

        viewPager.setAdapter(new SearchPagerAdapter(pageViews));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // 滚动时调用

            }

            // Keeps the radio group in step with swipes. The radio listener then calls
            // setCurrentItem for the page already shown, and check on an already checked button
            // does not notify, so the two listeners do not loop.
            @Override
            public void onPageSelected(int position) {
                //页面切换后调用
                // position页面位置
                switch (position) {
                    case 0:
                        rgSearch.check(R.id.rb_all);
                        break;
                    case 1:
                        rgSearch.check(R.id.rb_class);
                        break;
                    case 2:
                        rgSearch.check(R.id.rb_video);
                        break;
                    case 3:
                        rgSearch.check(R.id.rb_article);
                        break;
                    case 4:
                        rgSearch.check(R.id.rb_teacher);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                //滚动状态改变后调用
                //state状态，分别0,1,2
            }
        });

        // Set before the radio listener is registered, so this only selects the overview page.
        viewPager.setCurrentItem(0);

        // Radio taps switch pages using the same 0 to 4 order.
        rgSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_all:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_class:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_video:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.rb_article:
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.rb_teacher:
                        viewPager.setCurrentItem(4);
                        break;
                }
            }
        });

    }

    /**
     * Serves the prebuilt page views directly. Each page key is the view itself, added on
     * instantiate and removed on destroy, so no view is ever recreated.
     */
    public class SearchPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public SearchPagerAdapter(List listViews) {
            this.pageViews = listViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 5 to match pageViews, which must therefore hold at least five views.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity test, because instantiateItem returns the view itself as the key.
            return arg0 == arg1;
        }
    }
}
