/*
 * Guest-mode screen that lists courses and leads to the license dialog and then the main screen.
 * All setup happens in onResume, so each resume sets the layout again, rebinds the views, builds a
 * new adapter over courses and reloads the list. Tapping a course opens TouristVideoActivity for a
 * result, passing the course id kept in the entity's price field. A returned result code of 800
 * replays the close button's click. That click shows a non-cancelable LicenseDialog, and on
 * dismissal the screen moves to NewMainActivity unless AppUtils.shouldShowLicense() still returns
 * true.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter.CourseAdapter;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.login.NetworkChecker;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.LicenseDialog;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.fenrorex.app51zxw.util.ThemeUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TouristActivity extends AppCompatActivity {

    @BindView(R.id.lv_course)
    ListView lvCourse;
    @BindView(R.id.tv_close_tourist)
    TextView tvClose;

    private CourseAdapter adapter;
    /**
     * The list object is replaced by a new one on each successful load; the click handler always
     * reads the current field.
     */
    private ArrayList<CourseEntity> courses = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any launched activity returning 800 triggers the
        // same flow as tapping close.
        if (resultCode == 800) {
            tvClose.callOnClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white_dark));
        StatusBarUtils.setLightStatusBar(getWindow(), !ThemeUtils.isDarkTheme(getApplication()));

        // Because this runs on every resume, returning from the video screen inflates the layout
        // again, rebinds the views and refetches the list.
        setContentView(R.layout.activity_tourist);
        ButterKnife.bind(this);
        adapter = new CourseAdapter(this, courses);
        lvCourse.setAdapter(adapter);
        lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any exception thrown while handling the tap is caught and ignored, so a failed
                // tap just does nothing.
                try {
                    if (!NetworkChecker.getInstance(TouristActivity.this).checkNetwork()) {
                        return;
                    }
                    // App is asked to finish its video mini activity before the player is opened.
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(TouristActivity.this, TouristVideoActivity.class);
                    // The course id is stored in the price field (set from "Cid" in loadCourses);
                    // request code 1000 routes the result back to onActivityResult.
                    intent.putExtra("courseId", courses.get(i).getPrice());
                    startActivityForResult(intent, 1000);
                } catch (Exception ex) {
                }
            }
        });
        loadCourses();
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                Dialog licenseDialog = new LicenseDialog(TouristActivity.this, preferences);
                // Neither an outside touch nor the back key dismisses the dialog, so only the
                // dialog itself can end it and reach the dismiss listener.
                licenseDialog.setCanceledOnTouchOutside(false);
                licenseDialog.setCancelable(false);
                licenseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // If the license still has to be shown after dismissal, the user stays on
                        // this screen; otherwise the main screen starts and this one finishes.
                        boolean shouldShow = AppUtils.shouldShowLicense();
                        if (shouldShow) return;
                        Intent intent = new Intent(TouristActivity.this, NewMainActivity.class);
                        OneKeyLoginManager.getInstance().setDebug(true);
                        TouristActivity.this.startActivity(intent);
                        finish();
                    }
                });
                Window window = licenseDialog.getWindow();
                Drawable background = getResources().getDrawable(R.drawable.shape_corner_white_round);
                window.setBackgroundDrawable(background);
                //获取当前屏幕的宽度，弹出的dialog宽度比屏幕窄100像素
                int width = getResources().getDisplayMetrics().widthPixels;
                // For example, a screen 1080 px wide gives a dialog 980 px wide, with its height
                // fitted to the content.
                window.setLayout(width - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Clearing this flag lets the dialog's window interact with the input method.
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                licenseDialog.show();
            }
        });
    }

    /**
     * @功能描述 加载课程列表
     */
    private void loadCourses() {
        // 显示加载中的动画
        final KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setLabel("正在加载...");
        // The HUD cannot be cancelled by the user; each of the two callbacks dismisses it.
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        hud.show();
        // constant params
        Map params = new HashMap<>();
        // Fixed request parameter: the same "IsAll" value is sent on every load.
        params.put("IsAll", true);
        ApiClient.getInstance().postSigned(
                "https://webapi.learnsite.example/Course/QueryClassicCourses",
                params,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hud.dismiss();
                        // A fresh list replaces the old one, so reloading on each resume does not
                        // duplicate rows.
                        courses = new ArrayList<>();
                        JSONArray array = response.getJSONArray("list");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            CourseEntity course = new CourseEntity();
                            // Field mapping: price = Cid, category = Name, cover = CourseCover,
                            // title = Summary, imageUrl = PubDateStr, endTime = ViewNum, startTime
                            // = VideoNum, language = FocusNum, finished = MiniCourse.
                            course.setPrice(object.getString("Cid"));
                            course.setCategory(object.getString("Name"));
                            course.setCover(object.getString("CourseCover"));
                            course.setTitle(object.getString("Summary"));
                            course.setImageUrl(object.getString("PubDateStr"));
                            course.setEndTime(object.getString("ViewNum"));
                            course.setStartTime(object.getString("VideoNum"));
                            course.setLanguage(object.getString("FocusNum"));
                            course.setFinished(object.getBoolean("MiniCourse"));
                            course.setPaused(false);
                            // Only courses whose MiniCourse flag is false are kept.
                            if (!object.getBoolean("MiniCourse"))
                                courses.add(course);
                        }
                        // The first kept course is dropped; for example, five kept courses leave
                        // four rows. The empty check keeps remove(0) from throwing on an empty
                        // result.
                        if (!courses.isEmpty())
                            courses.remove(0);
                        // The new list is handed to the adapter, which was built in onResume over
                        // the earlier list object.
                        adapter.setItems(courses);
                    }

                    @Override
                    public void onError(String msg) {
                        // On failure only the HUD is hidden, and the adapter keeps its current
                        // items.
                        hud.dismiss();
                    }
                });
    }
}
