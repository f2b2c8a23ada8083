/*
 * Connects ConsumeVCoinActivity's title and filter views and routes clicks on the filter and
 * return views to its onClick. unbind clears those fields and listeners, and it may run only once
 * per binding.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class ConsumeVCoinActivity_ViewBinding implements Unbinder {
  private ConsumeVCoinActivity target;

  private View filterView;

  private View returnView;

  public ConsumeVCoinActivity_ViewBinding(final ConsumeVCoinActivity target, View source) {
    this.target = target;

    View view;
    // findRequired lookups throw, naming the field or method, if the layout lacks the id.
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tvFilter' and method 'onClick'");
    target.tvFilter = Utils.castView(view, R.id.tv_filter, "field 'tvFilter'", TextView.class);
    filterView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so rapid taps do not
    // open the filter screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConsumeVCoinActivity target = this.target;
    // A second unbind fails, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tvFilter = null;

    filterView.setOnClickListener(null);
    filterView = null;
    returnView.setOnClickListener(null);
    returnView = null;
  }
}
