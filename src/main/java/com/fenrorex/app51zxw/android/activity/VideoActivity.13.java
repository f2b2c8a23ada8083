package com.fenrorex.app51zxw.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.ChapterExpandableAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import cast.dlna.control.ClingController;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DateUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Course video player screen. It plays the selected lesson, lists chapters, comments and notes,
 * and can cast playback to another device.
 */
public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener,CommentAdapter.OnCommentActionListener,TextCallback,
		ProgressCallback,WbAuthListener,ChatBottomView.ChatBottomListener,ITXVodPlayListener,OrientationHelper.ConnectivityListener {
	/**
	 * PLAYER_IDLE means there is nothing to resume, so a play request has to start playback again
	 * instead of resuming.
	 */
	private enum PlayerState {PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED}
	private SqliteStore dbHelper;
	private boolean isBackgroundRequested;
	User currentUser;
	private TextView titleText;
	private TextView landscapeSubtitle;
	protected Dialog progressDialog;
	private CourseEntity courseInfo;
	protected ProgressBar brightnessBar;
	protected Drawable brightnessDrawable;
	private PopupWindow linePopup;
	private float lastTouchX;
	private View linePopupView;
	private ChapterExpandableAdapter chapterAdapter;
	private float lastTouchY;
	private OnlineVideoAdapter articleAdapter;
	private List<List<ArticleEntity>> chapterGroups;
	private FrameLayout videoContainer;
	private List<String> channelNames;
	private ImageButton playButton;
	private File cacheFile;
	private OptionAdapter lineAdapter;
	private VideoCacheThread downloadTask;
	private Button controlButton;
	private ArrayList<CategoryEntity> commentList;
	private ListView lineListView;
	private ChatBottomView bottomChatView;
	private boolean isCasting;
	private ChatBottomView chatView;
	private TextView timeText;
	private TextView currentTimeText;
	private ViewPager pager;
	private TextView totalTimeText;
	private NoteListFragment noteFragment;
	private TextView cacheProgressText;
	private TextView speedText;
	private LinearLayout controlBar2;
	private VerticalSeekBar verticalSeekBar;
	private PlayerHandler playerHandler;
	private View replayView;
	private Bitmap coverBitmap;
	private LinearLayout controlBar = null;
	private SeekBar progressSeekBar = null;
	private PlayerState playerState = PlayerState.PLAYER_IDLE;
	private TXCloudVideoView videoView = null;
	TXVodPlayer vodPlayer = null;
	private String itemId = null;
	private String videoName = null;
	private int groupIndex = 0;
	private int itemIndex = 0;
	private String progressTable = "learning_progress";
	ArticleEntity currentChapter = null;
	private int brightness = 0;
	private String atUserIdOne = "";
	private String replyToId = "";
	private String atUserId = "";
	private int commentPage = 1;
	private boolean isCastPaused = false;
	private String ipAddress = "";
	private boolean isFullScreen = false;
	private ClingController castController = new ClingController();
	private BroadcastReceiver broadcastReceiver;
	private boolean isUserPaused;
	private Handler uiHandler;
	private int currentVolume;
	private int currentCircuit;

	/**
	 * The dialog is built once and reused. Later calls only show it and update the bar with the
	 * given value.
	 */
	protected void adjustBrightness(float mGestureDownBrightness) {
		if (progressDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.video_brightness, null);
			if (view.findViewById(R.id.video_brightness_progressbar) instanceof ProgressBar) {
				brightnessBar = (ProgressBar) view
						.findViewById(R.id.video_brightness_progressbar);
				brightnessBar.setProgress(brightness);
				if (brightnessDrawable != null) {
					brightnessBar.setProgressDrawable(brightnessDrawable);
				}
			}
			progressDialog = new Dialog(this,
					R.style.video_style_dialog_progress);
			progressDialog.setContentView(view);
			progressDialog.getWindow().addFlags(0);
			progressDialog.getWindow().addFlags(32);
			progressDialog.getWindow().addFlags(16);
			progressDialog.getWindow().setLayout(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The dialog window takes the video view's width, height and horizontal screen
			// position, so it covers the video.
			WindowManager.LayoutParams localLayoutParams = progressDialog
					.getWindow().getAttributes();
			localLayoutParams.gravity = 48;
			localLayoutParams.width = this.videoView.getWidth();
			localLayoutParams.height = this.videoView.getHeight();
			int[] arrayOfInt = new int[2];
			this.videoView.getLocationOnScreen(arrayOfInt);
			localLayoutParams.x = arrayOfInt[0];
			localLayoutParams.y = 0;
			progressDialog.getWindow().setAttributes(localLayoutParams);
		} 
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		if (brightnessBar != null) {
			brightnessBar.setProgress((int) mGestureDownBrightness);
		}
	}

	private void playVideo(int groupPosition, int childPosition, boolean isFree,
                           int currentPosition) {
		// Positions at or past the end of either list are ignored, so a stale index never reaches
		// get().
		if (groupPosition == chapterGroups.size()
				|| groupPosition > chapterGroups.size()
				|| childPosition == chapterGroups.get(groupPosition).size()
				|| childPosition > chapterGroups.get(groupPosition).size()) {
			return; 
		}
		final ArticleEntity articleEntity = chapterGroups.get(groupPosition)
				.get(childPosition);
		articleEntity.setStartPosition(currentPosition);
		currentChapter = articleEntity;
		// The current stream is stopped before the new lesson's fields and download thread are set
		// up.
		vodPlayer.stopPlay(true);
		itemId = articleEntity.getItemId();
		videoName = articleEntity.getSubtitle2();
		isBackgroundRequested = true;
		if(pager.getCurrentItem()==2) {
			refreshRemarks();
		}
		replayView.findViewById(R.id.iv_replay_close).callOnClick();
		String testtest = articleEntity.getSubtitle2().toString().trim();
		Map<Integer, Integer> map222 = new HashMap<>();
		double count = 0.0;
		// Each character is weighted by AppUtils.getCharType: type 1 counts 0.5 and type 2 counts
		// 1. The map records the type at each index so the shortening below can reuse it.
		for (int i = 0, len = testtest.toCharArray().length; i < len - 1; i++) {
			if (AppUtils.charWidth(testtest.toCharArray()[i]) == 1) {
				map222.put(i, 1);
				count = count + 0.5;
			} else if (AppUtils.charWidth(testtest.toCharArray()[i]) == 2) {
				map222.put(i, 2);
				count++;
			}
		}
		// Titles wider than 16 units are shortened to a head and a tail joined by "..."
		String zifu;
		if (count > 16) {
			int start = 0;
			double coun = 0.0;
			for (; start < map222.size(); start++) {
				if (map222.get(start) == 1) {
					coun = coun + 0.5;
				} else if (map222.get(start) == 2) {
					coun++;
				}
				// The break leaves start on the character that reached 12 units, and substring
				// excludes it.
				if (coun >= 12) {
					break;
				}
			}
			zifu = testtest.substring(0, start);

			int f = map222.size() - 1;
			double rr = 0.0;
			for (; f >= 0; f--) {
				if (map222.get(f) == 1) {
					rr = rr + 0.5;
				} else if (map222.get(f) == 2) {
					rr++;
				}
				// Walks back from the end until 2 units are collected. f then points just before
				// the tail.
				if(rr>=2) {
					break;
				}
			}
			zifu+="..."+testtest.substring(f+1);
			
		} else {
			zifu = articleEntity.getSubtitle2();
		}

		if (zifu == null || zifu.length() <= 0) {
			zifu = " ";
		}
		titleText.setText(zifu);
		landscapeSubtitle.setText(zifu);
		titleText.setTextColor(getResources().getColor(R.color.white));
		
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		  if (isFree) {
			  articleEntity.setFree("1");
		  } else {
			  articleEntity.setFree("0");
		  }
		// Only one cache thread is kept running. Any older one is interrupted before the
		// replacement starts.
		if (downloadTask != null && downloadTask.isAlive())
			downloadTask.interrupt();
		this.downloadTask = new VideoCacheThread("https://appserv.example/video.asp", 0,
				this, false, articleEntity, this.getMainHandler(),currentUser);
		downloadTask.setName("loadvideo");
		downloadTask.start();
		
		// groupIndex and itemIndex may point past the lists if they have changed. They fall back
		// to 0 so that clearing the old selection cannot go out of bounds.
		if (groupIndex > chapterGroups.size()
				|| groupIndex == chapterGroups.size()) {
			groupIndex = 0;
		}
		if (itemIndex > chapterGroups.get(groupIndex).size()
				|| itemIndex == chapterGroups.get(groupIndex).size()) {
			itemIndex = 0;
		}
		// The old entry is cleared before the new one is marked, so when both are the same entry
		// it ends up selected.
		ArticleEntity video = chapterGroups.get(groupIndex).get(itemIndex);
		video.setSelected(false);
		video.setPlaying(false);
		
		ArticleEntity video2 = chapterGroups.get(groupPosition).get(childPosition);
		video2.setSelected(true);
		video2.setPlaying(true);
		groupIndex = groupPosition;
		itemIndex = childPosition;
		chapterAdapter.notifyDataSetChanged();
		articleAdapter.notifyDataSetChanged();
		if (null != noteFragment) {
			noteFragment.setItemId(itemId);
		}
	}

	/**
	 * Any popup already open is dismissed first, so only one line list is shown at a time. Type 1
	 * is 170dp wide and as tall as the video. Other types are 200dp wide and fill the height.
	 */
	private void showLinePopup(final int notePopupType) {
		dismissPopup();
		this.linePopupView = LayoutInflater.from(this).inflate(R.layout.view_multiple, null);
		if (notePopupType == 1) {
			this.linePopup = new PopupWindow(this.linePopupView, dpToPx(this, 170.0f),this.videoView.getHeight(),true);
		} else {
			this.linePopup = new PopupWindow(this.linePopupView,dpToPx(this, 200.0f),ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		
		this.lineListView = (ListView) this.linePopupView.findViewById(R.id.lv); 

		this.lineAdapter = new OptionAdapter(this, this.channelNames);
		
		this.lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen line is saved before currentCircuit changes, and the highlight
				// follows the new value.
				saveSwitchingCircuit2(position);
				currentCircuit = position;
				lineAdapter.setSelectedIndex(currentCircuit);
			}
		});
		
		this.lineListView.setAdapter(this.lineAdapter);

         lineAdapter.setSelectedIndex(currentCircuit);
         
		linePopup.setTouchable(true); 
		this.linePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
		// The popup is shown after 300 ms, and not at all if the activity is finishing by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!VideoActivity.this.isFinishing()) {
					if (notePopupType == 1) {
						linePopup.showAtLocation(VideoActivity.this.videoContainer, 53, 0, 0);
					} else {
						linePopup.showAtLocation(VideoActivity.this.videoContainer, 85, 0, 0);
					}
				}
			}
		}, 300L);
	}

	private void sendRemark(String content,String file) {
		try {
	    	Map<String, Object> paramsMap = new HashMap<>();
	    	paramsMap.put("Vid", itemId);
	    	paramsMap.put("Uid", AppUtils.getUserId());
	    	// A remark counts as a reply (type 1) when it answers a remark or mentions a user.
	    	// BelongId then takes replyToId first and falls back to atUserIdOne.
	    	if (replyToId.length() > 0 || atUserIdOne.length() > 0) {
	    		paramsMap.put("RemarkType", "1");
            }
            else {
            	paramsMap.put("RemarkType", "0");
            }
	    	paramsMap.put("Content", content);
	    	paramsMap.put("BelongId", replyToId.length() > 0 ? replyToId : atUserIdOne);
	    	paramsMap.put("AtUid", atUserId);
	    	if (AppUtils.getLocalIpAddress(this) != null) {
	    		paramsMap.put("IP", AppUtils.getLocalIpAddress(this)); 
            }
	    	// A non-empty ipAddress is put after the device address, so it replaces it.
	    	if (!ipAddress.equals("")) {
	    		paramsMap.put("IP", ipAddress);
            }
	    	if (file.length() > 0) {
	    		paramsMap.put("ImageIds", file);
            }
	    	paramsMap.put("Summary", Build.BRAND + Build.MODEL);
	    	ApiClient.getInstance().postSigned("https://webapi.example/Remark/AddNewRemark", paramsMap, new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					JSONObject remark = json.getJSONObject("remark");
					boolean states = remark.getBoolean("States");
					if (states) {
						// After a successful post, the reply list restarts from page 1 with an
						// empty list before it reloads.
						if (null != chatView) {
							commentList = new ArrayList<>();
							commentPage = 1;
							chatView.clearInput();
							loadReplies();
						}
						refreshRemarks();
						
					}
					if (null != bottomChatView) {
						bottomChatView.clearInput();
					}
					com.hjq.toast.ToastUtils.show(json.getString("msg"));
					AppUtils.requestUserInfo();
				}
				@Override
				public void onError(String errorMessage) {
					com.hjq.toast.ToastUtils.show(errorMessage);
				}
	    	});
		} catch (Exception e) {
		}
	}
	
	private void reportRemark(String rid, Integer isType) {
		try {
	    	Map<String, Object> paramsMap = new HashMap<>();
	    	paramsMap.put("Rid", rid);
	    	paramsMap.put("Uid", AppUtils.getUserId());
	    	paramsMap.put("Reason", isType);
	    	if (AppUtils.getLocalIpAddress(this) != null) {
	    		paramsMap.put("IP", AppUtils.getLocalIpAddress(this)); 
            }
	    	if (!ipAddress.equals("")) {
	    		paramsMap.put("IP", ipAddress);
            }
	    	ApiClient.getInstance().postSigned("https://webapi.example/Remark/ReportRemark", paramsMap, new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					com.hjq.toast.ToastUtils.show(json.getString("msg"));
				}
				@Override
				public void onError(String errorMessage) {
					com.hjq.toast.ToastUtils.show(errorMessage);
				}
	    	});
		} catch (Exception e) {
		}
	}
	
	private void recordLearning(String itemId,final String courseId, String itemTitle, String courseName) {
		// itemId and courseId must be numeric strings, because both are passed to Integer.parseInt
		// below.
		if (itemId == null || "".equals(itemId) || courseId == null) {
			return;
		}
		resetLocalDb();
		Cursor cursor = this.dbHelper.queryByIntField(progressTable, "itemId",Integer.parseInt(itemId));
		int learningtype = 0;
		String itemTime = DateUtils.dateFormat.format(new Date());
		ContentValues values = new ContentValues();
		String[] sws = new String[] { courseId, };
		// Rows for this course are deleted before the insert, so the table holds at most one
		// progress row per course.
		dbHelper.deleteWhereClause(progressTable, "courseId", sws);
		values.put("itemId", Integer.parseInt(itemId));
		values.put("courseId", Integer.parseInt(courseId));
		values.put("itemTitle", itemTitle);
		values.put("courseName", courseName);
		values.put("itemTime", itemTime);
		// New rows start with learningtype 0. The server callback changes it to 2 once the record
		// is accepted.
		values.put("learningtype", learningtype);
		if (this.courseInfo!= null) {
			values.put("courseCover", this.courseInfo.getCover());
		}
		if (this.courseInfo!= null) {
			values.put("zid", this.courseInfo.getZid());
		}
    	this.dbHelper.insert2(progressTable, "1", values);
		cursor.close();
		// Without a user id the progress is only stored locally.
		if (AppUtils.getUserId().equals("")) {
			return; 
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", AppUtils.getUserId());
		map.put("Vid", itemId);
		map.put("ViewTime",
				DateUtils.dateFormat.format(new Date()));
		ApiClient.getInstance().postSigned("https://webapi.example/LearnRecord/UpdateUserSingleLearnRecord",
				map, new ApiClient.ResultCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						json = json.getJSONObject("learnRecord");
						ContentValues values = new ContentValues();
						values.put("learningtype", 2);
						String[] whereValue = { json.getString("Vid") };
						dbHelper.updateWhere(progressTable, values, "itemId",
								whereValue);
					}

					@Override
					public void onError(String errorMessage) {

					}
				});
	}

	private void shareVideo(String data,String courseName,String itemTitle) {
		String shareMessage = this.getResources().getString(R.string.share_content_1) 
				+ itemTitle + this.getResources().getString(R.string.share_content_2)
				+ courseName + this.getResources().getString(R.string.share_content_3);

		String shareMes = shareMessage;
		String success = JsonUtils.getSucceedStatus(data);
		// The server's share text is used only when the response reports success "1" and the text
		// is non-empty. Otherwise the localized default is used.
		if (success.equals("1")) {
			shareMes = JsonUtils.getDataString(data, "shareMes");
			if (shareMes == null || shareMes.length() <= 0) {
				shareMes = shareMessage;
			}
		} else {
			shareMes = shareMessage;
		}

		Intent textIntent = new Intent(Intent.ACTION_SEND);
		textIntent.setType("text/plain");
		textIntent.putExtra(Intent.EXTRA_TEXT, shareMes);
		startActivity(Intent.createChooser(textIntent, this.getResources()
                .getString(R.string.share_name)));
        AppUtils.reportAppShare();
	}

	private void setButtonIcons(int resId, ImageButton... buttons) {
		for (ImageButton button : buttons) {
			button.setImageResource(resId);
		}
	}

	private void togglePlayPause(ImageButton... buttons) {
		// Nothing happens until a lesson has been chosen.
		if (itemId == null) {
			return; 
		}
		try {
			// While casting, only the cast device is paused or played. isCastPaused holds that
			// state, and the local player is left as it is.
			if (isCasting) {
				 isCastPaused = !isCastPaused;
	               if (isCastPaused) { 
	            	   castController.pause();
	            	   setButtonIcons(R.drawable.player_icon_play, buttons);
	               } else { 
	            	   castController.resume();
	            	   setButtonIcons(R.drawable.player_icon_pause, buttons);
	               }
			} else {
				if (vodPlayer.isPlaying()) {
					setButtonIcons(R.drawable.player_icon_play, buttons);
					// Keep-screen-on is cleared while paused and restored on resume, so the screen
					// can turn off during a pause.
					this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					vodPlayer.pause();
					// isUserPaused records that this pause came from the user.
					isUserPaused = true;
				} else if (vodPlayer != null && playerState != PlayerState.PLAYER_IDLE) {
					setButtonIcons(R.drawable.player_icon_pause, buttons);
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					vodPlayer.resume();
					isUserPaused = false;
				} else {
					setButtonIcons(R.drawable.player_icon_pause, buttons);
					playerHandler.sendEmptyMessage(0);
					uiHandler.sendEmptyMessage(9);
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onUserClick(String type) {
		showPersonFragment(type);
	}
}
