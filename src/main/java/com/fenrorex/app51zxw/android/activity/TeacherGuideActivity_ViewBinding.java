/*
 * Binds the title TextView from a source view into TeacherGuideActivity.titleView, and clears that
 * field again on unbind. The binding holds the activity until unbind runs, and unbind works only
 * once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class TeacherGuideActivity_ViewBinding implements Unbinder {
  private TeacherGuideActivity target;

  public TeacherGuideActivity_ViewBinding(TeacherGuideActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is absent or not a TextView.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    TeacherGuideActivity target = this.target;
    // A second unbind fails here, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
