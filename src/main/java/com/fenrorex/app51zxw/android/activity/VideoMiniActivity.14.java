package com.fenrorex.app51zxw.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSONArray;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.fragment.NoteDetailFragment;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.dialog.AddNoteDialog;
import com.fenrorex.app51zxw.common.http.HttpHelper;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.MusicService;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.entity.LocalMedia;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VideoMiniActivity extends AppCompatActivity implements XListView.XListViewListener, CommentAdapter.OnCommentActionListener, ProgressCallback, WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private SharedPreferences switchPrefs;

    private View centerPanel;

    private SharedPreferences.Editor prefsEditor;

    private String courseId;

    // 下载用到的
    private File cacheFile;

    private VideoCacheThread downloadThread;

    private FragmentTransaction fragmentTransaction;

    private ProgressDialog loadingDialog;

    private FragmentManager fragmentManager;

    private Tencent tencentApi;

    private ImageButton playButton;

    private HttpHelper danmakuHelper;

    private ImageButton pauseButton;

    private NoteDetailFragment noteDetailFragment;

    private ImageButton nextButton;

    private NoteListFragment noteFragment;

    private Button actionButton;

    private LinearLayout bottomBar;

    private TextView currentTimeText;

    private LinearLayout controlBar;

    private TextView durationText;

    private RelativeLayout playerLayout;

    private TextView titleText;

    private boolean oneKeyLoginPending;

    private MusicService.MusicBinder musicBinder;

    protected Dialog seekOverlayDialog;

    protected ProgressBar bufferBar;

    protected Drawable iconDrawable;

    private int currentPage;

    protected TextView seekCurrentText;

    private boolean isPlaying;

    protected TextView seekDurationText;

    protected ImageView logoImage;

    protected Dialog volumeDialog;

    protected ProgressBar uploadBar;

    private SqliteStore dbHelper;

    protected Drawable errorDrawable;

    String currentUrl = "";

    private LinearLayout controlLayout;

    private SeekBar progressSeekBar;

    int currentVolume;

    private TXCloudVideoView videoView;
    TXVodPlayer vodPlayer;

    private String itemId;

    private double duration;

    private long fileLength;

    private PointF touchPoint;
    @SuppressLint("NewApi")
    View.OnClickListener clickListener;

    private Handler exitHandler;

    private int currentVolumeStep;

    protected boolean isSeekingActive;

    private boolean isAddingNote;

    private Handler noteHandler;

    private int selectedLineIndex;

    private void shareItem(String itemId, String lx, String title, String doc) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("itemId", itemId));
        postParams.add(new BasicNameValuePair("lx", lx));
        danmakuHelper.asyncPostFormSafe("https://appserv.courseapp.example/share.asp", postParams, new HttpHelper.StringCallback() {

            @Override
            public void onResult(String result) {
                shareCourse(result, title, doc);
            }
        });
    }

    // 拖动进度时显示的浮层
    protected void showSeekOverlay(float distance, String currentTime, int progress, String totalTime, int max) {
        isSeekingActive = true;
        if (seekOverlayDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(VideoMiniActivity.this);
            View view = inflater.inflate(R.layout.video_progress_dialog, null);
            if (view.findViewById(R.id.duration_progressbar) instanceof ProgressBar) {
                bufferBar = ((ProgressBar) view.findViewById(R.id.duration_progressbar));
                if (iconDrawable != null) {
                    bufferBar.setProgressDrawable(iconDrawable);
                }
            }
            if (view.findViewById(R.id.tv_current) instanceof TextView) {
                seekCurrentText = ((TextView) view.findViewById(R.id.tv_current));
            }
            if (view.findViewById(R.id.tv_duration) instanceof TextView) {
                seekDurationText = ((TextView) view.findViewById(R.id.tv_duration));
            }
            if (view.findViewById(R.id.duration_image_tip) instanceof ImageView) {
                logoImage = ((ImageView) view.findViewById(R.id.duration_image_tip));
            }
            seekOverlayDialog = new Dialog(VideoMiniActivity.this, R.style.video_style_dialog_progress);
            seekOverlayDialog.setContentView(view);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekOverlayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            seekOverlayDialog.getWindow().setLayout(videoView.getWidth(), videoView.getHeight());
            WindowManager.LayoutParams params = seekOverlayDialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            params.width = videoView.getWidth();
            params.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            params.x = location[0];
            params.y = 0;

            seekOverlayDialog.getWindow().setAttributes(params);
        }
        if (!seekOverlayDialog.isShowing()) {
            seekOverlayDialog.show();
        }
        if (seekCurrentText != null) {
            seekCurrentText.setText(currentTime);
        }
        if (seekDurationText != null) {
            seekDurationText.setText(" / " + totalTime);
        }
        if (max > 0 && bufferBar != null) {
            bufferBar.setProgress(progress * 100 / max);
        }
        if (distance > 10) {
            if (logoImage != null)
                logoImage.setBackgroundResource(R.drawable.video_forward_icon);
        } else {
            if (logoImage != null)
                logoImage.setBackgroundResource(R.drawable.video_backward_icon);
        }
    }


    private void saveCourseNote(PlayerConfigEntity essenceItem) {
        final KProgressHUD loadingDialog = KProgressHUD.create(this);
        loadingDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        loadingDialog.setLabel("正在保存,请稍后...");
        loadingDialog.setCancellable(false);
        loadingDialog.setAnimationSpeed(2);
        loadingDialog.setDimAmount(0.5f);
        if (!isFinishing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("NoteType", essenceItem.getNoteType().toString());
        params.put("NoteContent", essenceItem.getNoteContent());
        params.put("Nid", "" + essenceItem.getNoteId());
        params.put("Cid", courseId);
        params.put("Articleid", itemId);
        float currentPos = vodPlayer.getCurrentPlaybackTime();
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        params.put("TimePoint", decimalFormat.format(currentPos));
        ApiClient.getInstance().postSigned("https://webapi.courseapp.example/CourseNote/AddCourseNote", params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                loadingDialog.dismiss();
                com.hjq.toast.ToastUtils.show("保存成功");
                VideoMiniActivity.this.reloadCourseNotes();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }
            }

            @Override
            public void onError(String ex) {
                loadingDialog.dismiss();
                com.hjq.toast.ToastUtils.show(ex);
            }
        });
    }

    // 调节音量时显示的浮层
    protected void showVolumeOverlay(float distance, int progress) {
        if (volumeDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(VideoMiniActivity.this);
            View view = inflater.inflate(R.layout.video_volume_dialog, null);
            if (view.findViewById(R.id.volume_progressbar) instanceof ProgressBar) {
                uploadBar = ((ProgressBar) view.findViewById(R.id.volume_progressbar));
                uploadBar.setMax(currentPage * currentVolumeStep);
                if (errorDrawable != null && uploadBar != null) {
                    uploadBar.setProgressDrawable(errorDrawable);
                }
            }
            volumeDialog = new Dialog(VideoMiniActivity.this, R.style.video_style_dialog_progress);
            volumeDialog.setContentView(view);
            volumeDialog.getWindow().addFlags(0);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = volumeDialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP;
            params.width = videoView.getWidth();
            params.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            params.x = location[0];
            params.y = 0;
            volumeDialog.getWindow().setAttributes(params);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        if (uploadBar != null)
            uploadBar.setProgress(progress);
    }

    public void startOneKeyLogin(Activity activity) {
        oneKeyLoginPending = true;
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {

            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                if (code != 1000) {
                    try {
                        Intent intent = new Intent(VideoMiniActivity.this, LoginActivity.class);
                        intent.putExtra("isOneKey", true);
                        startActivity(intent);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                oneKeyLoginPending = false;
                            }
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new OneKeyLoginListener() {

            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                oneKeyLoginPending = false;
                try {
                    if (code == 1000) {
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        OneKeyLoginManager.getInstance().removeAllListener();
                        oneKeyLogin(result);
                    } else if (code != 1011) {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        JSONObject jsonObject = new JSONObject(result);
                        com.hjq.toast.ToastUtils.show(jsonObject.optString("innerDesc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void storeQqToken(JSONObject params) {
        try {
            String access_token = params.getString("access_token");
            String expires_in = params.getString("expires_in");
            String openId = params.getString("openid");
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                    && !TextUtils.isEmpty(openId)) {
                tencentApi.setAccessToken(access_token, expires_in);
                tencentApi.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    public void submitLoginRequest(String openId, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("mode", type);
        params.put("userSb", "");
        params.put("checkCode",
                AppUtils.md5Lower(openId + "SALT_PLACEHOLDER_1" + AppUtils.getVersionName()));
        final KProgressHUD loadingDialog = KProgressHUD.create(this);
        loadingDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        loadingDialog.setLabel("正在提交,请稍后...");
        loadingDialog.setCancellable(false);
        loadingDialog.setAnimationSpeed(2);
        loadingDialog.setDimAmount(0.5f);
        loadingDialog.show();
        final String finalopenId = openId;
        ApiClient.getInstance().loginOther(params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                loadingDialog.dismiss();
                com.alibaba.fastjson.JSONObject jsonObject = result.getJSONObject("data");
                User currentUser = result.getJSONObject("data").getObject("user", User.class);
                int reType = jsonObject.getIntValue("reType");
                if (reType == 0) {
                    Intent intent = new Intent(VideoMiniActivity.this, BindActivity.class);
                    intent.putExtra("openid", finalopenId);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else if (reType == 3) {
                    com.hjq.toast.ToastUtils.show(jsonObject.getString("mes"));
                    App.getInstance().setAlias(currentUser.getUserId());
                    App.getInstance().updateCourseTags(currentUser.getUserId(), true);
                } else {
                    App.getInstance().setAlias(currentUser.getUserId());
                    App.getInstance().updateCourseTags(currentUser.getUserId(), true);
                    String md5Str = jsonObject.getString("checkB");
                    if (md5Str != null) {
                        String targetStr = AppUtils.md5Lower(currentUser.getUserId() + "SALT_PLACEHOLDER_2" + AppUtils.getVersionName());
                        if (!md5Str.equals(targetStr)) {
                            com.hjq.toast.ToastUtils.show("登录(数据请求失败)");
                            return;
                        }
                    }
                    com.alibaba.fastjson.JSONObject expertJson = jsonObject.getJSONObject("user");
                    AppUtils.saveAppTpw(expertJson.getString("appTPW"));
                    AppUtils.saveCurrentUser(currentUser);
                    PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();
                    com.hjq.toast.ToastUtils.show("登录成功");
                    LoginHelper.LoginCallback sharedConfig = AppUtils.sharedConfig;
                    if (sharedConfig != null) {
                        sharedConfig.onLoginResult(true);
                        AppUtils.sharedConfig = null;
                    }
                    if (noteFragment != null) {
                        noteFragment.refreshLoginState();
                        noteFragment.loadNotes(courseId, itemId);
                    } else {
                        showNoteFragment();
                    }
                    AppUtils.requestExpertInfo();
                }
            }

            @Override
            public void onError(String ex) {
                loadingDialog.dismiss();
                com.hjq.toast.ToastUtils.show(ex);
            }
        });
    }

    public class PageListAdapter extends PagerAdapter {

        private List<View> pageViews;

        public PageListAdapter(List<View> list) {
            this.pageViews = list;
        }

        @Override
        public int getCount() {
            return this.pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    @Override
    public void onSendMessage(String content, ArrayList<LocalMedia> selectList) {
        if (centerPanel.getVisibility() != View.VISIBLE) {
            return;
        }
        if (itemId != null && !itemId.equals("")) {
            if (selectList == null || selectList.size() <= 0) {
                submitComment(content, "");
                return;
            }
            final KProgressHUD loadingDialog = KProgressHUD.create(VideoMiniActivity.this);
            loadingDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            loadingDialog.setLabel("正在发送...");
            loadingDialog.setCancellable(false);
            loadingDialog.setAnimationSpeed(2);
            loadingDialog.setDimAmount(0.5f);
            loadingDialog.show();
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            JSONArray array = new JSONArray();
            for (LocalMedia localMedia : selectList) {
                com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
                temp.put("picName", localMedia.getFileName());
                if (localMedia.getAvailablePath().startsWith("content")) {
                    temp.put("picPath", localMedia.getRealPath());
                } else {
                    temp.put("picPath", localMedia.getAvailablePath());
                }
                array.add(temp);
            }
            object.put("pic", array);
            object.put("uid", AppUtils.getUserId());
            object.put("vid", itemId);
            final String finalmess = content;
            ApiClient.getInstance().uploadImages("https://www.courseapp.example/newan/api/UploadFile/UpLoadImageFromRemarkNew", object, new ApiClient.ResultCallback() {

                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                    if (!VideoMiniActivity.this.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    com.alibaba.fastjson.JSONObject jsonObject = data.getJSONObject("fileData");
                    String photos = "";
                    for (String key : jsonObject.keySet()) {
                        photos += key + ",";
                    }
                    while (photos.endsWith(",")) {
                        photos = photos.substring(0, photos.length() - 1);
                    }
                    submitComment(finalmess, photos);
                }

                @Override
                public void onError(String ex) {
                    if (!VideoMiniActivity.this.isFinishing()) {
                        loadingDialog.dismiss();
                        com.hjq.toast.ToastUtils.show("图片上传失败" + ex);
                    }
                }
            });
            return;
        }
        com.hjq.toast.ToastUtils.show("请选择播放的视频");
    }

    private void showNoteDetail(Integer noteId) {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Nid", "" + noteId);
        ApiClient.getInstance().postSigned("https://webapi.courseapp.example/CourseNote/QueryCourseNotesSingle", params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                com.alibaba.fastjson.JSONObject jsonObject = result.getJSONObject("note");
                isAddingNote = false;
                AddNoteDialog dialog = new AddNoteDialog(VideoMiniActivity.this, jsonObject.getString("NoteContent"), jsonObject.getIntValue("NoteType"));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setHandler(noteHandler);
                PlayerConfigEntity entity = new PlayerConfigEntity();
                entity.setCourseId(jsonObject.getIntValue("Cid"));
                entity.setNoteId(jsonObject.getIntValue("Id"));
                entity.setArticleId(jsonObject.getIntValue("Articleid"));
                entity.setNoteType(jsonObject.getIntValue("NoteType"));
                entity.setTimePoint((float) jsonObject.getDoubleValue("TimePoint"));
                entity.setNoteContent(jsonObject.getString("NoteContent"));
                entity.setVideoName(jsonObject.getString("VideoName"));
                entity.setCreateTimeStr(jsonObject.getString("CreateTimeStr"));
                dialog.setNoteEntity(entity);
                dialog.show();
            }

            @Override
            public void onError(String ex) {
                com.hjq.toast.ToastUtils.show(ex);
            }
        });
    }

    public void openNoteFragment(PlayerConfigEntity essenceItem) {
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", essenceItem.getCourseId().toString());
        bundle.putString("videoTitle", essenceItem.getVideoName());
        bundle.putString("itemId", essenceItem.getArticleId().toString());
        bundle.putString("noteId", essenceItem.getNoteId().toString());
        bundle.putInt("timePoint", (int) (essenceItem.getTimePoint() * 1));
        bundle.putString("timePointStr", essenceItem.getTimePointStr());
        bundle.putString("createTimeStr", essenceItem.getCreateTimeStr());
        bundle.putString("general", essenceItem.getNoteContent());
        bundle.putInt("noteType", essenceItem.getNoteType());
        fragmentTransaction.hide(noteFragment);
        if (noteDetailFragment != null) {
            fragmentTransaction.remove(noteDetailFragment);
        }
        noteDetailFragment = null;
        noteDetailFragment = new NoteDetailFragment();
        noteDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentTransaction;
        transaction.add(R.id.framelayout_note, noteDetailFragment);
        transaction.commit();
        fragmentTransaction.show(noteDetailFragment);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCommentClick(CategoryEntity comment) {
    }

    private void resetCircuitIndex(int size) {
    }

    @Override
    public void onSize(long size) {
        fileLength = size;
    }

    @Override
    public void onProgress(int progress) {
        this.prefsEditor.putInt("switchingCircuit", progress).commit();
        this.selectedLineIndex = progress - 1;
        if (this.selectedLineIndex < 0) {
            this.selectedLineIndex = 0;
        }
    }

    @Override
    public void onRange(int currentPos, int totalPos) {
        AppPaths.debugEnabled = true;
        this.playVideo(currentPos, this.switchPrefs.getInt("switchingCircuit", 0));
    }

    @Override
    public void onDownloadCancel() {
        if (cacheFile.exists()) {
            // 取消下载时删除未完成的缓存文件
            cacheFile.delete();
        }
        dbHelper.close();
        // 停止下载线程
        if (downloadThread != null) {
            if (!downloadThread.isInterrupted()) {
                downloadThread.setRunning(true);
                downloadThread.interrupt();
            }
            downloadThread.closeStreams();
            downloadThread = null;
        }
        exitHandler.sendEmptyMessage(6);
    }
}
