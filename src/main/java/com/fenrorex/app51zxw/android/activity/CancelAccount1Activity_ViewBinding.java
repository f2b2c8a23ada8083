/*
 * Binds CancelAccount1Activity's five views by id onto its fields and nulls them again on unbind.
 * No listeners are attached here, because the activity sets its own in init.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class CancelAccount1Activity_ViewBinding implements Unbinder {
  private CancelAccount1Activity target;

  public CancelAccount1Activity_ViewBinding(CancelAccount1Activity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing under source or the view is not of the stated
    // type, and the field name appears in the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.etvcode = Utils.findRequiredViewAsType(source, R.id.ed_vcode, "field 'etvcode'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'phone'", EditText.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
    target.tvBind = Utils.findRequiredViewAsType(source, R.id.tv_bind, "field 'tvBind'", TextView.class);
  }

  @Override
  public void unbind() {
    CancelAccount1Activity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.etvcode = null;
    target.phone = null;
    target.tvSend = null;
    target.tvBind = null;
  }
}
