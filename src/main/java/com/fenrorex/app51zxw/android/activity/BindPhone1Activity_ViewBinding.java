/*
 * Binds the bind-phone layout to BindPhone1Activity. The constructor writes the title and phone
 * text views into the activity's fields. It also sets click listeners on the back and bind
 * buttons, and these call the activity's onClick and bind. unbind undoes all of this and works
 * only once per binding.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class BindPhone1Activity_ViewBinding implements Unbinder {
  private BindPhone1Activity target;

  private View viewCategoryReturn;

  private View viewBind;

  /**
   * Each required lookup throws at once if its id is missing from source. The two field lookups
   * run before either listener is set, so a missing field id stops binding with no click listener
   * attached.
   */
  public BindPhone1Activity_ViewBinding(final BindPhone1Activity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewCategoryReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind, "method 'bind'");
    viewBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bind();
      }
    });
  }

  @Override
  public void unbind() {
    BindPhone1Activity target = this.target;
    // target is cleared before anything else, so a second call stops at this check instead of
    // touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.phone = null;

    viewCategoryReturn.setOnClickListener(null);
    viewCategoryReturn = null;
    viewBind.setOnClickListener(null);
    viewBind = null;
  }
}
