/*
 * Shows the signed-in user's point exchange records in an XListView, merged from two sources:
 * VCoin exchanges fetched ten per page and offline exchanges fetched in one request. Both loaders
 * append to the shared records list, re-sort the whole list newest first through isTimeAfter,
 * refresh HistoryAdapter and update the count text. onCreate starts both loads. onLoadMore
 * advances pageIndex for the next VCoin page, and the checkbox clears the list and reloads.
 * Tapping a row opens one of two video screens, chosen by the entity's mini-course flag.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 兑换记录
 */
public class ExchangeHistoryActivity extends BaseActivity implements XListView.XListViewListener {
    @BindView(R.id.xl_exchange_history) XListView xListView;
    @BindView(R.id.iv_top_title) TextView title;
    @BindView(R.id.tv_num) TextView tvNum;
    @BindView(R.id.cb_course) CheckBox cbCourse;

    private HistoryAdapter adapter;
    /**
     * Shared by both loaders and the adapter. Each response appends to it, and only the checkbox
     * listener clears it, so the list holds records from both sources at once.
     */
    private ArrayList<CourseEntity> records = new ArrayList<>();
    /**
     * This is the 1-based VCoin page to request next. onLoadMore advances it, a failed later page
     * rolls it back, and unchecking the checkbox resets it.
     */
    private int pageIndex = 1;

    /**
     * a>b 返回true
     */
    private boolean isTimeAfter(String timeA,String timeB){
        boolean flag=false;
        // The pattern stops at minutes, so two times within the same minute compare equal and the
        // method returns false.
        SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date dateA = null;
        Date dateB = null;
        try {
            dateA=format.parse(timeA);
            dateB=format.parse(timeB);
        } catch (ParseException e) {
            e.printStackTrace();
            // A time that does not parse is not taken as later.
            return flag;
        }
        // Only a strictly later timeA gives true; an equal or earlier time leaves flag false.
        if(dateA.getTime()>dateB.getTime()){
            flag=true;
        }else if(dateA.getTime()<dateB.getTime()){
            flag=false;
        }else if(dateA.getTime()==dateB.getTime()){
            flag=false;
        }
        return flag;
    }

    /**
     * Posts only the user id, with no paging. Each applyList element becomes a CourseEntity
     * appended to records, adding to whatever the VCoin loader has already put there rather than
     * replacing it.
     */
    private void loadOfflineHistory(){
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.lessons.example/MemberPoint/QueryUserExchangeOffLineHistory", queryParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                JSONArray coinHistory = jsonResult.getJSONArray("applyList");
                for (int i = 0; i < coinHistory.size(); i++) {
                    JSONObject jsonObject = (JSONObject) coinHistory.get(i);
                    CourseEntity courseEntity = new CourseEntity();
                    // CreateTime is stored through setSubtitle, which is the value the comparator
                    // and the row's time text read.
                    courseEntity.setPrice(jsonObject.getString("Cid"));
                    courseEntity.setCategory(jsonObject.getString("CourseName"));
                    courseEntity.setTotal(jsonObject.getIntValue("CostPoints"));
                    courseEntity.setSummary(jsonObject.getString("Status"));
                    courseEntity.setSubtitle(jsonObject.getString("CreateTime"));
                    courseEntity.setFinished(jsonObject.getBooleanValue("MiniCourse"));
                    records.add(courseEntity);
                }
                //时间降序
                Collections.sort(records, new Comparator<CourseEntity>() {
                    // Returns -1 when u1 is later and 1 when u2 is later, so newer records come
                    // first. A time that fails to parse compares equal to everything.
                    public int compare(CourseEntity u1, CourseEntity u2) {
                        boolean aa = isTimeAfter(u1.getSubtitle(), u2.getSubtitle());

                        return aa ? -1 : (isTimeAfter(u2.getSubtitle(), u1.getSubtitle()) ? 1 : 0);
                    }
                });
                // The sort runs over the whole list, so rows from both sources interleave by time
                // whichever response arrives last.
                adapter.notifyDataSetChanged();
                tvNum.setText("共 "+records.size()+" 条兑换记录");
            }

