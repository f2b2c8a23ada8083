/*
 * Shows the courses a user can exchange for points, filtered by a major chosen from a grid panel
 * that can be shown and hidden. onCreate binds the views, wires the list adapter and the major
 * grid, then calls loadMajors and loadOfflineCourses; picking a major updates selectedMajorId and
 * reloads the courses. Server replies fill the shared majors and courses lists, which the two
 * adapters read each time they redraw. Each row's buy button leads through a confirm dialog to
 * applyExchange, which on success refreshes the point count through loadUserPoints. Touching the
 * list or tapping a row closes the major panel if it is open.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.library.YLCircleImageView;
import com.bumptech.glide.Glide;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.entity.SelectableItemEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.adapter.RecommendAdapter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.CacheStore;
import com.hjq.toast.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeCourseActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView title;

    @BindView(R.id.lv_exchange)
    ListView listView;

    @BindView(R.id.tv_num)
    TextView tvNum;

    @BindView(R.id.rv_course_type)
    RecyclerView rvCourseType;

    @BindView(R.id.ll_course_type)
    LinearLayout llCourseType;

    @BindView(R.id.tv_change_type)
    TextView tvChangeType;

    private RecommendAdapter majorAdapter;

    /**
     * Empty means no major filter: loadOfflineCourses sends Zid only when this is non-empty, and
     * the appended all-majors entry carries an empty code.
     */
    private String selectedMajorId = "";

    private ArrayList<SelectableItemEntity> majors = new ArrayList<>();

    /**
     * Filled by loadOfflineCourses and read by CourseAdapter; it is cleared and refilled in place,
     * so the adapter keeps reading the same list.
     */
    private List<CourseEntity> courses = new ArrayList<>();

    private CourseAdapter courseAdapter = new CourseAdapter();

    @OnClick({R.id.ibn_category_return,R.id.tv_change_type})
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_change_type:
                // Toggles the major grid panel: a tap shows it if hidden and hides it if shown.
                if (llCourseType.getVisibility() == View.VISIBLE) {
                    llCourseType.setVisibility(View.GONE);
                } else {
                    llCourseType.setVisibility(View.VISIBLE);
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_course);
        ButterKnife.bind(this);
        title.setText("兑换课程");
        // The first point count comes as a string extra from the starting Intent; loadUserPoints
        // overwrites it after a successful exchange.
        tvNum.setText(getIntent().getStringExtra("point"));

        listView.setAdapter(courseAdapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                llCourseType.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed, so the list still scrolls and its
                // rows still get clicks after the panel is hidden.
                return false;
            }
        });

        // Majors are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        majorAdapter = new RecommendAdapter(this, majors);
        rvCourseType.setLayoutManager(gridLayoutManager);
        rvCourseType.setNestedScrollingEnabled(false);
        rvCourseType.setFocusableInTouchMode(false);
        rvCourseType.setAdapter(majorAdapter);

        majorAdapter.setOnItemClickListener(new CodeCallback() {
            @Override
            public void onCode(int position) {
                SelectableItemEntity selectedEntity = majors.get(position);
                // Checks every entry whose code equals the picked one and unchecks the rest, so
                // picking the all entry checks only entries with an empty code.
                for (SelectableItemEntity majorEntity : majors) {
                    majorEntity.setChecked(false);
                    if (majorEntity.getCode().equals(selectedEntity.getCode())) {
                        majorEntity.setChecked(true);
                    }
                }

                majorAdapter.notifyDataSetChanged();
                llCourseType.setVisibility(View.GONE);

                // Picking a major updates the filter, shows its title on the toggle and reloads
                // the course list.
                selectedMajorId = selectedEntity.getCode();
                tvChangeType.setText(selectedEntity.getTitle());
                loadOfflineCourses();
            }
        });

        loadMajors();
        loadOfflineCourses();
    }

    /**
     * Builds the major list from the CacheStore key majors when present, otherwise from the
     * server. In both paths each JSON entry gives the code from Zid, the title from MajorName and
     * the description from element 1 of MajorIcon's android array, and a checked all entry with an
     * empty code is appended last.
     */
    private void loadMajors() {
        CacheStore storage = CacheStore.getInstance(this);
        if (storage.get("majors") != null) {
            JSONArray majorsArray = (JSONArray)storage.get("majors");
            if (majorsArray != null) {
                for (int i = 0; i < majorsArray.size(); i++) {
                    JSONObject object = majorsArray.getJSONObject(i);

                    SelectableItemEntity majorEntity = new SelectableItemEntity();
                    majorEntity.setCode(object.getString("Zid"));
                    majorEntity.setTitle(object.getString("MajorName"));

                    JSONObject majorIcon = object.getJSONObject("MajorIcon");
                    String cover = (String)majorIcon.getJSONArray("android").get(1);
                    majorEntity.setDescription(cover);
                    majors.add(majorEntity);
                }

                SelectableItemEntity allEntity = new SelectableItemEntity();
                allEntity.setTitle("全部");
                allEntity.setCode("");
                allEntity.setChecked(true);
                majors.add(allEntity);

                // Returning here skips the network request when the cache supplied the list.
                majorAdapter.setItems(majors);
                return;
            }
        }

        String url = "https://webapi.51zxw.net/Major/GetAllMajorPlus";
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The size check keeps a list that already has entries from being appended to a
                // second time.
                if (majors.size() == 0) {
                    JSONArray majorsArray = jsonObject.getJSONArray("Majors");

                    for (int i = 0; i < majorsArray.size(); i++) {
                        JSONObject object = majorsArray.getJSONObject(i);

                        SelectableItemEntity majorEntity = new SelectableItemEntity();
                        majorEntity.setCode(object.getString("Zid"));
                        majorEntity.setTitle(object.getString("MajorName"));

                        JSONObject majorIcon = object.getJSONObject("MajorIcon");
                        String cover = (String)majorIcon.getJSONArray("android").get(1);
                        majorEntity.setDescription(cover);
                        majors.add(majorEntity);
                    }

                    SelectableItemEntity allEntity = new SelectableItemEntity();
                    allEntity.setTitle("全部");
                    allEntity.setCode("");
                    allEntity.setChecked(true);
                    majors.add(allEntity);
                }

                majorAdapter.setItems(majors);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Requests the exchangeable courses for the current user, filtered by selectedMajorId when one
     * is set, while a spinner that cannot be cancelled covers the screen.
     */
    private void loadOfflineCourses() {
        String url = "https://webapi.51zxw.net/MemberPoint/QueryExchangeOffLine";

        HashMap<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());

        // For example, after the all entry is picked selectedMajorId is empty, so only Uid is sent
        // and courses of every major are requested.
        if (selectedMajorId.length() > 0) {
            params.put("Zid", selectedMajorId);
        }

        // loading indicator shown while the request runs
        KProgressHUD dialog = KProgressHUD.create(this);
        dialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        dialog.setLabel("正在加载,请稍后...");
        dialog.setCancellable(false);
        dialog.setAnimationSpeed(2);
        dialog.setDimAmount(0.5f);
        dialog.show();

        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // hide the loading indicator
                dialog.dismiss();

                // Clearing first makes each reply replace the shown courses instead of adding to
                // them when the filter changes.
                courses.clear();

                JSONArray jsonArray = data.getJSONArray("OffList");
                for(int i = 0; i < jsonArray.size(); i++) {
                    JSONObject c = (JSONObject)jsonArray.get(i);

                    CourseEntity ce = new CourseEntity();
                    // Each reply field goes into a CourseEntity setter: Cid through setPrice, Name
                    // through setCategory, ChangeValue through setTotal, IsOwned through
                    // setHidden, IsApplied through setLocked and MiniCourse through setFinished.
                    // CourseAdapter reads them back through the matching getters.
                    ce.setPrice(c.getString("Cid"));
                    ce.setCategory(c.getString("Name"));
                    ce.setCover(c.getString("CourseCover"));
                    ce.setTotal(c.getIntValue("ChangeValue"));
                    ce.setHidden(c.getBoolean("IsOwned"));
                    ce.setLocked(c.getBoolean("IsApplied"));
                    ce.setFinished(c.getBooleanValue("MiniCourse"));

                    courses.add(ce);
                }

                courseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                // On failure only the spinner is closed, so the course list keeps its previous
                // contents.
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the user's info and shows its Points value in tvNum; on failure the old value stays
     * shown.
     */
    private void loadUserPoints() {
        String url = "https://webapi.51zxw.net/Account/GetUserInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());

        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject user = response.getJSONObject("user");
                int point = user.getIntValue("Points");
                tvNum.setText("" + point);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Submits an exchange request for the value passed in, which CourseAdapter takes from the
     * course's getPrice. On success it shows the server's msg in both an alert and a toast, then
     * reloads the point balance.
     */
    final void applyExchange(String uid) {
        // loading indicator shown while the request runs
        KProgressHUD dialog = KProgressHUD.create(this);
        dialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        dialog.setCancellable(false);
        dialog.setAnimationSpeed(2);
        dialog.setDimAmount(0.5f);
        dialog.show();

        String url = "https://webapi.51zxw.net/MemberPoint/AddExchangeOffLineApply";

        HashMap<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", uid);

        ApiClient.getInstance().postSigned(url, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // hide the loading indicator
                dialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(ExchangeCourseActivity.this)
                        .setTitle("兑换成功")
                        .setMessage(data.getString("msg"))
                        .setCancelable(false)
                        .setPositiveButton("确认", null);

                builder.show();

                ToastUtils.show(data.getString("msg"));
                loadUserPoints();
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups.
     */
    private final class ViewHolder {
        TextView nameText;
        TextView pointText;
        YLCircleImageView coverImage;
        TextView buyButton;
    }

    class CourseAdapter extends BaseAdapter {

        private CourseAdapter() {}

        @Override
        public int getCount() {
            if (courses != null) {
                return courses.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row is reused only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ExchangeCourseActivity.this).inflate(R.layout.item_exchange_course, null);
                holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
                holder.pointText = (TextView)convertView.findViewById(R.id.tv_point);
                holder.coverImage = (YLCircleImageView) convertView.findViewById(R.id.imageView);
                holder.buyButton = (TextView)convertView.findViewById(R.id.tv_buy);

                convertView.setTag(holder);
            }

            final CourseEntity course = courses.get(position);

            holder.nameText.setText(course.getCategory());
            // Shows the point cost from getTotal followed by a points label.
            holder.pointText.setText(course.getTotal() + "积分");

            // load the cover with a default background image
            Glide.with(ExchangeCourseActivity.this)
                    .load(course.getCover())
                    .placeholder(R.drawable.icon_default_background).centerCrop()
                    .into(holder.coverImage);

            // Listeners are set again on every bind so that a reused row acts on the course now at
            // this position.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An owned course or one with an application already sent gets only a toast;
                    // any other course gets a confirmation dialog.
                    if (course.isHidden()) {
                        ToastUtils.show("您已拥有该套课程");
                    } else if (course.isLocked()){
                        ToastUtils.show("您已提交过这套课程的兑换申请");
                    }
                    else {
                        final com.adorkable.iosdialog.AlertDialog dialog = new com.adorkable.iosdialog.AlertDialog(ExchangeCourseActivity.this);
                        dialog.builder();

                        dialog.setTitle("兑换教程");
                        dialog.setMsg("您是否确定兑换该教程？");
                        // The positive button's listener is empty; the negative button is the one
                        // that submits the exchange.
                        dialog.setPositiveButton("我再想想", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // do nothing
                            }
                        });
                        dialog.setNegativeButton("确认申请", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyExchange(course.getPrice());
                            }
                        });
                        dialog.show();
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the major panel is open, a tap on a row only closes it and does not
                    // open the course.
                    if (llCourseType.getVisibility() == View.VISIBLE) {
                        llCourseType.setVisibility(View.GONE);
                    } else {
                        // Courses flagged through setFinished open VideoMiniActivity and the rest
                        // open VideoActivity; both get the getPrice value as courseId, and the App
                        // method called first is the one named for the other activity.
                        if (course.isFinished()) {
                            App.getInstance().finishVideoActivity();
                            Intent intent = new Intent(ExchangeCourseActivity.this, VideoMiniActivity.class);
                            intent.putExtra("courseId", course.getPrice());
                            startActivity(intent);
                        } else {
                            App.getInstance().finishVideoMiniActivity();
                            Intent intent = new Intent(ExchangeCourseActivity.this, VideoActivity.class);
                            intent.putExtra("courseId", course.getPrice());
                            startActivity(intent);
                        }
                    }
                }
            });

            return convertView;
        }
    }
}
