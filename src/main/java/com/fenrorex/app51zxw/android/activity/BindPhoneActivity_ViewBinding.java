/*
 * Wires a BindPhoneActivity's views to its fields and click methods, then undoes that wiring. The
 * constructor looks up each view under source and stores it on the target. It keeps the three
 * clickable views in its own fields so that unbind can detach their listeners. unbind may run only
 * once, after the constructor.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  /**
   * The clickable views are held here only so unbind can clear their listeners; the target has no
   * field at all for the return and bind views.
   */
  private View returnView;

  private View sendView;

  private View bindView;

  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.ed_username, "field 'username'", EditText.class);
    target.etvcode = Utils.findRequiredViewAsType(source, R.id.ed_vcode, "field 'etvcode'", EditText.class);
    // The send view is looked up once and serves both as the tvSend field and as the source of
    // sendCode clicks.
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'sendCode'");
    target.tvSend = Utils.castView(view, R.id.tv_send, "field 'tvSend'", TextView.class);
    sendView = view;
    // DebouncingOnClickListener ignores a second click that lands before the first has been
    // handled, so a quick double tap calls sendCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind, "method 'bind'");
    bindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bind();
      }
    });
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // A cleared target marks the binding as spent, so a second unbind fails instead of touching
    // views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.username = null;
    target.etvcode = null;
    target.tvSend = null;

    sendView.setOnClickListener(null);
    sendView = null;
    returnView.setOnClickListener(null);
    returnView = null;
    bindView.setOnClickListener(null);
    bindView = null;
  }
}