            // A failed offline request leaves the list and the count unchanged.
            @Override
            public void onError(String strResult) {
            }
        });
    }

    /**
     * Requests page pageIndex with ten rows per page behind a non-cancellable progress HUD. Both
     * callbacks dismiss the HUD.
     */
    private void loadVCoinHistory(){
        final KProgressHUD progressHud = KProgressHUD.create(this);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.setLabel("正在查询,请稍后...").setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).show();
        Map queryParams = new HashMap<>();
        queryParams.put("Uid", AppUtils.getUserId());
        queryParams.put("PageIndex", pageIndex);
        queryParams.put("PageSize", 10);
        ApiClient.getInstance().postSigned("https://webapi.lessons.example/MemberPoint/QueryUserExchangeVCoinHistory", queryParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                progressHud.dismiss();
                JSONObject jsonObject = jsonResult.getJSONObject("applyList");
                int pageCount = jsonObject.getInteger("PageCount");
                // Example: with PageCount 3 and pageIndex 3, pull-to-load is turned off. With
                // pageIndex 2 it stays on, so onLoadMore can fetch page 3.
                if (pageCount <= pageIndex) {
                    xListView.setPullLoadEnable(false);
                } else {
                    xListView.setPullLoadEnable(true);
                }
                JSONArray coinHistory = jsonObject.getJSONArray("Result");
                for (int i = 0; i < coinHistory.size(); i++) {
                    JSONObject job = (JSONObject) coinHistory.get(i);
                    CourseEntity courseEntity = new CourseEntity();
                    // Description is stored as the category here, where the offline loader stores
                    // CourseName.
                    courseEntity.setCategory(job.getString("Description"));
                    courseEntity.setTotal(job.getIntValue("CostPoints"));
                    courseEntity.setSummary(job.getString("Status"));
                    courseEntity.setSubtitle(job.getString("CreateTime"));
                    records.add(courseEntity);
                }
                //时间降序
                Collections.sort(records, new Comparator<CourseEntity>() {
                    public int compare(CourseEntity u1, CourseEntity u2) {
                        boolean aa = isTimeAfter(u1.getSubtitle(), u2.getSubtitle());

                        return aa ? -1 : (isTimeAfter(u2.getSubtitle(), u1.getSubtitle()) ? 1 : 0);
                    }
                });
                adapter.notifyDataSetChanged();
                tvNum.setText("共 "+records.size()+" 条兑换记录");
            }

            @Override
            public void onError(String strResult) {
                progressHud.dismiss();
                xListView.stopLoadMore();
                // Only later pages are rolled back, so pageIndex never drops below 1. After page 3
                // fails, the next onLoadMore asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    @OnClick({R.id.ibn_category_return})
    public void onClick(View v) {
        if (v.getId() == R.id.ibn_category_return) {
            ExchangeHistoryActivity.this.finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_history);
        ButterKnife.bind(this);
        title.setText("兑换记录");

        adapter = new HistoryAdapter();
        xListView.setAdapter(adapter);
        // Pull-to-refresh is off, so the empty onRefresh is never needed. Load-more stays off
        // until a VCoin response reports more pages than pageIndex.
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose entity has no course id do nothing on tap.
                CourseEntity courseEntity = (CourseEntity) parent.getItemAtPosition(position);
                if (courseEntity.getCourseId() != null) {
                    Intent intent;
                    // A mini course opens VideoMiniActivity after App finishes any VideoActivity.
                    // Other courses do the reverse. Both pass the id as the courseId extra.
                    if (courseEntity.isMiniCourse()) {
                        App.getInstance().finishVideoActivity();
                        intent = new Intent(ExchangeHistoryActivity.this, VideoMiniActivity.class);
                        intent.putExtra("courseId", courseEntity.getCourseId());
                        startActivity(intent);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        intent = new Intent(ExchangeHistoryActivity.this, VideoActivity.class);
                        intent.putExtra("courseId", courseEntity.getCourseId());
                        startActivity(intent);
                    }
                }
            }
        });
        // Checking clears the list and loads offline records. Unchecking clears the list and
        // reloads both, VCoin records from page 1, as at start.
        cbCourse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //被选中时加载线下课
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Clearing and notifying before the request empties the visible list at once,
                    // so old rows never mix with the reloaded ones.
                    records.clear();
                    adapter.notifyDataSetChanged();
                    loadOfflineHistory();
                } else {
                    records.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 1;
                    loadVCoinHistory();
                    loadOfflineHistory();
                }
            }
        });
        // Both loads run at the same time. Their responses may arrive in either order, and each
        // re-sorts what is present.
        loadVCoinHistory();
        loadOfflineHistory();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before the request, and it is rolled back if the request
        // fails.
        pageIndex++;
        loadVCoinHistory();
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports the current size of the shared list, so rows appear and vanish with each
            // load or clear.
            if (records != null) {
                return records.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused only if it carries a ViewHolder tag. Otherwise
            // item_exchange_history is inflated and its four TextViews are cached in the tag.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ExchangeHistoryActivity.this).inflate(R.layout.item_exchange_history, null);
                holder.title = ((TextView) convertView.findViewById(R.id.tv_course_title));
                holder.time = ((TextView) convertView.findViewById(R.id.tv_time));
                holder.point = ((TextView) convertView.findViewById(R.id.tv_point));
                holder.status = ((TextView) convertView.findViewById(R.id.tv_status));
                convertView.setTag(holder);
            }
            CourseEntity courseEntity = records.get(position);
            holder.title.setText(courseEntity.getCourseTitle());
            // Points are shown with a leading minus sign.
            holder.point.setText("-"+courseEntity.getPoints());
            holder.time.setText(courseEntity.getSubtitle());
            // Times longer than ten characters are cut to their first ten. For a value in the
            // yyyy.MM.dd HH:mm form, this keeps just the yyyy.MM.dd part.
            if(courseEntity.getSubtitle().length()>10){
                holder.time.setText(courseEntity.getSubtitle().substring(0,10));
            }
            // Any other status shows no text. Only these three set text and color, and 等待审核 is
            // displayed shortened as 待审核.
            holder.status.setText("");
            if(courseEntity.getSummary().equals("成功")){
                holder.status.setText("成功");
                holder.status.setTextColor(getResources().getColor(R.color.color_blue_login));
            }
            if(courseEntity.getSummary().equals("未通过")){
                holder.status.setText("未通过");
                holder.status.setTextColor(getResources().getColor(R.color.professional_gray));
            }
            if(courseEntity.getSummary().equals("等待审核")){
                holder.status.setText("待审核");
                holder.status.setTextColor(getResources().getColor(R.color.app_orange));
            }

            return convertView;
        }

        /**
         * Caches a row's four TextViews so that getView avoids a findViewById lookup on reused
         * rows.
         */
        private final class ViewHolder {
            TextView title, time,point,status;
        }
    }
}
