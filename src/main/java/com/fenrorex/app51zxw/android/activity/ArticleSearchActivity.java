/*
 * Searches articles by keyword, one page at a time, and shows them in a list that loads more when
 * pulled. A search starts from the keyboard's search action or from the search button, and only
 * after a length check. search() then resets the keyword, page and list and calls loadArticles(),
 * which posts Keyword and PageIndex, appends the returned page to articles and hands the list to
 * the adapter. Loading more raises pageIndex before the next request, and a failed request lowers
 * it again. The search box switches its right-hand icon between a clear button and a search icon,
 * and tapping that icon area clears the text.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter2.SearchArticleAdapter;
import com.fenrorex.app51zxw.android.entity.NoteEntity;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArticleSearchActivity extends BaseActivity {
    @BindView(R.id.ll_article_no_data)
    LinearLayout articleNoDataView;
    private SearchArticleAdapter adapter;
    @BindView(R.id.xlv_article)
    XListView articleListView;
    /**
     * Holds the results of every page loaded so far. search() replaces it with an empty list, and
     * each successful load appends one page to it.
     */
    private ArrayList<NoteEntity> articles = new ArrayList<>();
    /**
     * Page to request next, counted from 1. onLoadMore raises it before loading and onError lowers
     * it again, but never below 1.
     */
    private int pageIndex = 1;
    @BindView(R.id.search_edit)
    EditText etSearch;
    @BindView(R.id.pb_article)
    ProgressBar articleProgressBar;
    @BindView(R.id.ib_set_return)
    ImageButton backBtn;
    /**
     * Keyword of the current search. Every later page load reuses it, so load-more stays on the
     * same query.
     */
    private String keyword = "";

    /**
     * Asks the input method manager to close any input attached to the window's decor view token.
     * Nothing happens if the service is unavailable.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Requests page pageIndex for keyword and shows the progress bar until either callback hides
     * it. On success the page is appended to articles, so a new query must reset the list before
     * calling this.
     */
    private void loadArticles() {
        Map<String, Object> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("PageIndex", pageIndex);
        this.articleProgressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance().postSigned("https://webapi.study-portal.example/Search/SearchArticle", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                articleProgressBar.setVisibility(View.GONE);
                // Adding each keyword at index 0 stores the server's list in reverse, e.g. [a, b,
                // c] becomes [c, b, a], before it reaches the adapter.
                ArrayList<String> keywords = new ArrayList<>();
                String str1 = "关键词：";
                for (Object item : result.getJSONArray("Keywords")) {
                    str1 += item + "  ";
                    keywords.add(0, (String) item);
                }
                int pageCount = result.getJSONObject("data").getInteger("PageCount");
                // Load-more stays enabled only while pages remain. With PageCount 3, pages 1 and 2
                // enable it and page 3 disables it; a PageCount of 0 also disables it.
                if (pageCount <= pageIndex) {
                    articleListView.setPullLoadEnable(false);
                } else {
                    articleListView.setPullLoadEnable(true);
                }
                JSONArray arr2 = result.getJSONObject("data").getJSONArray("Result");

                // Each result row becomes a NoteEntity with id, title, date and reading count. A
                // missing ReadingCount reads as 0 through getIntValue.
                for (int i=0;i < arr2.size();i++) {
                    JSONObject jo2 = (JSONObject)arr2.get(i);
                    NoteEntity info2 = new NoteEntity();
                    info2.setId(jo2.getString("Id"));
                    info2.setTitle(jo2.getString("Title"));
                    info2.setCreateDate(jo2.getString("CreateDate"));
                    info2.setReadingCount(jo2.getIntValue("ReadingCount"));
                    articles.add(info2);
                }
                adapter.setKeywords(keywords);
                adapter.updateData(articles);
                // The empty view depends on the whole accumulated list, so an empty later page
                // after earlier results keeps the list visible.
                if (articles.size() > 0) {
                    articleListView.setVisibility(View.VISIBLE);
                    articleNoDataView.setVisibility(View.GONE);
                } else {
                    articleListView.setVisibility(View.GONE);
                    articleNoDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String e) {
                articleProgressBar.setVisibility(View.GONE);
                // Takes back the increment from onLoadMore so the same page is requested next
                // time; page 1 is left unchanged.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_search);
        ButterKnife.bind(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new SearchArticleAdapter(this, articles);
        // Only load-more is used here; pull-to-refresh is turned off and the onRefresh callback
        // below does nothing.
        articleListView.setPullRefreshEnable(false);
        articleListView.setAdapter(adapter);
        articleListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // The page must be raised before the call, because loadArticles reads pageIndex
                // when it builds the request.
                pageIndex++;
                loadArticles();
            }
        });
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteEntity note = (NoteEntity) parent.getItemAtPosition(position);
                // Opens the tapped note in WebViewActivity and passes the article address, built
                // from the note, through the webURL extra.
                Intent intent = new Intent(ArticleSearchActivity.this,WebViewActivity.class);
                intent.putExtra("webURL","https://m.study-portal.example/TechArticles/Article?aid=" + note.getName());
                startActivity(intent);
            }
        });
        etSearch.clearFocus();
        // The field starts with the clear icon, which matches isdeleteShow starting as true below.
        Drawable drawable1 = getResources().getDrawable(R.drawable.btn_et_delete_32);
        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
        etSearch.addTextChangedListener(new TextWatcher() {
            /*
            * 记录删除按钮的显示 or 隐藏
            * */
            private boolean isdeleteShow = true;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /*
                * 作用：当输入框无内容时, 删除按钮自动消失
                * */
                if (TextUtils.isEmpty(s)) {
                    // isdeleteShow records which drawable is set, so the icon changes only when
                    // the text goes from empty to non-empty or back, not on every keystroke.
                    if (!isdeleteShow) {
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_search), null);
                        isdeleteShow = !isdeleteShow;
                    }
                } else {
                    if (isdeleteShow) {
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_et_delete_32), null);
                        isdeleteShow = !isdeleteShow;
                    }
                }
            }
        });

        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap clears the text only if it lands in the rightmost 36 dp of the field,
                    // converted to pixels by dp2px. For example, if dp2px gives 108 and the field
                    // is 300 px wide, only x above 192 clears it.
                    int eventX = (int) event.getX();
                    //eventX 得到的是相对控件的左上角为原点的X坐标
                    //EditText的getWidth()得到的是控件的宽
                    // 点击右侧图标区域且有内容时清空输入框
                    if (eventX > v.getWidth() - com.superluo.textbannerlibrary.utils.DisplayUtils.dp2px(ArticleSearchActivity.this, 36.0F)
                            && !TextUtils.isEmpty(etSearch.getText())) {
                        etSearch.setText("");
                        etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_search), null);
                        // 临时屏蔽输入法，避免点击清除时弹出键盘
                        int inputType = etSearch.getInputType();
                        etSearch.setInputType(InputType.TYPE_NULL);
                        // The up event still reaches the field while its input type is TYPE_NULL,
                        // so the touch is handled normally before the saved type is restored.
                        etSearch.onTouchEvent(event);
                        etSearch.setInputType(inputType);
                        // Returning true consumes the event, so the default touch handling does
                        // not run a second time.
                        return true;
                    }
                }
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The trimmed text must be 2 to 20 characters long, so " ab " passes as "ab". If a
                // check fails, a toast is shown and true is returned to consume the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keys = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(keys)) {
                        com.hjq.toast.ToastUtils.show("请输入搜索内容");
                        return true;
                    }
                    if (keys.length() < 2) {
                        com.hjq.toast.ToastUtils.show("请搜索内容不能少于2个字");
                        return true;
                    }
                    if (keys.length() > 20) {
                        com.hjq.toast.ToastUtils.show("搜索内容不能多于20个字");
                        return true;
                    }
                    search(keys);
                    hideSoftInput();
                    return false;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same checks as in the editor action listener, so any change to the
                // allowed length must be made in both places.
                String keys = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(keys)) {
                    com.hjq.toast.ToastUtils.show("请输入搜索内容");
                    return;
                }
                if (keys.length() < 2) {
                    com.hjq.toast.ToastUtils.show("请搜索内容不能少于2个字");
                    return;
                }
                if (keys.length() > 20) {
                    com.hjq.toast.ToastUtils.show("搜索内容不能多于20个字");
                    return;
                }
                search(keys);
                hideSoftInput();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Starts a new query. It hides the list until results arrive, swaps in an empty list and
     * resets to page 1 so loadArticles appends to nothing, then takes focus off the search box.
     */
    private void search(String key) {
        this.keyword = key;
        this.articleListView.setVisibility(View.GONE);
        this.articles = new ArrayList();
        this.pageIndex = 1;
        this.loadArticles();
        this.etSearch.clearFocus();
    }
}
