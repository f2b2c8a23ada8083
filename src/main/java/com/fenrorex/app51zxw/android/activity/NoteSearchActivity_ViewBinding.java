/*
 * Binds NoteSearchActivity's annotated view fields to the views in a given tree and releases them
 * afterwards. The constructor looks up each id through Utils.findRequiredViewAsType, which fails
 * if a view is missing or has the wrong type. unbind nulls every field and the stored target, so
 * it works only once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.FlowLayout;
import com.fenrorex.app51zxw.android.xlistView.XListView;

public class NoteSearchActivity_ViewBinding implements Unbinder {
  private NoteSearchActivity target;

  /**
   * Every field is assigned here, so the activity's listeners can rely on them only after this
   * constructor has run.
   */
  public NoteSearchActivity_ViewBinding(NoteSearchActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ib_set_return, "field 'backBtn'", ImageButton.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'etSearch'", EditText.class);
    target.flLastSearch = Utils.findRequiredViewAsType(source, R.id.fl_last_search, "field 'flLastSearch'", FlowLayout.class);
    target.tvClear = Utils.findRequiredViewAsType(source, R.id.tv_clear, "field 'tvClear'", TextView.class);
    target.rlLastSearch = Utils.findRequiredViewAsType(source, R.id.rl_last_search, "field 'rlLastSearch'", RelativeLayout.class);
    target.tvResultNum = Utils.findRequiredViewAsType(source, R.id.tv_result_num, "field 'tvResultNum'", TextView.class);
    target.tvResultKeyword = Utils.findRequiredViewAsType(source, R.id.tv_result_keyword, "field 'tvResultKeyword'", TextView.class);
    target.llNum = Utils.findRequiredViewAsType(source, R.id.ll_num, "field 'llNum'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.ll_note_list, "field 'mListView'", XListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_note, "field 'progressBar'", ProgressBar.class);
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NoteSearchActivity target = this.target;
    // A second unbind finds target already null and throws, rather than silently clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.etSearch = null;
    target.flLastSearch = null;
    target.tvClear = null;
    target.rlLastSearch = null;
    target.tvResultNum = null;
    target.tvResultKeyword = null;
    target.llNum = null;
    target.mListView = null;
    target.progressBar = null;
    target.llNoData = null;
  }
}
