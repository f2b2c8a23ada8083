/*
 * Runs the points-and-missions screen: a seven-day sign-in strip with streak and medal markers,
 * one reward button per mission, a monthly sign-in calendar dialog, and a QR share flow for the
 * follow mission. onCreate fills the strip's dates, then starts four independent server requests
 * whose callbacks update the views. A claim goes through addUserPoints. Missions that send the
 * user to another screen first set a pending flag, and onResume submits the claim on return. A
 * successful claim reloads points, the month's sign-ins and the mission states.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.dialog.FocusMissionDialog;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One activity holds all mission state in fields that the click handler, onResume and the network
 * callbacks read and write.
 */
public class MissionActivity extends BaseActivity {

    /**
     * Created only after a QR link arrives in showQrDialog; the handler and the permission
     * callback read its bitmap and assume it exists by then.
     */
    private FocusMissionDialog qrDialog;
    /**
     * Seven strip slots; slot i stands for today plus i days, so slot 0 is today.
     */
    private int[] signIconIds;         //签到图标组件
    private int[] signTextIds;         //日期显示组件

    @BindView(R.id.ll_top)
    RelativeLayout llTop;
    @BindView(R.id.tv_sign_day)
    TextView tvSignDay;
    @BindView(R.id.tv_sign_up)
    TextView tvSignUp;
    @BindView(R.id.tv_reward_notify)
    TextView tvRewardNotify;
    @BindView(R.id.tv_reward_focus)
    TextView tvRewardFocus;
    @BindView(R.id.tv_reward_mail)
    TextView tvRewardMail;
    @BindView(R.id.tv_reward_phone)
    TextView tvRewardPhone;
    @BindView(R.id.ll_reward_mail)
    LinearLayout llRewardMail;
    @BindView(R.id.ll_reward_phone)
    LinearLayout llRewardPhone;
    @BindView(R.id.tv_point)
    TextView tvUserPoint;

    /**
     * Sign-in records for currentMonth. loadSignInByMonth replaces the whole reference, and the
     * adapter reads this field on every call, so it always shows the latest array.
     */
    private JSONArray studyRecords = new JSONArray();
    /**
     * Month shown in the record dialog; its arrows move it one month at a time, and loadUserPoints
     * reloads sign-ins for it.
     */
    private Date currentMonth = new Date();

    /**
     * True while the follow-mission QR is being fetched or loaded; while set, taps on the follow
     * reward are ignored.
     */
    private boolean qrLoading;
    /**
     * Set before opening notification settings so that onResume submits the type-5 claim when the
     * user returns.
     */
    private boolean notifyPending;
    /**
     * Set once the QR image has been handed to WeChat. onResume then submits type 4 on every
     * resume until an addUserPoints callback clears it.
     */
    private boolean shareSent;
    /**
     * Set before opening the mail-binding screen; onResume submits type 3 on return and clears it.
     */
    private boolean mailPending;
    /**
     * Same as mailPending, for phone binding and type 2.
     */
    private boolean phonePending;

    /**
     * A single adapter instance, reused by every record dialog and refreshed by loadSignInByMonth.
     */
    private SignInAdapter signInAdapter = new SignInAdapter();

