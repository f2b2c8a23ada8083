/*
 * Runs the app's home screen: three swipeable tabs (recommendations with a banner carousel and
 * category rows, a category list, and a job-course grid), plus silent re-login, update checks and
 * deep-link routing. onCreate fixes the order: saved-user login, layout, loading dialog, initData
 * (database, lists, density, clients), bindViews/initViews (pages and adapters), loadData (network
 * fetch), then listeners. Network replies are parsed into the shared fields slides, courseLists
 * and jobs, and message 2 on myHandler pushes them into the adapters. myHandler also drives banner
 * auto-scroll (message 1), the no-network page (3), the loading dialog (4/5) and the APK download
 * (1638), which downloadUpdate verifies by signature before installing.
 */
package com.fenrorex.app51zxw.android.activity;

import com.fenrorex.app51zxw.config.ServerRoute;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.download.ProcessExitHandler;
import com.fenrorex.app51zxw.android.entity.ContactEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.callback.VoidCallback;
import com.fenrorex.app51zxw.adapter.ClassificationAdapter;
import com.fenrorex.app51zxw.adapter.ClassifyAdapter;
import com.fenrorex.app51zxw.adapter.ProfessionalCourseAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.login.NetworkChecker;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ToastUtils;
import com.loveplusplus.update.UpdateDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	private View noNetworkView;
	private ImageView noNetworkIcon;
	private ListView classifyList;
	private TextView professionalCourseTab;
	private View professionalCourseLine;
	private ViewPager bannerPager;
	private LinearLayout indicatorLayout;
	private int totalHeight;
	/**
	 * One inner list per category, each holding at most three courses; filled by parseCourse and
	 * shown by courseAdapter.
	 */
	private ArrayList<List<CourseEntity>> courseLists;
	private ClassifyAdapter courseAdapter;
	private SqliteStore dbHelper;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Local SQLite table caching the category list; rows are keyed by _id equal to the category's
	 * 1-based position in the server reply.
	 */
	private String classTableName = "class_item";
	/**
	 * Screen density scale (pixels per dp), read once in initData and used to size the banner
	 * indicator dots.
	 */
	private float density;
	private PagerAdapter bannerAdapter;
	private List<ImageView> bannerImages;
	/**
	 * Banner entries from parseSlides: cover holds the image URL, intro the link type and duration
	 * the link target.
	 */
	private List<CourseEntity> slides;
	/**
	 * Page the banner auto-scroll moves to next; wraps to 0 past the last image.
	 */
	private int bannerIndex;
	private ListView sortingList;
	private ClassificationAdapter sortingAdapter;
	private GridView professionalGrid;
	/**
	 * Job entries from parseJob; the job id is stored in name, the job name in email and the image
	 * URL in address.
	 */
	private ArrayList<ContactEntity> jobs;
	private ProfessionalCourseAdapter professionalAdapter;
	private View professionalCourseView;
	private List<View> pageViews;
	private String filesDirPath = "";
	/**
	 * Run from onKeyDown just before the app exits on a confirmed double back press.
	 */
	private VoidCallback downloader;
	private ScrollView homeScroll;
	private ProgressDialog progressDialog;
	private com.fenrorex.app51zxw.net.ApiClient httpClient;
	/**
	 * Update package URL taken from the checked update reply in checkUpdate; downloadUpdate reads
	 * it later.
	 */
	private String apkUrl;
	/**
	 * Set only after a download passes isSignedAsThisApp; onActivityResult installs it again when
	 * request 100 returns OK.
	 */
	private File apkFile;
	/**
	 * Whether one back press has already been seen; paired with oldBackTime to require a second
	 * press within 2000 ms.
	 */
	private boolean isCanBack = false;
	private long oldBackTime;
	private ViewPager mainPager; 

	
	/**
	 * Shared click handler for the top bar buttons and the free-training button, dispatched on
	 * view id.
	 */
	View.OnClickListener myButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			Intent intent;
			switch (v.getId()) {
			case R.id.ib_top_set:
				intent = new Intent(HomeActivity.this, SetActivity.class);
				startActivity(intent);
				break;
			case R.id.ib_top_search:
				intent = new Intent(HomeActivity.this, NewSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_training_free_work_computer:
				intent = new Intent(HomeActivity.this, CourseActivity.class);
				int categoryIdentifying = 0;
				// Category 0 is passed here, while the category list passes positions starting at
				// 1.
				intent.putExtra("categoryIdentifying", categoryIdentifying);
				startActivity(intent);
				break;
			case R.id.iv_top_scan:

				openScanner();
				break;
			}
		}
	};
	
	/**
	 * Message dispatcher on the thread that created the activity; network callbacks post here to
	 * change views.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        		// The reschedule keeps the loop going every 3000 ms until onDestroy clears the
        		// queue.
        		case 1:// Banner 自动翻页
        			goNextScroll();
					scheduleNextScroll(3000);
					break;
        		// Sent by parseVersionInfo after slides, courseLists and jobs are parsed; binds
        		// them all and hides the no-network page.
        		case 2:
        			setBannerViews();//设置Banner
            		setImgViewHeight();//计算分类总高度
            		refreshListView();//分类列表
            		professionalAdapter.setItems(jobs);//职场课程列表
            		noNetworkView.setVisibility(View.GONE);
            		closeDialog();
        			break;
        		case 3: 
        			noNetworkView.setVisibility(View.VISIBLE);//网络错误，显示无网络连接页面
					break;
        		case 4:
        			showLoading();
        			break;
        		case 5:
        			closeDialog();
        			break;
        		// The handler is given to UpdateDialog in checkUpdate; this code is the only path
        		// that starts downloadUpdate.
        		case 1638:
					downloadUpdate();
        	}
        	}
		};
	
		/**
		 * Rounds to the nearest dp by adding 0.5 before truncating: 1080 px at density 3 gives
		 * 360.5, so 360.
		 */
		private final int pxToDp(final Context context, final float px) {
			return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
		}
	
	/**
	 * Banner pages are the ImageViews in bannerImages, each used as its own key object, so a page
	 * matches its view by identity.
	 */
	private class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return bannerImages.size();
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(bannerImages.get(position));
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(bannerImages.get(position));
			return bannerImages.get(position);
		}
	}
	/**
	 * Builds one banner image and one indicator dot per slide, appending to bannerImages and
	 * indicatorLayout so dot index matches slide index.
	 */
	private void setBannerViews() {
		for (int i = 0; i < slides.size(); i++) {
			String imgUrl = slides.get(i).getCover();
			ImageView banner = new ImageView(this);
			banner.setScaleType(ImageView.ScaleType.FIT_XY);
			// An empty cover URL shows the default background; otherwise Picasso loads it with
			// that background as placeholder.
			if (imgUrl.equals("")) {
				banner.setImageDrawable(getResources().getDrawable(
						R.drawable.video_default_background));
			} else {
				RequestCreator request = Picasso.with(this).load(imgUrl);
				request.placeholder(R.drawable.video_default_background);
				request.into(banner);
			}
			// The slide entity rides on the view tag so onBannerClick can read its link type and
			// target on tap.
			banner.setTag(slides.get(i));
			onBannerClick(banner);
			bannerImages.add(banner);
			// Add page indicators
			ImageView imgView = new ImageView(HomeActivity.this);
			imgView.setImageBitmap(AppUtils.loadBitmap(HomeActivity.this, R.drawable.page_indicator_unfocused));
			// Dots are 9 dp square with 4 dp side margins, converted by density: at density 3 that
			// is 27 px with 12 px margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) (9 * density), (int) (9 * density));
			layoutParams.setMargins((int) (4 * density), 0, (int) (4 * density),
					0);
			imgView.setLayoutParams(layoutParams);
	
			indicatorLayout.addView(imgView);
		}
		// Without slides there is no child 0, so the focus highlight is only applied when at least
		// one dot exists.
		if(slides.size()!=0){
			//set First image for indicators
			ImageView imgView = (ImageView)indicatorLayout.getChildAt(0);
			imgView.setImageBitmap(AppUtils.loadBitmap(HomeActivity.this, R.drawable.page_indicator_focused));
		}
		bannerAdapter.notifyDataSetChanged();
	}
	/**
	 * Routes a banner tap by the slide's link type; the tap is ignored when the network check
	 * fails.
	 */
	private void onBannerClick(final ImageView banner) {
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					NetworkChecker checker = NetworkChecker.getInstance(HomeActivity.this);
					boolean isNetworkAvailable = checker.checkNetwork();
					if(!isNetworkAvailable){
						return;
					}
					CourseEntity entity = (CourseEntity) banner.getTag();
					String url = entity.getDuration();
					String functionTag = entity.getIntro();
					
					// Type 1 opens a course video, 2 a job course plate, 3 the in-app web view and
					// 4 an external VIEW intent; other numbers do nothing, and a non-numeric type
					// is absorbed by the catch.
					switch (Integer.parseInt(functionTag)){
					case 1:
						Intent videoIntent = new Intent(HomeActivity.this, VideoActivity.class);
						String courseId = url;
						videoIntent.putExtra("courseId", courseId);
						startActivity(videoIntent);
						break;
					case 2:
						Intent professionalIntent = new Intent(HomeActivity.this,ProfessionalCoursePlateActivity.class);
						String jobId = url;
						professionalIntent.putExtra("jobId", jobId);
						startActivity(professionalIntent);
						break;
					case 3:
						Intent webIntent = new Intent(HomeActivity.this,WebViewActivity.class);
						webIntent.putExtra("webURL", url);
						startActivity(webIntent);
						break;
					case 4:
						Intent viewIntent=new Intent();         
						viewIntent.setAction("android.intent.action.VIEW");    
						Uri content_url=Uri.parse(url);      
						viewIntent.setData(content_url);    
						startActivity(viewIntent);
						break;
					}
				}catch(Exception e){
					
				}
	
			}
		});
	}
	/**
	 * Advances the carousel one page. With 4 images and page 3 showing, the index becomes 4,
	 * exceeds 3 and wraps to 0; with no images any index exceeds -1 and also goes to 0.
	 */
	private void goNextScroll() {
		bannerIndex = bannerPager.getCurrentItem() + 1;
		if (bannerIndex > bannerImages.size() - 1) {
			bannerIndex = 0;
			bannerPager.setCurrentItem(0);
		} else {
			bannerPager.setCurrentItem(bannerIndex);
		}
	}
	/**
	 * Sizes the category ListView to its full content height so it can sit inside the page's
	 * ScrollView, using a fixed per-row formula rather than measured rows.
	 */
	private void setImgViewHeight() {
		totalHeight = 0;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_default_background);
		//获得图片的宽高
		double width = bitmap.getWidth();
		double height = bitmap.getHeight();
		bitmap.recycle();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Three thumbnails per row across the screen width minus 32 dp, scaled by the default
		// image's aspect ratio: 1080 px at density 3 gives 360 dp, (360-32)/3 = 109 with integer
		// division, and a 300x200 image gives 109*200/300 = 72 dp.
		int imgHeight = (int) (((pxToDp(this, screenWidth) - 32) / 3) * (height / width));
		courseAdapter.updateData(courseLists);//设置分类课程数据
		for (int i = 0; i < courseAdapter.getCount(); i++) {
			View listItem = courseAdapter.getView(i, null, classifyList);
			listItem.measure(0, 0);
			// Each row adds its image height plus 80 dp for text and padding; with 72 dp images
			// and 3 rows the total is 456 dp before dividers.
			totalHeight += imgHeight + 25 + 25 + 30;
		}

		ViewGroup.LayoutParams params = classifyList.getLayoutParams();
		// Adds one divider between each pair of rows, then converts dp to px: 456 dp at density 3
		// with zero dividers gives 1368 px.
		params.height = dpToPx(
				this,
				(totalHeight + (classifyList.getDividerHeight() * (courseAdapter
						.getCount() - 1))));
		classifyList.setLayoutParams(params);
	}
	/**
	 * Reloads the category tab from class_item after parseCourse has written the fresh rows.
	 */
	private void refreshListView() {
		// Populate classify list views 
		ArrayList<CourseEntity> entities = new ArrayList<CourseEntity>();
		Cursor cursor = dbHelper.queryAll(classTableName);
		while (cursor.moveToNext()) {
			CourseEntity entityTmp = new CourseEntity();
			// CourseEntity fields are reused: price carries class_id, category the name and url
			// the logo.
			entityTmp.setPrice(cursor.getString(cursor
					.getColumnIndex("class_id")));
			entityTmp.setCategory(cursor.getString(cursor
					.getColumnIndex("class_name")));
			entityTmp.setUrl(cursor.getString(cursor
					.getColumnIndex("class_logo")));
			entities.add(entityTmp);
		}
		cursor.close();
		sortingAdapter.setItems(entities);
	}  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request 888 without extras stops here; request 100 is the only code
		// acted on below.
		if (requestCode == 888 && resultCode == RESULT_OK && (data == null || data.getExtras() == null)) {
			return;
		}
	
		// OK installs the already verified apkFile; any other result asks the user to allow
		// installs from unknown apps.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				installApk(apkFile);
			} else {
				Toast.makeText(this,
						"请打开未知应用安装权限", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Re-logs in the first user saved in user_set; the store stays open and is handed to the async
	 * login callback, and is closed here only when no user is saved.
	 */
	private void loginFromLocal() {
		// 取本地保存的用户重新登录
		SqliteStore dbHelper = new SqliteStore(this);
		dbHelper.open();

		Cursor cursor = dbHelper.queryAll("user_set");
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			String userEmail = cursor.getString(cursor
					.getColumnIndex("userEmail"));
			String userPwd = cursor.getString(cursor.getColumnIndex("userPw"));

			loginCallBack(userEmail, userPwd, dbHelper);

		} else {
			dbHelper.close();
		}
		cursor.close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set because it only touches the database and the network.
		loginFromLocal();   
		setContentView(R.layout.activity_home);
		App.getInstance().pushActivity(this);  
		// The dialog must exist before loadData, whose isLoading call reads progressDialog.
		showLoading();// 显示进度条dialog
		// initData must run before bindViews: initViews reads dbHelper, courseLists and jobs.
		initData();
		bindViews();
		loadData();
		bindListeners();

		// First banner auto-scroll tick after 3000 ms; each tick schedules the next.
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessageDelayed(msg, 3000);
		
		
		
		// Deep links are handled after the views exist, so returning from the launched screen
		// finds a built home page.
		handleOutSideActivity();
		homeScroll.smoothScrollTo(0, 20);
		classifyList.setFocusable(false);
		checkUpdate();
		
	}
	/**
	 * On exit, removes the first saved user when its checkBox column is 0, so a login not marked
	 * to be kept is not reused by loginFromLocal next start.
	 */
	private void UncommitedUserVerification() {
		SqliteStore dbHelper = new SqliteStore(this);
		dbHelper.open();

		Cursor cursor = dbHelper.queryAll("user_set");
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			int usd = cursor.getInt(cursor.getColumnIndex("userId"));
			int cb = cursor.getInt(cursor.getColumnIndex("checkBox"));
			if (cb == 0) {

				dbHelper.deleteWhereClause("user_set", "userId",
						new String[] { String.valueOf(usd) });
			}

		}
		cursor.close();
		dbHelper.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First press shows a toast and records the time; a second press within 2000 ms exits.
		// Presses at 1000 and 2500 ms exit (gap 1500); presses at 1000 and 4000 ms only restart
		// the window (gap 3000).
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			if(!isCanBack){
				com.hjq.toast.ToastUtils.show("再按一次返回键回到桌面");
				oldBackTime = event.getDownTime();
				isCanBack = true;
				return true;
			}else{
				long newBackTime = event.getDownTime() ;
				if(newBackTime - oldBackTime > 2000){//事件间隔时间大于2秒
					com.hjq.toast.ToastUtils.show("再按一次返回键回到桌面");
					oldBackTime = event.getDownTime();
					return true;
				}else{
					// exit.
					UncommitedUserVerification();
					App.getInstance().exitApp();
					downloader.onComplete();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Status "1" parses all three sections and posts message 2; "0" and any other status only
	 * toast. A parse error that escapes, such as a JSONException from parseJob, shows the
	 * no-network page and closes the dialog.
	 */
	private void parseVersionInfo(String results){
		try {
			String succeed = JsonUtils.getSucceedStatus(results);
			if ("1".equals(succeed)) {
				// parse data
				parseSlides(results);
				parseCourse(results);
				parseJob(results);
				
				myHandler.sendEmptyMessage(2);

			} else if ("0".equals(succeed)) {
				ToastUtils.show(this,
						"服务器连接异常，请稍后 重试！", 3000);

			} else {

				ToastUtils.show(this,
						"网络连接异常，请检查网络是否连接！", 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(3);
			myHandler.sendEmptyMessage(5);
			
		}

	}
	
	/**
	 * For each category, upserts its row into class_item keyed by _id = position+1 and collects up
	 * to three courses; parse errors are swallowed and keep what was collected so far.
	 */
	private void parseCourse(String results){
		try {
			
			courseLists = new ArrayList<List<CourseEntity>>();
			// The object fetched with index -1 is read for its length field, the number of
			// categories to walk.
			JSONObject json = JsonUtils.getDataObject(results, "class", -1);
			int classCount = json.getInt("length");
			
			for(int i=0; i<classCount; i++){
				JSONObject jsonClass = JsonUtils.getDataObject(results, "class", i);
				
				ContentValues tmpValues = new ContentValues();
				tmpValues.put("class_id", jsonClass.getString("class_id"));
				tmpValues.put("class_name", jsonClass.getString("class_name"));
				tmpValues.put("class_logo", jsonClass.getString("class_logo"));
				// Update when a row with this _id exists, insert otherwise, so repeated loads
				// overwrite rows in place instead of adding duplicates.
				Cursor cursor = dbHelper.queryByIntField(classTableName, "_id", i+1);
				if(cursor.getCount() <= 0){
					dbHelper.insert2(classTableName, "-1", tmpValues);
				}else{
					dbHelper.updateWhere(classTableName, tmpValues, "_id", new String[] {String.valueOf(i+1)});
				}
				
				cursor.close();
				 
				List<CourseEntity> courseEntities = new ArrayList<CourseEntity>();
				for(int j=0; j< 3; j++){
					// Stops at the first missing course, so a category yields 0 to 3 entries.
					JSONObject jsonCourse = JsonUtils.getObjectArrayItem(jsonClass, "course", j);
					if (jsonCourse == null) {
						break;
					}
					
					CourseEntity entity = new CourseEntity();
					/*================特殊处理================*/
					entity.setDuration(jsonClass.getString("class_id"));
					entity.setTeacher(jsonClass.getString("class_name"));
					/*================特殊处理================*/
					entity.setPrice(jsonCourse.getString("course_id"));
					entity.setCategory(jsonCourse.getString("course_name"));
					entity.setCover(jsonCourse.getString("course_imgUrl"));
					// These filler values depend only on the positions: category index 1 and
					// course index 2 give endTime (2*2+20) = 24 and language (2*2+1000) = 1005.
					entity.setEndTime(String.valueOf((i + 1) * j + 20));
					entity.setImageUrl(((i + 1) * j + 1) + "/07/2013");
					entity.setLanguage(String.valueOf((i + 1) * j + 1000));
					courseEntities.add(entity);
				}
				// A category with no courses ends the loop, so it and every later category are
				// neither listed nor written to class_item.
				if (courseEntities.isEmpty()) {
					break;
				}
				courseLists.add(courseEntities);
			}
		} catch (Exception e) {
		}


	}
	
	/**
	 * Builds the job list; unlike the other parsers it lets JSONException reach parseVersionInfo,
	 * which then shows the no-network page.
	 */
	private void parseJob(String results) throws JSONException{
		jobs = new ArrayList<ContactEntity>();
		JSONObject json = JsonUtils.getDataObject(results, "job", -1);
		int classCount = json.getInt("length");
		
		for(int i=0; i<classCount; i++){
			JSONObject jsonClass = JsonUtils.getDataObject(results, "job", i);
			ContactEntity entity = new ContactEntity();
			entity.setAddress(jsonClass.getString("job_imgUrl"));
			entity.setEmail(jsonClass.getString("job_name"));
			entity.setName(jsonClass.getString("job_id"));
			jobs.add(entity);
		}
		
	}
	
	
	/**
	 * Builds the banner slide list; a parse error keeps the slides read so far and is only logged.
	 */
	private void parseSlides(String results){
		try {
			slides = new ArrayList<CourseEntity>();
			JSONObject json = JsonUtils.getDataObject(results, "slide", -1);
			int classCount = json.getInt("length");
			for(int i=0; i<classCount; i++){
				JSONObject jsonClass = JsonUtils.getDataObject(results, "slide", i);
				CourseEntity entity = new CourseEntity();
				entity.setCover(jsonClass.getString("slide_imgurl"));
				entity.setIntro(jsonClass.getString("slide_type"));//interface type ,连接类型
				entity.setDuration(jsonClass.getString("slide_yid"));//interface content ,连接内容 ,url / course_id/ job_id
				slides.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows loading if not already showing, then asks the update endpoint for reType; unless it is
	 * "3", posts the app version to fetch the home content, which parseVersionInfo handles.
	 */
	private void loadData() {
		try {
			if(!isLoading())
				myHandler.sendEmptyMessage(4);
			if(AppUtils.isNetworkConnected(this)){
					
				Map<String,Object> map = new HashMap<>();
				map.put("chkMode",1);
				ApiClient.getInstance().postForm("update_chk.asp", map, new ApiClient.ResultCallback() {
					@Override
					public void onSuccess(com.alibaba.fastjson.JSONObject json) {
						com.alibaba.fastjson.JSONObject data=json.getJSONObject("data");
						String reType = data.getString("reType");
						// reType "3" skips the content request and instead closes the dialog and
						// shows a single banner image that opens a help page in the web view.
						if(!reType.equals("3")) {
							String vers = AppUtils.getVersionName();
							httpClient.asyncPostPair("https://appserv.study.example/index.asp", "app_Ver", vers,
									new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {
										@Override
										public void onResult(String result) {
											// A null or empty reply shows the no-network page,
											// closes the dialog and toasts.
											if (result != null && !result.equals("")) {
												parseVersionInfo(result);
											} else {
												myHandler.sendEmptyMessage(3);
												myHandler.sendEmptyMessage(5);
												ToastUtils.show(HomeActivity.this,
														"访问数据失败，请稍后重试！", 3000);
											}
										}
									});
						}
						else{
							closeDialog();
							ImageView bannercontent=new ImageView(HomeActivity.this);
							Picasso imageLoader=Picasso.with(HomeActivity.this);
							imageLoader.load("https://www.study.example/app/images/up/upnow.jpg").into(bannercontent);
							bannercontent.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent=new Intent(HomeActivity.this, WebViewActivity.class);
									intent.putExtra("webURL","https://www.study.example/app/zt_html5/help_update.html");
									startActivity(intent); 
								}
							});
							bannerImages.add(bannercontent);
							bannerAdapter.notifyDataSetChanged();
						}

					}
					@Override
					public void onError(String message) {
						myHandler.sendEmptyMessage(3);
						myHandler.sendEmptyMessage(5);
					}
				});

			} else {
				noNetworkView.setVisibility(View.VISIBLE);//网络错误，显示无网络连接页面
				myHandler.sendEmptyMessage(5);
				ToastUtils.show(HomeActivity.this,
						"请开启网络连接！", 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the app version to the update endpoint; when status is "1" and reType is not "1",
	 * shows UpdateDialog only if checkcode equals the lowercase MD5 of soft_url + ver + a fixed
	 * suffix, compared after lowercasing checkcode.
	 */
	private void  checkUpdate(){
		ApiClient httpClient = ApiClient.getInstance();
		httpClient.getJson("https://appserv.study.example/update_chk.asp?app_Ver="+AppUtils.getVersionName()+"&chkMode=1",
				new ApiClient.ResultCallback() {
					@Override
					public void onSuccess(com.alibaba.fastjson.JSONObject json) {
						try{
							String succeed = json.getJSONObject("status").getString("succeed");
							com.alibaba.fastjson.JSONObject data=json.getJSONObject("data");
							if ("1".equals(succeed)) {
								String reType=data.getString("reType");
								if(!reType.equals("1")){
									String checkCode=data.getString("checkcode");
									apkUrl=data.getString("soft_url");
									String about=data.getString("about");
									String ver=data.getString("ver");
									String check2=AppUtils.md5Lower(apkUrl+ver+"<UPDATE_SALT>");
									if(check2.equals(checkCode.toLowerCase())){
										UpdateDialog dialog=new UpdateDialog(HomeActivity.this,reType,about,apkUrl,ver);
										dialog.setCanceledOnTouchOutside(false);
										// Gives the dialog this handler so message 1638 can start
										// downloadUpdate with the apkUrl stored above.
										dialog.setHandler(myHandler);
										dialog.show();
									}
									else{
										com.hjq.toast.ToastUtils.show("更新信息获取失败，请稍后重试");
									}
								}
							}
							else{
								com.hjq.toast.ToastUtils.show("更新信息获取失败，请稍后重试");
							}
						}catch(Exception e){

						}
					}
					@Override
					public void onError(String message) {
					}
				});
	}
	
	/**
	 * Safe to call repeatedly: a null or hidden dialog is skipped and dismiss errors are ignored.
	 */
	private void closeDialog() {
		try {
			if (progressDialog!=null&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Copies the bundled asset database into the files directory in 100 KB chunks on first run.
	 */
	private void copyDataBase() {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			AssetManager am = this.getAssets();
			InputStream bi = am.open("SelfStudyNets");
			bis = new BufferedInputStream(bi);
			FileOutputStream fos = new FileOutputStream(filesDirPath
					+ AppPaths.selfStudyDir);
			bos = new BufferedOutputStream(fos);

			byte[] buffer = new byte[1024 * 100];
			int len;
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			bos.flush();
			bos.close();
			bis.close();

			// The flag is written only after a full copy, so a failed copy is tried again on the
			// next start.
			prefsEditor.putBoolean("database", true).commit();
		} catch (Exception e) {
			Log.e("copyDataBase", "copy failed", e);
		} finally {
			// Repeats the close in every case; closeQuietly ignores the error from closing an
			// already closed stream.
			closeQuietly(bos);
			closeQuietly(bis);
		}
	}
	/**
	 * Shows a non-cancelable progress dialog and downloads apkUrl on a background thread; the file
	 * is installed only if its signature set matches the installed app's, otherwise it is deleted
	 * and a failure toast appears.
	 */
	protected void downloadUpdate() {
		final ProgressDialog pd;    //进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新，请稍候");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File downloaded = downloadApk(apkUrl, pd);
					if (!isSignedAsThisApp(downloaded)) {
						downloaded.delete();
						throw new Exception("apk signature mismatch");
					}
					apkFile = downloaded;
					pd.dismiss(); //结束掉进度条对话框
					installApk(apkFile);
				} catch (Exception e) {
					pd.dismiss();
					// Toasts must run on the UI thread, so the failure message is posted back with
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils.show(HomeActivity.this,
									"下载失败，请稍后重试", 0);
						}
					});
				}
			}
		}.start();
	}
	/**
	 * True only when the archive parses, declares this app's package name, and both it and the
	 * installed app have at least one signature with equal signature sets; order does not matter
	 * and any exception gives false.
	 */
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 *
	 * @param apkFile
	 * 执行安装APK操作的方法
	 */
	protected void installApk(File apkFile) {
		// Opens the package installer for the given file; errors are logged and shown in a toast.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		try {
			// From API 24 a FileProvider content URI under authority package name + ".provider"
			// with read permission is used; older versions get a plain file URI.
			if(Build.VERSION.SDK_INT >= 24) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", apkFile);
			} else {
				uri = Uri.fromFile(apkFile);
			}
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// Added after setFlags, which replaces all flags, so the read-permission grant is kept
			// alongside NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(intent);
		} catch (Exception e) {
			Log.e("downloadApk","—install—error" + e.getMessage());
			ToastUtils.show(this, "安装失败" + e.getMessage(), 0);
		}
		
	}
	
	//下载新版本apk
	private static File downloadApk(String urlStr,ProgressDialog pd) throws Exception{
		//取得inputStream，并将流中的信息写入更新目录

		URL url = new URL(ServerRoute.route(urlStr));
		// The connection uses the URL after ServerRoute.route, while the saved file name comes
		// from the unrouted string.
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Progress is counted in whole millions of bytes: a 25,400,000-byte body gives a max
			// of 25; an unknown length of -1 gives 0.
			pd.setMax(conn.getContentLength() / 1000000);
			is = conn.getInputStream();

			File file = com.loveplusplus.update.StorageUtils.getCacheDirectory(App.getInstance());

			// The file name is the text after the last slash, so a URL ending in /app-release.apk
			// saves app-release.apk in the cache directory.
			String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1,
					urlStr.length());

			File updateFile = new File(file, fileName);
			fos = new FileOutputStream(updateFile);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			BufferedInputStream bis = new BufferedInputStream(is);
			while( (len = bis.read(buffer)) != -1){
				fos.write(buffer, 0, len);
				total+= len;
				// After 12,345,678 bytes this sets progress to 12.
				pd.setProgress(total / 1000000);
			}
			fos.close();
			bis.close();
			is.close();
			return updateFile;
		} finally {
			// Runs on success and failure alike, so streams are closed and the connection dropped
			// even when a read throws.
			closeQuietly(fos);
			closeQuietly(is);
			conn.disconnect();
		}
	}

	/**
	 * Closes a stream if present, ignoring null and any close error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Prepares the state the views depend on: banner list, exit handler, open database, first-run
	 * asset copy, empty data lists, screen density and the HTTP client.
	 */
	protected void initData() {

		bannerImages = new ArrayList<ImageView>();

		downloader = new ProcessExitHandler(this);
		// database
		filesDirPath = this.getFilesDir().getAbsolutePath();
		dbHelper = new SqliteStore(this);

		dbHelper.open();
		initSharedPreferences();
		// The "database" flag is set by copyDataBase once a copy succeeds.
		if (true != prefs.getBoolean("database", false)) {
			copyDataBase();
		}
		try {
			// Empty lists let the adapters built in initViews start with no data until the network
			// reply arrives.
			slides = new ArrayList<CourseEntity>();
			courseLists = new ArrayList<List<CourseEntity>>();
			jobs = new ArrayList<ContactEntity>();
		} catch (Exception e) {
			e.printStackTrace();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		
		httpClient = new com.fenrorex.app51zxw.net.ApiClient(this);

	}
	protected void bindListeners() {
		// Category taps work only while the no-network page is hidden; position+1 is the row _id
		// written by parseCourse.
		sortingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(noNetworkView.getVisibility() == View.GONE){
					NetworkChecker checker = NetworkChecker.getInstance(HomeActivity.this);
					boolean isNetworkAvailable = checker.checkNetwork();
					if(!isNetworkAvailable)
						return;

					Cursor cursor = dbHelper.queryByIntField(classTableName,
							"_id", position + 1);
					cursor.moveToNext();
					String classifyName = cursor.getString(cursor
							.getColumnIndex("class_name"));
					Intent intent = new Intent(HomeActivity.this, CourseActivity.class);
					intent.putExtra("classifyName", classifyName);
					// The 1-based position goes out as the category identifier, together with the
					// name read from class_item.
					intent.putExtra("categoryIdentifying", position + 1);
					startActivity(intent);
					cursor.close();
				}
			}
			
		});
		professionalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try{
					
					NetworkChecker checker = NetworkChecker.getInstance(HomeActivity.this);
					boolean isNetworkAvailable = checker.checkNetwork();
					if(!isNetworkAvailable)
						return;
					
					Intent intent = new Intent(HomeActivity.this, ProfessionalCoursePlateActivity.class);
					// Job id and name come from the name and email fields filled in parseJob.
					intent.putExtra("jobId", jobs.get(position).getName());
					intent.putExtra("jobName", jobs.get(position).getEmail());
					startActivity(intent);
				}catch(Exception e){
					
				}

			}
		});
		// Tapping the no-network icon retries the whole load.
		noNetworkIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// Returning false leaves touches on the no-network page unconsumed by this listener.
		noNetworkView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	/**
	 * Wires the top bar (personal button hidden, scan shown), the three tab headers, and inflates
	 * the three tab pages before initViews fills them.
	 */
	protected void bindViews() {
		ImageButton setButton = (ImageButton) findViewById(R.id.ib_top_set);
		setButton.setOnClickListener(myButtonListener);
		ImageButton searchButton = (ImageButton) findViewById(R.id.ib_top_search);
		searchButton.setOnClickListener(myButtonListener);
		ImageButton personageButton = (ImageButton) findViewById(R.id.ib_top_personage);
		personageButton.setOnClickListener(myButtonListener);
		personageButton.setVisibility(View.GONE);
		findViewById(R.id.iv_top_scan).setOnClickListener(myButtonListener);//set listener for scan
		findViewById(R.id.iv_top_scan).setVisibility(View.VISIBLE);
		
		noNetworkView = (View) findViewById(R.id.include_no_network_page);
		noNetworkIcon = (ImageView) findViewById(R.id.iv_no_network_icon);

		recommendationTab = (TextView) findViewById(R.id.tv_home_recommendation);
		trainingFeeTab = (TextView) findViewById(R.id.tv_home_training_fee);
		professionalCourseTab = (TextView) findViewById(R.id.tv_home_professional_course);
		
		recommendationLine =  findViewById(R.id.view_home_recommendation);
		trainingFeeLine =  findViewById(R.id.view_home_training_fee);
		professionalCourseLine =  findViewById(R.id.view_home_professional_course);
		
		// Tab indices 0, 1 and 2 match the page order added in initViews.
		recommendationTab.setOnClickListener(new TabClickListener(0));
		trainingFeeTab.setOnClickListener(new TabClickListener(1));
		professionalCourseTab.setOnClickListener(new TabClickListener(2));
		
		mainPager =  (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();

		//viewpager
        LayoutInflater layoutInflater = getLayoutInflater();
        recommendationView = layoutInflater.inflate(R.layout.view_recommendation, null);
        trainingFeeView = layoutInflater.inflate(R.layout.view_training_fee, null);
        professionalCourseView = layoutInflater.inflate(R.layout.view_professional_course, null);
        

		// The scroll view lives inside the recommendation page, which is why it is found there and
		// not in the activity layout.
		homeScroll = (ScrollView) recommendationView.findViewById(R.id.scrollv_home);
		initViews();
		
	}

	/**
	 * Attaches adapters to the three pages, sets the banner pager height, and installs the tab
	 * pager with its listener.
	 */
	private void initViews() {
		
		classifyList = (ListView) recommendationView.findViewById(R.id.lv_home_classify);
		courseAdapter = new ClassifyAdapter(this, courseLists);
		classifyList.setAdapter(courseAdapter);

		bannerPager = (ViewPager) recommendationView.findViewById(R.id.viewpage_icon);
		indicatorLayout = (LinearLayout) recommendationView.findViewById(R.id.ll_indicator_dot);
		
		bannerAdapter = new BannerPagerAdapter();
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(new BannerPageListener());

		// The category tab first shows whatever class_item holds from an earlier run;
		// refreshListView replaces it after a fresh load.
		sortingList = (ListView) trainingFeeView.findViewById(R.id.lv_sorting_option);
		List<CourseEntity> entities = new ArrayList<CourseEntity>();
		Cursor cursor = dbHelper.queryAll(classTableName);
		while (cursor.moveToNext()) {
			CourseEntity entityTmp = new CourseEntity();
			entityTmp.setPrice(cursor.getString(cursor
					.getColumnIndex("class_id")));
			entityTmp.setCategory(cursor.getString(cursor
					.getColumnIndex("class_name")));
			entityTmp.setUrl(cursor.getString(cursor
					.getColumnIndex("class_logo")));
			entities.add(entityTmp);
		}
		cursor.close();
		sortingAdapter = new ClassificationAdapter(this, entities);
		sortingList.setAdapter(sortingAdapter);

		professionalGrid = (GridView) professionalCourseView.findViewById(R.id.gd_professional_course);
		professionalAdapter = new ProfessionalCourseAdapter(this, jobs);
		professionalGrid.setAdapter(professionalAdapter);
		
        pageViews.add(recommendationView);
        pageViews.add(trainingFeeView);
        pageViews.add(professionalCourseView);
		
		mainPager.setAdapter(new ViewListPagerAdapter (pageViews));
		
		mainPager.setCurrentItem(0);
		mainPager.setOnPageChangeListener(new TabPageListener());
		

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager
				.getLayoutParams(); 
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics); 
		int width = outMetrics.widthPixels; 
		// The banner is 40% as tall as the screen is wide: 1080 px wide gives 432 px.
		int height = (int) (width * 0.4); 
		params.height = height; 
		bannerPager.setLayoutParams(params);
		
		
		
	}
	
	/**
	 * Header tap: switches the pager to its page and highlights that header in green with its
	 * underline; the others turn black with hidden lines.
	 */
	private class TabClickListener implements View.OnClickListener{
		private int tabIndex = 0; 
		public TabClickListener(int index){
			this.tabIndex = index;
		}
		@Override
		public void onClick(View v) {
			mainPager.setCurrentItem( tabIndex);
			if (tabIndex == 0){
				selectedTab = 0;
				recommendationTab.setTextColor(getResources().getColor(R.color.green));
				trainingFeeTab.setTextColor(getResources().getColor(R.color.black));
				professionalCourseTab.setTextColor(getResources().getColor(R.color.black));
				
				recommendationLine.setVisibility(View.VISIBLE);
				trainingFeeLine.setVisibility(View.GONE);
				professionalCourseLine.setVisibility(View.GONE);
			} else if (tabIndex == 1){
				selectedTab = 1;
				recommendationTab.setTextColor(getResources().getColor(R.color.black));
				trainingFeeTab.setTextColor(getResources().getColor(R.color.green));
				professionalCourseTab.setTextColor(getResources().getColor(R.color.black));
				
				recommendationLine.setVisibility(View.GONE);
				trainingFeeLine.setVisibility(View.VISIBLE);
				professionalCourseLine.setVisibility(View.GONE);
			} else if (tabIndex == 2){
				selectedTab = 2;
				recommendationTab.setTextColor(getResources().getColor(R.color.black));
				trainingFeeTab.setTextColor(getResources().getColor(R.color.black));
				professionalCourseTab.setTextColor(getResources().getColor(R.color.green));
				
				recommendationLine.setVisibility(View.GONE);
				trainingFeeLine.setVisibility(View.GONE);
				professionalCourseLine.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Dropping all pending messages ends the banner auto-scroll loop so no tick touches views
	 * after destroy.
	 */
	@Override
	protected void onDestroy() {
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Removes any queued tick first so only one auto-scroll message is ever pending.
	 */
	private void scheduleNextScroll(long millis) {
		myHandler.removeMessages(1);
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessageDelayed(msg, millis);
	}

	/**
	 * Inverse of pxToDp with the same rounding: 456 dp at density 3 gives 1368.5, so 1368.
	 */
	public int dpToPx(final Context context, final float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Opens the private "database" preferences that hold the first-run copy flag and keeps one
	 * editor for it.
	 */
	private void initSharedPreferences() {
		prefs = getSharedPreferences("database", 0);

		PreferenceManager.getDefaultSharedPreferences(this);
		getSharedPreferences("appUpdateSP", Context.MODE_APPEND);
		prefsEditor = prefs.edit();
	}
	
	
	/**
	 * Requires progressDialog to have been created by showLoading.
	 */
	private boolean isLoading(){
		if(progressDialog.isShowing()){
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a fresh dialog each call and replaces the reference; skipped while the activity is
	 * finishing.
	 */
	private void showLoading() {
		if(!isFinishing()){
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage(getResources().getString(R.string.load_progress_text));
			progressDialog.setMax(100);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}
	}

	/**
	 * Sends the saved email and password with the Android ID and a check code, the lowercase MD5
	 * of the password plus a fixed suffix; a null reply is ignored.
	 */
	private void loginCallBack(final String userEmail,String userPw,final SqliteStore dbHelper ){
		com.fenrorex.app51zxw.net.ApiClient client = new com.fenrorex.app51zxw.net.ApiClient(this);
		// LoginCheckCode
		String pwd = AppUtils.md5Lower(userPw + "<LOGIN_SALT>");
		client.asyncPostFourPairs("https://appserv.study.example/login.asp", "userName", userEmail,
				"userPw", userPw,
				"userSb", AppUtils.getAndroidId(HomeActivity.this), "checkCode",
				pwd, new com.fenrorex.app51zxw.net.ApiClient.ResultCallback() {

					@Override
					public void onResult(String results) {
						if (results != null) {
							handleLoginResponse(results, userEmail, userPw,
									dbHelper);
						}

					}

				});
	}


	/**
	 * Only a status of "1" is acted on: reType "0" removes the saved user by email, anything else
	 * stores the returned profile; errors are swallowed.
	 */
	private void handleLoginResponse(String results,
			String userEmail, String userPwd, SqliteStore dbHelper) {
		try {
			String succeed = JsonUtils.getSucceedStatus(results);

			if ("1".equals(succeed)) {
				String data = JsonUtils.getDataString(results, "reType");

				if (data.equals("0")) {
					JsonUtils.getDataString(results, "mes");
					dbHelper.open();
					dbHelper.deleteWhereClause("user_set", "userEmail",
							new String[] { userEmail });

				} else {

					saveUserInfo(results, dbHelper);
				}
			}
		} catch (Exception e) {
		}
	}

	private TextView recommendationTab;
	private TextView trainingFeeTab;
	private View recommendationLine;
	private View trainingFeeLine;
	/**
	 * Index of the highlighted tab, kept in step by both the header taps and page swipes.
	 */
	private int selectedTab;

	private View recommendationView;

	private View trainingFeeView;
	
	/**
	 * Keeps the headers in step when the user swipes instead of tapping, applying the same colors
	 * and underline per index as TabClickListener.
	 */
	public class TabPageListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			if (position ==0){
				selectedTab = 0;
				recommendationTab.setTextColor(getResources().getColor(R.color.green));
				trainingFeeTab.setTextColor(getResources().getColor(R.color.black));
				professionalCourseTab.setTextColor(getResources().getColor(R.color.black));
				
				recommendationLine.setVisibility(View.VISIBLE);
				trainingFeeLine.setVisibility(View.GONE);
				professionalCourseLine.setVisibility(View.GONE);
			} else if (position == 1){
				selectedTab = 1;
				recommendationTab.setTextColor(getResources().getColor(R.color.black));
				trainingFeeTab.setTextColor(getResources().getColor(R.color.green));
				professionalCourseTab.setTextColor(getResources().getColor(R.color.black));
				
				recommendationLine.setVisibility(View.GONE);
				trainingFeeLine.setVisibility(View.VISIBLE);
				professionalCourseLine.setVisibility(View.GONE);
			} else if (position == 2){
				selectedTab = 2;
				recommendationTab.setTextColor(getResources().getColor(R.color.black));
				trainingFeeTab.setTextColor(getResources().getColor(R.color.black));
				professionalCourseTab.setTextColor(getResources().getColor(R.color.green));
				
				recommendationLine.setVisibility(View.GONE);
				trainingFeeLine.setVisibility(View.GONE);
				professionalCourseLine.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

	}
	
	/**
	 * Stores the profile only when checkB matches the MD5 of userId plus a fixed suffix, both
	 * uppercased so case does not matter; otherwise toasts a login error.
	 */
	private void saveUserInfo(String jsonData, SqliteStore dbHelper) throws JSONException {

		String user = JsonUtils.getDataString(jsonData, "user");
		JSONObject u = new JSONObject(user);
		String userName = u.getString("userName"); // 用户名
		String userId = u.getString("userId"); // 用户唯一标识
		String userEmail = u.getString("userEmail"); // 用户邮箱
		String userType = u.getString("userType"); // 用户级别
		String v_num = u.getString("userVnum");
		String checkB = u.getString("checkB"); // 效验码
		checkB = checkB.toUpperCase();
		String check =AppUtils.md5Lower(userId + "<LOGIN_CHECK_SALT>");

		check = check.toUpperCase();
		
		if (check.equals(checkB)) {

			ContentValues cv = new ContentValues();
			cv.put("userName", userName);
			cv.put("userType", userType);
			cv.put("userVnum", v_num);
			dbHelper.open();
			// Updates the row whose email matches the reply's email, then closes the store handed
			// over by loginFromLocal.
			dbHelper.updateWhere("user_set", cv, "userEmail", 
					new String[] { userEmail });
			dbHelper.close();
		} else {
			ToastUtils.show(this,
					"登录失败(登录信息错误)", 1000);
		}

	}

	
	/**
	 * Resets every slide's dot to unfocused, then focuses the dot at the selected page.
	 */
	private class BannerPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < slides.size(); i++) {
				ImageView imgView = (ImageView) indicatorLayout.getChildAt(i);
				imgView.setImageBitmap(AppUtils.loadBitmap(HomeActivity.this, R.drawable.page_indicator_unfocused));
			}
			ImageView imgView = (ImageView) indicatorLayout.getChildAt(index);
			imgView.setImageBitmap(AppUtils.loadBitmap(HomeActivity.this, R.drawable.page_indicator_focused));

		}


		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}


		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}
	
/**
 * Pages are the given views themselves, used as their own keys, in list order.
 */
public class ViewListPagerAdapter extends PagerAdapter {  
        private List<View> pages;  
          
        public ViewListPagerAdapter(List<View> viewList) {  
            pages = viewList;    
        }  
          
        @Override  
        public int getCount() {  
            return pages.size();  
        }  
      
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }  
          
        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {  
            container.removeView((View)pages.get(position));  
        }  
          
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
            // Inserted at child index 0; the pager positions pages itself, so child order does not
            // decide what is shown.
            container.addView(pages.get(position), 0);  
            return pages.get(position);  
        }  
    }
	
	/*
	 * 解析启动Activity
	 */
	private void handleOutSideActivity() {
		// Launch extras are checked in order: zid, then url, then courseId and shortcut, which are
		// checked together.
		if( getIntent().getStringExtra("zid")!= null ){
			String id = getIntent().getStringExtra("zid");
			SqliteStore dbHelper = new SqliteStore(this);
			dbHelper.open();
			// zid must be a numeric category id; it is matched against class_id, and
			// CourseActivity opens only when a cached row exists.
			Cursor cursor = dbHelper.queryByIntField(classTableName, "class_id", Integer.parseInt(id));
			if(cursor.moveToNext()){
				String classifyName = cursor.getString(cursor
						.getColumnIndex("class_name"));
				Intent intent = new Intent(HomeActivity.this, CourseActivity.class);
				intent.putExtra("classifyName", classifyName);
				intent.putExtra("class_id", id);
				startActivity(intent);
			}
			cursor.close();
		}else if(getIntent().getStringExtra("url") != null){
			String url = getIntent().getStringExtra("url");
			
			Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
			intent.putExtra("webURL", url);
			startActivity(intent);
		}else{
			String courseId = getIntent().getStringExtra("courseId");
			String itemId = getIntent().getStringExtra("itemId");

			
			// An empty or missing courseId opens nothing; otherwise the mini video screen is
			// closed first and itemId is added only when non-empty.
			if(courseId != null && !"".equals(courseId)){
				App.getInstance().finishVideoMiniActivity();
				Intent intent = new Intent(HomeActivity.this,VideoActivity.class);
				intent.putExtra("courseId", courseId);
				if(itemId != null && !"".equals(itemId))
					intent.putExtra("itemId", itemId);
				startActivity(intent);
			}

			// Checked even when a course was just opened, so one intent can trigger both.
			String shortcut = getIntent().getStringExtra("shortcut");
			if(shortcut!=null){
				if(shortcut.equals("scan")){
					openScanner();
				}else if(shortcut.equals("search")){
					Intent intent = new Intent(HomeActivity.this, NewSearchActivity.class);
					startActivity(intent);
				}
			}
		}

	}
	
	// 扫一扫入口，当前为空实现
	private void openScanner() {
	}

}
