package com.fenrorex.app51zxw.android.activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

/**
 * 视频播放页面。
 * 负责播放器控制、倍速切换、分页标签切换以及底部评论输入框。
 */
public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener,
        ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private View directoryTabLine;
    private View particularsTabLine;
    private View centerPanel;
    private View extraPanel;
    /**
     * The touch-down X coordinate decides whether a long press counts as the right half of the
     * video.
     */
    private float touchStartX;
    private float touchStartY;
    private LinearLayout controlsLayout2;
    private String courseId;
    private File cacheFile;
    private boolean isCasting;
    private ProgressDialog loadingDialog;
    private IWXAPI wxApi;
    private ImageButton backBtn;
    private ChatBottomView bottomChatView;
    private IWBAPI weiboApi;
    private ChatBottomView chatBottomView;
    private Button actionButton;
    private LinearLayout controlBar;
    private ViewPager contentPager;
    private TextView commentCountView2;
    private TextView particularsTab;
    private TextView commentTab;
    private TextView authorText2;
    private TextView resolutionText;
    private LinearLayout bufferingLayout;
    private float playbackRate;
    private PlayerState playerState;
    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;
    private String itemId;
    private String courseName;
    private String authorName;
    private double duration;
    private String chatTargetId;
    private String atUserId;
    /**
     * Speed options, indexed by speedIndex when message 0 is handled.
     */
    float[] matrixValues;
    int speedIndex;
    private boolean isLandscape;
    /**
     * When true, handling message 0 does not start playback.
     */
    private boolean isStopped;
    Handler uiHandler;
    boolean isLongPressing;

    /**
     * 页面变化监听。
     * 负责处理 ViewPager 页面切换时的 UI 更新，如 tab 颜色和分割线可见性。
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Switching pages closes both input panels. The @-target is read back from
            // chatBottomView, and the reply target of bottomChatView is cleared. Either view may
            // not exist yet.
            if (chatBottomView != null) {
                chatBottomView.hideSoftInput();
                atUserId = chatBottomView.getAtUserId();
            }
            if (bottomChatView != null) {
                bottomChatView.hideSoftInput();
                chatTargetId = "";
            }

            // Page order is: 0 particulars, 1 commentCountView2 with directoryTabLine, 2 comments
            // with centerPanel, 3 authorText2 with extraPanel. Exactly one tab is blue and at most
            // one line or panel is visible.
            switch (position) {
                case 0:
                    commentCountView2.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    authorText2.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.VISIBLE);
                    centerPanel.setVisibility(View.INVISIBLE);
                    extraPanel.setVisibility(View.INVISIBLE);
                    // Unlike the tab click handler, page selection also loads data: the follow
                    // state on page 0, a comment refresh on page 2 and the note fragment on page
                    // 3.
                    updateFollowState();

                    break;
                case 1:
                    commentCountView2.setTextColor(getResources().getColor(R.color.color_blue_login));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    authorText2.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.VISIBLE);

                    particularsTabLine.setVisibility(View.INVISIBLE);
                    centerPanel.setVisibility(View.INVISIBLE);
                    extraPanel.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    commentCountView2.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    authorText2.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);

                    centerPanel.setVisibility(View.VISIBLE);
                    extraPanel.setVisibility(View.INVISIBLE);
                    onRefresh();

                    break;
                case 3:
                    commentCountView2.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    authorText2.setTextColor(getResources().getColor(R.color.color_blue_login));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    centerPanel.setVisibility(View.INVISIBLE);
                    extraPanel.setVisibility(View.VISIBLE);
                    showNoteFragment();
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * 标签点击监听：切换到对应页面并更新 tab 颜色和分割线。
     */
    private class TabClickListener implements View.OnClickListener {
        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            contentPager.setCurrentItem(position);
            // This styling must stay in step with onPageSelected, since both set the same colours
            // and visibilities for each position.
            switch (position) {
                case 0:
                    commentCountView2.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    authorText2.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.VISIBLE);
                    centerPanel.setVisibility(View.INVISIBLE);
                    extraPanel.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    commentCountView2.setTextColor(getResources().getColor(R.color.color_blue_login));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    authorText2.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.VISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    centerPanel.setVisibility(View.INVISIBLE);
                    extraPanel.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    commentCountView2.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.color_blue_login));
                    authorText2.setTextColor(getResources().getColor(R.color.professional_gray));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    centerPanel.setVisibility(View.VISIBLE);
                    extraPanel.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    commentCountView2.setTextColor(getResources().getColor(R.color.professional_gray));
                    particularsTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    commentTab.setTextColor(getResources().getColor(R.color.professional_gray));
                    authorText2.setTextColor(getResources().getColor(R.color.color_blue_login));
                    directoryTabLine.setVisibility(View.INVISIBLE);
                    particularsTabLine.setVisibility(View.INVISIBLE);
                    centerPanel.setVisibility(View.INVISIBLE);
                    extraPanel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Message 0 restarts playback at the selected speed, and message 1 starts the long-press
     * fast-forward. Other codes are ignored.
     */
    class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message mesaage) {

            switch (mesaage.what) {

                case 0:
                    // 按选中的倍速重新开始播放本地文件
                    vodPlayer.stopPlay(true);
                    // speedIndex must lie within matrixValues. The float is shown as is, so a
                    // value of 1.5 reads "1.5倍" and 1 reads "1.0倍".
                    playbackRate = matrixValues[speedIndex];

                    resolutionText.setText(playbackRate + "倍");

                    vodPlayer.setRate(playbackRate);
                    // Nothing is restarted unless the cached file has content. File.length()
                    // returns 0 for a missing file, so in that case the player stays stopped and
                    // playerState keeps its old value.
                    if (cacheFile.getAbsolutePath() != null && cacheFile.length() > 0) {
                        controlBar.performClick();
                        bufferingLayout.setVisibility(View.GONE);

                        // When the page is finishing or stopped, the start is skipped. The state
                        // below is still set to PREPARING and the learn record is still saved.
                        if (!isFinishing() && !isStopped) {
                            vodPlayer.startVodPlay(cacheFile.getAbsolutePath());
                        }
                        playerState = PlayerState.PLAYER_PREPARING;
                        saveLearnRecord(itemId, courseId, authorName, courseName);
                        // While casting, the local player is paused right after starting and
                        // message 2 is sent to uiHandler. The buffering layout is shown again.
                        if (isCasting == true) {
                            uiHandler.sendEmptyMessage(2);
                            bufferingLayout.setVisibility(View.VISIBLE);
                            vodPlayer.pause();
                        }
                    }
                    break;

                case 1:
                    // 长按右半屏时以 3 倍速快进
                    if (isLongPressing && touchStartX > videoView.getWidth() / 2
                            && playbackRate < 3 && vodPlayer.isPlaying()) {
                        // Only the player's rate changes here. playbackRate is left alone, so it
                        // still holds the rate picked from matrixValues.
                        vodPlayer.setRate(3f);

                        Animation shakeAnim = AnimationUtils.loadAnimation(VideoMiniActivity.this,
                                R.anim.jump_forward_anim);
                        // Reverse repeat has an effect only if the animation resource sets a
                        // repeat count above zero.
                        shakeAnim.setRepeatMode(Animation.REVERSE);
                        controlsLayout2.setVisibility(View.VISIBLE);
                        controlsLayout2.setAnimation(shakeAnim);
                    }

                    break;
            }
        }
    }

    /**
     * The playback handler only ever sets PLAYER_PREPARING.
     */
    private enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }
}
