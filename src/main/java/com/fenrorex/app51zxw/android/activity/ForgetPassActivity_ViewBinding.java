/*
 * Connects ForgetPassActivity to its layout. The constructor finds each required view by id,
 * stores it in the activity's fields and attaches debouncing click listeners that forward to
 * sendCode, onClick and forget. The three clickable views are kept so that unbind can detach their
 * listeners. unbind clears the target, its view fields and the listeners; a second call throws
 * IllegalStateException because target is already null.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class ForgetPassActivity_ViewBinding implements Unbinder {
  private ForgetPassActivity target;

  private View viewSend;

  private View viewReturn;

  private View viewUpdate;

  public ForgetPassActivity_ViewBinding(final ForgetPassActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    // tv_send is both a bound field and a click target, so it is found once and then cast.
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
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    // The return and update views only trigger methods and are not stored on the activity.
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update, "method 'forget'");
    viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forget();
      }
    });
  }

  @Override
  public void unbind() {
    ForgetPassActivity target = this.target;
    // Guards against unbinding twice; target is set to null before the fields are cleared, so a
    // repeat call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tvSend = null;
    target.username = null;
    target.password = null;
    target.etvcode = null;
    target.progressBar = null;

    viewSend.setOnClickListener(null);
    viewSend = null;
    viewReturn.setOnClickListener(null);
    viewReturn = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
  }
}
