/*
 * Binds the views that SpreadRecordActivity needs from an inflated layout into its fields, and
 * routes clicks on the return button and the show-spread view to the activity's OnClick. Each
 * listener is a debouncing listener, so a quick double tap reaches OnClick only once. unbind()
 * must be called exactly once: it clears the activity's fields and detaches both listeners, and a
 * second call throws.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class SpreadRecordActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind(); a null value marks the bindings as already cleared.
   */
  private SpreadRecordActivity target;

  /**
   * Kept only so unbind() can detach this view's click listener.
   */
  private View returnView;

  private View showSpreadView;

  public SpreadRecordActivity_ViewBinding(final SpreadRecordActivity target, View source) {
    this.target = target;

    View view;
    // The find call fails at once if the id is absent or the view has a different type, so a
    // layout change shows up here and not later.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.tvTotalPoint = Utils.findRequiredViewAsType(source, R.id.tv_total_point, "field 'tvTotalPoint'", TextView.class);
    target.rvValid = Utils.findRequiredViewAsType(source, R.id.rv_valid, "field 'rvValid'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'OnClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_spread, "method 'OnClick'");
    showSpreadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SpreadRecordActivity target = this.target;
    // This guard is why a second unbind() throws and does not silently re-clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTotalPoint = null;
    target.rvValid = null;
    target.tvNoData = null;

    returnView.setOnClickListener(null);
    returnView = null;
    showSpreadView.setOnClickListener(null);
    showSpreadView = null;
  }
}
