/*
 * Lists the signed-in user's notes for one course in pages. onRefresh and onLoadMore set
 * pageIndex, and queryNotes posts it together with the course id. The reply either replaces (page
 * 1) or extends the shared notes list, which NoteAdapter reads directly. refreshLoginState
 * switches between the sign-in hint and the list and empties the list when the user signs out.
 * loadNotes and setItemId let the host player change the course or the highlighted lesson while
 * this view exists.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.LoginActivity;
import com.fenrorex.app51zxw.android.activity.VideoActivity;
import com.fenrorex.app51zxw.android.activity.VideoMiniActivity;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记列表
 * The notes tab of the players: the signed-in user's notes on the course (arguments "courseId",
 * "itemId"), newest first, a page at a time. A row opens NoteDetailFragment through the host's
 * showNoteFragment(noteId); "记笔记" opens an empty one (showNoteFragment("")). Notes on the lesson
 * playing now (itemId) have a blue title.
 */
public class NoteListFragment extends Fragment implements XListView.XListViewListener {

    /**
     * Filled from the arguments in onCreateView or by loadNotes; queryNotes does nothing while it
     * is null.
     */
    private String courseId;
    private String itemId;
    /**
     * The page last asked for, starting at 1; onError can step it back after a failed load-more
     * request.
     */
    private int pageIndex = 1;
    /**
     * The rows exactly as the server returned them, in reply order; NoteAdapter reads this list,
     * so any change to it must be followed by notifyDataSetChanged.
     */
    private final List<JSONObject> notes = new ArrayList<>();

    private XListView listView;
    private TextView countText;
    private TextView loginText;
    private TextView emptyText;
    private NoteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screen_note_list, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // When arguments are present they replace any ids that loadNotes set before the view
            // existed.
            courseId = arguments.getString("courseId");
            itemId = arguments.getString("itemId");
        }
        countText = v.findViewById(R.id.tv_note_list_count);
        loginText = v.findViewById(R.id.tv_note_list_login);
        emptyText = v.findViewById(R.id.tv_note_list_empty);
        listView = v.findViewById(R.id.lv_note_list);
        adapter = new NoteAdapter();
        listView.setAdapter(adapter);
        // Load-more stays off until a reply reports more pages than the one loaded.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts XListView header rows; the range check also drops taps on
                // header and footer rows.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < notes.size()) {
                    openNote(notes.get(index).getString("Id"));
                }
            }
        });
        v.findViewById(R.id.tv_note_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a new note needs this check; the rows themselves are hidden while signed
                // out.
                if (AppUtils.getCurrentUser() == null) {
                    ToastUtils.show("请先登录");
                    return;
                }
                openNote("");
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        // Runs after the views are found because both calls use them; onRefresh then queries the
        // server, which returns at once when no user is signed in.
        refreshLoginState();
        onRefresh();
        return v;
    }

    /** The lesson playing now; its notes are marked in the list. */
    public void setItemId(String itemId) {
        // Only repaints the highlight; the notes are not fetched again.
        this.itemId = itemId;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the sign-in hint or the list, after a sign-in or sign-out. */
    public void refreshLoginState() {
        // Before onCreateView the views are null, so the call is skipped.
        if (loginText == null) {
            return;
        }
        boolean signedIn = AppUtils.getCurrentUser() != null;
        loginText.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        listView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // Signing in only shows the list again and does not fetch; rows arrive with the next
        // onRefresh or loadNotes.
        if (!signedIn) {
            notes.clear();
            adapter.notifyDataSetChanged();
            countText.setText("");
            emptyText.setVisibility(View.GONE);
        }
    }

    public void loadNotes(String courseId, String itemId) {
        this.courseId = courseId;
        this.itemId = itemId;
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // listView is null before the view exists and after onDestroyView, so no request is sent
        // then.
        if (listView == null) {
            return;
        }
        pageIndex = 1;
        queryNotes();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onError undoes this if the page fails.
        pageIndex++;
        queryNotes();
    }

    private void queryNotes() {
        if (AppUtils.getCurrentUser() == null || courseId == null) {
            // Stopping both indicators keeps a pull gesture from spinning forever when nothing is
            // requested.
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        // The reply handlers compare against this copy, because pageIndex may change before the
        // reply comes back.
        final int page = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        params.put("Cid", courseId);
        params.put("PageIndex", "" + page);
        params.put("GroupBy", "0");
        ApiClient.getInstance().postSigned("https://webapi.courses.example/CourseNote/QueryCourseNotes", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (listView == null) {
                    return;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                JSONObject data = json.getJSONObject("data");
                if (data == null) {
                    return;
                }
                // Page 1 replaces the rows and later pages append to them.
                if (page == 1) {
                    notes.clear();
                }
                JSONArray result = data.getJSONArray("Result");
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        notes.add(result.getJSONObject(i));
                    }
                }
                // Example: with PageCount 3, loading page 2 keeps load-more on, and loading page 3
                // turns it off.
                listView.setPullLoadEnable(data.getIntValue("PageCount") > page);
                // The total comes from the server's TotalCount, not from the rows loaded so far.
                countText.setText("共" + data.getIntValue("TotalCount") + "条笔记");
                emptyText.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                // Rolls back only if no newer refresh or load-more has changed pageIndex. For
                // example, if page 3 fails, pageIndex goes back to 2 and the next load-more asks
                // for 3 again. This runs before the view check so the counter stays right even
                // after the view is gone.
                if (page > 1 && pageIndex == page) {
                    pageIndex = page - 1;
                }
                if (listView == null) {
                    return;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                ToastUtils.show(message);
            }
        });
    }

    private void openNote(String noteId) {
        // Hosts other than the two players get nothing, so the tap has no effect.
        if (getActivity() instanceof VideoActivity) {
            ((VideoActivity) getActivity()).showNoteFragment(noteId);
        } else if (getActivity() instanceof VideoMiniActivity) {
            ((VideoMiniActivity) getActivity()).showNoteFragment(noteId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending callbacks and onRefresh test listView for null, so clearing it stops them
        // touching a destroyed view.
        listView = null;
    }

    private class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_note_row, parent, false);
            }
            JSONObject note = notes.get(position);
            TextView title = convertView.findViewById(R.id.tv_note_row_title);
            title.setText(note.getString("VideoName") + "  " + note.getString("TimePointStr"));
            // Rows whose Articleid matches the current lesson id get the blue title; a null itemId
            // leaves every row grey.
            boolean currentLesson = itemId != null && itemId.equals(note.getString("Articleid"));
            title.setTextColor(currentLesson ? Color.parseColor("#2F80ED") : Color.parseColor("#333333"));
            ((TextView) convertView.findViewById(R.id.tv_note_row_content)).setText(note.getString("General"));
            String type = note.getString("NtypeStr");
            ((TextView) convertView.findViewById(R.id.tv_note_row_info)).setText(
                    (type == null ? "" : type + "  ") + note.getString("CreateTimeStr"));
            return convertView;
        }
    }
}
