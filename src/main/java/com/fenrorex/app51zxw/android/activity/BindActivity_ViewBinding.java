/*
 * Connects BindActivity to its layout. It assigns the three text fields and attaches debouncing
 * click listeners that send the back and register views to onClick and the login view to login.
 * The clicked views are kept so unbind() can remove their listeners. unbind() also nulls the
 * fields and the target, and throws IllegalStateException if called a second time.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class BindActivity_ViewBinding implements Unbinder {
  private BindActivity target;

  private View returnView;

  private View registerView;

  private View loginView;

  public BindActivity_ViewBinding(final BindActivity target, View source) {
    this.target = target;

    View view;
    target.etPass = Utils.findRequiredViewAsType(source, R.id.ed_pass, "field 'etPass'", EditText.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.ed_username, "field 'etUsername'", EditText.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    returnView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap does not run
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reg, "method 'onClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'login'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  public void unbind() {
    BindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPass = null;
    target.etUsername = null;
    target.title = null;

    // Removing the listeners from the kept views stops them from holding on to the activity after
    // unbinding.
    returnView.setOnClickListener(null);
    returnView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