    /**
     * Runs on the main thread; it gets message 1 from the dialog through setHandler and treats it
     * as the request to share the QR bitmap.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Code 1 is the only one handled; a null bitmap means the Glide load never completed.
            if (msg.what == 1) {
                if (qrDialog.getQrBitmap() == null) {
                    ToastUtils.show("加载图片失败，请重试");
                } else {
                    if (!AppUtils.isWeixinInstalled(MissionActivity.this)) {
                        ToastUtils.show("请安装微信");
                    } else {
                        IWXAPI api = null;
                        try {
                            // The SDK sends the image as a chat message (WXSceneSession); sendReq
                            // only hands it over, so success here sets shareSent and the claim
                            // waits for onResume.
                            api = WXAPIFactory.createWXAPI(MissionActivity.this, "YOUR_WECHAT_APP_ID");
                            WXImageObject imageObject = new WXImageObject(qrDialog.getQrBitmap());
                            WXMediaMessage msgtemp = new WXMediaMessage();
                            msgtemp.mediaObject = imageObject;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();

                            // The current millisecond time gives each request a distinct
                            // transaction string.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msgtemp;
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            api.sendReq(req);
                            shareSent = true;
                            AppUtils.reportAppShare();
                        } catch (Exception e) {
                            // Any failure while sharing falls back to the system chooser in
                            // onRequestPermissionsResult (request code 17), asking for storage
                            // permission first when it is not yet granted.
                            if (ContextCompat.checkSelfPermission(MissionActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                //申请WRITE_EXTERNAL_STORAGE权限
                                ActivityCompat.requestPermissions(MissionActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
                            } else {
                                // With the permission already held, the grant callback is called
                                // directly, so both paths reach the same chooser code.
                                onRequestPermissionsResult(17, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
                            }
                        }
                    }
                }
            }
            // Returning false marks the message as not consumed.
            return false;
        }
    });

    /**
     * Shows one cell per record of studyRecords in the record dialog's five-column grid.
     */
    private class SignInAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return studyRecords.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the item's own root layout params are not applied.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_sign, null, false);
            return new SignInViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            SignInViewHolder viewHolder = (SignInViewHolder) holder;
            JSONObject item = (JSONObject) studyRecords.get(i);

            // Reads the day from index 8 onward; for a value shaped like yyyy-MM-dd that is the
            // two-digit day, for example "07", which parseInt turns into "7". Shorter values leave
            // the cell blank.
            if (item.getString("SigninTime").length() > 8) {
                Integer day = Integer.parseInt(item.getString("SigninTime").substring(8));
                String dayNo = day + "";
                viewHolder.dateText.setText(dayNo);
            }
            else
                viewHolder.dateText.setText("");

