/*
 * ButterKnife binding for TvLinkActivity: the constructor finds four required TextViews by id in
 * the source view and assigns them to the activity's fields, and unbind clears those fields and
 * the held target.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class TvLinkActivity_ViewBinding implements Unbinder {
  private TvLinkActivity target;

  public TvLinkActivity_ViewBinding(TvLinkActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.iv_top_title, "field 'titleView'", TextView.class);
    target.searchTv = Utils.findRequiredViewAsType(source, R.id.tv_search_tv, "field 'searchTv'", TextView.class);
    target.tvRefresh = Utils.findRequiredViewAsType(source, R.id.tv_refresh, "field 'tvRefresh'", TextView.class);
    target.tvWifi = Utils.findRequiredViewAsType(source, R.id.tv_wifi_set, "field 'tvWifi'", TextView.class);
  }

  @Override
  public void unbind() {
    TvLinkActivity target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.searchTv = null;
    target.tvRefresh = null;
    target.tvWifi = null;
  }
}
