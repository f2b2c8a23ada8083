package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.fragment.NoteDetailFragment;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.dialog.AddNoteDialog;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.ui.adapter.OptionAdapter;
import com.fenrorex.app51zxw.ui.adapter.ChapterListAdapter;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DateUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mob.pushsdk.MobPush;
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
 * 视频播放器
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {
    me.kareluo.ui.PopupMenuView popupMenu;
    //课程信息
    private CourseEntity courseInfo;
    //播放列表所有数据
    private List<ArticleEntity> videoList;
    //当前播放视频的id
    private String itemId;
    //当前播放视频的标题
    private String authorName;
    //笔记列表
    private XListView episodeList;
    //线路名称
    private List<String> channelNames;
    private OnlineVideoAdapter cacheHelper;
    private ChapterListAdapter catalogAdapter;
    //线路列表适配器
    private OptionAdapter commentHelper;
    // 整体布局
    private RelativeLayout playerLayout;
    private LinearLayout controlLayout;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private SeekBar progressSeekBar;
    private TextView durationText;
    private TextView authorText;
    private Button actionButton;
    private ImageButton backButton;
    private ImageButton nextButton;
    private TextView infoTextView;

    //线路列表
    private ListView commentList;
    private VerticalSeekBar volumeSeekBar;

    private FrameLayout playerContainer;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private View commentView;
    private File cacheFile;
    private VideoCacheThread downloadThread;
    private boolean isLoading;
    private int currentIndex;
    private float gestureRatio;
    private LinearLayout controlLayout2;
    private TextView attentionCountView;
    private TextView controlBar;
    private PopupWindow popupWindow;
    private View linePopupView;
    ArticleEntity currentEpisode;
    private TextView hintText;
    private NoteListFragment noteFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private CommentAdapter commentAdapter;
    private View noteContainer;
    String appPageUrl = "";
    protected TextView seekDurationText;
    public float pendingSeekTime;
    private ViewPager contentPager;
    private SqliteStore dbHelper;
    private NoteDetailFragment noteDetailFragment;
    private int selectedLineIndex;
    private boolean isON;
    private SharedPreferences.Editor defaultEditor;
    private SharedPreferences.Editor prefsEditor;
    private TextView focusHintView;
    private List<PlayerConfigEntity> noteList;
    private Integer groupBy;
    //笔记列表页码
    private int maxBuffer;
    private Handler noteHandler;
    private Handler uiHandler;
    private boolean isAddingNote;
    private OfflineNoteAdapter noteAdapter;
    private ArrayList<CategoryEntity> commentList2;
    //评论列表页码
    private int commentPage;
    private int brightness;
    int currentVolume;
    boolean isSeekingActive;

    private void setSwitchingCircuit2(int position) {
        switch (position) {
            case 0:
                // Popup positions 0-4 are stored as line numbers 1-5. Any other position stores
                // nothing but still restarts playback. commit() writes synchronously before the
                // replay starts.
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
        playWithNetworkCheck(currentIndex);
    }

    /**
     * Hours appear only when non-zero. Example: 3725 gives "01:02:05" and 125 gives "02:05". Hours
     * are not capped at two digits.
     */
    private String formatTime2(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 60;
        return hour != 0 ?
                String.format("%02d:%02d:%02d", hour, minute, second) :
                String.format("%02d:%02d", minute, second);
    }

    @Override
    public void onRefresh() {
        // Comment paging restarts at 1, and the old rows are cleared before reloading so new pages
        // are not appended to stale data.
        commentPage = 1;
        if (commentList2 != null && commentList2.size() > 0) {
            commentList2.clear();
            if (commentList2 != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
        loadRemarks(itemId);
    }

    private void showLinePopup(int i) {
        // 多选线路视图
        linePopupView = LayoutInflater.from(this).inflate(R.layout.view_multiple, null);
        // 1 时弹窗高度与视频视图一致
        int width;
        // For mode 1 the popup is as tall as the video view and shown at the top right; otherwise
        // it fills the height and is shown at the bottom right.
        if (i == 1) {
            width = dpToPx(this, 170.0F);
            popupWindow = new PopupWindow(linePopupView, width, videoView.getHeight(), true);
        } else {
            width = dpToPx(this, 200.0F);
            popupWindow = new PopupWindow(linePopupView, width, WindowManager.LayoutParams.MATCH_PARENT, true);
        }

        commentList = linePopupView.findViewById(R.id.lv);
        // 创建线路适配器
        commentHelper = new OptionAdapter(this, channelNames);
        // 可点击
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback restarts on the new line before the selected index and the highlight
                // are updated.
                setSwitchingCircuit2(position);
                selectedLineIndex = position;
                // 更新被选中的线路
                commentHelper.setSelectedIndex(selectedLineIndex);
            }
        });
        commentList.setAdapter(commentHelper);
        // 标记当前线路
        commentHelper.setSelectedIndex(selectedLineIndex);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        // 延迟显示弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (i == 1) {
                        // 显示在右上角
                        popupWindow.showAtLocation(playerContainer, Gravity.RIGHT | Gravity.TOP, 0, 0);
                    } else {
                        popupWindow.showAtLocation(playerContainer, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        }, 300);
    }

    /**
     * The argument selects the mode. "update" rebuilds the note list, "keep" returns to the
     * existing list, and any other value opens the detail view with that value as noteId. An empty
     * string means a new note that starts at the current playback time.
     */
    public void showNoteFragment(String string) {
        if (courseInfo == null) {
            return;
        }
        try {
            // Exits silently without course info or a fragment manager. Any exception thrown
            // during the transaction is swallowed.
            if (fragmentManager == null) {
                return;
            }
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("courseId", courseInfo.getPrice());
            bundle.putString("videoTitle", this.infoTextView.getText().toString());
            bundle.putString("itemId", itemId);
            bundle.putBoolean("isMini", true);
            // 重新创建笔记列表页面
            if (string.equals("update")) {
                // Playback resumes if it is paused when returning to the list.
                if (!this.vodPlayer.isPlaying()) {
                    this.togglePlayPause(playButton, pauseButton);
                }
                fragmentTransaction.remove(noteFragment);
                noteFragment = null;
                noteFragment = new NoteListFragment();
                noteFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.framelayout_note, noteFragment);
                fragmentTransaction.commit();
                fragmentTransaction.show(noteFragment);
            }
            // 回到已有的笔记列表页面
            else if (string.equals("keep")) {
                if (!vodPlayer.isPlaying()) {
                    this.togglePlayPause(playButton, pauseButton);
                }
                fragmentTransaction.hide(noteDetailFragment);
                fragmentTransaction.show(noteFragment);
                fragmentTransaction.commit();
            } else {
                if (string.equals("")) {
                    // 默认给一个笔记开始时间
                    bundle.putInt("timePoint", (int) this.vodPlayer.getCurrentPlaybackTime());
                }
                fragmentTransaction.hide(noteFragment);
                // Any previous detail fragment is removed before a new one is created, so only one
                // is attached.
                if (noteDetailFragment != null) {
                    fragmentTransaction.remove(noteDetailFragment);
                }
                noteDetailFragment = null;
                noteDetailFragment = new NoteDetailFragment();
                bundle.putString("noteId", string);
                noteDetailFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.framelayout_note, noteDetailFragment);
                fragmentTransaction.commit();
                fragmentTransaction.show(noteDetailFragment);
            }
        } catch (Exception e) {
        }
    }

    private void editNote(PlayerConfigEntity noteInfo2) {
        // Network type 0 is handled as no connection, and no request is sent.
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("请先连接网络");
            return;
        }
        KProgressHUD build = KProgressHUD.create(this);
        build.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        build.setLabel("正在保存,请稍后...");
        build.setCancellable(false);
        build.setAnimationSpeed(2);
        build.setDimAmount(0.5F);
        // The progress HUD is shown only while the activity is alive. Both callbacks dismiss it.
        if (!isFinishing()) {
            build.show();
        }
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("NoteType", noteInfo2.getEndIndex().toString());
        params.put("NoteContent", noteInfo2.getHint());
        params.put("Nid", "" + noteInfo2.getStartIndex());
        ApiClient.getInstance().postSigned("https://webapi.learning.example/CourseNote/EditCourseNote", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                build.dismiss();
                com.hjq.toast.ToastUtils.show("修改成功");
                reloadCourseNotes();
                // 如果笔记列表页面不是空的话，更新列表
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();

                }
            }

            @Override
            public void onError(String error) {
                com.hjq.toast.ToastUtils.show(error);
                build.dismiss();
            }
        });
    }

    private void uploadLearnRecord(float f) {
        // No record is sent for a user with an empty id. Server results are ignored.
        if (AppUtils.getUserId().equals("")) {
            return;
        }
        Map params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Vid", itemId);
        params.put("ViewTime", DateUtils.dateFormat.format(new Date()));
        params.put("VideoTimePoint", f);

        ApiClient.getInstance().postSigned("https://webapi.learning.example/LearnRecord/UpdateUserSingleLearnRecord", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public void setPlaybackRate(float v) {
        pendingSeekTime = v;
    }

    // 判断手指触摸位置是否在指定控件之上
    private boolean isTouchAboveView(View view, MotionEvent ev) {
        if (view != null) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            float touchY = ev.getY();

            // Only the vertical coordinate is compared. The result is true when the touch is at or
            // above the view's top edge.
            if (touchY > top) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void cancelFocus(String[] strings) {
        // Index 1 holds the course id used as the key for both the table and the push tag.
        String string = strings[1];
        if (this.courseInfo.getPrice() == null || string == null) {
            return;
        }
        clearFocusTable();
        String[] selectionArgs = new String[]{string};
        Cursor allWhereQueryInDatabase = dbHelper.queryByString("focus_on_msg", "courseId", string);
        boolean hasFocus = allWhereQueryInDatabase.getCount() > 0;
        String parentId = null;
        if (hasFocus) {
            allWhereQueryInDatabase.moveToNext();
            // 父id 没用
            parentId = allWhereQueryInDatabase.getString(allWhereQueryInDatabase.getColumnIndex("professionalId"));
        }
        // 在数据库中删除关注的专业
        long result = dbHelper.deleteWhereClause("focus_on_msg", "courseId", selectionArgs);
        // The push tag, the global tag list and the counter are updated only when at least one row
        // was deleted.
        if (result > 0) {
            focusHintView.setVisibility(View.VISIBLE);
            focusHintView.setText("取消关注成功");
            // 延迟 1500 ms隐藏视图
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusHintView.setVisibility(View.GONE);
                }
            }, 1500);
            // 调用mobsdk的api，删除标签
            MobPush.deleteTags(new String[]{string});
            // 从全局tags中删除
            if (App.getTags().contains(string)) {
                App.getTags().remove(string);
            }
            // 将视图上的数字减一
            int count = Integer.parseInt(attentionCountView.getText().toString().trim());
            // Keeps the displayed count from going below zero.
            if (count > 0) {
                count--;
            }
            attentionCountView.setText("" + count);
        } else {
            com.hjq.toast.ToastUtils.show("取消关注失败");
        }
        // The cursor is closed on both the success and failure paths.
        allWhereQueryInDatabase.close();
    }

    private void onLineRadioChecked(int i) {
        // Same 1-5 mapping as the popup list, but this one writes through defaultEditor instead of
        // prefsEditor.
        switch (i) {
            case R.id.rButon_channel_lines_1:
                defaultEditor.putInt("switchingCircuit", 1).commit();
                break;
            case R.id.rButon_channel_lines_2:
                defaultEditor.putInt("switchingCircuit", 2).commit();
                break;
            case R.id.rButon_channel_lines_3:
                defaultEditor.putInt("switchingCircuit", 3).commit();
                break;
            case R.id.rButon_channel_lines_4:
                defaultEditor.putInt("switchingCircuit", 4).commit();
                break;
            case R.id.rButon_channel_lines_5:
                defaultEditor.putInt("switchingCircuit", 5).commit();
                break;
        }
        playWithNetworkCheck(currentIndex);
    }


    public void scaleVideoView(float scale, float pivotX, float pivotY) {
        // The scale is multiplied, not set, so repeated gesture steps build on each other.
        videoView.setScaleX(videoView.getScaleX() * scale);
        videoView.setScaleY(videoView.getScaleY() * scale);
        // 获取视频视图的中心点坐标
        float centerX = videoView.getX() + videoView.getWidth() / 2;
        float centerY = videoView.getY() + videoView.getHeight() / 2;

        // 设置视频视图新的位置
        videoView.setX(centerX + (pivotX - centerX) * (1 - scale) - videoView.getWidth() / 2);
        videoView.setY(centerY + (pivotY - centerY) * (1 - scale) - videoView.getHeight() / 2);

    }

    private void showNoteListPopup(Context context) {
        if (AppUtils.getNetworkType(this) == 0) {
            com.hjq.toast.ToastUtils.show("网络连接失败");
            return;
        }
        // 笔记列表分页
        maxBuffer = 1;
        // 清空已有的笔记数据
        if (noteList != null && noteList.size() > 0) {
            noteList.clear();
        }
        LayoutInflater inflater = getLayoutInflater();
        noteContainer = LayoutInflater.from(context).inflate(R.layout.view_video_full_note, null);
        episodeList = noteContainer.findViewById(R.id.ll_note_list);
        noteAdapter = new OfflineNoteAdapter(this, noteList);
        noteAdapter.setHandler(noteHandler);
        episodeList.setAdapter(noteAdapter);
        // Both pull-to-refresh and load-more are disabled on this list.
        episodeList.setPullRefreshEnable(false);
        episodeList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // 笔记刷新
                reloadCourseNotes();
            }

            @Override
            public void onLoadMore() {
                // 加载更多
                maxBuffer++;
                loadCourseNotes();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        episodeList.stopLoadMore();
                    }
                }, 1500);
            }
        });
        episodeList.setPullLoadEnable(false);
        TextView sortChapter = noteContainer.findViewById(R.id.tv_offline_note_order_chapter);
        TextView sortTime = noteContainer.findViewById(R.id.tv_offline_note_order_time);
        // The list was just emptied, so at this point the empty-data view is always shown.
        if (noteList.size() > 0) {
            noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        } else {
            noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
        }
        noteContainer.findViewById(R.id.iv_add_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag marks that a note is being added. Playback is paused by clicking the
                // play button, so the control state stays in step.
                isAddingNote = true;
                // 正在播放时先暂停
                if (vodPlayer.isPlaying()) {
                    playButton.performClick();
                }
                AddNoteDialog dialog = new AddNoteDialog(VideoMiniActivity.this, "", 0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                dialog.show();
            }
        });
        sortChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortChapter.setTextColor(getResources().getColor(R.color.send_btn_bg));
                sortTime.setTextColor(getResources().getColor(R.color.white));
                // 按目录排序
                groupBy = 1;
                reloadCourseNotes();
            }
        });
        sortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortTime.setTextColor(getResources().getColor(R.color.send_btn_bg));
                sortChapter.setTextColor(getResources().getColor(R.color.white));
                // 按时间排序
                groupBy = 0;
                reloadCourseNotes();
            }
        });

        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerConfigEntity noteInfo2 = (PlayerConfigEntity) parent.getItemAtPosition(position);

                // Opening a note's detail requires a connection. Without one, the tap does
                // nothing.
                if (AppUtils.getNetworkType(VideoMiniActivity.this) > 0) {
                    showNoteDetail(noteInfo2.getStartIndex());
                }
            }
        });
        popupWindow = new PopupWindow(noteContainer, dpToPx(this, 400.0F), WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_video_lines));
        popupWindow.showAtLocation(controlBar, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
        loadCourseNotes();
    }

    private void moveVideoView(float f, float f2) {
        videoView.setX(videoView.getX() + f);
        videoView.setY(videoView.getY() + f2);
    }

    private void playVideo(int i, boolean z, int isHas) {
        // Indexes at or past the end of the list are ignored, and nothing is stopped or changed.
        if (i > this.videoList.size() || i == this.videoList.size()) {
            return;
        }
        ArticleEntity item = this.videoList.get(i);
        item.setRank(isHas);
        currentEpisode = item;

        // Playback is stopped before itemId changes, so later callbacks and records refer to the
        // new episode.
        this.vodPlayer.stopPlay(true);
        this.itemId = item.getAuthor();
        this.authorName = item.getSubtitle2();
        this.isLoading = true;
        if (this.contentPager.getCurrentItem() == 2) {
            onRefresh();
        }
        commentView.findViewById(R.id.iv_replay_close).callOnClick();
        // 标题过长时截取为 前半部分...末尾部分
        String str2 = item.getSubtitle2().toString().trim();
        HashMap<Integer, Integer> map = new HashMap<>();
        double d2 = 0.0d;
        double d3 = 0.0d;
        // Only the first length-1 characters are measured; the last one is never counted.
        // Half-width characters count 0.5 and full-width ones 1.0, and each width is stored by
        // index for the two passes below.
        for (int i3 = 0; i3 < str2.toCharArray().length - 1; i3++) {
            if (AppUtils.charWidth(str2.toCharArray()[i3]) == 1) {
                d2 += 0.5d;
                map.put(i3, 1);
            } else if (AppUtils.charWidth(str2.toCharArray()[i3]) == 2) {
                d2 += 1.0d;
                map.put(i3, 2);
            }
        }
        String str3;
        // Titles up to 16 units are shown whole. Longer ones keep a head that stops just before
        // the character reaching 12 units, then "...", then a tail of about 2 units. Example: 40
        // ASCII characters measure 19.5, giving 23 head characters, "..." and the last 4
        // characters.
        if (d2 <= 16.0d) {
            str3 = item.getSubtitle2();
        } else {
            double d4 = 0.0d;
            int i5;
            for (i5 = 0; i5 < map.size(); i5++) {
                if (map.get(Integer.valueOf(i5)).intValue() == 1) {
                    d4 += 0.5d;
                } else if (map.get(Integer.valueOf(i5)).intValue() == 2) {
                    d4 += 1.0d;
                }
                if (d4 >= 12.0d) {
                    break;
                }
            }
            String substring = str2.substring(0, i5);
            int size;
            // Walks back from the last measured index until the tail reaches 2 units. The
            // substring starts at size+1, so the character that crosses the threshold is also
            // kept.
            for (size = map.size() - 1; size >= 0; size--) {
                if (map.get(Integer.valueOf(size)).intValue() == 1) {
                    d3 += 0.5d;
                } else if (map.get(Integer.valueOf(size)).intValue() == 2) {
                    d3 += 1.0d;
                }
                if (d3 >= 2.0d) {
                    break;
                }
            }
            str3 = substring + "..." + str2.substring(size + 1);
        }
        if (str3 == null || str3.length() <= 0) {
            str3 = " ";
        }
        this.infoTextView.setText(str3);
        hintText.setText(str3);
        this.infoTextView.setTextColor(getResources().getColor(R.color.white));
        // The cache file is removed before the new download starts, so the previous episode's
        // cached data is not reused.
        if (this.cacheFile.exists()) {
            this.cacheFile.delete();
        }
        // z selects the flag "1" or "0" stored on the item before it is handed to the cache
        // thread.
        if (!z) {
            item.skipTextL("0");
        } else {
            item.skipTextL("1");
        }
        // A still-running cache thread for the previous episode is interrupted before a new one
        // starts, so only one loader is started per switch.
        Thread thread = this.downloadThread;
        if (thread != null && thread.isAlive()) {
            this.downloadThread.interrupt();
        }
        this.downloadThread = new VideoCacheThread("https://appserv.learning.example/video.asp", 0, this, false, item, getMainHandler(), AppUtils.getCurrentUser());
        this.downloadThread.setName("loadvideo");
        this.downloadThread.start();
        // currentIndex can be out of range here, for example after the list shrank. It is reset to
        // 0 so the old highlight can be cleared without an index error.
        if (this.currentIndex > this.videoList.size() || this.currentIndex == this.videoList.size()) {
            this.currentIndex = 0;
        }
        // The old item is cleared before currentIndex is overwritten. Reordering these steps would
        // leave the previous episode highlighted.
        ArticleEntity item2 = this.videoList.get(this.currentIndex);
        item2.setVisible(false);
        item2.skipFlagB(false);
        ArticleEntity item3 = this.videoList.get(i);
        item3.setVisible(true);
        item3.skipFlagB(true);
        this.currentIndex = i;
        this.cacheHelper.notifyDataSetChanged();
        this.catalogAdapter.setData(this.videoList);
        if (this.noteFragment != null) {
            this.noteFragment.setItemId(this.itemId);
        }
        bindChapterItems();
    }

}
