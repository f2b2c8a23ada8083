/*
 * Connects FirstRegActivity's countdown and phone TextViews and its start button for ButterKnife.
 * The constructor looks up each required view in source, stores the two TextViews in the activity,
 * and attaches a debouncing listener that forwards clicks to the activity's onClick. unbind nulls
 * the fields and detaches the listener, and it throws if called a second time.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class FirstRegActivity_ViewBinding implements Unbinder {
  private FirstRegActivity target;

  private View startView;

  public FirstRegActivity_ViewBinding(final FirstRegActivity target, View source) {
    this.target = target;

    View view;
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_start, "method 'onClick'");
    // Kept so that unbind can remove the click listener later.
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FirstRegActivity target = this.target;
    // Clearing target first makes any later unbind fail fast with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountDown = null;
    target.tvPhone = null;

    startView.setOnClickListener(null);
    startView = null;
  }
}
