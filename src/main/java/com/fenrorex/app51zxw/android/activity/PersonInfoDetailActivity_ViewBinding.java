/*
 * Binds the six TextView fields of PersonInfoDetailActivity from a root view and releases them
 * again. The constructor looks up each view by id and fails if one is missing or has the wrong
 * type. unbind nulls the same fields so the activity no longer holds the views. A second unbind
 * throws, because target is already null by then.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class PersonInfoDetailActivity_ViewBinding implements Unbinder {
  private PersonInfoDetailActivity target;

  public PersonInfoDetailActivity_ViewBinding(PersonInfoDetailActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the id cannot be found or has the
    // wrong type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.tvPurpose = Utils.findRequiredViewAsType(source, R.id.tv_purpose, "field 'tvPurpose'", TextView.class);
    target.tvPlace = Utils.findRequiredViewAsType(source, R.id.tv_place, "field 'tvPlace'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    target.tvDetailContent = Utils.findRequiredViewAsType(source, R.id.tv_detail_content, "field 'tvDetailContent'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonInfoDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPurpose = null;
    target.tvPlace = null;
    target.tvNum = null;
    target.tvDetail = null;
    target.tvDetailContent = null;
  }
}
