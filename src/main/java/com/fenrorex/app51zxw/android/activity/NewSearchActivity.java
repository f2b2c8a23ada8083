/*
 * Drives a search screen. It checks a typed query, records it in a comma-joined history in shared
 * preferences, and opens the result screen with that query. Three asynchronous requests started
 * from onCreate fill the recommended keyword chips, the five expert avatar slots and the
 * hot-search list, and each callback writes into its own list field and views. onResume rebuilds
 * the recent-search chips from preferences whenever the screen comes back to the front, so history
 * saved before leaving shows up on return. ButterKnife binds the views, so the bind must run
 * before init or any load touches a field.
 */
package com.fenrorex.app51zxw.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.adapter2.HelpListAdapter;
import com.fenrorex.app51zxw.android.entity.HelpEntity;
import com.fenrorex.app51zxw.android.entity.TeacherInfo;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.view.FlowLayout;
import com.fenrorex.app51zxw.util.ApiClient;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSearchActivity extends BaseActivity {

  @BindView(R.id.ib_set_return)
  ImageButton backBtn;
  @BindView(R.id.search_edit)
  EditText etSearch;
  @BindView(R.id.fl_hot_search)
  FlowLayout flHotSearch;
  @BindView(R.id.fl_last_search)
  FlowLayout flLastSearch;
  @BindView(R.id.tv_clear)
  TextView tvClear;
  @BindView(R.id.rl_last_search)
  RelativeLayout rlLastSearch;
  @BindView(R.id.rv_question)
  RecyclerView helpRecyclerView;
  @BindView(R.id.iv_teacher1)
  CircleImageView ivTeacher1;
  @BindView(R.id.tv_teacher1)
  TextView tvTeacher1;
  @BindView(R.id.iv_teacher2)
  CircleImageView ivTeacher2;
  @BindView(R.id.tv_teacher2)
  TextView tvTeacher2;
  @BindView(R.id.iv_teacher3)
  CircleImageView ivTeacher3;
  @BindView(R.id.tv_teacher3)
  TextView tvTeacher3;
  @BindView(R.id.iv_teacher4)
  CircleImageView ivTeacher4;
  @BindView(R.id.tv_teacher4)
  TextView tvTeacher4;
  @BindView(R.id.iv_teacher5)
  CircleImageView ivTeacher5;
  @BindView(R.id.tv_teacher5)
  TextView tvTeacher5;

  /**
   * Recommended keywords from the server, capped at ten when filled; the keyword chips are built
   * from this list.
   */
  private List<String> hotKeywords = new ArrayList<>();
  /**
   * History in stored order, oldest first and newest last. onResume reloads it from preferences as
   * a fixed-size Arrays.asList view, so saveSearchHistory copies it rather than editing it in
   * place.
   */
  private List<String> lastSearchList  = new ArrayList<>();
  /**
   * Every expert the server returned, including any past the five slots that are shown.
   */
  private List<TeacherInfo> recommendExperts = new ArrayList<>();
  /**
   * Rows for the hot-search RecyclerView, handed to the adapter once the whole response is parsed.
   */
  private List<HelpEntity> hotSearchItems = new ArrayList<>();
  private String ipAddress = "";

  /**
   * Moves keyword to the end of the stored history and clears the input box. A repeat is removed
   * first, so each keyword is stored once: history a,b,c with keyword b gives a,c,b.
   * lastSearchList itself is not changed here and picks up the new value when onResume re-reads
   * preferences.
   */
  private void saveSearchHistory(String keyword) {
    etSearch.setText("");
    // The copy into a resizable ArrayList is needed because lastSearchList may be an Arrays.asList
    // view, which throws on remove or add.
    List<String> newList = new ArrayList<>();
    newList.addAll(lastSearchList);
    if(newList.contains(keyword)) {
      newList.remove(keyword);
    }
    newList.add(keyword);
    String str = TextUtils.join(",",newList);
    SharedPreferences sharedPreferences = getSharedPreferences("hotSearch", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString("searchText", str);
    // commit writes synchronously, so the new history is stored before the next screen starts and
    // before onResume reads it on return.
    editor.commit();
  }

  /**
   * Starts the result screen only; history is not touched here, so history and keyword chip taps
   * reopen a search without reordering the history.
   */
  private void openSearchResult(String keyword) {
    Intent intent = new Intent(this, NewSearchResultActivity.class);
    intent.putExtra("searchText",keyword);
    intent.putExtra("ipAddress", ipAddress);
    startActivity(intent);
  }

  /**
   * Shared handler for the five avatars. The tag is the TeacherInfo set in loadRecommendedExperts,
   * so a tap before that response arrives, or on a slot it did not fill, finds null and does
   * nothing.
   */
  @OnClick({R.id.iv_teacher1, R.id.iv_teacher2, R.id.iv_teacher3, R.id.iv_teacher4, R.id.iv_teacher5})
  public void OnClick(View view) {
    TeacherInfo teacherInfo = (TeacherInfo) view.getTag();
    if (teacherInfo != null) {
      Intent intent = new Intent(this, TeacherActivity.class);
      intent.putExtra("teacherId", teacherInfo.getId());
      intent.putExtra("teacherTag", teacherInfo.getTag());
      intent.putExtra("teacherImg", teacherInfo.getAvatar());
      intent.putExtra("teacherName", teacherInfo.getName());
      intent.putExtra("teacherAbout", teacherInfo.getProfile());
      startActivity(intent);
    }
  }

  /**
   * Wires the back button, both search triggers and the clear link, and sets up the hot-search
   * list. Every field it uses is bound by ButterKnife, so it must run after the bind.
   */
  protected void init() {
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled. Invalid input returns true so the action
        // is consumed, while valid input falls through to false after the search starts.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
          String searchText = etSearch.getText().toString().trim();
          // Empty trimmed input is ignored with no message, unlike the search button, which shows
          // a toast.
          if(TextUtils.isEmpty(searchText)) {
            return true;
          }
          // Accepted length is 2 to 20 characters after trimming: "a" is rejected, "ab" passes,
          // and a 21-character query is rejected.
          if(searchText.length() < 2){
            ToastUtils.show("搜索内容不能少于2个字");
            return true;
          }
          if(searchText.length() > 20){
            ToastUtils.show("搜索内容不能多于20个字");
            return true;
          }
          // History is saved before navigating; saveSearchHistory also clears the input box.
          saveSearchHistory(searchText);
          openSearchResult(searchText);
        }
        return false;
      }
    });

    // Uses the same checks as the keyboard action, so both paths accept exactly the same queries.
    findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String searchText = etSearch.getText().toString().trim();
        if(TextUtils.isEmpty(searchText)) {
          ToastUtils.show("请输入搜索内容");
          return;
        }
        if(searchText.length() < 2){
          ToastUtils.show("搜索内容不能少于2个字");
          return;
        }
        if(searchText.length() > 20){
          ToastUtils.show("搜索内容不能多于20个字");
          return;
        }
        saveSearchHistory(searchText);
        openSearchResult(searchText);
      }
    });

    tvClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("hotSearch", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // onResume treats an empty string as no history and skips the split.
        editor.putString("searchText", "");
        editor.commit();
        // A fresh list, so the next saveSearchHistory starts from nothing instead of writing back
        // the cleared entries. The chips stay in the row but are hidden along with their section.
        lastSearchList = new ArrayList<>();
        rlLastSearch.setVisibility(View.GONE);
      }
    });

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    helpRecyclerView.setLayoutManager(layoutManager);
    // The list does not dispatch nested scrolling to a parent and does not take focus when
    // touched.
    helpRecyclerView.setNestedScrollingEnabled(false);
    helpRecyclerView.setFocusableInTouchMode(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_search);
    // The bind has to follow setContentView, and init has to follow the bind, or the fields are
    // still null.
    ButterKnife.bind(this);
    init();
    // The three requests run independently, so their callbacks can finish in any order; each
    // touches only its own views and list.
    loadRecommendedKeywords();
    loadRecommendedExperts();
    loadHotSearches();
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences sharedPreferences = getSharedPreferences("hotSearch", Activity.MODE_PRIVATE);
    String searchText = sharedPreferences.getString("searchText","");
    List<String> sData =new ArrayList<>();
    int len = 0;
    // An empty stored string leaves lastSearchList as it was (empty at start or after clearing),
    // so len stays 0 and the section is hidden.
    if(searchText.length() > 0){
      // The string is split twice into separate arrays so that reversing sData for display does
      // not reorder lastSearchList, which keeps oldest-first order for saveSearchHistory. For
      // stored a,b,c, lastSearchList is a,b,c and sData becomes c,b,a.
      lastSearchList = Arrays.asList(searchText.split(","));
      sData = Arrays.asList(searchText.split(","));
      // newest entries first, at most 15 shown
      Collections.reverse(sData);
      // With 20 stored entries len is 15 and the 15 newest show; with 3 stored, all 3 show.
      len = sData.size() > 14 ? 15 : sData.size();
    }
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(22, 18, 22, 18);
    // Old chips are removed so each resume rebuilds the row instead of appending to it.
    if(flLastSearch != null) {
      flLastSearch.removeAllViews();
    }
    Log.e("fllastsearch_height", "" + flLastSearch.getHeight());
    for(int i = 0;i<len;i++) {
      View root = LayoutInflater.from(this).inflate(R.layout.textview_search, null);
      TextView textView = (TextView) root;
      textView.setText(sData.get(i));
      // Held in a local so each listener captures its own chip's keyword.
      String keyword = sData.get(i);
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openSearchResult(keyword);
        }
      });
      flLastSearch.addView(root, layoutParams);
    }
    // Visibility follows the stored history list, not the number of chips drawn.
    if(lastSearchList.size() == 0) {
      rlLastSearch.setVisibility(View.GONE);
    } else {
      rlLastSearch.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Fills up to five avatar slots from the response, index 0 into slot 1 and so on. Entries past
   * index 4 are kept in recommendExperts but not shown. With fewer than five entries, the
   * remaining slots keep their layout defaults and null tags.
   */
  private void loadRecommendedExperts() {
    final Map<String, Object> params = new HashMap<>();
    // Asks for five experts, one per slot, under the key "Ouput".
    params.put("Ouput", 5);
    ApiClient.getInstance().postSigned("https://webapi.learning.example/Expert/GetRecommendExperts", params, new ApiClient.ResultCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        JSONArray data = response.getJSONArray("Recommend");
        for (int i = 0; i < data.size(); i++) {
          JSONObject jsonObject = (JSONObject) data.get(i);
          TeacherInfo teacherInfo = new TeacherInfo();
          teacherInfo.setId(jsonObject.getString("Eid"));
          teacherInfo.setName(jsonObject.getString("Username"));
          teacherInfo.setAvatar(jsonObject.getString("Avatar"));
          teacherInfo.setProfile(jsonObject.getString("Profile"));
          teacherInfo.setTag(jsonObject.getString("Tag"));
          recommendExperts.add(teacherInfo);
          switch (i) {
            case 0:
              Picasso.with(NewSearchActivity.this).load(jsonObject.getString("Avatar")).into(ivTeacher1);
              tvTeacher1.setText(jsonObject.getString("Username"));
              // OnClick reads this tag to open the expert's page.
              ivTeacher1.setTag(teacherInfo);
              break;
            case 1:
              Picasso.with(NewSearchActivity.this).load(jsonObject.getString("Avatar")).into(ivTeacher2);
              tvTeacher2.setText(jsonObject.getString("Username"));
              ivTeacher2.setTag(teacherInfo);
              break;
            case 2:
              Picasso.with(NewSearchActivity.this).load(jsonObject.getString("Avatar")).into(ivTeacher3);
              tvTeacher3.setText(jsonObject.getString("Username"));
              ivTeacher3.setTag(teacherInfo);
              break;
            case 3:
              Picasso.with(NewSearchActivity.this).load(jsonObject.getString("Avatar")).into(ivTeacher4);
              tvTeacher4.setText(jsonObject.getString("Username"));
              ivTeacher4.setTag(teacherInfo);
              break;
            case 4:
              Picasso.with(NewSearchActivity.this).load(jsonObject.getString("Avatar")).into(ivTeacher5);
              tvTeacher5.setText(jsonObject.getString("Username"));
              ivTeacher5.setTag(teacherInfo);
              break;
          }
        }
      }

      // On failure nothing changes: the slots keep their defaults and avatar taps do nothing.
      @Override
      public void onError(String msg) {

      }
    });
  }

  /**
   * Posts a form request to a relative path and maps each entry of data.hot into a HelpEntity. The
   * adapter is created only after the whole list is built, so if the request fails the list has no
   * adapter and shows nothing.
   */
  private void loadHotSearches() {
    Map<String, Object> params = new HashMap<>();
    ApiClient.getInstance().postForm("ser_hot.asp", params, new ApiClient.ResultCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        JSONObject data = response.getJSONObject("data");
        JSONArray jsonArray = data.getJSONArray("hot");
        for (int i = 0; i < jsonArray.size(); i++) {
          JSONObject jsonObject = (JSONObject) jsonArray.get(i);
          HelpEntity helpEntity = new HelpEntity();
          helpEntity.setHotName(jsonObject.getString("hotName"));
          helpEntity.setHotType(jsonObject.getString("hotType"));
          helpEntity.setHotUrl(jsonObject.getString("hotUrl"));
          hotSearchItems.add(helpEntity);
        }
        HelpListAdapter helpListAdapter = new HelpListAdapter(NewSearchActivity.this, hotSearchItems);
        helpRecyclerView.setAdapter(helpListAdapter);
      }

      @Override
      public void onError(String msg) {

      }
    });
  }

  /**
   * Takes at most the first ten keywords: 12 returned gives 10, and 4 gives 4. Each becomes a chip
   * in flHotSearch that opens the result screen directly, without adding to history.
   */
  private void loadRecommendedKeywords() {
    Map<String, Object> params = new HashMap<>();
    ApiClient.getInstance().postSigned("https://webapi.learning.example/Search/GetRecommendedKeywords", params, new ApiClient.ResultCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        JSONArray data = response.getJSONArray("Keywords");
        int len = data.size() > 9 ? 10 : data.size();
        for (int i = 0; i < len; i++) {
          hotKeywords.add((String) data.get(i));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        // hotKeywords starts empty and is filled only above, so on this first fill the loop covers
        // the same len entries.
        for (int i = 0; i < hotKeywords.size(); i++) {
          View root = LayoutInflater.from(NewSearchActivity.this).inflate(R.layout.textview_search, null);
          TextView textView = (TextView) root;
          textView.setText(hotKeywords.get(i));
          String keyword = hotKeywords.get(i);
          textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              openSearchResult(keyword);
            }
          });
          flHotSearch.addView(root, layoutParams);
        }
      }

      @Override
      public void onError(String msg) {

      }
    });
  }
}
