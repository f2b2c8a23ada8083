/*
 * Builds the home screen. On view creation it sizes the header and slide banner, sets up the
 * majors pager and the slot id tables, and then, if a network is present, runs eight independent
 * loaders that fill fixed slots in the inflated layout: banners, majors, major courses, classic
 * courses, profession plans, teachers, hot keywords and articles. Several loaders read CacheStore
 * first and render at once; otherwise they post through ApiClient and cache the reply. Actions
 * that need a user go through one-key login, whose handler can start a WeChat, QQ or Weibo login;
 * QQ and Weibo logins finish in thirdPartyLogin. onActivityResult dispatches scanner and SDK
 * results, and the network callbacks reload the page when nothing has loaded yet.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.library.YLCircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.RecommendAdapter;
import com.fenrorex.app51zxw.android.activity.ArticleListActivity;
import com.fenrorex.app51zxw.android.activity.BindActivity;
import com.fenrorex.app51zxw.android.activity.CourseActivity;
import com.fenrorex.app51zxw.android.activity.FirstRegActivity;
import com.fenrorex.app51zxw.android.activity.LoginActivity;
import com.fenrorex.app51zxw.android.activity.MissionActivity;
import com.fenrorex.app51zxw.android.activity.NewMainActivity;
import com.fenrorex.app51zxw.android.activity.NewSearchActivity;
import com.fenrorex.app51zxw.android.activity.NewSearchResultActivity;
import com.fenrorex.app51zxw.android.activity.ProfessionalCoursePlateActivity;
import com.fenrorex.app51zxw.android.activity.ScanActivity;
import com.fenrorex.app51zxw.android.activity.ScanLoginActivity;
import com.fenrorex.app51zxw.android.activity.TeacherActivity;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.activity.VideoMiniActivity;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.AccountEntity;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.NoteEntity;
import com.fenrorex.app51zxw.android.entity.SelectableItemEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.FlowLayout;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.login.NetworkChecker;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.CacheStore;
import com.fenrorex.app51zxw.util.NetworkReceiver;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.connect.UnionInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the pager page listener for the majors grid and the network listener that
 * NetworkReceiver calls back. It is also Weibo's WbAuthListener, so the fragment itself is passed
 * to weiboApi.authorize and receives the Weibo result.
 */
public class HomeFragment extends Fragment implements PagerGridLayoutManager.PageListener, NetworkReceiver.NetworkListener, WbAuthListener {
    private Context context;
    private View rootView;
    private Unbinder unbinder;
    /**
     * Raw slide array from the last banner response. The banner click handler reads the entry at
     * the clicked position from it, so it must stay in the same order as bannerUrls, which is
     * built from it.
     */
    private JSONArray slideList;

    /**
     * Set by weiboLogin and read in onActivityResult to forward request code 32973 results; it
     * stays null until a Weibo login starts, and the null check there skips forwarding.
     */
    private IWBAPI weiboApi;
    /**
     * Created on first use by qqLogin. saveQqToken and fetchQqUnionId use the same instance, so
     * the token stored from the login response is the session that fetchQqUnionId checks
     * afterwards.
     */
    private Tencent tencent;
    private IWXAPI wxApi;

