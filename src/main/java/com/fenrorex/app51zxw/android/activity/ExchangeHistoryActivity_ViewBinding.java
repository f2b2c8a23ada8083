/*
 * Connects ExchangeHistoryActivity's annotated fields and its back button for ButterKnife. The
 * constructor looks up each view by id in source and stores it in the activity. It also attaches a
 * debouncing click listener that forwards to the activity's onClick. unbind reverses this by
 * nulling the fields and detaching the listener, and it may run only once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.xlistView.XListView;

public class ExchangeHistoryActivity_ViewBinding implements Unbinder {
  private ExchangeHistoryActivity target;

  /**
   * Kept so that unbind can detach the listener it set.
   */
  private View returnView;

  public ExchangeHistoryActivity_ViewBinding(final ExchangeHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.xListView = Utils.findRequiredViewAsType(source, R.id.xl_exchange_history, "field 'xListView'", XListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.cbCourse = Utils.findRequiredViewAsType(source, R.id.cb_course, "field 'cbCourse'", CheckBox.class);
    // A required lookup, so a layout without the back button fails here instead of leaving the
    // handler unattached.
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ExchangeHistoryActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xListView = null;
    target.title = null;
    target.tvNum = null;
    target.cbCourse = null;

    returnView.setOnClickListener(null);
    returnView = null;
  }
}
