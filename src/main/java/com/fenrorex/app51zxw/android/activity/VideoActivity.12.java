package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import cast.dlna.control.ClingController;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.fragment.NoDeviceIdFragment;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.dialog.AddNoteDialog;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mob.pushsdk.MobPush;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoActivity extends AppCompatActivity
        implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener,
        TextCallback, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener,
        ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    /**
     * Only PLAYER_IDLE is compared against. Any other state lets cache progress show.
     */
    private enum PlayerState {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
    }

    private View cacheContainer;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private NoDeviceIdFragment cacheFragment2;
    private TextView cacheProgressText;
    private PlayerState playerState = PlayerState.PLAYER_IDLE;

    User currentUser;
    private File cacheFile;
    private float scaleFactor;

    private Button actionButton;
    LoginHelper chatDataCache;
    private boolean isCasting;
    private int currentVolume;
    private boolean isDeleteMode;
    private CourseEntity courseInfo;

    private void updateSeekProgress(final int pos, int duration) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.000");// 格式化小数
            double durationNew = progressSeekBar.getMax() / 1.0;
            // A seekbar max of 0 reuses the last non-zero duration, so the offset keeps a non-zero
            // divisor once one has been seen.
            if (durationNew != 0) {
                lastDuration = durationNew;
            } else {
                durationNew = lastDuration;
            }
            // Byte offset of the play position, assuming bytes spread evenly over the seekbar
            // range. pos * fileLength is computed in long, so large files do not overflow int.
            String percentText =
                    decimalFormat.format(pos * fileLength / (durationNew)); // 返回的是String类型的
            double cachedBytes;
            double divisor;
            // Bytes cached past the play offset, minus a 200,000-byte margin, are taken over a
            // 150,000-byte window; short of the margin, the whole cache is taken over the offset
            // plus the margin. Example: fileLength 10,000,000, seekbar max 1000 and pos 100 give
            // an offset of 1,000,000, and a 1,300,000-byte cache gives 100,000 / 150,000 = 66%.
            if (cacheFile.length() > (long) Double.parseDouble(percentText) + 200000L) {
                cachedBytes = cacheFile.length() - (long) Double.parseDouble(percentText) - 200000L;
                divisor = 150000.0;
            } else {
                cachedBytes = cacheFile.length();
                divisor = Double.parseDouble(percentText) + 200000.0;
            }
            long percent = (long) (cachedBytes / divisor * 100.0); // 缓存百分比
            // A fileLength of 0 means the size is unknown, and nothing is shown until it is set.
            if (fileLength != 0) {
                // No cache progress is shown while the player is idle.
                if (playerState != PlayerState.PLAYER_IDLE) {
                    if (percent <= 0) {
                        percent = 0;
                    } else if (percent >= 100) {
                        percent = 99; // 缓存进度大于100 显示到99%
                    }
                    cacheProgressText.setText(percent + "%");
                    // Buffering starts when 200,000 bytes or fewer are cached ahead, it is not
                    // already buffering, and the cache is not within 100,000 bytes of the full
                    // file.
                    if ((cacheFile.length() - (long) Double.parseDouble(percentText)) <= 200000L
                            && !bufferingFlag
                            && cacheFile.length() < (fileLength - 100000L)) {
                        percent =
                                (long)
                                (cacheFile.length()
                                        / (Double.parseDouble(percentText) + 200000.0)
                                        * 100.0); // 缓存百分比
                        if (percent <= 0) {
                            percent = 0;
                        } else if (percent >= 100) { // 缓存进度大于100 显示到99%
                            percent = 99;
                        }
                        cacheProgressText.setText(percent + "%");
                        progressBar.setVisibility(View.VISIBLE);
                        cacheProgressText.setVisibility(View.VISIBLE);
                        bufferingFlag = true;
                    }
                    // Buffering ends at 250,000 bytes ahead or a complete file. The 50,000-byte
                    // gap between the start and end thresholds keeps the indicator from flickering
                    // on and off.
                    if (cacheFile.length() >= fileLength
                            || (cacheFile.length() - (long) Double.parseDouble(percentText) >= 250000L)) {
                        if (bufferingFlag) {
                            progressBar.setVisibility(View.GONE);
                            cacheProgressText.setVisibility(View.GONE);
                            bufferingFlag = false;

                            vodPlayer.resume();
                            // The seek back to pos runs 500 ms after resume. If the activity is
                            // finishing by then, playback is paused again.
                            uiHandler2.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            vodPlayer.seek(pos);
                                            if (isFinishing) {
                                                vodPlayer.pause();
                                            }
                                        }
                                    },
                            500);
                        }
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    private LinearLayout controlBar = null;
    private SeekBar progressSeekBar = null;
    private SeekBar volumeBar = null;
    private SeekBar progressBar;
    private long lastClickTime;
    private TextView timeText;
    private TextView currentTimeText;
    private ImageButton playButton;
    private ImageButton fullPlayButton;
    private ImageButton fullscreenButton;
    private ImageButton fullscreenButton2;
    private TextView commentTabText;
    private CommentAdapter commentAdapter;
    private ArrayList<CategoryEntity> comments;
    private Handler uiHandler2;
    TXVodPlayer vodPlayer = null;
    private TXCloudVideoView videoView = null;
    private String itemId = null;
    private boolean isReady;
    private MessageHandler progressHandler;
    public float pendingSeekPos = 0;
    /**
     * Last non-zero seekbar max, used when the max reads 0.
     */
    private double lastDuration = 0;
    /**
     * True while the buffering indicator is up. It is set and cleared in updateSeekProgress.
     */
    private boolean bufferingFlag = false;
    private TextView bottomHintText;
    private TextView chapterText;
    private TextView anchorText;
    private List<PlayerConfigEntity> noteList;
    private View verticalVolumeBar;
    private LinearLayout controlBar3;
    private PopupWindow notePopup;
    private int chapterIndex = 0;
    private int lessonIndex = 0;
    /**
     * Zero means the current file's size is not known yet.
     */
    private long fileLength = 0L;
    private TextView attentionNumberText;
    private IWXAPI wxApi;
    private String atUserIdOne = "";
    private String atUserId = "";
    private List<List<ArticleEntity>> chapterGroups;
    private int pageNum = 1;
    private String lastUrl = "";
    private XListView noteListView;
    private int noteAction;
    private OfflineNoteAdapter noteAdapter;
    private boolean isCommentLoading = false;
    private NoteListFragment noteFragment;
    private ClingController castController = new ClingController();
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;
    private Integer groupByType;
    private boolean isFinishing;
    private Handler quickHandler;
    private Handler noteHandler;
    private ChatBottomView chatView;
    private ChatBottomView bottomChatView;
    private BroadcastReceiver networkReceiver;

    private SqliteStore dbHelper;
    private SharedPreferences.Editor prefsEditor;

    private void saveSwitchingCircuit2(int type) {
        switch (type) {
            case 0:
                prefsEditor.putInt("switchingCircuit", 1).commit();
                break;
            case 1:
                prefsEditor.putInt("switchingCircuit", 2).commit();
                break;
            case 2:
                prefsEditor.putInt("switchingCircuit", 3).commit();
                break;
            case 3:
                prefsEditor.putInt("switchingCircuit", 4).commit();
                break;
            case 4:
                prefsEditor.putInt("switchingCircuit", 5).commit();
                break;
        }
        checkNetworkAndPlay(chapterIndex, lessonIndex);

    }

    @Override
    public void onStop2() {
        // 创建和设置CacheFragment
        if (cacheFragment2 == null) {
            // The fragment is created once and reused on later calls.
            cacheFragment2 = new NoDeviceIdFragment();
        }
        if (cacheContainer != null) {
            // The transaction is posted to this thread's looper, so it runs after the current call
            // returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(cacheContainer.findViewById(R.id.framelayout_cache).getId(), cacheFragment2);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void onStartMessage(String msg) {
        showCourseInfoFragment(msg);
    }

    @Override
    public void onStart2() {
        // courseInfo must be set before this runs.
        Intent intent = new Intent(this, OfflineDownloadActivity.class);
        intent.putExtra("courseTitle", courseInfo.getCategory());
        startActivity(intent);
    }

    private void showNotePopup(Context context) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("网络连接失败");
            return;
        }

        // noteAction counts note pages. Opening the popup starts again at page 1, and each
        // load-more adds one.
        noteAction = 1;
        if (noteList != null && noteList.size() > 0) {
            noteList.clear();
        }
        // 创建注释布局的PopupWindow对象
        LayoutInflater layoutInflater = getLayoutInflater();
        verticalVolumeBar = layoutInflater.from(context).inflate(R.layout.view_video_full_note, null);
        noteListView = verticalVolumeBar.findViewById(R.id.ll_note_list);
        noteAdapter = new OfflineNoteAdapter(this, noteList);
        noteAdapter.setHandler(noteHandler);
        noteListView.setAdapter(noteAdapter);
        noteListView.setPullRefreshEnable(false);
        noteListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                reloadNotes();
            }

            @Override
            public void onLoadMore() {
                noteAction += 1;
                loadCourseNotes();
                // The footer spinner is stopped after 1.5 s whether or not the page has arrived.
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        noteListView.stopLoadMore();
                                    }
                                },
                                1500);
            }


        });
        noteListView.setPullLoadEnable(false);
        TextView timeText = verticalVolumeBar.findViewById(R.id.tv_offline_note_order_chapter);
        TextView lessonText = verticalVolumeBar.findViewById(R.id.tv_offline_note_order_time);
        // Right after the clear above, a non-null list is always empty here, so the no-data view
        // starts visible.
        if (noteList.size() > 0) {
            verticalVolumeBar.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        } else {
            verticalVolumeBar.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
        }
        verticalVolumeBar.findViewById(R.id.iv_add_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleteMode = true;

                // Pausing through the play button keeps its icon and state in step with the
                // player.
                if (vodPlayer.isPlaying()) {
                    playButton.performClick();
                }
                AddNoteDialog dialog = new AddNoteDialog(VideoActivity.this, "", 0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                dialog.show();
            }
        });
        // The view held as timeText is the chapter-order tab and sets groupByType 1. lessonText is
        // the time-order tab and sets 0.
        timeText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeText.setTextColor(getResources().getColor(R.color.send_btn_bg));
                        lessonText.setTextColor(getResources().getColor(R.color.white));
                        groupByType = 1;
                        reloadNotes();
                    }
                });
        lessonText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lessonText.setTextColor(getResources().getColor(R.color.send_btn_bg));
                        timeText.setTextColor(getResources().getColor(R.color.white));
                        groupByType = 0;
                        reloadNotes();
                    }
                });
        noteListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PlayerConfigEntity noteItem = (PlayerConfigEntity) parent.getItemAtPosition(position);
                        // Taps on a note are ignored while offline.
                        if (AppUtils.getNetworkType(VideoActivity.this) > 0) {
                            loadNote(noteItem.getStartIndex());
                        }
                    }
                });
        // The popup is 400 dp wide, full height and focusable, with a background set so outside
        // touches dismiss it. The anchor only supplies the window, and the popup is pinned
        // bottom-right.
        notePopup =
                new PopupWindow(
                        verticalVolumeBar, dpToPx(VideoActivity.this, 400), ViewGroup.LayoutParams.MATCH_PARENT, true);
        notePopup.setTouchable(true); // 设置PopupWindow可触摸
        notePopup.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.bg_video_lines));
        notePopup.showAtLocation(anchorText, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        loadCourseNotes();
    }

    //修改笔记
    private void editNote(PlayerConfigEntity noteItem) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        final KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在保存,请稍后...");
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        // The progress HUD is shown only on a live activity, and on reply it is dismissed only if
        // the activity is still alive.
        if (!isFinishing()) {
            hud.show();
        }
        String url = "https://api.example/CourseNote/EditCourseNote";
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        // The note id is sent from getStartIndex and the type from getEndIndex.
        params.put("NoteType", noteItem.getEndIndex().toString());
        params.put("NoteContent", noteItem.getHint());
        params.put("Nid", "" + noteItem.getStartIndex());
        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                if (!isFinishing() && !isDestroyed()) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                }
                com.hjq.toast.ToastUtils.show("修改成功");
                // Success refreshes both the popup list and the note fragment.
                reloadNotes();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String message) {
                com.hjq.toast.ToastUtils.show(message);
                if (!isFinishing() && !isDestroyed()) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Same storage for the five line buttons. An unknown view id still triggers the replay.
     */
    private void selectCircuit(int viewId) {
        switch (viewId) {
            case R.id.rButon_channel_lines_1:
                prefsEditor.putInt("switchingCircuit", 1).commit();
                break;
            case R.id.rButon_channel_lines_2:
                prefsEditor.putInt("switchingCircuit", 2).commit();
                break;
            case R.id.rButon_channel_lines_3:
                prefsEditor.putInt("switchingCircuit", 3).commit();
                break;
            case R.id.rButon_channel_lines_4:
                prefsEditor.putInt("switchingCircuit", 4).commit();
                break;
            case R.id.rButon_channel_lines_5:
                prefsEditor.putInt("switchingCircuit", 5).commit();
                break;
        }
        checkNetworkAndPlay(chapterIndex, lessonIndex);


    }

    public void setZoom(float newScale) {
        pendingSeekPos = newScale;
    }

    /**
     * viewTop is in window coordinates while event.getY() is relative to the view that received
     * the event. The comparison holds only when both share the window origin, and a touch exactly
     * on the top edge counts as above.
     */
    private boolean isTouchAboveView(View view, MotionEvent event) {
        if (view != null) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int viewTop = location[1];
            int viewHeight = view.getHeight();
            int viewWidth = view.getWidth();

            // 获取触摸事件的Y坐标
            float touchY = event.getY();

            // 触摸点不在控件顶部以下时返回true
            return !(touchY > viewTop);
        }

        return false;
    }

    /**
     * ids must hold at least two entries, and only ids[1] is used.
     */
    private void cancelFocus(String[] ids) {
        // 获取要删除的数据的ID
        String id = ids[1];
        // Nothing happens when the course has no price.
        if (courseInfo.getPrice() == null) {
            return;
        }
        if (id != null) {
            resetLocalDb();
            String[] deleteIds = new String[1];
            deleteIds[0] = id;
            Cursor cursor = dbHelper.queryByString("focus_on_msg", "courseId", id);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                cursor.getString(cursor.getColumnIndex("professionalId"));
            }
            // 删除关注记录
            long result = dbHelper.deleteWhereClause("focus_on_msg", "courseId", deleteIds);
            if (result > 0) {
                bottomHintText.setVisibility(View.VISIBLE);
                bottomHintText.setText("取消关注成功");
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomHintText.setVisibility(View.GONE);
                    }
                }, 1500);
                // The course id is also removed as a push tag and from App.getTags().
                MobPush.deleteTags(new String[]{id});
                if (App.getTags().contains(id)) {
                    App.getTags().remove(id);
                }
                // The count text must parse as an integer, and it never drops below 0.
                int value1 = Integer.parseInt(attentionNumberText.getText().toString().trim());
                if (value1 > 0) {
                    value1 -= 1;
                }
                attentionNumberText.setText(value1 + "");
            } else {
                com.hjq.toast.ToastUtils.show("取消关注失败");
            }
            cursor.close();
        }
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request is made.
        pageNum += 1;
        loadComments(itemId);
    }

    private void changeEndorse(String commentId) {
        try {
            Map<String, String> getParams = new HashMap<>();
            getParams.put("Rid", commentId);
            getParams.put("Uid", AppUtils.getUserId());
            ApiClient.getInstance()
                    .postSigned(
                            "https://api.example/Remark/ChangeEndorse",
                            getParams,
                            new ApiClient.ResultCallback() {
                                @Override
                                public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                                    for (CategoryEntity entity : comments) {
                                        if (entity.getId().equals(commentId)) {
                                            // "ADD" in ActionFeedback marks the comment as
                                            // endorsed. EndorseCount replaces the stored count on
                                            // every comment with this id.
                                            entity.setExpanded(
                                                    response.getString("ActionFeedback").equals("ADD") ? true : false);
                                            entity.setPriority(response.getInteger("EndorseCount"));
                                        }
                                    }
                                    commentAdapter.setComments(comments);
                                }

                                @Override
                                public void onError(String message) {
                                    com.hjq.toast.ToastUtils.show(message);
                                }
                            });
        } catch (Exception e) {
        }
    }

    /**
     * Scale is multiplied onto the current value, so factors compound across gesture events.
     */
    public void scaleFrame(float scaleFactor, float focusX, float focusY) {
        videoView.setScaleX(videoView.getScaleX() * scaleFactor);
        videoView.setScaleY(videoView.getScaleY() * scaleFactor);

        // Store the original position of the FrameLayout
        float originalY = videoView.getY() + videoView.getHeight() / 2;
        float originalX = videoView.getX() + videoView.getWidth() / 2;
        // Calculate the position to center the FrameLayout at the zoom point
        float scaleDiffX = (1 - scaleFactor) * (focusX - originalX);
        float scaleDiffY = (1 - scaleFactor) * (focusY - originalY);
        videoView.setX(originalX + scaleDiffX - videoView.getWidth() / 2);
        videoView.setY(originalY + scaleDiffY - videoView.getHeight() / 2);
    }

    private void deleteNote(PlayerConfigEntity noteItem) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        Integer nid = noteItem.getStartIndex();
        String ids = nid.toString();
        String url = "https://api.example/CourseNote/DeleteCourseNote";
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Ids", ids);
        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                // The note is removed locally only after the server confirms.
                noteList.remove(noteItem);
                noteAdapter.notifyDataSetChanged();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String message) {
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    /**
     * There is no bounds clamp, so the view can be dragged off screen.
     */
    private void translateFrame(float distanceX, float distanceY) {
        // Translate the FrameLayout by the distance moved
        videoView.setX(videoView.getX() + distanceX);
        videoView.setY(videoView.getY() + distanceY);
    }

    private void playChapter(int chapterIndex1, int lessonIndex1, int second) {
        // The indices are stored before any early return. A later replay of chapterIndex and
        // lessonIndex therefore targets the last request, even when this call stops at a guard.
        chapterIndex = chapterIndex1;
        lessonIndex = lessonIndex1;
        // isReady blocks re-entry for 600 ms after a login prompt or access check starts, so
        // repeated taps do not start them twice.
        if (isReady) {
            return;
        }
        // Returns quietly when the chapter list is missing, or the chapter is out of range or
        // empty.
        if (chapterGroups == null
                || chapterGroups.size() == 0
                || chapterIndex >= chapterGroups.size()
                || chapterGroups.get(chapterIndex) == null
                || chapterGroups.get(chapterIndex).size() == 0) {
            return;
        }
        // Pauses through the shared toggle so both play buttons change state together.
        if (vodPlayer.isPlaying()) {
            final ImageButton[] buttons = new ImageButton[]{playButton, fullPlayButton};
            togglePlayPause(buttons);
        }
        ArticleEntity articleEntity = chapterGroups.get(chapterIndex).get(lessonIndex);
        resetLocalDb();
        currentUser = AppUtils.getCurrentUser();
        // Zero marks the new file's length as unknown, so updateSeekProgress does not work from
        // the previous file's size.
        fileLength = 0;
        // Cover "1" is tested before the login check, so these lessons play without a signed-in
        // user, and any active cast is stopped.
        if (articleEntity.getCover().equals("1")) {
            vodPlayer.stopPlay(true);
            playVideo(chapterIndex1, lessonIndex1, false, second);
            if (isCasting) {
                castController.stop();
            }
            getMainHandler().sendEmptyMessage(4);
        } else if (currentUser == null) {
            isReady = true;
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    isReady = false;
                                }
                            },
                            600);
            //先记录状态
            AppUtils.sharedConfig = new PlayCheckCallback(this, articleEntity, chapterIndex1, lessonIndex1, second);
            showOneKeyLogin();
        } else if (articleEntity.getCover().equals("3")) {
            isReady = true;
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    isReady = false;
                                }
                            },
                            600);
            // An open access dialog is closed before the new check, and only while the activity is
            // alive.
            if (!isFinishing() && !isDestroyed()) {
                if (chatDataCache != null && chatDataCache.isShowing()) {
                    chatDataCache.dismiss();
                }
            }
            chatDataCache.requestPurchase(articleEntity, currentUser,
                    new PayCallback(this, chapterIndex1, lessonIndex1, second, articleEntity));
        } else {
            vodPlayer.stopPlay(true);
            playVideo(chapterIndex1, lessonIndex1, false, second);
            getMainHandler().sendEmptyMessage(4);
        }
    }

    @Override
    public void onReplyButtonClick(CategoryEntity comments) {
        // With chatView present, only an @ mention is inserted. Otherwise the reply prefix is used
        // and the comment id is saved as atUserIdOne.
        if (chatView != null) { // 聊天输入框
            chatView.setReplyHint("@" + comments.getName());
        } else {
            bottomChatView.setReplyHint("回复: " + comments.getName());
            atUserIdOne = comments.getId();
        }
        // atUserId keeps its earlier value when the comment has no icon URL.
        if (comments.getIconUrl() != null) {
            atUserId = comments.getIconUrl();
        }
    }

}
