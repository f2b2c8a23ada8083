/*
 * Lists the courses of one category, or the classic courses, and opens a tapped course in one of
 * two video screens. onCreate creates the empty list, binds views and reads the intent extras in
 * init, then fetches once from one of two endpoints chosen by the isClassic extra. The
 * major-course fetch runs again whenever the order, level or keyword filter changes. Each run
 * sends classId, softId, rank and order as they stand and replaces the shared courses list that
 * both the adapter and the item click handler read. The keyword filter comes back through
 * onActivityResult with request code 888.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.CourseAdapter;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.login.NetworkChecker;
import com.fenrorex.app51zxw.util.ApiClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseActivity extends BaseActivity implements XListView.XListViewListener{
	
	private CourseAdapter adapter;
	private ImageButton returnButton;
	private ImageButton searchButton;
	private TextView orderView;
	private TextView levelView;
	private TextView titleView;
	private XListView listView;
	private ArrayList<CourseEntity> courses;
	
	/**
	 * Static, so every instance shares it; when it is set, the next onResume clears it and closes
	 * this screen.
	 */
	static boolean needReload = false;
	/**
	 * classId is the category sent as Zid, and softId is the keyword id sent as Soft, empty until
	 * a keyword is picked. keyword is the picked keyword text; it starts empty and is only
	 * replaced with non-null extras, so it is never null.
	 */
	private String classId = "", softId = "",keyword="";
	private boolean isClassic = false;
	/**
	 * rank and order are the level and sort choices, each 0 to 3, with 0 meaning no choice; they
	 * are sent as Rank and Order.
	 */
	private int rank=0,order=0;
	private String classifyName = "";
	private SqliteStore dbHelper;
	private String tableName = "class_item";
	/**
	 * Filled from the tapped row just before a video screen is launched, using the entity getters
	 * mapped as written below.
	 */
	private String courseId = null;
	private String courseName = null;
	private String courseTeacher = null;
	private String courseSectionNumber = null;
	private String courseIntroduction = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		App.getInstance().pushActivity(this);
		initCourseList();
		init();
		// init must run first, since it reads isClassic and classId and creates the adapter that
		// the load callbacks fill.
		if(isClassic) {
			loadClassicCourses();
		}else {
			loadMajorCourses();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(needReload) {
			// Cleared before finishing so that a later instance does not also close itself.
			needReload = false;
			App.getInstance().finishActivity(this);
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int argPos,
				long arg3) {
			try {
				// A tap is ignored when the network check fails.
				if (!NetworkChecker.getInstance(CourseActivity.this)
						.checkNetwork()) {
					return;
				}
				// The list position is one more than the index in courses, so position 1 reads
				// courses[0]; the same shift applies to every read below.
				courseId = courses.get(argPos - 1).getPrice();
				courseName = courses.get(argPos - 1).getCategory();
				courseTeacher = courses.get(argPos - 1).getLevel();
				courseSectionNumber = courses.get(argPos - 1).getStartTime();
				courseIntroduction = courses.get(argPos - 1).getTitle();
				
				

				// Courses whose finished flag is set (filled from MiniCourse) open
				// VideoMiniActivity with only the id; the others open VideoActivity with all five
				// values. Each branch first closes the other kind of video screen through App.
				if (courses.get(argPos - 1).isFinished()) {
					App.getInstance().finishVideoActivity();
					Intent intent = new Intent();
					intent.setClass(CourseActivity.this,
							VideoMiniActivity.class);
					intent.putExtra("courseId", courseId);
					CourseActivity.this.startActivity(intent);
				} else {
					App.getInstance().finishVideoMiniActivity();
					Intent intent = new Intent();
					intent.setClass(CourseActivity.this, VideoActivity.class);
					intent.putExtra("courseId", courseId);
					intent.putExtra("courseTeacher", courseTeacher);
					intent.putExtra("courseSectionNumber", courseSectionNumber);
					intent.putExtra("courseIntroduction", courseIntroduction);
					intent.putExtra("courseName", courseName);
					CourseActivity.this.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result leaves the filters and the list untouched.
		if(data == null) {
			return;
		}
		// 888 is the request code used when the toolbar opens KeywordActivity.
		if(requestCode==888) {
			if(data.getStringExtra("keyword")!=null) {
				this.keyword = data.getStringExtra("keyword");
				// The chosen keyword is shown in its row unless it is empty or "等级", the no-limit
				// value; a missing keyword extra also hides the row.
				if(!this.keyword.isEmpty() && !this.keyword.equals("等级")) {
					findViewById(R.id.ll_keyword).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tv_select_keyword)).setText(keyword);
				}else {
					findViewById(R.id.ll_keyword).setVisibility(View.GONE);
				}
			}else {
				findViewById(R.id.ll_keyword).setVisibility(View.GONE);
			}
			// Only a returned keywordId triggers a reload. The keyword text alone just updates the
			// row and reaches the adapter on the next load.
			if(data.getStringExtra("keywordId")!=null) {
				this.softId = data.getStringExtra("keywordId");
				loadMajorCourses();
			}
		}
		
	};
	

  
	
	protected void init() {
		bindViews();
		isClassic = getIntent().getBooleanExtra("isClassic", false);
		// Without a class_id extra, the integer categoryIdentifying extra (default 0) is looked up
		// in the local class_item table; queryClassId falls back to "1".
		if (getIntent().getStringExtra("class_id") == null) {
			int id = getIntent().getIntExtra("categoryIdentifying", 0);
			classId = queryClassId(id);
		} else {
			classId = getIntent().getStringExtra("class_id");
		}
		// Categories "1", "2" and "4", and classic mode, hide the filter bar, so only other
		// categories reach the order, level and keyword pickers.
		if(classId.equals("1")||classId.equals("2")||classId.equals("4")||isClassic) {
			findViewById(R.id.ll_group).setVisibility(View.GONE);
		} 
		classifyName = getIntent().getStringExtra("classifyName");
		// Both pull gestures are off, which is why onRefresh and onLoadMore are empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		titleView.setText(classifyName); 
		// The adapter starts on the list from initCourseList; later loads hand it new lists
		// through setItems.
		adapter = new CourseAdapter(CourseActivity.this, courses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		setupSearchButton();
	}
	
	protected void initCourseList() {
		courses = new ArrayList<CourseEntity>();
	} 
	
	/**
	 * Runs on every filter change; onError does nothing, so a failed request leaves the current
	 * list on screen.
	 */
	private synchronized void loadMajorCourses() {
		try {
			Map<String, Object> param = new HashMap<>();
		    param.put("Zid", classId);
		    param.put("Soft", softId);
		    param.put("Rank", rank);
		    param.put("Order", order);
			ApiClient.getInstance().postSigned("https://api.example/Course/QueryMajorCourses", param,  new ApiClient.ResultCallback() {
	            @Override
	            public void onSuccess(JSONObject json) {
	                // A fresh list is built and assigned so that the click handler and the adapter
	                // both see the new results; an empty "list" array clears the screen.
	                courses = new ArrayList<CourseEntity>();
	                JSONArray array = json.getJSONArray("list");
	                for (int i = 0; i < array.size(); i++) {
					     JSONObject o = (JSONObject) array.get(i);
					     CourseEntity course = new CourseEntity();
					     course.setPrice(o.getString("Cid"));
					     course.setCategory(o.getString("Name"));
					     course.setCover(o.getString("CourseCover"));
					     course.setTitle(o.getString("Summary"));
					     course.setImageUrl(o.getString("PubDateStr"));
					     course.setEndTime(o.getString("ViewNum"));
					     course.setStartTime(o.getString("VideoNum"));
					     course.setLanguage(o.getString("FocusNum"));
					     course.setFinished(o.getBoolean("MiniCourse"));
					     course.setPaused(o.getBoolean("IsFree"));
					     courses.add(course);
	                }
	                
	                // Keywords are pushed to the adapter only when set. An empty keyword, or "等级"
	                // (no limit), clears the adapter's earlier keywords.
	                if(!keyword.isEmpty() && !keyword.equals("等级")) {
	                	ArrayList<String> keywords = new ArrayList<>();
	                    keywords.add(keyword);
	                	adapter.setKeywords(keywords);
	                } else {
	                	adapter.setKeywords(new ArrayList<String>());
	                }
	                adapter.setItems(courses);
	                adapter.setMode(order);
	            }

	            @Override
	            public void onError(String error) {
	            }
        	});
		}catch(Exception e) {
			e.printStackTrace();
		}
	};
	
	private void loadClassicCourses() {
		// The HUD cannot be cancelled by the user, so both callbacks dismiss it; otherwise it
		// would stay up.
		final KProgressHUD progressHud = KProgressHUD.create(this);
		progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		progressHud.setLabel("正在加载...");
		progressHud.setCancellable(false);
		progressHud.setAnimationSpeed(2);
		progressHud.setDimAmount(.5f);
		progressHud.show();
		Map<String, Object> param = new HashMap<>();
		// Always asks for all classic courses. No filter, keyword or sort is sent, and the
		// adapter's keywords and mode are not set here.
		param.put("IsAll", true); 
		ApiClient.getInstance().postSigned("https://api.example/Course/QueryClassicCourses", param,  new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
            	progressHud.dismiss();
                courses = new ArrayList<CourseEntity>();
                JSONArray array = json.getJSONArray("list");
                for (int i = 0; i < array.size(); i++) {
				     JSONObject o = (JSONObject) array.get(i);
				     CourseEntity course = new CourseEntity();
				     course.setPrice(o.getString("Cid"));
				     course.setCategory(o.getString("Name"));  
				     course.setCover(o.getString("CourseCover"));
				     course.setTitle(o.getString("Summary"));
				     course.setImageUrl(o.getString("PubDateStr"));
				     course.setEndTime(o.getString("ViewNum"));
				     course.setStartTime(o.getString("VideoNum"));
				     course.setLanguage(o.getString("FocusNum"));
				     course.setFinished(o.getBoolean("MiniCourse"));
				     course.setPaused(o.getBoolean("IsFree"));
				     courses.add(course);
                }
                adapter.setItems(courses);
            }

            @Override
            public void onError(String error) {
            	progressHud.dismiss();
            }
    	});
	};
	
	protected void setupSearchButton() {
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseActivity.this, NewSearchActivity.class);
				CourseActivity.this.startActivity(intent); 
			}
		}); // 查找按钮监听
	};
	
	protected void bindViews() {
		// The top search button is hidden here. This method must run before setupSearchButton and
		// the rest of init, which use the fields assigned below.
		findViewById(R.id.ib_top_search).setVisibility(View.GONE);
		searchButton = (ImageButton) findViewById(R.id.ib_top_search);
		titleView = (TextView) findViewById(R.id.iv_top_title);
		listView = (XListView) findViewById(R.id.lv_course);
		returnButton = (ImageButton) findViewById(R.id.ibn_category_return);
		returnButton.setOnClickListener(toolbarClickListener);
		orderView = (TextView) findViewById(R.id.tv_order);
		levelView = (TextView) findViewById(R.id.tv_level);
		
		orderView.setOnClickListener(toolbarClickListener);
		levelView.setOnClickListener(toolbarClickListener);
		findViewById(R.id.tv_keyword).setOnClickListener(toolbarClickListener);
	}
	
	/**
	 * One listener serves the return button and the three filter views, told apart by view id.
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ibn_category_return:
				App.getInstance().finishActivity(CourseActivity.this);
				break;
				
			case R.id.tv_keyword:
				Intent intentKeyword = new Intent(CourseActivity.this,KeywordActivity.class);
				intentKeyword.putExtra("zid", classId);
				// The current keyword is passed only when one is set.
				if(!keyword.isEmpty()) {
					intentKeyword.putExtra("keyword", keyword);
				}
				CourseActivity.this.startActivityForResult(intentKeyword,888);
				break;
				
			case R.id.tv_order:
				showOrderDialog();
				break;
				
			case R.id.tv_level:
				showLevelDialog();
				break;
			}
		}
	};
	
	/**
	 * The four rows set order to 0 to 3 and relabel the order view, and a row matching the current
	 * order only dismisses. For example, with order 0, tapping tv_update sets order 1, shows "最新"
	 * and reloads; tapping it again does not reload.
	 */
	private void showOrderDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(View.inflate(this, R.layout.dialog_course_order, null));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animStyle);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		dialog.findViewById(R.id.tv_show_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(order!=0) {
					order = 0;
					orderView.setText("排序");
					loadMajorCourses();
				}
			}
		});
		dialog.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(order!=1) {
					order = 1;
					orderView.setText("最新");
					loadMajorCourses();
				}
			}
		});
		dialog.findViewById(R.id.tv_focus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(order!=2) {
					order = 2;
					orderView.setText("最多关注");
					loadMajorCourses();
				}
			}
		});
		dialog.findViewById(R.id.tv_visit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(order!=3) {
					order = 3;
					orderView.setText("访问量");
					loadMajorCourses();
				}
			}
		});
	}
	
	/**
	 * Reuses the order dialog's four row ids, here mapping them to rank 0 to 3 ("等级", "入门", "进阶",
	 * "高级"), and likewise reloads only when the value changes.
	 */
	private void showLevelDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(View.inflate(this, R.layout.dialog_course_level, null));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animStyle);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		dialog.findViewById(R.id.tv_show_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(rank!=0) {
					rank = 0;
					levelView.setText("等级");
					loadMajorCourses();
				}
			}
		});
		dialog.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(rank!=1) {
					rank = 1;
					levelView.setText("入门");
					loadMajorCourses();
				}
			}
		});
		dialog.findViewById(R.id.tv_focus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(rank!=2) {
					rank = 2;
					levelView.setText("进阶");
					loadMajorCourses();
				}
			}
		});
		dialog.findViewById(R.id.tv_visit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(rank!=3) {
					rank = 3;
					levelView.setText("高级");
					loadMajorCourses();
				}
			}
		});
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {}
	
	/**
	 * Opens the local store on each call, replacing dbHelper, and reads class_id from the first
	 * class_item row whose _id equals id. The cursor and the store are closed on both paths. When
	 * no row matches, "1" is returned, which also makes init hide the filter bar.
	 */
	private String queryClassId(int id) {
		dbHelper = new SqliteStore(this);
		dbHelper.open();
		Cursor cursor = dbHelper.queryByInt(tableName, "_id", id);
		if (cursor.moveToFirst() == true) {
			String classId = cursor.getString(cursor
					.getColumnIndex("class_id"));
			cursor.close();
			dbHelper.close();
			return classId;
		}
		cursor.close();
		dbHelper.close();
		return "1";
	}
}
