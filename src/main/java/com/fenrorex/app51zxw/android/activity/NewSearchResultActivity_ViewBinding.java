/*
 * Binds the search result screen's back button, search box, radio group and view pager from source
 * into the activity's fields, and unbind nulls them again. It sets no listeners, and each lookup
 * raises an exception naming the field if its id is missing or has another type.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class NewSearchResultActivity_ViewBinding implements Unbinder {
  private NewSearchResultActivity target;

  public NewSearchResultActivity_ViewBinding(NewSearchResultActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ib_set_return, "field 'backBtn'", ImageButton.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'etSearch'", EditText.class);
    target.rgSearch = Utils.findRequiredViewAsType(source, R.id.rg_search, "field 'rgSearch'", RadioGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    NewSearchResultActivity target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.etSearch = null;
    target.rgSearch = null;
    target.viewPager = null;
  }
}
