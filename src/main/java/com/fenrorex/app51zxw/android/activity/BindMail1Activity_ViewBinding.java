/*
 * Connects BindMail1Activity to its layout. It fills the title and phone fields and attaches
 * debouncing listeners that send the back view to onClick and the bind view to bind(). unbind()
 * clears the fields, removes both listeners and drops the target; calling it a second time throws
 * IllegalStateException.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class BindMail1Activity_ViewBinding implements Unbinder {
  private BindMail1Activity target;

  private View returnView;

  private View bindView;

  public BindMail1Activity_ViewBinding(final BindMail1Activity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Like the back view, the bind view is kept in a field so unbind() can detach its listener
    // later.
    view = Utils.findRequiredView(source, R.id.tv_bind, "method 'bind'");
    bindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bind();
      }
    });
  }

  @Override
  public void unbind() {
    BindMail1Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.phone = null;

    // Listeners are removed from the kept views so that they no longer reference the activity once
    // it is unbound.
    returnView.setOnClickListener(null);
    returnView = null;
    bindView.setOnClickListener(null);
    bindView = null;
  }
}
