/*
 * Binds the course ListView and the close TextView from a source view into TouristActivity's
 * lvCourse and tvClose fields, and nulls both on unbind. The binding holds the activity until
 * unbind runs, and unbind may be called only once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class TouristActivity_ViewBinding implements Unbinder {
  private TouristActivity target;

  public TouristActivity_ViewBinding(TouristActivity target, View source) {
    this.target = target;

    target.lvCourse = Utils.findRequiredViewAsType(source, R.id.lv_course, "field 'lvCourse'", ListView.class);
    // Each lookup throws if its view is absent or has the wrong type, so the layout must contain
    // both ids.
    target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close_tourist, "field 'tvClose'", TextView.class);
  }

  @Override
  public void unbind() {
    TouristActivity target = this.target;
    // A second unbind fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvCourse = null;
    target.tvClose = null;
  }
}
