/*
 * Binds ArticleSearchActivity's five annotated view fields by looking up each id in the source
 * view and casting the view to the field's type. unbind() nulls those fields and the stored
 * target; a second call to unbind() throws IllegalStateException.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.xlistView.XListView;

public class ArticleSearchActivity_ViewBinding implements Unbinder {
  private ArticleSearchActivity target;

  public ArticleSearchActivity_ViewBinding(ArticleSearchActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field if the id is missing from the layout or
    // the view has the wrong type.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ib_set_return, "field 'backBtn'", ImageButton.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'etSearch'", EditText.class);
    target.articleProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_article, "field 'articleProgressBar'", ProgressBar.class);
    target.articleNoDataView = Utils.findRequiredViewAsType(source, R.id.ll_article_no_data, "field 'articleNoDataView'", LinearLayout.class);
    target.articleListView = Utils.findRequiredViewAsType(source, R.id.xlv_article, "field 'articleListView'", XListView.class);
  }

  @Override
  public void unbind() {
    ArticleSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.etSearch = null;
    target.articleProgressBar = null;
    target.articleNoDataView = null;
    target.articleListView = null;
  }
}
