/*
 * Searches the user's notes for one course by keyword and shows the matches in a paged list, while
 * keeping a comma-joined search history in SharedPreferences. A search from the keyboard's search
 * key, the search button or a history chip resets pageIndex to 1, clears noteList and calls
 * searchNotes. searchNotes posts a signed request and appends the parsed notes to noteList, which
 * NoteAdapter reads directly. Pull-up loading raises pageIndex and repeats the keyword stored by
 * the last searchNotes call. refreshSearchHistory rebuilds the chips from the stored string,
 * newest first, and switches between the history panel and the no-data view.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.view.FlowLayout;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.HighlightUtils;
import com.hjq.toast.ToastUtils;
import com.superluo.textbannerlibrary.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements XListViewListener so that pull-up loading on the list reaches onLoadMore, which
 * fetches the next page.
 */
public class NoteSearchActivity extends BaseActivity implements XListView.XListViewListener {
    @BindView(R.id.ib_set_return)
    ImageButton backBtn;
    @BindView(R.id.search_edit)
    EditText etSearch;
    @BindView(R.id.fl_last_search)
    FlowLayout flLastSearch;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    @BindView(R.id.rl_last_search)
    RelativeLayout rlLastSearch;
    @BindView(R.id.tv_result_num)
    TextView tvResultNum;
    @BindView(R.id.tv_result_keyword)
    TextView tvResultKeyword;
    @BindView(R.id.ll_num)
    LinearLayout llNum;
    @BindView(R.id.ll_note_list)
    XListView mListView;
    @BindView(R.id.pb_note)
    ProgressBar progressBar;
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;

    /**
     * Holds the rows of every page loaded so far for the current keyword; each new search clears
     * it, and onLoadMore appends to it.
     */
    private ArrayList<PlayerConfigEntity> noteList;
    /**
     * Taken from the "courseId" intent extra, 0 if absent, and sent as Cid.
     */
    private Integer courseId;
    private NoteAdapter adapter;
    /**
     * Keywords in save order, oldest first. After refreshSearchHistory it is a fixed-size
     * Arrays.asList view, so saveSearchKeyword copies it before removing or adding anything.
     */
    private List<String> searchHistory = new ArrayList<>();
    /**
     * One-based page to request; onError steps it back after a failed load-more.
     */
    private Integer pageIndex = 1;
    /**
     * Stays 0 in the code here and is sent as GroupBy on every request.
     */
    private Integer groupBy = 0;
    /**
     * Last keyword passed to searchNotes; onLoadMore repeats it and NoteAdapter highlights it in
     * each row.
     */
    private String keyword = "";

