/*
 * Binds a RegSuccessActivity's username text view and makes tv_start call its no-argument onClick
 * through a debouncing listener. unbind clears both and throws if called a second time.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class RegSuccessActivity_ViewBinding implements Unbinder {
  private RegSuccessActivity target;

  private View viewTvStart;

  public RegSuccessActivity_ViewBinding(final RegSuccessActivity target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_start, "method 'onClick'");
    viewTvStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The activity's onClick takes no view, so the tapped view p0 is not passed on.
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegSuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;

    viewTvStart.setOnClickListener(null);
    viewTvStart = null;
  }
}