    @BindView(R.id.include_no_network_page)
    RelativeLayout includeNoNetworkPage;

    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.recycler_view)
    RecyclerView courseRecyclerView;
    @BindView(R.id.ll_indicator_dot)
    LinearLayout llIndicatorDot;
    @BindView(R.id.fl_hot_search)
    FlowLayout flHotSearch;
    @BindView(R.id.iv_discount_banner)
    ImageView ivDiscountBanner;
    @BindView(R.id.iv_discount_banner2)
    ImageView ivDiscountBanner2;
    @BindView(R.id.pb_home)
    ProgressBar progressBar;

    /**
     * Image URLs for the banner, one per slide. onWifiConnected and onMobileConnected treat an
     * empty list as a page that never loaded and reload every section.
     */
    private ArrayList<String> bannerUrls = new ArrayList<>();
    private List<SelectableItemEntity> majors = new ArrayList<>();
    private List<CourseEntity> newCourses = new ArrayList<>();
    private List<CourseEntity> hotCourses = new ArrayList<>();
    private List<CourseEntity> classicCourses = new ArrayList<>();
    private List<AccountEntity> planInfos = new ArrayList<>();
    /**
     * Order matters here: refreshTeachers shows the first eight entries, and both the
     * more-teachers button and the cache path rotate the list to change which eight appear.
     */
    private ArrayList<TeacherInfo> teachers = new ArrayList<>();
    private ArrayList<NoteEntity> articles = new ArrayList<>();
    private RecommendAdapter courseAdapter;
    /**
     * Resource id tables filled in initViews, where index i names slot i+1 in the layout. There
     * are six ids per course and profession field, eight per teacher field and four for articles;
     * loaders index them with counts capped to these sizes.
     */
    private int[] newCourseLayoutIds, newCourseImageIds, newCourseTitleIds, newCourseNumIds, newCourseStudentIds, newCourseFreeIds,
            newCourseMiniIds, hotCourseLayoutIds, hotCourseImageIds, hotCourseTitleIds, hotCourseNumIds, hotCourseStudentIds,
            hotCourseFreeIds, hotCourseMiniIds, classicCourseLayoutIds, classicCourseImageIds,
            classicCourseTitleIds, classicCourseNumIds, classicCourseStudentIds, classicCourseFreeIds,
            classicCourseMiniIds,
            professionLayoutIds, professionImageIds, professionNameIds, professionAboutIds,
            teacherLayoutIds, teacherImageIds, teacherNameIds, teacherTagIds, articleViewIds;
    /**
     * Set on the first Weibo authorization error so that onError retries once. Nothing clears it,
     * so later errors in this fragment go straight to the failure toast.
     */
    private boolean weiboRetried = false;
    /**
     * Camera rationale dialog shown while the system permission prompt is open;
     * onRequestPermissionsResult dismisses it whatever the outcome.
     */
    private AlertDialog permissionDialog = null;
    /**
     * Cleared after a camera permission denial so the rationale dialog is not shown on later scan
     * taps; the system permission request is still made each time.
     */
    private boolean cameraPromptEnabled = true;

    /**
     * Receives taps on the third-party buttons of the one-key login page. It is passed into
     * AppUtils.buildOneKeyLoginConfig each time that page is configured, and msg.what 1, 2 and 3
     * select WeChat, QQ and Weibo login.
     */
    private Handler oneKeyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 判断条款是否没勾选
            if (!OneKeyLoginManager.getInstance().getPrivacyCheckBox().isChecked()) {
                com.hjq.toast.ToastUtils.show("请先阅读协议并勾选同意");
                // Returning before finishAuthActivity leaves the one-key page open, so the user
                // can tick the privacy box and tap the button again.
                return false;
            }
            // Closes the one-key page and drops the listeners that openOneKeyLogin registered
            // before handing over to the chosen provider.
            OneKeyLoginManager.getInstance().finishAuthActivity();
            OneKeyLoginManager.getInstance().removeAllListener();
            switch (msg.what) {
                case 1:
                    //微信登录操作
                    wechatLogin();
                    break;
                case 2:
                    //QQ登录操作
                    qqLogin();
                    break;
                case 3:
                    //微博登录操作
                    weiboLogin();
                    break;
            }
            return false;
        }
    });

    /**
     * Passed both to tencent.login and to Tencent.onActivityResultData in onActivityResult. A
     * completed login stores the token and then requests the union id, which feeds thirdPartyLogin
     * with mode "1"; a cancel or warning does nothing.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            // saveQqToken must run before fetchQqUnionId, because the latter proceeds only when
            // tencent.isSessionValid() reports the newly stored session.
            JSONObject jsonResponse = (JSONObject) response;
            saveQqToken(jsonResponse);
            fetchQqUnionId();
        }

        @Override
        public void onError(UiError e) {
            com.hjq.toast.ToastUtils.show("QQ登录失败:" + e.errorMessage);
        }

        @Override
        public void onWarning(int i) {
        }
    };

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public HomeFragment() {
    }

    /**
     * Handles three sources. Code 888 is the scanner, started from the scan button or after a
     * permission grant. Codes 11101 and 10102 go to the QQ SDK with qqListener, and 32973 goes to
     * the Weibo API if a Weibo login created it. The checks are separate ifs, so each code is
     * tested independently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String token = bundle.getString("loginToken");
                    // A scan result carrying loginToken is a web login request: with no signed-in
                    // user it first forces one-key login, otherwise scanLogin confirms it. Without
                    // that token the bundle is read as a course to open.
                    if (token != null && !TextUtils.isEmpty(token)) {
                        if (AppUtils.getCurrentUser() == null) {
                            com.hjq.toast.ToastUtils.show("未登录，请先登录APP");
                            App.getInstance().finishVideoActivity();//完全结束 VideoActivity 任务
                            App.getInstance().finishVideoMiniActivity();//完全结束 VideoMiniActivity 任务
                            // Same sequence as redirectToOneKeyLogin: close both video screens,
                            // then after 500 ms set the login theme with oneKeyHandler and open
                            // the one-key page.
                            new Handler().postDelayed(() -> {
                                OneKeyLoginManager.getInstance().setAuthThemeConfig(AppUtils.buildOneKeyLoginConfig(context.getApplicationContext(), true, oneKeyHandler), null);
                                openOneKeyLogin(null);
                            }, 500);
                        } else {
                            scanLogin(token);
                        }
                    } else {
                        String cid = bundle.getString("cid");
                        String itemId = bundle.getString("videoId");
                        boolean miniCourse = bundle.getBoolean("mini");

                        // Mini courses open VideoMiniActivity after App closes any VideoActivity;
                        // full courses do the reverse. itemId is passed only when non-empty, so a
                        // scan with an empty videoId opens the course without a starting item.
                        if (miniCourse) {
                            App.getInstance().finishVideoActivity();
                            Intent intent = new Intent(context, VideoMiniActivity.class);
                            intent.putExtra("courseId", cid);
                            if (itemId != null && itemId.length() > 0)
                                intent.putExtra("itemId", itemId);
                            startActivity(intent);
                        } else {
                            App.getInstance().finishVideoMiniActivity();
                            Intent intent = new Intent(context, VideoActivity.class);
                            intent.putExtra("courseId", cid);
                            if (itemId != null && itemId.length() > 0)
                                intent.putExtra("itemId", itemId);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        if (requestCode == 32973) {
            if (weiboApi != null) {
                weiboApi.authorizeCallback(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The host is cast to NewMainActivity; the discount and tab cases use it for the H5 URL,
     * switchTab and its courseFragment.
     */
    @OnClick({R.id.tv_top_search, R.id.iv_server, R.id.iv_top_scan,
            R.id.iv_history, R.id.iv_discount_banner2, R.id.iv_discount_banner,
            R.id.tv_all_course, R.id.tv_more_new, R.id.tv_more_hot, R.id.tv_more_classic,
            R.id.tv_more_teacher, R.id.tv_all_profession, R.id.tv_more_profession,
            R.id.tv_more_article, R.id.include_no_network_page})
    public void onClick(View view) {
        NewMainActivity activity = (NewMainActivity) getActivity();
        switch (view.getId()) {
            case R.id.tv_top_search: {
                Intent intent = new Intent(context, NewSearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_server: {
                Intent intent = new Intent(context, WebViewActivity.class);
                String chatUrl = "https://wpa1.qq.com/oor2XH2s?_type=wpa&qidian=true";
                intent.putExtra("webURL", chatUrl);
                startActivity(intent);
                break;
            }
            case R.id.iv_top_scan: {
                // With the camera already granted, the scanner starts with request code 888, whose
                // result onActivityResult handles. Otherwise the rationale dialog is pinned to the
                // top unless an earlier denial disabled it, and the permission is requested with
                // code 1, which onRequestPermissionsResult matches.
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    Intent intent = new Intent(context, ScanActivity.class);
                    startActivityForResult(intent, 888);
                } else {
                    // 申请相机权限前先显示权限说明
                    if (cameraPromptEnabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("摄像头权限使用说明：");
                        builder.setMessage("需要使用摄像头扫描识别课程二维码");
                        permissionDialog = builder.create();
                        permissionDialog.getWindow().setGravity(Gravity.TOP);
                        permissionDialog.show();
                    }
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }
                break;
            }
            case R.id.iv_history: {
                // History requires a signed-in user; without one a toast is shown and the user is
                // sent through one-key login instead.
                if (AppUtils.getCurrentUser() == null) {
                    com.hjq.toast.ToastUtils.show("未登录，请先登录APP");
                    redirectToOneKeyLogin();
                } else {
                    Intent intent = new Intent(context, MissionActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.iv_discount_banner:
            case R.id.iv_discount_banner2: {
                // Promotion banners need a signed-in user. When signed in, the page opens only if
                // the activity holds a non-empty H5 URL, with the user id appended as a uid query;
                // for example, a URL u becomes u?uid=123 for user 123.
                if (AppUtils.getCurrentUser() == null) {
                    com.hjq.toast.ToastUtils.show("请先登录，才能参加活动");
                    App.getInstance().finishVideoActivity();//完全结束 VideoActivity 任务
                    App.getInstance().finishVideoMiniActivity();//完全结束 VideoMiniActivity 任务
                    new Handler().postDelayed(() -> {
                        OneKeyLoginManager.getInstance().setAuthThemeConfig(AppUtils.buildOneKeyLoginConfig(context.getApplicationContext(), true, oneKeyHandler), null);
                        openOneKeyLogin(null);
                    }, 500);
                } else {
                    if (activity.getH5Url().length() > 0) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webURL", activity.getH5Url() + "?uid=" + AppUtils.getUserId());
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.tv_all_course:
                // Tab 1 is the course tab. courseFragment may not exist yet, so the selection is
                // skipped when it is null. All courses and all or more professions call
                // selectProfessional with false and true, while more new courses selects major
                // code "1".
                activity.switchTab(1);
                if (activity.courseFragment != null) {
                    activity.courseFragment.selectProfessional(false);
                }
                break;
            case R.id.tv_more_new:
                activity.switchTab(1);
                if (activity.courseFragment != null) {
                    activity.courseFragment.selectMajor("1");
                }
                break;
            case R.id.tv_all_profession:
            case R.id.tv_more_profession:
                activity.switchTab(1);
                if (activity.courseFragment != null) {
                    activity.courseFragment.selectProfessional(true);
                }
                break;
            // The hot and classic more links both open CourseActivity: hot with class_id "4",
            // classic with the isClassic flag and no class id.
            case R.id.tv_more_hot: {
                Intent intent = new Intent(context, CourseActivity.class);
                intent.putExtra("classifyName", "热门课程");
                intent.putExtra("class_id", "4");
                startActivity(intent);
                break;
            }
            case R.id.tv_more_classic: {
                Intent intent = new Intent(context, CourseActivity.class);
                intent.putExtra("isClassic", true);
                intent.putExtra("classifyName", "经典好课");
                startActivity(intent);
                break;
            }
            case R.id.tv_more_teacher:
                // Moves the first eight teachers to the end one at a time and redraws, which shows
                // the next eight. With 10 teachers, [0..9] becomes [8,9,0..7]; with 5, eight moves
                // amount to a shift of 3. Nothing happens before any teachers have loaded.
                if (teachers.size() > 0) {
                    int loop = 8;
                    for (int i = 0; i < loop; i++) {
                        teachers.add(teachers.remove(0));
                    }
                    refreshTeachers();
                }
                break;
            case R.id.tv_more_article: {
                Intent intent = new Intent(context, ArticleListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.include_no_network_page:
                // Tapping the no-network page retries. If the network type is still 0, the page
                // stays; otherwise the page is hidden and the same eight loaders as onCreateView
                // run.
                int netState = AppUtils.getNetworkType(context);
                if (netState == 0) {
                    includeNoNetworkPage.setVisibility(View.VISIBLE);
                } else {
                    includeNoNetworkPage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    loadBanners();
                    loadMajors();
                    loadMajorCourses();
                    loadClassicCourses();
                    loadProfessionPlans();
                    loadTeachers();
                    loadHotKeywords();
                    loadArticles();
                }
                break;
        }
    }

    /**
     * Weibo authorization result. The Weibo uid becomes the open id for thirdPartyLogin in mode
     * "3"; a null token or uid ends with a failure toast.
     */
    @Override
    public void onComplete(Oauth2AccessToken token) {
        if (token != null && token.getUid() != null) {
            thirdPartyLogin(token.getUid(), "3");
        } else {
            com.hjq.toast.ToastUtils.show("微博登录失败，请重试");
        }
    }

    /**
     * Recomputes sizes that depend on screen width. The discount banners get the width minus 60
     * px, a 0.1216 height ratio and 30 px margins, and the slide banner height becomes 40% of the
     * width. On a 1080 px wide screen that gives 1020 × 124 and 432.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        courseRecyclerView.requestLayout();
        int width = context.getResources().getDisplayMetrics().widthPixels - 60;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 0.1216));
        params.setMargins(30, 30, 30, 0);

        if (ivDiscountBanner != null) {
            ivDiscountBanner.setLayoutParams(params);
            ivDiscountBanner2.setLayoutParams(params);
        }

        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        WindowManager wm1 = this.getActivity().getWindowManager();
        DisplayMetrics dm1 = new DisplayMetrics();
        wm1.getDefaultDisplay().getMetrics(dm1);
        layoutParams.height = (int) (dm1.widthPixels * 0.4);
        banner.setLayoutParams(layoutParams);
    }

    /**
     * rootView is kept across view recreations and inflated only the first time. ButterKnife binds
     * on every call, and initViews must run before any loader because the synchronous cache paths
     * use courseAdapter and the id tables that it sets.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_home, null);
        }

        unbinder = ButterKnife.bind(this, rootView);
        initViews();

        // A network type of 0 shows the no-network page. Otherwise the progress bar is shown, and
        // each loader's network callback, on success or error, hides it again.
        int netState = AppUtils.getNetworkType(context);
        if (netState == 0) {
            includeNoNetworkPage.setVisibility(View.VISIBLE);
        } else {
            includeNoNetworkPage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            loadBanners();
            loadMajors();
            loadMajorCourses();
            loadClassicCourses();
            loadProfessionPlans();
            loadTeachers();
            loadHotKeywords();
            loadArticles();
        }
        return rootView;
    }

    /**
     * Unbinds the views and removes the network listener that onResume registered, because those
     * callbacks touch bound views and start reloads.
     */
    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        NetworkReceiver.removeListener(this);
        super.onDestroyView();
    }

    /**
     * The first Weibo failure retries weiboLogin after one second; weiboLogin creates a new IWBAPI
     * on each call.
     */
    @Override
    public void onError(com.sina.weibo.sdk.common.UiError uiError) {
        if (!weiboRetried) {
            weiboRetried = true;
            new Handler().postDelayed(() -> {
                weiboLogin();
            }, 1000);
        } else {
            com.hjq.toast.ToastUtils.show("微博登录失败，请重试");
        }
    }

    /**
     * Repaints the dots: every page dot turns gray, then the selected one turns blue. Pages hold 8
     * majors, so 19 majors give ceil(19/8) = 3 dots at positions 0 to 2. Null children are
     * skipped, so a position with no dot changes nothing.
     */
    @Override
    public void onPageSelect(int position) {
        if (majors.size() > 0) {
            int numPages = (int) Math.ceil(majors.size() / 8f);
            for (int i = 0; i < numPages; i++) {
                if (llIndicatorDot.getChildAt(i) != null) {
                    ((ImageView) llIndicatorDot.getChildAt(i)).setImageBitmap(AppUtils.loadBitmap(context, R.drawable.dot_gray));
                }
            }
            if (llIndicatorDot.getChildAt(position) != null) {
                ((ImageView) llIndicatorDot.getChildAt(position)).setImageBitmap(AppUtils.loadBitmap(context, R.drawable.dot_blue));
            }
        }
    }

    @Override
    public void onPageSizeChanged(int position) {

    }

    /**
     * Dismisses the rationale dialog for any request. For code 1, a grant starts the scanner with
     * code 888, and a denial turns off the rationale and shows a settings hint. An empty
     * grantResults counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                Intent intent = new Intent(context, ScanActivity.class);
                startActivityForResult(intent, 888);
            } else {
                // 相机权限被拒绝后不再显示权限说明
                cameraPromptEnabled = false;
                com.hjq.toast.ToastUtils.show("没有相机权限！\n请接收权限申请或前往设置添加权限！");
            }
        }
    }

    /**
     * A cancelled Weibo authorization does nothing: no toast and no retry.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Registers for network changes on every resume. If the host activity holds a pending discount
     * image URL, both discount banners are shown with that image.
     */
    @Override
    public void onResume() {
        super.onResume();

        NetworkReceiver.addListener(this);

        NewMainActivity activity = (NewMainActivity) getActivity();
        if (activity.getPendingUrl().length() > 0) {
            showDiscountBanner(activity.getPendingUrl());
        }
    }

    /**
     * Fills the first min(size, 8) teacher slots in the current list order and wires each slot to
     * TeacherActivity with id, tag, image, name and about. Each click listener captures its own
     * teacher, so after the list rotates, the targets change only on the next refresh.
     */
    private void refreshTeachers() {
        int counts = Math.min(teachers.size(), 8);
        for (int i = 0; i < counts; i++) {
            rootView.findViewById(teacherLayoutIds[i]).setVisibility(View.VISIBLE);
            TeacherInfo teacher = teachers.get(i);
            ImageView teacherImage = rootView.findViewById(teacherImageIds[i]);
            Picasso.with(context).load(teacher.getImageUrl()).into(teacherImage);
            ((TextView) rootView.findViewById(teacherNameIds[i])).setText(teacher.getName());
            ((TextView) rootView.findViewById(teacherTagIds[i])).setText(teacher.getTag());
            rootView.findViewById(teacherLayoutIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TeacherActivity.class);
                    intent.putExtra("teacherId", teacher.getId());
                    intent.putExtra("teacherTag", teacher.getTag());
                    intent.putExtra("teacherImg", teacher.getImageUrl());
                    intent.putExtra("teacherName", teacher.getName());
                    intent.putExtra("teacherAbout", teacher.getAbout());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Exchanges the one-key SDK result for an app session. The token from the result JSON is sent
     * with device brand and model, the app version and an MD5 sign of token, version name and a
     * fixed salt. A spinner that cannot be cancelled stays up until the call returns.
     */
    private void oneKeyLogin(String loginToken) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(loginToken);
        String token = jsonObject.getString("token");
        Map<String, Object> params = new HashMap<>();
        params.put("SdkToken", token);
        params.put("DeviceName", Build.BRAND + Build.MODEL);
        params.put("Sign", AppUtils.md5Lower(token + AppUtils.getVersionName() + "SIGN_SALT_PLACEHOLDER"));
        params.put("DeviceCode", "");
        params.put("AppVer", AppUtils.getVersionName());
        KProgressHUD progressHud = KProgressHUD.create(context);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在登录,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        // The spinner is dismissed in both onSuccess and onError, so every reply releases the
        // dimmed screen.
        ApiClient.getInstance().postSigned("https://www.course-site.example/login/api/AppOneKeyLogin/OneKeyLogin", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                progressHud.dismiss();
                // Maps the server userInfo onto User. The QQ, Weibo and WeChat flags become "1" or
                // "0", the password field is stored lowercased, and the app token is saved before
                // the user.
                com.alibaba.fastjson.JSONObject userInfo = result.getJSONObject("userInfo");
                User user = new User();
                user.setUserId(userInfo.getString("UserId"));
                user.setUserName(userInfo.getString("UserName"));
                user.setUserHead(userInfo.getString("UserAvatar"));
                user.setUserPhone(userInfo.getString("UserPhone"));
                user.setUserEmail(userInfo.getString("UserEmail"));
                user.setUserType(userInfo.getString("UserType"));
                user.setUserQQ(userInfo.getBoolean("UserQQ") ? "1" : "0");
                user.setUserWB(userInfo.getBoolean("UserWB") ? "1" : "0");
                user.setUserWX(userInfo.getBoolean("UserWX") ? "1" : "0");
                user.setUserVnum(userInfo.getString("UserVnum"));
                user.setUserPw(userInfo.getString("UserPW").toLowerCase());
                AppUtils.saveAppTpw(userInfo.getString("AppTPW"));
                AppUtils.saveCurrentUser(user);

                // 登录成功之后清除每日签到
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();

                // App.setAlias and updateCourseTags receive the new user id before the success
                // toast and AppUtils.onLoginSuccess.
                App.getInstance().setAlias(user.getUserId());
                App.getInstance().updateCourseTags(user.getUserId(), true);
                com.hjq.toast.ToastUtils.show("登录成功");
                AppUtils.onLoginSuccess();

                // IsNewUser sends a first-time account to FirstRegActivity after the session has
                // already been saved.
                boolean firstReg = userInfo.getBoolean("IsNewUser");
                if (firstReg) {
                    //前往首登注册页面
                    Intent intent = new Intent(context, FirstRegActivity.class);
                    startActivity(intent);
                }

            }

            @Override
            public void onError(String errorMessage) {
                progressHud.dismiss();
                com.hjq.toast.ToastUtils.show(errorMessage);
            }
        });
    }

    /**
     * 获取热门文章
     */
    private void loadArticles() {
        // A cached "article" array renders at once and returns without a request. Otherwise up to
        // four hot articles (Limit 4) are fetched, shown and cached for 172800 seconds, which is
        // two days. Each article keeps its Id through setName and its Title through setCode, and a
        // click opens the article page with that Id as aid.
        CacheStore cacheStore = CacheStore.getInstance(context);
        if (cacheStore.get("article") != null) {
            JSONArray cacheArticles = (JSONArray) cacheStore.get("article");
            if (cacheArticles != null) {
                articles.clear();
                for (int i = 0; i < cacheArticles.size(); i++) {
                    com.alibaba.fastjson.JSONObject articleObj = cacheArticles.getJSONObject(i);
                    NoteEntity note = new NoteEntity();
                    note.setName(articleObj.getString("Id"));
                    note.setCode(articleObj.getString("Title"));
                    articles.add(note);
                    // Entry i fills text view i of the four in articleViewIds and gets its own
                    // click listener.
                    TextView textView = ((TextView) rootView.findViewById(articleViewIds[i]));
                    textView.setText(note.getCode());
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webURL", "https://m.course-site.example/TechArticles/Article?aid=" + note.getName());
                            startActivity(intent);
                        }
                    });
                }
                return;
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("Limit", 4);
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/TechArticles/QueryHotArticles", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                // Rebuilding is skipped when articles already holds entries, so a second reply
                // does not append duplicates.
                if (articles.size() == 0) {
                    JSONArray newArticles = result.getJSONArray("hotArticles");
                    for (int i = 0; i < newArticles.size(); i++) {
                        com.alibaba.fastjson.JSONObject articleObj = newArticles.getJSONObject(i);
                        NoteEntity note = new NoteEntity();
                        note.setName(articleObj.getString("Id"));
                        note.setCode(articleObj.getString("Title"));
                        articles.add(note);

                        TextView textView = ((TextView) rootView.findViewById(articleViewIds[i]));
                        textView.setText(note.getCode());
                        textView.setVisibility(View.VISIBLE);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("webURL", "https://m.course-site.example/TechArticles/Article?aid=" + note.getName());
                                startActivity(intent);
                            }
                        });
                    }
                    CacheStore.getInstance(context).put("article", newArticles, 2 * 24 * 60 * 60);
                }

                // This reply also hands the current majors list to the pager adapter.
                courseAdapter.setItems(majors);
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches slides for Platform 1 on every call, with no cache. The slide array is kept in
     * slideList and its BannerImgurl values in bannerUrls; then a new adapter, a circle indicator
     * and a click listener are set on the banner.
     */
    private void loadBanners() {
        Map<String, Object> params = new HashMap<>();
        params.put("Platform", 1);
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/Other/QuerySlideList", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                // Cleared first so that a reload replaces the URLs instead of appending to them.
                bannerUrls.clear();

                JSONArray slideArray = result.getJSONArray("slideList");
                slideList = slideArray;
                com.alibaba.fastjson.JSONObject slide;
                for (int i = 0; i < slideArray.size(); i++) {
                    slide = (com.alibaba.fastjson.JSONObject) slideArray.get(i);
                    bannerUrls.add(slide.getString("BannerImgurl"));
                }

                // ----- Banner Setup -----
                banner.setAdapter(new BannerImageAdapter<String>(bannerUrls) {
                    @Override
                    public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                        Picasso.with(context).load(data).into(holder.imageView);
                    }
                }).setIndicator(new CircleIndicator(context)).setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        try {
                            // A click does nothing without a network. BannerType picks the target
                            // from BannerYid: 1 a course (mini or full video screen), 2 a
                            // profession plate by jobId, 3 an in-app web page, 4 an external VIEW
                            // intent, 5 the missions screen, which needs login. Other types, and
                            // any exception such as a bad URI or no matching activity, end
                            // silently.
                            if (!NetworkChecker.getInstance(context).checkNetwork())
                                return;
                            com.alibaba.fastjson.JSONObject curAD = (com.alibaba.fastjson.JSONObject) slideList.get(position);
                            String bannerYid = curAD.getString("BannerYid");
                            int bannerType = curAD.getIntValue("BannerType");
                            switch (bannerType) {
                                case 1:
                                    boolean miniCourse = curAD.getBoolean("MiniCourse");
                                    if (miniCourse) {
                                        App.getInstance().finishVideoActivity();
                                        Intent intent = new Intent(context, VideoMiniActivity.class);
                                        intent.putExtra("courseId", bannerYid);
                                        startActivity(intent);
                                    } else {
                                        App.getInstance().finishVideoMiniActivity();
                                        Intent intent = new Intent(context, VideoActivity.class);
                                        intent.putExtra("courseId", bannerYid);
                                        startActivity(intent);
                                    }
                                    break;
                                case 2:
                                    Intent intent = new Intent(context, ProfessionalCoursePlateActivity.class);
                                    intent.putExtra("jobId", bannerYid);
                                    startActivity(intent);
                                    break;
                                case 3:
                                    Intent intent1 = new Intent(context, WebViewActivity.class);
                                    intent1.putExtra("webURL", bannerYid);
                                    startActivity(intent1);
                                    break;
                                case 4:
                                    Intent intent2 = new Intent();
                                    intent2.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(bannerYid);
                                    intent2.setData(content_url);
                                    startActivity(intent2);
                                    break;
                                case 5:
                                    if (AppUtils.getCurrentUser() == null) {
                                        com.hjq.toast.ToastUtils.show("未登录，请先登录APP");
                                        redirectToOneKeyLogin();
                                    } else {
                                        Intent intent3 = new Intent(context, MissionActivity.class);
                                        startActivity(intent3);
                                    }
                                    break;
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 经典好课
     */
    private void loadClassicCourses() {
        // Cached classic courses render without a request. Otherwise all classic courses (IsAll
        // true) are fetched, rendered and cached for 259200 seconds. classicCourses is cleared
        // first on both paths because renderClassicCourses appends to it.
        CacheStore cacheStore = CacheStore.getInstance(context);
        if (cacheStore.get("classicCache") != null) {
            classicCourses.clear();
            JSONArray array = (JSONArray) cacheStore.get("classicCache");
            renderClassicCourses(array);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("IsAll", true);
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/Course/QueryClassicCourses", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                classicCourses.clear();

                JSONArray array = result.getJSONArray("list");

                renderClassicCourses(array);

                // 缓存经典课程 72小时
                CacheStore.getInstance(context).put("classicCache", array, 3 * 24 * 60 * 60);
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 专业推荐
     */
    private void loadMajorCourses() {
        // Loads the courses for Zid 1 with no cache and fills two blocks from one list: new shows
        // the first six in server order, and hot shows the rest sorted by FocusNum. Each course
        // keeps Cid through setPrice, Name through setCategory, VideoNum through setStartTime,
        // ViewNum through setEndTime, FocusNum through setLanguage and MiniCourse through
        // setFinished; the matching getters are what the slots display.
        Map<String, Object> params = new HashMap<>();
        params.put("Zid", 1);
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/Course/QueryMajorCourses", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                newCourses.clear();
                hotCourses.clear();

                JSONArray array = result.getJSONArray("list");
                com.alibaba.fastjson.JSONObject courseObj;
                for (int i = 0; i < array.size(); i++) {
                    courseObj = (com.alibaba.fastjson.JSONObject) array.get(i);
                    CourseEntity course = new CourseEntity();
                    course.setPrice(courseObj.getString("Cid"));
                    course.setCategory(courseObj.getString("Name"));
                    course.setCover(courseObj.getString("CourseCover"));
                    course.setTitle(courseObj.getString("Summary"));
                    course.setImageUrl(courseObj.getString("PubDateStr"));
                    course.setEndTime(courseObj.getString("ViewNum"));
                    course.setStartTime(courseObj.getString("VideoNum"));
                    course.setLanguage(courseObj.getString("FocusNum"));
                    course.setGrade(courseObj.getString("Rank"));
                    course.setFinished(courseObj.getBoolean("MiniCourse"));
                    // IsFree is optional. When it is absent, setPaused is not called and the
                    // entity keeps its default, which decides the free badge through isPaused.
                    if (courseObj.getBoolean("IsFree") != null) {
                        course.setPaused(courseObj.getBoolean("IsFree"));
                    }
                    newCourses.add(course);
                }
                // The hot list is a copy with the first six entries removed. With 10 courses it
                // keeps courses 7 to 10; with six or fewer it ends up empty and the hot block
                // stays unfilled.
                hotCourses.addAll(newCourses);
                if (hotCourses.size() > 0) {
                    for (int i = 0; i < 6; i++) {
                        if (hotCourses.size() > 0) {
                            hotCourses.remove(0);
                        }
                    }
                }
                //将集合进行降序排序
                Collections.sort(hotCourses, new Comparator<CourseEntity>() {
                    @Override
                    public int compare(CourseEntity o1, CourseEntity o2) {
                        Integer language1 = Integer.parseInt(o1.getLanguage());
                        Integer language2 = Integer.parseInt(o2.getLanguage());
                        return language1 > language2 ? -1 : language1.equals(language2) ? 0 : 1;
                    }
                });
                // The new block uses this count, capped at the six slots. The hot block caps its
                // own size the same way.
                int counts = Math.min(array.size(), 6);
                // Slot i gets course i. The cover loads through Glide with a placeholder and
                // centre crop only while context is set.
                for (int i = 0; i < counts; i++) {
                    rootView.findViewById(newCourseLayoutIds[i]).setVisibility(View.VISIBLE);
                    CourseEntity course = newCourses.get(i);
                    final YLCircleImageView scImage = rootView.findViewById(newCourseImageIds[i]);
                    if (context != null) {
                        ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(course.getCover())
                                .placeholder(R.drawable.icon_default_background)).centerCrop()).into(scImage);
                    }
                    ((TextView) rootView.findViewById(newCourseTitleIds[i])).setText(course.getCategory());
                    ((TextView) rootView.findViewById(newCourseNumIds[i])).setText(course.getStartTime());
                    ((TextView) rootView.findViewById(newCourseStudentIds[i])).setText(course.getEndTime());
                    if (course.isFinished()) {
                        rootView.findViewById(newCourseMiniIds[i]).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(newCourseMiniIds[i]).setVisibility(View.GONE);
                    }
                    if (course.isPaused()) {
                        rootView.findViewById(newCourseFreeIds[i]).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(newCourseFreeIds[i]).setVisibility(View.GONE);
                    }
                    // A click opens the mini or full video screen according to MiniCourse, closing
                    // the other kind first; the course id is the Cid held in price.
                    rootView.findViewById(newCourseLayoutIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (course.isFinished()) {
                                App.getInstance().finishVideoActivity();
                                Intent intent = new Intent(context, VideoMiniActivity.class);
                                intent.putExtra("courseId", course.getPrice());
                                startActivity(intent);
                            } else {
                                App.getInstance().finishVideoMiniActivity();
                                Intent intent = new Intent(context, VideoActivity.class);
                                intent.putExtra("courseId", course.getPrice());
                                startActivity(intent);
                            }
                        }
                    });
                }

                for (int i = 0; i < Math.min(hotCourses.size(), 6); i++) {
                    rootView.findViewById(hotCourseLayoutIds[i]).setVisibility(View.VISIBLE);
                    CourseEntity course = hotCourses.get(i);
                    final YLCircleImageView scImage = rootView.findViewById(hotCourseImageIds[i]);
                    if (context != null) {
                        ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(course.getCover())
                                .placeholder(R.drawable.icon_default_background)).centerCrop()).into(scImage);
                    }
                    ((TextView) rootView.findViewById(hotCourseTitleIds[i])).setText(course.getCategory());
                    ((TextView) rootView.findViewById(hotCourseNumIds[i])).setText(course.getStartTime());
                    ((TextView) rootView.findViewById(hotCourseStudentIds[i])).setText(course.getEndTime());
                    if (course.isFinished()) {
                        rootView.findViewById(hotCourseMiniIds[i]).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(hotCourseMiniIds[i]).setVisibility(View.GONE);
                    }
                    if (course.isPaused()) {
                        rootView.findViewById(hotCourseFreeIds[i]).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(hotCourseFreeIds[i]).setVisibility(View.GONE);
                    }
                    rootView.findViewById(hotCourseLayoutIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (course.isFinished()) {
                                App.getInstance().finishVideoActivity();
                                Intent intent = new Intent(context, VideoMiniActivity.class);
                                intent.putExtra("courseId", course.getPrice());
                                startActivity(intent);
                            } else {
                                App.getInstance().finishVideoMiniActivity();
                                Intent intent = new Intent(context, VideoActivity.class);
                                intent.putExtra("courseId", course.getPrice());
                                startActivity(intent);
                            }
                        }
                    });
                }

                // An odd count makes the slot after the last filled one INVISIBLE, which keeps its
                // space, unlike GONE. With 3 courses, slot index 3 (the fourth) is hidden but
                // still takes room. The hot block uses the new block's count here.
                if (counts == 5 || counts == 3 || counts == 1) {
                    rootView.findViewById(newCourseLayoutIds[counts]).setVisibility(View.INVISIBLE);
                    rootView.findViewById(hotCourseLayoutIds[counts]).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 热搜关键词
     */
    private void loadHotKeywords() {
        // Fetches the recommended keywords and rebuilds the flow layout with at most ten chips.
        // Each chip opens the search result screen with its own keyword; the flow layout is
        // null-checked before every change.
        Map<String, Object> params = new HashMap<>();
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/Search/GetRecommendedKeywords", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (flHotSearch != null)
                    flHotSearch.removeAllViews();

                List<String> hotKeywords = new ArrayList<>();
                JSONArray keywordArray = result.getJSONArray("Keywords");
                // size > 9 ? 10 : size is the same as min(size, 10): 15 keywords give 10, and 7
                // give 7.
                int counts = keywordArray.size() > 9 ? 10 : keywordArray.size();
                for (int i = 0; i < counts; i++) {
                    hotKeywords.add((String) keywordArray.get(i));
                }

                // One layout params object with 15 px margins on every side is shared by all
                // chips.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(15, 15, 15, 15);

                for (int i = 0; i < hotKeywords.size(); i++) {
                    // Each chip is inflated from textview_search_home with no parent, and its text
                    // size is set to 13 dp.
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_home, null);
                    textView.setText(hotKeywords.get(i));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    String keyword = hotKeywords.get(i);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, NewSearchResultActivity.class);
                            intent.putExtra("searchText", keyword);
                            startActivity(intent);
                        }
                    });
                    if (flHotSearch != null)
                        flHotSearch.addView(textView, params);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取职业专业等
     */
    private void loadMajors() {
        // Majors come from the "majors" cache when it is present, otherwise from the server. Each
        // major keeps Zid through setCode, MajorName through setTitle and the second entry of
        // MajorIcon.android through setDescription. After filling, the dots are rebuilt and the
        // adapter is refreshed; the network path also caches the array for two days.
        CacheStore cacheStore = CacheStore.getInstance(context);
        if (cacheStore.get("majors") != null) {
            JSONArray cacheMajors = (JSONArray) cacheStore.get("majors");
            if (cacheMajors != null) {
                majors.clear();
                com.alibaba.fastjson.JSONObject majorInfo;
                SelectableItemEntity selItem;
                for (int i = 0; i < cacheMajors.size(); i++) {
                    majorInfo = cacheMajors.getJSONObject(i);
                    selItem = new SelectableItemEntity();
                    selItem.setCode(majorInfo.getString("Zid"));
                    selItem.setTitle(majorInfo.getString("MajorName"));
                    com.alibaba.fastjson.JSONObject iconObj = majorInfo.getJSONObject("MajorIcon");
                    JSONArray iconArray = iconObj.getJSONArray("android");
                    // iconArray.get(1) needs at least two entries in the android icon list of each
                    // major.
                    selItem.setDescription((String) iconArray.get(1));
                    majors.add(selItem);
                }
                buildDotIndicators();
                courseAdapter.setItems(majors);
                return;
            }
        }
        Map<String, Object> params = new HashMap<>();
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/Major/GetAllMajorPlus", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                // Skips the reply when majors is already filled, so entries are not appended
                // twice.
                if (majors.size() == 0) {
                    JSONArray newMajors = result.getJSONArray("Majors");
                    com.alibaba.fastjson.JSONObject majorInfo;
                    SelectableItemEntity selItem;
                    SqliteStore dbHelper = new SqliteStore(context);
                    for (int i = 0; i < newMajors.size(); i++) {
                        majorInfo = newMajors.getJSONObject(i);
                        selItem = new SelectableItemEntity();
                        selItem.setCode(majorInfo.getString("Zid"));
                        selItem.setTitle(majorInfo.getString("MajorName"));
                        // Stored in class_item as HomeActivity.parseCourse stores its classes, so the zid route finds them.
                        ContentValues tmpValues = new ContentValues();
                        tmpValues.put("class_id", majorInfo.getString("Zid"));
                        tmpValues.put("class_name", majorInfo.getString("MajorName"));
                        // The major at index i is matched to the class_item row with _id i+1: a
                        // missing row is inserted, and an existing one is updated with the new
                        // class_id and class_name. For example, the third major is checked against
                        // _id 3, and the cursor is closed on each pass.
                        Cursor cursor = dbHelper.queryByIntField("class_item", "_id", i + 1);
                        if (cursor.getCount() <= 0) {
                            dbHelper.insert2("class_item", "-1", tmpValues);
                        } else {
                            dbHelper.updateWhere("class_item", tmpValues, "_id", new String[]{String.valueOf(i + 1)});
                        }
                        cursor.close();
                        com.alibaba.fastjson.JSONObject iconObj = majorInfo.getJSONObject("MajorIcon");
                        JSONArray iconArray = iconObj.getJSONArray("android");
                        selItem.setDescription((String) iconArray.get(1));
                        majors.add(selItem);
                    }
                    buildDotIndicators();
                    CacheStore.getInstance(context).put("majors", newMajors, 2 * 24 * 60 * 60);
                }

                courseAdapter.setItems(majors);
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 职业规划
     */
    private void loadProfessionPlans() {
        // Loads every plan with no cache. Id is kept through setName, Name through setCode, Logo
        // through setType and About through setAvatar. Up to six slots show logo, name and about,
        // and open the plate screen with jobId and jobName.
        Map<String, Object> params = new HashMap<>();
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/ProfessionPlan/GetAllPlanInfos", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                planInfos.clear();

                JSONArray array = result.getJSONArray("PlanInfos");
                com.alibaba.fastjson.JSONObject planObj;
                for (int i = 0; i < array.size(); i++) {
                    planObj = array.getJSONObject(i);
                    AccountEntity plan = new AccountEntity();
                    plan.setName(planObj.getString("Id"));
                    plan.setCode(planObj.getString("Name"));
                    plan.setType(planObj.getString("Logo"));
                    plan.setAvatar(planObj.getString("About"));
                    planInfos.add(plan);
                }
                int counts = Math.min(array.size(), 6);
                for (int i = 0; i < counts; i++) {
                    rootView.findViewById(professionLayoutIds[i]).setVisibility(View.VISIBLE);
                    AccountEntity plan = planInfos.get(i);
                    ImageView professImage = ((ImageView) rootView.findViewById(professionImageIds[i]));
                    Picasso.with(context).load(plan.getType()).into(professImage);
                    ((TextView) rootView.findViewById(professionNameIds[i])).setText(plan.getCode());
                    ((TextView) rootView.findViewById(professionAboutIds[i])).setText(plan.getAvatar());
                    rootView.findViewById(professionLayoutIds[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ProfessionalCoursePlateActivity.class);
                            intent.putExtra("jobId", plan.getName());
                            intent.putExtra("jobName", plan.getCode());
                            startActivity(intent);
                        }
                    });
                }
                // Same odd-count rule as the course blocks: 1, 3 or 5 plans leave the following
                // slot INVISIBLE.
                if (counts == 5 || counts == 3 || counts == 1) {
                    rootView.findViewById(professionLayoutIds[counts]).setVisibility(View.INVISIBLE);
                    rootView.findViewById(professionLayoutIds[counts]).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 教师推荐
     */
    private void loadTeachers() {
        // A non-empty "teacherCache" renders from the cache after a random rotation. Otherwise up
        // to 50 experts ("Ouput" 50) are fetched, cached for 864000 seconds (ten days) and shown
        // in server order.
        CacheStore cacheStore = CacheStore.getInstance(context);
        if (cacheStore.get("teacherCache") != null) {
            JSONArray cacheTeachers = (JSONArray) cacheStore.get("teacherCache");
            if (cacheTeachers != null && cacheTeachers.size() > 0) {
                teachers.clear();
                com.alibaba.fastjson.JSONObject teacherObj;
                TeacherInfo teacher;
                for (int i = 0; i < cacheTeachers.size(); i++) {
                    teacherObj = (com.alibaba.fastjson.JSONObject) cacheTeachers.get(i);
                    teacher = new TeacherInfo();
                    teacher.setId(teacherObj.getString("Eid"));
                    teacher.setName(teacherObj.getString("Username"));
                    teacher.setImageUrl(teacherObj.getString("Avatar"));
                    teacher.setAbout(teacherObj.getString("Profile"));
                    teacher.setTag(teacherObj.getString("Tag"));
                    teachers.add(teacher);
                }
                // The rotation bound is half the cache size, or 2 for a single entry, so 50
                // teachers give 25. The first value returned by pickRandomNumbers(1, times) sets
                // how many teachers move from front to back, which changes which eight are shown
                // on each cached load.
                int times = cacheTeachers.size() > 1 ? (cacheTeachers.size() / 2) : 2;
                if (teachers.size() > 0) {
                    int loop = AppUtils.pickRandomNumbers(1, times).get(0);
                    for (int i = 0; i < loop; i++) {
                        teachers.add(teachers.remove(0));
                    }
                }
                refreshTeachers();
                return;
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("Ouput", 50);
        ApiClient.getInstance().postSigned("https://webapi.course-site.example/Expert/GetRecommendExperts", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                teachers.clear();

                JSONArray array = result.getJSONArray("Recommend");

                // The raw array is cached before parsing, so the cache holds exactly what the
                // server returned.
                CacheStore.getInstance(context).put("teacherCache", array, 10 * 24 * 60 * 60);

                com.alibaba.fastjson.JSONObject teacherObj;
                TeacherInfo teacher;
                for (int i = 0; i < array.size(); i++) {
                    teacherObj = (com.alibaba.fastjson.JSONObject) array.get(i);
                    teacher = new TeacherInfo();
                    teacher.setId(teacherObj.getString("Eid"));
                    teacher.setName(teacherObj.getString("Username"));
                    teacher.setImageUrl(teacherObj.getString("Avatar"));
                    teacher.setAbout(teacherObj.getString("Profile"));
                    teacher.setTag(teacherObj.getString("Tag"));
                    teachers.add(teacher);
                }
                refreshTeachers();
            }

            @Override
            public void onError(String errorMessage) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs a valid QQ session, set by saveQqToken or by an earlier login. It requests the union
     * id and logs in with it as the open id in mode "1". A null response or a missing unionid key
     * ends with a failure toast.
     */
    private void fetchQqUnionId() {
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(final Object response) {
                    if (response == null) {
                        com.hjq.toast.ToastUtils.show("Q登录失败");
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) response;
                    try {
                        String openId = jsonObject.getString("unionid");
                        thirdPartyLogin(openId, "1");
                    } catch (Exception e) {
                        com.hjq.toast.ToastUtils.show("Q登录失败");
                    }
                }

                @Override
                public void onError(UiError e) {
                    com.hjq.toast.ToastUtils.show(e.errorMessage);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWarning(int i) {
                }
            };
            // The union id request is built from the token currently held by the tencent instance.
            UnionInfo unionInfo = new UnionInfo(context, tencent.getQQToken());
            unionInfo.getUnionId(listener);
        } else {
            com.hjq.toast.ToastUtils.show("please login frist!");
        }
    }

    /**
     * Moves the top bar below the status bar, sets the banner height to 40% of the screen width
     * and sets up the majors pager. PagerGridLayoutManager(2, 4, 1) gives 2 × 4 = 8 majors per
     * page, the divisor used in onPageSelect, and a snap helper stops swipes on whole pages.
     * Tapping a major switches to tab 1 and selects its Zid code. Then the slot id tables are
     * filled.
     */
    private void initViews() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llTop.getLayoutParams();
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        llTop.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = banner.getLayoutParams();
        WindowManager wm1 = this.getActivity().getWindowManager();
        DisplayMetrics dm1 = new DisplayMetrics();
        wm1.getDefaultDisplay().getMetrics(dm1);
        layoutParams1.height = (int) (dm1.widthPixels * 0.4);
        banner.setLayoutParams(layoutParams1);

        PagerGridLayoutManager layoutManager1 = new PagerGridLayoutManager(2, 4, 1);
        layoutManager1.setPageListener(this);
        courseRecyclerView.setLayoutManager(layoutManager1);

        PagerGridSnapHelper pagerSnapHelper = new PagerGridSnapHelper();
        pagerSnapHelper.attachToRecyclerView(courseRecyclerView);

        courseAdapter = new RecommendAdapter(context, majors);
        courseRecyclerView.setAdapter(courseAdapter);
        courseAdapter.setOnItemClickListener(new CodeCallback() {
            @Override
            public void onCode(int position) {
                NewMainActivity activity = (NewMainActivity) getActivity();
                activity.switchTab(1);
                if (activity.courseFragment != null) {
                    activity.courseFragment.selectMajor(majors.get(position).getCode());
                }
            }
        });

        // ----- New Courses -----
        newCourseLayoutIds = new int[]{R.id.new_course_layout1, R.id.new_course_layout2,
                R.id.new_course_layout3, R.id.new_course_layout4, R.id.new_course_layout5, R.id.new_course_layout6};
        newCourseImageIds = new int[]{R.id.new_course_image1, R.id.new_course_image2,
                R.id.new_course_image3, R.id.new_course_image4, R.id.new_course_image5, R.id.new_course_image6};
        newCourseTitleIds = new int[]{R.id.new_course_title1, R.id.new_course_title2,
                R.id.new_course_title3, R.id.new_course_title4, R.id.new_course_title5, R.id.new_course_title6};
        newCourseNumIds = new int[]{R.id.new_course_num1, R.id.new_course_num2,
                R.id.new_course_num3, R.id.new_course_num4, R.id.new_course_num5, R.id.new_course_num6};
        newCourseStudentIds = new int[]{R.id.new_course_student1, R.id.new_course_student2,
                R.id.new_course_student3, R.id.new_course_student4, R.id.new_course_student5, R.id.new_course_student6};
        newCourseMiniIds = new int[]{R.id.new_course_mini_class1, R.id.new_course_mini_class2,
                R.id.new_course_mini_class3, R.id.new_course_mini_class4,
                R.id.new_course_mini_class5, R.id.new_course_mini_class6};
        newCourseFreeIds = new int[]{R.id.new_course_free_class1, R.id.new_course_free_class2,
                R.id.new_course_free_class3, R.id.new_course_free_class4,
                R.id.new_course_free_class5, R.id.new_course_free_class6};

        // ----- Hot Courses -----
        hotCourseLayoutIds = new int[]{R.id.hot_course_layout1, R.id.hot_course_layout2,
                R.id.hot_course_layout3, R.id.hot_course_layout4, R.id.hot_course_layout5, R.id.hot_course_layout6};
        hotCourseImageIds = new int[]{R.id.hot_course_image1, R.id.hot_course_image2,
                R.id.hot_course_image3, R.id.hot_course_image4, R.id.hot_course_image5, R.id.hot_course_image6};
        hotCourseTitleIds = new int[]{R.id.hot_course_title1, R.id.hot_course_title2,
                R.id.hot_course_title3, R.id.hot_course_title4, R.id.hot_course_title5, R.id.hot_course_title6};
        hotCourseNumIds = new int[]{R.id.hot_course_num1, R.id.hot_course_num2,
                R.id.hot_course_num3, R.id.hot_course_num4, R.id.hot_course_num5, R.id.hot_course_num6};
        hotCourseStudentIds = new int[]{R.id.hot_course_student1, R.id.hot_course_student2,
                R.id.hot_course_student3, R.id.hot_course_student4, R.id.hot_course_student5, R.id.hot_course_student6};
        hotCourseMiniIds = new int[]{R.id.hot_course_mini_class1, R.id.hot_course_mini_class2,
                R.id.hot_course_mini_class3, R.id.hot_course_mini_class4,
                R.id.hot_course_mini_class5, R.id.hot_course_mini_class6};
        hotCourseFreeIds = new int[]{R.id.hot_course_free_class1, R.id.hot_course_free_class2,
                R.id.hot_course_free_class3, R.id.hot_course_free_class4,
                R.id.hot_course_free_class5, R.id.hot_course_free_class6};

        // ----- Classic Courses -----
        classicCourseLayoutIds = new int[]{R.id.classic_course_layout1, R.id.classic_course_layout2,
                R.id.classic_course_layout3, R.id.classic_course_layout4,
                R.id.classic_course_layout5, R.id.classic_course_layout6};
        classicCourseImageIds = new int[]{R.id.classic_course_image1, R.id.classic_course_image2,
                R.id.classic_course_image3, R.id.classic_course_image4,
                R.id.classic_course_image5, R.id.classic_course_image6};
        classicCourseTitleIds = new int[]{R.id.classic_course_title1, R.id.classic_course_title2,
                R.id.classic_course_title3, R.id.classic_course_title4,
                R.id.classic_course_title5, R.id.classic_course_title6};
        classicCourseNumIds = new int[]{R.id.classic_course_num1, R.id.classic_course_num2,
                R.id.classic_course_num3, R.id.classic_course_num4,
                R.id.classic_course_num5, R.id.classic_course_num6};
        classicCourseStudentIds = new int[]{R.id.classic_course_student1, R.id.classic_course_student2,
                R.id.classic_course_student3, R.id.classic_course_student4,
                R.id.classic_course_student5, R.id.classic_course_student6};
        classicCourseMiniIds = new int[]{R.id.classic_course_mini_class1, R.id.classic_course_mini_class2,
                R.id.classic_course_mini_class3, R.id.classic_course_mini_class4,
                R.id.classic_course_mini_class5, R.id.classic_course_mini_class6};
        classicCourseFreeIds = new int[]{R.id.classic_course_free_class1, R.id.classic_course_free_class2,
                R.id.classic_course_free_class3, R.id.classic_course_free_class4,
                R.id.classic_course_free_class5, R.id.classic_course_free_class6};

        // ----- Layout ids -----
        professionLayoutIds = new int[]{R.id.professional_layout1, R.id.professional_layout2,
                R.id.professional_layout3, R.id.professional_layout4,
                R.id.professional_layout5, R.id.professional_layout6};
        professionImageIds = new int[]{R.id.professional_image1, R.id.professional_image2,
                R.id.professional_image3, R.id.professional_image4,
                R.id.professional_image5, R.id.professional_image6};
        professionNameIds = new int[]{R.id.professional_name1, R.id.professional_name2,
                R.id.professional_name3, R.id.professional_name4,
                R.id.professional_name5, R.id.professional_name6};
        professionAboutIds = new int[]{R.id.professional_about1, R.id.professional_about2,
                R.id.professional_about3, R.id.professional_about4,
                R.id.professional_about5, R.id.professional_about6};
        teacherLayoutIds = new int[]{R.id.teacher_layout1, R.id.teacher_layout2,
                R.id.teacher_layout3, R.id.teacher_layout4,
                R.id.teacher_layout5, R.id.teacher_layout6,
                R.id.teacher_layout7, R.id.teacher_layout8};
        teacherImageIds = new int[]{R.id.teacher_image1, R.id.teacher_image2,
                R.id.teacher_image3, R.id.teacher_image4,
                R.id.teacher_image5, R.id.teacher_image6,
                R.id.teacher_image7, R.id.teacher_image8};
        teacherNameIds = new int[]{R.id.teacher_name1, R.id.teacher_name2,
                R.id.teacher_name3, R.id.teacher_name4,
                R.id.teacher_name5, R.id.teacher_name6,
                R.id.teacher_name7, R.id.teacher_name8};
        teacherTagIds = new int[]{R.id.teacher_tag1, R.id.teacher_tag2,
                R.id.teacher_tag3, R.id.teacher_tag4,
                R.id.teacher_tag5, R.id.teacher_tag6,
                R.id.teacher_tag7, R.id.teacher_tag8};
        articleViewIds = new int[]{R.id.tv_article1, R.id.tv_article2, R.id.tv_article3, R.id.tv_article4};
    }

    /**
     * Rebuilds one gray dot per page of eight majors, then marks the first dot blue. Dots are 9 dp
     * square with 4 dp side margins converted by screen density; density 3 gives 27 px dots and 12
     * px margins. The early return covers calls made after the views are unbound.
     */
    private void buildDotIndicators() {
        if (llIndicatorDot == null) return;

        int numPages = (int) Math.ceil(majors.size() / 8f);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        llIndicatorDot.removeAllViews();
        for (int i = 0; i < numPages; i++) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(AppUtils.loadBitmap(context, R.drawable.dot_gray));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (9 * density), (int) (9 * density));
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            image.setLayoutParams(lp);
            llIndicatorDot.addView(image);
        }

        // With no majors, no dots exist and getChildAt(0) would be null; the size check avoids
        // that.
        if (majors.size() != 0) {
            ((ImageView) llIndicatorDot.getChildAt(0)).setImageBitmap(AppUtils.loadBitmap(context, R.drawable.dot_blue));
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * id is not found, which leaves the top bar unshifted.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Creates the Tencent instance on first use. A new login uses the get_simple_userinfo scope,
     * and its result arrives through qqListener.
     */
    public void qqLogin() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        // With a session that is already valid, the union id is fetched directly.
        if (!tencent.isSessionValid()) {
            tencent.login(getActivity(), "get_simple_userinfo", qqListener);
        } else {
            fetchQqUnionId();
        }
    }

    /**
     * Stops with a toast if Weibo is not installed. Otherwise it creates the API, registers it
     * with the app key and callback URL and starts authorization with this fragment as listener;
     * the result comes back through onActivityResult code 32973 and then onComplete, onError or
     * onCancel.
     */
    public void weiboLogin() {
        IWBAPI wbapi = WBAPIFactory.createWBAPI(context);
        if (!wbapi.isWBAppInstalled()) {
            com.hjq.toast.ToastUtils.show("请先安装微博");
            return;
        }
        weiboApi = WBAPIFactory.createWBAPI(context);
        weiboApi.registerApp(context, new AuthInfo(context,
                "YOUR_WEIBO_APP_KEY", "https://www.course-site.example/login/newlogin/wbcallback", ""));
        weiboApi.authorize(this);
    }

    /**
     * Two seconds after Wi-Fi connects, every section reloads if no banner URL has loaded yet. The
     * views are null-checked because they may be unbound by then.
     */
    @Override
    public void onWifiConnected() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (bannerUrls.size() == 0) {
                    if (includeNoNetworkPage != null)
                        includeNoNetworkPage.setVisibility(View.GONE);
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);

                    loadBanners();
                    loadMajors();
                    loadMajorCourses();
                    loadClassicCourses();
                    loadProfessionPlans();
                    loadTeachers();
                    loadHotKeywords();
                    loadArticles();
                }
            }
        }, 2000);
    }

    /**
     * Requires WeChat to be installed. The API is created and registered only once; then an auth
     * request is sent with scope snsapi_userinfo and a fixed state string.
     */
    public void wechatLogin() {
        boolean isInstalled = AppUtils.isWeixinInstalled(context);
        if (!isInstalled) {
            com.hjq.toast.ToastUtils.show("请安装微信");
            return;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login_one_key";
        wxApi.sendReq(req);
    }

    /**
     * Same delayed reload as onWifiConnected, for a mobile data connection.
     */
    @Override
    public void onMobileConnected() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (bannerUrls.size() == 0) {
                    if (includeNoNetworkPage != null)
                        includeNoNetworkPage.setVisibility(View.GONE);
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);

                    loadBanners();
                    loadMajors();
                    loadMajorCourses();
                    loadClassicCourses();
                    loadProfessionPlans();
                    loadTeachers();
                    loadHotKeywords();
                    loadArticles();
                }
            }
        }, 2000);
    }

    /**
     * Closes both video screens, then after 500 ms configures the one-key page with oneKeyHandler
     * so that its third-party buttons reach this fragment, and opens the page.
     */
    public void redirectToOneKeyLogin() {
        App.getInstance().finishVideoActivity();//完全结束 VideoActivity 任务
        App.getInstance().finishVideoMiniActivity();//完全结束 VideoMiniActivity 任务
        new Handler().postDelayed(() -> {
            OneKeyLoginManager.getInstance().setAuthThemeConfig(AppUtils.buildOneKeyLoginConfig(context.getApplicationContext(), true, oneKeyHandler), null);
            openOneKeyLogin(null);
        }, 500);
    }

    /**
     * Warns only when the connection is gone and no majors have loaded; a page that already shows
     * content stays quiet.
     */
    @Override
    public void onNetworkLost() {
        if ((!AppUtils.isNetworkConnected(context)) && majors.size() == 0)
            com.hjq.toast.ToastUtils.show("网络连接断开");
    }

    /**
     * Shows both discount image views and loads the same image into each. When a load succeeds,
     * that view is resized to the screen width minus 60 px with a 0.1216 height ratio, as in
     * onConfigurationChanged; a failed load leaves the view visible at its layout size.
     */
    public void showDiscountBanner(String img) {
        ivDiscountBanner.setVisibility(View.VISIBLE);
        ivDiscountBanner2.setVisibility(View.VISIBLE);
        Picasso.with(context)
                .load(img)
                .into(ivDiscountBanner, new Callback() {
                    @Override
                    public void onSuccess() {
                        int width = context.getResources().getDisplayMetrics().widthPixels - 60;
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                                (int) (width * 0.1216));
                        params.setMargins(30, 30, 30, 0);
                        if (ivDiscountBanner != null)
                            ivDiscountBanner.setLayoutParams(params);
                    }

                    @Override
                    public void onError() {

                    }
                });
        Picasso.with(context)
                .load(img)
                .into(ivDiscountBanner2, new Callback() {
                    @Override
                    public void onSuccess() {
                        int width = context.getResources().getDisplayMetrics().widthPixels - 60;
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                                (int) (width * 0.1216));
                        params.setMargins(30, 30, 30, 0);
                        if (ivDiscountBanner2 != null)
                            ivDiscountBanner2.setLayoutParams(params);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Confirms a scanned web login by posting the token with the current user name and an MD5 sign
     * of token, name and a fixed salt. On success it opens ScanLoginActivity with the token. A
     * signed-in user is required, and onActivityResult calls it only in that case.
     */
    public void scanLogin(String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("LoginToken", token);
        params.put("Uid", AppUtils.getCurrentUser().getUserName());
        params.put("Sign", AppUtils.md5Lower(token + AppUtils.getCurrentUser().getUserName() + "SIGN_SALT_PLACEHOLDER"));
        ApiClient.getInstance().postSigned("https://www.course-site.example/login/api/ScanLogin/ScanLoginStep1", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                Intent intent = new Intent(context, ScanLoginActivity.class);
                intent.putExtra("loginToken", token);
                startActivity(intent);
            }

            @Override
            public void onError(String errorMessage) {
                com.hjq.toast.ToastUtils.show(errorMessage);
            }
        });
    }

    /**
     * Builds every course from the array but keeps only those whose index appears in
     * AppUtils.pickRandomNumbers(6, size), in array order. An index listed twice adds its course
     * twice, and an empty pick keeps them all. Then up to six slots are filled as in the other
     * course blocks, and cover load exceptions are ignored.
     */
    private void renderClassicCourses(JSONArray array) {
        com.alibaba.fastjson.JSONObject courseObj;
        List<Integer> randIndex = AppUtils.pickRandomNumbers(6, array.size());
        for (int i = 0; i < array.size(); i++) {
            courseObj = (com.alibaba.fastjson.JSONObject) array.get(i);
            CourseEntity course = new CourseEntity();
            course.setPrice(courseObj.getString("Cid"));
            course.setCategory(courseObj.getString("Name"));
            course.setCover(courseObj.getString("CourseCover"));
            course.setTitle(courseObj.getString("Summary"));
            course.setImageUrl(courseObj.getString("PubDateStr"));
            course.setEndTime(courseObj.getString("ViewNum"));
            course.setStartTime(courseObj.getString("VideoNum"));
            course.setLanguage(courseObj.getString("FocusNum"));
            course.setGrade(courseObj.getString("Rank"));
            course.setFinished(courseObj.getBoolean("MiniCourse"));
            if (courseObj.getBoolean("IsFree") != null) {
                course.setPaused(courseObj.getBoolean("IsFree"));
            }
            if (randIndex.size() > 0) {
                for (int index : randIndex) {
                    if (index == i) {
                        classicCourses.add(course);
                    }
                }
            } else {
                classicCourses.add(course);
            }
        }
        int counts = Math.min(array.size(), 6);
        for (int i = 0; i < counts; i++) {
            rootView.findViewById(classicCourseLayoutIds[i]).setVisibility(View.VISIBLE);
            CourseEntity course = classicCourses.get(i);
            final YLCircleImageView scImage = rootView.findViewById(classicCourseImageIds[i]);
            try {
                if (context != null) {
                    ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(course.getCover())
                            .placeholder(R.drawable.icon_default_background)).centerCrop()).into(scImage);
                }
            } catch (Exception e) {

            }
            ((TextView) rootView.findViewById(classicCourseTitleIds[i])).setText(course.getCategory());
            ((TextView) rootView.findViewById(classicCourseNumIds[i])).setText(course.getStartTime());
            ((TextView) rootView.findViewById(classicCourseStudentIds[i])).setText(course.getEndTime());
            if (course.isFinished()) {
                rootView.findViewById(classicCourseMiniIds[i]).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(classicCourseMiniIds[i]).setVisibility(View.GONE);
            }
            if (course.isPaused()) {
                rootView.findViewById(classicCourseFreeIds[i]).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(classicCourseFreeIds[i]).setVisibility(View.GONE);
            }
            rootView.findViewById(classicCourseLayoutIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (course.isFinished()) {
                        App.getInstance().finishVideoActivity();
                        Intent intent = new Intent(context, VideoMiniActivity.class);
                        intent.putExtra("courseId", course.getPrice());
                        startActivity(intent);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("courseId", course.getPrice());
                        startActivity(intent);
                    }
                }
            });
        }
        // Same odd-count rule as the other blocks: 5, 3 or 1 courses make the following slot
        // INVISIBLE.
        if (counts == 5 || counts == 3 || counts == 1) {
            rootView.findViewById(classicCourseLayoutIds[counts]).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the one-key auth page. Code 1000 from the open step means the page was shown; any
     * other code falls back to LoginActivity with isOneKey. The parameter named context shadows
     * the field, so the field is reached as HomeFragment.this.context.
     */
    public void openOneKeyLogin(Activity context) {
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                if (code != 1000) { //error
                    try {
                        Intent intent = new Intent(HomeFragment.this.context, LoginActivity.class);
                        intent.putExtra("isOneKey", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                try {
                    // Code 1000 is a successful login: the page and its listeners are cleared and
                    // the result goes to oneKeyLogin. Code 1011 is passed over silently; any other
                    // code hides the loading state and shows the innerDesc from the result JSON.
                    if (code == 1000) {
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        OneKeyLoginManager.getInstance().removeAllListener();
                        oneKeyLogin(result);
                    } else if (code != 1011) {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        JSONObject jsonobject = new JSONObject(result);
                        String desc = jsonobject.optString("innerDesc");
                        com.hjq.toast.ToastUtils.show(desc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the access token, expiry and open id on the Tencent instance only when all three are
     * non-empty. A missing key throws inside the try and nothing is saved, which leaves the
     * session invalid for fetchQqUnionId.
     */
    private void saveQqToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a social login with the open id, the mode ("1" from QQ and "3" from Weibo here), the
     * device id and an MD5 check code of open id, salt and version. reType 0 opens BindActivity
     * with the open id and mode, reType 3 shows the server message and sets alias and tags, and
     * any other value saves the session only after the checkB test.
     */
    public void thirdPartyLogin(String openId, String mode) {
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openId);
        params.put("mode", mode);
        String userSb = AppUtils.getAndroidId(context);
        params.put("userSb", userSb);
        params.put("checkCode", AppUtils.md5Lower(openId + "CHECK_CODE_SALT_PLACEHOLDER" + AppUtils.getVersionName()));
        KProgressHUD progressHud = KProgressHUD.create(context);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在提交,请稍后...");
        progressHud.setCancellable(false);
        progressHud.setAnimationSpeed(2);
        progressHud.setDimAmount(0.5f);
        progressHud.show();

        ApiClient.getInstance().loginOther(params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                progressHud.dismiss();
                com.alibaba.fastjson.JSONObject dataObj = result.getJSONObject("data");
                // The user is read before the switch because reType 3 and the default case both
                // use its id.
                User user = result.getJSONObject("data").getObject("user", User.class);
                int reType = dataObj.getIntValue("reType");
                switch (reType) {
                    case 0:
                        Intent intent = new Intent(context, BindActivity.class);
                        intent.putExtra("openid", openId);
                        intent.putExtra("type", mode);
                        startActivity(intent);
                        break;
                    case 3:
                        com.hjq.toast.ToastUtils.show(dataObj.getString("mes"));
                        App.getInstance().setAlias(user.getUserId());
                        App.getInstance().updateCourseTags(user.getUserId(), true);
                        break;
                    default:
                        App.getInstance().setAlias(user.getUserId());
                        App.getInstance().updateCourseTags(user.getUserId(), true);
                        String checkB = dataObj.getString("checkB");
                        // The session is saved only when checkB equals the MD5 of user id, salt
                        // and version. Otherwise alias and tags are already set, but no user is
                        // stored and a failure toast is shown.
                        if (checkB != null && checkB.equals(AppUtils.md5Lower(user.getUserId() + "CHECK_BACK_SALT_PLACEHOLDER" + AppUtils.getVersionName()))) {
                            com.alibaba.fastjson.JSONObject userObj = dataObj.getJSONObject("user");
                            AppUtils.saveAppTpw(userObj.getString("appTPW"));
                            AppUtils.saveCurrentUser(user);

                            // 登录成功之后清除每日签到
                            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();

                            com.hjq.toast.ToastUtils.show("登录成功");
                            AppUtils.onLoginSuccess();
                        } else {
                            com.hjq.toast.ToastUtils.show("登录(数据请求失败)");
                        }
                        break;
                }
            }

            @Override
            public void onError(String errorMessage) {
                progressHud.dismiss();
                com.hjq.toast.ToastUtils.show(errorMessage);
            }
        });
    }
}
