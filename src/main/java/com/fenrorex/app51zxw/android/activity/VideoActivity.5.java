package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONArray;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.ArticleEntity;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.NoteEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.adapter2.ChapterExpandableAdapter;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.adapter2.OnlineVideoAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.core.net.DataLoader;
import com.fenrorex.app51zxw.data.api.ImagePopup;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ImageUtil;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.hjq.toast.ToastUtils;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.connect.UnionInfo;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cast.dlna.control.ClingController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener,TextCallback, ProgressCallback,
        WbAuthListener, ChatBottomView.ChatBottomListener,ITXVodPlayListener, OrientationHelper.ConnectivityListener
{
    private LinearLayout controlBar = null;
    private CommentAdapter commentAdapter;
    private Button actionButton;

    private ChapterExpandableAdapter chapterAdapter;
    private CommentAdapter bannerController;
    private ArrayList<CategoryEntity> commentList;
    private ImageButton fullscreenButton,fullscreenButton2;
    private TextView currentTimeText;
    private TextView speedView;
    private LinearLayout controlBar3;
    private RelativeLayout bottomPanel;
    private View bottomDividerView,bottomLeftView;
    private TextView elapsedText,cacheProgressText;
    private ImageButton playButton;
    private SeekBar progressSeekBar = null;
    private SeekBar volumeBar = null;
    private PlayerState playerState = PlayerState.PLAYER_IDLE;
    TXVodPlayer vodPlayer = null;
    private boolean autoPlay = true;
    private OnlineVideoAdapter articleAdapter;
    private TextView materialNameText,materialPwText;
    private LinearLayout bottomBar;
    private String itemId = null,pendingItemId = null;
    public float pendingSeekPos = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int bufferCount =0;
    private List<ArticleEntity> chapterItems;
    private List<List<ArticleEntity>> chapterGroups;
    private String courseKey = null, courseTeacher = null, courseId = null, sectionNumber = null, courseIntroduction = null;
    private boolean commentIntent = false;
    private boolean hasCourseData = false;
    private boolean fromTeacher = false;
    private String replyToId = "";
    private String atUserId ="";
    /**
     * 当前登录用户
     */
    User currentUser;
    /**
     * 从network层读取课程数据
     */
    private DataLoader dataLoader;
    /**
     * 本地缓存帮助类
     */
    private SqliteStore dbHelper;
    private ImagePopup orientationHelper;
    private FragmentManager fragmentManager;
    private ProgressDialog loadingDialog2;
    private int commentPage = 1;
    private TextView currentVideoName;
    private String courseDetails = "", lastUrl = "";
    private XListView commentListView;
    private WebView courseWebView;
    private PointF touchPoint = null;
    private int[] articleViewIds;
    private boolean isCommentLoading = false;
    private ClingController castController = new ClingController();
    private boolean isCasting;
    private ChatBottomView chatView;
    private File cacheFile;
    private CourseEntity courseInfo;
    private TeacherInfo instructorInfo;
    private Tencent tencent;
    private String courseResponse;
    private int gestureMode;
    private float touchStartX, touchStartY, touchLastX, touchLastY, gestureDeltaX, gestureDeltaY, gestureScale;
    private Handler hideHandler;
    int pageCount;
    boolean gestureActive;
    @SuppressLint("HandlerLeak")
    private Handler hideControlsHandler;
    private float lastTouchX,  deltaY;
    private Handler quickHandler;
    /**
     * 重新计时隐藏控制栏；手势拖动结束时跳转到目标位置
     */
    private void resetPlayerTimer()
    {
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 3000);
        if (gestureActive)
        {
            dismissAlertDialog();
            vodPlayer.seek(pageCount);
            if (isCasting) {
                castController.seek(pageCount);
            }
        }
        dismissLoadingDialog();
        dismissTipDialog();
    }

    private void refreshPlayerNow()
    {
        hideControlsHandler.removeMessages(0);
        hideControlsHandler.sendEmptyMessageDelayed(0, 0);
    }

    private void refreshReplyNow()
    {
        quickHandler.removeMessages(0);
        quickHandler.sendEmptyMessageDelayed(0, 0);
    }

    private void scheduleHideDelayed()
    {
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * 获取课程相关的技术文章
     */
    private void loadArticles()
    {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/TechArticles/QueryCourseArticles", postParams, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr)
            {
                JSONArray regionList = akr.getJSONObject("data").getJSONArray("Result");
                for (int i = 0; i < regionList.size(); i++)
                {
                    com.alibaba.fastjson.JSONObject jRegion = regionList.getJSONObject(i);
                    final NoteEntity note = new NoteEntity();
                    note.setName(jRegion.getString("Id"));
                    note.setCode(jRegion.getString("Title"));
                    TextView fText = (TextView) bottomDividerView.findViewById(articleViewIds[i]);
                    bottomDividerView.findViewById(R.id.ll_article).setVisibility(View.VISIBLE);
                    bottomDividerView.findViewById(R.id.tv_more_article).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(VideoActivity.this, ArticleListActivity.class);
                            i.putExtra("jobId", courseInfo.getAuthor());
                            startActivity(i);
                        }
                    });
                    fText.setText(note.getCode());
                    fText.setVisibility(View.VISIBLE);
                    fText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toWeb = new Intent(VideoActivity.this, WebViewActivity.class);
                            toWeb.putExtra("webURL", "https://m.coursesite.example/TechArticles/Article?aid=" + note.getName());
                            startActivity(toWeb);
                        }
                    });
                }
            }

            @Override
            public void onError(String errmsg) {

            }
        });
    }

    /**
     * 检测课件资料收费情况
     */
    private boolean isLocked;
    private void checkMaterialPay()
    {
        Map<String,String> postParams = new HashMap();
        if(AppUtils.getUserId()!=null&&AppUtils.getUserId().length()>0)
            postParams.put("Uid", AppUtils.getUserId());
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Resources/CheckUserMaterialPay", postParams, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr)
            {
                com.alibaba.fastjson.JSONObject material = akr.getJSONObject("material");
                materialNameText.setText(material.getString("title"));
                materialPwText.setVisibility(View.VISIBLE);
                if (material.getBoolean("isPaid")||material.getIntValue("price")==0) {
                    isLocked = true;
                    payForMaterial();// 自动兑换材料
                } else {
                    String price = material.getString("price") + "V";
                    SpannableString spannableString = new SpannableString("需" + material.getString("price") + "V获取");
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_blood));
                    spannableString.setSpan(foregroundColorSpan, 1, price.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    materialPwText.setText(spannableString);
                }
            }

            @Override
            public void onError(String errmsg) {

            }
        });
    }

    /**
     *  当前系统时间，格式为 HH:mm
     */
    private String formatCurrentTime(){
        long now = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String nowDate = simpleDateFormat.format(new Date(now));//当前系统时间
        return  nowDate;
    }
    private String downloadLink;

    /**
     *  使用V兑换课件资料
     */

    private void payForMaterial()
    {
        if(AppUtils.getUserId().length()==0)return;
        Map<String, String> postParams = new HashMap<>();
        postParams.put("Uid", AppUtils.getUserId());
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Resources/PayTheCommonMaterial", postParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr) {
                downloadLink = akr.getString("downLoadLink");
                materialPwText.setText(akr.getString("downLoadPwd"));
            }

            @Override
            public void onError(String errmsg) {
                ToastUtils.show(errmsg);
            }
        });
    }


    /**
     * 加载评论的回复列表
     */
    private void loadReplies()
    {
        try {
            if (replyToId == null || replyToId.length() == 0) {
                bottomLeftView.findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                this.chatView = null;
                this.atUserId = "";
            } else {
                Map postParams = new HashMap<>();
                postParams.put("Vid", itemId);
                postParams.put("CurrentUid", AppUtils.getUserId());
                postParams.put("BelongId", replyToId);
                postParams.put("PageIndex", commentPage);
                ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Remark/QueryReplys", postParams, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject akr) {
                        ArrayList<CategoryEntity> recentList = new ArrayList<>();
                        com.alibaba.fastjson.JSONObject data = akr.getJSONObject("data");
                        JSONArray regionList = data.getJSONArray("Result");
                        for (int i = 0; i < regionList.size(); i++) {
                            CategoryEntity articleRegion = new CategoryEntity();
                            com.alibaba.fastjson.JSONObject jRegion = (com.alibaba.fastjson.JSONObject) regionList.get(i);
                            articleRegion.setId(jRegion.getString("RemarkidR"));//review id
                            articleRegion.setName(jRegion.getString("UserNameR"));//comment username
                            articleRegion.setParentId(jRegion.getString("Content"));//comment content
                            articleRegion.setIconUrl(jRegion.getString("MemberIdR"));//comment userId
                            articleRegion.setCode(jRegion.getString("CreatedDate"));//Remark Time
                            articleRegion.setSubtitle(jRegion.getString("UserAvatarR"));//user photo
                            articleRegion.setTitle(jRegion.getString("AtUserNameR"));
                            articleRegion.setSelected(jRegion.getBoolean("IsCustomerSrvice"));
                            articleRegion.ignoreIndex(jRegion.getIntValue("RemarkTypeR"));
                            List<String> listIcons = new ArrayList<String>();
                            JSONArray regionList2 = jRegion.getJSONArray("ImagesR");
                            for (com.alibaba.fastjson.JSONObject jRegion2 : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) regionList2) {
                                listIcons.add(jRegion2.getString("FilePath"));
                            }
                            articleRegion.setTags(listIcons);
                            recentList.add(articleRegion);
                        }
                        commentList.addAll(recentList);
                        commentListView.setVisibility(View.VISIBLE);
                        if (commentPage < data.getInteger("PageCount"))
                            commentListView.setPullLoadEnable(true);
                        else commentListView.setPullLoadEnable(false);
                        if (commentAdapter != null) {
                            if(instructorInfo.getOwnerName()!=null)
                            bannerController.setOwnerName(instructorInfo.getOwnerName());
                            bannerController.setComments(commentList);
                        }
                    }
                    @Override
                    public void onError(String errmsg) {
                        ToastUtils.show(errmsg);
                    }
                });
            }
        }catch (Exception ex){}
    }

    /**
     * 截取当前视频画面并保存
     */
    private void takeSnapshot()
    {
        if (itemId == null){
            ToastUtils.show("请先选择视频播放,才能截取屏幕");
            return;
        }
        vodPlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp)
            {
                if (null!=bmp&&ImageUtil.saveBitmap(VideoActivity.this,bmp) ) {
                    ToastUtils.show("截图保存成功");
                }
            }
        });
    }

    /**
     * QQ授权登录
     */

    private void loginByQq()
    {
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener()
            {
                @Override
                public void onComplete(Object o)
                {
                    if (o != null) {
                        JSONObject json = (JSONObject) o;
                        try {
                            String openId = json.getString("unionid");
                            loginByOpenId(openId, "1");
                        } catch (Exception ex) {
                            ToastUtils.show("Q登录失败");
                        }
                    }else ToastUtils.show("Q登录失败");
                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtils.show(uiError.errorMessage);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWarning(int i) {

                }
            };
            UnionInfo uInfo = new UnionInfo(this, tencent.getQQToken());
            uInfo.getUnionId(listener);
        }else ToastUtils.show("please login frist!");
    }

    private void reloadUserData()
    {
        resetLocalDb();
        currentUser = AppUtils.getCurrentUser();
        dbHelper.close();
    }

    private void loadCourseInfo()
    {
        try {
            if (AppUtils.isNetworkConnected(this)) {
                try {
                    loadingDialog2 = new ProgressDialog(this);
                    loadingDialog2.setTitle("");
                    loadingDialog2.setMessage("正在加载课程信息，请稍侯...");
                    loadingDialog2.setIndeterminate(false);
                    loadingDialog2.setCancelable(true);
                    loadingDialog2.show();
                } catch (Exception ex) {

                }
                bottomDividerView.findViewById(R.id.pb_part).setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String postParam = courseId;
                        courseResponse = DataLoader.postPair("https://appserv.coursesite.example/course2020.asp", "courseId", postParam);
                        if (!isFinishing() && !isDestroyed()) {
                            if (loadingDialog2 != null && loadingDialog2.isShowing())
                                loadingDialog2.dismiss();
                        }
                        if (courseResponse != null) {
                            parseCourseData(courseResponse);
                            if (AppUtils.getUserId().length() > 0) refreshPaidStatus();
                        }
                    }
                }).start();
            } else ToastUtils.show("请开启网络连接!");
        }catch (Exception ex){}
        //加载课程简介
        Map<String,String> postParams = new HashMap();
        postParams.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.coursesite.example/Course/QueryCourseSingle", postParams, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr) {
                com.alibaba.fastjson.JSONObject data = akr.getJSONObject("course");
                courseDetails = data.getString("CourseDetails");
                if (courseDetails != null && !courseDetails.equals("")) {
                    bottomDividerView.findViewById(R.id.rl_web_view).setVisibility(View.VISIBLE);
                    courseDetails = courseDetails.replace("<img", "<img style='max-width:100%;width:100%;height:auto'");
                    courseWebView.loadDataWithBaseURL(null, courseDetails, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError(String errmsg) {

            }
        });
    }

    /**
     * 根据购买记录更新ui页面
     */

    final void refreshPaidStatus()
    {
        if(AppUtils.getCurrentUser()==null)
            return;
        String checkCode  = "APP_CODE_PLACEHOLDER"+AppUtils.getUserId()+"CHECK_SALT_PLACEHOLDER";
        String groupListURL = "https://appserv.coursesite.example/consume_vlist.asp?app_Ver=" + AppUtils.getVersionName() + "&userId=" + AppUtils.getUserId() + "&checkCode=" + AppUtils.md5Lower(checkCode) + "&um=" + AppUtils.getCurrentUser().getUserPw() + "&cid=" + courseId;
        ApiClient.getInstance().getJson(groupListURL, new ApiClient.ResultCallback()
        {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject akr)
            {
                boolean isPaid = akr.getJSONObject("data").getBoolean("AllPay");
                for (com.alibaba.fastjson.JSONObject jRegion : (Iterable<com.alibaba.fastjson.JSONObject>) (Iterable) akr.getJSONObject("data").getJSONArray("view"))
                {
                    String id = jRegion.getString("vId");
                    for (List<ArticleEntity> lRegion : chapterGroups)
                    {
                        for (ArticleEntity aRegion : lRegion)
                        {
                            if ( (!isPaid && !aRegion.getAuthor().equals(id)) || !aRegion.getCover().equals("3")) continue;
                            aRegion.setCover("4");
                        }
                    }
                    for (ArticleEntity aRegion : chapterItems)
                    {
                        if ( (!isPaid && !aRegion.getAuthor().equals(id)) || !aRegion.getCover().equals("3")) continue;
                        aRegion.setCover("4");
                    }
                }
                chapterAdapter.setChildren(chapterGroups);
                articleAdapter.setData(chapterItems);
            }

            @Override
            public void onError(String errmsg) {

            }

        });
    }

    private void hidePanels()
    {
        bottomPanel.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void initFragmentManager()
    {
        fragmentManager = this.getSupportFragmentManager();
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseKey = intent.getStringExtra("courseName");
        courseTeacher = intent.getStringExtra("courseTeacher");
        sectionNumber = intent.getStringExtra("courseSectionNumber");
        courseIntroduction = intent.getStringExtra("courseIntroduction");
        commentIntent = intent.getBooleanExtra("commentIntentName", false);
        hasCourseData = intent.getBooleanExtra("personalPurchaseRecords", false);
        itemId = intent.getStringExtra("itemId");
        pendingSeekPos = intent.getFloatExtra("videoPoint", 0);
        fromTeacher = intent.getBooleanExtra("isFromTeacher", false);
    }

    private void initHelpers()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        new HashMap<>();
        orientationHelper = new ImagePopup(this);
        dataLoader = new DataLoader(this);
        // 初始化缓存帮助类
        dbHelper = new SqliteStore(this);
        dbHelper.open();
        cacheFile = new File(getFilesDir().getAbsolutePath() + File.separator, "cache.flv");
    }
}
