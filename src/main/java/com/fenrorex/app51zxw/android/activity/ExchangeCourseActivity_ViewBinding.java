/*
 * Binds ExchangeCourseActivity's view fields to its layout and sends clicks on the change-type and
 * return views to its onClick. The constructor looks up each required view by id and assigns the
 * matching field. unbind nulls those fields and removes both click listeners, and it works only
 * once: a second call finds target null and throws.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class ExchangeCourseActivity_ViewBinding implements Unbinder {
  private ExchangeCourseActivity target;

  private View changeTypeView;

  private View returnView;

  public ExchangeCourseActivity_ViewBinding(final ExchangeCourseActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_exchange, "field 'listView'", ListView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.rvCourseType = Utils.findRequiredViewAsType(source, R.id.rv_course_type, "field 'rvCourseType'", RecyclerView.class);
    target.llCourseType = Utils.findRequiredViewAsType(source, R.id.ll_course_type, "field 'llCourseType'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_change_type, "field 'tvChangeType' and method 'onClick'");
    target.tvChangeType = Utils.castView(view, R.id.tv_change_type, "field 'tvChangeType'", TextView.class);
    changeTypeView = view;
    // DebouncingOnClickListener passes the click through doClick to the activity and filters out
    // rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExchangeCourseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.listView = null;
    target.tvNum = null;
    target.rvCourseType = null;
    target.llCourseType = null;
    target.tvChangeType = null;

    // These views are kept only so their listeners can be removed here.
    changeTypeView.setOnClickListener(null);
    changeTypeView = null;
    returnView.setOnClickListener(null);
    returnView = null;
  }
}
