/*
 * Looks up the back button, the major grid, the paged article view and the search icon of
 * ArticleListActivity by id, assigns them to its fields, and clears those fields again on unbind.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.PagedTextView;

public class ArticleListActivity_ViewBinding implements Unbinder {
  private ArticleListActivity target;

  public ArticleListActivity_ViewBinding(ArticleListActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibn_category_return, "field 'backBtn'", ImageButton.class);
    target.rvCourseType = Utils.findRequiredViewAsType(source, R.id.rv_course_type, "field 'rvCourseType'", RecyclerView.class);
    target.pagedTextView = Utils.findRequiredViewAsType(source, R.id.paged_text_view, "field 'pagedTextView'", PagedTextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_top_search, "field 'ivSearch'", ImageView.class);
  }

  @Override
  public void unbind() {
    ArticleListActivity target = this.target;
    // A second unbind throws here because the first one nulled target. No listeners were attached,
    // so only the fields need clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.rvCourseType = null;
    target.pagedTextView = null;
    target.ivSearch = null;
  }
}
