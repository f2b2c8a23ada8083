/*
 * Binds CancelAccount3Activity's five text views by id onto its fields and nulls them on unbind;
 * no listeners are set here, since the activity installs its own.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class CancelAccount3Activity_ViewBinding implements Unbinder {
  private CancelAccount3Activity target;

  public CancelAccount3Activity_ViewBinding(CancelAccount3Activity target, View source) {
    this.target = target;

    // A missing id or a wrong view type fails at once, with the field name in the message.
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvAccountName = Utils.findRequiredViewAsType(source, R.id.tv_account_name, "field 'tvAccountName'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.tvCancelSuccess = Utils.findRequiredViewAsType(source, R.id.tv_cancel_success, "field 'tvCancelSuccess'", TextView.class);
  }

  @Override
  public void unbind() {
    CancelAccount3Activity target = this.target;
    // After the first unbind target is null, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccount = null;
    target.tvAccountName = null;
    target.tvConfirm = null;
    target.tvTitle = null;
    target.tvCancelSuccess = null;
  }
}
