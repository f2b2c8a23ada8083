package com.fenrorex.app51zxw.android.activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.dialog.CourseWebDialog;
import com.fenrorex.app51zxw.data.api.DialogHelper;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import cast.dlna.control.ClingController;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点播小屏页面
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener,
        ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
	private PlaybackHandler progressHandler;
	private ImageView coverImage;
	private WebView courseWebView;
	private View directoryTabLine;
	LoginHelper playerHelper;
	private View particularsTabLine;
	private DialogHelper dialogHelper;
	private View centerPanel;
	private View extraPanel;
	private CourseEntity courseInfo;
	private TextView buyAllText;
	private TextView durationLabel;
	private TextView positionLabel;
	private String currentUrl;
	private TextView authorText;
	private ImageButton backButton;
	private TextView downloadPasswordText;
	private ListView directoryListView;
	private TextView durationText;
	private TextView materialNameView;
	private TextView attentionCountView;
	private RelativeLayout gestureLayout;
	private RecyclerView recommendRecyclerView;
	private TextView speedUnitText;
	private int gestureDirection;
	private TextView studyNumberText;
	private TextView clockText;
	private OnlineVideoAdapter cacheHelper;
	private TextView scopeView;
	private List<String> scaleModes;
	private ChapterListAdapter catalogAdapter;
	private TextView beforeView;
	private List<String> channelNames;
	private float rate;
	private TextView progressText;
	private TextView bufferText;
	private TextView acquireButtonView;
	private ImageView focusIcon;
	private String courseId;
	private CircleImageView avatarImage;
	private File cacheFile;
	private boolean isCasting;
	private VideoCacheThread downloadThread;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private ImageButton nextButton;
	private ImageButton pauseButton;
	private IWBAPI weiboApi;
	private ImageButton playButton;
	private NoteListFragment noteFragment;
	private Button actionButton;
	private LinearLayout filterLayout;
	private TextBannerView bannerView;
	private RadioButton speedRadio;
	private RadioButton courseRadio;
	private LinearLayout optionsLayout;
	private TextView likeText;
	private TextView nextText;
	private RelativeLayout playerLayout;
	private ArrayList<String> speedValues;
	private TextView commentCountView2;
	private ArrayList<String> courseNews;
	private boolean fullscreenLocked;
	private TextView particularsTab;
	private TextView commentTab;
	private TextView authorText2Alias;
	private TextView bufferText2;
	private SeekBar progressSeekBar3;
	private boolean isPlaying;
	private TextView linkProgressValue;
	private SeekBar brightnessSeekBar;
	private TextView latestDevelopmentText;
	private TextView latestProfessionalText;
	private View directoryPanel;
	private SqliteStore dbHelper;
	private View chapterView;
	private LinearLayout bufferingLayout;
	String appPageUrl = "";
	private LinearLayout controlLayout;
	private SeekBar progressSeekBar;
	int currentVolume;
	private TXCloudVideoView videoView;
	private final Object lock;
	private String itemId;
	private String courseName;
	private String teacherName;
	private String categoryName;
	private String courseIntroduction;
	private String authorName;
	private boolean isLoading;
	private boolean isFavorite;
	private boolean introExpanded;
	private double duration;
	private List<ArticleEntity> videoList;
	private String courseDetailsHtml;
	private ClingController castController;
	private Handler exitHandler;

	/**
	 * 初始化课程详情页控件
	 */
	private void initDetailViews() {
		
		durationLabel = (TextView) findViewById(R.id.tv_particulars_title);
		positionLabel = (TextView) chapterView.findViewById(R.id.tv_teacher_name);
		speedUnitText = (TextView) chapterView.findViewById(R.id.tv_teacher);
		
		recommendRecyclerView = (RecyclerView) chapterView.findViewById(R.id.rv_recommend);
		// Two columns. Nested scrolling is off so the grid scrolls with its outer container. It
		// cannot take focus in touch mode, so it does not grab focus when it loads.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recommendRecyclerView.setLayoutManager(layoutManager);
		recommendRecyclerView.setNestedScrollingEnabled(false);
		recommendRecyclerView.setFocusableInTouchMode(false);
					
		bannerView = (TextBannerView) chapterView.findViewById(R.id.tv_banner_zy);
		likeText = (TextView) chapterView.findViewById(R.id.tv_news);
		filterLayout = (LinearLayout) chapterView.findViewById(R.id.ll_news);
		speedRadio = (RadioButton) chapterView.findViewById(R.id.rb_zy);
		courseRadio = (RadioButton) chapterView.findViewById(R.id.rb_course);
		// 切换资讯类型时，多条用滚动横幅显示，一条或没有时用文本显示
		((RadioGroup) chapterView.findViewById(R.id.rg_news_order)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (i == R.id.rb_zy) {
						// A null list leaves the banner and text view exactly as they were.
						if (null != speedValues){
							if (speedValues.size()>1){
								bannerView.setDatas(speedValues);

								likeText.setVisibility(View.GONE);
								bannerView.setVisibility(View.VISIBLE);
							}else if(speedValues.size()==1){
								likeText.setText(speedValues.get(0));
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}else {
								likeText.setText("暂无");
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}

						}
				} else if (i == R.id.rb_course) {
						// A null list leaves the banner and text view exactly as they were.
						if (null != courseNews){
							if (courseNews.size()>1){
								bannerView.setDatas(courseNews);
								likeText.setVisibility(View.GONE);
								bannerView.setVisibility(View.VISIBLE);
							}else if(courseNews.size()==1){
								likeText.setText(courseNews.get(0));
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}else {
								likeText.setText("暂无");
								bannerView.setVisibility(View.GONE);
								likeText.setVisibility(View.VISIBLE);
							}

						}
				}
			}
		});

		avatarImage = (CircleImageView) chapterView.findViewById(R.id.iv_teacher);
		authorText = (TextView) findViewById(R.id.tv_lesson_number);
		studyNumberText = (TextView) findViewById(R.id.tv_study_num);
		clockText = (TextView) chapterView.findViewById(R.id.tv_level);
		scopeView = (TextView) chapterView.findViewById(R.id.tv_scope);
		beforeView = (TextView) chapterView.findViewById(R.id.tv_before);
		progressText = (TextView) chapterView.findViewById(R.id.tv_soft);
		gestureLayout = (RelativeLayout) chapterView.findViewById(R.id.rl_material);
		materialNameView = (TextView) chapterView.findViewById(R.id.tv_material_name);
		downloadPasswordText = (TextView) chapterView.findViewById(R.id.tv_material_pw);
		acquireButtonView = (TextView) chapterView.findViewById(R.id.tv_get_material);
		acquireButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a logged-in user, nothing is sent to the server. The fullscreen lock is
				// cleared before the one-key login starts.
				if (AppUtils.getCurrentUser() == null) {
					fullscreenLocked = false;
					startOneKeyLogin();
					return;
				}

				Map<String, String> checkParams = new HashMap<String, String>();
				checkParams.put("Uid", AppUtils.getUserId());
				checkParams.put("Cid", courseId);
				ApiClient.getInstance().postSigned("https://webapi.courses.example/Resources/CheckUserMaterialPay",
						checkParams, new ApiClient.ResultCallback() {

							@Override
							public void onSuccess(JSONObject data) {
								JSONObject material = data.getJSONObject("material");
								// Material is refused only when it is unpaid and its price is not
								// zero. Free material (price 0) is handed out even when isPaid is
								// false.
								if (!material.getBoolean("isPaid") && material.getIntValue("price") != 0) {
									com.hjq.toast.ToastUtils.show("购买完整课程后免费获取素材");
									// After the toast, wait two seconds and then open the buy-all
									// flow. It is skipped if the login dialog is showing or the
									// page is finishing or destroyed, so it never acts on a page
									// that has gone away.
									new Handler().postDelayed(new Runnable(){

										@Override
										public void run() {
											if (playerHelper != null && playerHelper.isShowing()) {
												return;
											}

											if (isFinishing() || isDestroyed()) {
												return;
											}
											buyAllText.callOnClick();
										}
									}, 2000);
								} else {
									// A non-empty currentUrl means the material is opened as a web
									// page. Otherwise the download info is loaded instead.
									// currentUrl must not be null here.
									if (currentUrl.length() > 0) {
										Intent intent = new Intent(VideoMiniActivity.this, WebViewActivity.class);
										intent.putExtra("webURL", currentUrl);
										startActivity(intent);
									} else {
										loadMaterialDownloadInfo();
									}
								}
							}

							@Override
							public void onError(String message) {
								com.hjq.toast.ToastUtils.show(message);
							}
						});
			}
		});
		durationText = (TextView) chapterView.findViewById(R.id.tv_introduction);
		coverImage = (ImageView) chapterView.findViewById(R.id.iv_show_introduction);
		coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between expanded, which shows up to 20 lines with the slide-up
				// icon, and collapsed, which shows 5 lines.
				introExpanded = !introExpanded;
				if (introExpanded) {
					coverImage.setImageResource(R.drawable.btn_maintitle_slideup);
					durationText.setMaxLines(20);
				} else {
					coverImage.setImageResource(R.drawable.btn_maintitle_slide);
					durationText.setMaxLines(5);
				}
			}
		});
		attentionCountView = (TextView) chapterView.findViewById(R.id.tv_attention_number);
		TextView attentionInstructionsText = (TextView) chapterView.findViewById(R.id.tv_instructions_attention);
		
		focusIcon = (ImageView) findViewById(R.id.iv_focus);
		bufferText = (TextView) findViewById(R.id.tv_focus);
		bufferText.setText("关注");
		bufferText.setTextColor(getResources().getColor(R.color.professional_gray));
		latestDevelopmentText = (TextView) chapterView.findViewById(R.id.tv_latest_development);
		latestProfessionalText = (TextView) chapterView.findViewById(R.id.tv_latest_development_professional);
		backButton = (ImageButton) findViewById(R.id.ibn_center_return);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 有记录的上一课程时返回该课程，否则释放资源并关闭页面
				if(App.getInstance().getMessageList().size()>0) {

					Map<String, String> message = App.getInstance().getMessageList().get(App.getInstance().getMessageList().size()-1);

					Intent intent = new Intent(VideoMiniActivity.this, VideoMiniActivity.class);
					intent.putExtra("isFromVideoActivity",true);
					intent.putExtra("courseId", message.get("courseId"));
					intent.putExtra("itemId", message.get("itemId"));
					
					// The entry is removed before the new page starts. This branch does not finish
					// the current page.
					App.getInstance().getMessageList().remove(App.getInstance().getMessageList().size()-1);
					
					startActivity(intent);
				}
				else {
					// Leaving for good releases resources in this order: the cache file, the
					// database, casting (only when active), and the download thread. Only then is
					// message 6 sent and the page finished.
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					dbHelper.close();
					if (isCasting) {
						castController.stop();
					}
					// The thread is interrupted only if it is not already interrupted, but its
					// streams are closed either way. The field is nulled so a later exit does not
					// touch the same thread again.
					if (downloadThread != null) {
						if (!downloadThread.isInterrupted()) {
							downloadThread.setRunning(true);
							downloadThread.interrupt();
						}
						downloadThread.closeStreams();
						downloadThread = null;
					}
					exitHandler.sendEmptyMessage(6);
					App.getInstance().finishActivity(VideoMiniActivity.this);
				}
			}
		});
		playerLayout = (RelativeLayout) findViewById(R.id.rl_voideo_title);
				
		// 关注或取消关注课程
		findViewById(R.id.ll_focus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text is the only follow state checked here. It starts as "关注", so
				// following and unfollowing must keep this text in step.
				if (bufferText.getText().equals("关注")) {
					followCourse();
				}else{
					unfollowCourse();
				}
			}
		});
		playerHelper = new LoginHelper(this);
		dialogHelper = new DialogHelper(this);
		bufferingLayout = (LinearLayout) findViewById(R.id.iv_video_background);
		// These values may be absent from the launch data. When a value is null, the layout's own
		// text stays.
		if (courseName != null) {
			durationLabel.setText(courseName);
        }
		if (teacherName != null) {
            
        	positionLabel.setText(teacherName);
        }
		if (categoryName != null) {
		
        	authorText.setText(categoryName);

        }
		if(	courseIntroduction != null){
			durationText.setText(courseIntroduction);
		}

        courseWebView = (WebView) this.chapterView.findViewById(R.id.web_view_course);
        chapterView.findViewById(R.id.tv_check_all_html).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog gets whatever courseDetailsHtml holds at click time, which is null
				// until the details have been loaded.
				CourseWebDialog cwDialog = new CourseWebDialog(VideoMiniActivity.this,courseDetailsHtml);
				cwDialog.setCanceledOnTouchOutside(true);
				cwDialog.show();
			}
		});
              
	}

	/**
	 * 初始化Tab菜单
	 */
	private void initTabViews() {		
		
		commentCountView2 = (TextView) findViewById(R.id.tv_video_directory);
		particularsTab = (TextView) findViewById(R.id.tv_video_particulars);
		commentTab = (TextView) findViewById(R.id.tv_video_comment);
		authorText2Alias = (TextView) findViewById(R.id.tv_video_note);
		
		directoryTabLine = findViewById(R.id.view_video_directory);
		particularsTabLine = findViewById(R.id.view_video_particulars);
		
		centerPanel = findViewById(R.id.view_video_comment);
		extraPanel = findViewById(R.id.view_video_note);
		
		
		progressSeekBar3 = (SeekBar) findViewById(R.id.sb_load_progress_circle);
		bufferText2 = (TextView) findViewById(R.id.tv_progress_circle_value);
		
		// 消费触摸事件，不向下传递
		bufferText2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		linkProgressValue = (TextView) findViewById(R.id.tv_link_progress_circle_value);
		brightnessSeekBar = (SeekBar) findViewById(R.id.tv_link_progress_circle);
	
		// Tab indices do not follow the field names: particulars is 0, directory 1, comment 2 and
		// note 3.
		particularsTab.setOnClickListener(new TabClickListener(0));
		commentCountView2.setOnClickListener(new TabClickListener(1));
		commentTab.setOnClickListener(new TabClickListener(2));
		authorText2Alias.setOnClickListener(new TabClickListener(3));
	}

	/**
	 * 初始化课程目录列表
	 */
	private void initDirectoryList() {
		
		directoryListView = (ListView) directoryPanel.findViewById(R.id.elv_video_directory);
        // Both adapters are built on the same videoList instance.
        catalogAdapter = new ChapterListAdapter(this, videoList);
        cacheHelper = new OnlineVideoAdapter(this, videoList);
        directoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap plays the chapter at that list position, going through the network check
                // first.
                playWithNetworkCheck(position);
            }
        });
	}

	private boolean isTitleVisible() {
		return playerLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 换算后的屏幕宽度是否不小于500
	 */
	private boolean isWideScreen() {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		return dpToPixels(this, screenWidth) >= 500;
	}

	private void initScaleOptions() {
		// The order gives the index of each mode: 0 is default and 1 is full-screen stretch.
		scaleModes = new ArrayList<>();
		scaleModes.add("默认");
		scaleModes.add("全屏拉伸");
	}

	private void initChannelNames() {
		// Five line names in a fixed order, so a selected index maps to the same entry each time.
		channelNames = new ArrayList<>();
		channelNames.add(getResources().getString(R.string.channel_telecom_1));
		channelNames.add(getResources().getString(R.string.channel_telecom_2));
		channelNames.add(getResources().getString(R.string.channel_unicom_1));
		channelNames.add(getResources().getString(R.string.channel_unicom_2));
		channelNames.add(getResources().getString(R.string.channel_mobile_tietong));
	}

	/**
	 * 课程信息已加载时添加一次笔记页面
	 */
	private void showNoteFragment() {
		// The fragment is added at most once. It needs courseInfo with a price already set, and
		// until then the call does nothing and can be repeated safely.
		if (noteFragment == null && courseInfo != null&&courseInfo.getPrice() != null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			noteFragment = new NoteListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("courseId", courseId);
			bundle.putString("itemId", itemId);
			// Tells the note list it is hosted in the small-screen page.
			bundle.putBoolean("isMini", true);
			noteFragment.setArguments(bundle);
			FragmentTransaction ft = fragmentTransaction;
			ft.add(R.id.framelayout_note, noteFragment);
			ft.commit();
		}
	}
}
