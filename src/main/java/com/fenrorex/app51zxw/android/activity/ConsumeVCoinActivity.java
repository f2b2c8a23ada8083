/*
 * Shows the user's coin spending records in four swipeable tabs. Each tab has its own list, page
 * counter and accumulated JSON array. onCreate builds the four pages, links the tab strip and the
 * pager so each follows the other, and requests page 1 of every tab. Each load method posts the
 * same query with a different Filter value, appends the returned rows to its array and passes the
 * whole array to bindRecords, which rebuilds the list and routes item taps by source type. Picking
 * a course filter in another activity resets and reloads only the first tab.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.TabEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费记录
 */
public class ConsumeVCoinActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.tv_filter)
    TextView tvFilter;

    /**
     * Tab index i pairs with views[i], with one of the four list views and with Filter value i + 1
     * in the request, so the order here must match the load methods.
     */
    private final String[] tabTitles = {"专业课程", "微型小课", "课程素材", "课程板书"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    ViewPager viewPager;
    View[] views;

    XListView specialtyListView, microListView, materialListView, boardListView;

    /**
     * Each counter starts at 1 and is incremented before its load-more request. A failed request
     * rolls it back, so the next pull asks for the same page again.
     */
    int specialtyPageIndex = 1, microPageIndex = 1, materialPageIndex = 1, boardPageIndex = 1;
    /**
     * Holds only the first tab's adapter, so onActivityResult can refresh that list after clearing
     * its records.
     */
    SimpleAdapter listAdapter;

    /**
     * Sent as CourseFilter with every request. It changes only when the filter screen returns
     * result code 888 with a non-empty Cid.
     */
    private int courseFilter = 0;

    /**
     * Rows accumulate across pages. bindRecords always rebuilds the visible list from the whole
     * array, not from the latest page alone.
     */
    JSONArray specialtyRecords = new JSONArray(), microRecords = new JSONArray(),
            materialRecords = new JSONArray(), boardRecords = new JSONArray();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume);
        App.getInstance().pushActivity(this);
        ButterKnife.bind(this);

        title.setText("消费记录");
        tvFilter.setText("课程细分");
        // All four pages inflate the same layout, so each page gets its own listView and nodata
        // view, found through its own root.
        views = new View[4];
        views[0] = getLayoutInflater().inflate(R.layout.consume_view1, null);
        specialtyListView = views[0].findViewById(R.id.listView);
        views[1] = getLayoutInflater().inflate(R.layout.consume_view1, null);
        microListView = views[1].findViewById(R.id.listView);
        views[2] = getLayoutInflater().inflate(R.layout.consume_view1, null);
        materialListView = views[2].findViewById(R.id.listView);
        views[3] = getLayoutInflater().inflate(R.layout.consume_view1, null);
        boardListView = views[3].findViewById(R.id.listView);

        // Only load-more is wired; refresh is disabled and its callback does nothing. The same
        // setup repeats for each of the four lists.
        specialtyListView.setPullLoadEnable(true);
        specialtyListView.setPullRefreshEnable(false);
        specialtyListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                specialtyPageIndex++;
                loadSpecialtyRecords();
            }
        });

        microListView.setPullLoadEnable(true);
        microListView.setPullRefreshEnable(false);
        microListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                microPageIndex++;
                loadMicroRecords();
            }
        });

        materialListView.setPullLoadEnable(true);
        materialListView.setPullRefreshEnable(false);
        materialListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                materialPageIndex++;
                loadMaterialRecords();
            }
        });

        boardListView.setPullLoadEnable(true);
        boardListView.setPullRefreshEnable(false);
        boardListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                boardPageIndex++;
                loadBoardRecords();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp);
        // Serves the four pre-inflated views rather than creating pages, so each page keeps its
        // list and scroll state for the life of the activity.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Matches by identity because instantiateItem returns the page view itself as the
                // key.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instance is added again whenever the pager recreates a page.
                // destroyItem must remove it first, because a view can have only one parent.
                container.addView(views[position]);
                return views[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views[position]);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }


        });
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.tl);
        tabLayout.setTabData(tabEntities);

        // Selecting a tab moves the pager, and that also fires onPageSelected below. The filter
        // label shows only on tab 0, because a filter change reloads only that tab.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                if (position==0){
                    tvFilter.setVisibility(View.VISIBLE);
                }else{
                    tvFilter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Swiping keeps the tab strip in step and applies the same tab-0-only rule to the filter
        // label.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                if (position==0){
                    tvFilter.setVisibility(View.VISIBLE);
                }else{
                    tvFilter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        });

        // All four first pages are requested together at startup, each at page 1 with the current
        // courseFilter.
        loadSpecialtyRecords();
        loadMicroRecords();
        loadMaterialRecords();
        loadBoardRecords();
    }

    /**
     * Posts the signed query for the first tab (Filter 1). The success callback reads
     * data.data.Result for the rows and data.data.PageCount for the page limit.
     */
    private void loadSpecialtyRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", specialtyPageIndex);
        params.put("Filter", 1);
        params.put("CourseFilter", courseFilter);
        ApiClient.getInstance().postSigned("https://webapi.example/Account/QueryUserWebPayRec", params, new ApiClient.ResultCallback() {
            @Override public void onSuccess(JSONObject data) {
                specialtyListView.stopRefresh();
                specialtyListView.stopLoadMore();
                // Re-enabled before the PageCount check, so a list that had reached its end can
                // load again after a reset to page 1.
                specialtyListView.setPullLoadEnable(true);

                JSONArray records = data.getJSONObject("data").getJSONArray("Result");
                // Appends rather than replaces. After a filter change, onActivityResult clears the
                // array first so that page 1 does not stack onto old rows.
                specialtyRecords.addAll(records);
                bindRecords(specialtyListView, 1, specialtyRecords, views[0]);

                int pageCount = data.getJSONObject("data").getIntValue("PageCount");
                // Compared with the server's PageCount, e.g. PageCount 3 turns pull-load off
                // once page 3 is loaded, and PageCount 0 turns it off at once.
                if (pageCount <= specialtyPageIndex) {
                    specialtyListView.setPullLoadEnable(false);
                }
            }

            @Override public void onError(String msg) {
                specialtyListView.stopRefresh();
                specialtyListView.stopLoadMore();
                // On page 1 the counter stays at 1. On later pages it steps back, e.g. a failed
                // page 3 leaves 2, so the next pull asks for 3 again.
                if (specialtyPageIndex > 1)
                    specialtyPageIndex--;
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    /**
     * Same flow as loadSpecialtyRecords for the second tab: Filter 2, microRecords and views[1].
     */
    private void loadMicroRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", microPageIndex);
        params.put("Filter", 2);
        params.put("CourseFilter", courseFilter);
        ApiClient.getInstance().postSigned("https://webapi.example/Account/QueryUserWebPayRec", params, new ApiClient.ResultCallback() {
            @Override public void onSuccess(JSONObject data) {
                microListView.stopRefresh();
                microListView.stopLoadMore();
                microListView.setPullLoadEnable(true);

                JSONArray records = data.getJSONObject("data").getJSONArray("Result");
                microRecords.addAll(records);
                bindRecords(microListView, 2, microRecords, views[1]);

                int pageCount = data.getJSONObject("data").getIntValue("PageCount");
                // PageCount 2 disables further pulls once microPageIndex reaches 2.
                if (pageCount <= microPageIndex) {
                    microListView.setPullLoadEnable(false);
                }
            }

            @Override public void onError(String msg) {
                microListView.stopRefresh();
                microListView.stopLoadMore();
                if (microPageIndex > 1)
                    microPageIndex--;
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    /**
     * Same flow for the third tab: Filter 3, materialRecords and views[2].
     */
    private void loadMaterialRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", materialPageIndex);
        params.put("Filter", 3);
        params.put("CourseFilter", courseFilter);
        ApiClient.getInstance().postSigned("https://webapi.example/Account/QueryUserWebPayRec", params, new ApiClient.ResultCallback() {
            @Override public void onSuccess(JSONObject data) {
                materialListView.stopRefresh();
                materialListView.stopLoadMore();
                materialListView.setPullLoadEnable(true);

                JSONArray records = data.getJSONObject("data").getJSONArray("Result");
                materialRecords.addAll(records);
                bindRecords(materialListView, 3, materialRecords, views[2]);

                int pageCount = data.getJSONObject("data").getIntValue("PageCount");
                if (pageCount <= materialPageIndex) {
                    materialListView.setPullLoadEnable(false);
                }
            }

            @Override public void onError(String msg) {
                materialListView.stopRefresh();
                materialListView.stopLoadMore();
                if (materialPageIndex > 1)
                    materialPageIndex--;
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    /**
     * Same flow for the fourth tab: Filter 4, boardRecords and views[3].
     */
    private void loadBoardRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", boardPageIndex);
        params.put("Filter", 4);
        params.put("CourseFilter", courseFilter);
        ApiClient.getInstance().postSigned("https://webapi.example/Account/QueryUserWebPayRec", params, new ApiClient.ResultCallback() {
            @Override public void onSuccess(JSONObject data) {
                boardListView.stopRefresh();
                boardListView.stopLoadMore();
                boardListView.setPullLoadEnable(true);

                JSONArray records = data.getJSONObject("data").getJSONArray("Result");
                boardRecords.addAll(records);
                bindRecords(boardListView, 4, boardRecords, views[3]);

                int pageCount = data.getJSONObject("data").getIntValue("PageCount");
                if (pageCount <= boardPageIndex) {
                    boardListView.setPullLoadEnable(false);
                }
            }

            @Override public void onError(String msg) {
                boardListView.stopRefresh();
                boardListView.stopLoadMore();
                if (boardPageIndex > 1)
                    boardPageIndex--;
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    /**
     * Reacts to result code 888 from the filter screen; the request code is not checked.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 888) {
            String cid = data.hasExtra("Cid") ? data.getStringExtra("Cid") : "";
            // A missing Cid (confirmed with no option tapped) or an empty one keeps the previous
            // courseFilter but still reloads.
            if (cid.length() > 0)
                courseFilter = Integer.parseInt(cid);
            // Only the first tab is reset and reloaded, since it is the only one whose label opens
            // the filter.
            specialtyPageIndex = 1;
            specialtyRecords.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            loadSpecialtyRecords();
        }
    }

    @OnClick({ R.id.ibn_category_return, R.id.tv_filter })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_filter:
                Intent intent = new Intent(this, CourseFilterActivity.class);
                // The current filter is sent as an int extra, while the result comes back as a
                // String extra under the same key.
                intent.putExtra("Cid", courseFilter);
                startActivityForResult(intent, 1000);
                break;
        }
    }

    /**
     * Rebuilds a fresh SimpleAdapter from every accumulated record on each call. The views
     * parameter is the tab's page root, used to toggle its nodata view. The filter value picks
     * which page counter decides whether to keep the scroll position.
     */
    private void bindRecords(XListView listView, int filter, JSONArray records,
                             View views) {
        // With no rows the method shows the nodata view and hides the list before returning.
        if (records.size() == 0) {
            views.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        String[] from = new String[] { "Title", "Cost", "PayDate" };
        int[] to = new int[] { R.id.t1, R.id.t2, R.id.t3 };
        List<Map<String, String>> list = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            Map<String, String> map = new HashMap<>();

            JSONObject item = records.getJSONObject(i);
            // A row whose Title equals the micro-course tab label shows its Class field with a
            // suffix instead of the title.
            if (item.getString("Title").equals("微型小课"))
                map.put("Title", item.getString("Class") + "(微课)");
            else
                map.put("Title", item.getString("Title"));
            map.put("PayDate", item.getString("PayDate"));
            // Cost is shown with a coin-unit suffix appended to the raw server value.
            map.put("Cost", item.getString("Cost") + "V币");
            list.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.list_item_zx,
                from, to);
        // Only the first tab's adapter is kept, for the reset in onActivityResult.
        if (filter == 1) {
            listAdapter = simpleAdapter;
        }

        views.findViewById(R.id.nodata).setVisibility(View.GONE);

        // The scroll position is captured before setAdapter, which returns the list to the top.
        // Without this, each loaded page would jump back to the first row.
        int firstPosition = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        int pageIndex = filter == 1 ? specialtyPageIndex : filter == 2 ? microPageIndex
                : filter == 3 ? materialPageIndex : boardPageIndex;
        listView.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();
        // Page 1, either at startup or after a filter reset, is left at the top. Later pages
        // restore the earlier first row and its pixel offset.
        if (pageIndex > 1)
            listView.setSelectionFromTop(firstPosition, firstTop);

        listView.setVisibility(View.VISIBLE);

        // 添加点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The listener is replaced on every bind and reads the same accumulated array, so it
            // sees rows from all loaded pages.
            public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
                // Positions are offset by one. With 10 records, position 10 opens record 9, and
                // position 11 or higher returns without action.
                if (i > records.size())
                    return;
                JSONObject obj = records.getJSONObject(i - 1);
                String CourseId = obj.getString("ClassId");
                String sourceType = obj.getString("SourceType");

                // A record without ClassId cannot be opened.
                if(CourseId==null)
                	return;
                // Routes by SourceType. Video opens VideoActivity with courseId and an optional
                // itemId. Unlock or micro-course opens VideoMiniActivity. Material opens
                // VideoActivity with isFromVideoActivity set. Any other type only shows a toast.
                if (sourceType.equals("视频")) {

                    // Before opening one player type, the app closes any open activity of the
                    // other player type.
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(ConsumeVCoinActivity.this,
                            VideoActivity.class);
                    String articleId = obj.getString("ArticleId");

                    if (CourseId != null) {
                        // 跳过去到相应的课程
                        intent.putExtra("courseId", CourseId);
                        if (articleId != null && articleId.length() > 0) {
                            intent.putExtra("itemId", articleId);
                        }
                        startActivity(intent);
                    }

                } else if (sourceType.equals("一键解锁") || sourceType.equals("微型小课")) {

                    App.getInstance().finishVideoActivity();
                    Intent intent = new Intent(ConsumeVCoinActivity.this,
                            VideoMiniActivity.class);
                    intent.putExtra("courseId", CourseId);
                    startActivity(intent);
                } else if (obj.getString("SourceType").equals("素材")) {

                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(ConsumeVCoinActivity.this,
                            VideoActivity.class);
                    intent.putExtra("courseId", CourseId);
                    intent.putExtra("isFromVideoActivity", true);
                    startActivity(intent);
                } else {
                    com.hjq.toast.ToastUtils.show("请使用电脑访问官网到相关课程页面查看");
                }
            }

        });

    }
}
