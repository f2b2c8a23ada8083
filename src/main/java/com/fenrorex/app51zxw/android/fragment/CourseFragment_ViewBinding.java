/*
 * Wires a CourseFragment to its inflated layout. The constructor looks up fourteen views by id,
 * casts each one to the type of the matching fragment field and stores it there. It sends clicks
 * on four of those views to the fragment's one onClick handler. It also keeps its own reference to
 * each of the four clickable views. unbind uses those references to detach the listeners after it
 * nulls every fragment field.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.xlistView.XListView;

/**
 * Binds the views of CourseFragment's layout into its fields and sends four of them to onClick.
 * Each instance serves one view tree and is released by a single unbind call.
 */
public class CourseFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled on the first unbind; unbind treats that null as the sign
   * that the bindings were already released.
   */
  private CourseFragment target;

  /**
   * Kept apart from the fragment's fields because the local variable view is reused for each
   * lookup, and unbind needs this reference to remove the listener; the next three fields serve
   * the same purpose.
   */
  private View viewKeyword;

  private View viewLevel;

  private View viewOrder;

  private View viewNoNetworkPage;

  /**
   * An id missing from source makes findRequiredView throw IllegalStateException carrying the
   * quoted description. For example, a layout without R.id.tv_level fails at that lookup after the
   * five earlier fields and tvOrder were already assigned on target.
   */
  public CourseFragment_ViewBinding(final CourseFragment target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg_course, "field 'radioGroup'", RadioGroup.class);
    target.llCourse = Utils.findRequiredViewAsType(source, R.id.ll_course, "field 'llCourse'", LinearLayout.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gd_professional_course, "field 'gridView'", GridView.class);
    target.lvLeft = Utils.findRequiredViewAsType(source, R.id.lv_left, "field 'lvLeft'", ListView.class);
    target.lvCourse = Utils.findRequiredViewAsType(source, R.id.lv_course, "field 'lvCourse'", XListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_order, "field 'tvOrder' and method 'onClick'");
    target.tvOrder = Utils.castView(view, R.id.tv_order, "field 'tvOrder'", TextView.class);
    viewOrder = view;
    // Clicks pass through the library's debouncing before doClick, so repeats arriving before it
    // resets are dropped. The same onClick serves all four views, so the passed v is what tells
    // them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_level, "field 'tvLevel' and method 'onClick'");
    target.tvLevel = Utils.castView(view, R.id.tv_level, "field 'tvLevel'", TextView.class);
    viewLevel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llKeyword = Utils.findRequiredViewAsType(source, R.id.ll_keyword, "field 'llKeyword'", LinearLayout.class);
    target.tvKeyword = Utils.findRequiredViewAsType(source, R.id.tv_select_keyword, "field 'tvKeyword'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_keyword, "field 'tvKeywordChoose' and method 'onClick'");
    target.tvKeywordChoose = Utils.castView(view, R.id.tv_keyword, "field 'tvKeywordChoose'", TextView.class);
    viewKeyword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rbCourse = Utils.findRequiredViewAsType(source, R.id.rb_course, "field 'rbCourse'", RadioButton.class);
    target.rbProfessional = Utils.findRequiredViewAsType(source, R.id.rb_professional, "field 'rbProfessional'", RadioButton.class);
    target.llGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
    // The root of the included no-network layout must be a RelativeLayout; any other type makes
    // castView throw IllegalStateException naming this field.
    view = Utils.findRequiredView(source, R.id.include_no_network_page, "field 'includeNoNetworkPage' and method 'onClick'");
    target.includeNoNetworkPage = Utils.castView(view, R.id.include_no_network_page, "field 'includeNoNetworkPage'", RelativeLayout.class);
    viewNoNetworkPage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CourseFragment target = this.target;
    // Nulling this.target before clearing anything makes a second unbind throw here instead of
    // calling setOnClickListener on view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.llCourse = null;
    target.gridView = null;
    target.lvLeft = null;
    target.lvCourse = null;
    target.tvOrder = null;
    target.tvLevel = null;
    target.llKeyword = null;
    target.tvKeyword = null;
    target.tvKeywordChoose = null;
    target.rbCourse = null;
    target.rbProfessional = null;
    target.llGroup = null;
    target.includeNoNetworkPage = null;

    // Each anonymous listener captures target, so a listener left on a view would keep the
    // fragment reachable from that view after unbind.
    viewOrder.setOnClickListener(null);
    viewOrder = null;
    viewLevel.setOnClickListener(null);
    viewLevel = null;
    viewKeyword.setOnClickListener(null);
    viewKeyword = null;
    viewNoNetworkPage.setOnClickListener(null);
    viewNoNetworkPage = null;
  }
}
