/*
 * Connects SpreadPointActivity's annotated fields and click handler to the views of a given root
 * view. The constructor fills twelve fields by id and finds five clickable views, each of whose
 * clicks goes to target.OnClick. unbind reverses every step. The constructor must run before any
 * field is used, and unbind can succeed only once afterwards.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class SpreadPointActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the binding as already released.
   */
  private SpreadPointActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View returnView;
  private View shareButtonView;
  private View showMallView;
  private View showMySpreadView;
  private View videoLinkView;

  public SpreadPointActivity_ViewBinding(final SpreadPointActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing from source or the
    // view has another type, so a layout change shows up at bind time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'tvTitle'", TextView.class);
    target.llShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'llShare'", LinearLayout.class);
    target.ivQRcode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'ivQRcode'", ImageView.class);
    target.tvTotalPoint = Utils.findRequiredViewAsType(source, R.id.tv_total_point, "field 'tvTotalPoint'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.rgShareType = Utils.findRequiredViewAsType(source, R.id.rg_share_type, "field 'rgShareType'", RadioGroup.class);
    target.rgShareTopType = Utils.findRequiredViewAsType(source, R.id.rg_share_top_type, "field 'rgShareTopType'", RadioGroup.class);
    target.rb0 = Utils.findRequiredViewAsType(source, R.id.rb_share_type0, "field 'rb0'", RadioButton.class);
    target.rb1 = Utils.findRequiredViewAsType(source, R.id.rb_share_type1, "field 'rb1'", RadioButton.class);
    target.rbTop0 = Utils.findRequiredViewAsType(source, R.id.rb_share_top_type0, "field 'rbTop0'", RadioButton.class);
    target.rbTop1 = Utils.findRequiredViewAsType(source, R.id.rb_share_top_type1, "field 'rbTop1'", RadioButton.class);
    target.pbLoadImage = Utils.findRequiredViewAsType(source, R.id.pb_load_image, "field 'pbLoadImage'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'OnClick'");
    returnView = view;
    // The debounced listener drops a second click that arrives before the first has been handled,
    // so a double tap opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share_button, "method 'OnClick'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_mall, "method 'OnClick'");
    showMallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_my_spread, "method 'OnClick'");
    showMySpreadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_video_link, "method 'OnClick'");
    videoLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SpreadPointActivity target = this.target;
    // A second unbind throws instead of passing silently, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the activity holds no references to views after unbinding.
    target.tvTitle = null;
    target.llShare = null;
    target.ivQRcode = null;
    target.tvTotalPoint = null;
    target.recyclerView = null;
    target.rgShareType = null;
    target.rgShareTopType = null;
    target.rb0 = null;
    target.rb1 = null;
    target.rbTop0 = null;
    target.rbTop1 = null;
    target.pbLoadImage = null;

    // Listeners are removed before the view references are dropped, so the views no longer call
    // back into the activity.
    returnView.setOnClickListener(null);
    returnView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    showMallView.setOnClickListener(null);
    showMallView = null;
    showMySpreadView.setOnClickListener(null);
    showMySpreadView = null;
    videoLinkView.setOnClickListener(null);
    videoLinkView = null;
  }
}
