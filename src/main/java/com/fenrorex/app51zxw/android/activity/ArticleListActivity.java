/*
 * Shows articles by major: a grid of selectable majors, a paged list of the chosen major's
 * articles and four hot-article links, each opening the article page in WebViewActivity. onCreate
 * picks the starting major (default "3", or the jobId extra), wires the grid and the search
 * button, and then starts loadHotArticles and loadMajors. loadMajors fills the grid from the cache
 * or the server and then calls loadArticles. Tapping a major updates majorId, empties the shown
 * list and calls loadArticles again. majorId and articles are shared between these callbacks, and
 * a loadArticles reply is applied only if majorId is still the one it asked for.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.NoteEntity;
import com.fenrorex.app51zxw.android.entity.SelectableItemEntity;
import com.fenrorex.app51zxw.android.view.PagedTextView;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.callback.CodeCallback;
import com.fenrorex.app51zxw.adapter.RecommendAdapter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.CacheStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArticleListActivity extends BaseActivity {

    @BindView(R.id.ibn_category_return)
    ImageButton backBtn;
    @BindView(R.id.rv_course_type)
    RecyclerView rvCourseType;
    @BindView(R.id.paged_text_view)
    PagedTextView pagedTextView;
    @BindView(R.id.iv_top_search)
    ImageView ivSearch;

    /**
     * Cleared and refilled whenever another major is picked. loadArticles clears it before adding a response's articles.
     */
    private ArrayList<NoteEntity> articles = new ArrayList<>();
    /**
     * Ids of the four hot-article TextViews, filled in onCreate; loadHotArticles writes the i-th
     * result into the i-th id.
     */
    private int[] articleViewIds;
    /**
     * Code of the selected major, compared with each major's code. onCreate may replace it with
     * the jobId extra before any loading starts.
     */
    private String majorId = "3";
    private RecommendAdapter majorAdapter;
    /**
     * Items shown in the major grid, shared with majorAdapter; the position the adapter reports on
     * a click indexes into this list.
     */
    private ArrayList<SelectableItemEntity> majors = new ArrayList<>();

    private void loadArticles() {
        // 专业文章
        String majorApi = "https://webapi.learning-site.example/TechArticles/QueryMajorArticles";
        // Snapshot of majorId taken when the request is sent. Example: a request goes out for "3",
        // and the user taps major "5" before the reply. When the reply arrives, "3" no longer
        // equals majorId "5", so it is dropped and only the request for "5" fills the list.
        final String requestedMajorId = this.majorId;
        Map<String, Object> aParams = new HashMap<>();
        aParams.put("Zid", requestedMajorId);
        // Only the first page of up to 100 articles is requested; no later pages are fetched.
        aParams.put("PageIndex", 1);
        aParams.put("PageSize", 100);
        ApiClient.getInstance().postSigned(majorApi, aParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject responseObj) {
                if (!requestedMajorId.equals(majorId)) {
                    return;
                }
                JSONObject data = responseObj.getJSONObject("data");
                JSONArray result = data.getJSONArray("Result");
                articles.clear();
                for (int i = 0; i < result.size(); i++) {
                    JSONObject articleObj = (JSONObject) result.get(i);
                    NoteEntity article = new NoteEntity();
                    // NoteEntity name holds the article Id and code holds the Title. The
                    // hot-article path uses the same mapping and builds its link from the name.
                    article.setName(articleObj.getString("Id"));
                    article.setCode(articleObj.getString("Title"));
                    articles.add(article);
                }
                // An empty result leaves pagedTextView as it was last set; on a major change, the
                // tap handler has already emptied it.
                if (articles.size() > 0) {
                    pagedTextView.setEntities(articles);
                    pagedTextView.setOnEntityClickListener(new PagedTextView.OnEntityClickListener() {
                        @Override
                        public void onEntityClick(String id) {
                            Intent intent = new Intent(ArticleListActivity.this, WebViewActivity.class);
                            // The link is the article page URL with the string passed to the
                            // listener appended as aid.
                            intent.putExtra("webURL", "https://m.learning-site.example/TechArticles/Article?aid=" + id);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void loadHotArticles() {
        // 热门文章
        String hotApi = "https://webapi.learning-site.example/TechArticles/QueryHotArticles";
        Map<String, Object> params = new HashMap<>();
        // Limit 4 matches the four ids in articleViewIds, because each result's index is used
        // directly as an index into that array.
        params.put("Limit", 4);
        ApiClient.getInstance().postSigned(hotApi, params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject top) {
                JSONArray hotArticles = top.getJSONArray("hotArticles");
                for (int i = 0; i < hotArticles.size(); i++) {
                    final JSONObject articleObj = hotArticles.getJSONObject(i);
                    NoteEntity article = new NoteEntity();
                    article.setName(articleObj.getString("Id"));
                    article.setCode(articleObj.getString("Title"));
                    TextView view = (TextView) findViewById(articleViewIds[i]);
                    view.setText(article.getCode());
                    // The listener captures this iteration's article, so each TextView opens its
                    // own article's Id.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ArticleListActivity.this, WebViewActivity.class);
                            intent.putExtra("webURL", "https://m.learning-site.example/TechArticles/Article?aid=" + article.getName());
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void loadMajors() {
        // 专业: cached list first, otherwise fetched from the server
        CacheStore storage = CacheStore.getInstance(this);
        // A cached array stored under "majors" fills the grid without a network call; the server
        // is asked only when nothing is stored.
        if (storage.get("majors") != null) {
            JSONArray dt = (JSONArray) storage.get("majors");
            if (dt != null) {
                for (int i = 0; i < dt.size(); i++) {
                    JSONObject majorObj = dt.getJSONObject(i);
                    SelectableItemEntity major = new SelectableItemEntity();
                    major.setCode(majorObj.getString("Zid"));
                    major.setTitle(majorObj.getString("MajorName"));
                    // The description is element 1 of the android array inside MajorIcon, read as
                    // a String; the server path below reads it the same way.
                    major.setDescription((String) majorObj.getJSONObject("MajorIcon").getJSONArray("android").get(1));
                    // Marks the major whose code equals majorId as checked, so the grid shows the
                    // current selection.
                    if (major.getCode().equals(majorId)) {
                        major.setChecked(true);
                    }
                    majors.add(major);
                }
                majorAdapter.setItems(majors);
                // In both the cache path and the server path, articles are loaded only after the
                // grid has its majors.
                loadArticles();
                return;
            }
        }
        String majorApi = "https://webapi.learning-site.example/Major/GetAllMajorPlus";
        Map<String, Object> aParams = new HashMap<>();
        ApiClient.getInstance().postSigned(majorApi, aParams, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject top) {
                // Skips parsing when majors is already filled, so the grid is never given a second
                // copy of the same entries.
                if (majors.size() == 0) {
                    JSONArray allMajors = top.getJSONArray("Majors");
                    for (int i = 0; i < allMajors.size(); i++) {
                        JSONObject dt = allMajors.getJSONObject(i);
                        SelectableItemEntity sItem = new SelectableItemEntity();
                        sItem.setCode(dt.getString("Zid"));
                        sItem.setTitle(dt.getString("MajorName"));
                        sItem.setDescription((String) dt.getJSONObject("MajorIcon").getJSONArray("android").get(1));
                        if (sItem.getCode().equals(majorId)) {
                            sItem.setChecked(true);
                        }
                        majors.add(sItem);
                    }
                }
                majorAdapter.setItems(majors);
                loadArticles();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        ButterKnife.bind(this);
        // Must be set before loadHotArticles runs, because its callback reads these ids.
        articleViewIds = new int[]{R.id.tv_article1, R.id.tv_article2, R.id.tv_article3, R.id.tv_article4};
        // Read before loadMajors, so the checked major and the first article request both use the
        // extra's value.
        if (getIntent().getStringExtra("jobId") != null) {
            majorId = getIntent().getStringExtra("jobId");
        }

        this.ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleListActivity.this, ArticleSearchActivity.class);
                startActivity(intent);
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        this.majorAdapter = new RecommendAdapter(this, this.majors);
        this.rvCourseType.setLayoutManager(gridLayoutManager);
        this.rvCourseType.setNestedScrollingEnabled(false);
        this.rvCourseType.setFocusableInTouchMode(false);
        this.rvCourseType.setAdapter(this.majorAdapter);
        this.majorAdapter.setOnItemClickListener(new CodeCallback() {
            @Override
            public void onCode(int code) {
                // code is the tapped position in majors.
                SelectableItemEntity checkedMajor = majors.get(code);
                for (SelectableItemEntity item : majors) {
                    item.setChecked(false);
                    // Every item whose code matches the tapped one ends up checked and all others
                    // unchecked, so exactly one is checked when codes are unique.
                    if (item.getCode().equals(checkedMajor.getCode())) {
                        item.setChecked(true);
                    }
                }
                majorAdapter.notifyDataSetChanged();
                // Set before loadArticles, so the new request uses it and any reply still pending
                // for the old major is discarded.
                majorId = checkedMajor.getCode();
                // The old major's articles are removed from the view at once, so they are not
                // shown while the new ones load.
                if (articles != null && articles.size() > 0) {
                    articles.clear();
                    pagedTextView.setEntities(articles);
                }
                articles.clear();
                loadArticles();
            }
        });
        // load data
        this.loadHotArticles();
        this.loadMajors();
    }
}
