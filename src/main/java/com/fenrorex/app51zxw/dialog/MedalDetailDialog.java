/*
 * Shows one medal's detail card and lets the user wear it, stop wearing it or share it. The caller
 * builds the dialog with a medal tag, a value and a name. The caller calls setSignDays or
 * setShareCount and setHandler before show(), because onCreate reads those fields once to pick the
 * image, the progress text and bar, and the wear label. The wear button posts to the server and
 * then updates the worn medal on the cached User. The share button hands the medal name to the
 * caller's Handler and closes the dialog.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class MedalDetailDialog extends Dialog {
    private Context context;
    private LinearLayout levelLayout;
    private TextView describeText;
    private TextView leftLevel;
    private TextView rightLevel;
    private ProgressBar progressBar;
    /**
     * Length of the current sign-in streak; only the CONTINUOUS_SIGN_IN branch reads it, and it
     * stays 0 unless setSignDays runs before show().
     */
    private int signDays;
    /**
     * Total count of app shares, which alone decides the APP_SHARED tier; it stays 0 unless
     * setShareCount runs before show().
     */
    private int shareCount;
    private String medalTag;
    /**
     * Its meaning depends on the tag: for CONTINUOUS_SIGN_IN it is the earned level (0 means not
     * earned) and is compared with the worn medal; for APP_SHARED it only picks the on or off
     * image; for STUDY_DAYS it is the day count checked against each medal's threshold.
     */
    private int medalValue;
    /**
     * Receives the share request from the share button, so it must be set before that button is
     * tapped.
     */
    private Handler handler;
    private String medalName;
    private ImageView medalImage;
    private TextView shareText;
    private TextView wearText;
    private TextView tipsText;
    private TextView titleText;
    private ImageView gifImage;
    private TextView noHaveText;

    public MedalDetailDialog(Context context, String medalTag, int medalValue, String medalName) {
        super(context, R.style.UpdateDialog);
        this.context = context;
        this.medalTag = medalTag;
        this.medalValue = medalValue;
        this.medalName = medalName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which find nothing until
        // it is inflated.
        setContentView(R.layout.dialog_medal_detail);
        //居中显示
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        // The attributes are written back as they were read; only the gravity call changes where
        // the window sits.
        window.setGravity(Gravity.CENTER);
        medalImage = findViewById(R.id.iv_medal);
        describeText = findViewById(R.id.tv_describe);
        leftLevel = findViewById(R.id.tv_left_level);
        rightLevel = findViewById(R.id.tv_right_level);
        progressBar = findViewById(R.id.pb_medal);
        levelLayout = findViewById(R.id.ll_level);
        tipsText = findViewById(R.id.tv_tips);
        shareText = findViewById(R.id.tv_share);
        wearText = findViewById(R.id.tv_wear);
        gifImage = findViewById(R.id.iv_gif);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(medalName);
        noHaveText = findViewById(R.id.tv_no_have);
        //加载勋章背景动图
        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).asGif().load(Integer.valueOf(R.drawable.medal_bg))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).into(gifImage);
        // Each earned tier shows the streak against the next level's target. For example,
        // medalValue 2 with signDays 20 gives "20/30", labels Lv2 to Lv3 and a bar at 20 of 30.
        // Above level 4 the bar row is hidden. At 0 the card switches to its not-earned look, with
        // share and wear hidden.
        if (medalTag.equals("CONTINUOUS_SIGN_IN")) {
            if(medalValue > 0){
                medalImage.setImageResource(R.drawable.medal_sign_on);
            } else {
                medalImage.setImageResource(R.drawable.medal_sign_off);
                gifImage.setVisibility(View.GONE);
            }
            if (medalValue > 4) {
                describeText.setText("已连续打卡 " + signDays + " 天");
                levelLayout.setVisibility(View.GONE);
            } else if (medalValue > 3) {
                describeText.setText("已连续打卡 " + signDays + "/120 天");
                leftLevel.setText("Lv4");
                rightLevel.setText("Lv5");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(120);
                progressBar.setProgress(signDays);
            } else if (medalValue > 2) {
                describeText.setText("已连续打卡 " + signDays + "/60 天");
                leftLevel.setText("Lv3");
                rightLevel.setText("Lv4");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(60);
                progressBar.setProgress(signDays);
            } else if (medalValue > 1) {
                describeText.setText("已连续打卡 " + signDays + "/30 天");
                leftLevel.setText("Lv2");
                rightLevel.setText("Lv3");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(30);
                progressBar.setProgress(signDays);
            } else if (medalValue > 0) {
                describeText.setText("已连续打卡 " + signDays + "/14 天");
                leftLevel.setText("Lv1");
                rightLevel.setText("Lv2");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(14);
                progressBar.setProgress(signDays);
            } else {
                describeText.setText("连续打卡 " + signDays + "/7 天");
                rightLevel.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                leftLevel.setBackgroundResource(R.drawable.level_off);
                leftLevel.setTextColor(context.getResources().getColor(R.color.professional_gray));
                noHaveText.setVisibility(View.VISIBLE);
                levelLayout.setVisibility(View.VISIBLE);
                titleText.setBackground(null);
                shareText.setVisibility(View.INVISIBLE);
                wearText.setVisibility(View.INVISIBLE);
            }
            //判断有没有佩戴
            User user = AppUtils.getCurrentUser();
            if (user.getUserMedal() == medalValue) {
                wearText.setText("取消佩戴");
            }
        }
        // Tiers come from shareCount, not medalValue, with targets of 10, 30, 80, 150 and 200. For
        // example, shareCount 95 falls in the >79 branch, shows "95/150" and Lv3 to Lv4, and
        // treats worn medal 8 as this one. The earned tiers map in order to worn-medal ids 6 to
        // 10.
        if (medalTag.equals("APP_SHARED")) {
            if(medalValue > 0){
                medalImage.setImageResource(R.drawable.medal_share_on);
            } else {
                medalImage.setImageResource(R.drawable.medal_share_off);
                gifImage.setVisibility(View.GONE);
            }
            if (shareCount > 199) {
                describeText.setText("APP端分享给好友累计 " + shareCount + " 次");
                levelLayout.setVisibility(View.GONE);
                User user = AppUtils.getCurrentUser();
                if (user.getUserMedal() == 10) {
                    wearText.setText("取消佩戴");
                }
            } else if (shareCount > 149) {
                describeText.setText("APP端分享给好友累计 " + shareCount + "/200 次");
                leftLevel.setText("Lv4");
                rightLevel.setText("Lv5");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(200);
                progressBar.setProgress(shareCount);
                User user = AppUtils.getCurrentUser();
                if (user.getUserMedal() == 9) {
                    wearText.setText("取消佩戴");
                }
            } else if (shareCount > 79) {
                describeText.setText("APP端分享给好友累计 " + shareCount + "/150 次");
                leftLevel.setText("Lv3");
                rightLevel.setText("Lv4");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(150);
                progressBar.setProgress(shareCount);
                User user = AppUtils.getCurrentUser();
                if (user.getUserMedal() == 8) {
                    wearText.setText("取消佩戴");
                }
            } else if (shareCount > 29) {
                describeText.setText("APP端分享给好友累计 " + shareCount + "/80 次");
                leftLevel.setText("Lv2");
                rightLevel.setText("Lv3");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(80);
                progressBar.setProgress(shareCount);
                User user = AppUtils.getCurrentUser();
                if (user.getUserMedal() == 7) {
                    wearText.setText("取消佩戴");
                }
            } else if (shareCount > 9) {
                describeText.setText("APP端分享给好友累计 " + shareCount + "/30 次");
                leftLevel.setText("Lv1");
                rightLevel.setText("Lv2");
                levelLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(30);
                progressBar.setProgress(shareCount);
                User user = AppUtils.getCurrentUser();
                if (user.getUserMedal() == 6) {
                    wearText.setText("取消佩戴");
                }
            } else {
                describeText.setText("APP端分享给好友累计 " + shareCount + "/10 次");
                rightLevel.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                leftLevel.setBackgroundResource(R.drawable.level_off);
                leftLevel.setTextColor(context.getResources().getColor(R.color.professional_gray));
                noHaveText.setVisibility(View.VISIBLE);
                levelLayout.setVisibility(View.VISIBLE);
                titleText.setBackground(null);
                shareText.setVisibility(View.INVISIBLE);
                wearText.setVisibility(View.INVISIBLE);
            }
        }

        // Here medalValue is a day count, and medalName picks the medal and its threshold of 10,
        // 50 or 100 days. Below the threshold the tip says not yet earned, the animation is
        // hidden, and share and wear are hidden. No wear-state check is made for these medals.
        if (medalTag.equals("STUDY_DAYS")) {
            tipsText.setVisibility(View.VISIBLE);
            if (medalName.equals("学习之星")) {
                if (medalValue > 99) {
                    describeText.setText("累计学习100天以上");
                    medalImage.setImageResource(R.drawable.medal_star_on);
                } else {
                    describeText.setText("累计学习 " + medalValue + "/100 天");
                    medalImage.setImageResource(R.drawable.medal_star_off);
                    tipsText.setText("尚未获得");
                    gifImage.setVisibility(View.GONE);
                    titleText.setBackground(null);
                    shareText.setVisibility(View.INVISIBLE);
                    wearText.setVisibility(View.INVISIBLE);
                }
            }
            if (medalName.equals("学习标兵")) {
                if (medalValue > 49) {
                    describeText.setText("累计学习 50 天以上");
                    medalImage.setImageResource(R.drawable.medal_solider_on);
                } else {
                    describeText.setText("累计学习 " + medalValue + "/50 天");
                    medalImage.setImageResource(R.drawable.medal_solider_off);
                    tipsText.setText("尚未获得");
                    gifImage.setVisibility(View.GONE);
                    titleText.setBackground(null);
                    shareText.setVisibility(View.INVISIBLE);
                    wearText.setVisibility(View.INVISIBLE);
                }
            }
            if (medalName.equals("学习达人")) {
                if (medalValue > 9) {
                    describeText.setText("累计学习 10 天以上");
                    medalImage.setImageResource(R.drawable.medal_study_on);
                } else {
                    describeText.setText("累计学习 " + medalValue + "/10 天");
                    medalImage.setImageResource(R.drawable.medal_study_off);
                    tipsText.setText("尚未获得");
                    gifImage.setVisibility(View.GONE);
                    titleText.setBackground(null);
                    shareText.setVisibility(View.INVISIBLE);
                    wearText.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The button text holds the state: "佩戴" means wear, and any other text means remove.
        // Wearing sends a study medal's code chosen by name, or else the tag itself; removing
        // leaves MedalTag empty.
        findViewById(R.id.tv_wear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<>();
                map.put("Uid", AppUtils.getUserId());
                String medal = "";
                TextView textView = (TextView) view;
                if (textView.getText().equals("佩戴")) {
                    if (medalName.equals("学习之星")) {
                        medal = "STUDY_DAYS_1";
                    } else if (medalName.equals("学习标兵")) {
                        medal = "STUDY_DAYS_2";
                    } else if (medalName.equals("学习达人")) {
                        medal = "STUDY_DAYS_3";
                    } else {
                        medal = medalTag;
                    }
                }
                // MedalTag is always sent, including the empty value for a removal request.
                map.put("MedalTag", medal);
                ApiClient.getInstance().postSigned("https://webapi.courseapp.example/MedalMission/SetUserMedalWearing", map, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The text is not changed until this callback runs, so it still shows
                        // which action was sent. After a wear, refreshUserMedal asks the server
                        // which medal is stored as worn. After a removal, the worn medal on the
                        // cached User is only set to 0 locally and saved.
                        if (textView.getText().equals("佩戴")) {
                            com.hjq.toast.ToastUtils.show(data.getString("msg"));
                            refreshUserMedal();
                            textView.setText("取消佩戴");
                        } else {
                            textView.setText("佩戴");
                            com.hjq.toast.ToastUtils.show("解除佩戴成功");
                            User user = AppUtils.getCurrentUser();
                            user.setUserMedal(0);
                            AppUtils.saveCurrentUser(user);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        com.hjq.toast.ToastUtils.show(message);
                    }
                });
            }
        });

        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message carries what=1 and the medal name as obj; the caller's Handler does
                // the actual sharing, and the dialog closes right after posting.
                Message message = handler.obtainMessage(1, medalName);
                handler.sendMessage(message);
                dismiss();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Call this before show(), since onCreate reads the value only once.
     */
    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    /**
     * Call this before show(); onCreate reads it only once to choose the share tier.
     */
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /**
     * Call this before show() or at least before the share button is tapped.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reloads the user from the server and copies its MedalWearing into the cached User, so later
     * dialogs compare against the server's value. The call is asynchronous, so the cache changes
     * after the wear toast has already shown. Errors are ignored and leave the cache as it was.
     */
    private void refreshUserMedal() {
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.courseapp.example/Account/GetUserInfo", map, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                User user = AppUtils.getCurrentUser();
                JSONObject userJson = data.getJSONObject("user");
                user.setUserMedal(userJson.getIntValue("MedalWearing"));
                AppUtils.saveCurrentUser(user);
            }

            @Override
            public void onError(String message) {

            }
        });
    }
}
