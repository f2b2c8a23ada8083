/*
 * Binds the login screen's views to fields of a LoginActivity and sends their clicks to its
 * handler methods, then undoes both on unbind. The constructor looks up each view by id under the
 * source view and stores the clickable ones in private fields. It attaches ButterKnife debouncing
 * click listeners that call onClick, loginQQ, loginWx, loginWb or login. unbind clears the
 * activity's fields, detaches every listener and drops the view references; a second call throws.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; set to null by unbind, which marks the binding
   * as cleared.
   */
  private LoginActivity activity;

  /**
   * This and the view fields below are kept only so unbind can detach their listeners.
   */
  private View ivShowPassView;

  private View tvOneKeyLoginView;

  private View returnView;

  private View regView;

  private View forgetView;

  private View qqView;

  private View wxView;

  private View wbView;

  private View loginView;

  public LoginActivity_ViewBinding(LoginActivity activity, View source) {
    this.activity = activity;

    // findRequiredViewAsType throws if the id is absent or the view is not an EditText; the quoted
    // text goes into that error message.
    activity.etPass = Utils.findRequiredViewAsType(source, R.id.ed_pass, "field 'etPass'", EditText.class);
    activity.etUsername = Utils.findRequiredViewAsType(source, R.id.ed_username, "field 'etUsername'", EditText.class);
    View view;
    // Looked up once and used for both the field and the listener, so the description names both.
    view = Utils.findRequiredView(source, R.id.iv_showpass, "field 'ivShowPass' and method 'onClick'");
    activity.ivShowPass = Utils.castView(view, R.id.iv_showpass, "field 'ivShowPass'", ImageView.class);
    ivShowPassView = view;
    // A DebouncingOnClickListener ignores further clicks until a posted reset runs, so a rapid
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The show-password, one-key, return, register and forget views all share onClick, which
        // receives the clicked view so it can tell them apart.
        activity.onClick(p0);
      }
    });
    activity.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_one_key_login, "field 'tvOneKeyLogin' and method 'onClick'");
    activity.tvOneKeyLogin = Utils.castView(view, R.id.tv_one_key_login, "field 'tvOneKeyLogin'", TextView.class);
    tvOneKeyLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    activity.tvLicense = Utils.findRequiredViewAsType(source, R.id.tv_app_privacy, "field 'tvLicense'", TextView.class);
    activity.cbAgreement = Utils.findRequiredViewAsType(source, R.id.cb_agreement, "field 'cbAgreement'", CheckBox.class);
    // This view has no activity field; only its listener is bound.
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reg, "method 'onClick'");
    regView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget, "method 'onClick'");
    forgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    // The social login handlers take no view argument, so the clicked view is dropped.
    view = Utils.findRequiredView(source, R.id.tv_qq, "method 'loginQQ'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.loginQQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wx, "method 'loginWx'");
    wxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.loginWx();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wb, "method 'loginWb'");
    wbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.loginWb();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'login'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.login();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity activity = this.activity;
    // Only the first call finds a non-null activity; later calls fail here.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");

    this.activity = null;

    activity.etPass = null;
    activity.etUsername = null;
    activity.ivShowPass = null;
    activity.title = null;
    activity.tvOneKeyLogin = null;
    activity.tvLicense = null;
    activity.cbAgreement = null;

    // The anonymous listeners capture the activity, so detaching them lets it be collected even if
    // the views live on.
    ivShowPassView.setOnClickListener(null);
    ivShowPassView = null;
    tvOneKeyLoginView.setOnClickListener(null);
    tvOneKeyLoginView = null;
    returnView.setOnClickListener(null);
    returnView = null;
    regView.setOnClickListener(null);
    regView = null;
    forgetView.setOnClickListener(null);
    forgetView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    wxView.setOnClickListener(null);
    wxView = null;
    wbView.setOnClickListener(null);
    wbView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
