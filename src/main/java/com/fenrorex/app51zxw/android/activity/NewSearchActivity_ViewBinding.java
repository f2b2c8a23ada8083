/*
 * Binds the search screen's views for ButterKnife. The constructor looks up each id in source,
 * checks that the view has the declared type and stores it in the activity's field, so every field
 * holds a view once construction returns. The five avatar views also get a debounced click
 * listener that forwards to the activity's OnClick. unbind reverses this by nulling the fields and
 * detaching those listeners, and it may run only once. Construction must follow setContentView,
 * because the ids are looked up in the inflated layout.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.CircleImageView;
import com.fenrorex.app51zxw.android.view.FlowLayout;

public class NewSearchActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private NewSearchActivity target;

  /**
   * Kept apart from the activity's field, like the other four, so unbind can still reach the view
   * to drop its listener after the activity field is nulled.
   */
  private View viewTeacher1;

  private View viewTeacher2;

  private View viewTeacher3;

  private View viewTeacher4;

  private View viewTeacher5;

  public NewSearchActivity_ViewBinding(final NewSearchActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the exception raised when the id is missing or the
    // view has another type.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ib_set_return, "field 'backBtn'", ImageButton.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'etSearch'", EditText.class);
    target.flHotSearch = Utils.findRequiredViewAsType(source, R.id.fl_hot_search, "field 'flHotSearch'", FlowLayout.class);
    target.flLastSearch = Utils.findRequiredViewAsType(source, R.id.fl_last_search, "field 'flLastSearch'", FlowLayout.class);
    target.tvClear = Utils.findRequiredViewAsType(source, R.id.tv_clear, "field 'tvClear'", TextView.class);
    target.rlLastSearch = Utils.findRequiredViewAsType(source, R.id.rl_last_search, "field 'rlLastSearch'", RelativeLayout.class);
    target.helpRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_question, "field 'helpRecyclerView'", RecyclerView.class);
    // Looked up as a plain View first, so the same reference serves the cast field, the listener
    // and viewTeacher1.
    view = Utils.findRequiredView(source, R.id.iv_teacher1, "field 'ivTeacher1' and method 'OnClick'");
    target.ivTeacher1 = Utils.castView(view, R.id.iv_teacher1, "field 'ivTeacher1'", CircleImageView.class);
    viewTeacher1 = view;
    // The debouncing listener ignores further clicks until the main thread has moved past the one
    // being handled, so a quick double tap opens one expert page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.tvTeacher1 = Utils.findRequiredViewAsType(source, R.id.tv_teacher1, "field 'tvTeacher1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_teacher2, "field 'ivTeacher2' and method 'OnClick'");
    target.ivTeacher2 = Utils.castView(view, R.id.iv_teacher2, "field 'ivTeacher2'", CircleImageView.class);
    viewTeacher2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.tvTeacher2 = Utils.findRequiredViewAsType(source, R.id.tv_teacher2, "field 'tvTeacher2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_teacher3, "field 'ivTeacher3' and method 'OnClick'");
    target.ivTeacher3 = Utils.castView(view, R.id.iv_teacher3, "field 'ivTeacher3'", CircleImageView.class);
    viewTeacher3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.tvTeacher3 = Utils.findRequiredViewAsType(source, R.id.tv_teacher3, "field 'tvTeacher3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_teacher4, "field 'ivTeacher4' and method 'OnClick'");
    target.ivTeacher4 = Utils.castView(view, R.id.iv_teacher4, "field 'ivTeacher4'", CircleImageView.class);
    viewTeacher4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.tvTeacher4 = Utils.findRequiredViewAsType(source, R.id.tv_teacher4, "field 'tvTeacher4'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_teacher5, "field 'ivTeacher5' and method 'OnClick'");
    target.ivTeacher5 = Utils.castView(view, R.id.iv_teacher5, "field 'ivTeacher5'", CircleImageView.class);
    viewTeacher5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.tvTeacher5 = Utils.findRequiredViewAsType(source, R.id.tv_teacher5, "field 'tvTeacher5'", TextView.class);
  }

  @Override
  public void unbind() {
    NewSearchActivity target = this.target;
    // A second unbind fails with an exception instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.etSearch = null;
    target.flHotSearch = null;
    target.flLastSearch = null;
    target.tvClear = null;
    target.rlLastSearch = null;
    target.helpRecyclerView = null;
    target.ivTeacher1 = null;
    target.tvTeacher1 = null;
    target.ivTeacher2 = null;
    target.tvTeacher2 = null;
    target.ivTeacher3 = null;
    target.tvTeacher3 = null;
    target.ivTeacher4 = null;
    target.tvTeacher4 = null;
    target.ivTeacher5 = null;
    target.tvTeacher5 = null;

    // Listeners are removed through the saved view references, because the activity's fields were
    // nulled above.
    viewTeacher1.setOnClickListener(null);
    viewTeacher1 = null;
    viewTeacher2.setOnClickListener(null);
    viewTeacher2 = null;
    viewTeacher3.setOnClickListener(null);
    viewTeacher3 = null;
    viewTeacher4.setOnClickListener(null);
    viewTeacher4 = null;
    viewTeacher5.setOnClickListener(null);
    viewTeacher5 = null;
  }
}
