/*
 * Assigns the six @BindView fields of FocusOnPersonalCenter from the given root view and clears
 * them again on unbind. Each lookup requires a view of the stated id and type and names the field
 * in its error message.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class FocusOnPersonalCenter_ViewBinding implements Unbinder {
  private FocusOnPersonalCenter target;

  public FocusOnPersonalCenter_ViewBinding(FocusOnPersonalCenter target, View source) {
    this.target = target;

    target.llDelete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'llDelete'", LinearLayout.class);
    target.cbDelete = Utils.findRequiredViewAsType(source, R.id.cb_delete, "field 'cbDelete'", CheckBox.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.tvChangeType = Utils.findRequiredViewAsType(source, R.id.tv_change_type, "field 'tvChangeType'", TextView.class);
    target.rvCourseType = Utils.findRequiredViewAsType(source, R.id.rv_course_type, "field 'rvCourseType'", RecyclerView.class);
    target.llCourseType = Utils.findRequiredViewAsType(source, R.id.ll_course_type, "field 'llCourseType'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FocusOnPersonalCenter target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are set to null.
    this.target = null;

    target.llDelete = null;
    target.cbDelete = null;
    target.tvDelete = null;
    target.tvChangeType = null;
    target.rvCourseType = null;
    target.llCourseType = null;
  }
}
