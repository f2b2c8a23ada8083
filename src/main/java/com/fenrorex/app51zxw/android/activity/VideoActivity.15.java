package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONArray;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.customControls.VerticalSeekBar;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.fragment.NoteDetailFragment;
import com.fenrorex.app51zxw.android.fragment.NoteListFragment;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.callback.ProgressCallback;
import com.fenrorex.app51zxw.callback.TextCallback;
import com.fenrorex.app51zxw.config.AppPaths;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.data.api.LoginHelper;
import com.fenrorex.app51zxw.core.net.DataLoader;
import com.fenrorex.app51zxw.download.VideoCacheThread;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.OrientationHelper;
import com.hjq.toast.ToastUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity implements XListView.XListViewListener,
        CommentAdapter.OnCommentActionListener, TextCallback, ProgressCallback,
        WbAuthListener, ChatBottomView.ChatBottomListener, ITXVodPlayListener, OrientationHelper.ConnectivityListener {

    private LinearLayout controlBar = null;
    private SeekBar volumeBar = null;
    private TXCloudVideoView videoView = null;
    TXVodPlayer vodPlayer = null;
    private String itemId = null;
    private long fileLength = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SqliteStore dbHelper;
    private String lastUrl = "";
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private NoteListFragment noteFragment;
    private NoteDetailFragment listFragment;
    private Handler dataHandler;
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;

    private String courseId;
    private Tencent tencent;

    private ImageButton playButton;
    private ImageButton fullscreenButton2;
    private TextView moreLabel;
    private TextView timeText;
    private TextView chapterText;
    private TextView currentTimeText;
    private Button actionButton;
    private ImageButton fullscreenButton;

    protected TextView currentTimeView;
    protected TextView durationTextView;
    protected ImageView durationTipImage;

    protected Drawable durationProgressDrawable;

    protected ProgressBar cacheBar;
    protected Dialog alertDialog;

    protected Dialog loadingDialog;
    protected ProgressBar loadingBar;

    protected Drawable pauseIcon;

    private VerticalSeekBar volumeSeekBar;
    private TextView anchorText;

    boolean gestureActive;
    private LinearLayout controlBar3;
    private int maxVolume2;
    private int currentVolume2;
    private float brightnessStart;
    private View commentTab;
    private boolean isAutoPlayBlocked;
    private float lastTouchX2;
    private float deltaY;
    private float touchStartX;
    private File cacheFile;
    private VideoCacheThread downloadTask;
    private DataLoader dataLoader;
    private int currentCircuit;


    private void adjustByGesture(boolean decrease) {
        if (touchStartX > videoView.getWidth() * 2 / 3) {
            if (!decrease) {
                if (deltaY < 0) {
                    // 上滑增加
                    currentVolume2 = Math.min(maxVolume * maxVolume2, currentVolume2 + 1);
                }

            } else {

                currentVolume2 = Math.max(0, currentVolume2 - 1);

            }

            showVolumeDialog(touchStartX, currentVolume2);

            restoreVolume(1);


        } else if (touchStartX < videoView.getWidth() * 1 / 3) {

            if (decrease) {
                volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 2);
                adjustBrightness(volumeSeekBar.getProgress());
            } else {
                if (deltaY < 0) {
                    // 上滑增加
                    float diff2 = Math.abs(deltaY);
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 2);
                    adjustBrightness(volumeSeekBar.getProgress());
                }

            }


        }
    }

    private void saveCourseNote(PlayerConfigEntity sectionNote) {
        KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在保存,请稍后...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        if (!isFinishing()) {
            hud.show();
        }
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("NoteType", sectionNote.getEndIndex().toString());
        map.put("NoteContent", sectionNote.getHint());
        map.put("Nid", "" + sectionNote.getStartIndex());
        map.put("Cid", courseId);
        map.put("Articleid", itemId);
        float currentPosition = vodPlayer.getCurrentPlaybackTime();
        DecimalFormat df = new DecimalFormat("0.000");
        map.put("TimePoint", df.format(currentPosition));

        ApiClient.getInstance().postSigned("https://webapi.learning.example/CourseNote/AddCourseNote", map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();
                }
                ToastUtils.show("保存成功");
                reloadNotes();
                if (noteFragment != null) {
                    noteFragment.setItemId(itemId);
                    noteFragment.onRefresh();
                }

            }

            @Override
            public void onError(String error) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();

                }
                ToastUtils.show(error);
            }
        });
    }


    protected void showProgressDialog(float scrollDistance, String currentTimeStr, int position, String durationStr, int totalDuration) {
        gestureActive = true;
        if (alertDialog == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.video_progress_dialog, null);
            if (v.findViewById(R.id.duration_progressbar) instanceof ProgressBar) {
                cacheBar = (ProgressBar) v.findViewById(R.id.duration_progressbar);
                if (durationProgressDrawable != null) {
                    cacheBar.setProgressDrawable(durationProgressDrawable);
                }
            }
            if (v.findViewById(R.id.tv_current) instanceof TextView) {
                currentTimeView = (TextView) v.findViewById(R.id.tv_current);
            }
            if (v.findViewById(R.id.tv_duration) instanceof TextView) {
                durationTextView = (TextView) v.findViewById(R.id.tv_duration);
            }
            if (v.findViewById(R.id.duration_image_tip) instanceof ImageView) {
                durationTipImage = (ImageView) v.findViewById(R.id.duration_image_tip);
            }

            alertDialog = new Dialog(this, R.style.video_style_dialog_progress);
            alertDialog.setContentView(v);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            alertDialog.getWindow().setLayout(videoView.getWidth(), videoView.getHeight());
            WindowManager.LayoutParams localLayoutParams = alertDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.width = videoView.getWidth();
            localLayoutParams.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            localLayoutParams.x = location[0];
            localLayoutParams.y = 0;
            alertDialog.getWindow().setAttributes(localLayoutParams);

        }
        if (!alertDialog.isShowing()) {

            alertDialog.show();
        }
        if (currentTimeView != null)
            currentTimeView.setText(currentTimeStr);
        if (durationTextView != null)
            durationTextView.setText(" / " + durationStr);
        if (totalDuration > 0) {
            if (cacheBar != null)
                cacheBar.setProgress(position * 100 / totalDuration);
        }
        if (scrollDistance > 10) {
            if (durationTipImage != null)
                durationTipImage.setBackgroundResource(R.drawable.video_forward_icon);
        } else {
            if (durationTipImage != null)
                durationTipImage.setBackgroundResource(R.drawable.video_backward_icon);
        }
    }

    protected void showVolumeDialog(float touchX, int volumeValue) {

        if (loadingDialog == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.video_volume_dialog, null);
            if (v.findViewById(R.id.volume_progressbar) instanceof ProgressBar) {
                loadingBar = (ProgressBar) v.findViewById(R.id.volume_progressbar);
                loadingBar.setMax(maxVolume * maxVolume2);
                if (pauseIcon != null && loadingBar != null) {
                    loadingBar.setProgressDrawable(pauseIcon);
                }

            }

            loadingDialog = new Dialog(this, R.style.video_style_dialog_progress);
            loadingDialog.setContentView(v);
            loadingDialog.getWindow().addFlags(0);
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            lp.gravity = Gravity.TOP;
            lp.width = videoView.getWidth();
            lp.height = videoView.getHeight();
            int[] location = new int[2];
            videoView.getLocationOnScreen(location);
            lp.x = location[0];
            lp.y = 0;
            loadingDialog.getWindow().setAttributes(lp);

        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        if (loadingBar != null) {
            loadingBar.setProgress(volumeValue);
        }
    }

    public void loginByOneKey(Activity activity) {
        isAutoPlayBlocked = true;
        OneKeyLoginManager.getInstance()
                .openLoginAuth(true, new OpenLoginAuthListener() {
                    @Override
                    public void getOpenLoginAuthStatus(int code, String message) {

                        if (code != 1000) {
                            try {
                                Intent intent = new Intent(VideoActivity.this, LoginActivity.class);
                                intent.putExtra("isOneKey", true);
                                startActivity(intent);


                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAutoPlayBlocked = false;
                                    }
                                }, 5000);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new OneKeyLoginListener() {
                    @Override
                    public void getOneKeyLoginStatus(int code, String message) {

                        isAutoPlayBlocked = false;
                        try {

                            if (code == 1000) {

                                OneKeyLoginManager.getInstance().finishAuthActivity();
                                OneKeyLoginManager.getInstance().removeAllListener();
                                oneKeyLogin(message);

                            } else if (code != 1011) {

                                OneKeyLoginManager.getInstance().setLoadingVisibility(false);

                                String innerDesc = new JSONObject(message).optString("innerDesc");
                                ToastUtils.show(innerDesc);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void saveAccessToken(JSONObject values) {
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    public void loginByOpenId(String openId, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("openid", openId);
        map.put("mode", type);
        map.put("userSb", "");
        map.put("checkCode", AppUtils.md5Lower(openId + "YOUR_REQUEST_SALT" + AppUtils.getVersionName()));
        final String thirdId = openId;
        final String thirdType = type;
        KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在提交,请稍后...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        hud.show();
        ApiClient.getInstance().loginOther(map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject data) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();

                }
                com.alibaba.fastjson.JSONObject jo = data.getJSONObject("data");
                User user = data.getJSONObject("data").getObject("user", User.class);
                int type = jo.getIntValue("reType");
                if (type == 0) {

                    Intent intent = new Intent(VideoActivity.this, BindActivity.class);
                    intent.putExtra("openid", thirdId);
                    intent.putExtra("type", thirdType);
                    startActivity(intent);
                    return;
                } else if (type == 3) {
                    ToastUtils.show(jo.getString("mes"));
                    App.getInstance().setAlias(user.getUserId());
                    App.getInstance().updateCourseTags(user.getUserId(), true);
                    return;
                } else {

                    App.getInstance().setAlias(user.getUserId());
                    App.getInstance().updateCourseTags(user.getUserId(), true);
                }

                String checkB = jo.getString("checkB");

                if (checkB != null && !checkB.equals(AppUtils.md5Lower(user.getUserId() + "YOUR_RESPONSE_SALT" + AppUtils.getVersionName()))) {

                    ToastUtils.show(("登录(数据请求失败)"));
                    return;
                }

                AppUtils.saveAppTpw(jo.getJSONObject("user").getString("appTPW"));

                AppUtils.saveCurrentUser(user);
                // 重置签到状态
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("LastSignDay", "").apply();

                ToastUtils.show(("登录成功"));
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

            @Override
            public void onError(String error) {
                if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();

                }
                ToastUtils.show(error);
            }
        });
    }

    @Override
    public void onSendMessage(String cid, ArrayList<LocalMedia> arrayList) {


        int visibility = commentTab.getVisibility();
        if (visibility != 0) return;

        String videoId = itemId;
        if (videoId == null || videoId.equals("")) {
            ToastUtils.show("请选择播放的视频");
            return;
        }
        if (arrayList != null && arrayList.size() > 0) {
            KProgressHUD hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在发送...")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
            hud.show();
            com.alibaba.fastjson.JSONObject jsonBody = new com.alibaba.fastjson.JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (LocalMedia localMedia : arrayList) {
                com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
                jo.put("picName", localMedia.getFileName());
                jo.put("picPath",localMedia.getAvailablePath().startsWith("content")?localMedia.getRealPath():localMedia.getAvailablePath());
                jsonArray.add(jo);
            }
            jsonBody.put("pic", jsonArray);
            jsonBody.put("uid", AppUtils.getUserId());
            jsonBody.put("vid", itemId);
            ApiClient.getInstance().uploadImages("https://www.learning.example/newan/api/UploadFile/UpLoadImageFromRemarkNew", jsonBody, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject jsonObject) {
                    if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                        if (hud != null && hud.isShowing())
                            hud.dismiss();

                    }
                    if (!jsonObject.getBoolean("success")) {
                        ToastUtils.show(jsonObject.getString("msg"));

                        return;
                    }
                    com.alibaba.fastjson.JSONObject fileData = jsonObject.getJSONObject("fileData");
                    if (fileData != null) {
                        // 拼接上传后的文件名，逗号分隔
                        String simpleStr = "";
                        Iterator<String> iterator = fileData.keySet().iterator();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            simpleStr += next + ",";
                        }
                        while (simpleStr.endsWith(",")) {
                            simpleStr = simpleStr.substring(0, simpleStr.length() - 1);
                        }

                        sendRemark(cid, simpleStr);
                    }

                }

                @Override
                public void onError(String error) {

                    if (!VideoActivity.this.isFinishing() && !VideoActivity.this.isDestroyed()) {
                        if (hud != null && hud.isShowing())
                            hud.dismiss();

                    }
                    ToastUtils.show("图片上传失败" + error);
                }
            });

        } else {
            sendRemark(cid, "");
        }

    }

    private void shareItem(String itemId, String params, String name, String url) {
        List<NameValuePair> params_SectionNote = new ArrayList<>();
        params_SectionNote.add(new BasicNameValuePair("itemId", itemId));
        params_SectionNote.add(new BasicNameValuePair("lx", params));
        dataLoader.asyncPostFormSafe("https://appserv.learning.example/share.asp", params_SectionNote, new DataLoader.ResultCallback() {
            @Override
            public void onResult(String response) {
                shareVideo(response, name, url);

            }
        });
    }

    public void showNoteDetail(PlayerConfigEntity sectionNote) {

        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("courseId",
                sectionNote.getWidth().toString());
        bundle.putString("videoTitle", sectionNote.getText());
        bundle.putString("itemId", sectionNote.getTotal().toString());
        bundle.putString("noteId", sectionNote.getStartIndex().toString());
        bundle.putInt("timePoint", (int) (sectionNote.getRatio() * 1.0f));
        bundle.putString("timePointStr", sectionNote.getImage());
        bundle.putString("createTimeStr", sectionNote.getLabel());
        bundle.putString("general", sectionNote.getHint());
        bundle.putInt("noteType", sectionNote.getEndIndex());
        fragmentTransaction.hide(noteFragment);
        if (listFragment != null) {
            fragmentTransaction.remove(listFragment);
        }
        listFragment = null;
        listFragment = new NoteDetailFragment();
        listFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentTransaction;
        transaction.add(R.id.framelayout_note, listFragment);//将fragment加载如框架布局
        transaction.commit();//提交事务
        fragmentTransaction.show(listFragment);
    }


    @Override
    public void onSize(long size) {
        fileLength = size;
    }

    @Override
    public void onProgress(int progress) {
        prefsEditor.putInt("switchingCircuit", progress).commit();
        currentCircuit = progress - 1;
        if (currentCircuit < 0) currentCircuit = 0;

    }

    @Override
    public void onRange(int start, int end) {
        AppPaths.debugEnabled = true;
        int cirtY = prefs.getInt("switchingCircuit", 0);
        playChapter(start, end, cirtY);
    }

    @Override
    public void onCancelDownload() {

        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        dbHelper.close();
        if (downloadTask != null) {
            if (!downloadTask.isInterrupted()) {
                downloadTask.setRunning(true);
                downloadTask.interrupt();
            }
            downloadTask.closeStreams();
            downloadTask = null;
        }
        dataHandler.sendEmptyMessage(6);

    }
}
