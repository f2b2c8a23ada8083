/*
 * ButterKnife binding for UserHeadActivity: the constructor finds the avatar RecyclerView,
 * progress bar, title TextView and back ImageButton by id in the source view and assigns them to
 * the activity's fields, and unbind clears those fields and the held target.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class UserHeadActivity_ViewBinding implements Unbinder {
  private UserHeadActivity target;

  public UserHeadActivity_ViewBinding(UserHeadActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type makes binding fail with
    // an exception.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_update_avatar, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_user_head, "field 'progressBar'", ProgressBar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'title'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibn_category_return, "field 'backBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    UserHeadActivity target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.title = null;
    target.backBtn = null;
  }
}
