/*
 * Shows the user's medal wall. On every resume, loadMedalInfo fetches the user record, saves the
 * worn medal on the stored user and lights icons by medal id: ids 1–5 set the sign-in level, 6–10
 * the share level, and 11–13 each light one single medal, with the header counting levelled and
 * single medals held. Tapping a medal calls showMedalDialog, which fetches progress for one tag,
 * caches the counts in fields and opens MedalDetailDialog with the shared handler. A what==1
 * message on that handler opens MedalGainDialog, using the cached count for that medal.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.dialog.MedalDetailDialog;
import com.fenrorex.app51zxw.dialog.MedalGainDialog;
import com.fenrorex.app51zxw.model.User;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyMedalActivity extends BaseActivity {

    @BindView(R.id.iv_medal_sign)
    ImageView ivMedalSign;
    @BindView(R.id.tv_medal_sign)
    TextView tvMedalSign;
    @BindView(R.id.iv_medal_share)
    ImageView ivMedalShare;
    @BindView(R.id.tv_medal_share)
    TextView tvMedalShare;
    @BindView(R.id.iv_medal_study)
    ImageView ivMedalStudy;
    @BindView(R.id.tv_medal_study)
    TextView tvMedalStudy;
    @BindView(R.id.iv_medal_solider)
    ImageView ivMedalSolider;
    @BindView(R.id.tv_medal_solider)
    TextView tvMedalSolider;
    @BindView(R.id.iv_medal_star)
    ImageView ivMedalStar;
    @BindView(R.id.tv_medal_star)
    TextView tvMedalStar;
    @BindView(R.id.tv_level_num)
    TextView tvLevelNum;
    @BindView(R.id.tv_mission_num)
    TextView tvMissionNum;
    @BindView(R.id.ll_top)
    RelativeLayout llTop;

    /**
     * The levels start at 0 and are raised by loadMedalInfo; showMedalDialog passes them to
     * MedalDetailDialog as the current level.
     */
    private  int  signLevel= 0;
    private int shareLevel= 0;
    /**
     * These three counts are written by showMedalDialog and read later by the handler when a gain
     * dialog opens, so a gain dialog shows whatever the last detail request stored.
     */
    private int studyDays =0;
    private int  maxSignDays=0;
    private int shareCount =0;

    private void loadMedalInfo(){

        // A cancellable spinner dims the screen to half while the request runs, and both callbacks
        // dismiss it.
        final KProgressHUD progressDialog = KProgressHUD.create(MyMedalActivity.this);
        progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressDialog.setCancellable(true);
        progressDialog.setAnimationSpeed(2);
        progressDialog.setDimAmount(0.5f);
        progressDialog.show();

        Map<String,String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());

        ApiClient.getInstance().postSigned("https://webapi.51zxw.net/Account/GetUserInfo",params,new ApiClient.ResultCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressDialog.dismiss();
                // Medals is an array of numeric medal ids; each contains() check below tests for
                // one id.
                JSONArray array = jsonObject.getJSONObject("user").getJSONArray("Medals");

                User user = AppUtils.getCurrentUser();
                // The currently worn medal from the server is written back to the locally saved
                // user.
                user.setUserMedal(jsonObject.getJSONObject("user").getIntValue("MedalWearing"));
                AppUtils.saveCurrentUser(user);


                // Each later check overwrites the earlier ones, so the highest id present wins;
                // for Medals [1, 3] the label reads Lv3 and signLevel ends at 3.
                if(array.contains(1)){
                    ivMedalSign.setImageResource(R.drawable.medal_sign_on);
                    tvMedalSign.setText("打卡达人Lv1");
                    signLevel =1;
                }
                if(array.contains(2)){
                    ivMedalSign.setImageResource(R.drawable.medal_sign_on);
                    tvMedalSign.setText("打卡达人Lv2");
                    signLevel =2;
                }
                if(array.contains(3)){
                    ivMedalSign.setImageResource(R.drawable.medal_sign_on);
                    tvMedalSign.setText("打卡达人Lv3");
                    signLevel =3;
                }
                if(array.contains(4)){
                    ivMedalSign.setImageResource(R.drawable.medal_sign_on);
                    tvMedalSign.setText("打卡达人Lv4");
                    signLevel =4;
                }
                if(array.contains(5)){
                    ivMedalSign.setImageResource(R.drawable.medal_sign_on);
                    tvMedalSign.setText("打卡达人Lv5");
                    signLevel =5;
                }
                if(array.contains(6)){
                    ivMedalShare.setImageResource(R.drawable.medal_share_on);
                    tvMedalShare.setText("分享达人Lv1");
                    shareLevel =1;
                }
                if(array.contains(7)){
                    ivMedalShare.setImageResource(R.drawable.medal_share_on);
                    tvMedalShare.setText("分享达人Lv2");
                    shareLevel =2;
                }
                if(array.contains(8)){
                    ivMedalShare.setImageResource(R.drawable.medal_share_on);
                    tvMedalShare.setText("分享达人Lv3");
                    shareLevel =3;
                }
                if(array.contains(9)){
                    ivMedalShare.setImageResource(R.drawable.medal_share_on);
                    tvMedalShare.setText("分享达人Lv4");
                    shareLevel =4;
                }
                if(array.contains(10)){
                    ivMedalShare.setImageResource(R.drawable.medal_share_on);
                    tvMedalShare.setText("分享达人Lv5");
                    shareLevel =5;
                }

                // Each of ids 11, 12 and 13 adds one to the single-medal count shown as x/3.
                int medalCount =0;
                if(array.contains(11)){
                    ivMedalStudy.setImageResource(R.drawable.medal_study_on);
                    medalCount++;
                }
                if(array.contains(12)){
                    ivMedalSolider.setImageResource(R.drawable.medal_solider_on);
                    medalCount++;
                }
                if(array.contains(13)){
                    ivMedalStar.setImageResource(R.drawable.medal_star_on);
                    medalCount++;
                }

                // Each series with any level counts once; signLevel 2 with shareLevel 0 shows 1/2.
                int levelCount =0;
                if(shareLevel>0){
                    levelCount++;
                }
                if(signLevel>0){
                    levelCount++;
                }


                tvLevelNum.setText("已获得"+levelCount+"/2");
                tvMissionNum.setText("已获得"+medalCount+"/3");
            }

            @Override
            public void onError(String message) {
               progressDialog.dismiss();
            }
        });
    }

    /**
     * The study, soldier and star medals all request the STUDY_DAYS tag and differ only in the
     * display name passed along.
     */
    @OnClick({R.id.ibn_category_return, R.id.iv_medal_share, R.id.iv_medal_sign, R.id.iv_medal_solider, R.id.iv_medal_star, R.id.iv_medal_study})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                App.getInstance().finishActivity(this);
                break;
            case R.id.iv_medal_share:
                showMedalDialog("APP_SHARED","分享达人");
                break;
            case R.id.iv_medal_sign:
                showMedalDialog("CONTINUOUS_SIGN_IN","打卡达人");
                break;
            case R.id.iv_medal_solider:
                showMedalDialog("STUDY_DAYS","学习标兵");
                break;
            case R.id.iv_medal_star:
                showMedalDialog("STUDY_DAYS","学习之星");
                break;
            case R.id.iv_medal_study:
                showMedalDialog("STUDY_DAYS","学习达人");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_medal);
        // Binding must follow setContentView so the annotated views exist before llTop is used
        // below.
        ButterKnife.bind(this);
        App.getInstance().pushActivity(this);
        /*设置状态栏高度*/
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)llTop.getLayoutParams();
        // Pushes the top bar down by the status bar height, because onResume makes the status bar
        // translucent and content would otherwise sit under it.
        layoutParams.setMargins(0,getStatusBarHeight(),0,0);
        llTop.setLayoutParams(layoutParams);
        AppUtils.checkMedalMission(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*设置状态栏颜色*/
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.clear_color));
        StatusBarUtils.setTranslucent(this);
        loadMedalInfo();
    }
    /**
     * Reads the platform's status_bar_height dimension and returns 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Chooses the dialog from the medalTag in the response, not from the tag argument. If the
     * request fails, no dialog opens.
     */
    private  void showMedalDialog(String tag,String name){
        Map<String,String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Tag", tag);

        ApiClient.getInstance().postSigned("https://webapi.51zxw.net/MedalMission/GetUserMedalInfoByTag",params,new ApiClient.ResultCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {

               JSONObject info = jsonObject.getJSONObject("info");
               if(info.getString("medalTag").equals("CONTINUOUS_SIGN_IN")){//打卡达人
                   // The longest streak is cached for the gain dialog that the handler may open.
                   maxSignDays=info.getIntValue("maxContinuousSignin");

                   //当前是否处于签到状态
                   String signDate = info.getString("lastContinuousSigninDate");
                   Date currentDate = new Date();
                   // Yesterday is now minus 86,400,000 ms. The streak shown counts only if the
                   // last sign-in date equals yesterday or today; a last sign-in two days back
                   // shows 0 days.
                   Date date=new Date(currentDate.getTime()-1000*60*60*24);
                   SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
                   String dateString = sdf.format(date);
                   int  lastDays = info.getIntValue("lastContinuousSignin");
                   if(!signDate.equals(dateString)&&!signDate.equals(AppUtils.getTodayDate())){
                       lastDays=0;
                   }
                   // For sign-in, the dialog receives signLevel as the level and the checked
                   // current streak as the day count.
                   MedalDetailDialog dialog = new MedalDetailDialog(MyMedalActivity.this,"CONTINUOUS_SIGN_IN", signLevel,name);
                   dialog.setSignDays(lastDays);
                   dialog.setCanceledOnTouchOutside(true);
                   dialog.setHandler(handler);
                   dialog.show();
               }
                if(info.getString("medalTag").equals("APP_SHARED")){//分享达人
                    int shareNum = jsonObject.getJSONObject("info").getIntValue("APPShareNum");
                    // The share count is cached for the handler as well as passed to the dialog.
                    shareCount=jsonObject.getJSONObject("info").getIntValue("APPShareNum");
                    MedalDetailDialog dialog = new MedalDetailDialog(MyMedalActivity.this,"APP_SHARED",shareLevel,name);
                    dialog.setShareCount(shareNum);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setHandler(handler);
                    dialog.show();
                }
                if(info.getString("medalTag").equals("STUDY_DAYS")){//学习天数
                    studyDays =jsonObject.getJSONObject("info").getIntValue("totalStudyDays");
                    // For the study medals, the third argument is the total study days rather than
                    // a level.
                    MedalDetailDialog dialog = new MedalDetailDialog(MyMedalActivity.this,"STUDY_DAYS",studyDays,name);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setHandler(handler);
                    dialog.show();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Created during field initialisation, so it runs on the thread that builds the activity.
     * MedalDetailDialog posts to it with what 1 and the medal display name in obj.
     */
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1) {
                String name =(String)msg.obj;
                // The sign-in medal shows maxSignDays, the share medal shows shareCount, and every
                // other name, which covers all three study medals, shows studyDays.
                if(name.equals("打卡达人")){
                    MedalGainDialog dialog = new MedalGainDialog(MyMedalActivity.this,name,maxSignDays);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }else if(name.equals("分享达人")){
                    MedalGainDialog dialog = new MedalGainDialog(MyMedalActivity.this,"分享达人",shareCount);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }else{
                    MedalGainDialog dialog = new MedalGainDialog(MyMedalActivity.this,name,studyDays);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }

            }
            // Returning false lets the Handler's own handleMessage run too, which for a plain
            // Handler does nothing.
            return false;
        }
    } );
}
