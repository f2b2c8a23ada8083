/*
 * Binds CancelAccount2Activity's five views by id onto its fields and clears them on unbind; the
 * activity attaches its own listeners in init.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class CancelAccount2Activity_ViewBinding implements Unbinder {
  private CancelAccount2Activity target;

  public CancelAccount2Activity_ViewBinding(CancelAccount2Activity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.etvcode = Utils.findRequiredViewAsType(source, R.id.ed_vcode, "field 'etvcode'", EditText.class);
    // The ed_username view is bound as a plain TextView, matching the field's declared type; a
    // view that is not a TextView fails the cast here.
    target.username = Utils.findRequiredViewAsType(source, R.id.ed_username, "field 'username'", TextView.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
    target.tvBind = Utils.findRequiredViewAsType(source, R.id.tv_bind, "field 'tvBind'", TextView.class);
  }

  @Override
  public void unbind() {
    CancelAccount2Activity target = this.target;
    // Guards against a second unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.etvcode = null;
    target.username = null;
    target.tvSend = null;
    target.tvBind = null;
  }
}
