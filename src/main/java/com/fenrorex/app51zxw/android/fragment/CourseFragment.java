/*
 * Runs a two-tab course screen: a radio group switches between a course panel and a grid of plans.
 * In the course panel, a left list of majors drives a filtered course list. Majors come from the
 * CacheStore entry "majors" when present, otherwise from the server; each major load ends in
 * loadCourses. loadCourses posts the shared filter fields majorId, keywordId, level and order and
 * replaces the course list. The order dialog, level dialog, keyword picker, major clicks and
 * selectMajor all change those fields and then call loadCourses. initViews must run before any
 * load, because the load callbacks use the adapters it creates.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.CourseAdapter2;
import com.fenrorex.app51zxw.adapter.ProfessionalCourseAdapter;
import com.fenrorex.app51zxw.android.activity.KeywordActivity;
import com.fenrorex.app51zxw.android.activity.ProfessionalCoursePlateActivity;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.activity.VideoMiniActivity;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.ContactEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.SelectableItemEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.login.NetworkChecker;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.CacheStore;
import com.fenrorex.app51zxw.util.NetworkReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives XListView pull callbacks and NetworkReceiver events; the listener is added in onResume
 * and removed in onDestroyView.
 */
public class CourseFragment extends Fragment implements XListView.XListViewListener,
														NetworkReceiver.NetworkListener{

	/**
	 * Kept across view recreation, so the layout is inflated only the first time onCreateView
	 * runs.
	 */
	private View view;
	@BindView(R.id.rg_course)
	RadioGroup radioGroup;
	@BindView(R.id.rb_course)
	RadioButton rbCourse;
	@BindView(R.id.rb_professional)
	RadioButton rbProfessional;
	@BindView(R.id.ll_course)
	LinearLayout llCourse;
	@BindView(R.id.lv_left)
	ListView lvLeft;
	@BindView(R.id.ll_group)
	LinearLayout llGroup;
	@BindView(R.id.lv_course)
	XListView lvCourse;

	@BindView(R.id.gd_professional_course)
	GridView gridView;

	private CourseAdapter2 courseAdapter;
	private CourseTitleAdapter titleAdapter;
	@BindView(R.id.include_no_network_page)
	RelativeLayout includeNoNetworkPage;

	@BindView(R.id.ll_keyword)
	LinearLayout llKeyword;
	@BindView(R.id.tv_select_keyword)
	TextView tvKeyword;

	/**
	 * Replaced by a new list on every successful loadCourses and handed to the adapter through
	 * setData; the item click reads it by position.
	 */
	private ArrayList<CourseEntity> courses = new ArrayList<>();
	/**
	 * Index 0 is always the added entry with code "1"; CourseTitleAdapter reads this list
	 * directly.
	 */
	private ArrayList<SelectableItemEntity> majors = new ArrayList<>();
	/**
	 * The same list object is given to ProfessionalCourseAdapter and is refilled in place by
	 * loadPlans.
	 */
	private ArrayList<ContactEntity> plans = new ArrayList<>();
	private ProfessionalCourseAdapter planAdapter;

	private Unbinder unbinder;
	/**
	 * Empty until the first majors load picks entry 0; the value "1" hides the keyword and level
	 * filters.
	 */
	private String majorId = "";
	/**
	 * Sent as "Soft"; it is set only from the KeywordActivity result and cleared whenever the
	 * major changes.
	 */
	private String keywordId = "";
	private String keyword = "";
	private Context context;
	/**
	 * Both range over 0 to 3, are sent as "Rank" and "Order", and are set only by the two dialogs;
	 * 0 pairs with each dialog's default label.
	 */
	private int level = 0;
	private int order = 0;
	@BindView(R.id.tv_keyword)
	TextView tvKeywordChoose;
	@BindView(R.id.tv_level)
	TextView tvLevel;
	@BindView(R.id.tv_order)
	TextView tvOrder;

	/**
	 * Each of the four options dismisses the dialog, but it reloads only when the choice differs
	 * from the current order. Example: with order 1, tapping tv_focus sets order 2 and reloads;
	 * tapping tv_update again just closes the dialog.
	 */
	private void showOrderDialog() {
		final Dialog dialog = new Dialog(context,R.style.DialogTheme);
		dialog.setContentView(View.inflate(context, R.layout.dialog_course_order, null));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animStyle);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();

		TextView tv1 = dialog.findViewById(R.id.tv_show_all);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (order != 0){
					order = 0;
					tvOrder.setText("排序");
					loadCourses();
				}
			}
		});
		TextView tv2 = dialog.findViewById(R.id.tv_update);
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (order != 1){
					order = 1;
					tvOrder.setText("最新");
					loadCourses();
				}
			}
		});
		TextView tv3 = dialog.findViewById(R.id.tv_focus);
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (order != 2){
					order = 2;
					tvOrder.setText("最多关注");
					loadCourses();
				}
			}
		});

		TextView tv4 = dialog.findViewById(R.id.tv_visit);
		tv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (order != 3){
					order = 3;
					tvOrder.setText("访问量");
					loadCourses();
				}
			}
		});
	}
	/**
	 * Same pattern as showOrderDialog; its layout reuses the view ids tv_show_all, tv_update,
	 * tv_focus and tv_visit, which here map to levels 0, 1, 2 and 3.
	 */
	private void showLevelDialog() {
		final Dialog dialog = new Dialog(context,R.style.DialogTheme);
		dialog.setContentView(View.inflate(context, R.layout.dialog_course_level, null));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animStyle);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.show();

		TextView tv1 = dialog.findViewById(R.id.tv_show_all);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (level != 0){
					level = 0;
					tvLevel.setText("等级");
					loadCourses();
				}
			}
		});
		TextView tv2 = dialog.findViewById(R.id.tv_update);
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (level != 1){
					level = 1;
					tvLevel.setText("入门");
					loadCourses();
				}
			}
		});
		TextView tv3 = dialog.findViewById(R.id.tv_focus);
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (level != 2){
					level = 2;
					tvLevel.setText("进阶");
					loadCourses();
				}
			}
		});

		TextView tv4 = dialog.findViewById(R.id.tv_visit);
		tv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (level != 3){
					level = 3;
					tvLevel.setText("高级");
					loadCourses();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		if (requestCode == 888){
			if (data.getStringExtra("keyword") != null){
				keyword = data.getStringExtra("keyword");
				if (keyword != null && !keyword.isEmpty() && !keyword.equals("等级")){
					llKeyword.setVisibility(View.VISIBLE);
					tvKeyword.setText(keyword);
				}else {
					llKeyword.setVisibility(View.GONE);
				}
			} else {
				llKeyword.setVisibility(View.GONE);
			}
			// Courses reload only when an id comes back; a keyword text without an id changes only
			// the chip.
			if (data.getStringExtra("keywordId") != null){
				keywordId = data.getStringExtra("keywordId");
				loadCourses();
			}
		}
	}

	@OnClick({R.id.tv_keyword, R.id.tv_level, R.id.tv_order, R.id.include_no_network_page})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_keyword:
				Intent intent = new Intent(context, KeywordActivity.class);
				intent.putExtra("zid", majorId);
				if (!keyword.isEmpty()) {
					intent.putExtra("keyword", keyword);
				}
				startActivityForResult(intent, 888);
				break;
			case R.id.tv_level:
				showLevelDialog();
				break;
			case R.id.tv_order:
				showOrderDialog();
				break;
			case R.id.include_no_network_page:
				if (AppUtils.getNetworkType(context) == 0) {
					includeNoNetworkPage.setVisibility(View.VISIBLE);
					return;
				} else {
					includeNoNetworkPage.setVisibility(View.GONE);
				}
				loadMajors();
				loadPlans();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Used later by the dialogs, adapters and intents.
		context = getContext();
		if( view == null ){
			view = LayoutInflater.from(context).inflate(R.layout.fragment_course,null);
		}
		// Bound on every call, because onDestroyView unbinds the fields.
		unbinder = ButterKnife.bind(this, view);
		// Height falls back to 0 if the platform dimen is absent. setMargins takes pixels: a 63 px
		// status bar gives a 103 px top margin.
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		ViewGroup.MarginLayoutParams radioLayoutParams = (ViewGroup.MarginLayoutParams) radioGroup.getLayoutParams();
		radioLayoutParams.setMargins(0,statusBarHeight + 40,0,0);
		radioGroup.setLayoutParams(radioLayoutParams);
		// Must come before loadMajors and loadPlans, whose callbacks call titleAdapter and
		// planAdapter.
		initViews();
		// A network type of 0 is treated as offline: only the placeholder shows and nothing is
		// requested.
		if (AppUtils.getNetworkType(context) == 0) {
			includeNoNetworkPage.setVisibility(View.VISIBLE);
		}else{
			includeNoNetworkPage.setVisibility(View.GONE);
			loadMajors();
			loadPlans();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// After unbind, the Butter Knife fields are null; the async callbacks check tvLevel or
		// includeNoNetworkPage for null for this reason.
		if (unbinder != null) {
			unbinder.unbind();
		}
		NetworkReceiver.removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if (courses.size() == 0 || majors.size() == 0){
				loadMajors();
				loadPlans();
			}
		}
	}

	/**
	 * Set by selectProfessional while the radio buttons are unbound, then applied and reset in
	 * onResume. Only a true value leads to a switch there.
	 */
	private boolean pendingProfessional = false;

	@Override
	public void onResume() {
		super.onResume();
		NetworkReceiver.addListener(this);
		if (pendingProfessional) {
			selectProfessional(true);
			pendingProfessional = false;
		}
	}

	/**
	 * 加载专业列表，优先读取缓存
	 */
	private void loadMajors() {
		// Cache path: the majors list is rebuilt from scratch with the added entry first. Courses
		// then load without a majors request, and the method returns before the network path.
		CacheStore cacheStore = CacheStore.getInstance(context);
		if (cacheStore.get("majors") != null){
			JSONArray majorDatas = (JSONArray) cacheStore.get("majors");
			if (majorDatas != null){
				majors.clear();
				SelectableItemEntity majorAll = new SelectableItemEntity();
				majorAll.setCode("1");
				majorAll.setTitle("最新课程");
				majors.add(majorAll);
				for (int i = 0; i < majorDatas.size(); i ++){
					JSONObject jsonObject = majorDatas.getJSONObject(i);
					SelectableItemEntity major = new SelectableItemEntity();
					major.setCode(jsonObject.getString("Zid"));
					major.setTitle(jsonObject.getString("MajorName"));
					// The description is the element at index 1 of the "android" array under
					// "MajorIcon".
					major.setDescription((String) jsonObject.getJSONObject("MajorIcon").getJSONArray("android").get(1));
					majors.add(major);
				}
				// Index 0 is always the synthetic "最新课程" entry with code "1"; it becomes the
				// selection only when no major has been chosen yet.
				if (majorId.isEmpty()) {
					majorId = majors.get(0).getCode();
				}
				titleAdapter.notifyDataSetChanged();
				loadCourses();
				return;
			}
		}
		// Network path: the list is filled only while empty, so a repeat call keeps the existing
		// majors and only reloads courses. This response is not written to the cache here.
		ApiClient.getInstance().postSigned("https://webapi.courses.example/Major/GetAllMajorPlus", new HashMap<>(), new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject msgBody) {
				if (majors.size() == 0){
					SelectableItemEntity majorAll = new SelectableItemEntity();
					majorAll.setCode("1");
					majorAll.setTitle("最新课程");
					majors.add(majorAll);
					JSONArray majorDatas = msgBody.getJSONArray("Majors");
					for (int i = 0; i < majorDatas.size(); i ++){
						JSONObject jsonObject = majorDatas.getJSONObject(i);
						SelectableItemEntity major = new SelectableItemEntity();
						major.setCode(jsonObject.getString("Zid"));
						major.setTitle(jsonObject.getString("MajorName"));
						major.setDescription((String) jsonObject.getJSONObject("MajorIcon").getJSONArray("android").get(1));
						majors.add(major);
					}
				}
				if (majorId.isEmpty()) {
					majorId = majors.get(0).getCode();
				}
				titleAdapter.notifyDataSetChanged();
				loadCourses();
			}

			@Override
			public void onError(String errorMsg) {
				// The null check covers a response that arrives after the view is unbound.
				if (includeNoNetworkPage != null) {
					includeNoNetworkPage.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 加载就业计划
	 */
	private void loadPlans() {
		// Each plan's Id, Name and Logo are stored in ContactEntity's name, email and address. The
		// grid click reads id and name back through the same fields. An error leaves the previous
		// list in place.
		ApiClient.getInstance().postSigned("https://webapi.courses.example/ProfessionPlan/GetAllPlanInfos", new HashMap<>(), new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(JSONObject msgBody) {
				plans.clear();
				JSONArray planDatas = msgBody.getJSONArray("PlanInfos");
				for (int i = 0; i < planDatas.size(); i ++){
					JSONObject jsonObject = planDatas.getJSONObject(i);
					ContactEntity plan = new ContactEntity();
					plan.setName(jsonObject.getString("Id"));
					plan.setEmail(jsonObject.getString("Name"));
					plan.setAddress(jsonObject.getString("Logo"));
					plans.add(plan);
				}
				planAdapter.setItems(plans);
			}

			@Override
			public void onError(String errorMsg) {

			}
		});
	}

	/**
	 * 初化视图
	 */
	private void initViews() {
		// Shows one panel at a time. It loads that panel's data only when its list is empty, so
		// switching tabs does not refetch.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_course:
						llCourse.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						if (courses.size() == 0) {
							loadCourses();
						}
						break;
					case R.id.rb_professional:
						llCourse.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						if (plans.size() == 0) {
							loadPlans();
						}
						break;
				}
			}
		});

		titleAdapter = new CourseTitleAdapter();
		lvLeft.setAdapter(titleAdapter);
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Choosing a major resets keyword, keywordId and level with its label but keeps
				// order. notifyDataSetChanged moves the checkmark, because the adapter compares
				// each row with majorId.
				SelectableItemEntity title = (SelectableItemEntity) parent.getItemAtPosition(position);
				majorId = title.getCode();
				keywordId = "";
				keyword = "";
				llKeyword.setVisibility(View.GONE);
				level = 0;
				tvLevel.setText("等级");
				if (majorId.equals("1")){
					tvKeywordChoose.setVisibility(View.GONE);
					tvLevel.setVisibility(View.GONE);
				}else{
					tvKeywordChoose.setVisibility(View.VISIBLE);
					tvLevel.setVisibility(View.VISIBLE);
				}
				titleAdapter.notifyDataSetChanged();
				loadCourses();
			}
		});
		// Both pull gestures are switched off, although the listener is still registered.
		lvCourse.setPullLoadEnable(false);
		lvCourse.setPullRefreshEnable(false);
		lvCourse.setXListViewListener(this);
		courseAdapter = new CourseAdapter2(context, courses);
		lvCourse.setAdapter(courseAdapter);
		lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Proceeds only when NetworkChecker reports a connection.
				try {
					if (NetworkChecker.getInstance(context).checkNetwork()) {
						// position 0 is the list header
						CourseEntity course = courses
								.get(position - 1);
						// The MiniCourse flag, stored as finished, picks VideoMiniActivity; the
						// other player activity is finished through App first. The course id is
						// carried in the price field, and teacher, section count, summary and name
						// come from level, startTime, title and category.
						if (course != null) {
							if(course.isFinished()){
								App.getInstance().finishVideoActivity();
								Intent i_video_mini = new Intent(context, VideoMiniActivity.class);
								i_video_mini.putExtra("courseId", course.getPrice());
								startActivity(i_video_mini);
							}else{
								App.getInstance()
										.finishVideoMiniActivity();
								Intent intent = new Intent(context, VideoActivity.class);
								intent.putExtra("courseId", course.getPrice());
								intent.putExtra("courseTeacher",course.getLevel());
								intent.putExtra("courseSectionNumber",course.getStartTime());
								intent.putExtra("courseIntroduction", course.getTitle());
								intent.putExtra("courseName",course.getCategory());
								startActivity(intent);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		});

		lvCourse.setOnScrollListener(new XListView.XListViewScrollListener() {
			@Override
			public void onScrollStart(View listView) {

			}

			@Override
			public void onScroll(AbsListView view,
								 int firstVisibleItem,
								 int visibleItemCount,
								 int totalItemCount) {
				// The group background turns yellow once the first visible position is past 0,
				// which is the header row.
				if (firstVisibleItem > 0) {
					llGroup.setBackgroundResource(R.drawable.shape_corner_round_light_yellow);
				} else {
					llGroup.setBackgroundResource(R.drawable.shape_corner_round_white);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (NetworkChecker.getInstance(context).checkNetwork()) {
						Intent intent = new Intent(context, ProfessionalCoursePlateActivity.class);
						// The grid has no header, so position indexes plans directly.
						intent.putExtra("jobId", plans.get(position).getName());
						intent.putExtra("jobName", plans.get(position).getEmail());
						startActivity(intent);
					}
				} catch (Exception e) {

				}
			}
		});
		planAdapter = new ProfessionalCourseAdapter(context, plans);
		gridView.setAdapter(planAdapter);
	}

	/**
	 * 加载课程列表
	 */
	private synchronized void loadCourses() {
		try {
			Map<String, Object> params = new HashMap<>();
			params.put("Zid", majorId);
			params.put("Soft", keywordId);
			params.put("Rank", level);
			params.put("Order", order);
			ApiClient.getInstance().postSigned("https://webapi.courses.example/Course/QueryMajorCourses", params, new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(JSONObject msgBody) {
					courses.clear();
					courses = new ArrayList<>();
					JSONArray courseDatas = msgBody.getJSONArray("list");
					for (int i = 0; i < courseDatas.size(); i++) {
						JSONObject object = (JSONObject) courseDatas.get(i);
						CourseEntity course = new CourseEntity();
						course.setPrice(object.getString("Cid"));
						course.setCategory(object.getString("Name"));
						course.setCover(object.getString("CourseCover"));
						course.setTitle(object.getString("Summary"));
						course.setImageUrl(object.getString("PubDateStr"));
						course.setEndTime(object.getString("ViewNum"));
						course.setStartTime(object.getString("VideoNum"));
						course.setLanguage(object.getString("FocusNum"));
						course.setFinished(object.getBoolean("MiniCourse"));
						course.setPaused(object.getBoolean("IsFree"));
						courses.add(course);
					}

					// A null tvLevel means the view was unbound; the course list is already
					// replaced, but no view is touched.
					if (tvLevel == null) {
						return;
					}
					tvLevel.setVisibility(View.VISIBLE);
					// Only for the added major "1" are results sorted locally. Order 2 sorts by
					// FocusNum and order 3 by ViewNum, both descending; other majors keep the
					// server's order.
					if (majorId.equals("1")){
						tvLevel.setVisibility(View.GONE);
						if (order == 2){
								Collections.sort(courses, new Comparator<CourseEntity>() {
									@Override
									public int compare(CourseEntity o1, CourseEntity o2) {
										// Counts are parsed with Integer.parseInt, so a value that
										// is not a decimal integer throws here. Example: FocusNum
										// values "5", "12" and "7" sort to 12, 7, 5.
										Integer p1 = Integer.parseInt(o1.getLanguage());
										Integer p2 = Integer.parseInt(o2.getLanguage());
										// Returns -1 when the first count is larger, which puts
										// larger counts first; equals compares the Integer values.
										return p1 > p2? -1 : (p1.equals(p2) ? 0 : 1);
									}
								});
						}
						if (order == 3){
							Collections.sort(courses, new Comparator<CourseEntity>() {
								@Override
								public int compare(CourseEntity o1, CourseEntity o2) {
									Integer p1 = Integer.parseInt(o1.getEndTime());
									Integer p2 = Integer.parseInt(o2.getEndTime());
									return p1 > p2? -1 : (p1.equals(p2) ? 0 : 1);
								}
							});
						}
					}
					courseAdapter.setData(courses);
					// A keyword is passed for highlighting only when set and not equal to the
					// default level label.
					if (!keyword.isEmpty() && !keyword.equals("等级")) {
						courseAdapter.setKeyword(keyword);
					} else {
						courseAdapter.setKeyword("");
					}
					courseAdapter.setSortMode(order);
					// Each reload returns the list to its top.
					lvCourse.setSelection(0);
				}

				@Override
				public void onError(String errorMsg) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Hides the placeholder, but fetches only when majors never loaded; otherwise nothing is
		// requested.
		includeNoNetworkPage.setVisibility(View.GONE);
		if (majors.size() == 0) {
			loadMajors();
			loadPlans();
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Same behavior as onRefresh.
		includeNoNetworkPage.setVisibility(View.GONE);
		if (majors.size() == 0) {
			loadMajors();
			loadPlans();
		}
	}

	/**
	 * 切换到专业或课程页，视图尚未绑定时先记下，在 onResume 中再切换
	 *
	 * @param isPractice 是否切换到专业页
	 */
	public void selectProfessional(boolean isPractice) {
		// Before the view is bound, the request is only recorded; onResume applies it.
		if (rbCourse == null || rbProfessional == null) {
			pendingProfessional = isPractice;
			return;
		}
		if (isPractice) {
			rbProfessional.setChecked(true);
		} else {
			rbCourse.setChecked(true);
		}
	}

	/**
	 * Sets majorId at once. If the view is not yet bound, it retries every 300 ms on a Handler
	 * tied to the calling thread's Looper until tvLevel is bound. It then resets the filters as a
	 * left-list click does, reloads, and shows the course tab.
	 */
	public void selectMajor(String id) {
		majorId = id;
		if (this.tvLevel == null){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					selectMajor(id);
				}
			}, 300);
			return;
		}
		keywordId = "";
		keyword = "";
		level = 0;
		tvLevel.setText("等级");
		llKeyword.setVisibility(View.GONE);
		if (majorId.equals("1")){
			tvKeywordChoose.setVisibility(View.GONE);
			tvLevel.setVisibility(View.GONE);
		}else{
			tvKeywordChoose.setVisibility(View.VISIBLE);
			tvLevel.setVisibility(View.VISIBLE);
		}
		titleAdapter.notifyDataSetChanged();
		loadCourses();
		// Checking this button runs the radio listener, which loads courses only when the list is
		// empty.
		rbCourse.setChecked(true);
	}

	@Override
	public void onNetworkAvailable() {

	}

	@Override
	public void onNetworkLost() {

	}

	@Override
	public void onLoginStateChanged() {

	}

	/**
	 * Inner class, so it reads majors, majorId and context of the fragment directly; getItemId
	 * returns 0 for every row.
	 */
	public class CourseTitleAdapter extends BaseAdapter {

		public int getCount() {
			if (majors != null) {
				return majors.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return majors.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a tag is inflated anew rather than reused.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_course_title, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_course_title);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SelectableItemEntity title = majors.get(position);
			holder.title.setText(title.getTitle());
			// Only the row whose code equals majorId shows the checkmark and the darker
			// background.
			if (majorId.equals(title.getCode())) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setBackgroundColor(context.getResources().getColor(R.color.white_dark));
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.title.setBackgroundColor(context.getResources().getColor(R.color.line_gray));
			}
			return convertView;
		}

		public final class ViewHolder {
			TextView title;
			ImageView icon;
		}
	}
}
