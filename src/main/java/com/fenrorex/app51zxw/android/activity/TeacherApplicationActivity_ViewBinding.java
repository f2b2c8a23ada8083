/*
 * Connects the TeacherApplicationActivity view fields to their views in the inflated layout, and
 * clears them again. The constructor assigns the title, checkbox and radio button from the source
 * view. unbind nulls those three fields and rejects a second call.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class TeacherApplicationActivity_ViewBinding implements Unbinder {
  private TeacherApplicationActivity target;

  public TeacherApplicationActivity_ViewBinding(TeacherApplicationActivity target, View source) {
    this.target = target;

    // A layout missing one of these ids, or holding a view of another type, makes binding fail
    // here.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'titleView'", TextView.class);
    target.cbCourse = Utils.findRequiredViewAsType(source, R.id.cb_course, "field 'cbCourse'", CheckBox.class);
    target.rbFull = Utils.findRequiredViewAsType(source, R.id.rb_full, "field 'rbFull'", RadioButton.class);
  }

  @Override
  public void unbind() {
    TeacherApplicationActivity target = this.target;
    // A null target means unbind was already called.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.cbCourse = null;
    target.rbFull = null;
  }
}
