/*
 * Connects ConsumeActivity to its layout by finding the title and filter views and sending clicks
 * on the filter and return views to the activity's onClick through debouncing listeners. unbind
 * clears those fields and listeners and may run only once; a second call throws
 * IllegalStateException.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class ConsumeActivity_ViewBinding implements Unbinder {
  private ConsumeActivity target;

  private View returnView;

  private View filterView;

  /**
   * Throws if a required id is missing from source; the filter view is both stored in tvFilter and
   * given a click listener.
   */
  public ConsumeActivity_ViewBinding(final ConsumeActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tvFilter' and method 'onClick'");
    target.tvFilter = Utils.castView(view, R.id.tv_filter, "field 'tvFilter'", TextView.class);
    filterView = view;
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
    ConsumeActivity target = this.target;
    // Setting target to null first marks the binding as cleared, which is what makes the
    // repeated-call check work.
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
