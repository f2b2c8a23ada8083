/*
 * Fills the activity's two TextView fields from a root view, failing if either id is missing or
 * has another type, and sets them back to null on unbind.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class TeacherApplyGuideActivity_ViewBinding implements Unbinder {
  private TeacherApplyGuideActivity activity;

  public TeacherApplyGuideActivity_ViewBinding(TeacherApplyGuideActivity activity, View source) {
    this.activity = activity;
    activity.titleView = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'titleView'", TextView.class);
    activity.tvMember = Utils.findRequiredViewAsType(source, R.id.tv_member, "field 'tvMember'", TextView.class);
  }

  @Override
  public void unbind() {
    TeacherApplyGuideActivity activity = this.activity;
    // A second unbind throws, because the first one clears the activity reference.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.titleView = null;
    activity.tvMember = null;
  }
}
