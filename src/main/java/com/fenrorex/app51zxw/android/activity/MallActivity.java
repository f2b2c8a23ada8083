/*
 * Runs the points mall screen: the user's point balance and the V coins it converts to, up to six
 * offline courses bought with points, and a merged history of course and V-coin exchanges. Server
 * calls go through ApiClient.postSigned with the user id, and their callbacks update views
 * directly. Two history requests run at once and both append to and re-sort one shared list, and a
 * generation counter lets a reload discard replies from earlier loads. After a successful course
 * application or V-coin exchange, the balance and history are reloaded. The course slots are
 * filled once, by OffLineCourseCallback, from this activity's id arrays and course list.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.ui.adapter.ExchangeCourseAdapter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.StatusBarUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallActivity extends BaseActivity {

    @BindView(R.id.ll_top)
    RelativeLayout llTop;
    @BindView(R.id.tv_exchange_point)
    TextView tvExPoint;
    @BindView(R.id.tv_point)
    TextView tvUserPoint;
    @BindView(R.id.et_num)
    EditText editText;
    @BindView(R.id.rv_history)
    RecyclerView recyclerView;
    @BindView(R.id.tv_show_all_course)
    TextView tvShowAllCourse;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.tv_bottom)
    TextView tvBottom;

    /**
     * Parallel arrays of view ids for the six course slots, where index i in each array refers to
     * the same slot. OffLineCourseCallback reads them by slot index, so all five must keep the
     * same length and order.
     */
    int[] courseLayoutIds;
    int[] courseImageIds;
    int[] courseTitleIds;
    int[] courseNumIds;
    int[] courseBuyIds;

    /**
     * Courses parsed from the offline course reply, in server order. OffLineCourseCallback appends
     * to this list and reads the first six back by index, so it must be empty before that reply
     * arrives.
     */
    List<CourseEntity> courses = new ArrayList<>();

    /**
     * Merged course and V-coin history backing the RecyclerView, sorted newest first after each
     * reply. The history buttons also check this list for emptiness.
     */
    private ArrayList<CourseEntity> exchangeRecords = new ArrayList<>();

    private ExchangeCourseAdapter courseAdapter;
    /**
     * Latest balance from GetUserInfo, 0 until that reply arrives.
     */
    private int userPoints = 0;
    /**
     * Incremented by each reloadHistory. History replies compare it with the value captured when
     * their request was sent and drop themselves if a newer reload has started, so old records
     * never mix into the fresh list.
     */
    private int historyGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        // Binding must come before initViews, which reads llTop and recyclerView. initViews must
        // run before the loads, because the course callback uses the id arrays and reloadHistory
        // uses courseAdapter.
        ButterKnife.bind(this);
        initViews();
        loadUserInfo();
        loadOffLineCourses();
        reloadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The translucent status bar lets content draw under it, which is why initViews pushes
        // llTop down by the status bar height.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.clear_color));
        StatusBarUtils.setTranslucent(this);
    }

    private void initViews() {
        // Gives the top bar a top margin equal to getStatusBarHeight, e.g. 63 px where
        // status_bar_height is 63 px, or 0 where that resource is absent.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llTop.getLayoutParams();
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        llTop.setLayoutParams(layoutParams);

        courseLayoutIds = new int[]{
            R.id.new_course_layout1,
            R.id.new_course_layout2,
            R.id.new_course_layout3,
            R.id.new_course_layout4,
            R.id.new_course_layout5,
            R.id.new_course_layout6
        };
        courseImageIds = new int[]{
            R.id.new_course_image1,
            R.id.new_course_image2,
            R.id.new_course_image3,
            R.id.new_course_image4,
            R.id.new_course_image5,
            R.id.new_course_image6
        };
        courseTitleIds = new int[]{
            R.id.new_course_title1,
            R.id.new_course_title2,
            R.id.new_course_title3,
            R.id.new_course_title4,
            R.id.new_course_title5,
            R.id.new_course_title6
        };
        courseNumIds = new int[]{
            R.id.new_course_num1,
            R.id.new_course_num2,
            R.id.new_course_num3,
            R.id.new_course_num4,
            R.id.new_course_num5,
            R.id.new_course_num6
        };
        courseBuyIds = new int[]{
            R.id.new_course_buy1,
            R.id.new_course_buy2,
            R.id.new_course_buy3,
            R.id.new_course_buy4,
            R.id.new_course_buy5,
            R.id.new_course_buy6
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false); //禁止RV滚动
        recyclerView.setFocusableInTouchMode(false);
        // The adapter receives exchangeRecords itself; later replies change this same list and
        // then pass it to setData again.
        courseAdapter = new ExchangeCourseAdapter(this, exchangeRecords);
        recyclerView.setAdapter(courseAdapter);
    }

    /**
     * Requests the offline courses once; OffLineCourseCallback parses them into courses and fills
     * the slots.
     */
    private void loadOffLineCourses() {
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.points-mall.example/MemberPoint/QueryExchangeOffLine", map,
            new OffLineCourseCallback(this));
    }

    /**
     * Fetches the user's course exchange applications and merges them into exchangeRecords. It
     * runs alongside loadVCoinHistory and either reply may arrive first, so each reply re-sorts
     * the whole list and re-evaluates tvBottom.
     */
    private void loadExchangeHistory() {
        // Captured at request time for the stale-reply check in onSuccess.
        final int generation = historyGeneration;
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.points-mall.example/MemberPoint/QueryUserExchangeOffLineHistory", map,
            new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (generation != historyGeneration) {
                        return;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("applyList");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        CourseEntity courseEntity = new CourseEntity();
                        // Fields are reused: Cid goes into price, the course name into category,
                        // the cost into total, the status into summary and the creation time into
                        // subtitle, which the sort compares.
                        courseEntity.setPrice(temp.getString("Cid"));
                        courseEntity.setCategory(temp.getString("CourseName"));
                        courseEntity.setTotal(temp.getIntValue("CostPoints"));
                        courseEntity.setSummary(temp.getString("Status"));
                        courseEntity.setSubtitle(temp.getString("CreateTime"));

                        exchangeRecords.add(courseEntity);
                    }

                    // Sorts newest first. For records made at 10:00 and 09:59 on the same day,
                    // isDateAfter is true for the first, so compare returns -1 and the 10:00
                    // record comes first. Records from the same minute compare as 0.
                    Collections.sort(exchangeRecords, new Comparator<CourseEntity>() {
                        @Override
                        public int compare(CourseEntity o1, CourseEntity o2) {
                            return isDateAfter(o1.getSubtitle(), o2.getSubtitle()) ? -1
                                : (isDateAfter(o2.getSubtitle(), o1.getSubtitle()) ? 1 : 0);
                        }
                    });

                    courseAdapter.setData(exchangeRecords);
                    if (exchangeRecords.size() == 0) {
                        tvBottom.setVisibility(View.VISIBLE);
                    } else {
                        tvBottom.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
    }

    /**
     * Fetches the first page of V-coin exchanges, at most ten records, and merges them the same
     * way. These rows carry no Cid, only a description in category.
     */
    private void loadVCoinHistory() {
        final int generation = historyGeneration;
        Map map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("PageIndex", 1);
        map.put("PageSize", 10);
        ApiClient.getInstance().postSigned("https://webapi.points-mall.example/MemberPoint/QueryUserExchangeVCoinHistory", map,
            new ApiClient.ResultCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (generation != historyGeneration) {
                        return;
                    }
                    // This reply nests the records one level deeper than the course history:
                    // applyList is an object whose Result array holds them.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("applyList");
                    JSONArray jsonArray = jsonObject1.getJSONArray("Result");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        CourseEntity courseEntity = new CourseEntity();
                        courseEntity.setCategory(temp.getString("Description"));
                        courseEntity.setTotal(temp.getIntValue("CostPoints"));
                        courseEntity.setSummary(temp.getString("Status"));
                        courseEntity.setSubtitle(temp.getString("CreateTime"));

                        exchangeRecords.add(courseEntity);
                    }

                    Collections.sort(exchangeRecords, new Comparator<CourseEntity>() {
                        @Override
                        public int compare(CourseEntity o1, CourseEntity o2) {
                            return isDateAfter(o1.getSubtitle(), o2.getSubtitle()) ? -1
                                : (isDateAfter(o2.getSubtitle(), o1.getSubtitle()) ? 1 : 0);
                        }
                    });

                    courseAdapter.setData(exchangeRecords);
                    if (exchangeRecords.size() == 0) {
                        tvBottom.setVisibility(View.VISIBLE);
                    } else {
                        tvBottom.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
    }

    /**
     * Starts a fresh history load. Incrementing the generation first makes any pending replies
     * from a previous load drop out. The list is cleared and pushed to the adapter so old rows
     * disappear before both requests are sent.
     */
    private void reloadHistory() {
        historyGeneration++;
        exchangeRecords.clear();
        courseAdapter.setData(exchangeRecords);
        loadVCoinHistory();
        loadExchangeHistory();
    }

    /**
     * Refreshes the balance. It also empties and unfocuses the amount field and hides the
     * keyboard, which resets the form after exchangeVCoin calls this on success.
     */
    private void loadUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.points-mall.example/Account/GetUserInfo", map,
            new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    userPoints = user.getIntValue("Points");
                    tvUserPoint.setText(userPoints + "积分 换 ");
                    // Two points buy one V coin, rounded down: 7 points give floor(7 / 2f) =
                    // floor(3.5) = 3.
                    tvExPoint.setText("当前可兑换 " + (int) Math.floor(userPoints / 2f) + "V币");
                    editText.setText("");
                    editText.clearFocus();
                    AppUtils.hideKeyboard(MallActivity.this, getWindow().getDecorView());
                }

                @Override
                public void onError(String error) {

                }
            });
    }

    /**
     * Called from ConfirmClickListener with the course's Cid. It shows a spinner and posts the
     * application; on success it shows the server's msg in a dialog and reloads the balance and
     * history.
     */
    final void applyExchangeCourse(String courseId) {
        KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // Not cancellable, so the spinner stays until onSuccess or onError dismisses it.
        hud.setCancellable(false);
        hud.setAnimationSpeed(2);
        hud.setDimAmount(0.5f);
        hud.show();
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("Cid", courseId);
        ApiClient.getInstance().postSigned("https://webapi.points-mall.example/MemberPoint/AddExchangeOffLineApply", map,
            new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    hud.dismiss();
                    new AlertDialog.Builder(MallActivity.this)
                        .setTitle("兑换成功")
                        .setMessage(jsonObject.getString("msg"))
                        .setCancelable(false)
                        .setPositiveButton("确认", null)
                        .show();
                    loadUserInfo();
                    // reloadHistory increments the generation, so any history reply still pending
                    // from before this application is discarded.
                    reloadHistory();
                }

                @Override
                public void onError(String error) {
                    hud.dismiss();
                    com.hjq.toast.ToastUtils.show(error);
                }
            });
    }

    /**
     * point is the trimmed text of the amount field, sent as VNum. Only emptiness is checked here;
     * any other value goes to the server, and an error reply is shown as a toast.
     */
    private void exchangeVCoin(String point) {
        if (point.length() == 0) {
            com.hjq.toast.ToastUtils.show("请输入您要兑换的数量");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("Uid", AppUtils.getUserId());
        map.put("VNum", point);
        ApiClient.getInstance().postSigned("https://webapi.points-mall.example/MemberPoint/PointExchangeVCoin", map,
            new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    com.hjq.toast.ToastUtils.show(jsonObject.getString("msg"));
                    loadUserInfo();
                    reloadHistory();
                }

                @Override
                public void onError(String error) {
                    com.hjq.toast.ToastUtils.show(error);
                }
            });
    }

    /**
     * Receives every click wired up by MallActivity_ViewBinding and dispatches on the view id.
     */
    @OnClick({R.id.ibn_category_return, R.id.tv_exchange_button, R.id.tv_show_mission, R.id.tv_show_history,
        R.id.tv_show_all_history, R.id.tv_show_all_course, R.id.iv_poster})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_exchange_button:
                exchangeVCoin(editText.getText().toString().trim());
                break;
            case R.id.tv_show_mission:
                startActivity(new Intent(this, MissionActivity.class));
                break;
            case R.id.tv_show_history:
            case R.id.tv_show_all_history:
                // While both history requests are still pending the list is empty, so this toast
                // shows and ExchangeHistoryActivity stays closed until a reply adds rows.
                if (exchangeRecords.size() == 0) {
                    com.hjq.toast.ToastUtils.show("暂未有兑换记录");
                    return;
                }
                startActivity(new Intent(this, ExchangeHistoryActivity.class));
                break;
            case R.id.tv_show_all_course:
                intent = new Intent(this, ExchangeCourseActivity.class);
                intent.putExtra("point", "" + userPoints);
                startActivity(intent);
                break;
            case R.id.iv_poster:
                startActivity(new Intent(this, SpreadPointActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name. getIdentifier returns 0 when it
     * is missing, and this method then returns 0.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Parses both times with the pattern yyyy.MM.dd HH:mm, to the minute, and returns true only
     * when the first is strictly later. Two records from the same minute give false in both
     * orders, which is how the comparators return 0 for them.
     */
    private boolean isDateAfter(String string1, String string2) {
        String pattern = "yyyy.MM.dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date1 = null, date2 = null;
        try {
            date1 = format.parse(string1);
            date2 = format.parse(string2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime() > date2.getTime();
    }


}
