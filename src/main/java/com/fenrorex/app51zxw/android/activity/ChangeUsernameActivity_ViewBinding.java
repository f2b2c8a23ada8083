/*
 * Connects ChangeUsernameActivity to its layout. Six views go into fields, and the change and back
 * buttons get debouncing click listeners that call change and onClick. unbind nulls the fields and
 * detaches both listeners, and it throws if the bindings were already cleared.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class ChangeUsernameActivity_ViewBinding implements Unbinder {
  private ChangeUsernameActivity target;

  private View viewChange;

  private View viewCategoryReturn;

  public ChangeUsernameActivity_ViewBinding(final ChangeUsernameActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.tvHint2 = Utils.findRequiredViewAsType(source, R.id.tv_hint2, "field 'tvHint2'", TextView.class);
    // The tv_change view is both the tvChangeBtn field, which the edit-chance check hides, and a
    // click target. So it is found once and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_change, "field 'tvChangeBtn' and method 'change'");
    target.tvChangeBtn = Utils.castView(view, R.id.tv_change, "field 'tvChangeBtn'", TextView.class);
    viewChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change();
      }
    });
    // The back button has no field in the activity; it is kept in viewCategoryReturn only so that
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewCategoryReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangeUsernameActivity target = this.target;
    // target is nulled first, so a second unbind fails here instead of touching fields that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.username = null;
    target.etUsername = null;
    target.tvHint = null;
    target.tvHint2 = null;
    target.tvChangeBtn = null;

    viewChange.setOnClickListener(null);
    viewChange = null;
    viewCategoryReturn.setOnClickListener(null);
    viewCategoryReturn = null;
  }
}
