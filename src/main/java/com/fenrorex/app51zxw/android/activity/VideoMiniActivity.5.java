package com.fenrorex.app51zxw.android.activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ImageUtil;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.connect.UnionInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.json.JSONObject;

/**
 * Activity for one course's videos. It drives a TXVodPlayer, course details and catalogue, comment
 * replies, the cast-controller callbacks, snapshots and QQ login.
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener,
        ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    private PlaybackHandler progressHandler;
    private View commentView;
    private ImagePopup controlHelper;
    private WebView courseWebView;
    private SharedPreferences prefs2;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor2;
    private SharedPreferences.Editor defaultEditor2;
    private TeacherInfo remarkData;
    private TextView buyAllText;
    private TextView infoTextView;
    private String downloadLink;
    private TextView hintText;
    private ImageButton backButton;
    private TextView downloadPasswordText;
    private LinearLayout bottomBar2;
    private LinearLayout controlLayout;
    private int gestureDirection;
    private float touchStartX;
    private float brightnessStart;
    private OnlineVideoAdapter cacheHelper;
    private float curX;
    private ChapterListAdapter catalogAdapter;
    private float curY;
    private float dragDistance;
    private float deltaX;
    private String courseId;
    private String courseSections;
    private View channelSwitchingView;
    private File cacheFile;
    private View lineListView;
    private RadioGroup lineRadioGroup;
    private ArrayList<CategoryEntity> commentList3;
    private FragmentManager fragmentManager;
    private Tencent tencentApi;
    private ImageButton playButton;
    private XListView commentListView;
    private com.fenrorex.app51zxw.core.net.ApiClient danmakuHelper;
    private IWXAPI wxApi;
    private ImageButton pauseButton;
    private ImageButton nextButton;
    private ChatBottomView chatBottomView;
    private Button actionButton;
    private ImageButton backButton2;
    private CommentAdapter commentAdapter;
    private CommentAdapter commentAdapter2;
    private LinearLayout controlBar;
    private VerticalSeekBar volumeSeekBar;
    private TextView currentTimeView;
    private TextView durationText2;
    private RelativeLayout playerLayout;
    private TextView commentCountText;
    private TextView currentTimeTwoView;
    private boolean pendingMaterialDownload;
    private AudioManager audioManager;
    private MusicService.MusicBinder musicBinder;
    private int currentPage;
    private int pendingSeek;
    private boolean isLocked;
    private CheckBox lockCheckBox;
    private ProgressBar loadingBar;
    private SqliteStore dbHelper;
    private View chapterView;
    private LinearLayout bufferingLayout;
    String appPageUrl = "";
    Integer episodeCount;
    private LinearLayout controlLayout2;
    private SeekBar progressSeekBar;
    private SeekBar progressSeekBar2;
    int currentVolume2;
    private float playbackRate;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private boolean isCasting;
    private String itemId;
    private String currentVideoUrl;
    public float pendingSeekTime;
    private int currentEpisodeIndex;
    private String courseName;
    private String teacherName;
    private String categoryName;
    private String courseIntroduction;
    private boolean isFavorite;
    private boolean isFromPurchaseRecords;
    private boolean isFromTeacher;
    private List<ArticleEntity> videoList;
    private boolean isDanmakuOn;
    private long fileLength;
    private boolean isAutoNext;
    private String replyBelongId;
    private String atUserId;
    private int currentPage2;
    private String courseDetailsHtml;
    private boolean isAutoPlayTriggered;
    private int elapsedSeconds;
    private cast.dlna.control.ClingController castController;
    Handler uiHandler;
    private boolean fullscreenLocked;
    private Handler commentHandler;
    private Handler exitHandler;
    private Handler brightnessHandler;
    private int currentVolumeStep;
    private int currentVolume;

    private void loadMaterialDownloadInfo() {
        // Without a logged-in user, no request is made. The pending material download is cleared
        // and the download state is refreshed.
        if (AppUtils.getCurrentUser() == null) {
            pendingMaterialDownload = false;
            updateDownloadState();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", courseId);
        com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(
                "https://webapi.coursesite.example/Resources/PayTheCommonMaterial", params, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                        // The keys "downLoadLink" and "downLoadPwd" must match the response
                        // exactly. The password text is only updated on success.
                        downloadLink = json.getString("downLoadLink");
                        downloadPasswordText.setText(json.getString("downLoadPwd"));
                    }

                    @Override
                    public void onError(String msg) {
                        com.hjq.toast.ToastUtils.show(msg);
                    }
                });
    }

    private void loadReplies() {
        try {
            if (!AppUtils.isNetworkConnected(this)) {
                // No network and a failed request both send message 3 to commentHandler, so they
                // end in the same handling.
                commentHandler.sendEmptyMessage(3);
                return;
            }
            // A null or empty replyBelongId means there is no reply thread. In that case the reply
            // panel is hidden, chatBottomView is cleared and atUserId is reset to "".
            if (replyBelongId != null && replyBelongId.length() != 0) {
                Map params = new HashMap<>();
                params.put("Vid", itemId);
                params.put("CurrentUid", AppUtils.getUserId());
                params.put("BelongId", replyBelongId);
                params.put("PageIndex", currentPage2);
                com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(
                        "https://webapi.coursesite.example/Remark/QueryReplys", params, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                                ArrayList<CategoryEntity> replies = new ArrayList<>();
                                com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
                                JSONArray result = data.getJSONArray("Result");
                                for (int i = 0; i < result.size(); i++) {
                                    CategoryEntity reply = new CategoryEntity();
                                    com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) result.get(i);
                                    reply.setRemarkId(item.getString("RemarkidR"));
                                    reply.setUserName(item.getString("UserNameR"));
                                    reply.setContent(item.getString("Content"));
                                    reply.setMemberId(item.getString("MemberIdR"));
                                    reply.setCreatedDate(item.getString("CreatedDate"));
                                    reply.setUserAvatar(item.getString("UserAvatarR"));
                                    reply.setAtUserName(item.getString("AtUserNameR"));
                                    reply.setRemarkType(item.getIntValue("RemarkTypeR"));
                                    List<String> images = new ArrayList<>();
                                    for (Object image : item.getJSONArray("ImagesR")) {
                                        images.add(((com.alibaba.fastjson.JSONObject) image).getString("FilePath"));
                                    }
                                    reply.setImages(images);
                                    reply.setCustomerService(item.getBoolean("IsCustomerSrvice").booleanValue());
                                    replies.add(reply);
                                }
                                // Each page of replies is appended to commentList3, so the list
                                // grows across pages and nothing is replaced.
                                commentList3.addAll(replies);
                                commentListView.setVisibility(View.VISIBLE);
                                // Pull-to-load stays on while currentPage2 is below PageCount.
                                // Page 2 of 3 leaves it on, and page 3 of 3 turns it off.
                                if (currentPage2 < data.getInteger("PageCount").intValue()) {
                                    commentListView.setPullLoadEnable(true);
                                } else {
                                    commentListView.setPullLoadEnable(false);
                                }
                                if (commentAdapter != null) {
                                    if (remarkData.getTeacherId() != null) {
                                        commentAdapter2.setOwnerName(remarkData.getTeacherId());
                                    }
                                    commentAdapter2.setComments(commentList3);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                commentHandler.sendEmptyMessage(3);
                            }
                        });
            } else {
                commentView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                chatBottomView = null;
                atUserId = "";
            }
        } catch (Exception ignored) {
        }
    }

    private void takeSnapshot() {
        // A snapshot needs an itemId. A null bitmap or a failed gallery save ends without any
        // message.
        if (itemId == null) {
            com.hjq.toast.ToastUtils.show("请先选择视频播放,才能截取屏幕");
        } else {
            vodPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    if (bitmap != null && ImageUtil.saveBitmap(VideoMiniActivity.this, bitmap)) {
                        com.hjq.toast.ToastUtils.show("截图保存成功");
                    }
                }
            });
        }
    }

    private void loginWithQq() {
        // A valid Tencent session is required before the union id can be fetched. The unionid from
        // the response is sent to submitLoginRequest with the value "1".
        if (tencentApi != null && tencentApi.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response != null) {
                        JSONObject jsonResponse = (JSONObject) response;
                        String unionId = null;
                        // A missing or unreadable "unionid" ends with the failure toast, and
                        // submitLoginRequest is not called. onCancel and onWarning take no action.
                        try {
                            unionId = jsonResponse.getString("unionid");
                            submitLoginRequest(unionId, "1");
                        } catch (Exception e) {
                            com.hjq.toast.ToastUtils.show("Q登录失败");
                            return;
                        }
                    } else {
                        com.hjq.toast.ToastUtils.show("Q登录失败");
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    com.hjq.toast.ToastUtils.show(uiError.errorMessage);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onWarning(int i) {
                }
            };
            UnionInfo unionInfo = new UnionInfo(this, tencentApi.getQQToken());
            unionInfo.getUnionId(listener);
        } else {
            com.hjq.toast.ToastUtils.show("please login frist!");
        }
    }

    private void loadCourseDetails() {
        try {
            if (!AppUtils.isNetworkConnected(VideoMiniActivity.this)) {
                com.hjq.toast.ToastUtils.show("请开启网络连接!");
            } else {
                chapterView.findViewById(R.id.pb_part).setVisibility(View.VISIBLE);
                // The course-section request runs on a worker thread, so parseCourseData is called
                // off the main thread. A null response skips parsing, and pb_part stays visible in
                // that case.
                new Thread(new Runnable() {
                    public void run() {
                        courseSections = com.fenrorex.app51zxw.core.net.ApiClient.postPair("https://appserv.coursesite.example/course2022_wk.asp", "courseId", courseId);
                        if (courseSections != null) {
                            parseCourseData(courseSections);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            android.util.Log.e("applog", e.getMessage());
        }
        // This QueryCourseSingle request is sent even when the network check above fails or
        // throws.
        Map<String, String> params = new HashMap<>();
        params.put("Cid", courseId);
        com.fenrorex.app51zxw.util.ApiClient.getInstance().postSigned(
                "https://webapi.coursesite.example/Course/QueryCourseSingle", params, new com.fenrorex.app51zxw.util.ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                        com.alibaba.fastjson.JSONObject course = json.getJSONObject("course");
                        courseDetailsHtml = course.getString("CourseDetails");
                        if (courseDetailsHtml != null && !courseDetailsHtml.equals("")) {
                            chapterView.findViewById(R.id.rl_web_view).setVisibility(View.VISIBLE);
                            // Every "<img" tag gets an inline style so images scale to the
                            // WebView's width. Only the exact lowercase "<img" text is matched.
                            courseDetailsHtml = courseDetailsHtml.replace("<img", "<img style='max-width:100%;width:100%;height:auto'");
                            // With a null base URL, relative links and image paths in the HTML
                            // resolve against about:blank.
                            courseWebView.loadDataWithBaseURL(null, courseDetailsHtml, "text/html", "utf-8", null);
                        }
                        // appPageUrl holds the course's Vcoin field here. It appears in the
                        // buy-all label and is parsed as an integer.
                        appPageUrl = course.getString("Vcoin");
                        episodeCount = course.getInteger("ShipinNum");
                        buyAllText.setText("观看全部" + episodeCount + "节视频(" + appPageUrl + "V币)");
                        // A Vcoin of 0 hides the buy-all text and marks every catalogue entry
                        // free.
                        if (Integer.parseInt(appPageUrl) == 0) {
                            buyAllText.setVisibility(View.GONE);
                            catalogAdapter.setFree(true);
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
    }

    private void hideBottomControls() {
        playerLayout.setVisibility(View.GONE);
        controlLayout2.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.GONE);
    }

    private void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        teacherName = intent.getStringExtra("courseTeacher");
        categoryName = intent.getStringExtra("courseSectionNumber");
        courseIntroduction = intent.getStringExtra("courseIntroduction");
        // isFavorite is read from the "commentIntentName" extra and defaults to false.
        isFavorite = intent.getBooleanExtra("commentIntentName", false);
        isFromPurchaseRecords = intent.getBooleanExtra("personalPurchaseRecords", false);
        itemId = intent.getStringExtra("itemId");
        // A missing "videoPoint" extra leaves pendingSeekTime at 0.
        pendingSeekTime = intent.getFloatExtra("videoPoint", 0);
        isFromTeacher = intent.getBooleanExtra("isFromTeacher", false);
    }

    private void initHelpers() {
        // Two preference stores are opened: the "parameter" file and the default one. Only the
        // default one, prefs, is read for "autoplayswitch".
        prefsEditor2 = (prefs2 = getSharedPreferences("parameter", MODE_PRIVATE)).edit();
        defaultEditor2 = (prefs = PreferenceManager.getDefaultSharedPreferences(this)).edit();
        new HashMap<String, String>();
        controlHelper = new ImagePopup(this);
        danmakuHelper = new com.fenrorex.app51zxw.core.net.ApiClient(this);
        dbHelper = new SqliteStore(this);
        // dbHelper is opened here, before any use of it elsewhere in the activity.
        dbHelper.open();
        // cacheFile lives in the app's internal files directory as cache.flv. Its length feeds the
        // secondary-progress ratio.
        cacheFile = new File(getFilesDir().getAbsolutePath() + File.separator, "cache.flv");
    }

    private void setListeners() {
        lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The lock check box acts by orientation. In landscape, checking it swaps
                // backButton for backButton2 and controlLayout for bottomBar2, and unchecking
                // swaps them back. Both branches then re-enter fullscreen. In portrait it only
                // sets isAutoNext and leaves fullscreen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isChecked) {
                        isAutoNext = true;
                        backButton.setVisibility(View.GONE);
                        backButton2.setVisibility(View.VISIBLE);
                        controlLayout.setVisibility(View.GONE);
                        bottomBar2.setVisibility(View.VISIBLE);
                    } else {
                        isAutoNext = false;
                        backButton.setVisibility(View.VISIBLE);
                        backButton2.setVisibility(View.GONE);
                        infoTextView.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.VISIBLE);
                        bottomBar2.setVisibility(View.GONE);
                    }
                    enterFullscreen();
                    // Removing message 0 before posting it again with no delay leaves at most one
                    // message 0 in the queue.
                    brightnessHandler.removeMessages(0);
                    brightnessHandler.sendEmptyMessageDelayed(0, 0);
                } else {
                    if (isChecked) {
                        isAutoNext = true;
                    } else {
                        isAutoNext = false;
                    }
                    exitFullscreen();
                }
            }
        });

        castController.setCallback(new cast.dlna.control.ClingController.ClingCallback() {
            @Override
            public void onMediaInfo(MediaInfo mediaInfo) {
                elapsedSeconds = 0;
            }

            @Override
            public void onPlay() {
                isAutoPlayTriggered = false;
                // View changes run through runOnUiThread because this callback may not come on the
                // main thread. The local vodPlayer is paused so only the cast target plays.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vodPlayer.pause();
                        bufferingLayout.setVisibility(View.VISIBLE);
                        setButtonsIcon(R.drawable.player_icon_pause, new ImageButton[]{playButton, pauseButton});
                        // uiHandler message 1 is posted 1000 ms later. onPlayerError, onStop and
                        // the no-argument a() all remove it, so it stops once casting stops or
                        // fails.
                        uiHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                });
            }

            @Override
            public void onPlayerError() {
                uiHandler.removeMessages(1);
            }

            @Override
            public void onStop() {
                uiHandler.removeMessages(1);

            }

            @Override
            public void onPositionUpdate(PositionInfo positionInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // elapsedSeconds counts position updates that arrive in the last 10
                        // seconds of the track. Auto-advance below fires only after more than 5 of
                        // them, so a short jump to the end does not trigger it.
                        if (positionInfo.getTrackRemainingSeconds() > 0 && positionInfo.getTrackRemainingSeconds() < 10) {
                            elapsedSeconds++;
                        }
                        // Auto-advance needs under 1 second left, a known duration, the
                        // "autoplayswitch" preference on, and no earlier trigger.
                        // isAutoPlayTriggered blocks a second advance until onPlay clears it, and
                        // the MediaInfo override resets the counter.
                        if (positionInfo.getTrackRemainingSeconds() < 1 && positionInfo.getTrackDurationSeconds() > 0) {
                            if (!isAutoPlayTriggered && elapsedSeconds > 5 && prefs.getBoolean("autoplayswitch", false)) {
                                isAutoPlayTriggered = true;
                                elapsedSeconds = 0;
                                playAdjacentVideo(1);
                            }
                        }
                        // The same duration and elapsed values drive both seek bars and
                        // loadingBar, so all three stay in step.
                        progressSeekBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        progressSeekBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        progressSeekBar2.setMax((int) positionInfo.getTrackDurationSeconds());
                        progressSeekBar2.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        loadingBar.setMax((int) positionInfo.getTrackDurationSeconds());
                        loadingBar.setProgress((int) positionInfo.getTrackElapsedSeconds());
                        // Secondary progress is the share of the file already in cacheFile, scaled
                        // to the bar's max: with a max of 600 s, 25 MB cached and a fileLength of
                        // 100 MB, the result is 600 × 25 / 100 = 150. The sum is done in double
                        // and then cut to int.
                        int progress = (int) (progressSeekBar.getMax() * cacheFile.length() * 1.0 / (fileLength * 1.0));
                        progressSeekBar.setSecondaryProgress(progress);
                        progressSeekBar2.setSecondaryProgress(progress);
                        loadingBar.setSecondaryProgress(progress);
                        // durationText2 and currentTimeTwoView get the elapsed time, while
                        // currentTimeView and commentCountText get the total duration.
                        setTimeText(durationText2, (int) positionInfo.getTrackElapsedSeconds());
                        setTimeText(currentTimeTwoView, (int) positionInfo.getTrackElapsedSeconds());
                        setTimeText(currentTimeView, (int) positionInfo.getTrackDurationSeconds());
                        setTimeText(commentCountText, (int) positionInfo.getTrackDurationSeconds());
                    }
                });
            }

            @Override
            public void onVolumeChanged(int value) {

            }

            @Override
            public void onPaused() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.removeMessages(1);
                        setButtonsIcon(R.drawable.player_icon_play, new ImageButton[]{playButton, pauseButton});
                    }
                });
            }

            @Override
            public void onMuteChanged(boolean allowed) {
            }

            @Override
            public void onEnd() {
            }
        });
    }

    private void initTimerHandler() {
        progressHandler = new PlaybackHandler();
    }

    private void initLineSwitchView() {
        channelSwitchingView = LayoutInflater.from(this).inflate(R.layout.channel_switching_lines, null);
        lineRadioGroup = channelSwitchingView.findViewById(R.id.rGroup_channel_switching_lines);
        lineRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The first change in lineRadioGroup only sets isDanmakuOn and does not switch
                // lines. Every later change switches through onLineRadioChecked and closes the
                // popup.
                if (isDanmakuOn) {
                    onLineRadioChecked(id);
                    controlHelper.hidePopup();
                } else {
                    isDanmakuOn = true;
                }

            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        if (lineListView == null) {
            lineListView = inflater.inflate(R.layout.view_listview, null);
            ListView linesListView = lineListView.findViewById(R.id.lv_template);
            linesListView.setAdapter(cacheHelper);
            linesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // positions are matched one-based against the video list
                    int currentIndex = 0;
                    for (int i = 0; i < videoList.size(); i++) {
                        currentIndex += 1;
                        if (currentIndex == position) {
                            playWithNetworkCheck(i);
                            controlHelper.hidePopup();
                        }
                    }
                }
            });
        }
    }

    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // currentPage is given the music stream's maximum volume here, not a page number.
        currentPage = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stored volume is the stream volume times currentVolumeStep: volume 7 with a step of
        // 10 gives 70. A step of 0 always gives 0.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * currentVolumeStep;
        // A currentVolume2 of -10 is replaced with pendingSeek. Any other value is kept.
        if (currentVolume2 == -10) {
            currentVolume2 = pendingSeek;
        }
    }

}
