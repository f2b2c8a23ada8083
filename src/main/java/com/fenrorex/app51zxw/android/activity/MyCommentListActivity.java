/*
 * Shows a paged list of the current user's comments on one course, filtered by one of four tabs,
 * and lets the user open the commented video, preview attached images or delete their own comment.
 * onCreate binds the views, then init reads the course id and initViews wires the adapter, the
 * tabs and the click handlers. onResume calls onRefresh, which resets to page 1 and calls
 * loadComments. That request appends parsed entries to the shared comments list that
 * CommentAdapter renders, and onLoadMore advances pageIndex to fetch the next page. A generation
 * counter lets each refresh discard replies from requests sent before it.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.EmojiInputFilter;
import com.fenrorex.app51zxw.util.HighlightUtils;
import com.kevin.photo_browse.PhotoBrowse;
import com.kevin.photo_browse.ShowType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the XListView listener, so the list's load-more gesture calls onLoadMore.
 * Pull-to-refresh is switched off in initViews, so onRefresh runs only from onResume, the tab
 * clicks and a successful delete.
 */
public class MyCommentListActivity extends BaseActivity implements XListView.XListViewListener {
    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.ibn_category_return)
    ImageButton ibnBack;
    @BindView(R.id.iv_course_img)
    ImageView ivCourseImg;
    @BindView(R.id.tv_course_title)
    TextView tvCourseTitle;
    @BindView(R.id.tv_note_num)
    TextView tvNoteNum;
    @BindView(R.id.ll_comment_list)
    XListView mListView;
    @BindView(R.id.pb_note)
    ProgressBar progressBar;
    @BindView(R.id.tv_comment_type_all)
    TextView tvCommentTypeAll;
    @BindView(R.id.tv_comment_type_0)
    TextView tvCommentTypeMyComment;
    @BindView(R.id.tv_comment_type_1)
    TextView tvCommentTypeMyReplay;
    @BindView(R.id.tv_comment_type_2)
    TextView tvCommentTypeReplyMe;
    @BindView(R.id.line_comment_type_all)
    View lineAll;
    @BindView(R.id.line_comment_type_0)
    View lineMyComment;
    @BindView(R.id.line_comment_type_1)
    View lineMyReplay;
    @BindView(R.id.line_comment_type_2)
    View lineReplayMe;

    @BindView(R.id.tv_type)
    TextView tvType;

    /**
     * Read from the "courseId" intent extra; sent as Cid in the list request and forwarded to the
     * video screen on item click.
     */
    private String courseId;
    /**
     * Pages accumulate here. init creates it, onRefresh clears it, and the adapter reads it
     * directly rather than keeping a copy.
     */
    private ArrayList<CategoryEntity> comments;
    private CommentAdapter adapter;

    /**
     * The 1-based page last requested. onLoadMore increments it before sending, and onError rolls
     * it back when it is above 1. For example, at page 2 a load-more sets 3, and if that request
     * fails it returns to 2 so the next gesture retries page 3.
     */
    private Integer pageIndex = 1;
    /**
     * Raised on each refresh so responses to requests sent before it are ignored.
     */
    private int loadGeneration = 0;
    /**
     * 3 means all comments; the tabs set 0, 1 or 2, which is sent as QueryType.
     */
    private int queryType = 3;

    /**
     * ButterKnife.bind must follow setContentView because it looks the views up in the inflated
     * layout; init then relies on those bound fields being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Captures the generation at send time. Both callbacks compare it with the current value, so a
     * reply that arrives after a newer refresh cannot append entries from an old page or from the
     * previously selected tab.
     */
    private void loadComments() {
        final int generation = loadGeneration;
        Map<String, Object> params = new HashMap<>();
        params.put("Cid", courseId);
        params.put("Uid", AppUtils.getUserId());
        params.put("PageIndex", pageIndex);
        // type 3 lists every comment, so no filter is sent
        if(queryType!=3){
            params.put("QueryType", queryType);
        }
        ApiClient.getInstance().postSigned("https://webapi.example/Remark/UserCourseRemarkList", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (generation != loadGeneration) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Replaces the count that initViews took from the intent with the server's
                // TotalCount.
                tvNoteNum.setText(jsonObject.getJSONObject("data").getString("TotalCount"));
                int pages = jsonObject.getJSONObject("data").getInteger("PageCount");
                // Load-more stays enabled only while pages remain. With PageCount 3, pageIndex 3
                // disables it and pageIndex 2 enables it.
                if(pages <= pageIndex) {
                    mListView.setPullLoadEnable(false);
                }
                else{
                    mListView.setPullLoadEnable(true);
                }
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("Result");
                for (int i = 0; i < jsonArray.size(); ++i) {
                    // Each result is stored in a CategoryEntity: Content goes to setParentId,
                    // DateAndTimeStr to setCode, Articleid to setLevel, VideoName to setUrl,
                    // AtUserName to setTitle, Publisher to setDescription and MemberId to
                    // setIconUrl. The adapter and click handlers read these back through the
                    // matching getters.
                    CategoryEntity comment = new CategoryEntity();
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    comment.setId(jsonObject1.getString("Remarkid"));
                    comment.setParentId(jsonObject1.getString("Content"));
                    comment.setCode(jsonObject1.getString("DateAndTimeStr"));
                    comment.setLevel(jsonObject1.getInteger("Articleid"));
                    comment.setUrl(jsonObject1.getString("VideoName"));
                    comment.setTitle(jsonObject1.getString("AtUserName"));
                    comment.setDescription(jsonObject1.getString("Publisher"));
                    comment.setIconUrl(jsonObject1.getString("MemberId"));
                    comment.ignoreIndex(jsonObject1.getInteger("RemarkType"));

                    // Keeps only the FilePath of each image object. The adapter shows these paths
                    // as thumbnails and previewImages opens them.
                    List<String> images = new ArrayList<>();
                    for (Object item : jsonObject1.getJSONArray("Images")) {
                        JSONObject jsonObj = (JSONObject) item;
                        images.add(jsonObj.getString("FilePath"));
                    }

                    comment.setTags(images);
                    comments.add(comment);
                }
                // Entries are appended rather than replaced, so each new page appears below the
                // earlier ones.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                if (generation != loadGeneration) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // After a failed later page the index steps back and load-more is re-enabled so
                // the same page can be requested again. A failed first page leaves the list empty.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                    mListView.setPullLoadEnable(true);
                }
            }
        });

    }

    /**
     * Resets to page 1 and bumps loadGeneration before sending, so any reply still in flight is
     * dropped. The list is cleared and the adapter notified first, so old rows disappear while the
     * progress bar shows.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadGeneration++;
        if (comments != null && comments.size() > 0) {
            comments.clear();
            if (comments != null) {
                adapter.notifyDataSetChanged();
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        loadComments();
    }

    @Override
    public void onLoadMore() {
        // The page index advances before the request; onError undoes this if the request fails.
        pageIndex += 1;
        loadComments();
    }

    protected void init() {
        ibnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().finishActivity(MyCommentListActivity.this);
            }
        });
        courseId = getIntent().getStringExtra("courseId");
        comments = new ArrayList<>();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads from page 1 on every return to this screen, including the first start. comments is
     * non-null once init has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (comments != null) {
            onRefresh();
        }
    }

    /**
     * Fills the header from the intent extras: courseName, noteCount (0 when absent) and the image
     * URL held in courseTitle. Picasso loads that image using the same default drawable for both
     * the placeholder and the error image.
     */
    protected void initViews() {
        tvTitle.setText("评论");
        tvCourseTitle.setText(getIntent().getStringExtra("courseName"));
        tvNoteNum.setText("" + getIntent().getIntExtra("noteCount", 0));

        tvType.setText("条评论");

        RequestCreator requestBuilder = Picasso.with(this)
                .load(getIntent().getStringExtra("courseTitle"));
        requestBuilder.placeholder(R.drawable.icon_default_background);
        requestBuilder.error(R.drawable.icon_default_background);
        requestBuilder.into(ivCourseImg);

        adapter = new CommentAdapter();
        mListView.setAdapter(adapter);
        // Load-more starts disabled and is enabled only after the first reply reports more pages.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int pos, long arg3) {
                CategoryEntity comment = (CategoryEntity) parent.getItemAtPosition(pos);
                // The "mini" extra chooses the video screen. When it is true, the full video
                // activity is finished and VideoMiniActivity is started; otherwise the reverse
                // happens. Both receive the course id, the commentIntentName flag, and the
                // Articleid (getLevel) as the itemId string.
                if (getIntent().getBooleanExtra("mini", false)) {
                    App.getInstance().finishVideoActivity();
                    Intent intent = new Intent(MyCommentListActivity.this, VideoMiniActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("commentIntentName", true);
                    intent.putExtra("itemId", String.valueOf(comment.getLevel()));
                    startActivity(intent);
                } else {
                    App.getInstance().finishVideoMiniActivity();
                    Intent intent = new Intent(MyCommentListActivity.this, VideoActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("commentIntentName", true);
                    intent.putExtra("itemId", String.valueOf(comment.getLevel()));
                    startActivity(intent);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                CategoryEntity comment = (CategoryEntity) parent.getItemAtPosition(pos);
                // Only comments whose MemberId (getIconUrl) equals the current user id get the
                // delete menu. Returning true consumes the long press, so no item click follows
                // it; other rows return false.
                if (comment.getIconUrl().equals(AppUtils.getUserId())) {
                    PopupMenu popup = new PopupMenu(MyCommentListActivity.this, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_delete, popup.getMenu());
                    MenuItem delete = popup.getMenu().findItem(R.id.menu_delete);
                    if (delete != null) {
                        // Colours the whole title of the delete item red.
                        SpannableString spannableString = new SpannableString(delete.getTitle());
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                        delete.setTitle(spannableString);
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any item in the popup triggers the delete, using the id captured
                            // from the long-pressed row.
                            deleteComment(comment.getId());
                            return false;
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // Each tab shows only its own underline, sets queryType and refreshes. Because the refresh
        // bumps the generation, a late reply for the previously selected tab is discarded.
        tvCommentTypeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineAll.setVisibility(View.VISIBLE);
                lineMyComment.setVisibility(View.GONE);
                lineMyReplay.setVisibility(View.GONE);
                lineReplayMe.setVisibility(View.GONE);

                queryType = 3;
                onRefresh();
            }
        });

        tvCommentTypeMyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineAll.setVisibility(View.GONE);
                lineMyComment.setVisibility(View.VISIBLE);
                lineMyReplay.setVisibility(View.GONE);
                lineReplayMe.setVisibility(View.GONE);

                queryType = 0;
                onRefresh();
            }
        });

        tvCommentTypeMyReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineAll.setVisibility(View.GONE);
                lineMyComment.setVisibility(View.GONE);
                lineMyReplay.setVisibility(View.VISIBLE);
                lineReplayMe.setVisibility(View.GONE);

                queryType = 1;
                onRefresh();
            }
        });

        tvCommentTypeReplyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineAll.setVisibility(View.GONE);
                lineMyComment.setVisibility(View.GONE);
                lineMyReplay.setVisibility(View.GONE);
                lineReplayMe.setVisibility(View.VISIBLE);

                queryType = 2;
                onRefresh();
            }
        });
    }

    /**
     * Posts the comment id as Rid along with the user id. On success it shows the server's msg,
     * reloads from page 1, and sets result code 333 with hasChange true so the calling screen can
     * see that the list changed. On error it shows the error text.
     */
    private void deleteComment(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Rid", id);
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.example/Remark/DelUserRemark", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                com.hjq.toast.ToastUtils.show(jsonObject.getString("msg"));

                onRefresh();

                Intent intent = new Intent();
                intent.putExtra("hasChange", true);
                setResult(333, intent);
            }

            @Override
            public void onError(String error) {
                com.hjq.toast.ToastUtils.show(error);
            }
        });
    }

    /**
     * Renders rows straight from the activity's comments list; getCount returns 0 until init has
     * created that list. getItemId returns 0 for every row.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (comments != null) {
                return comments.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only when it carries a holder tag; otherwise a new row is
            // inflated and its views are looked up once.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyCommentListActivity.this).inflate(R.layout.view_comment_list_item, null);
                holder.tvVideoName = convertView.findViewById(R.id.tv_video_name);
                holder.tvComment = convertView.findViewById(R.id.tv_comment);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                // The emoji filter is attached once, when the row is created, and stays with the
                // recycled view.
                holder.tvComment.setFilters(new InputFilter[]{new EmojiInputFilter(MyCommentListActivity.this)});
                holder.llImages = convertView.findViewById(R.id.ll_image);
                holder.ivImage1 = convertView.findViewById(R.id.img1);
                holder.ivImage2 = convertView.findViewById(R.id.img2);
                holder.ivImage3 = convertView.findViewById(R.id.img3);
                holder.ivImage4 = convertView.findViewById(R.id.img4);
                holder.ivImage5 = convertView.findViewById(R.id.img5);

                convertView.setTag(holder);
            }

            CategoryEntity comment = comments.get(position);
            holder.tvVideoName.setText(comment.getUrl());

            // Picks one of three layouts. When AtUserName is set and differs from the current
            // user's name, the row shows a reply prefix, the highlighted target name and then the
            // content. When AtUserName equals the current user's name and Publisher is non-empty,
            // the row highlights the publisher and a second label before the content. Otherwise
            // only the content is shown.
            if(comment.getTitle()!=null && !comment.getTitle().isEmpty() && !comment.getTitle().equals(AppUtils.getCurrentUser().getUserName())) {
                List<HighlightUtils.HighlightSpan> spans = new ArrayList<>();
                spans.add(new HighlightUtils.HighlightSpan(" " + comment.getTitle() + " ", -1, Color.parseColor("#ffffff"), Color.parseColor("#13BDFD"), 20, false));
                holder.tvComment.setText(HighlightUtils.highlight(MyCommentListActivity.this, "回复  " + comment.getTitle() + " : " + comment.getParentId(), spans));
            }
            else if(comment.getTitle()!=null && !comment.getTitle().isEmpty() && !comment.getDescription().isEmpty() && comment.getTitle().equals(AppUtils.getCurrentUser().getUserName())){
                List<HighlightUtils.HighlightSpan> spans = new ArrayList<>();
                spans.add(new HighlightUtils.HighlightSpan(" " + comment.getDescription() + " ", -1, Color.parseColor("#ffffff"), Color.parseColor("#13BDFD"), 20, false));
                spans.add(new HighlightUtils.HighlightSpan(" 我 ", -1, Color.parseColor("#ffffff"), Color.parseColor("#FDA333"), 20, false));
                holder.tvComment.setText(HighlightUtils.highlight(MyCommentListActivity.this, " " + comment.getDescription() + "  回复  我 : " + comment.getParentId(), spans));
            }
            else{
                holder.tvComment.setText(comment.getParentId());
            }
            holder.tvTime.setText(comment.getCode());

            // Fills five fixed thumbnail slots: slot i gets the i-th path when one exists. Empty
            // slots are INVISIBLE so the spacing is kept; for example, 2 images show slots 0 and 1
            // and hide slots 2 to 4. A comment with no images hides the whole row of thumbnails.
            String s;
            if (comment.getTags() != null && comment.getTags().size() > 0) {
                holder.llImages.setVisibility(View.VISIBLE);
                for (int i = 0; i < 5; i++) {
                    if (comment.getTags().size() > i) {
                        s = comment.getTags().get(i);
                    } else {
                        s = "";
                    }
                    switch (i) {
                        case 0:
                            if (s.length() > 0) {
                                Picasso.with(MyCommentListActivity.this).load(s).into(holder.ivImage1);
                                holder.ivImage1.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivImage1.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 1:
                            if (s.length() > 0) {
                                Picasso.with(MyCommentListActivity.this).load(s).into(holder.ivImage2);
                                holder.ivImage2.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivImage2.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2:
                            if (s.length() > 0) {
                                Picasso.with(MyCommentListActivity.this).load(s).into(holder.ivImage3);
                                holder.ivImage3.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivImage3.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 3:
                            if (s.length() > 0) {
                                Picasso.with(MyCommentListActivity.this).load(s).into(holder.ivImage4);
                                holder.ivImage4.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivImage4.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 4:
                            if (s.length() > 0) {
                                Picasso.with(MyCommentListActivity.this).load(s).into(holder.ivImage5);
                                holder.ivImage5.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivImage5.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }
                }
            } else {
                holder.llImages.setVisibility(View.GONE);
            }

            // Listeners are set again on every getView because holders are reused across rows.
            // Each listener passes the current comment's full path list and the index of its slot.
            holder.ivImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(comment.getTags(), 0);
                }
            });
            holder.ivImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(comment.getTags(), 1);
                }
            });
            holder.ivImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(comment.getTags(), 2);
                }
            });
            holder.ivImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(comment.getTags(), 3);
                }
            });
            holder.ivImage5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(comment.getTags(), 4);
                }
            });
            return convertView;
        }

        private final class ViewHolder {
            public TextView tvVideoName;
            public TextView tvComment;
            public LinearLayout llImages;
            public ImageView ivImage1;
            public ImageView ivImage2;
            public ImageView ivImage3;
            public ImageView ivImage4;
            public ImageView ivImage5;
            public TextView tvTime;
        }
    }

    /**
     * Opens the browser at index only when the list has an entry there. For example, with 2
     * images, index 3 does nothing.
     */
    public void previewImages(List<String> images, int index) {
        if (images.size() > 0 && images.size() > index) {
            PhotoBrowse photoBrowse = PhotoBrowse.with(this);
            photoBrowse.showType(ShowType.MULTIPLE_URL);
            photoBrowse.url(images);
            photoBrowse.position(Integer.valueOf(index));
            photoBrowse.show();
        }
    }
}
