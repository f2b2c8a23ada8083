package com.fenrorex.app51zxw.android.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cast.dlna.control.ClingController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.data.api.DialogHelper;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.fenrorex.app51zxw.util.TextHelper;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Video Mini Player:视频迷你播放器
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, ProgressCallback,
        WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    LoginHelper unlockDialog;
    private SharedPreferences preferences;
    private DialogHelper hintDialog;
    private PopupWindow speedPopup;
    private CourseEntity courseInfo;
    private View speedPopupView;
    private TeacherInfo teacherInfo;
    private OptionAdapter speedAdapter;
    private TextView courseTitleText;
    private TextView authorText;
    private TextView studyCountText;
    private TextView lessonCountText;
    private TextView attentionCountView;
    private float gestureStartValue;
    private String courseId;
    private File cacheFile;
    private boolean isCasting;
    private ArrayList<CategoryEntity> commentList;
    private ProgressDialog loadingDialog;
    private XListView commentListView;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageButton backButton;
    private ChatBottomView chatBottomView;
    private NoteListFragment noteFragment;
    private Button actionButton;
    private TextView emptyCommentText;
    private ImageButton nextButton;
    private TextView commentCountText;
    private CommentAdapter commentAdapter;
    private LinearLayout controlLayout2;
    private VerticalSeekBar volumeSeekBar;
    private TextView currentTimeView;
    private TextView currentTimeTwoView;
    private ViewPager contentPager;
    private boolean isSwitching;
    private TextView durationText;
    private TextView bufferText2;
    private SeekBar progressSeekBar3;
    private boolean isControlLocked;
    protected TextView seekDurationText;
    private TextView speedText;
    me.kareluo.ui.PopupMenuView optionPopup;
    String appPageUrl = "";
    Integer episodeCount;
    private LinearLayout controlBar;
    private SeekBar progressSeekBar;
    private SeekBar progressSeekBar2;
    private float playbackRate;
    private PlayerState playerState;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private String itemId;
    private String currentVideoUrl;
    private double duration;
    private boolean isFullScreen2;
    private List<ArticleEntity> videoList;
    private long fileLength;
    private String replyBelongId;
    private String chatTargetId;
    private int pageIndex;
    private int orderBy;
    float[] matrixValues;
    int speedIndex;
    private boolean isAutoContinue;
    private int lineIndex;
    private ClingController castController;
    private boolean isCasting2;
    private Handler uiHandler2;
    int progressTick;

    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }

    private void applyFollowInfo(String result) {
        String status = JsonUtils.getSucceedStatus(result);
        if (status != null) {
            if (status.equals("1")) {
                String count = JsonUtils.getValue(result, "");
                String tags = JsonUtils.getValue(result, "");
                attentionCountView.setText(count);
                showFollowState(tags.toString().trim().split("\\|"));
            } else {
                showFollowState(new String[]{"0", courseInfo.getFollowTags()});
            }
        } else {
            showFollowState(new String[]{"0", courseInfo.getFollowTags()});
        }
    }

    private void applyTagInfo(String result) {
        if ("1".equals(JsonUtils.getSucceedStatus(result))) {
            String count = JsonUtils.getDataString(result, "num");
            String tags = JsonUtils.getDataString(result, "tag");
            this.attentionCountView.setText(count);
            showFollowState(tags.trim().split("\\|"));
        }
    }

    //后退5秒
    @Override
    public void rewind() {
        if (this.vodPlayer.getCurrentPlaybackTime() > 5.0F) {
            TXVodPlayer vodPlayer = this.vodPlayer;
            vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() - 5.0F);
        }
    }

    public void setQuery(String query) {
        currentVideoUrl = query;
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadRemarks(itemId);
    }

    @Override
    public void pause() {
        vodPlayer.pause();
    }

    @Override
    public void onConnectivityChanged() {
        reloadPlayer();
    }

    // Plays the lesson at the index, asking first when only mobile data is available
    private void switchToLesson(int index) {
        isAutoContinue = false;
        int networkType = AppUtils.getNetworkType(this);
        if (networkType != 0) {
            if (networkType != 1) {
                if (networkType != 2) {
                    if (networkType == 3) {
                        playLessonAt(index, preferences.getInt("switchingCircuit", 0));
                    }
                } else {
                    playLessonAt(index, preferences.getInt("switchingCircuit", 0));
                }
            } else if (!AppPaths.debugEnabled) {
                hintDialog.showConfirm("", getResources().getString(com.fenrorex.app51zxw.R.string.network_hint),
                        "", "", 1, 0, index);
            } else {
                playLessonAt(index, preferences.getInt("switchingCircuit", 0));
            }
        } else {
            ToastUtils.show("\u672a\u5f00\u542f\u7f51\u7edc\u8fde\u63a5");
        }
    }

    private void loadRemarks(String id) {
        if (id != null && id.length() != 0) {
            if (chatBottomView == null) {
                chatTargetId = "";
                replyBelongId = "";
            }
            try {
                if (!AppUtils.isNetworkConnected(this)) {
                    uiHandler2.sendEmptyMessage(3);
                    return;
                }
                Map map = new HashMap<>();
                map.put("", id);
                map.put("OrderBy", orderBy);
                map.put("CurrentUid", AppUtils.getUserId());
                map.put("PageIndex", pageIndex);
                ApiClient.getInstance()
                        .post("https://webapi.edu-site.example/Remark/QueryRemarks", map, new ApiClient.Callback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                        ArrayList list = new ArrayList<>();
                        com.alibaba.fastjson.JSONObject jsonObject = object.getJSONObject("data");
                        VideoMiniActivity.this.commentCountText.setText(jsonObject.getString("TotalCount"));
                        JSONArray jsonArray = jsonObject.getJSONArray("Result");
                        if (jsonArray != null && jsonArray.size() != 0) {
                            VideoMiniActivity.this.emptyCommentText.setVisibility(View.GONE);
                            VideoMiniActivity.this.commentListView.setVisibility(View.VISIBLE);
                        } else {
                            VideoMiniActivity.this.emptyCommentText.setText("\u5f53\u524d\u6682\u65e0\u8bc4\u8bba\u8bb0\u5f55\n\u53ef\u5728\u4e0b\u65b9\u8bc4\u8bba\u7559\u8a00\uff0c\u5206\u4eab\u5b66\u4e60\u7ecf\u9a8c\u3002");
                            VideoMiniActivity.this.emptyCommentText.setVisibility(View.VISIBLE);
                            VideoMiniActivity.this.commentListView.setVisibility(View.INVISIBLE);
                        }
                        for (int i = 0; i < jsonArray.size(); i++) {
                            CategoryEntity remark = new CategoryEntity();
                            com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) jsonArray.get(i);
                            remark.setRemarkId(item.getString("Remarkid"));
                            remark.setUserName(item.getString("UserName"));
                            remark.setContent(item.getString("Content"));
                            remark.setCreatedDate(item.getString("CreatedDate"));
                            remark.setUserAvatar(item.getString("UserAvatar"));
                            remark.setEndorsed(item.getBoolean("IsCurrentUserEndorse").booleanValue());
                            remark.setReplyCount(item.getInteger("ReplyCount"));
                            remark.setEndorseCount(item.getInteger("EndorseCount"));
                            remark.setTop(item.getBoolean("SetTop").booleanValue());
                            remark.setMemberId(item.getString("MemberId"));
                            remark.setCustomerService(item.getBoolean("IsCustomerSrvice").booleanValue());
                            remark.setRemarkType(item.getIntValue("RemarkType"));
                            List<String> images = new ArrayList<>();
                            for (com.alibaba.fastjson.JSONObject imageObject : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) item.getJSONArray("Images")) {
                                images.add(imageObject.getString("FilePath"));
                            }
                            remark.setImages(images);
                            JSONArray replyArray = item.getJSONArray("Replys");
                            ArrayList<CategoryEntity> replies = new ArrayList<>();
                            for (int j = 0; j < replyArray.size(); j++) {
                                CategoryEntity reply = new CategoryEntity();
                                com.alibaba.fastjson.JSONObject replyObject = (com.alibaba.fastjson.JSONObject) replyArray.get(j);
                                reply.setRemarkId(replyObject.getString("RemarkidR"));
                                reply.setUserName(replyObject.getString("UserNameR"));
                                reply.setContent(replyObject.getString("ContentR"));
                                reply.setCreatedDate(replyObject.getString("CreatedDateR"));
                                reply.setUserAvatar(replyObject.getString("UserAvatarR"));
                                reply.setAtUserName(replyObject.getString("AtUserNameR"));
                                reply.setCustomerService(replyObject.getBoolean("IsCustomerSrvice").booleanValue());
                                reply.setMemberId(replyObject.getString("MemberIdR"));
                                reply.setRemarkType(replyObject.getIntValue("RemarkTypeR"));
                                List<String> replyImages = new ArrayList<>();
                                for (com.alibaba.fastjson.JSONObject imageObject : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) replyObject.getJSONArray("ImagesR")) {
                                    replyImages.add(imageObject.getString("FilePath"));
                                }
                                reply.setImages(replyImages);
                                replies.add(reply);
                            }
                            remark.setReplies(replies);
                            list.add(remark);
                        }
                        VideoMiniActivity.this.commentList.addAll(list);
                        if (VideoMiniActivity.this.pageIndex < jsonObject.getInteger("PageCount").intValue()) {
                            VideoMiniActivity.this.commentListView.setPullLoadEnable(true);
                        } else {
                            VideoMiniActivity.this.commentListView.setPullLoadEnable(false);
                        }
                        if (VideoMiniActivity.this.commentAdapter != null) {
                            if (VideoMiniActivity.this.teacherInfo.getTeacherId() != null) {
                                VideoMiniActivity.this.commentAdapter.setOwnerName(VideoMiniActivity.this.teacherInfo.getTeacherId());
                            }
                            VideoMiniActivity.this.commentAdapter.setComments(VideoMiniActivity.this.commentList);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        VideoMiniActivity.this.uiHandler2.sendEmptyMessage(3);
                    }
                });
            } catch (Exception ignored) {}
            return;
        }
        ToastUtils.show("");
    }

    @Override
    public void onEndorse(String remarkId) {
        changeEndorse(remarkId);
    }

    // direction 1 plays the next lesson, anything else the previous one
    private void playAdjacent(int direction) {
        int i = 0;
        isAutoContinue = false;
        if (itemId != null && videoList != null) {
            for (; i < videoList.size(); i++) {
                if (videoList.get(i).getId().equals(itemId)) {
                    if (direction == 1) {
                        int next = i + 1;
                        if (next == videoList.size()) {
                            ToastUtils.show("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a\u89c6\u9891");
                            return;
                        }
                        switchToLesson(next);
                        break;
                    }
                    if (i == 0) {
                        ToastUtils.show("\u5df2\u7ecf\u662f\u7b2c\u4e00\u4e2a\u7684\u89c6\u9891!");
                        return;
                    }
                    switchToLesson(i - 1);
                    break;
                }
            }
        }
        CourseEntity course = courseInfo;
        if (course != null) {
            courseTitleText.setText(TextHelper.format(course.getTitle()));
            authorText.setText(courseInfo.getTeacherName());
            studyCountText.setText(courseInfo.getStudyCount());
            lessonCountText.setText(courseInfo.getLessonCount());
            attentionCountView.setText(courseInfo.getFollowCount());
        }
    }

    private void changeEndorse(String remarkId) {
        try {
            if (!AppUtils.isNetworkConnected(this)) {
                uiHandler2.sendEmptyMessage(3);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("", remarkId);
            map.put("Uid", AppUtils.getUserId());
            ApiClient.getInstance()
                    .post("https://webapi.edu-site.example/Remark/ChangeEndorse", map, new ApiClient.Callback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                    for (CategoryEntity remark : VideoMiniActivity.this.commentList) {
                        if (remark.getRemarkId().equals(remarkId)) {
                            remark.setEndorsed(object.getString("ActionFeedback").equals("ADD"));
                            remark.setEndorseCount(object.getInteger("EndorseCount"));
                        }
                    }
                    VideoMiniActivity.this.commentAdapter.setComments(VideoMiniActivity.this.commentList);
                }

                @Override
                public void onError(String message) {
                    ToastUtils.show(message);
                }
            });
        } catch (Exception ignored) {}
    }

    @Override
    public void onLoginRequired() {
        ToastUtils.show("\u8bf7\u5148\u767b\u5f55,\u518d\u8fdb\u884c\u64cd\u4f5c");
        uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoMiniActivity.this.promptLogin();
            }
        }, 1000L);
    }

    private void playLessonAt(int index, int line) {
        if (isSwitching) {
            return;
        }
        List<ArticleEntity> list = videoList;
        if (list != null && list.size() != 0) {
            if (vodPlayer.isPlaying()) {
                resetPlayButtons(new ImageButton[]{pauseButton, playButton});
            }
            ArticleEntity lesson = videoList.get(index);
            saveWatchProgress();
            fileLength = 0L;
            if (lesson.getPlayType().equals("1")) {
                vodPlayer.stopPlay(true);
                playLesson(index, false, line);
                if (isCasting) {
                    castController.stop();
                }
                getMainHandler().sendEmptyMessage(4);
            } else if (AppUtils.getCurrentUser() == null) {
                // Block repeated taps for a moment, then play once logged in
                isSwitching = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoMiniActivity.this.isSwitching = false;
                    }
                }, 600L);
                AppUtils.sharedConfig = new MiniPlayCheckCallback(this, lesson, index, line);
                promptLogin();
            } else if (lesson.getPlayType().equals("3")) {
                isSwitching = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoMiniActivity.this.isSwitching = false;
                    }
                }, 600L);
                LoginHelper dialog = unlockDialog;
                if (dialog != null && dialog.isShowing()) {
                    unlockDialog.dismiss();
                }
                unlockDialog.requestPurchase(lesson, AppUtils.getCurrentUser(), appPageUrl, episodeCount, new MiniPayCallback(this, index, line, lesson));
            } else {
                vodPlayer.stopPlay(true);
                playLesson(index, false, line);
                getMainHandler().sendEmptyMessage(4);
            }
        }
    }

    //倍速选择弹窗
    private void showSpeedPopup(Context context) {
        speedPopupView = LayoutInflater.from(context).inflate(com.fenrorex.app51zxw.R.layout.view_multiple, null);
        ArrayList speeds = new ArrayList<>();
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speeds.add("");
        speedPopup = new PopupWindow(speedPopupView, dpToPx(this, 200.0F), -1, true);
        ListView listView = (ListView) speedPopupView.findViewById(com.fenrorex.app51zxw.R.id.lv);
        speedAdapter = new OptionAdapter(this, speeds);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                VideoMiniActivity.this.speedAdapter.setSelectedIndex(position);
                VideoMiniActivity.this.speedText.setText((CharSequence) speeds.get(position));
                VideoMiniActivity activity = VideoMiniActivity.this;
                activity.playbackRate = activity.matrixValues[position];
                VideoMiniActivity.this.vodPlayer.setRate(VideoMiniActivity.this.matrixValues[position]);
                VideoMiniActivity.this.speedIndex = position;
            }
        });
        listView.setAdapter(speedAdapter);
        speedAdapter.setSelectedIndex(speedIndex);
        speedPopup.setTouchable(true);
        speedPopup.setBackgroundDrawable(getResources().getDrawable(com.fenrorex.app51zxw.R.drawable.bg_video_lines));
        speedPopup.showAtLocation(speedText, 85, 0, 0);
    }

    private void oneKeyLogin(String result) {
        String token = JSON.parseObject(result).getString("token");
        Map map = new HashMap<>();
        map.put("SdkToken", token);
        map.put("DeviceName", Build.BRAND + Build.MODEL);
        map.put("Sign", AppUtils.md5Lower(token + AppUtils.getVersionName() + ""));
        map.put("DeviceCode", "");
        map.put("", AppUtils.getVersionName());
        KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("\u6b63\u5728\u767b\u5f55,\u8bf7\u7a0d\u540e...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5F);
        hud.show();
        ApiClient.getInstance()
                .post("https://www.edu-site.example/login/api/AppOneKeyLogin/OneKeyLogin", map,
                new ApiClient.Callback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                hud.dismiss();
                com.alibaba.fastjson.JSONObject jsonObject = object.getJSONObject("userInfo");
                User user = new User();
                user.setUserId(jsonObject.getString("UserId"));
                user.setUserName(jsonObject.getString("UserName"));
                user.setUserHead(jsonObject.getString("UserAvatar"));
                user.setUserPhone(jsonObject.getString("UserPhone"));
                user.setUserEmail(jsonObject.getString("UserEmail"));
                user.setUserType(jsonObject.getString("UserType"));
                user.setUserQQ(jsonObject.getBoolean("UserQQ").booleanValue() ? "1" : "0");
                user.setUserWB(jsonObject.getBoolean("UserWB").booleanValue() ? "1" : "0");
                user.setUserWX(!jsonObject.getBoolean("UserWX").booleanValue() ? "0" : "1");
                user.setUserVnum(jsonObject.getString(""));
                user.setUserPw(jsonObject.getString("UserPW").toLowerCase());
                AppUtils.saveAppTpw(jsonObject.getString(""));
                AppUtils.saveCurrentUser(user);
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();
                App.getInstance().setAlias(user.getUserId());
                App.getInstance().updateCourseTags(user.getUserId(), Boolean.valueOf(true));
                ToastUtils.show("");
                // Continue the action that was waiting for the login
                LoginHelper.LoginCallback listener = AppUtils.sharedConfig;
                if (listener != null) {
                    listener.onLoginResult(true);
                    AppUtils.sharedConfig = null;
                }
                if (VideoMiniActivity.this.noteFragment != null) {
                    VideoMiniActivity.this.noteFragment.refreshLoginState();
                    VideoMiniActivity.this.noteFragment.loadNotes(VideoMiniActivity.this.courseId, VideoMiniActivity.this.itemId);
                } else {
                    VideoMiniActivity.this.showNoteFragment();
                }
                AppUtils.onLoginSuccess();
                if (jsonObject.getBoolean("IsNewUser")) {
                    Intent intent = new Intent(VideoMiniActivity.this, FirstRegActivity.class);
                    VideoMiniActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onError(String message) {
                hud.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public void resumePlayback() {
        vodPlayer.resume();
    }

    private final int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public void showLoginPrompt() {
        onLoginRequired();
    }

    // Shows how much of the cache file is ready and waits for enough of it before seeking
    private void updateProgress(int position, int total) {
        try {
            DecimalFormat numberFormat = new DecimalFormat("0.000");
            double seekBarMax = progressSeekBar.getMax() / 1.0;
            if (seekBarMax != 0.0) {
                duration = seekBarMax;
            } else {
                seekBarMax = duration;
            }
            String elapsed = numberFormat.format(position * fileLength / seekBarMax);
            double cached;
            double divisor;
            if (cacheFile.length() > (long) Double.parseDouble(elapsed) + 200000L) {
                cached = cacheFile.length() - (long) Double.parseDouble(elapsed) - 200000L;
                divisor = 150000.0;
            } else {
                cached = cacheFile.length();
                divisor = Double.parseDouble(elapsed) + 200000.0;
            }
            long downloadProgress = (long) (cached / divisor * 100.0);
            long length = fileLength;
            long bufferProgress = 0L;
            if (length != 0L && playerState != PlayerState.PLAYER_IDLE) {
                if (downloadProgress <= 0L) {
                    downloadProgress = 0L;
                }
                long shownProgress = downloadProgress >= 100L ? 99L : downloadProgress;
                bufferText2.setText(shownProgress + "%");
                if (cacheFile.length() - (long) Double.parseDouble(elapsed) <= 200000L && !isFullScreen2 && cacheFile.length() < fileLength - 100000L) {
                    long cachedProgress = (long) (cacheFile.length() / (Double.parseDouble(elapsed) + 200000.0) * 100.0);
                    if (cachedProgress >= 0L) {
                        bufferProgress = cachedProgress;
                    }
                    long shownBuffer = bufferProgress >= 100L ? 99L : bufferProgress;
                    //进度条显示缓存
                    bufferText2.setText(shownBuffer + "%");
                    progressSeekBar3.setVisibility(View.VISIBLE);
                    bufferText2.setVisibility(View.VISIBLE);
                    isFullScreen2 = true;
                }
                if ((cacheFile.length() >= fileLength || cacheFile.length() - (long) Double.parseDouble(elapsed) >= 250000L) && isFullScreen2) {
                    progressSeekBar3.setVisibility(View.GONE);
                    bufferText2.setVisibility(View.GONE);
                    isFullScreen2 = false;
                    vodPlayer.resume();
                    this.uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoMiniActivity.this.vodPlayer.seek(position);
                            if (VideoMiniActivity.this.isCasting2) {
                                VideoMiniActivity.this.vodPlayer.pause();
                            }
                        }
                    }, 500L);
                }
            }
        } catch (Exception ignored) {}
    }
}
