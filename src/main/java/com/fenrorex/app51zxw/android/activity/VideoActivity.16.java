package com.fenrorex.app51zxw.android.activity;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.fragment.CacheFragment;
import com.fenrorex.app51zxw.android.fragment.CatalogFragment;
import com.fenrorex.app51zxw.android.fragment.ChapterFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.dialog.AddNoteDialog;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.hjq.toast.ToastUtils;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, TextCallback, ProgressCallback, WbAuthListener,
        ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private SharedPreferences prefs;
    //声明该类LinearLayout控件
    private LinearLayout controlBar = null;
    private View cacheTabLine, introTab, catalogTab, commentTab, brightnessLayout;
    //标记播放速度
    private float currentRate = 1.0F;
    private LinearLayout controlBar2, controlBar3;
    private TextView catalogTabText, moreLabel, commentTabText, cacheTabText, anchorText;
    private ImageButton playButton, fullscreenButton, fullscreenButton2;
    private SeekBar progressBar;
    private TextView timeText, currentTimeText, elapsedText, chapterText;
    private String courseId;
    private float scaleRatio;
    private LinearLayout backgroundLayout;
    private Button actionButton;
    private ChatBottomView bottomChatView;
    private ChatBottomView chatView;
    private Tencent tencent;
    private LinearLayout bottomLayout;
    private ViewPager pager;
    private File cacheFile;

    private LinearLayout contentLayout;
    private boolean isLoaded;
    private boolean isCasting;

    private ListView noteListView;

    private ChapterFragment chapterFragment;
    private CacheFragment cacheFragment;
    private CatalogFragment catalogFragment;

    private float touchStartX;

    /**
     * The player starts out idle, before any play request.
     */
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    private String itemId = null;
    private String courseKey = null;
    private String videoName = null;
    /**
     * circuitSaved stays true after the first read, so circuitMode is then updated only when the
     * cache list is rebuilt.
     */
    private boolean circuitSaved = false;
    private int circuitMode = 0;
    /**
     * atUserIdOne belongs to bottomChatView and atUserId to chatView. Both start empty, meaning no
     * @ target.
     */
    private String atUserIdOne = "";
    private String atUserId = "";
    /**
     * The selectable playback speeds, indexed by rateIndex. The order matters because the index,
     * not the value, is what gets stored.
     */
    float[] rates = {0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F, 3.0F};
    /**
     * Index 1 is 1.0F, which matches the initial currentRate.
     */
    int rateIndex = 1;
    private String pendingText = "";
    private PointF touchPoint = null;
    private boolean isPaused = false;
    boolean isFullScreen2;
    private boolean isDeleteMode;
    private Handler noteHandler;

    private void loadNote(Integer articleId) {

        // The request sends the user id as "Uid" and the note id as "Nid". A single note is
        // expected under "note" in the response.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", AppUtils.getUserId());
        map.put("Nid", articleId + "");
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotesSingle",
                map, new ApiClient.ResultCallback() {


            @Override
            public void onSuccess(JSONObject response) {

                JSONObject articleStr1 = response.getJSONObject("note");
                // Delete mode is cleared before the dialog opens, so the dialog shows the note for
                // editing.
                isDeleteMode = false;
                final AddNoteDialog dialog = new AddNoteDialog(VideoActivity.this, articleStr1.getString("NoteContent"), articleStr1.getIntValue("NoteType"));

                // The dialog can only be closed through its own controls. Its results are
                // delivered to noteHandler.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                PlayerConfigEntity playerConfig = new PlayerConfigEntity();
                // fastjson's getIntValue yields 0 for a missing key, so absent ids become 0 in the
                // entity.
                playerConfig.setCid(articleStr1.getIntValue("Cid"));
                playerConfig.setId(articleStr1.getIntValue("Id"));
                playerConfig.setArticleId(articleStr1.getIntValue("Articleid"));
                playerConfig.setNoteType(articleStr1.getIntValue("NoteType"));
                // The time point arrives as a double and is narrowed to float.
                playerConfig.setTimePoint((float) articleStr1.getDoubleValue("TimePoint"));
                playerConfig.setNoteContent(articleStr1.getString("NoteContent"));
                playerConfig.setVideoName(articleStr1.getString("VideoName"));
                playerConfig.setCreateTime(articleStr1.getString("CreateTimeStr"));
                dialog.setNoteEntity(playerConfig);
                dialog.show();
            }

            @Override
            public void onError(String errMsg) {
                // On failure the server message is only shown as a toast, and no dialog opens.
                ToastUtils.show(errMsg);
            }
        });
    }

    // Intentionally does nothing.
    private void updateSelection(int position) {
    }

    @Override
    public void onCommentClick(CategoryEntity entity) {
    }

    @Override
    public void onCancel() {

    }

    /**
     * This adapter serves a fixed list of page views. Each view is its own key object, which is
     * why isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            // The list is held, not copied. Changing it requires notifyDataSetChanged before the
            // pager reads getCount again.
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is added and also returned as its key. destroyItem removes that same
            // view by position.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {

            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // Switching pages collapses both chat inputs. The upper input's @ target is kept in
            // atUserId, while the bottom input's target is cleared.
            if (chatView != null) {
                chatView.hideSoftInput();
                atUserId = chatView.getAtUserId();
            }
            if (bottomChatView != null) {
                bottomChatView.hideSoftInput();
                atUserIdOne = "";
            }
            // Page indices: 0 is the catalog, 1 is "more" (brightnessLayout), 2 is comments, 3 is
            // the anchor/intro page and 4 is the cache. Each case highlights one label and shows
            // only its own underline.
            switch (position) {
                case 2:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.VISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    // The comment list reloads each time this page is selected.
                    refreshRemarks();
                    break;
                case 3:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.VISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    showNoteFragment();
                    break;
                case 1:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.VISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    refreshFollowState();
                    break;
                case 0:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTab.setVisibility(View.VISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(
                            R.color.color_blue_login));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.VISIBLE);
                    // circuitMode is read from "switchingCircuit" only on the first visit to the
                    // cache tab. Later visits compare against it to detect a change of line.
                    if (!circuitSaved) {
                        circuitMode = prefs.getInt("switchingCircuit", 0);
                        circuitSaved = true;
                    }
                    // Rebuild the cache list when the selected line changed since it was last shown
                    if (chapterFragment != null && circuitMode != prefs.getInt("switchingCircuit", 0)) {
                        // Both fragments are dropped so that showCacheFragment builds a fresh
                        // cache list for the new line.
                        cacheFragment = null;
                        chapterFragment = null;
                        showCacheFragment();
                        // The new line is stored after the rebuild, so the next visit does not
                        // rebuild again unless the preference changes once more.
                        circuitMode = prefs.getInt("switchingCircuit", 0);

                    } else {
                        // Without a change of line, the list is built only when neither the
                        // chapter nor the catalog fragment exists yet.
                        if (chapterFragment == null && catalogFragment == null) {
                            cacheFragment = null;

                            showCacheFragment();
                        }

                    }

                    break;

            }

        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

    }

    private class TabClickListener implements android.view.View.OnClickListener {
        /**
         * The page index this tab selects, 0 to 4, in the same order as the pager pages.
         */
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {

            // The highlighting is repeated here. The data loads for pages 1 to 4 run only from
            // PageChangeListener.onPageSelected.
            pager.setCurrentItem(index);
            switch (index) {
                case 0:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTab.setVisibility(View.VISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.VISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);

                    break;
                case 2:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));

                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.VISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.VISIBLE);
                    cacheTabLine.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    catalogTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    moreLabel.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    commentTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    anchorText.setTextColor(VideoActivity.this.getResources().getColor(R.color.professional_gray));
                    cacheTabText.setTextColor(VideoActivity.this.getResources().getColor(R.color.color_blue_login));
                    catalogTab.setVisibility(View.INVISIBLE);
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    commentTab.setVisibility(View.INVISIBLE);
                    introTab.setVisibility(View.INVISIBLE);
                    cacheTabLine.setVisibility(View.VISIBLE);
                    break;

            }
        }

    }

    // 0: restart playback of the cached file at the selected rate;
    // 1: play at 3x while the touch is on the right half of the video
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Playback is stopped before the new rate is applied. The file is then started
                    // again from the cache, so a rate change always restarts it.
                    vodPlayer.stopPlay(true);
                    // rateIndex must stay within 0..6 for the seven entries of rates. For example,
                    // index 3 gives 1.5F and the label "1.5倍".
                    currentRate = rates[rateIndex];
                    elapsedText.setText(currentRate + "倍");
                    vodPlayer.setRate(currentRate);
                    // File.length() is 0 for a missing or empty file, so in either case nothing is
                    // restarted and the rate change only updates the label and the player.
                    if (cacheFile.getAbsolutePath() != null && cacheFile.length() > 0) {
                        controlBar2.performClick();
                        backgroundLayout.setVisibility(View.GONE);
                        // No new play starts while the activity is finishing or paused. The state,
                        // the learning record and the casting branch below still run.
                        if (!isFinishing() && !isPaused)
                            vodPlayer.startVodPlay(cacheFile.getAbsolutePath());
                        playerState = PlayerState.PLAYER_PREPARING;
                        recordLearning(itemId, courseId, videoName, courseKey);
                        // While casting, the local copy is started and then paused at once, and
                        // the background layout is shown again over the video.
                        if (isCasting) {
                            uiHandler.sendEmptyMessage(2);
                            backgroundLayout.setVisibility(View.VISIBLE);
                            vodPlayer.pause();
                        }
                    }
                }
                break;
                case 1:
                    // The 3x boost needs all four conditions: the second full-screen flag is set,
                    // the touch began right of the middle, the current rate is below 3 and the
                    // player is playing. The half width uses integer division, so a
                    // 1081-pixel-wide view splits at 540.
                    if (isFullScreen2 && touchStartX > (videoView.getWidth() / 2) && currentRate < 3.0f && vodPlayer.isPlaying()) {
                        // Only the player rate changes here. currentRate keeps the chosen speed,
                        // so it remains the value to return to.
                        vodPlayer.setRate(3.0f);
                        Animation animation = AnimationUtils
                                .loadAnimation(VideoActivity.this, R.anim.jump_forward_anim);
                        // The reverse repeat mode makes the jump-forward animation play back and
                        // forth on contentLayout while the boost lasts.
                        animation.setRepeatMode(Animation.REVERSE);
                        contentLayout.setVisibility(View.VISIBLE);
                        contentLayout.setAnimation(animation);
                    }
                    break;
            }
        }
    }

    /**
     * Tracks the playback lifecycle. The state is set to preparing when a restart is requested
     * from the cached file.
     */
    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }
}