            // A non-empty Cid marks a signed-in day, drawn filled with white text. Otherwise the
            // background is cleared with resource 0 and the text is dark, so recycled cells do not
            // keep the filled style.
            if (item.getString("Cid").length() > 0) {
                viewHolder.dateText.setBackgroundResource(R.drawable.shape_corner2);
                viewHolder.dateText.setTextColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.dateText.setTextColor(Color.parseColor("#1f2428"));
                viewHolder.dateText.setBackgroundResource(0);
            }
        }

        private class SignInViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            public SignInViewHolder(View itemView) {
                super(itemView);
                dateText = itemView.findViewById(R.id.tv_date);
            }
        }
    }

    /**
     * Fetches the QR link for the current user, then loads the image with Glide and shows the
     * dialog only once the bitmap is ready. The spinner can be cancelled and is dismissed on both
     * success and error.
     */
    private void showQrDialog() {
        KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setCancellable(true);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5F);
        hud.show();
        ApiClient.getInstance().getJson("https://m.learning.example/WxMpFuns/CreateMissionQR?uid=" + AppUtils.getUserId(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                hud.dismiss();
                String imageUrl = json.getString("QRlink");
                // Each call builds a new dialog and overwrites qrDialog, so the handler and the
                // share paths always use the latest bitmap.
                qrDialog = new FocusMissionDialog(MissionActivity.this);
                qrDialog.setCanceledOnTouchOutside(true);
                qrDialog.setHandler(handler);
                // show() followed at once by hide() creates the dialog's window while keeping it
                // invisible until the bitmap arrives.
                qrDialog.show();
                qrDialog.hide();

                RequestBuilder<Bitmap> requestBuilder = Glide.with(MissionActivity.this).asBitmap();

                requestBuilder.load(imageUrl);  //加载的url
                requestBuilder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        qrDialog.getQrCodeView().setImageBitmap(resource);
                        int screenW = getResources().getDisplayMetrics().widthPixels;
                        // The QR view is a square about 3.5 times narrower than the screen, e.g.
                        // 1080 px wide gives (int)(1080 / 3.5) = 308 px.
                        int size = (int) (screenW / 3.5);

                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(size, size);
                        qrDialog.getQrCodeView().setLayoutParams(linearParams);

                        qrDialog.setQrBitmap(resource);
                        qrDialog.show();
                        // Only a finished image load clears qrLoading, so further follow taps are
                        // blocked until then.
                        qrLoading = false;
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) { }
                });
            }

            @Override
            public void onError(String msg) {
                hud.dismiss();
                qrLoading = false;
            }
        });
    }

    /**
     * Offsets llTop by the status bar height, then hides the mail and phone reward rows for
     * addresses the user has already bound.
     */
    private void refreshBindRows() {
        ViewGroup.MarginLayoutParams linearParams2 = (ViewGroup.MarginLayoutParams) llTop.getLayoutParams();
        linearParams2.setMargins(0, getStatusBarHeight(), 0, 0);// 设置顶部间距
        llTop.setLayoutParams(linearParams2);

        // With no user, only the offset is applied and every row stays visible.
        if (AppUtils.getCurrentUser() == null) {
            ToastUtils.show("请重新登陆");
            return;
        }

        if (AppUtils.getCurrentUser().getUserEmail() != null && AppUtils.getCurrentUser().getUserEmail().length() > 0) {
            llRewardMail.setVisibility(View.GONE);
        }

        if (AppUtils.getCurrentUser().getUserPhone() != null && AppUtils.getCurrentUser().getUserPhone().length() > 0) {
            llRewardPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Asks which missions are complete and turns each matching reward button into a grey, disabled
     * "claimed" button. Missions not marked complete keep their layout state.
     */
    private void refreshMissionStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.learning.example/MemberPoint/QueryUserMission", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The raw double cast lets the JSON array be iterated as JSONObjects; any element
                // that is not one throws a ClassCastException.
                for (JSONObject task: (Iterable<JSONObject>) (Iterable) json.getJSONArray("MissionList")) {
                    if (task.getString("Mission").equals("开启通知提醒") && task.getBoolean("IsComplete")) {
                        tvRewardNotify.setBackgroundResource(R.drawable.shape_corner_round_gray);
                        tvRewardNotify.setText("已领取");
                        tvRewardNotify.setEnabled(false);
                    }

                    if (task.getString("Mission").equals("微信公众号关注") && task.getBoolean("IsComplete")) {
                        tvRewardFocus.setBackgroundResource(R.drawable.shape_corner_round_gray);
                        tvRewardFocus.setText("已领取");
                        tvRewardFocus.setEnabled(false);
                    }

                    // Completed mail and phone missions make their rows visible again after
                    // refreshBindRows may have hidden them, so the claimed state is shown.
                    if (task.getString("Mission").equals("邮箱绑定") && task.getBoolean("IsComplete")) {
                        tvRewardMail.setBackgroundResource(R.drawable.shape_corner_round_gray);
                        tvRewardMail.setText("已领取");
                        tvRewardMail.setEnabled(false);
                        llRewardMail.setVisibility(View.VISIBLE);
                    }

                    if (task.getString("Mission").equals("手机绑定") && task.getBoolean("IsComplete")) {
                        tvRewardPhone.setBackgroundResource(R.drawable.shape_corner_round_gray);
                        tvRewardPhone.setText("已领取");
                        tvRewardPhone.setEnabled(false);
                        llRewardPhone.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Loads the continuous sign-in streak, writes it into tvSignDay, disables the sign-up button
     * if today is done, and puts a medal icon on the strip slot where the next medal falls.
     */
    private void refreshSignInStatus() {
            KProgressHUD hud = KProgressHUD.create(this);
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setLabel("正在加载...");
            hud.setCancellable(true);
            hud.setAnimationSpeed(2);
            hud.setDimAmount(0.5F);
            hud.show();
            Map<String, String> params = new HashMap<>();
            params.put("Uid", AppUtils.getUserId());
            params.put("Tag", "CONTINUOUS_SIGN_IN");
            ApiClient.getInstance().postSigned("https://webapi.learning.example/MedalMission/GetUserMedalInfoByTag", params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    hud.dismiss();

                    JSONObject info = response.getJSONObject("info");
                    String lastContinuousSigninDate = info.getString("lastContinuousSigninDate");

                    Date currentDate = new Date();
                    // One day is 24*60*60*1000 = 86,400,000 ms, counted back from now.
                    Date yesterday = new Date(currentDate.getTime() - 24 * 60 * 60 * 1000);

                    String oYesterday = (new SimpleDateFormat("yyyy-MM-dd").format(yesterday));
                    // getIntValue gives 0 when the field is missing.
                    Integer lastContinuousSignin = info.getIntValue("lastContinuousSignin");

                    // 昨天和今天都未打卡，连续天数清零
                    if (!(lastContinuousSigninDate.equals(oYesterday)) && !(lastContinuousSigninDate.equals(AppUtils.getTodayDate())))
                        lastContinuousSignin = 0;

                    String signCount = String.valueOf(lastContinuousSignin);
                    SpannableString spanStr = new SpannableString("已连续打卡 " + lastContinuousSignin + " 天");
                    RelativeSizeSpan span = new RelativeSizeSpan(1.5f);

                    // The prefix text before the number is six characters, so the 1.5x span covers
                    // exactly the count digits; a streak of 12 gives the span 6..8.
                    spanStr.setSpan(span, 6, 6 + signCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSignDay.setText(spanStr);

                    // When today is already signed, slot 0 gets the check icon and the count drops
                    // by one, so that slot 0 stands for today's completed day in the medal maths
                    // below.
                    if (lastContinuousSigninDate.equals(AppUtils.getTodayDate())) {
                        tvSignUp.setEnabled(false);
                        tvSignUp.setBackgroundResource(R.drawable.shape_corner_round_gray_10);
                        ImageView dayCompleted = (ImageView) findViewById(signIconIds[0]);
                        dayCompleted.setImageResource(R.drawable.nike);
                        lastContinuousSignin -= 1;
                    }

                    // 在将要获得勋章的那一天显示勋章图标
                    if (lastContinuousSignin < 7) {
                        // The medal days are 7, 14, 30, 60 and 120. The slot is the days left
                        // after today, e.g. an unsigned streak of 3 gives slot 6 - 3 = 3, which is
                        // day 7 if the user signs in daily; a streak of 10 gives slot 13 - 10 = 3.
                        ImageView dayCompleted = (ImageView) findViewById(signIconIds[6 - lastContinuousSignin]);
                        dayCompleted.setImageResource(R.drawable.medal_mission);
                        dayCompleted.setVisibility(View.VISIBLE);
                    }
                    if (lastContinuousSignin > 6 && lastContinuousSignin < 14) {
                        ImageView dayCompleted = (ImageView) findViewById(signIconIds[13 - lastContinuousSignin]);
                        dayCompleted.setImageResource(R.drawable.medal_mission);
                        dayCompleted.setVisibility(View.VISIBLE);
                    }
                    // Streaks 23 to 29 aim at day 30, e.g. 25 gives slot 29 - 25 = 4. The 60 and
                    // 120 blocks below follow the same pattern.
                    if (lastContinuousSignin > 22 && lastContinuousSignin < 30) {
                        ImageView dayCompleted = (ImageView) findViewById(signIconIds[29 - lastContinuousSignin]);
                        dayCompleted.setImageResource(R.drawable.medal_mission);
                        dayCompleted.setVisibility(View.VISIBLE);
                    }
                    if (lastContinuousSignin > 52 && lastContinuousSignin < 60) {
                        ImageView dayCompleted = (ImageView) findViewById(signIconIds[59 - lastContinuousSignin]);
                        dayCompleted.setImageResource(R.drawable.medal_mission);
                        dayCompleted.setVisibility(View.VISIBLE);
                    }
                    if (lastContinuousSignin > 112 && lastContinuousSignin < 120) {
                        ImageView dayCompleted = (ImageView) findViewById(signIconIds[119 - lastContinuousSignin]);
                        dayCompleted.setImageResource(R.drawable.medal_mission);
                        dayCompleted.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(String msg) {
                    ToastUtils.show(msg);
                    hud.dismiss();
                }
            });
    }

    /**
     * Shows the user's point total and, as a second request, reloads the sign-in records for
     * currentMonth, so any points refresh also refreshes the calendar data.
     */
    private void loadUserPoints() {

        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.learning.example/Account/GetUserInfo", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                tvUserPoint.setText(json.getJSONObject("user").getString("Points") + "积分");
            }
            @Override
            public void onError(String msg) { }
        });

        // Runs right after the points request is sent, without waiting for its reply.
        loadSignInByMonth(currentMonth);
    }

    /**
     * Views are bound before the slot-ID arrays and the refresh calls that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        ButterKnife.bind(this);
        // Registers the activity with App so that back and return can close it through
        // finishActivity.
        App.getInstance().pushActivity(this);

        signIconIds = new int[]{
                R.id.iv_sign0,
                R.id.iv_sign1,
                R.id.iv_sign2,
                R.id.iv_sign3,
                R.id.iv_sign4,
                R.id.iv_sign5,
                R.id.iv_sign6,
        };
        signTextIds = new int[]{
                R.id.tv_sign0,
                R.id.tv_sign1,
                R.id.tv_sign2,
                R.id.tv_sign3,
                R.id.tv_sign4,
                R.id.tv_sign5,
                R.id.tv_sign6};

        // i * 24*60*60*1000 stays within int: at most 6 * 86,400,000 = 518,400,000 ms.
        Date currentDate = new Date();
        for (int i = 0; i < 7; i++) {
            Date newDate =  new Date(currentDate.getTime() + (i * 24 * 60 * 60 * 1000));

            String date = (new SimpleDateFormat("MM.dd")).format(newDate);
            // Only slots 2 to 6 get an MM.dd label; slots 0 and 1 keep the text from the layout.
            if (i > 1) {
                TextView dateItem = (TextView) findViewById(signTextIds[i]);
                dateItem.setText(date);
            }
        }

        // Four independent requests start here, and their callbacks can finish in any order.
        refreshBindRows();
        loadUserPoints();
        refreshSignInStatus();
        refreshMissionStatus();
    }

    /**
     * The back key goes to App.finishActivity and still passes through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            App.getInstance().finishActivity(this);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request code 17 is the share fallback. It saves the QR bitmap into MediaStore and offers it
     * to any app through the system chooser.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which a cancelled request can give, does nothing.
        if (requestCode == 17 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");

                Bitmap image = qrDialog.getQrBitmap();
                // insertImage returns null when saving fails, which is reported as a load failure.
                String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), image, null, null);
                if (imageUri == null) {
                    ToastUtils.show("加载图片失败，请重试");
                    return;
                }
                Uri uri = Uri.parse(imageUri);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the chosen app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intent, "分享"));

                AppUtils.reportAppShare();

            }
        }
    }

    /**
     * All button taps for the screen go through this one switch.
     */
    @OnClick({R.id.iv_poster,
            R.id.tv_to_mall, R.id.tv_check_medal, R.id.ibn_category_return, R.id.tv_sign_up, R.id.tv_reward_notify, R.id.tv_reward_focus, R.id.tv_reward_mail, R.id.tv_reward_phone, R.id.tv_sign_record})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_poster:
                startActivity(new Intent(MissionActivity.this, SpreadPointActivity.class));
                break;
            case R.id.tv_to_mall:
                startActivity(new Intent(MissionActivity.this, MallActivity.class));
                break;
            case R.id.tv_check_medal:
                startActivity(new Intent(MissionActivity.this, MyMedalActivity.class));
                break;
            // The button only explains the rule; sign-in itself is not recorded on this screen.
            case R.id.tv_sign_up:
                ToastUtils.show("请观看课程，满3分钟以上自动打卡");
                break;
            case R.id.tv_reward_notify:
                // With notifications off, the user is sent to settings and the claim is deferred
                // to onResume. With them on, the claim is made right away.
                if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    notifyPending = true;
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        // The extras cover both the newer EXTRA_APP_PACKAGE key and the older
                        // app_package/app_uid keys. If the notification-settings screen can't be
                        // opened, the app-details screen is tried, and if that fails too the tap
                        // does nothing more.
                        intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);

                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);

                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent();
                            //下面这种方案是直接跳转到当前应用的设置界面。
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e2) {
                            //无解，没法开启通知栏
                        }
                    }
                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MissionActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("bind_flag", "ok");
                    // commit() writes the flag synchronously before push is resumed and the claim
                    // is sent.
                    editor.commit();
                    App.getInstance().resumePush();
                    addUserPoints(5);
                    break;
                }
                break;
            case R.id.tv_reward_focus:
                // Blocks a second claim while a QR fetch is running. A first claim that errors
                // starts the QR flow from addUserPoints.
                if (qrLoading)
                    return;
                addUserPoints(4);
                break;
            case R.id.tv_reward_mail:
                if (AppUtils.getCurrentUser() == null) {
                    ToastUtils.show("请重新登陆");
                    return;
                }

                // With an email already bound, the claim is sent directly; otherwise the binding
                // screen opens and onResume sends the claim on return. The phone case below works
                // the same way with type 2.
                if (AppUtils.getCurrentUser().getUserEmail() != null && AppUtils.getCurrentUser().getUserEmail().length() > 0) {
                    addUserPoints(3);
                }
                else {
                    mailPending = true;
                    startActivity(new Intent(MissionActivity.this, BindMailActivity.class));
                }
                break;
            case R.id.tv_reward_phone:
                if (AppUtils.getCurrentUser() == null) {
                    ToastUtils.show("请重新登陆");
                    return;
                }

                if (AppUtils.getCurrentUser().getUserPhone() != null && AppUtils.getCurrentUser().getUserPhone().length() > 0) {
                    addUserPoints(2);
                }
                else {
                    phonePending = true;
                    startActivity(new Intent(MissionActivity.this, BindPhoneActivity.class));
                }
                break;
            case R.id.tv_sign_record:
                // Builds the sign-in record dialog for currentMonth, with arrows that load the
                // previous or next month into the shared adapter.
                Dialog dialog = new Dialog(MissionActivity.this, R.style.UpdateDialog);
                LayoutInflater inflater = LayoutInflater.from(MissionActivity.this);
                // 引入窗口配置文件
                View dialog_view = inflater
                        .inflate(R.layout.view_dialog_sign_record, null);

                dialog.setCanceledOnTouchOutside(true); // 点击外部可取消
                dialog.show();

                Window dialog_window = dialog.getWindow();
                dialog_window.setContentView(dialog_view);
                int screenW = MissionActivity.this.getResources().getDisplayMetrics().widthPixels;
                int screenH = MissionActivity.this.getResources().getDisplayMetrics().heightPixels;
                int width = Math.min(screenW, screenH);
                // Width is the shorter screen side minus 140 px, e.g. 1080x2340 gives 940 px.
                dialog_window.setLayout(width - 140, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog_window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                final TextView titleView = dialog_view.findViewById(R.id.tv_dialog_title);
                titleView.setText(AppUtils.formatDate(currentMonth, "yyyy年MM月"));

                RecyclerView recycler = dialog_view.findViewById(R.id.rv_sign);
                // Five columns; each record fills one cell.
                recycler.setLayoutManager(new GridLayoutManager(MissionActivity.this, 5));
                recycler.setNestedScrollingEnabled(false);
                recycler.setFocusableInTouchMode(false);
                recycler.setAdapter(signInAdapter);
                signInAdapter.notifyDataSetChanged();

                final TextView back = dialog_view.findViewById(R.id.tv_back);
                back.setText("<<");
                final TextView front = dialog_view.findViewById(R.id.tv_front);
                front.setText(">>");
                // The forward arrow is hidden for the current month, and the back arrow is hidden
                // at a fixed earliest month.
                if (AppUtils.formatDate(currentMonth, "yyyy-MM").equals(AppUtils.formatDate(new Date(), "yyyy-MM")))
                    front.setVisibility(View.GONE);

                if (AppUtils.formatDate(currentMonth, "yyyy-MM").equals("2023-03"))
                    back.setVisibility(View.GONE);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentMonth);
                        // Day 1 keeps a 31st from rolling over a short month. Calendar is lenient,
                        // so January minus one becomes December of the previous year.
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
                        currentMonth = calendar.getTime();
                        loadSignInByMonth(currentMonth);
                        titleView.setText(AppUtils.formatDate(currentMonth, "yyyy年MM月"));
                        front.setVisibility(View.VISIBLE);

                        if (AppUtils.formatDate(currentMonth, "yyyy-MM").equals("2023-03"))
                            back.setVisibility(View.GONE);
                    }
                });

                front.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentMonth);
                        // Same as the back arrow, one month forward; a December plus one rolls
                        // into January.
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
                        currentMonth = calendar.getTime();
                        loadSignInByMonth(currentMonth);
                        titleView.setText(AppUtils.formatDate(currentMonth, "yyyy年MM月"));
                        back.setVisibility(View.VISIBLE);
                        if (AppUtils.formatDate(currentMonth, "yyyy-MM").equals(AppUtils.formatDate(new Date(), "yyyy-MM")))
                            front.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.ibn_category_return:
                App.getInstance().finishActivity(this);
                break;
        }
    }

    /**
     * Sets the status bar style, then submits any claim deferred while the user was on another
     * screen. Each pending flag is cleared right away, but shareSent is cleared only by the
     * claim's callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.clear_color));
        StatusBarUtils.setLightMode(this);

        // Each flag triggers one request, so returning from two flows at once sends two separate
        // claims.
        if (notifyPending) {
            addUserPoints(5);
            notifyPending = false;
        }

        if (shareSent) {
            addUserPoints(4);
        }

        if (mailPending) {
            addUserPoints(3);
            mailPending = false;
        }

        if (phonePending) {
            addUserPoints(2);
            phonePending = false;
        }
    }

    /**
     * Reads the platform's status_bar_height dimen in pixels; 0 when the resource isn't found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

     /**
      * Sends a claim with a type code: 5 notifications, 4 follow, 3 mail, 2 phone. On success it
      * reloads the points, sign-ins and mission states. On error for type 4 with no share yet
      * made, it starts the QR flow instead of showing the error.
      */
     private void addUserPoints(int point) {
        KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setCancellable(true);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5F);
        hud.show();
        Map params = new HashMap();
        params.put("Uid", AppUtils.getUserId());
        // The raw map lets the int type sit next to the string user ID.
        params.put("Type", point);

        ApiClient.getInstance().postSigned("https://webapi.learning.example/MemberPoint/AddUserPoints", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if ((MissionActivity.this.isFinishing()) || (hud == null)) {
                }
                else {
                    hud.dismiss();
                }
                 // Clearing shareSent stops onResume from submitting the follow claim again.
                 shareSent = false;
                ToastUtils.show(response.getString("msg"));
                loadUserPoints();
                refreshMissionStatus();
            }

            @Override
            public void onError(String msg) {
                if ((MissionActivity.this.isFinishing()) || (hud == null)) {
                }
                else {
                    hud.dismiss();
                }

                // A failed follow claim with no share yet opens the QR dialog, so the user can
                // follow and share. A failure after sharing clears shareSent and shows the server
                // message, so there is no retry loop.
                if (point == 4 && !shareSent) {
                    qrLoading = true;
                    showQrDialog();
                }
                else {
                    shareSent = false;
                    ToastUtils.show(msg);
                }
            }
        });
    }

    //这个方法是加载签到数据的
    private void loadSignInByMonth(Date date) {
        // Queries the server with the first-of-month or any day of the chosen month formatted as
        // yyyy-MM-dd. Errors are ignored, leaving the previous records in place.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Date", formatter.format(date));
        ApiClient.getInstance().postSigned("https://webapi.learning.example/Account/QueryStudySigninByMonth", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The old array is emptied before the field points to the response array.
                studyRecords.clear();
                studyRecords = jsonObject.getJSONArray("StudySignin");
                signInAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