    /**
     * Must run after ButterKnife.bind in onCreate, because every listener here is attached to a
     * bound view.
     */
    private void init() {
        noteList = new ArrayList<>();
        adapter = new NoteAdapter();
        mListView.setAdapter(adapter);
        // Load-more starts off and is switched on only by a response that reports more pages than
        // pageIndex.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearch.setHint("请输入搜索内容");
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; the method returns false after a search and
                // for other actions, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyword = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        ToastUtils.show("请输入搜索内容");
                        return true;
                    } else if (searchKeyword.length() > 10) {
                        ToastUtils.show("搜索内容不能多于10个字");
                        return true;
                    }
                    // saveSearchKeyword also empties the edit text, which is why the keyword is
                    // read into a local first.
                    saveSearchKeyword(searchKeyword);
                    pageIndex = 1;
                    // Old rows are cleared so page 1 of the new keyword does not append below the
                    // previous keyword's results.
                    if (noteList != null && noteList.size() > 0) {
                        noteList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    searchNotes(searchKeyword);
                    refreshSearchHistory();
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchKeyword = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(searchKeyword)) {
                    ToastUtils.show("请输入搜索内容");
                    return;
                } else if (searchKeyword.length() < 2) {
                    ToastUtils.show("搜索内容不能少于2个字");
                    return;
                } else if (searchKeyword.length() > 10) {
                    ToastUtils.show("搜索内容不能多于10个字");
                    return;
                }
                saveSearchKeyword(searchKeyword);
                pageIndex = 1;
                if (noteList != null && noteList.size() > 0) {
                    noteList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                refreshSearchHistory();
                searchNotes(searchKeyword);
                hideSoftKeyboard();
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores an empty string, which refreshSearchHistory reads as no history
                // because it checks the length.
                SharedPreferences sharedPreferences_wallpaper = getSharedPreferences("noteSearch", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_Wallpaper = sharedPreferences_wallpaper.edit();
                editor_Wallpaper.putString("searchText", "");
                editor_Wallpaper.commit();

                // The in-memory list must be reset here, since refreshSearchHistory reassigns
                // searchHistory only when the stored string is non-empty.
                searchHistory = new ArrayList<>();
                refreshSearchHistory();
            }
        });
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Rebuilds the chip row from storage. Example: stored "java,css,html" gives searchHistory
     * [java, css, html], chips html, css, java, and size 3.
     */
    private void refreshSearchHistory() {
        SharedPreferences sharedPreferences_wallpaper = getSharedPreferences("noteSearch", Context.MODE_PRIVATE);
        String spStr = sharedPreferences_wallpaper.getString("searchText", "");
        List<String> keywordList = new ArrayList<>();
        int size = 0;
        if (spStr.length() > 0) {
            // Each list comes from its own split, so reversing keywordList for display leaves
            // searchHistory in save order for saveSearchKeyword.
            searchHistory = Arrays.asList(spStr.split(","));
            keywordList = Arrays.asList(spStr.split(","));
            java.util.Collections.reverse(keywordList);
            // At most 10 chips are shown: with 12 stored keywords, only the 10 newest appear,
            // though all 12 stay in storage.
            if (keywordList.size() > 9) {
                size = 10;
            } else {
                size = keywordList.size();
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dp2px(this, 10f), DisplayUtils.dp2px(this, 8f),
                DisplayUtils.dp2px(this, 10f), DisplayUtils.dp2px(this, 8f));// 4个参数按顺序分别是左上右下
        if (flLastSearch != null) {
            flLastSearch.removeAllViews();
        }
        // maxRow starts at 4 and drops by one for each shown keyword longer than 7 characters.
        // Example: 5 chips, two of them long, give maxRow 2, and since 5 > 2 the panel is fixed at
        // 137dp; 4 short chips give 4 > 4 false and a wrap-content panel.
        int maxRow = 4;
        for (int i = 0; i < size; i++) {
            // 将TextView对象创建在循环里,这样每次新生成的TextView都是新对象
            LayoutInflater inflater = LayoutInflater.from(this);
            final TextView textView = (TextView) inflater.inflate(R.layout.textview_search, null);
            textView.setText(keywordList.get(i));
            textView.setTextSize(16f);
            // Copied into a final local per iteration so each chip's listener searches its own
            // keyword.
            final String keyword = keywordList.get(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new search, as from the search button: page 1 in place of the rows shown.
                    pageIndex = 1;
                    // A chip search neither saves the keyword again nor changes the edit text.
                    noteList.clear();
                    adapter.notifyDataSetChanged();
                    searchNotes(keyword);
                }
            });
            // 将TextView添加到布局中
            flLastSearch.addView(textView, params);
            if (keywordList.get(i).length() > 7) {
                maxRow--;
            }
        }
        if (size > maxRow) {
            LinearLayout.LayoutParams paramsll
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(this, 137f));
            rlLastSearch.setLayoutParams(paramsll);
        } else {
            LinearLayout.LayoutParams paramsll
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlLastSearch.setLayoutParams(paramsll);
        }

        // The no-data view appears only when there is no history and no loaded note; otherwise the
        // history panel stays visible.
        if (searchHistory.size() == 0 && noteList.size() == 0) {
            rlLastSearch.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        } else {
            rlLastSearch.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Requests the next page of the last keyword; its rows are appended because noteList is not
     * cleared here.
     */
    @Override
    public void onLoadMore() {
        pageIndex += 1;
        searchNotes(keyword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        ButterKnife.bind(this);
        // Read before init so that every request from this screen carries the course id.
        courseId = getIntent().getIntExtra("courseId", 0);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first start, so the chips always match
        // what is stored.
        refreshSearchHistory();
    }

    /**
     * Shows the progress bar until the callback, sends user id, course, page, grouping and
     * keyword, and records the keyword for load-more and highlighting.
     */
    private void searchNotes(final String keyword) {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", courseId + "");
        params.put("PageIndex", pageIndex + "");
        params.put("GroupBy", groupBy + "");
        params.put("Keywrod", keyword);
        // Stored before the request completes, so the adapter highlights the new keyword even if
        // the call fails.
        this.keyword = keyword;
        ApiClient.getInstance().postSigned("https://api.service.example/CourseNote/QueryCourseNotes",
                params, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // When success is false, only the progress bar changes. Any parsing
                            // exception is swallowed, and rows added before it stay in the list.
                            if (result.getBoolean("success")) {
                                JSONArray items = result.getJSONObject("data").getJSONArray("Result");
                                tvResultKeyword.setText(keyword);
                                // Example: a TotalCount of 23 shows ",共23条" after the keyword.
                                tvResultNum.setText("," + "共" + result.getJSONObject("data").getString("TotalCount") + "条");
                                llNum.setVisibility(View.VISIBLE);
                                // Example: PageCount 3 with pageIndex 2 turns load-more on; at
                                // pageIndex 3 it is turned off.
                                if (result.getJSONObject("data").getIntValue("PageCount") <= pageIndex) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                                // Appends each returned item to noteList and notifies the adapter
                                // once per item.
                                for (int index = 0; index < items.size(); index++) {
                                    JSONObject object = items.getJSONObject(index);
                                    PlayerConfigEntity playerConfigEntity = new PlayerConfigEntity();
                                    playerConfigEntity.setCourseId(object.getIntValue("Cid"));
                                    playerConfigEntity.setNoteId(object.getIntValue("Id"));
                                    playerConfigEntity.setItemId(object.getIntValue("Articleid"));
                                    playerConfigEntity.setNoteType(object.getIntValue("NoteType"));
                                    playerConfigEntity.setTimePoint((float) object.getDoubleValue("TimePoint"));
                                    playerConfigEntity.setContent(object.getString("General"));
                                    playerConfigEntity.setVideoName(object.getString("VideoName"));
                                    playerConfigEntity.setNoteTime(object.getString("CreateTimeStr"));
                                    playerConfigEntity.setNoteTypeText(object.getString("NtypeStr"));
                                    playerConfigEntity.setVideoTime(object.getString("TimePointStr"));
                                    noteList.add(playerConfigEntity);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        progressBar.setVisibility(View.GONE);
                        // Undoes the increment from onLoadMore so the next pull retries the same
                        // page; page 1 is never stepped below 1.
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        }
                        ToastUtils.show(errorMsg);
                    }
                });
    }

    /**
     * Moves the keyword to the end as the newest entry, so duplicates never build up. Example:
     * history [a, b, c] and keyword "a" give "b,c,a". A keyword containing a comma is split into
     * several entries on the next read. commit() writes synchronously, so the refresh that follows
     * sees the new value.
     */
    private void saveSearchKeyword(String searchText) {
        etSearch.setText("");
        ArrayList<String> arraySerachList = new ArrayList<>();
        arraySerachList.addAll(searchHistory);
        if (arraySerachList.contains(searchText)) {
            arraySerachList.remove(searchText);
        }
        arraySerachList.add(searchText);
        String spStr = android.text.TextUtils.join(",", arraySerachList);
        SharedPreferences sharedPreferences_wallpaper = getSharedPreferences("noteSearch", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor_Wallpaper = sharedPreferences_wallpaper.edit();
        editor_Wallpaper.putString("searchText", spStr);
        editor_Wallpaper.commit();
    }

    /**
     * Reads the activity's noteList and keyword fields directly; the item id is the note id.
     */
    public class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (null != noteList)
                return noteList.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return noteList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return noteList.get(position).getNoteId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled view without a ViewHolder tag is treated like a new one and inflated
            // again.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(NoteSearchActivity.this).inflate(
                        R.layout.view_note_list, null);
                holder.videoName = convertView
                        .findViewById(R.id.tv_video_name);
                holder.noteTypeIcon = convertView.findViewById(R.id.iv_note_type);
                holder.noteContent = convertView
                        .findViewById(R.id.tv_note_content);
                holder.noteTime = convertView
                        .findViewById(R.id.tv_note_time);
                holder.videoTime = convertView
                        .findViewById(R.id.tv_video_time);
                CheckBox cbSelectNote = convertView.findViewById(R.id.cb_select_note);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PlayerConfigEntity playerConfigEntity = noteList.get(position);
            int noteType = playerConfigEntity.getNoteType();
            // Type 1 maps to icon1, type 2 to icon3, and any other type to the default icon2.
            Integer iconRes = R.drawable.icon2_tabbar_bookmark;
            switch (noteType) {
                case 1:
                    iconRes = R.drawable.icon1_tabbar_bookmark;
                    break;
                case 2:
                    iconRes = R.drawable.icon3_tabbar_bookmark;
                    break;
            }
            holder.noteTypeIcon.setImageResource(iconRes);
            holder.videoName.setText(playerConfigEntity.getVideoName());// 视频名称
            holder.videoTime.setText(playerConfigEntity.getVideoTime());// 视频时间
            List<HighlightUtils.HighlightSpan> highlightSpanList = new ArrayList<>();
            // Highlights the current keyword in the note text, so after a new search the visible
            // rows show the new keyword's highlighting.
            highlightSpanList.add(new HighlightUtils.HighlightSpan(keyword, -1, Color.parseColor("#2982ff"), false));
            holder.noteContent.setText(HighlightUtils.highlight(NoteSearchActivity.this, playerConfigEntity.getContent(), highlightSpanList));
            holder.noteTime.setText(playerConfigEntity.getNoteTime());

            // Copied into final locals so the listeners below keep this row's values even after
            // the holder is reused for another position.
            final String noteId = playerConfigEntity.getNoteId().toString();
            final String courseId = playerConfigEntity.getCourseId().toString();
            final Float videoPoint = playerConfigEntity.getTimePoint();
            final String itemId = playerConfigEntity.getItemId().toString();

            // Listeners are set again on every bind, so a recycled view always opens its current
            // row.
            convertView.findViewById(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NoteSearchActivity.this, NoteDetailActivity.class);
                    intent.putExtra("noteId", noteId);
                    intent.putExtra("videoName", holder.videoName.getText());
                    intent.putExtra("videoTime", holder.videoTime.getText());
                    intent.putExtra("noteTime", holder.noteTime.getText());
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("videoPoint", videoPoint);
                    // Passes the "mini" flag on so the detail screen can pick the same player
                    // type.
                    intent.putExtra("mini", getIntent().getBooleanExtra("mini", false));
                    startActivity(intent);
                }
            });

            convertView.findViewById(R.id.rl_play_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "mini" flag chooses the player: with it, App's finishVideoActivity runs
                    // before VideoMiniActivity starts, otherwise finishVideoMiniActivity runs
                    // before VideoActivity starts.
                    if (getIntent().getBooleanExtra("mini", false)) {
                        App.getInstance().finishVideoActivity();
                        Intent intent = new Intent(NoteSearchActivity.this, VideoMiniActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("itemId", itemId);
                        intent.putExtra("videoPoint", videoPoint);
                        startActivity(intent);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        Intent intent = new Intent(NoteSearchActivity.this, VideoActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("itemId", itemId);
                        intent.putExtra("videoPoint", videoPoint);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so that getView does not search the tree again for recycled
         * rows.
         */
        public final class ViewHolder {
            public TextView videoName;
            public ImageView noteTypeIcon;
            public TextView noteContent;
            public TextView noteTime;
            public TextView videoTime;
        }
    }
}
