/*
 * Connects BindNewActivity's five fields and four click targets to views under the given root
 * view. tv_send is both the tvSend field and the sendCode trigger. The return and login views both
 * forward to onClick, which tells them apart by view id, and tv_bind is not used here while tv_reg
 * calls reg. Every listener is a ButterKnife DebouncingOnClickListener. unbind nulls the fields,
 * detaches the listeners, and throws if called twice.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class BindNewActivity_ViewBinding implements Unbinder {
  private BindNewActivity target;

  private View viewSend;

  private View viewReturn;

  private View viewLogin;

  private View viewReg;

  public BindNewActivity_ViewBinding(final BindNewActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    // One lookup serves both as the field (after the cast) and as the listener target kept in
    // viewSend.
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'sendCode'");
    target.tvSend = Utils.castView(view, R.id.tv_send, "field 'tvSend'", TextView.class);
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendCode();
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.ed_username, "field 'username'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.ed_pass, "field 'password'", EditText.class);
    target.etvcode = Utils.findRequiredViewAsType(source, R.id.ed_vcode, "field 'etvcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The login view shares onClick with the return button and passes its own view, so onClick
    // switches on the id.
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'onClick'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reg, "method 'reg'");
    viewReg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reg();
      }
    });
  }

  @Override
  public void unbind() {
    BindNewActivity target = this.target;
    // target is nulled right after this check, which is what makes a repeated unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tvSend = null;
    target.username = null;
    target.password = null;
    target.etvcode = null;

    // Each stored view has its listener removed and is then dropped, so the views stop referencing
    // the activity.
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewReturn.setOnClickListener(null);
    viewReturn = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewReg.setOnClickListener(null);
    viewReg = null;
  }
}
