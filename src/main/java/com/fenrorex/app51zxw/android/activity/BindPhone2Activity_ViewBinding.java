/*
 * Binds BindPhone2Activity to its layout. The title, phone-number and password views are found by
 * id and written into the activity's fields. The back and bind buttons get debouncing listeners
 * that call onClick and bind. unbind clears the fields and detaches both listeners.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class BindPhone2Activity_ViewBinding implements Unbinder {
  private BindPhone2Activity target;

  private View viewCategoryReturn;

  private View viewBind;

  /**
   * All three field lookups come before the listener lookups. If a field id is missing, binding
   * aborts before any click listener is set.
   */
  public BindPhone2Activity_ViewBinding(final BindPhone2Activity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.ed_username, "field 'username'", EditText.class);
    target.etvcode = Utils.findRequiredViewAsType(source, R.id.ed_vcode, "field 'etvcode'", EditText.class);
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
    BindPhone2Activity target = this.target;
    // target was set to null by the first unbind, so any later call throws here rather than
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.username = null;
    target.etvcode = null;

    viewCategoryReturn.setOnClickListener(null);
    viewCategoryReturn = null;
    viewBind.setOnClickListener(null);
    viewBind = null;
  }
}
