/*
 * Connects PersonInfoListActivity to its layout: the constructor looks up views inside source,
 * stores the title TextView in the activity's tvTitle field, and attaches a click listener to
 * twelve views that forwards every click to the activity's single onClick(View). The View fields
 * keep those twelve views only so that unbind can detach them later. The binding must be built
 * after the layout exists. unbind may run once: it clears the activity field and removes each
 * listener, and a second call throws.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class PersonInfoListActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null, and that is how a repeated
   * unbind is detected.
   */
  private PersonInfoListActivity target;

  /**
   * This and the eleven View fields below are never handed to the activity; they exist only so
   * unbind can remove the listener from each clicked view.
   */
  private View categoryReturnView;

  private View userNameView;

  private View userPhoneView;

  private View userEmailView;

  private View userThirdView;

  private View studyRecordView;

  private View payRecordView;

  private View focusRecordView;

  private View noteRecordView;

  private View commentRecordView;

  private View phoneStateView;

  private View phoneModelView;

  public PersonInfoListActivity_ViewBinding(PersonInfoListActivity target, View source) {
    this.target = target;

    View view;
    // Throws with a message naming 'tvTitle' if the layout has no such id or the view is not a
    // TextView, so the layout and the activity field must agree.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    // The return button and the eleven rows below all call the same target.onClick, so the
    // activity must tell them apart by the View it receives, for example by its id.
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    categoryReturnView = view;
    // Butter Knife's debouncing listener drops a click that arrives before an earlier one has been
    // dispatched, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_name, "method 'onClick'");
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_phone, "method 'onClick'");
    userPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_email, "method 'onClick'");
    userEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_third, "method 'onClick'");
    userThirdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_study_record, "method 'onClick'");
    studyRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pay_record, "method 'onClick'");
    payRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_focus_record, "method 'onClick'");
    focusRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_note_record, "method 'onClick'");
    noteRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_record, "method 'onClick'");
    commentRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone_state, "method 'onClick'");
    phoneStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone_model, "method 'onClick'");
    phoneModelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PersonInfoListActivity target = this.target;
    // The first unbind nulls this.target, so a second call fails loudly here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before any listener is touched, so even if a later step throws, the
    // binding already counts as released.
    this.target = null;

    // Only tvTitle was written into the activity, so it is the only activity field that needs
    // clearing.
    target.tvTitle = null;

    // Each anonymous listener holds a reference to the activity, so removing it keeps the views
    // from holding the activity after unbind.
    categoryReturnView.setOnClickListener(null);
    categoryReturnView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    userPhoneView.setOnClickListener(null);
    userPhoneView = null;
    userEmailView.setOnClickListener(null);
    userEmailView = null;
    userThirdView.setOnClickListener(null);
    userThirdView = null;
    studyRecordView.setOnClickListener(null);
    studyRecordView = null;
    payRecordView.setOnClickListener(null);
    payRecordView = null;
    focusRecordView.setOnClickListener(null);
    focusRecordView = null;
    noteRecordView.setOnClickListener(null);
    noteRecordView = null;
    commentRecordView.setOnClickListener(null);
    commentRecordView = null;
    phoneStateView.setOnClickListener(null);
    phoneStateView = null;
    phoneModelView.setOnClickListener(null);
    phoneModelView = null;
  }
}
