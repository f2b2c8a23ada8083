/*
 * Shows the signed-in user's purchase history in three swipeable tabs, each with its own paged
 * list, page counter and accumulated JSON record array. onCreate inflates one list page per tab
 * and wires a ViewPager and a tab strip that keep each other in step. It then starts all three
 * first-page requests at once. Each load method posts the user id and page index, appends the
 * returned Result array and calls its populate method, which rebuilds the adapter from every
 * record so far and keeps the scroll position. Tapping a row opens a course screen or shows a
 * message, depending on the tab and the record type.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expects the activity_consume layout to contain the vp pager and the tl tab strip, and
 * consume_view1 to contain listView and nodata views.
 */
public class ConsumeActivity extends BaseActivity {
    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.tv_filter)
    TextView tvFilter;
    /**
     * Not bound by annotation; it is looked up in onCreate after setContentView.
     */
    ViewPager viewPager;
    /**
     * The order fixes page positions: index 0 is web purchases, 1 app purchases and 2 paid Q&A,
     * matching pageViews and the three list, adapter and record sets below.
     */
    private final String[] tabTitles = new String[]{"在线视频","离线特权","付费问答"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Holds the three page views for the pager's whole life; the adapter adds and removes these
     * same instances rather than creating new ones.
     */
    View[] pageViews;
    XListView webListView;
    XListView appListView;
    XListView qaListView;
    /**
     * Null until the first non-empty result arrives, because each populate method creates a fresh
     * adapter every time it runs.
     */
    SimpleAdapter webAdapter;
    SimpleAdapter appAdapter;
    SimpleAdapter qaAdapter;

    /**
     * One-based page numbers sent as PageIndex; each is incremented before a load-more request and
     * decremented again if that request fails.
     */
    int webPageIndex = 1;
    int appPageIndex = 1;
    int qaPageIndex = 1;

    /**
     * Accumulate every page fetched so far; the populate methods rebuild rows from the whole
     * array, so list positions map to indexes here.
     */
    JSONArray webRecords = new JSONArray();
    JSONArray appRecords = new JSONArray();
    JSONArray qaRecords = new JSONArray();

    @OnClick({R.id.ibn_category_return, R.id.tv_filter})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibn_category_return:
                finish();
                break;
            case R.id.tv_filter: // 筛选
                startActivity(new Intent(this, ConsumeVCoinActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume);
        App.getInstance().pushActivity(this);
        ButterKnife.bind(this);
        title.setText("消费记录");
        // All three pages inflate the same layout, so each list and nodata view is found relative
        // to its own page view, not the activity.
        this.pageViews = new View[3];
        pageViews[0] = getLayoutInflater().inflate(R.layout.consume_view1, null);
        webListView = pageViews[0].findViewById(R.id.listView);
        pageViews[1] = getLayoutInflater().inflate(R.layout.consume_view1, null);
        appListView = pageViews[1].findViewById(R.id.listView);
        pageViews[2] = getLayoutInflater().inflate(R.layout.consume_view1, null);
        qaListView = pageViews[2].findViewById(R.id.listView);

        // Only load-more is enabled; the load callbacks switch it off once the last page has
        // arrived.
        webListView.setPullLoadEnable(true);
        webListView.setPullRefreshEnable(false);
        webListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                webPageIndex = 1;
                webRecords.clear();
                webAdapter.notifyDataSetChanged();
                loadWebRecords();
            }

            @Override
            public void onLoadMore() {
                // Advancing first makes loadWebRecords request the next page; onError steps the
                // index back if that request fails.
                webPageIndex++;
                loadWebRecords();
            }
        });

        appListView.setPullLoadEnable(true);
        appListView.setPullRefreshEnable(false);
        appListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                appPageIndex = 1;
                appRecords.clear();
                appAdapter.notifyDataSetChanged();
                loadAppRecords();

            }

            @Override
            public void onLoadMore() {
                appPageIndex++;
                loadAppRecords();
            }
        });

        qaListView.setPullLoadEnable(true);
        qaListView.setPullRefreshEnable(false);
        qaListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                qaPageIndex = 1;
                qaRecords.clear();
                qaAdapter.notifyDataSetChanged();
                loadQaRecords();
            }

            @Override
            public void onLoadMore() {
                qaPageIndex++;
                loadQaRecords();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return arg0 == arg1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing from the container only detaches the view; the instance stays in
                // pageViews and instantiateItem adds it back later.
                container.removeView(pageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews[position]);
                return pageViews[position];
            }
        });
        for (int i = 0; i < tabTitles.length; ++i) {
            // Text-only tabs: both icon arguments are 0.
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        final CommonTabLayout tabLayout = (CommonTabLayout) findViewById(R.id.tl);
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting a tab moves the pager, and the page listener below moves the tab
                // strip, so either control keeps both in step; the filter entry is visible only on
                // the first (web) tab.
                viewPager.setCurrentItem(position);
                if (position == 0) {
                    tvFilter.setVisibility(View.VISIBLE);
                } else {
                    tvFilter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Covers swipes, which do not go through onTabSelect.
                tabLayout.setCurrentTab(position);
                if (position == 0) {
                    tvFilter.setVisibility(View.VISIBLE);
                } else {
                    tvFilter.setVisibility(View.GONE);
                }

            }
        });
        // Fires all three first-page requests together; each result is handled on its own, so one
        // failure does not hold up the other tabs.
        loadAllRecords();
    }

    void loadAllRecords() {
        loadWebRecords();
        loadAppRecords();
        loadQaRecords();
    }

    /**
     * Same flow as loadWebRecords, applied to the second tab's list, page index and records.
     */
    private void loadAppRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", appPageIndex);
        ApiClient.getInstance().postSigned("https://webapi.course-portal.example/Account/QueryUserAppPayRec", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // Both stop calls run whichever gesture started the request, ending any load-more
                // footer state.
                appListView.stopRefresh();
                appListView.stopLoadMore();
                JSONArray records = object.getJSONObject("data").getJSONArray("Result");
                // Appended, not replaced, so load-more adds rows below the earlier pages.
                appRecords.addAll(records);
                // While nothing has ever been returned, populate is skipped and the nodata view is
                // left as it is.
                if (appRecords.size() > 0) {
                    populateAppList();
                }
                // Load-more turns off once the page just fetched reaches PageCount. For
                // example, with PageCount 3 it turns off once page 3 arrives.
                int pageCount = object.getJSONObject("data").getIntValue("PageCount");
                if (pageCount <= appPageIndex) {
                    appListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(String msg) {
                appListView.stopRefresh();
                appListView.stopLoadMore();
                // Undoes the increment made by onLoadMore so the same page is requested next time;
                // page 1 never drops below 1. For example, a failed request for page 3 leaves the
                // index at 2.
                if (appPageIndex > 1) {
                    appPageIndex--;
                }
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    private void loadQaRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", qaPageIndex);
        ApiClient.getInstance().postSigned("https://webapi.course-portal.example/Account/QueryUseQAPayRec", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                qaListView.stopRefresh();
                qaListView.stopLoadMore();
                JSONArray records = object.getJSONObject("data").getJSONArray("Result");
                qaRecords.addAll(records);
                if (qaRecords.size() > 0) {
                    populateQaList();
                }
                int pageCount = object.getJSONObject("data").getIntValue("PageCount");
                if (pageCount <= qaPageIndex) {
                    qaListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(String msg) {
                qaListView.stopRefresh();
                qaListView.stopLoadMore();
                if (qaPageIndex > 1) {
                    qaPageIndex--;
                }
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    /**
     * Requests one page of web purchase records for the current user at webPageIndex. Success
     * appends the rows and may disable load-more; failure rolls the index back and shows the error
     * text.
     */
    private void loadWebRecords() {
        Map<String, Object> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", webPageIndex);
        ApiClient.getInstance().postSigned("https://webapi.course-portal.example/Account/QueryUserWebPayRec", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                webListView.stopRefresh();
                webListView.stopLoadMore();
                JSONArray records = object.getJSONObject("data").getJSONArray("Result");
                webRecords.addAll(records);
                if (webRecords.size() > 0) {
                    populateWebList();
                }
                int pageCount = object.getJSONObject("data").getIntValue("PageCount");
                if (pageCount <= webPageIndex) {
                    webListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(String msg) {
                webListView.stopRefresh();
                webListView.stopLoadMore();
                if (webPageIndex > 1) {
                    webPageIndex--;
                }
                com.hjq.toast.ToastUtils.show(msg);
            }
        });
    }

    /**
     * Rebuilds the adapter from all accumulated app records each time, mapping ClassName, Cost and
     * PayDate into t1, t2 and t3 of list_item_zx.
     */
    private void populateAppList() {
        String[] from = {"ClassName", "Cost", "PayDate"};
        int[] to = {R.id.t1, R.id.t2, R.id.t3};
        List<Map<String, Object>> items = new ArrayList<>();

        for (int i = 0; i < appRecords.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            JSONObject jo = appRecords.getJSONObject(i);
            item.put("ClassName", jo.getString("ClassName"));
            item.put("PayDate", jo.getString("PayDate"));
            // Cost gets a 元 suffix here, while the other two tabs use V币.
            item.put("Cost", jo.getString("Cost") + "元");
            items.add(item);
        }
        appAdapter = new SimpleAdapter(this, items, R.layout.list_item_zx, from, to);
        View nodata = pageViews[1].findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);
        // Scroll position is captured before setAdapter, which resets the list to the top. It is
        // restored only for later pages, so a fresh first page starts at the top. For example, if
        // row 8 sits 12px above the top edge, firstTop is -12 and row 8 stays there after page 2
        // is appended.
        int firstPosition = appListView.getFirstVisiblePosition();
        View firstChild = appListView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        appListView.setAdapter(appAdapter);
        appAdapter.notifyDataSetChanged();
        if (appPageIndex > 1)
            appListView.setSelectionFromTop(firstPosition, firstTop);
        appListView.setVisibility(View.VISIBLE);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats list position 0 as a row before the first record, so record i
                // sits at position i + 1 and positions past the record count are ignored. For
                // example, with 10 records, position 1 opens record 0 and position 11 does
                // nothing.
                if (position > appRecords.size()) return;
                String courseId = appRecords.getJSONObject(position - 1).getString("ClassId");
                App.getInstance().finishVideoMiniActivity();
                Intent intent = new Intent(ConsumeActivity.this, VideoActivity.class);
                if (courseId != null) {
                    intent.putExtra("courseId", courseId);
                    // Marks the launch as coming from purchase records; nothing starts when the
                    // record has no ClassId.
                    intent.putExtra("personalPurchaseRecords", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Same rebuild-and-restore flow as populateAppList, using Title in place of ClassName.
     */
    private void populateQaList() {
        String[] from = {"Title", "Cost", "PayDate"};
        int[] to = {R.id.t1, R.id.t2, R.id.t3};
        List<Map<String, Object>> items = new ArrayList<>();

        for (int i = 0; i < qaRecords.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            JSONObject jo = qaRecords.getJSONObject(i);
            item.put("Title", jo.getString("Title"));
            item.put("Cost", jo.getString("Cost") + "V币");
            item.put("PayDate", jo.getString("PayDate"));
            items.add(item);
        }
        qaAdapter = new SimpleAdapter(this, items, R.layout.list_item_zx, from, to);
        View nodata = pageViews[2].findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);
        int firstPosition = qaListView.getFirstVisiblePosition();
        View firstChild = qaListView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        qaListView.setAdapter(qaAdapter);
        qaAdapter.notifyDataSetChanged();
        if (qaPageIndex > 1)
            qaListView.setSelectionFromTop(firstPosition, firstTop);
        qaListView.setVisibility(View.VISIBLE);
        qaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Q&A rows have no in-app destination; a valid tap only shows a message.
                if (position > qaRecords.size()) return;
                com.hjq.toast.ToastUtils.show("请前往示例课堂官网查看");
            }
        });
    }

    private void populateWebList() {
        String[] from = {"Title", "Cost", "PayDate"};
        int[] to = {R.id.t1, R.id.t2, R.id.t3};
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < webRecords.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            JSONObject jo = webRecords.getJSONObject(i);
            // Records whose Title is 微型小课 show their Class value with a (微课) suffix in place of
            // the generic title.
            if (jo.getString("Title").equals("微型小课")) {
                item.put("Title", jo.getString("Class") + "(微课)");
            } else {
                item.put("Title", jo.getString("Title"));
            }
            item.put("PayDate", jo.getString("PayDate"));
            item.put("Cost", jo.getString("Cost") + "V币");
            items.add(item);
        }
        webAdapter = new SimpleAdapter(this, items, R.layout.list_item_zx, from, to);
        View nodata = pageViews[0].findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);
        int firstPosition = webListView.getFirstVisiblePosition();
        View firstChild = webListView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        webListView.setAdapter(webAdapter);
        webAdapter.notifyDataSetChanged();
        if (webPageIndex > 1)
            webListView.setSelectionFromTop(firstPosition, firstTop);
        webListView.setVisibility(View.VISIBLE);
        webListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position - 1 mapping as the app list.
                if (position > webRecords.size()) return;
                JSONObject jo = webRecords.getJSONObject(position - 1);
                String courseId = jo.getString("ClassId");
                String sourceType = jo.getString("SourceType");
                if (courseId == null) return;
                // Routes by SourceType: 视频 opens VideoActivity at an optional item, 一键解锁 and 微型小课
                // open VideoMiniActivity, 素材 opens VideoActivity with isFromVideoActivity set, and
                // any other type only shows a message.
                if (sourceType.equals("视频")) {
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(ConsumeActivity.this, VideoActivity.class);
                    String itemId = jo.getString("ArticleId");
                    if (courseId != null) {
                        intent.putExtra("courseId", courseId);
                        // itemId is passed only when ArticleId is non-empty; otherwise
                        // VideoActivity receives just the course id.
                        if (itemId != null && itemId.length() > 0) {
                            intent.putExtra("itemId", itemId);
                        }
                        startActivity(intent);
                    }
                } else if (sourceType.equals("一键解锁") || sourceType.equals("微型小课")) { //go video mini
                    // The two video screens are closed in opposite directions: opening the mini
                    // screen finishes the full one through App, and the other branches do the
                    // reverse.
                    App.getInstance().finishVideoActivity();
                    Intent intent = new Intent(ConsumeActivity.this, VideoMiniActivity.class);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                } else if (jo.getString("SourceType").equals("素材")) { //go to video activity
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(ConsumeActivity.this, VideoActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("isFromVideoActivity", true);
                    startActivity(intent);
                } else {
                    com.hjq.toast.ToastUtils.show("请使用电脑访问官网到相关课程页面查看");
                    return;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removes this activity through App before the default back handling runs.
            App.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are reported in matching lifecycle callbacks.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
