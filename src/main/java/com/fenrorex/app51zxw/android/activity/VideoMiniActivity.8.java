package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import androidx.viewpager.widget.ViewPager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.ui.adapter.OfflineNoteAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.base.db.DbHelper;
import com.fenrorex.app51zxw.base.http.FormPostClient;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import cast.dlna.control.ClingController;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoMiniActivity extends AppCompatActivity implements
        XListView.XListViewListener, CommentAdapter.OnCommentActionListener,
        ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener  {

    // Number of chapter rows shown in the chapter view
    private static final int DEVICE_COUNT = 5;

    private View directoryTabLine;
    private View particularsTabLine;
    private View centerPanel;
    private View extraPanel;
    private CourseEntity courseInfo;
    private int[] chapterTitleIds;
    private int[] chapterStateIds;
    private int[] chapterTimeIds;
    private View noteContainer;
    private XListView episodeList;
    private LinearLayout bottomBar2;
    private OfflineNoteAdapter noteAdapter;
    private float deltaY;
    private float ratio;
    private TextView bufferText;
    private ImageView focusIcon;
    private String courseId;
    private File cacheFile;
    private boolean isCasting;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton nextButton;
    private Button actionButton;
    private LinearLayout controlBar;
    private VerticalSeekBar verticalSeekBar;
    private TextView currentTimeView;
    private LinearLayout extraLayout;
    private TextView durationText2;
    private RelativeLayout playerLayout;
    private TextView labelText;
    private ViewPager contentPager;
    private TextView currentTimeTwoView;
    private TextView commentCountView2;
    private TextView particularsTab;
    private TextView commentTab;
    private MusicService musicService;
    private TextView authorText2;
    private TextView timeText;
    private Bitmap coverBitmap;
    private int selectedIndex;
    private TextView linkProgressValue;
    private boolean coverLoaded;
    private SeekBar auxSeekBar;
    private boolean isLoading;
    private TextView subtitleText;
    private SeekBar auxSeekBar2;
    me.kareluo.ui.PopupMenuView popupMenu;
    private TextView latestDevelopmentText;
    private ProgressBar loadingBar;
    private TextView latestProfessionalText;
    private DbHelper dbHelper;
    private View chapterView;
    String appPageUrl = "";
    private LinearLayout controlLayout2;
    private SeekBar progressSeekBar;
    private SeekBar progressSeekBar2;
    TXVodPlayer vodPlayer;
    private String authorName;
    private double duration;
    private boolean isError;
    private boolean isReady;
    private List<ArticleEntity> videoList;
    private String tableName;
    private long fileLength;
    private String classMessageJson;
    private boolean isAutoRotate;
    private int notificationId;
    private int qualityIndex;
    private ClingController castController;
    Handler uiHandler;
    private Handler mainHandler;
    private Handler exitHandler;
    @SuppressLint("HandlerLeak")
    private Handler hideControlsHandler;
    private List<PlayerConfigEntity> noteList;
    private Integer groupBy;
    private int maxBuffer;

    private void loadCourseNotes() {
        noteContainer.findViewById(R.id.pb_note).setVisibility(View.VISIBLE);
        noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", "" + courseId);
        // maxBuffer is sent as the page index; reloadCourseNotes resets it to 1.
        params.put("PageIndex", "" + maxBuffer);
        params.put("GroupBy", "" + groupBy);
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotes",
                params, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                        noteContainer.findViewById(R.id.pb_note).setVisibility(View.GONE);
                        try {
                            com.alibaba.fastjson.JSONArray result2 = result.getJSONObject("data").getJSONArray("Result");
                            // "No data" appears only when the first page comes back empty. An
                            // empty later page keeps the rows already loaded.
                            if (maxBuffer == 1 && result2.size() == 0) {
                                noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
                            }else {
                                noteContainer.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
                            }

                            // Pull-to-load stops once the current page index reaches the page
                            // count. With PageCount 3, page 3 disables it and page 2 keeps it on.
                            if (result.getJSONObject("data").getIntValue("PageCount") <= maxBuffer) {
                                episodeList.setPullLoadEnable(false);
                            } else {
                                episodeList.setPullLoadEnable(true);
                            }
                            for (int i = 0; i < result2.size(); i++) {
                                com.alibaba.fastjson.JSONObject jsonObject = result2.getJSONObject(i);
                                PlayerConfigEntity playerConfigEntity = new PlayerConfigEntity();
                                playerConfigEntity.setCid(jsonObject.getIntValue("Cid"));
                                playerConfigEntity.setId(jsonObject.getIntValue("Id"));
                                playerConfigEntity.setArticleId(jsonObject.getIntValue("Articleid"));
                                playerConfigEntity.setNoteType(jsonObject.getIntValue("NoteType"));
                                playerConfigEntity.setTimePoint((float) jsonObject.getDoubleValue("TimePoint"));
                                playerConfigEntity.setGeneral(jsonObject.getString("General"));
                                playerConfigEntity.setVideoName(jsonObject.getString("VideoName"));
                                playerConfigEntity.setCreateTimeStr(jsonObject.getString("CreateTimeStr"));
                                playerConfigEntity.setTimePointStr(jsonObject.getString("TimePointStr"));
                                // Mark notes that belong to a video of this course
                                for (ArticleEntity articleEntity : videoList) {
                                    // A null VideoName throws here. The catch below then hides the
                                    // spinner, and the remaining rows of this page are not added.
                                    if (playerConfigEntity.getVideoName().equals(articleEntity.getSubtitle2())) {
                                        playerConfigEntity.setInCourse(true);
                                    }
                                }
                                noteList.add(playerConfigEntity);
                                noteAdapter.notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            noteContainer.findViewById(R.id.pb_note).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        com.hjq.toast.ToastUtils.show(error);
                    }
                });
    }
    private void preventScreenCapture() {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Resets to page 1 and empties the list, notifying the adapter so old rows vanish before the
     * first page arrives. When the list is already empty the notify is skipped.
     */
    private void reloadCourseNotes() {
        maxBuffer = 1;
        if (noteList != null && noteList.size() >0) {
            noteList.clear();
            if (noteAdapter != null) {
                noteAdapter.notifyDataSetChanged();
            }
        }
        loadCourseNotes();
    }

    /**
     * Only opens the database; updateFollowState calls it right before querying.
     */
    final void clearFocusTable() {
        dbHelper.open();
    }

    private void updateFollowState() {
        try {
            if (courseInfo.getPrice() != null) {
                String courseId = courseInfo.getPrice();
                clearFocusTable();
                Cursor cursor = dbHelper.queryByString("focus_on_msg", "courseId", courseId);
                // Any matching row in focus_on_msg marks the course as followed.
                if (cursor.getCount() > 0) {
                    // The class messages are fetched once per activity, only while
                    // particularsTabLine is visible. After a response, classMessageJson is no
                    // longer null, so later calls skip the request.
                    if (classMessageJson == null && particularsTabLine.getVisibility() == View.VISIBLE) {
                        FormPostClient apiClient2 = new FormPostClient(this);
                        // The course id is posted with a trailing comma.
                        apiClient2.asyncPostPair("https://appserv.courses.example/class_mes.asp", "courseId", this.courseId + ",", new FormPostClient.ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                // Stored before parsing, so a reply that fails to parse also stops
                                // later requests.
                                classMessageJson = result;
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                    if (jsonObject.getJSONObject("status").getString("succeed").equals("1")) {
                                        org.json.JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("mes");
                                        // Walks from last to first, so for each mode the earliest
                                        // array entry is written last and stays on screen. mesMode
                                        // "0" goes to the professional text; any other value goes
                                        // to the development text.
                                        for (int i = jsonArray.length()-1; i>=0;i--){
                                            org.json.JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            if (jsonObject1.getString("mesMode").equals("0")) {
                                                latestProfessionalText.setText(jsonObject1.getString("mesCon"));
                                            } else {
                                                latestDevelopmentText.setText(jsonObject1.getString("mesCon"));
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
                    focusIcon.setImageResource(R.drawable.collect);
                    bufferText.setText("已关注");
                    bufferText.setTextColor(getResources().getColor(R.color.app_orange));
                } else {
                    bufferText.setText("关注");
                    bufferText.setTextColor(getResources().getColor(R.color.professional_gray));
                    focusIcon.setImageResource(R.drawable.discollect);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

    }

    private void setUpControlListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons share one handler with the same pair, so togglePlay sees both
                // buttons whichever one was tapped.
                togglePlay(new ImageButton[]{playButton, pauseButton});
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay(new ImageButton[]{playButton, pauseButton});
            }
        });
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Both time labels follow the thumb while it is dragged, whether the change comes
                // from the user or from code.
                setTimeText(durationText2, progress);
                setTimeText(currentTimeTwoView, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pending what(1) messages on uiHandler are removed for the whole drag.
                // onStopTrackingTouch sends one again when the finger lifts.
                uiHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekBarProgress = seekBar.getProgress();
                DecimalFormat df = new DecimalFormat("0.000");
                int value = (int) vodPlayer.getDuration();
                double ratio = value / 1.0;
                // Stays "0" when the player reports a zero duration, so the check below then
                // compares the whole cached length against the margin.
                String cachedValue = "0";
                if (ratio != 0) {
                    duration = ratio;
                    // Maps the seek position to a byte offset by its share of the duration:
                    // progress 30 of a 120 duration in a 1,200,000-byte file gives 300,000.
                    double value2 = seekBarProgress * fileLength / duration;
                    cachedValue = df.format(value2);
                }
                // Seek only when the cache reaches far enough past the target or the whole file is cached
                if (cacheFile.length() - (long) Double.parseDouble(cachedValue) > 200000 || cacheFile.length() >= fileLength) {
                    vodPlayer.seek(seekBarProgress);
                }
                if (isCasting) {
                    castController.seek(seekBarProgress);
                }
                uiHandler.sendEmptyMessage(1);
            }
        };
        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        progressSeekBar2.setOnSeekBarChangeListener(seekBarChangeListener);
    }


    private void bindChapterItems() {
        for (int i = 0; i < DEVICE_COUNT; i++) {
            // Binds min(DEVICE_COUNT, videoList.size()) rows. With 3 videos, rows 0 to 2 are
            // filled and rows 3 and 4 keep whatever they showed before.
            if (i > videoList.size() || i == videoList.size()) break;
            final ArticleEntity item = videoList.get(i);
            TextView title = (TextView)chapterView.findViewById(chapterTitleIds[i]);
            TextView duration = (TextView)chapterView.findViewById(chapterTimeIds[i]);
            TextView state = (TextView)chapterView.findViewById(chapterStateIds[i]);

            title.setText(item.getSubtitle2());
            duration.setText(formatTime2(item.getDuration()));

            if (item.getStatus().equals("1")) {
                if (appPageUrl.length() > 0 && Integer.parseInt(appPageUrl) == 0) {
                    state.setVisibility(View.GONE);
                }
                state.setVisibility(View.VISIBLE);
            }else {
                state.setVisibility(View.GONE);
            }
            if (item.isSelected()){
                title.setTextColor(getResources().getColor(R.color.app_orange));
                duration.setTextColor(getResources().getColor(R.color.app_orange));
            }else {
                title.setTextColor(getResources().getColor(R.color.black));
                duration.setTextColor(getResources().getColor(R.color.black));
            }
            // A final copy of the index, so each click listener plays its own row.
            final int position = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playWithNetworkCheck(position);
                    // After starting playback, the pager moves to page 1.
                    contentPager.setCurrentItem(1);
                }
            });
        }
    }


    private void cancelPendingMessages() {
        // Removes only what(0) messages; other message codes on this handler stay queued.
        hideControlsHandler.removeMessages(0);
    }
    private void showVideoPanel() {
        playerLayout.setVisibility(View.VISIBLE);
        timeText.setText(getCurrentTimeText());
        controlLayout2.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }
    private void syncLearnRecord() {
        // With no user id the request is skipped, but message 2 is still sent so the handler's
        // next step runs either way.
        if(!AppUtils.getUserId().equals("")) {
            Map<String, String> params = new HashMap<>();
            params.put("Uid", AppUtils.getUserId());
            params.put("Cid", courseId);
            ApiClient.getInstance().postSigned("https://webapi.courses.example/LearnRecord/QueryUserCourseLastLearnRecord",
                    params, new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                            com.alibaba.fastjson.JSONObject jsonObject = result.getJSONObject("learnRecord");

                            // A record that is not a mini course returns here without storing
                            // anything or sending message 2. Every other path sends 2.
                            if(!jsonObject.getBoolean("MiniCourse")) return;
                            Cursor cursor = dbHelper.queryByString(tableName, "courseId", courseId);
                            // Store the server's last learn record only when there is no local one
                            if(cursor.getCount() <= 0) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("itemId", jsonObject.getIntValue("Vid"));
                                contentValues.put("courseId", jsonObject.getIntValue("Cid"));
                                contentValues.put("itemTitle", jsonObject.getString("Title"));
                                contentValues.put("itemTime", jsonObject.getString("ViewTime"));
                                // The time point is truncated, not rounded: 125.9 is stored as
                                // 125.
                                contentValues.put("videoPosition", (int) jsonObject.getFloatValue("VideoTimePoint"));
                                contentValues.put("courseCover", jsonObject.getString("CourseCover"));
                                contentValues.put("zid", jsonObject.getString("Zid"));
                                // Rows written from the server are always stored with learningtype
                                // 2 and isMini 1.
                                contentValues.put("learningtype", 2);
                                contentValues.put("isMini", 1);
                                dbHelper.insert2(tableName, "1", contentValues);
                            }
                            cursor.close();
                            getMainHandler().sendEmptyMessage(2);
                        }

                        @Override
                        public void onError(String error) {
                            getMainHandler().sendEmptyMessage(2);
                        }


                    });
        }else {
            getMainHandler().sendEmptyMessage(2);
        }
    }
    private void updateNotification() {
        if (musicService != null && musicService.getRemoteViews() != null) {
            RemoteViews contentView = musicService.getRemoteViews();
            // The play icon and video name are refreshed only after isLoading is set. It is
            // cleared at once, so this block runs one time per set.
            if (isLoading){

                if (vodPlayer.isPlaying()){
                    contentView.setImageViewResource(R.id.btn_notification_play, R.drawable.pause_notification);
                }else {
                    contentView.setImageViewResource(R.id.btn_notification_play, R.drawable.play_notification);
                }
                contentView.setTextViewText(R.id.tv_notification_video_name, authorName);
                isLoading = false;
            }
            if (coverBitmap != null) {
                // Only bitmaps under 500000 bytes go into the RemoteViews, because a
                // notification's bitmaps are sent across processes. A 400x300 ARGB_8888 cover is
                // 480,000 bytes and passes; 400x320 is 512,000 and is never set.
                if (coverBitmap.getByteCount() < 500000) {
                    // The cover is set at most once; coverLoaded keeps later updates from sending
                    // the bitmap again.
                    if (!coverLoaded) {
                        contentView.setImageViewBitmap(R.id.iv_album_cover, coverBitmap);
                        coverLoaded = true;
                    }
                }
            }
            contentView.setTextViewText(R.id.tv_notification_time, durationText2.getText() + "/" + currentTimeView.getText());
            // Counts every update; the 100th, 200th and later calls take the rebuild branch. Both
            // branches also require isAutoRotate.
            qualityIndex = qualityIndex + 1;
            // Rebuild the whole notification every 100 updates, otherwise just re-post it
            if (qualityIndex % 100 == 0) {
                if (musicService != null && isAutoRotate) {
                    musicService.refreshNotification();
                }
            } else {
                if (musicService != null && musicService.getNotificationManager() != null && isAutoRotate){
                    musicService.getNotificationManager().notify(notificationId, musicService.getNotification());
                }

            }
        }

    }

    private void updateTabColors() {
        commentCountView2.setTextColor(getResources().getColor(R.color.black));
        particularsTab.setTextColor(getResources().getColor(R.color.black));

        // The comment tab is highlighted and the other labels go black. Both tab underlines are
        // hidden, centerPanel is shown and extraPanel is hidden.
        commentTab.setTextColor(getResources().getColor(R.color.green));

        authorText2.setTextColor(getResources().getColor(R.color.black));

        directoryTabLine.setVisibility(View.INVISIBLE);
        particularsTabLine.setVisibility(View.INVISIBLE);

        centerPanel.setVisibility(View.VISIBLE);
        extraPanel.setVisibility(View.INVISIBLE);
    }
}
