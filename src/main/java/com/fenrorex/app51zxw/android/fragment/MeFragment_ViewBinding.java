/*
 * Connects a MeFragment to its inflated layout and splits its clickable views between two fragment
 * handlers. Nine views are stored on fragment fields. Fourteen views receive a debounced listener:
 * six forward to onClick and eight to onNeedLoginClick, and each of these views is also kept in a
 * private field here. unbind clears the nine fragment fields and the fourteen listeners, and may
 * be called only once.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.CircleImageView;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Null after the first unbind; that null is the guard against a second one.
   */
  private MeFragment target;

  /**
   * One reference per view with a listener, fourteen in all. The local view is overwritten by each
   * lookup, and unbind needs every one of these to detach its listener.
   */
  private View viewHead;

  private View viewName;

  private View viewMission;

  private View viewTeacher;

  private View viewTeacherApply;

  private View viewFocus;

  private View viewMoreSetting;

  private View viewAdvice;

  private View viewServer;

  private View viewComment;

  private View viewNote;

  private View viewCharge;

  private View viewAccountSet;

  private View viewBuyRecord;

  /**
   * The first id missing from source, or bound to a view of the wrong type, throws
   * IllegalStateException carrying the quoted description. The views bound before it remain
   * assigned on target.
   */
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClick'");
    // The head view must be a CircleImageView; castView rejects any other type with an exception
    // naming ivHead.
    target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", CircleImageView.class);
    viewHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivMedal = Utils.findRequiredViewAsType(source, R.id.iv_medal, "field 'ivMedal'", ImageView.class);
    target.ivMedalShape = Utils.findRequiredViewAsType(source, R.id.iv_medal_shape, "field 'ivMedalShape'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'tvName' and method 'onClick'");
    target.tvName = Utils.castView(view, R.id.tv_name, "field 'tvName'", TextView.class);
    viewName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvVb = Utils.findRequiredViewAsType(source, R.id.tv_vb, "field 'tvVb'", TextView.class);
    target.tvUserType = Utils.findRequiredViewAsType(source, R.id.tv_user_type, "field 'tvUserType'", TextView.class);
    // Which handler each view uses is fixed here. This view, the next two field-backed views and
    // the five method-only views from ll_me_comment onward go to onNeedLoginClick. Moving a view
    // between handlers means changing which method its doClick calls.
    view = Utils.findRequiredView(source, R.id.ll_me_teacher, "field 'llTeacher' and method 'onNeedLoginClick'");
    target.llTeacher = Utils.castView(view, R.id.ll_me_teacher, "field 'llTeacher'", LinearLayout.class);
    // Stored in viewTeacher although it is bound before viewMission; unbind follows this binding
    // order, not the order the fields are declared in.
    viewTeacher = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_mission, "field 'llMission' and method 'onNeedLoginClick'");
    target.llMission = Utils.castView(view, R.id.ll_me_mission, "field 'llMission'", LinearLayout.class);
    viewMission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_teacher_apply, "field 'llApply' and method 'onNeedLoginClick'");
    target.llApply = Utils.castView(view, R.id.ll_me_teacher_apply, "field 'llApply'", LinearLayout.class);
    viewTeacherApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
    // Method-only binding: no fragment field receives ll_me_focus, so only this private field and
    // the View passed to onClick refer to it.
    view = Utils.findRequiredView(source, R.id.ll_me_focus, "method 'onClick'");
    viewFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_more_setting, "method 'onClick'");
    viewMoreSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_advice, "method 'onClick'");
    viewAdvice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tv_server is the last of the six views that use onClick: iv_head, tv_name, ll_me_focus,
    // ll_me_more_setting, ll_me_advice and this one.
    view = Utils.findRequiredView(source, R.id.tv_server, "method 'onClick'");
    viewServer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_comment, "method 'onNeedLoginClick'");
    viewComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_note, "method 'onNeedLoginClick'");
    viewNote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_charge, "method 'onNeedLoginClick'");
    viewCharge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_account_set, "method 'onNeedLoginClick'");
    viewAccountSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_me_buy_record, "method 'onNeedLoginClick'");
    viewBuyRecord = view;
    // Every listener passes through the library's debouncing, so clicks arriving before it resets
    // are dropped and do not reach onNeedLoginClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNeedLoginClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // Reads and nulls target before anything else, so a repeated unbind throws here instead of
    // calling setOnClickListener on view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine field-backed views are cleared on the fragment. The nine method-only views,
    // four for onClick and five for onNeedLoginClick, never had fragment fields.
    target.ivHead = null;
    target.ivMedal = null;
    target.ivMedalShape = null;
    target.tvName = null;
    target.tvVb = null;
    target.tvUserType = null;
    target.llTeacher = null;
    target.llMission = null;
    target.llApply = null;

    // Each anonymous listener captures target, so removing it stops any view that survives from
    // keeping the fragment reachable after unbind.
    viewHead.setOnClickListener(null);
    viewHead = null;
    viewName.setOnClickListener(null);
    viewName = null;
    viewTeacher.setOnClickListener(null);
    viewTeacher = null;
    viewMission.setOnClickListener(null);
    viewMission = null;
    viewTeacherApply.setOnClickListener(null);
    viewTeacherApply = null;
    viewFocus.setOnClickListener(null);
    viewFocus = null;
    viewMoreSetting.setOnClickListener(null);
    viewMoreSetting = null;
    viewAdvice.setOnClickListener(null);
    viewAdvice = null;
    viewServer.setOnClickListener(null);
    viewServer = null;
    viewComment.setOnClickListener(null);
    viewComment = null;
    viewNote.setOnClickListener(null);
    viewNote = null;
    viewCharge.setOnClickListener(null);
    viewCharge = null;
    viewAccountSet.setOnClickListener(null);
    viewAccountSet = null;
    // The last of fourteen removals, one for each setOnClickListener call in the constructor.
    viewBuyRecord.setOnClickListener(null);
    viewBuyRecord = null;
  }
}
