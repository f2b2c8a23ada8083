package com.fenrorex.app51zxw.android.activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.NullThrower;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.NoticeEntity;
import com.fenrorex.app51zxw.android.fragment.CachePromptFragment;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.ChapterExpandableAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.dialog.CourseWebDialog;
import com.fenrorex.app51zxw.data.api.DialogHelper;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.ITXVodPlayListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoActivity extends AppCompatActivity
        implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener,
        TextCallback, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener,
        ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private NullThrower loadingView;
    private View cacheContainer;
    private SqliteStore dbHelper;
    private LinearLayout backgroundLayout;
    private View catalogTab;
    private ImageView coverImage;
    private View brightnessLayout;
    private View commentTab;
    private View cacheTabLine;
    LoginHelper chatDataCache;
    private View introTab;
    private DialogHelper materialPayHelper;
    private ExpandableListView chapterList;
    private CourseEntity courseInfo;
    private float touchStartX;
    private TextView courseTitleView;
    private WebView courseWebView;
    private RecyclerView articleList;
    private TextView courseNameView;
    private SharedPreferences prefs;
    private float touchStartY;
    private TextView courseAboutView;
    private TextView descriptionView;
    private ChapterExpandableAdapter chapterAdapter;
    private TextView attentionNumberText;
    private String downloadLink;
    private float curX;
    private OnlineVideoAdapter articleAdapter;
    private TextView instructorNameView;
    private List<List<ArticleEntity>> chapterGroups;
    private TextView studyNumText;
    private ImageButton backButton;
    private TextView materialPwText;
    private String courseId;
    private List<ArticleEntity> chapterItems;
    private TextView levelText;
    private TextView materialNameText;
    private List<NoticeEntity> chapterList2;
    private TextView commentCountView;
    private RelativeLayout castPanel;
    private TextView beforeText;
    private TextView bufferLabel;
    private TextView errorLabel;
    private TextView getMaterialText;
    private List<String> localPaths;
    private ImageView collectIcon;
    private List<String> channelNames;
    private ImageButton playButton;
    private File cacheFile;
    private CircleImageView avatarView;
    private VideoCacheThread downloadTask;
    private ImageButton fullscreenButton;
    private Button actionButton;
    private LinearLayout controlBar3;
    private ImageButton fullscreenButton2;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private boolean isCasting;
    private CachePromptFragment cacheFragment;
    private TextView currentTime;
    private RelativeLayout bottomPanel;
    private ViewPager viewPager;
    private TextView totalTime;
    private TextView catalogTabText;
    private IWXAPI wxApi;
    private TextView moreLabel;
    private TextView commentTabText;
    private NoteListFragment noteFragment;
    private TextView cacheTabText;
    private LinearLayout infoLayout;
    private TextView anchorText;
    private TextBannerView bannerView;
    private int currentVolume;
    private TextView cacheProgressText;
    private RadioButton tabOneButton;
    private SeekBar progressBar;
    private RadioButton courseRadio;
    private TextView hintText;
    private TextView newsText;
    private LinearLayout contentLayout;
    private SeekBar progressSeekBar2;
    private TextView chatMessageText;
    private TextView chatNoticeText;
    private ArrayList<String> noteTexts;
    private ArrayList<String> audioUrls;
    private View bottomPanelView;
    private MessageHandler progressHandler;
    private View bottomDividerView;
    private Bitmap coverBitmap;
    private boolean isAutoPlay = true;
    private String itemId = null;
    private String courseKey = null;
    private String courseTeacher = null;
    private String sectionNumber = null;
    private String courseIntroduction = null;
    private boolean hasCourseData = false;
    private boolean isPrepared2 = false;
    private double lastDuration = 0.0;
    private boolean bufferingFlag = false;
    private boolean fromTeacher = false;
    private String courseDetails = "";
    private String lastUrl = "";
    private PointF touchPoint = null;
    private cast.dlna.control.ClingController castController = new cast.dlna.control.ClingController();
    private long lastClickTime;
    private Handler dataHandler;

    private void initDetailViews() {//实例化课件信息
        courseTitleView = findViewById(R.id.tv_particulars_title);
        courseNameView = bottomDividerView.findViewById(R.id.tv_teacher_name);
        instructorNameView = bottomDividerView.findViewById(R.id.tv_teacher);
        articleList = bottomDividerView.findViewById(R.id.rv_recommend);
        // Two columns. Nested scrolling is off so the list moves with its scrolling parent instead
        // of scrolling on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        articleList.setLayoutManager(gridLayoutManager);
        articleList.setNestedScrollingEnabled(false);
        articleList.setFocusableInTouchMode(false);//禁止RecyclerView获得焦点
        bannerView = bottomDividerView.findViewById(R.id.tv_banner_zy);
        newsText = bottomDividerView.findViewById(R.id.tv_news);
        infoLayout = bottomDividerView.findViewById(R.id.ll_news);
        tabOneButton = bottomDividerView.findViewById(R.id.rb_zy);
        courseRadio = bottomDividerView.findViewById(R.id.rb_course);
        RadioGroup rb_news_order = bottomDividerView.findViewById(R.id.rg_news_order);
        rb_news_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_course:
                        if (audioUrls == null) {
                            break;
                        }
                        // Same rule for both lists: more than one entry rotates in the banner,
                        // exactly one shows as static text, and none shows "暂无". A null list
                        // returns early and leaves the views unchanged.
                        if (audioUrls.size() > 1) {
                            bannerView.setDatas(audioUrls);
                            newsText.setVisibility(View.GONE);
                            bannerView.setVisibility(View.VISIBLE);
                        } else if (audioUrls.size() == 1) {
                            newsText.setText(audioUrls.get(0));
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        } else {
                            newsText.setText("暂无");
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rb_zy:
                        // A null list returns early here, before any view is touched.
                        if (noteTexts == null) {
                            break;
                        }
                        if (noteTexts.size() > 1) {
                            bannerView.setDatas(noteTexts);
                            newsText.setVisibility(View.GONE);
                            bannerView.setVisibility(View.VISIBLE);
                        } else if (noteTexts.size() == 1) {
                            newsText.setText(noteTexts.get(0));
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        } else {
                            newsText.setText("暂无");
                            bannerView.setVisibility(View.GONE);
                            newsText.setVisibility(View.VISIBLE);
                        }
                        break;

                }
            }
        });
        avatarView = bottomDividerView.findViewById(R.id.iv_teacher);
        courseAboutView = findViewById(R.id.tv_lesson_number);
        studyNumText = findViewById(R.id.tv_study_num);
        levelText = bottomDividerView.findViewById(R.id.tv_level);
        commentCountView = bottomDividerView.findViewById(R.id.tv_scope);
        beforeText = bottomDividerView.findViewById(R.id.tv_before);
        bufferLabel = bottomDividerView.findViewById(R.id.tv_soft);

        castPanel = bottomDividerView.findViewById(R.id.rl_material);
        materialNameText = bottomDividerView.findViewById(R.id.tv_material_name);
        materialPwText = bottomDividerView.findViewById(R.id.tv_material_pw);
        getMaterialText = bottomDividerView.findViewById(R.id.tv_get_material);
        getMaterialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means no one is logged in. The callback is stored before
                // showOneKeyLogin so it is in place when login completes and rechecks the material
                // payment.
                if (AppUtils.getUserId().length() == 0) {//检查是否登录了

                    AppUtils.sharedConfig = new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isSuccess) {
                            checkMaterialPay();
                        }

                        @Override
                        public void onPayResult(boolean status, boolean req, Object jsonObject) {

                        }
                    };


                    showOneKeyLogin();
                }else {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("Uid", AppUtils.getUserId());
                    param.put("Cid", courseId);
                    ApiClient.getInstance().postSigned("https://webapi.courses.example/Resources/CheckUserMaterialPay", param, new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            JSONObject material = result.getJSONObject("material");
                            // The pay dialog appears only for material that is unpaid and has a
                            // non-zero price. Free or already-paid material goes to the branch
                            // below.
                            if (!material.getBoolean("isPaid") && material.getIntValue("price") != 0) {
                                chatDataCache.showPayDialog(material.getString("title"),
                                        material.getString("vMoney"),
                                        material.getIntValue("price"), courseId, new LoginHelper.LoginCallback() {
                                            @Override
                                            public void onPayResult(boolean isSuccess, boolean req, Object jsonObject) {
                                                if (isSuccess) {
                                                    JSONObject data = (JSONObject) jsonObject;
                                                    com.hjq.toast.ToastUtils.show("支付成功");
                                                    materialPwText.setVisibility(View.VISIBLE);
                                                    materialPwText.setText(data.getString("downLoadPwd"));
                                                    // This link is what the branch below opens on a
                                                    // later tap.
                                                    downloadLink = data.getString("downLoadLink");
                                                } else {
                                                    com.hjq.toast.ToastUtils.show(((JSONObject) jsonObject).getString("msg"));
                                                }
                                            }

                                            @Override
                                            public void onLoginResult(boolean status) {
                                            }
                                        });
                            } else {
                                // A non-empty downloadLink opens in WebViewActivity. Otherwise
                                // payForMaterial runs.
                                if (downloadLink.length() > 0) {
                                    Intent intent = new Intent(VideoActivity.this, WebViewActivity.class);
                                    intent.putExtra("webURL", downloadLink);
                                    startActivity(intent);
                                } else {
                                    payForMaterial();
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            com.hjq.toast.ToastUtils.show(error);
                        }
                    });

                }
            }
        });
        descriptionView = bottomDividerView.findViewById(R.id.tv_introduction);
        coverImage = bottomDividerView.findViewById(R.id.iv_show_introduction);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between expanded (20 lines, slide-up icon) and collapsed (5
                // lines, slide icon).
                isPrepared2 = !isPrepared2;
                if (isPrepared2) {
                    coverImage.setImageResource(R.drawable.btn_maintitle_slideup);
                    descriptionView.setMaxLines(20);
                } else {
                    coverImage.setImageResource(R.drawable.btn_maintitle_slide);
                    descriptionView.setMaxLines(5);
                }
            }
        });
        attentionNumberText = bottomDividerView.findViewById(R.id.tv_attention_number);
        TextView instructionsAttention = bottomDividerView.findViewById(R.id.tv_instructions_attention);
        collectIcon = findViewById(R.id.iv_focus);
        errorLabel = findViewById(R.id.tv_focus);
        errorLabel.setText("关注");
        errorLabel.setTextColor(getResources().getColor(R.color.professional_gray));
        chatMessageText = bottomDividerView.findViewById(R.id.tv_latest_development);
        chatNoticeText = bottomDividerView.findViewById(R.id.tv_latest_development_professional);
        backButton = findViewById(R.id.ibn_center_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMessageList acts as a stack of earlier courses. The newest entry is reopened
                // in a fresh VideoActivity and popped, and this activity stays open. Only an empty
                // stack runs the teardown below.
                if (App.getInstance().getMessageList().size() > 0) {
                    Map map = App.getInstance().getMessageList().get(App.getInstance().getMessageList().size() - 1);
                    Intent intent = new Intent(VideoActivity.this, VideoActivity.class);
                    intent.putExtra("isFromVideoActivity", true);
                    intent.putExtra("courseId", (String) map.get("courseId"));
                    intent.putExtra("itemId", (String) map.get("itemId"));
                    App.getInstance().getMessageList().remove(App.getInstance().getMessageList().size() - 1);
                    startActivity(intent);
                } else {
                    // Teardown order is: delete the cache file, close the database, stop casting
                    // if active, stop the download thread, post message 6, then finish.
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    dbHelper.close();
                    if (isCasting) {
                        castController.stop();
                    }
                    if (downloadTask != null) {
                        // The thread is interrupted only if not already interrupted. Its streams
                        // are always closed, and the reference is dropped.
                        if (!downloadTask.isInterrupted()) {
                            downloadTask.setRunning(true);
                            downloadTask.interrupt();
                        }
                        downloadTask.closeStreams();
                        downloadTask = null;
                    }
                    dataHandler.sendEmptyMessage(6);
                    App.getInstance().finishActivity(VideoActivity.this);
                }
            }
        });
        bottomPanel = findViewById(R.id.rl_voideo_title);
        findViewById(R.id.ll_focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow state is read from the label text: "关注" (set at startup) means not yet
                // followed, and any other text means followed.
                if (errorLabel.getText().equals("关注")) {
                    followCourse();
                } else {
                    unfollowCourse();
                }
            }
        });

        // The click listeners above read chatDataCache only when tapped, by which time it is
        // assigned here.
        chatDataCache = new LoginHelper(this);
        materialPayHelper = new DialogHelper(this);

        backgroundLayout = findViewById(R.id.iv_video_background);
        // Each field is left null when no value was supplied, which keeps the layout's own text.
        if (courseKey != null) {//标题
            courseTitleView.setText(courseKey);
        }
        if (courseTeacher != null) {//主讲老师
            courseNameView.setText(courseTeacher);
        }
        if (sectionNumber != null) {//单元数
            courseAboutView.setText(sectionNumber);
        }
        if (courseIntroduction != null) {//课件介绍
            descriptionView.setText(courseIntroduction);
        }
        courseWebView = (WebView) bottomDividerView.findViewById(R.id.web_view_course);
        bottomDividerView.findViewById(R.id.tv_check_all_html).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog webDialog = new CourseWebDialog(VideoActivity.this, courseDetails);
                webDialog.setCanceledOnTouchOutside(true);
                webDialog.show();
            }
        });

    }

    private void initDirectoryTabs() {
        catalogTabText = findViewById(R.id.tv_video_directory);
        moreLabel = findViewById(R.id.tv_video_particulars);
        commentTabText = findViewById(R.id.tv_video_comment);
        cacheTabText = findViewById(R.id.tv_video_cache);
        anchorText = findViewById(R.id.tv_video_note);


        catalogTab = findViewById(R.id.view_video_directory);
        brightnessLayout = findViewById(R.id.view_video_particulars);
        commentTab = findViewById(R.id.view_video_comment);
        cacheTabLine = findViewById(R.id.view_video_cache);
        introTab = findViewById(R.id.view_video_note);

        cacheProgressText = findViewById(R.id.tv_progress_circle_value);
        progressBar = findViewById(R.id.sb_load_progress_circle);
        cacheProgressText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps events on this label from reaching the views beneath
                // it.
                return true;
            }
        });
        hintText = findViewById(R.id.tv_link_progress_circle_value);
        progressSeekBar2 = findViewById(R.id.tv_link_progress_circle);

        // Tab indices are 0 directory, 1 particulars, 2 comment, 3 note, 4 cache. The note tab is
        // 3 and the cache tab is 4.
        catalogTabText.setOnClickListener(new TabClickListener(0));
        moreLabel.setOnClickListener(new TabClickListener(1));
        commentTabText.setOnClickListener(new TabClickListener(2));
        anchorText.setOnClickListener(new TabClickListener(3));
        cacheTabText.setOnClickListener(new TabClickListener(4));
    }

    private void initDirectoryList() {
        chapterList = bottomPanelView.findViewById(R.id.elv_video_directory);
        chapterAdapter = new ChapterExpandableAdapter(this, chapterList2, chapterGroups);
        articleAdapter = new OnlineVideoAdapter(this, chapterItems);
        /*
         * 控制分组是否展开--展开
         */
        chapterList.setOnGroupExpandListener(groupPosition -> {
            // Ignores group positions outside chapterList2, so the adapter's groups may outnumber
            // its entries without crashing.
            if (chapterList2.size() > groupPosition) {
                chapterList2.get(groupPosition).setExpanded(true);
                chapterAdapter.notifyDataSetChanged();
            }
        });
        /*
         * 控制分组是否展开--关闭
         */
        chapterList.setOnGroupCollapseListener(groupPosition -> {
            // Same bounds check as on expand.
            if (chapterList2.size() > groupPosition) {
                chapterList2.get(groupPosition).setExpanded(false);
                chapterAdapter.notifyDataSetChanged();
            }
        });
        /*
         * 子条目被点击
         */
        chapterList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Returning true marks the child click as handled.
            checkNetworkAndPlay(groupPosition, childPosition);
            return true;
        });
    }

    /**
     * 检测标题栏是否可见
     */
    private boolean isTitleBarVisible() {
        return bottomPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * 检测是否为宽屏设备
     */
    private boolean isWideScreen() {
        // The pixel width is passed through dpToPx2 and compared against 500.
        return dpToPx2(this, getResources().getDisplayMetrics().widthPixels) >= 500;
    }

    /**
     * 比例选择框初始化
     */
    private void initScaleOptions() {
        localPaths = new ArrayList<>();
        localPaths.add("默认");
        localPaths.add("全屏拉伸");
    }

    /**
     * 链接选择框初始化
     */
    private void initChannelNames() {
        channelNames = new ArrayList<>();
        channelNames.add(getResources().getString(R.string.channel_telecom_1));
        channelNames.add(getResources().getString(R.string.channel_telecom_2));
        channelNames.add(getResources().getString(R.string.channel_unicom_1));
        channelNames.add(getResources().getString(R.string.channel_unicom_2));
        channelNames.add(getResources().getString(R.string.channel_mobile_tietong));
    }

    /**
     * 展示缓存碎片布局
     */
    private void showCacheFragment() {
        // Runs at most once per activity: once cacheFragment is set, later calls return here. It
        // also needs a course with a price and a non-zero page count.
        if (cacheContainer == null || cacheFragment != null || courseInfo == null || courseInfo.getPrice() == null || courseInfo.getPageCount() == 0) return;
        fragmentTransaction = fragmentManager.beginTransaction();
        cacheFragment = new CachePromptFragment();
        Bundle data = new Bundle();
        data.putInt("cachePromptText", this.courseInfo.getPageCount());
        // The price string goes under the "courseId" key and must parse as an int, e.g. "30" gives
        // 30. This call sits outside the try below, so a non-numeric price throws out of the
        // method.
        data.putInt("courseId", Integer.parseInt(this.courseInfo.getPrice()));
        data.putInt("downloadLine", prefs.getInt("switchingCircuit", 0));
        cacheFragment.setArguments(data);
        // Failures are swallowed, and cacheFragment is already assigned, so a failed attempt is
        // not retried by later calls.
        try {
            if (cacheContainer.findViewById(R.id.framelayout_cache) != null && fragmentTransaction != null) {
                fragmentTransaction.replace(cacheContainer.findViewById(R.id.framelayout_cache).getId(), cacheFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 展示笔记列表Fragment
     */
    private void showNoteFragment() {
        // Returns only when the activity is both finishing and destroyed. A finishing activity
        // that is not yet destroyed still goes on.
        if (isFinishing() && isDestroyed()) return;
        // Adds the note fragment at most once per activity. It also waits until course info with a
        // price has arrived.
        if (noteFragment != null || courseInfo == null || courseInfo.getPrice() == null) return;
        fragmentTransaction = fragmentManager.beginTransaction();
        noteFragment = new NoteListFragment();
        Bundle data = new Bundle();
        data.putString("courseId", courseId);
        data.putString("itemId", itemId);
        noteFragment.setArguments(data);
        fragmentTransaction.add(R.id.framelayout_note, noteFragment);
        fragmentTransaction.commit();
    }

}
