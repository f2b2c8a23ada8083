/*
 * Wires ChangePasswordActivity to its layout. Five fields are looked up by id, and three clickable
 * views get debouncing listeners that forward to onClick or change. The clickable views are kept
 * in fields so that unbind can detach their listeners. unbind clears all fields and references,
 * and it throws if called a second time.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View viewCategoryReturn;

  private View viewForget;

  private View viewChange;

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.pass = Utils.findRequiredViewAsType(source, R.id.ed_pass, "field 'pass'", EditText.class);
    target.pass1 = Utils.findRequiredViewAsType(source, R.id.ed_pass1, "field 'pass1'", EditText.class);
    target.pass2 = Utils.findRequiredViewAsType(source, R.id.ed_pass2, "field 'pass2'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewCategoryReturn = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another. A quick double
    // tap therefore does not send two requests or open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The back button and the forgot-password link both go to the same onClick, which tells
        // them apart by view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget, "method 'onClick'");
    viewForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change, "method 'change'");
    viewChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.pass = null;
    target.pass1 = null;
    target.pass2 = null;
    target.progressBar = null;

    // Each listener is removed before its reference is dropped, so a detached view no longer
    // reaches the activity through that listener.
    viewCategoryReturn.setOnClickListener(null);
    viewCategoryReturn = null;
    viewForget.setOnClickListener(null);
    viewForget = null;
    viewChange.setOnClickListener(null);
    viewChange = null;
  }
}
