package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.base.net.HttpHelper;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.DateUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.tauth.Tencent;

import cast.dlna.control.ClingController;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Course video screen. It plays through TXVodPlayer, lists notes, shows follow state, syncs
 * learning progress with the server, mirrors playback in a MusicService notification, and can cast
 * through ClingController.
 */
public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, TextCallback,
        ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener,
        OrientationHelper.ConnectivityListener {
    private SqliteStore dbHelper;
    private boolean albumArtShown;
    private boolean isBackgroundRequested;
    private View catalogTab;
    private View noteTab;
    private View commentTab;
    private View cacheTabLine;
    private View introTab;
    private CourseEntity courseInfo;
    private TextView castStatusText;
    private float touchStartY;
    private boolean isDragging;
    private float touchStartX;
    private View verticalVolumeBar;
    private String courseId;
    private List<ArticleEntity> chapterItems;
    private LinearLayout bottomBar;
    private XListView noteListView;
    private OfflineNoteAdapter noteAdapter;
    private TextView errorLabel;
    private ImageView collectIcon;
    private ImageButton playButton;
    private File cacheFile;
    private ImageButton fullPlayButton;
    private ImageButton skipForwardButton;
    private Button actionButton;
    private ImageButton volumeControlButton;
    private boolean isCasting;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private RelativeLayout bottomPanel;
    private TextView timeText;
    private Tencent tencent;
    private TextView fullCurrentTimeText;
    private TextView catalogTabText;
    private AudioManager audioManager;
    private TextView moreLabel;
    private TextView commentTabText;
    private TextView cacheTabText;
    private TextView anchorText;
    private TextView titleText;
    private SeekBar brightnessBar;
    private TextView statusText;
    private TextView clockText;
    private LinearLayout controlBar3;
    private SeekBar volumeBar;
    private TextView chatMessageText;
    private TextView chatNoticeText;
    private TextView chatTipText;
    private View coverView;
    private ProgressBar loadingBar2;
    private View bottomDividerView;
    private MusicService musicService;
    private Bitmap coverBitmap;
    private LinearLayout controlBar = null;
    private SeekBar progressSeekBar = null;
    private SeekBar fullProgressSeekBar = null;
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    TXVodPlayer vodPlayer = null;
    private String itemId = null;
    private String videoName = null;
    private double lastDuration = 0.0;
    private String progressTable = "learning_progress";
    private long fileLength = 0L;
    private String classMessageJson = null;
    private String courseCover = "";
    private boolean isFullScreen = false;
    private boolean isNotificationShown = false;
    private int notificationId = 5;
    private int notificationTick = 0;
    private ClingController castController = new ClingController();
    private BroadcastReceiver broadcastReceiver;
    private float currentSpeed;
    private long lastClickTime;
    @SuppressLint("HandlerLeak")
    private Handler hideControlsHandler;
    private List<PlayerConfigEntity> noteList;
    private Integer groupByType;
    private int notePageIndex;

    /**
     * Loads page notePageIndex of this course's notes and appends them to noteList. It never
     * advances notePageIndex, and callers reset it to 1 and clear the list (see reloadNotes).
     */
    private void loadCourseNotes() {
        verticalVolumeBar.findViewById(R.id.pb_note).setVisibility(View.VISIBLE);
        verticalVolumeBar.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", "" + courseId);
        params.put("PageIndex", "" + notePageIndex);
        // String concatenation turns an unset groupByType into the text "null", so it should be
        // set before loading.
        params.put("GroupBy", "" + groupByType);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotes", params,
                new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                verticalVolumeBar.findViewById(R.id.pb_note).setVisibility(View.GONE);
                try {
                    JSONArray notes = json.getJSONObject("data").getJSONArray("Result");
                    // The empty-state view is shown only for an empty first page. An empty later
                    // page keeps the notes already listed.
                    if (notePageIndex == 1 && notes.size() == 0) {
                        verticalVolumeBar.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
                    } else {
                        verticalVolumeBar.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
                    }
                    // Pull-to-load stays enabled only while pages remain. With PageCount 3,
                    // loading page 3 turns it off.
                    if (json.getJSONObject("data").getIntValue("PageCount") <= notePageIndex) {
                        noteListView.setPullLoadEnable(false);
                    } else {
                        noteListView.setPullLoadEnable(true);
                    }
                    for (int i = 0; i < notes.size(); i++) {
                        com.alibaba.fastjson.JSONObject note = notes.getJSONObject(i);
                        PlayerConfigEntity entity = new PlayerConfigEntity();
                        entity.setCourseId(note.getIntValue("Cid"));
                        entity.setId(note.getIntValue("Id"));
                        entity.setArticleId(note.getIntValue("Articleid"));
                        entity.setNoteType(note.getIntValue("NoteType"));
                        entity.setTimePoint((float) note.getDoubleValue("TimePoint"));
                        entity.setContent(note.getString("General"));
                        entity.setVideoName(note.getString("VideoName"));
                        entity.setCreateTime(note.getString("CreateTimeStr"));
                        entity.setTimePointText(note.getString("TimePointStr"));
                        // A note is marked in-course when its article id matches any chapter.
                        // chapterItems must be set before a response arrives. Otherwise this
                        // throws, the catch only hides the spinner, and the rest of the page is
                        // not added.
                        for (ArticleEntity article : chapterItems) {
                            if (entity.getArticleId().equals(article.getId()))
                                entity.setInCourse(true);
                        }
                        noteList.add(entity);
                        noteAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    verticalVolumeBar.findViewById(R.id.pb_note).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                com.hjq.toast.ToastUtils.show(error);
            }
        });
    }

    /**
     * FLAG_SECURE keeps this window out of screenshots and screen recordings, and shows it blank
     * on non-secure displays.
     */
    private void setSecureFlag() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * The list is cleared before page 1 is requested, so appended results do not mix with earlier
     * pages.
     */
    private void reloadNotes() {
        notePageIndex = 1;
        if (noteList != null && noteList.size() > 0) {
            noteList.clear();
            if (noteAdapter != null) {
                noteAdapter.notifyDataSetChanged();
            }
        }
        loadCourseNotes();
    }

    final void resetLocalDb() {
        dbHelper.open();
    }

    /**
     * A row in focus_on_msg for this course means it is followed, and the label and icon are set
     * to match. Any exception, including a null courseInfo, is swallowed and leaves the views as
     * they were.
     */
    private void refreshFollowState() {
        try {
            if (courseInfo.getCourseId() != null) {
                String focusOnId = courseInfo.getCourseId();
                // The database is opened before the query.
                resetLocalDb();
                Cursor c = dbHelper.queryByString("focus_on_msg", "courseId", focusOnId);
                if (c.getCount() > 0) {
                    // Class messages are fetched at most once per activity, and only while noteTab
                    // is visible.
                    if (classMessageJson == null && noteTab.getVisibility() == View.VISIBLE) {
                        final HttpHelper api = new HttpHelper(this);
                        api.asyncPostPair("https://appserv.courses.example/class_mes.asp", "courseId", courseId + ",",
                                new HttpHelper.StringCallback() {
                            @Override
                            public void onResult(String result) {
                                // The raw result is stored before parsing, so even a response that
                                // fails to parse stops any later refresh from fetching again.
                                classMessageJson = result;
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String status = json.getJSONObject("status").getString("succeed");
                                    if (status.equals("1")) {
                                        JSONObject data = json.getJSONObject("data");
                                        org.json.JSONArray messages = data.getJSONArray("mes");
                                        // Messages are walked from last to first, so the earliest
                                        // message of each mesMode is written last and stays on
                                        // screen. For example, with notices A then B,
                                        // chatNoticeText ends up showing A.
                                        int i = messages.length() - 1;
                                        for (; 0 <= i; i--) {
                                            JSONObject message = messages.getJSONObject(i);
                                            if (message.getString("mesMode").equals("0")) {
                                                chatNoticeText.setText(message.getString("mesCon"));
                                            } else {
                                                chatMessageText.setText(message.getString("mesCon"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println(result);
                            }
                        });
                    }
                    collectIcon.setImageResource(R.drawable.collect);
                    errorLabel.setText("已关注");
                    errorLabel.setTextColor(getResources().getColor(R.color.app_orange));
                } else {
                    errorLabel.setText("关注");
                    errorLabel.setTextColor(getResources().getColor(R.color.professional_gray));
                    collectIcon.setImageResource(R.drawable.discollect);
                }
                c.close();
            }
        } catch (Exception e) {
        }
    }

    private void bindClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause(new ImageButton[]{playButton, fullPlayButton});
            }
        });
        fullPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause(new ImageButton[]{playButton, fullPlayButton});
            }
        });
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Both time labels follow whichever bar moves, since the inline and fullscreen
                // bars share this listener.
                setTimeText(currentTimeText, position);
                setTimeText(fullCurrentTimeText, position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pending message 1 on uiHandler is dropped while the thumb is held.
                // onStopTrackingTouch sends it again.
                uiHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int position = seekBar.getProgress();
                DecimalFormat format = new DecimalFormat("0.000");
                double cache;
                double duration = vodPlayer.getDuration();
                duration = (int) duration;
                duration = duration / 1.0f;
                // The duration is truncated to a whole number first. When it is 0, cache is 0, so
                // the seek decision rests only on how much of cacheFile exists.
                if (duration != 0) {
                    lastDuration = duration;
                    // cache maps the target position onto the file size in proportion, rounded to
                    // three decimals. For example, position 60 of duration 240 with fileLength
                    // 8000000 gives 2000000.0, which the check below compares with
                    // cacheFile.length().
                    cache = Double.parseDouble(format.format((position * fileLength) / duration));
                } else {
                    duration = lastDuration;
                    cache = duration = 0;
                }
                // Seek only when the cached file reaches well past the target or is complete
                if (cacheFile.length() - (long) cache > 200000 || cacheFile.length() >= fileLength) {
                    vodPlayer.seek(position);
                }
                // The cast device is seeked even when the local player skips the seek because too
                // little is cached.
                if (isCasting) {
                    castController.seek(position);
                }
                uiHandler.sendEmptyMessage(1);
            }
        };
        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        fullProgressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private void cancelTipUpdate() {
        hideControlsHandler.removeMessages(0);
    }

    /**
     * Besides revealing the control bars, this refreshes the clock text and hides loadingBar2.
     */
    private void showPlayerControls() {
        bottomPanel.setVisibility(View.VISIBLE);
        clockText.setText(formatCurrentTime());
        controlBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        loadingBar2.setVisibility(View.GONE);
    }

    // Shows the user id at a random position for a moment, repeating while enabled.
    private void showFloatingTip() {
        castStatusText.setVisibility(View.VISIBLE);
        castStatusText.setText(AppUtils.getUserId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left and top margins come from AppUtils.randomNumber(500) and AppUtils.randomNumber(200)
        // in dp, converted to pixels. This places the tip at a different spot each time.
        params.setMargins(dpToPx(this, AppUtils.randomNumber(500)),
                dpToPx(this, AppUtils.randomNumber(200)), 0, 0);
        castStatusText.setLayoutParams(params);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                castStatusText.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The tip shows for 2500 ms, then stays hidden for
                        // AppUtils.randomNumber(25000) ms. It shows again only if isDragging is
                        // still true at that moment, so clearing the flag ends the cycle.
                        if (isDragging) {
                            showFloatingTip();
                        }
                    }
                }, AppUtils.randomNumber(25000));
            }
        }, 2500);
    }

    /**
     * Message 2 goes to the main handler on the no-user path, after a handled response, and on
     * error, so the step waiting for it runs in each of these cases.
     */
    private void syncLearnRecord() {
        if (AppUtils.getUserId().equals("")) {
            getMainHandler().sendEmptyMessage(2);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/LearnRecord/QueryUserCourseLastLearnRecord",
                params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                com.alibaba.fastjson.JSONObject lastRecord = json.getJSONObject("learnRecord");
                Cursor c = dbHelper.queryByString(progressTable, "courseId", courseId);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    try {
                        int type = c.getInt(c.getColumnIndex("learningtype"));
                        // Only rows with learningtype 0 or 2 are compared with the server record.
                        // Rows of any other type are kept as they are.
                        if (type == 0 || type == 2) {
                            String localTime = c.getString(c.getColumnIndex("itemTime"));
                            // A stored itemTime shorter than 19 characters gains ":00" so that it
                            // parses with DateUtils.dateFormat like the server's ViewTime.
                            if (localTime.length() < 19) {
                                localTime = c.getString(c.getColumnIndex("itemTime")) + ":00";
                            }
                            Date localDate = DateUtils.dateFormat.parse(localTime);
                            Date remoteDate = DateUtils.dateFormat.parse(lastRecord.getString("ViewTime"));
                            // The server record is newer: replace the local one with it
                            if (remoteDate.getTime() > localDate.getTime()) {
                                // The local row is deleted and a new one inserted, so the course
                                // keeps a single progress row. Only this path also moves itemId to
                                // the server's video.
                                String[] whereArgs = {courseId};
                                dbHelper.deleteWhereClause(progressTable, "courseId", whereArgs);
                                ContentValues values = new ContentValues();
                                values.put("itemId", lastRecord.getIntValue("Vid"));
                                values.put("courseId", lastRecord.getIntValue("Cid"));
                                values.put("itemTitle", lastRecord.getString("Title"));
                                values.put("itemTime", lastRecord.getString("ViewTime"));
                                values.put("courseCover", lastRecord.getString("CourseCover"));
                                values.put("zid", lastRecord.getString("Zid"));
                                // videoPosition is written only when positive, truncated to an int
                                // (125.7 becomes 125). Otherwise the column is left out of the
                                // insert.
                                if (lastRecord.getFloatValue("VideoTimePoint") > 0) {
                                    values.put("videoPosition", (int) lastRecord.getFloatValue("VideoTimePoint"));
                                }
                                values.put("learningtype", 2);
                                dbHelper.insert(progressTable, "1", values);
                                itemId = lastRecord.getString("Vid");
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no local row, the server record is stored as learningtype 2, but itemId
                    // is left unchanged here.
                    ContentValues values = new ContentValues();
                    values.put("itemId", lastRecord.getIntValue("Vid"));
                    values.put("courseId", lastRecord.getIntValue("Cid"));
                    values.put("itemTitle", lastRecord.getString("Title"));
                    values.put("itemTime", lastRecord.getString("ViewTime"));
                    if (lastRecord.getFloatValue("VideoTimePoint") > 0) {
                        values.put("videoPosition", (int) lastRecord.getFloatValue("VideoTimePoint"));
                    }
                    values.put("courseCover", lastRecord.getString("CourseCover"));
                    values.put("zid", lastRecord.getString("Zid"));
                    values.put("learningtype", 2);
                    dbHelper.insert(progressTable, "1", values);
                }
                c.close();
                getMainHandler().sendEmptyMessage(2);
            }

            @Override
            public void onError(String error) {
                getMainHandler().sendEmptyMessage(2);
            }
        });
    }

    private void updateNotification() {
        // Without a service or its remote views, this does nothing, including not advancing
        // notificationTick.
        if (musicService == null || musicService.getRemoteViews() == null) {
            return;
        }
        RemoteViews views = musicService.getRemoteViews();
        // The play or pause icon and the title are updated once for each time
        // isBackgroundRequested is set. vodPlayer must be non-null by then.
        if (isBackgroundRequested) {
            if (vodPlayer.isPlaying()) {
                views.setImageViewResource(R.id.btn_notification_play, R.drawable.pause_notification);
            } else {
                views.setImageViewResource(R.id.btn_notification_play, R.drawable.play_notification);
            }
            views.setTextViewText(R.id.tv_notification_video_name, videoName);
            isBackgroundRequested = false;
        }
        // The cover is pushed once per activity, and only if the bitmap is under 1000000 bytes.
        // Larger covers never reach the remote views.
        if (coverBitmap != null && coverBitmap.getByteCount() < 1000000 && !albumArtShown) {
            views.setImageViewBitmap(R.id.iv_album_cover, coverBitmap);
            albumArtShown = true;
        }
        views.setTextViewText(R.id.tv_notification_time, currentTimeText.getText() + "/" + totalTimeText.getText());
        notificationTick++;
        // Every 100th call (100, 200, ...) rebuilds the notification through refreshNotification.
        // All other calls re-post the current notification under notificationId, and only while
        // isNotificationShown is set.
        if (notificationTick % 100 == 0) {
            if (musicService != null && isNotificationShown) {
                musicService.refreshNotification();
            }
        } else if (musicService != null && musicService.getNotificationManager() != null
                && isNotificationShown) {
            musicService.getNotificationManager().notify(notificationId, musicService.getNotification());
        }

    }

    /**
     * Selects the comment tab: its text turns green and the others black. Only commentTab's
     * indicator stays visible, and INVISIBLE keeps the other indicators' space so the tab row does
     * not shift.
     */
    private void highlightTab() {
        catalogTabText.setTextColor(getResources().getColor(R.color.black));
        moreLabel.setTextColor(getResources().getColor(R.color.black));
        commentTabText.setTextColor(getResources().getColor(R.color.green));
        cacheTabText.setTextColor(getResources().getColor(R.color.black));
        anchorText.setTextColor(getResources().getColor(R.color.black));
        catalogTab.setVisibility(View.INVISIBLE);
        noteTab.setVisibility(View.INVISIBLE);
        commentTab.setVisibility(View.VISIBLE);
        cacheTabLine.setVisibility(View.INVISIBLE);
        introTab.setVisibility(View.INVISIBLE);
    }

}
