/*
 * Connects the TeacherActivity view fields to their views in the inflated layout, and clears them
 * again. The constructor assigns all eight annotated fields from the source view. unbind nulls
 * those same fields and drops its reference to the activity. A second unbind call throws instead
 * of running again.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.CircleImageView;

import me.codeboy.android.aligntextview.CBAlignTextView;

/**
 * The generated lookups are required ones, so the constructor fails at bind time if the layout
 * lacks any of these ids or a view has a different type.
 */
public class TeacherActivity_ViewBinding implements Unbinder {
  private TeacherActivity target;

  public TeacherActivity_ViewBinding(TeacherActivity target, View source) {
    this.target = target;

    target.ivTeacherHead = Utils.findRequiredViewAsType(source, R.id.iv_teacher_head, "field 'ivTeacherHead'", CircleImageView.class);
    target.tvTeacherName = Utils.findRequiredViewAsType(source, R.id.tv_teacher_name, "field 'tvTeacherName'", TextView.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_teacher_tag, "field 'tvTag'", TextView.class);
    target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tv_teacher_about, "field 'tvAbout'", CBAlignTextView.class);
    target.tvTeacherCourse = Utils.findRequiredViewAsType(source, R.id.tv_teacher_course, "field 'tvTeacherCourse'", TextView.class);
    target.tvTeacherTrain = Utils.findRequiredViewAsType(source, R.id.tv_teacher_train, "field 'tvTeacherTrain'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'viewPager'", ViewPager.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_teacher_info, "field 'rlRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TeacherActivity target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTeacherHead = null;
    target.tvTeacherName = null;
    target.tvTag = null;
    target.tvAbout = null;
    target.tvTeacherCourse = null;
    target.tvTeacherTrain = null;
    target.viewPager = null;
    target.rlRoot = null;
  }
}
