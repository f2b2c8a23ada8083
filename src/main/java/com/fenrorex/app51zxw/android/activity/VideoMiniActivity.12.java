package com.fenrorex.app51zxw.android.activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import cast.dlna.control.ClingController;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.json.JsonUtils;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DateUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for a mini-course video: it plays through TXVodPlayer or a DLNA cast controller, and also
 * handles comments with threaded replies, course notes, follow and share actions, and local and
 * remote learning records.
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener,CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    TXVodPlayer vodPlayer;
    private TXCloudVideoView videoView;
    private ImageButton playButton, pauseButton, nextButton;
    private String courseId, itemId, tableName, chatTargetId, replyBelongId, atUserId;
    private CourseEntity courseInfo;
    private XListView commentListView;
    private TextView buyAllText;
    private TeacherInfo remarkData;
    private ArrayList<CategoryEntity> commentList3;
    private View commentView;
    private ChapterListAdapter catalogAdapter;
    private Button actionButton;
    private NoteListFragment noteFragment;
    private int currentPage2;
    String appPageUrl = "";
    private TextView currentTimeView, durationText2;
    private SeekBar progressSeekBar2;
    private boolean isLoading, isCasting2, isCasting, isCastPaused;
    private ClingController castController;
    private VerticalSeekBar volumeSeekBar;
    private SqliteStore dbHelper;
    private PlaybackHandler progressHandler;
    private int pendingSeek, brightness2;
    private ChatBottomView bottomChatView;
    private Handler uiHandler2;
    private ViewPager contentPager;
    private ImageButton backButton2;
    private LinearLayout controlLayout2;
    private CommentAdapter commentAdapter2;
    private List<PlayerConfigEntity> noteList;
    private float touchStartY, touchStartX;
    private String clientIp;
    private TextView focusHintView;
    private OfflineNoteAdapter noteAdapter;
    private ChatBottomView chatBottomView;
    protected Drawable placeholderDrawable;
    protected ProgressBar brightnessProgressBar;
    protected Dialog brightnessDialog;
    private PlayerState playerState;
    me.kareluo.ui.PopupMenuView menuPopup;

    /**
     * PLAYER_IDLE is the state togglePlayPause uses to choose between starting playback and
     * resuming it.
     */
    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }

    private void checkBuyState(final boolean isShare) {
        // Guests have no purchase state, so no request is made.
        if (AppUtils.getUserId().equals("")) return;
        Map<String, String> param = new HashMap<>();
        param.put("Uid", AppUtils.getUserId());
        param.put("Cid", courseId);
        String url = "https://webapi.learnsite.example/Account/CheckMiniCourseBuyState";
        ApiClient.getInstance().postSigned(url, param, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                if (object.getBoolean("BuyState")) {
                    // The success toast appears only if the buy bar was still showing. Repeat
                    // checks on a course that is already unlocked stay silent.
                    if (buyAllText.getVisibility() == View.VISIBLE && isShare) {
                        com.hjq.toast.ToastUtils.show("购买成功，已解锁本套课程");
                    }
                    buyAllText.setVisibility(View.GONE);
                    catalogAdapter.setPurchased(true);
                } else {
                    // appPageUrl must be empty or a decimal integer, or parseInt throws. The
                    // buy-all bar appears only for a positive value.
                    if (appPageUrl.length() > 0 && Integer.parseInt(appPageUrl) > 0) {
                        buyAllText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void onReplyButtonClick(CategoryEntity entity) {
        // While a reply panel is open, only the hint and atUserId change. chatTargetId is set only
        // from the main list.
        if (chatBottomView != null) {
            this.chatBottomView.setReplyHint("@" + entity.getName());
        } else {
            this.bottomChatView.setReplyHint("回复: " + entity.getName());
            chatTargetId = entity.getId();
        }
        if (entity.getIconUrl() != null) {
            atUserId = entity.getIconUrl();
        }
    }

    protected void showBrightnessOverlay(float progress) {
        // The dialog is built once. Its size and x position come from videoView at that first
        // call, and later layout changes do not move it.
        if (brightnessDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.video_brightness, null);
            if (view.findViewById(R.id.video_brightness_progressbar) instanceof ProgressBar) {
                brightnessProgressBar = (ProgressBar) view.findViewById(R.id.video_brightness_progressbar);
                brightnessProgressBar.setProgress(brightness2);
                if (placeholderDrawable != null) {
                    brightnessProgressBar.setProgressDrawable(placeholderDrawable);
                }
            }
            brightnessDialog = new Dialog(this, R.style.video_style_dialog_progress);
            brightnessDialog.setContentView(view);
            brightnessDialog.getWindow().addFlags(0);
            // Together with FLAG_NOT_TOUCHABLE, touches pass through the overlay to the activity,
            // so the brightness swipe continues underneath it.
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = brightnessDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = videoView.getWidth();
            localLayoutParams.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = 0;
            brightnessDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        if (brightnessProgressBar != null) {
            // The fractional part of the progress value is dropped.
            brightnessProgressBar.setProgress((int) progress);
        }
    }

    private void deleteNote(final PlayerConfigEntity entity) {
        // The code treats a network type of 0 as offline.
        if (AppUtils.getNetworkType((Context) this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        // The Ids field carries the note's getStartIndex() value.
        String noteId = entity.getStartIndex().toString();
        Map<String, String> param = new HashMap<>();
        param.put("Uid", AppUtils.getUserId());
        param.put("Ids", noteId);
        ApiClient.getInstance().postSigned("https://webapi.learnsite.example/CourseNote/DeleteCourseNote", param, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                // The local list changes only after the server confirms. The fragment gets the
                // current itemId before it refreshes.
                noteList.remove(entity);
                noteAdapter.notifyDataSetChanged();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String msg) {
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    private void applyScreenBrightness(int brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = volumeSeekBar.getProgress() / 255.0F;
        getWindow().setAttributes(layoutParams);
    }

    public String formatTime(int position) {
        // Anything outside (0, 86400) seconds shows "00:00", including a position of exactly one
        // day. Hours are not zero-padded, so 3725 gives "1:02:05" and 125 gives "02:05".
        if (position <= 0 || position >= (24 * 60 * 60)) {
            return "00:00";
        }
        int seconds = position % 60;
        int minutes = (position / 60) % 60;
        int hours = position / 3600;
        StringBuilder objStringBuilder = new StringBuilder();
        Formatter objFormatter = new Formatter(objStringBuilder, Locale.getDefault());
        if (hours > 0) {
            return objFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return objFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void submitComment(String content, String imgIds) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("Vid", itemId);
            param.put("Uid", AppUtils.getUserId());
            // A non-empty thread id or direct-reply target makes this a reply. BelongId takes the
            // open thread first. replyBelongId, chatTargetId, atUserId and clientIp must be
            // non-null, because an exception is swallowed below and then nothing is posted.
            if (replyBelongId.length() > 0 || chatTargetId.length() > 0) {
                param.put("RemarkType", "1");
            } else {
                param.put("RemarkType", "0");
            }
            param.put("Content", content);
            param.put("BelongId", replyBelongId.length() > 0 ? replyBelongId : chatTargetId);
            param.put("AtUid", atUserId);
            if (AppUtils.getLocalIpAddress(this) != null) {
                param.put("IP", AppUtils.getLocalIpAddress(this));
            }
            // This put comes after the local-address put, so a non-empty clientIp replaces the
            // device address under the same key.
            if (!clientIp.equals("")) {
                param.put("IP", clientIp);
            }
            if (imgIds.length() > 0) {
                param.put("ImageIds", imgIds);
            }
            param.put("Summary", Build.BRAND + Build.MODEL);
            String url = "https://webapi.learnsite.example/Remark/AddNewRemark";
            ApiClient.getInstance().postSigned(url, param, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                    com.alibaba.fastjson.JSONObject data = object.getJSONObject("remark");
                    if (data.getBoolean("States")) {
                        // A non-null chatBottomView means the reply panel is open. The reply list
                        // restarts at page 1 before the main list refreshes.
                        if (chatBottomView != null) {
                            commentList3 = new ArrayList<>();
                            currentPage2 = 1;
                            loadReplies();
                            chatBottomView.clearInput();
                        }
                        onRefresh();
                    }
                    if (bottomChatView != null) {
                        bottomChatView.clearInput();
                    }
                    com.hjq.toast.ToastUtils.show(object.getString("msg"));
                    AppUtils.requestUserInfo();
                }

                @Override
                public void onError(String msg) {
                    com.hjq.toast.ToastUtils.show(msg);
                }
            });
        } catch (Exception e) {

        }
    }

    private void setButtonsIcon(int resId, ImageButton... buttons) {
        for (ImageButton button : buttons) {
            button.setImageResource(resId);
        }
    }

    private void togglePlayPause(ImageButton... buttons) {
        // With no item loaded, the buttons and player are left untouched.
        if (itemId == null) return;
        try {
            // While casting, only the remote device is toggled. The local player and screen-on
            // flag are left as they are.
            if (isCasting) {
                isCastPaused = isCastPaused ? false : true;
                if (isCastPaused) {
                    castController.pause();
                    setButtonsIcon(R.drawable.player_icon_play, buttons);
                } else {
                    castController.resume();
                    setButtonsIcon(R.drawable.player_icon_pause, buttons);
                }
            } else {
                if (vodPlayer.isPlaying()) {
                    setButtonsIcon(R.drawable.player_icon_play, buttons);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    vodPlayer.pause();
                    // isCasting2 becomes true on a local pause and false on resume.
                    isCasting2 = true;
                } else {
                    // An idle player cannot resume. That path posts message 0 to progressHandler
                    // and message 9 to uiHandler2 instead.
                    if (vodPlayer != null && playerState != PlayerState.PLAYER_IDLE) {
                        setButtonsIcon(R.drawable.player_icon_pause, buttons);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        vodPlayer.resume();
                        isCasting2 = false;
                    } else {
                        setButtonsIcon(R.drawable.player_icon_pause, buttons);
                        progressHandler.sendEmptyMessage(0);
                        uiHandler2.sendEmptyMessage(9);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void reportComment(String id, Integer tags) {
        try {
            if (!AppUtils.isNetworkConnected(this)) {
                // When offline, message 3 goes to uiHandler2 and nothing is posted.
                uiHandler2.sendEmptyMessage(3);
                return;
            }
            // The map is raw because Reason is put as an Integer alongside String values.
            Map param = new HashMap<>();
            param.put("Rid", id);
            param.put("Uid", AppUtils.getUserId());
            param.put("Reason", tags);
            if (AppUtils.getLocalIpAddress(this) != null) {
                param.put("IP", AppUtils.getLocalIpAddress(this));
            }
            if (!clientIp.equals("")) {
                param.put("IP", clientIp);
            }
            ApiClient.getInstance().postSigned("https://webapi.learnsite.example/Remark/ReportRemark", param, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                    com.hjq.toast.ToastUtils.show(object.getString("msg"));
                }

                @Override
                public void onError(String msg) {
                    com.hjq.toast.ToastUtils.show(msg);
                }
            });
        } catch (Exception e) {

        }
    }

    private void saveLearnRecord(String vid, String photoId, String videoTitle, String courseName) {
        if (vid == null || "".equals(vid)) return;
        clearFocusTable();
        Cursor cursor = dbHelper.queryByIntField(tableName, "itemId", Integer.parseInt(vid));
        String currentTime = DateUtils.dateFormat.format(new Date());
        String appFlag = "1";
        String[] args2 = new String[]{photoId};
        // Rows with the same courseId are deleted before the insert, so each course keeps only its
        // most recently opened item. vid and photoId must parse as integers, or parseInt throws.
        dbHelper.deleteWhereClause(tableName, "courseId", args2);
        ContentValues values = new ContentValues();
        values.put("itemId", Integer.parseInt(vid));
        values.put("courseId", Integer.parseInt(photoId));
        values.put("itemTitle", videoTitle);
        values.put("courseName", courseName);
        values.put("itemTime", currentTime);
        // Type 0 marks a local-only record. The server callback raises it to 2 for the Vid it
        // returns.
        values.put("learningtype", 0);
        values.put("isMini", 1);
        if (courseInfo != null) {
            values.put("courseCover", courseInfo.getCover());
        }
        if (null != courseInfo) {
            values.put("zid", courseInfo.getAuthor());
        }
        dbHelper.insert2(tableName, appFlag, values);
        cursor.close();
        // Guests still get the local record. Only signed-in users sync to the server.
        if (AppUtils.getUserId().equals("")) return;
        Map<String, String> param = new HashMap<>();
        param.put("Uid", AppUtils.getUserId());
        param.put("Vid", vid);
        param.put("ViewTime", DateUtils.dateFormat.format(new Date()));
        ApiClient.getInstance().postSigned("https://webapi.learnsite.example/LearnRecord/UpdateUserSingleLearnRecord", param, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject object) {
                com.alibaba.fastjson.JSONObject data = object.getJSONObject("learnRecord");
                ContentValues values = new ContentValues();
                values.put("learningtype", 2);
                String[] args2 = new String[]{data.getString("Vid")};
                dbHelper.updateWhere(tableName, values, "itemId", args2);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void setTimeText(TextView tv, int position) {
        // Unlike formatTime, hours are zero-padded and there is no upper bound. 3725 gives
        // "01:02:05", 125 gives "02:05" and 0 gives "00:00".
        int hours = position / (60 * 60);
        int minutes = position % (60 * 60) / 60;
        int seconds = position % 60;
        String text;
        if (hours != 0) {
            text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format("%02d:%02d", minutes, seconds);
        }
        tv.setText(text);
    }

    private void addFollowCourse(String[] courseIds) {
        // courseIds needs at least two entries: index 0 is the professional id and index 1 is the
        // course id.
        String professionalId = courseIds[0];
        String courseId = courseIds[1];
        if (professionalId != null && courseId != null && courseInfo.getPrice() != null && courseInfo.getCategory() != null) {
            clearFocusTable();
            Cursor cursor = dbHelper.queryByString("focus_on_msg", "courseId", courseId);
            // An existing row for this courseId means the course is already followed, so nothing
            // is inserted again.
            if (cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("professionalId", professionalId);
                values.put("courseId", courseId);
                values.put("courseName", courseInfo.getCategory());
                values.put("isMini", 1);
                long rowid = dbHelper.insert2("focus_on_msg", "1", values);
                if (rowid > 0) {
                    focusHintView.setVisibility(View.VISIBLE);
                    focusHintView.setText("已添加至\n用户中心->我的关注");
                    // The confirmation hint hides after 1500 ms.
                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusHintView.setVisibility(View.GONE);
                        }
                    }, 1500);
                } else {
                    com.hjq.toast.ToastUtils.show("添加关注失败");
                }
            }
            cursor.close();
        }
        // dbHelper is closed on every path, including when the guard fails.
        dbHelper.close();
    }

    private void shareCourse(String shareid, String coursename, String coursezid) {
        String appUrl = getResources().getString(R.string.share_content_1) + coursezid + getResources().getString(R.string.share_content_2) + coursename + getResources().getString(R.string.share_content_3);
        // shareid is read as a JSON response. A status of "1" with a non-empty shareMes replaces
        // the default text, which is built from three resource strings around coursezid and
        // coursename.
        String loginStatus = JsonUtils.getSucceedStatus(shareid);
        if (loginStatus.equals("1")) {
            String shareInfo = JsonUtils.getDataString(shareid, "shareMes");
            if (shareInfo != null && shareInfo.length() > 0) {
                appUrl = shareInfo;
            }
        }
        Intent v = new Intent(Intent.ACTION_SEND);
        v.setType("text/plain");
        v.putExtra(Intent.EXTRA_TEXT, appUrl);
        startActivity(Intent.createChooser(v, getResources().getString(R.string.share_name)));
        AppUtils.reportAppShare();
    }

    @Override
    public void onReportSubmit(String id, Integer tags) {
        reportComment(id, tags);
    }

    @Override
    public void onReplyClick(final String id, final String coursename, String coursezid) {
        // Each opened thread starts from an empty list at page 1.
        commentList3 = new ArrayList<>();
        currentPage2 = 1;
        commentView.findViewById(R.id.ll_comment_replay).setVisibility(View.VISIBLE);
        commentView.findViewById(R.id.iv_replay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                replyBelongId = "";
                // Setting this to null is how onReplyButtonClick and submitComment know the panel
                // is closed. They then fall back to bottomChatView.
                chatBottomView = null;
                atUserId = "";
            }
        });

        // These fields stay set until the close button clears them. Until then, submitComment
        // posts into this thread.
        replyBelongId = id;
        atUserId = coursezid;

        commentAdapter2 = new CommentAdapter(this, commentList3);
        commentAdapter2.setListener(this);
        commentListView.setAdapter(commentAdapter2);
        // Reply threads page only forward. Pull-to-refresh is off, and load-more advances
        // currentPage2.
        commentListView.setPullRefreshEnable(false);
        loadReplies();
        commentListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onLoadMore() {
                currentPage2++;
                loadReplies();
            }

            @Override
            public void onRefresh() {

            }
        });

        chatBottomView = (ChatBottomView) commentView.findViewById(R.id.replay_bottom_view);
        chatBottomView.setChatBottomListener(this);
        chatBottomView.setAtUserId(coursezid);
        chatBottomView.setUserId(remarkData.getUserId());
    }
}
