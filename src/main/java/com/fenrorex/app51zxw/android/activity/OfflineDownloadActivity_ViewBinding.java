/*
 * Binds an OfflineDownloadActivity to the views inside a source view. The constructor looks up
 * each view by resource id, casts it into the activity's matching field, and sends clicks on
 * fourteen views to the activity's single onClick(View). Those fourteen clickable views are also
 * kept in this object's own fields so that unbind can detach their listeners. Six of them (the
 * return button and the five line entries) are held only here, not on the activity. After unbind,
 * the activity's view fields are null and the listeners are gone.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class OfflineDownloadActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a later unbind call
   * detects that the bindings were already cleared.
   */
  private OfflineDownloadActivity target;

  /**
   * This field and the thirteen below it hold the clickable views only so that unbind can remove
   * their click listeners without searching the layout again.
   */
  private View viewTvAllStart;

  private View viewTvChangeLine;

  private View viewTvDownloadMore;

  private View viewTvEdit;

  private View viewIvEdit;

  private View viewCbDelete;

  private View viewTvDelete;

  private View viewIvDownloadHint;

  /**
   * This view and the five line views below have no field on the activity, so these references are
   * the only handles this class keeps to them.
   */
  private View viewIbnCategoryReturn;

  private View viewTvLine1;

  private View viewTvLine2;

  private View viewTvLine3;

  private View viewTvLine4;

  private View viewTvLine5;

  /**
   * The source is the root view that is searched for every id. Utils.findRequiredView throws when
   * an id is absent, and the quoted description appears in that error, so one missing view stops
   * the whole binding partway.
   */
  public OfflineDownloadActivity_ViewBinding(final OfflineDownloadActivity target, View source) {
    this.target = target;

    View view;
    // The title field is filled from the iv_top_title id, so renaming that layout id breaks this
    // lookup even though the field is a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.lvDownloading = Utils.findRequiredViewAsType(source, R.id.lv_downloading, "field 'lvDownloading'", ListView.class);
    target.lvDownloaded = Utils.findRequiredViewAsType(source, R.id.lv_downloaded, "field 'lvDownloaded'", ListView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg_offline, "field 'radioGroup'", RadioGroup.class);
    target.llNoContent = Utils.findRequiredViewAsType(source, R.id.ll_local_no_content_templet, "field 'llNoContent'", LinearLayout.class);
    target.tvNoContent = Utils.findRequiredViewAsType(source, R.id.tv_no_content_templet, "field 'tvNoContent'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_record_num, "field 'tvNum'", TextView.class);
    // The view is looked up untyped first and then cast. That lets the same reference be stored,
    // cast and given a listener. castView throws if the view under this id is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_all_start, "field 'tvAllStart' and method 'onClick'");
    target.tvAllStart = Utils.castView(view, R.id.tv_all_start, "field 'tvAllStart'", TextView.class);
    viewTvAllStart = view;
    // Butter Knife's debouncing listener drops a click that arrives too soon after one already
    // handled, then calls doClick for the accepted one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener passes the clicked view itself, so the activity's onClick must tell the
        // sources apart by the view's id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_line, "field 'tvChangeLine' and method 'onClick'");
    target.tvChangeLine = Utils.castView(view, R.id.tv_change_line, "field 'tvChangeLine'", TextView.class);
    viewTvChangeLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_download_more, "field 'tvDownloadMore' and method 'onClick'");
    target.tvDownloadMore = Utils.castView(view, R.id.tv_download_more, "field 'tvDownloadMore'", TextView.class);
    viewTvDownloadMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onClick'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    viewTvEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit, "field 'ivEdit' and method 'onClick'");
    target.ivEdit = Utils.castView(view, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    viewIvEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The delete container is bound as a field only; it gets no click listener, so unbind only has
    // to null it.
    target.llDelete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'llDelete'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_delete, "field 'cbDelete' and method 'onClick'");
    target.cbDelete = Utils.castView(view, R.id.cb_delete, "field 'cbDelete'", CheckBox.class);
    viewCbDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llChangeLine = Utils.findRequiredViewAsType(source, R.id.ll_change_line, "field 'llChangeLine'", LinearLayout.class);
    target.llChangeLineContent = Utils.findRequiredViewAsType(source, R.id.ll_change_line_content, "field 'llChangeLineContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_download_hint, "field 'ivDownloadHint' and method 'onClick'");
    target.ivDownloadHint = Utils.castView(view, R.id.iv_download_hint, "field 'ivDownloadHint'", ImageView.class);
    viewIvDownloadHint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The description names only the method, because the activity has no field for this view; the
    // lookup still fails if the id is missing.
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    viewIbnCategoryReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The five line views are wired the same way. Each one reaches the same onClick, so choosing a
    // line depends on the id check there.
    view = Utils.findRequiredView(source, R.id.tv_line1, "method 'onClick'");
    viewTvLine1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_line2, "method 'onClick'");
    viewTvLine2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_line3, "method 'onClick'");
    viewTvLine3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_line4, "method 'onClick'");
    viewTvLine4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_line5, "method 'onClick'");
    viewTvLine5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local before it is cleared, so the activity's fields can still be
    // reset through the local.
    OfflineDownloadActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the activity's view fields to null lets the activity stop holding the views after
    // unbinding.
    target.tvTitle = null;
    target.lvDownloading = null;
    target.lvDownloaded = null;
    target.radioGroup = null;
    target.llNoContent = null;
    target.tvNoContent = null;
    target.tvNum = null;
    target.tvAllStart = null;
    target.tvChangeLine = null;
    target.tvDownloadMore = null;
    target.tvEdit = null;
    target.ivEdit = null;
    target.llDelete = null;
    target.cbDelete = null;
    target.tvDelete = null;
    target.llChangeLine = null;
    target.llChangeLineContent = null;
    target.ivDownloadHint = null;

    // Each anonymous listener captured the activity through target. Removing the listener from the
    // view, and then dropping this class's reference to it, ends both paths from the view back to
    // the activity.
    viewTvAllStart.setOnClickListener(null);
    viewTvAllStart = null;
    viewTvChangeLine.setOnClickListener(null);
    viewTvChangeLine = null;
    viewTvDownloadMore.setOnClickListener(null);
    viewTvDownloadMore = null;
    viewTvEdit.setOnClickListener(null);
    viewTvEdit = null;
    viewIvEdit.setOnClickListener(null);
    viewIvEdit = null;
    viewCbDelete.setOnClickListener(null);
    viewCbDelete = null;
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
    viewIvDownloadHint.setOnClickListener(null);
    viewIvDownloadHint = null;
    viewIbnCategoryReturn.setOnClickListener(null);
    viewIbnCategoryReturn = null;
    viewTvLine1.setOnClickListener(null);
    viewTvLine1 = null;
    viewTvLine2.setOnClickListener(null);
    viewTvLine2 = null;
    viewTvLine3.setOnClickListener(null);
    viewTvLine3 = null;
    viewTvLine4.setOnClickListener(null);
    viewTvLine4 = null;
    viewTvLine5.setOnClickListener(null);
    viewTvLine5 = null;
  }
}
