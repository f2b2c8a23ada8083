/*
 * Binds a StudyFragment's views by id into its fields and wires five of them to the fragment's
 * onClick, implementing Butterknife's Unbinder. The constructor looks up each required view in
 * source, so a layout that lacks an id, or holds a view of another type, makes binding fail at
 * once. The five clickable views are also kept in this object's own fields so that unbind can
 * detach their listeners. unbind clears every fragment field and every listener, and it may run
 * only once per binding.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.xlistView.XListView;

public class StudyFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private StudyFragment target;

  /**
   * Kept only so that unbind can remove this view's click listener; the other four view fields
   * serve the same purpose.
   */
  private View viewCbDelete;

  private View viewTvDelete;

  private View viewIvEdit;

  private View viewTvEdit;

  private View viewTvChangeType;

  /**
   * source is the root view that is searched; the fragment's fields are assigned directly, so they
   * must be visible from this package.
   */
  public StudyFragment_ViewBinding(final StudyFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field when the id is missing or the
    // view is not of the given class.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg_study, "field 'radioGroup'", RadioGroup.class);
    target.llStudyRecord = Utils.findRequiredViewAsType(source, R.id.ll_study_record, "field 'llStudyRecord'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_study_record, "field 'listView'", XListView.class);
    target.offlineListView = Utils.findRequiredViewAsType(source, R.id.lv_study_offline, "field 'offlineListView'", ListView.class);
    target.llDelete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'llDelete'", LinearLayout.class);
    // Clickable views are found once and then cast, so the same View object becomes the fragment
    // field, the owner of the listener and the saved reference.
    view = Utils.findRequiredView(source, R.id.cb_delete, "field 'cbDelete' and method 'onClick'");
    target.cbDelete = Utils.castView(view, R.id.cb_delete, "field 'cbDelete'", CheckBox.class);
    viewCbDelete = view;
    // Butterknife's debouncing listener drops further clicks until it re-enables on the next
    // main-thread pass, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five clickable views call the same target.onClick, which must branch on the view it
        // receives.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llNoContent = Utils.findRequiredViewAsType(source, R.id.ll_local_no_content_templet, "field 'llNoContent'", LinearLayout.class);
    target.tvRecordNum = Utils.findRequiredViewAsType(source, R.id.tv_record_num, "field 'tvRecordNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_edit, "field 'ivEdit' and method 'onClick'");
    target.ivEdit = Utils.castView(view, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    viewIvEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onClick'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    viewTvEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rbRecord = Utils.findRequiredViewAsType(source, R.id.rb_record, "field 'rbRecord'", RadioButton.class);
    target.rbOffline = Utils.findRequiredViewAsType(source, R.id.rb_offline, "field 'rbOffline'", RadioButton.class);
    target.tvNoContent = Utils.findRequiredViewAsType(source, R.id.tv_no_content_templet, "field 'tvNoContent'", TextView.class);
    target.tvAllowTip = Utils.findRequiredViewAsType(source, R.id.tv_allow_download_tip, "field 'tvAllowTip'", TextView.class);
    target.switchAllow = Utils.findRequiredViewAsType(source, R.id.switch_allow_download, "field 'switchAllow'", Switch.class);
    view = Utils.findRequiredView(source, R.id.tv_change_type, "field 'tvChangeType' and method 'onClick'");
    target.tvChangeType = Utils.castView(view, R.id.tv_change_type, "field 'tvChangeType'", TextView.class);
    viewTvChangeType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Kept as a plain View, so no type check is made.
    target.lineChangeType = Utils.findRequiredView(source, R.id.line_change_type, "field 'lineChangeType'");
    target.rvCourseType = Utils.findRequiredViewAsType(source, R.id.rv_course_type, "field 'rvCourseType'", RecyclerView.class);
    target.llCourseType = Utils.findRequiredViewAsType(source, R.id.ll_course_type, "field 'llCourseType'", LinearLayout.class);
    target.llStorage = Utils.findRequiredViewAsType(source, R.id.ll_storage, "field 'llStorage'", LinearLayout.class);
    target.tvStorage = Utils.findRequiredViewAsType(source, R.id.tv_storage, "field 'tvStorage'", TextView.class);
    target.pbStorage = Utils.findRequiredViewAsType(source, R.id.pb_storage, "field 'pbStorage'", ProgressBar.class);
  }

  /**
   * A second call throws IllegalStateException, because target is already null.
   */
  @Override
  public void unbind() {
    StudyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, which makes the check above reject any later call.
    this.target = null;

    // Nulling the fragment's view fields lets the views be freed even while the fragment object
    // lives on.
    target.radioGroup = null;
    target.llStudyRecord = null;
    target.listView = null;
    target.offlineListView = null;
    target.llDelete = null;
    target.cbDelete = null;
    target.tvDelete = null;
    target.llNoContent = null;
    target.tvRecordNum = null;
    target.ivEdit = null;
    target.tvEdit = null;
    target.rbRecord = null;
    target.rbOffline = null;
    target.tvNoContent = null;
    target.tvAllowTip = null;
    target.switchAllow = null;
    target.tvChangeType = null;
    target.lineChangeType = null;
    target.rvCourseType = null;
    target.llCourseType = null;
    target.llStorage = null;
    target.tvStorage = null;
    target.pbStorage = null;

    // Each anonymous listener holds target, so removing them keeps a view that outlives the
    // binding from keeping the fragment reachable.
    viewCbDelete.setOnClickListener(null);
    viewCbDelete = null;
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
    viewIvEdit.setOnClickListener(null);
    viewIvEdit = null;
    viewTvEdit.setOnClickListener(null);
    viewTvEdit = null;
    viewTvChangeType.setOnClickListener(null);
    viewTvChangeType = null;
  }
}
