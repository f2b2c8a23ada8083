/*
 * Shows one course's notes in a paged list fetched from the server, with sorting by time or
 * chapter, a multi-select edit mode for deleting, and links to note detail, playback and search
 * screens. Every reload goes through loadNotes, which reads pageIndex, groupBy and courseId and
 * appends parsed rows to noteList, the list the inner adapter renders. Selection is kept in
 * selectedNotes and is shared by the select-all box, the row check boxes and the delete button.
 * Deletions from the button or from a long-press menu all end in deleteNotes, which trims the
 * list, clears matching offline rows and reloads from the first page.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.database.SqliteStore;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.PlayerConfigEntity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NoteListActivity extends BaseActivity implements XListView.XListViewListener {

    /**
     * Page requested by the next loadNotes call; starts at 1, is reset to 1 by onRefresh, raised
     * by onLoadMore and stepped back when a load fails.
     */
    private Integer pageIndex = 1;
    /**
     * When true, the adapter shows the selection check box on each row and hides its play area;
     * the edit icon sets it and the edit text clears it.
     */
    private boolean editMode = false;
    /**
     * Sent as the GroupBy parameter; the radio group sets it before refreshing.
     */
    private Integer groupBy = 0;        // 排序条件，0为按时间，1为按章节

    /**
     * Rows shown by NoteAdapter; created in initViews, filled by loadNotes callbacks, cleared on
     * refresh and trimmed by deleteNotes.
     */
    private ArrayList<PlayerConfigEntity> noteList;
    /**
     * Notes checked for deletion; replaced as a whole by the select-all box and edited one row at
     * a time by each row's check box.
     */
    private ArrayList<PlayerConfigEntity> selectedNotes;
    private NoteAdapter adapter;
    /**
     * Course from the launching intent's courseId extra, 0 when absent; sent as Cid and passed on
     * to the search screen.
     */
    private Integer courseId;

    @BindView(R.id.rg_note_order)
    RadioGroup radioGroup;

    @BindView(R.id.rb_chapter)
    RadioButton rbChapter;

    @BindView(R.id.rb_time)
    RadioButton rbTime;

    @BindView(R.id.iv_top_title)
    TextView tvTitle;

    @BindView(R.id.ibn_category_return)
    ImageButton ibnBack;

    @BindView(R.id.iv_course_img)
    ImageView ivCourseImg;

    @BindView(R.id.tv_course_title)
    TextView tvCourseTitle;

    /**
     * Starts with the intent's noteCount and is overwritten with the server's TotalCount after
     * each successful load.
     */
    @BindView(R.id.tv_note_num)
    TextView tvNoteNum;

    @BindView(R.id.tv_edit)
    TextView tvEdit;

    @BindView(R.id.iv_edit)
    ImageView ivEdit;

    @BindView(R.id.ll_note_list)
    XListView mListView;

    /**
     * Delete bar holding the select-all box and the delete text; visible only in edit mode.
     */
    @BindView(R.id.ll_delete_note)
    LinearLayout llDeleteNote;

    @BindView(R.id.cb_note_delete)
    CheckBox cbNoteDelete;

    @BindView(R.id.tv_note_delete)
    TextView tvNoteDelete;

    /**
     * Shown at the start of every load and hidden when it succeeds or fails.
     */
    @BindView(R.id.pb_note)
    ProgressBar progressBar;

    @BindView(R.id.tv_type)
    TextView tvType;

    @BindView(R.id.iv_top_search)
    ImageView ivSearch;


    /**
     * Binding must come before init, because init and the methods it calls use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        ButterKnife.bind(this);
        this.init();
    }

    /**
     * Reads the course id first because loadNotes sends it, then starts the first page load before
     * creating the selection list, the views and the listeners.
     */
    protected void init() {
        this.courseId = this.getIntent().getIntExtra("courseId", 0);
        loadNotes();
        this.selectedNotes = new ArrayList<PlayerConfigEntity>();
        this.initViews();
        this.initListeners();
    }

    protected void initViews() {
        this.tvTitle.setText("笔记");
        this.tvCourseTitle.setText(this.getIntent().getStringExtra("courseName"));
        // Concatenation turns the int count into text; a missing extra shows 0.
        this.tvNoteNum.setText("" + this.getIntent().getIntExtra("noteCount", 0));
        this.tvType.setText("段笔记");
        Picasso imageLoader = Picasso.with(this);
        // The image URL is taken from the courseTitle extra; the default background is shown while
        // it loads and if it fails.
        RequestCreator request = imageLoader.load(this.getIntent().getStringExtra("courseTitle"));
        request.placeholder(R.drawable.icon_default_background);
        request.error(R.drawable.icon_default_background);
        request.into(ivCourseImg);

        noteList = new ArrayList<PlayerConfigEntity>();
        adapter = new NoteAdapter();
        mListView.setAdapter(adapter);
        mListView.setPullRefreshEnable(false);  // 禁用下拉刷新
        mListView.setXListViewListener(this);
        // Load-more stays off until a successful load reports more pages than the current index.
        mListView.setPullLoadEnable(false);
        cbNoteDelete.setChecked(false);
    }

    protected void initListeners() {
        this.ibnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteListActivity.this.finish();
            }
        });

        // Choosing a sort order disables the other button until the reload it triggers succeeds or
        // fails, where both are enabled again, and refetches from page 1.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_time:
                        groupBy = 0;
                        rbChapter.setEnabled(false);
                        break;
                    case R.id.rb_chapter:
                        groupBy = 1;
                        rbTime.setEnabled(false);
                        break;
                }
                NoteListActivity.this.onRefresh();
            }
        });

        // Enters edit mode; redrawing makes every row show its check box and hide its play area.
        this.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = true;
                ivEdit.setVisibility(View.GONE);
                tvEdit.setVisibility(View.VISIBLE);
                llDeleteNote.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });

        // Leaves edit mode; the selection list is kept, so checked rows stay checked if edit mode
        // is entered again.
        this.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = false;
                ivEdit.setVisibility(View.VISIBLE);
                tvEdit.setVisibility(View.GONE);
                llDeleteNote.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        this.cbNoteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new list replaces the old selection: checked selects every loaded note,
                // unchecked clears it, and the redraw updates each row's box.
                selectedNotes = new ArrayList<PlayerConfigEntity>();
                if (cbNoteDelete.isChecked()) {
                    selectedNotes.addAll(noteList);
                }
                adapter.notifyDataSetChanged();
            }
        });

        this.tvNoteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a comma-separated id list, e.g. notes 5 and 9 give "5,9," and then "5,9"
                // once the trailing comma is dropped; an empty selection passes an empty string.
                String idList = "";
                for (PlayerConfigEntity entity : selectedNotes) {
                    idList += entity.getNoteId() + ",";
                }

                if (idList.length() > 0) {
                    idList = idList.substring(0, idList.length() - 1);
                }
                deleteNotes(idList);
            }
        });

        this.ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens search for the same course, passing the mini flag through unchanged.
                Intent i = new Intent(NoteListActivity.this, NoteSearchActivity.class);
                i.putExtra("courseId", courseId);
                i.putExtra("mini", getIntent().getBooleanExtra("mini", false));
                startActivity(i);
            }
        });
    }

    /**
     * Restarts paging at page 1 and empties and redraws the list before loading, so the new first
     * page does not append to old rows; sort changes and deletions also call this.
     */
    @Override
    public void onRefresh() {
        this.pageIndex = 1;
        if (this.noteList != null && this.noteList.size() > 0) {
            this.noteList.clear();
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
        loadNotes();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page; loadNotes appends its rows to noteList.
        this.pageIndex++;
        loadNotes();

        // 延时结束加载更多状态
        new Handler().postDelayed(new Runnable() {
            // Runs 1500 ms after the request is sent, whether or not the response has arrived.
            public void run() {
                mListView.stopLoadMore();
            }
        }, 1500);
    }

    /**
     * Posts a signed query for one page of this user's notes on the current course, page and sort
     * order; the callback updates the count, the load-more state and the list.
     */
    private void loadNotes() {
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", courseId + "");
        params.put("PageIndex", pageIndex + "");
        params.put("GroupBy", groupBy + "");

        ApiClient.getInstance().postSigned("https://api.example/CourseNote/QueryCourseNotes", params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(JSONObject message) {
                progressBar.setVisibility(View.GONE);
                rbChapter.setEnabled(true);
                rbTime.setEnabled(true);

                try {
                    // The response's success flag decides whether data is read; when it is false
                    // the list is left unchanged, though the progress bar is already hidden.
                    boolean hasError = message.getBoolean("success");
                    if (hasError) {
                        JSONArray result = message.getJSONObject("data").getJSONArray("Result");
                        tvNoteNum.setText(message.getJSONObject("data").getString("TotalCount"));
                        // An empty first page means the course has no notes, so the screen closes.
                        if (pageIndex == 1 && result.size() == 0) {
                            NoteListActivity.this.finish();
                            return;
                        }
                        // A PageCount at or below the current index ends paging: with 3 pages,
                        // index 3 disables load-more while index 2 keeps it enabled.
                        if (message.getJSONObject("data").getIntValue("PageCount") <= pageIndex) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }

                        // Each result object is copied into a new PlayerConfigEntity through its
                        // setters and appended, so later pages extend the list.
                        for (int i = 0; i < result.size(); i++) {
                            JSONObject object = result.getJSONObject(i);

                            PlayerConfigEntity entity = new PlayerConfigEntity();
                            entity.setWidth(object.getIntValue("Cid"));
                            entity.setStartIndex(object.getIntValue("Id"));
                            entity.setTotal(object.getIntValue("Articleid"));
                            entity.setEndIndex(object.getIntValue("NoteType"));
                            entity.setRatio((float) object.getDoubleValue("TimePoint"));
                            entity.setHint(object.getString("General"));
                            entity.setText(object.getString("VideoName"));
                            entity.setLabel(object.getString("CreateTimeStr"));
                            entity.ignoreText(object.getString("NtypeStr"));       // 笔记类型
                            entity.setImage(object.getString("TimePointStr"));     // 视频时间
                            noteList.add(entity);

                            // The adapter is redrawn after every appended row.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String message) {
                // On failure the progress bar and sort buttons are restored, the page index is
                // stepped back, and a toast is shown.
                progressBar.setVisibility(View.GONE);
                rbChapter.setEnabled(true);
                rbTime.setEnabled(true);
                // Stepping back makes the next load-more ask for the failed page again, e.g. a
                // failed page 3 leaves the index at 2.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }

    /**
     * Renders noteList rows and reads editMode and selectedNotes, so the activity calls
     * notifyDataSetChanged after changing any of them.
     */
    public class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while noteList is still null, before initViews creates it.
            if (noteList != null) {
                return noteList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return noteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The note id serves as the row id.
            return noteList.get(position).getNoteId();
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip the lookups.
         */
        public final class ViewHolder {
            public TextView videoNameText;
            public ImageView typeImage;
            public TextView contentText;
            public TextView noteTimeText;
            public TextView videoTimeText;
            public CheckBox selectBox;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a holder tag is treated like a new one and inflated afresh.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(NoteListActivity.this).inflate(R.layout.view_note_list, null);
                holder.videoNameText = (TextView) convertView.findViewById(R.id.tv_video_name);
                holder.typeImage = (ImageView) convertView.findViewById(R.id.iv_note_type);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_note_content);
                holder.noteTimeText = (TextView) convertView.findViewById(R.id.tv_note_time);
                holder.videoTimeText = (TextView) convertView.findViewById(R.id.tv_video_time);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_select_note);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PlayerConfigEntity entity = noteList.get(position);
            Integer iconResId;
            // Type 0 and any unknown type share one icon; types 1 and 2 each have their own.
            switch (entity.getNoteType()) {
                case 0:
                default:
                    iconResId = R.drawable.icon2_tabbar_bookmark;
                    break;
                case 1:
                    iconResId = R.drawable.icon1_tabbar_bookmark;
                    break;
                case 2:
                    iconResId = R.drawable.icon3_tabbar_bookmark;
                    break;
            }
            holder.typeImage.setImageResource(iconResId);
            holder.videoNameText.setText(entity.getVideoName());
            holder.videoTimeText.setText(entity.getVideoTime());
            holder.contentText.setText(entity.getContent());
            holder.noteTimeText.setText(entity.getNoteTime());
            // In edit mode the check box replaces the play area, so a tap on the play area cannot
            // start playback while selecting.
            if (editMode) {
                holder.selectBox.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.rl_play_video).setVisibility(View.GONE);
            } else {
                holder.selectBox.setVisibility(View.GONE);
                convertView.findViewById(R.id.rl_play_video).setVisibility(View.VISIBLE);
            }

            // The box is reset before matching by note id because a recycled row may still show
            // another note's check.
            holder.selectBox.setChecked(false);
            for (PlayerConfigEntity selected : selectedNotes) {
                if (selected.getNoteId().equals(entity.getNoteId())) {
                    holder.selectBox.setChecked(true);
                }
            }

            final ViewHolder finalHolder = holder;
            // Values are captured as finals for the click listeners below, which run after this
            // call returns.
            final String noteId = entity.getNoteId().toString();
            final String courseId = entity.getCourseId().toString();
            final String itemId = entity.getItemId().toString();
            final Float videoPoint = entity.getVideoPoint();
            // Tapping a row opens the note detail screen with the texts the row displays, plus the
            // ids, the video point and the mini flag.
            convertView.findViewById(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(NoteListActivity.this, NoteDetailActivity.class);
                    i.putExtra("noteId", noteId);
                    i.putExtra("videoName", finalHolder.videoNameText.getText());
                    i.putExtra("videoTime", finalHolder.videoTimeText.getText());
                    i.putExtra("noteTime", finalHolder.noteTimeText.getText());
                    i.putExtra("courseId", courseId);
                    i.putExtra("itemId", itemId);
                    i.putExtra("videoPoint", videoPoint);
                    i.putExtra("mini", getIntent().getBooleanExtra("mini", false));
                    startActivity(i);
                }
            });

            // The mini flag picks the compact or the full video screen; the other kind of video
            // screen is finished first through App.
            convertView.findViewById(R.id.rl_play_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i;
                    if (getIntent().getBooleanExtra("mini", false)) {
                        App.getInstance().finishVideoActivity();
                        i = new Intent(NoteListActivity.this, VideoMiniActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("itemId", itemId);
                        i.putExtra("videoPoint", videoPoint);
                        startActivity(i);
                    } else {
                        App.getInstance().finishVideoMiniActivity();
                        i = new Intent(NoteListActivity.this, VideoActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("itemId", itemId);
                        i.putExtra("videoPoint", videoPoint);
                        startActivity(i);
                    }
                }
            });

            // A long press opens the per-note delete menu, which calls deleteNotes with just this
            // note id.
            convertView.findViewById(R.id.ll_item).setOnLongClickListener(
                    new NoteItemLongClickListener(NoteListActivity.this, noteId));

            final ViewHolder holderForCheck = holder;
            // Checking adds this row's entity to the selection; unchecking removes it and clears
            // the select-all box, since not every note is selected any more.
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holderForCheck.selectBox.isChecked()) {
                        selectedNotes.add(entity);
                    } else {
                        selectedNotes.remove(entity);
                        cbNoteDelete.setChecked(false);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Posts a signed delete request for a comma-separated id list; package-private so the popup
     * menu handler can call it with a single id.
     */
    final void deleteNotes(final String ids) {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Ids", ids);
        ApiClient.getInstance().postSigned("https://api.example/CourseNote/DeleteCourseNote", params, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(JSONObject message) {
                // For each deleted id, finds the first loaded note with that id; ids not in the
                // loaded list are skipped.
                for (String id : Arrays.asList(ids.split(","))) {
                    int position = -1;
                    for (int i = 0; i < noteList.size(); i++) {
                        PlayerConfigEntity entity = noteList.get(i);
                        if (entity.getNoteId() == Integer.parseInt(id)) {
                            position = i;
                            break;
                        }
                    }

                    if (position < 0) {
                        continue;
                    }
                    PlayerConfigEntity entity = noteList.get(position);
                    // Removes offline note rows whose itemTitle equals the deleted note's video
                    // name.
                    SqliteStore store = new SqliteStore(App.getInstance());
                    store.open();
                    store.deleteWhere("offline_note", "itemTitle", new String[]{entity.getVideoName()});

                    noteList.remove(position);
                }

                // Result code 333 with hasChange tells the calling screen that the notes changed.
                Intent i = new Intent();
                i.putExtra("hasChange", true);
                NoteListActivity.this.setResult(333, i);
                // 删除成功

                onRefresh();
            }

            @Override
            public void onError(String message) {
                // On failure only a toast is shown; the list and the selection stay as they were.
                com.hjq.toast.ToastUtils.show(message);
            }
        });
    }
}
