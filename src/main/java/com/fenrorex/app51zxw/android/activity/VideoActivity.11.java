package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cast.dlna.control.ClingController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PersonPar;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.fragment.CacheListFragment;
import com.fenrorex.app51zxw.android.fragment.CachePayFragment;
import com.fenrorex.app51zxw.android.fragment.NoteDetailFragment;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.data.api.DialogHelper;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DateUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, TextCallback, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private View cacheContainer;
    User currentUser;
    private DialogHelper materialPayHelper;
    private TextView titleText;
    private float brightness;
    private CourseEntity courseInfo;
    private TeacherInfo instructorInfo;
    private SharedPreferences prefs;
    private PopupWindow moreMenuView;
    private View menuView;
    private TextView attentionNumberText;
    private OptionAdapter rateAdapter;
    private float lastTouchY;
    private String courseId;
    private ImageButton playButton;
    private ImageButton fullPlayButton;
    private ImageButton fullscreenButton;
    private ArrayList<CategoryEntity> comments;
    private Button actionButton;
    private ImageButton fullscreenButton2;
    private XListView commentList2;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private boolean isCasting;
    private ChatBottomView chatView;
    private CacheListFragment chapterFragment;
    private TextView commentLabel;
    private TextView elapsedText;
    private TextView commentCountView2;
    private CachePayFragment catalogFragment;
    private TextView timeText;
    private CommentAdapter commentAdapter;
    private TextView currentTimeText;
    private TextView chapterText;
    private AudioManager audioManager;
    private TextView catalogText;
    private NoteDetailFragment listFragment;
    private NoteListFragment noteFragment;
    private int progressMode;
    private TextView rateText;
    private VerticalSeekBar volumeSeekBar;
    private UiHandler uiHandler;
    private LinearLayout controlBar = null;
    private SeekBar progressSeekBar = null;
    private SeekBar fullProgressSeekBar = null;
    int minSeekIndex = -10;
    private float playbackRate = 1.0F;
    TXVodPlayer vodPlayer = null;
    private boolean autoPlay = true;
    private String itemId = null;
    private String pendingUrl2 = null;
    private String atUserIdOne = "";
    private String replyToId = "";
    private int pageNum = 1;
    private int sortOrder = 0;
    float[] rateOptions = new float[]{0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 3.0f};
    int rateIndex = 1;
    private String lastUrl = "";
    private boolean isCommentLoading = false;
    private ClingController castController = new ClingController();
    private long lastClickTime;
    private Handler uiHandler2;
    private int maxVolume;
    private int currentVolume;

    private void uploadLearnRecord(int viewTimeSeconds) {
        if (AppUtils.getUserId().equals("")) return;
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("", itemId);
        params.put("ViewTime", DateUtils.dateFormat.format(new Date()));
        params.put("VideoTimePoint", viewTimeSeconds);
        ApiClient.getInstance().postSigned("https://webapi.learnsite.example/LearnRecord/UpdateUserSingleLearnRecord",
                params, null);
    }

    private void restoreVolume(int i) {
        if (i == 1) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume / maxVolume, 0);
                if (isCasting) {
                    castController.setVolume(currentVolume);
                }
            } catch (Exception ignored) {
            }
            scheduleHideDelayed();
        }
    }

    public void setVideoUrl(String channelId) {
        pendingUrl2 = channelId;
    }

    private void applyBrightness(int i) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = this.volumeSeekBar.getProgress() / 255.0f;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void rewind() {
        //快退
        if (vodPlayer.getCurrentPlaybackTime() > 5) {
            vodPlayer.seek(vodPlayer.getCurrentPlaybackTime() - 5);
        }
    }

    @Override
    public void pause() {
        vodPlayer.pause();
    }

    @Override
    public void resumePlayback() {
        vodPlayer.resume();
    }

    @Override
    public void onIdle() {
        refreshPlayerNow();
    }

    @Override
    public void showLoginPrompt() {
        com.hjq.toast.ToastUtils.show("请先登录,再进行操作");
        uiHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOneKeyLogin();
            }
        }, 1000);
    }

    @Override
    public void onLoginRequired() {
        showLoginPrompt();
    }

    private void checkNetworkAndPlay(int i, int i2) {
        isCommentLoading = false;
        int networkType = AppUtils.getNetworkType(VideoActivity.this);
        if (networkType != 0) {
            if (networkType != 1) {
                if (networkType != 2) {
                    if (networkType == 3) {
                        playChapter(i, i2, prefs.getInt("switchingCircuit", 0));
                    }
                } else {
                    playChapter(i, i2, prefs.getInt("switchingCircuit", 0));
                }
            } else if (AppPaths.debugEnabled) {
                playChapter(i, i2, prefs.getInt("switchingCircuit", 0));
            } else {
                materialPayHelper.showConfirm("", getResources().getString(R.string.network_hint), "", "", 1, i, i2);
            }
        } else {
            com.hjq.toast.ToastUtils.show("未开启网络连接");
        }
    }

    private void loadRemarks(String str) {
        if (str == null || str.length() == 0) {
            com.hjq.toast.ToastUtils.show("");
            return;
        }

        if (this.chatView == null) {
            this.atUserIdOne = "";
            this.replyToId = "";
        }
        try {
            Map<String, Object> postParams = new HashMap<>();
            postParams.put("", str);
            postParams.put("OrderBy", sortOrder);
            postParams.put("CurrentUid", AppUtils.getUserId());
            postParams.put("PageIndex", pageNum);
            ApiClient.getInstance().postSigned("https://webapi.learnsite.example/Remark/QueryRemarks", postParams, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                    ArrayList categoryList = new ArrayList();
                    com.alibaba.fastjson.JSONObject jSONObject = response.getJSONObject("data");
                    TextView textView = commentCountView2;
                    textView.setText(jSONObject.getString("TotalCount"));
                    JSONArray jSONArray = jSONObject.getJSONArray("Result");
                    if (jSONArray == null || jSONArray.size() == 0) {
                        commentLabel.setText("当前暂无评论记录\n可在下方评论留言，分享学习经验。");
                        commentLabel.setVisibility(View.VISIBLE);
                        commentList2.setVisibility(View.INVISIBLE);
                    } else {
                        commentLabel.setVisibility(View.GONE);
                        commentList2.setVisibility(View.VISIBLE);
                    }
                    for (int i2 = 0; i2 < jSONArray.size(); i2++) {
                        CategoryEntity categoryEntity = new CategoryEntity();
                        com.alibaba.fastjson.JSONObject jSONObject2 = (com.alibaba.fastjson.JSONObject) jSONArray.get(i2);
                        categoryEntity.setRemarkId(jSONObject2.getString("Remarkid"));
                        categoryEntity.setUserName(jSONObject2.getString("UserName"));
                        categoryEntity.setContent(jSONObject2.getString("Content"));
                        categoryEntity.setCreatedDate(jSONObject2.getString("CreatedDate"));
                        categoryEntity.setUserAvatar(jSONObject2.getString("UserAvatar"));
                        categoryEntity.setCurrentUserEndorse(jSONObject2.getBoolean("IsCurrentUserEndorse").booleanValue());
                        categoryEntity.setReplyCount(jSONObject2.getInteger("ReplyCount"));
                        categoryEntity.setEndorseCount(jSONObject2.getInteger("EndorseCount"));
                        categoryEntity.setSetTop(jSONObject2.getBoolean("SetTop").booleanValue());
                        categoryEntity.setMemberId(jSONObject2.getString("MemberId"));
                        categoryEntity.setCustomerService(jSONObject2.getBoolean("IsCustomerSrvice").booleanValue());
                        categoryEntity.setMedalWearing(jSONObject2.getIntValue("MedalWearing"));
                        categoryEntity.setRemarkType(jSONObject2.getIntValue("RemarkType"));
                        List<String> list = new ArrayList<>();
                        Iterator it = jSONObject2.getJSONArray("Images").iterator();
                        while (it.hasNext()) {
                            list.add(((com.alibaba.fastjson.JSONObject) it.next()).getString("FilePath"));
                        }
                        categoryEntity.setImages(list);
                        JSONArray jSONArray2 = jSONObject2.getJSONArray("Replys");
                        ArrayList<CategoryEntity> arrayList = new ArrayList<>();
                        for (int i3 = 0; i3 < jSONArray2.size(); i3++) {
                            CategoryEntity categoryEntity2 = new CategoryEntity();
                            com.alibaba.fastjson.JSONObject jSONObject3 = (com.alibaba.fastjson.JSONObject) jSONArray2.get(i3);
                            categoryEntity2.setRemarkId(jSONObject3.getString("RemarkidR"));
                            categoryEntity2.setUserName(jSONObject3.getString("UserNameR"));
                            categoryEntity2.setContent(jSONObject3.getString("ContentR"));
                            categoryEntity2.setCreatedDate(jSONObject3.getString("CreatedDateR"));
                            categoryEntity2.setUserAvatar(jSONObject3.getString("UserAvatarR"));
                            categoryEntity2.setAtUserName(jSONObject3.getString("AtUserNameR"));
                            categoryEntity2.setCustomerService(jSONObject3.getBoolean("IsCustomerSrvice").booleanValue());
                            categoryEntity2.setMemberId(jSONObject3.getString("MemberIdR"));
                            categoryEntity2.setRemarkType(jSONObject3.getIntValue("RemarkTypeR"));
                            List<String> list2 = new ArrayList<>();
                            Iterator it2 = jSONObject3.getJSONArray("ImagesR").iterator();
                            while (it2.hasNext()) {
                                list2.add(((com.alibaba.fastjson.JSONObject) it2.next()).getString("FilePath"));
                            }
                            categoryEntity2.setImages(list2);
                            arrayList.add(categoryEntity2);
                        }
                        categoryEntity.setReplies(arrayList);
                        categoryList.add(categoryEntity);
                    }
                    comments.addAll(categoryList);
                    if (pageNum < jSONObject.getInteger("PageCount")) {
                        commentList2.setPullLoadEnable(true);
                    } else {
                        commentList2.setPullLoadEnable(false);
                    }
                    if (commentAdapter != null) {
                        if (instructorInfo.getName() != null) {
                            commentAdapter.setOwnerName(instructorInfo.getName());
                        }
                        commentAdapter.setComments(comments);
                    }
                }

                @Override
                public void onError(String message) {
                    com.hjq.toast.ToastUtils.show(message);

                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void refreshRemarks() {
        pageNum = 1;
        ArrayList<CategoryEntity> arrayList = comments;
        if (arrayList != null && arrayList.size() > 0) {
            comments.clear();
            if (comments != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
        loadRemarks(itemId);
    }

    @Override
    public void onLikeClick(String remarkId) {
        changeEndorse(remarkId);
    }

    public String formatTime(int seconds) {
        if (seconds <= 0 || seconds >= 24 * 60 * 60) {
            return "00:00";
        }
        int remainS = seconds % 60;
        int remainM = (seconds / 60) % 60;
        int remainH = (seconds / 3600);
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        if (remainH > 0) return formatter.format("", remainH, remainM, remainS).toString();
        else return formatter.format("", remainM, remainS).toString();
    }

    private void handleTagInfo(String str) {
        String succeedStatus = JsonUtils.getSucceedStatus(str);
        if (succeedStatus != null) {
            if (succeedStatus.equals("1")) {
                String string2 = JsonUtils.getString2(str, "");
                String string3 = JsonUtils.getString2(str, "");
                attentionNumberText.setText(string2);
                cancelFocus(string3.toString().trim().split("\\|"));
            } else {
                cancelFocus(new String[]{"0", courseInfo.getPrice()});
            }
        } else {
            cancelFocus(new String[]{"0", courseInfo.getPrice()});
        }
    }

    private void handleNumTag(String str) {
        if (JsonUtils.getSucceedStatus(str).equals("1")) {
            String string2 = JsonUtils.getDataString(str, "num");
            String string3 = JsonUtils.getDataString(str, "tag");
            attentionNumberText.setText(string2);
            addFocusOnCourse(string3.trim().split("\\|"));
        }
    }

    private void oneKeyLogin(String token) {
        token = JSON.parseObject(token).getString("token");
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("SdkToken", token);
        postParams.put("DeviceName", Build.BRAND + Build.MODEL);
        postParams.put("Sign", AppUtils.md5Lower(token + AppUtils.getVersionName() + ""));
        postParams.put("DeviceCode", "");
        postParams.put("", AppUtils.getVersionName());

        final KProgressHUD progressHud = KProgressHUD.create(VideoActivity.this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在登录,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().postSigned("https://www.learnsite.example/login/api/AppOneKeyLogin/OneKeyLogin",
                postParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressHud != null && progressHud.isShowing()) {
                        progressHud.dismiss();
                    }
                }
                com.alibaba.fastjson.JSONObject userData = response.getJSONObject("userInfo");
                User user = new User();
                user.setUserId(userData.getString("UserId"));
                user.setUserName(userData.getString("UserName"));
                user.setUserHead(userData.getString("UserAvatar"));
                user.setUserPhone(userData.getString("UserPhone"));
                user.setUserEmail(userData.getString("UserEmail"));
                user.setUserType(userData.getString("UserType"));
                user.setUserQQ(userData.getBoolean("UserQQ") ? "1" : "0");
                user.setUserWB(userData.getBoolean("UserWB") ? "1" : "0");
                user.setUserWX(userData.getBoolean("UserWX") ? "1" : "0");
                user.setUserVnum(userData.getString(""));
                user.setUserPw(userData.getString("UserPW").toLowerCase());

                AppUtils.saveAppTpw(userData.getString(""));
                AppUtils.saveCurrentUser(user);

                prefs.edit().putString("LastSignDay", "").apply();
                App.getInstance().setAlias(user.getUserId());
                App.getInstance().updateCourseTags(user.getUserId(), true);

                com.hjq.toast.ToastUtils.show("");
                if (AppUtils.sharedConfig != null) {
                    AppUtils.sharedConfig.onLoginResult(true);
                    AppUtils.sharedConfig = null;
                }

                if (noteFragment != null) {
                    noteFragment.refreshLoginState();
                    noteFragment.loadNotes(courseId, itemId);
                } else {
                    showNoteFragment();
                }
                AppUtils.requestExpertInfo();
                if (userData.getBoolean("IsNewUser")) {
                    Intent intent = new Intent(VideoActivity.this, FirstRegActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String message) {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressHud != null && progressHud.isShowing()) {
                        progressHud.dismiss();
                    }
                }
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    private final int dpToPx2(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

    public void showNoteFragment(String notes) {
        if (courseInfo == null) return;
        try {
            if (fragmentManager == null) return;
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle arg = new Bundle();
            arg.putString("courseId", courseInfo.getPrice());
            arg.putString("videoTitle", titleText.getText().toString());
            arg.putString("itemId", itemId);
            if (notes.equals("update")) {
                if (!vodPlayer.isPlaying()) {
                    togglePlayPause(playButton, fullPlayButton);
                }
                fragmentTransaction.remove(noteFragment);
                noteFragment = null;
                noteFragment = new NoteListFragment();
                noteFragment.setArguments(arg);
                FragmentTransaction s = fragmentTransaction;
                s.add(R.id.framelayout_note, noteFragment);
                s.commit();
                fragmentTransaction.show(noteFragment);
            } else if (notes.equals("keep")) {
                if (!vodPlayer.isPlaying()) {
                    togglePlayPause(playButton, fullPlayButton);
                }
                fragmentTransaction.hide(listFragment);
                FragmentTransaction s = fragmentTransaction;
                s.show(noteFragment);
                s.commit();
            } else {
                if (notes.equals("")) {
                    int time = (int) vodPlayer.getCurrentPlaybackTime();
                    arg.putInt("timePoint", time);
                }
                fragmentTransaction.hide(noteFragment);
                if (listFragment != null) {
                    fragmentTransaction.remove(listFragment);
                }
                listFragment = null;
                listFragment = new NoteDetailFragment();
                arg.putString("noteId", notes);
                listFragment.setArguments(arg);
                FragmentTransaction s = fragmentTransaction;
                s.add(R.id.framelayout_note, listFragment);
                s.commit();
                fragmentTransaction.show(listFragment);
            }
        } catch (Exception ignored) {

        }
    }

    private void showPersonFragment(String result) {
        reloadUserData();
        if (currentUser == null) {
            showCacheFragment();
            return;
        }
        if (cacheContainer != null && catalogFragment == null) {
            PersonPar info = new PersonPar();
            info.setUserId(currentUser.getUserId());
            info.setUserName(currentUser.getUserName());
            info.setUserEmail(currentUser.getUserEmail());
            info.setUserType(currentUser.getUserType());
            info.setUserVnum(currentUser.getUserVnum());

            fragmentTransaction = fragmentManager.beginTransaction();
            catalogFragment = new CachePayFragment();
            Bundle arg = new Bundle();
            arg.putParcelable("personPar", info);
            arg.putString("courseName", courseInfo.getCategory());
            arg.putString("courseId", courseInfo.getPrice());
            arg.putString("courseNum", courseInfo.getStartTime());
            arg.putString("jsonResult", result);
            catalogFragment.setArguments(arg);
            FragmentTransaction s = fragmentTransaction;
            s.replace(cacheContainer.findViewById(R.id.framelayout_cache).getId(), catalogFragment);
            s.commitAllowingStateLoss();
        }
    }

    private void showCourseInfoFragment(String result) {
        if (cacheContainer != null) {
            if (chapterFragment == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
                chapterFragment = new CacheListFragment();
                Bundle arg = new Bundle();
                arg.putString("courseTitle", courseInfo.getCategory());
                arg.putString("courseId", courseInfo.getPrice());
                arg.putString("jsonResult", result);
                chapterFragment.setArguments(arg);
                FragmentTransaction s = fragmentTransaction;
                s.replace(cacheContainer.findViewById(R.id.framelayout_cache).getId(), chapterFragment);
                s.commitAllowingStateLoss();
            }
        }
    }

    private void showRatePopup(Context context) {
        menuView = LayoutInflater.from(context).inflate(R.layout.view_multiple, null);
        final ArrayList<String> rateLabels = new ArrayList<>();
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        rateLabels.add("");
        moreMenuView = new PopupWindow(menuView, dpToPx(this, 200.0f), -1, true);
        ListView rateList = (ListView) menuView.findViewById(R.id.lv);
        rateAdapter = new OptionAdapter(this, rateLabels);
        rateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rateAdapter.setSelectedIndex(position);
                rateText.setText(rateLabels.get(position));
                playbackRate = rateOptions[position];
                vodPlayer.setRate(rateOptions[position]);
                rateIndex = position;
            }
        });
        rateList.setAdapter(rateAdapter);
        rateAdapter.setSelectedIndex(rateIndex);
        moreMenuView.setTouchable(true);
        moreMenuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        // bottom-right corner of the speed label
        moreMenuView.showAtLocation(rateText, 85, 0, 0);
    }
}
