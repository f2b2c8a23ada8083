/*
 * Connects a RegActivity to its layout. The constructor looks up each view under source and casts
 * it into the matching field. It also gives four views click listeners that call sendCode,
 * onClick(view) or reg on the activity, each through a DebouncingOnClickListener's doClick. unbind
 * reverses this by clearing the fields and listeners, and it may succeed only once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class RegActivity_ViewBinding implements Unbinder {
  private RegActivity target;

  private View viewIbnCategoryReturn;

  private View viewTvReg;

  private View viewTvLogin;

  private View viewTvSend;

  public RegActivity_ViewBinding(final RegActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups fail with the quoted description when the id is absent from the
    // layout, naming the field or method that needed it.
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    // tv_send is both a field and a click target. It is looked up once, cast for the field, and
    // kept in viewTvSend so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'sendCode'");
    target.tvSend = Utils.castView(view, R.id.tv_send, "field 'tvSend'", TextView.class);
    viewTvSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.ed_username, "field 'username'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.ed_pass, "field 'password'", EditText.class);
    target.etvcode = Utils.findRequiredViewAsType(source, R.id.ed_vcode, "field 'etvcode'", EditText.class);
    target.tvLicense = Utils.findRequiredViewAsType(source, R.id.tv_app_privacy, "field 'tvLicense'", TextView.class);
    target.cbAgreement = Utils.findRequiredViewAsType(source, R.id.cb_agreement, "field 'cbAgreement'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewIbnCategoryReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the tapped view on is how the activity's onClick tells the back button from the
        // login link.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'onClick'");
    viewTvLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reg, "method 'reg'");
    viewTvReg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reg();
      }
    });
  }

  @Override
  public void unbind() {
    RegActivity target = this.target;
    // A null target marks a completed unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tvSend = null;
    target.username = null;
    target.password = null;
    target.etvcode = null;
    target.tvLicense = null;
    target.cbAgreement = null;

    // Listeners are removed from the saved views so they stop referencing the activity.
    viewTvSend.setOnClickListener(null);
    viewTvSend = null;
    viewIbnCategoryReturn.setOnClickListener(null);
    viewIbnCategoryReturn = null;
    viewTvLogin.setOnClickListener(null);
    viewTvLogin = null;
    viewTvReg.setOnClickListener(null);
    viewTvReg = null;
  }
}
