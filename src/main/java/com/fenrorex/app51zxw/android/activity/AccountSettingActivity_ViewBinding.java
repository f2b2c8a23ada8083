/*
 * Connects the account-settings screen's layout views to fields and click handlers of
 * AccountSettingActivity, and later undoes that. The constructor looks up each view in source by
 * id, assigns ten TextViews to the activity's fields and attaches click listeners to eleven views.
 * It also keeps its own reference to every clickable view. unbind may run only once: it nulls the
 * activity fields, then detaches those listeners through the kept references and drops them, so
 * the views no longer point back at the activity.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class AccountSettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private AccountSettingActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the same holds for each view field
   * below.
   */
  private View viewTvUsername;

  private View viewTvPhone;

  private View viewTvMail;

  private View viewTvQq;

  private View viewTvWx;

  private View viewTvWb;

  /**
   * From here on the views are bound to a click method only, so the activity gets no field for
   * them and this reference is the only one kept.
   */
  private View viewIbnCategoryReturn;

  private View viewTvLogout;

  private View viewTvUserAvatar;

  private View viewTvPassword;

  private View viewTvCloseAccount;

  public AccountSettingActivity_ViewBinding(final AccountSettingActivity target, View source) {
    this.target = target;

    View view;
    // The findRequiredView calls throw if the id is missing from source and use the quoted
    // description in the message, so a layout lacking any of these ids fails here rather than
    // leaving a null field.
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_username, "field 'tvUsername' and method 'onClick'");
    // The view found once is both cast into the activity field and kept for listener removal, so
    // each id is looked up only once.
    target.tvUsername = Utils.castView(view, R.id.tv_username, "field 'tvUsername'", TextView.class);
    viewTvUsername = view;
    // DebouncingOnClickListener ignores clicks that arrive before it has re-enabled itself after
    // the previous one, so a quick double tap calls onClick once. The anonymous class also holds
    // target, which is why unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone, "field 'tvPhone' and method 'onClick'");
    target.tvPhone = Utils.castView(view, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    viewTvPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mail, "field 'tvMail' and method 'onClick'");
    target.tvMail = Utils.castView(view, R.id.tv_mail, "field 'tvMail'", TextView.class);
    viewTvMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvQQ, tvWx and tvWb forward to onBind instead of onClick, each passing the tapped view.
    view = Utils.findRequiredView(source, R.id.tv_qq, "field 'tvQQ' and method 'onBind'");
    target.tvQQ = Utils.castView(view, R.id.tv_qq, "field 'tvQQ'", TextView.class);
    viewTvQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wx, "field 'tvWx' and method 'onBind'");
    target.tvWx = Utils.castView(view, R.id.tv_wx, "field 'tvWx'", TextView.class);
    viewTvWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBind(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wb, "field 'tvWb' and method 'onBind'");
    target.tvWb = Utils.castView(view, R.id.tv_wb, "field 'tvWb'", TextView.class);
    viewTvWb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBind(v);
      }
    });
    // The three hint views are bound to fields only, with no listener.
    target.tvHintQQ = Utils.findRequiredViewAsType(source, R.id.tv_qq_hint, "field 'tvHintQQ'", TextView.class);
    target.tvHintWechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat_hint, "field 'tvHintWechat'", TextView.class);
    target.tvHintWeibo = Utils.findRequiredViewAsType(source, R.id.tv_weibo_hint, "field 'tvHintWeibo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewIbnCategoryReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onClick'");
    viewTvLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_avatar, "method 'onClick'");
    viewTvUserAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_password, "method 'onClick'");
    viewTvPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close_account, "method 'onClick'");
    viewTvCloseAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AccountSettingActivity target = this.target;
    // Clearing this.target before anything else makes any later unbind hit this check and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tvUsername = null;
    target.tvPhone = null;
    target.tvMail = null;
    target.tvQQ = null;
    target.tvWx = null;
    target.tvWb = null;
    target.tvHintQQ = null;
    target.tvHintWechat = null;
    target.tvHintWeibo = null;

    // Removing each listener drops the view's link to the activity, which each anonymous listener
    // holds through target.
    viewTvUsername.setOnClickListener(null);
    viewTvUsername = null;
    viewTvPhone.setOnClickListener(null);
    viewTvPhone = null;
    viewTvMail.setOnClickListener(null);
    viewTvMail = null;
    viewTvQq.setOnClickListener(null);
    viewTvQq = null;
    viewTvWx.setOnClickListener(null);
    viewTvWx = null;
    viewTvWb.setOnClickListener(null);
    viewTvWb = null;
    viewIbnCategoryReturn.setOnClickListener(null);
    viewIbnCategoryReturn = null;
    viewTvLogout.setOnClickListener(null);
    viewTvLogout = null;
    viewTvUserAvatar.setOnClickListener(null);
    viewTvUserAvatar = null;
    viewTvPassword.setOnClickListener(null);
    viewTvPassword = null;
    viewTvCloseAccount.setOnClickListener(null);
    viewTvCloseAccount = null;
  }
}
