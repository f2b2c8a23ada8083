/*
 * Connects a HomeFragment to its inflated layout. Nine views are found by id, cast and stored on
 * the fragment's fields. Fifteen views get a debounced listener that forwards to the fragment's
 * single onClick. Three of the clickable views are also fragment fields; the other twelve are
 * referenced only here, so the fragment sees them only as the View passed to onClick. unbind
 * reverses the constructor in one pass and may run only once.
 */
package com.fenrorex.app51zxw.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.view.FlowLayout;
import com.youth.banner.Banner;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled on the first unbind, which is how a repeated unbind is
   * detected.
   */
  private HomeFragment target;

  /**
   * These fifteen fields are the only references to the method-only views such as tv_top_search;
   * without them unbind could not reach those views to remove their listeners.
   */
  private View viewNoNetworkPage;

  private View viewDiscountBanner;

  private View viewDiscountBanner2;

  private View viewTopSearch;

  private View viewTopScan;

  private View viewServer;

  private View viewHistory;

  private View viewAllCourse;

  private View viewAllProfession;

  private View viewMoreHot;

  private View viewMoreClassic;

  private View viewMoreNew;

  private View viewMoreProfession;

  private View viewMoreTeacher;

  private View viewMoreArticle;

  /**
   * Lookups run in a fixed order, and the first missing or wrongly typed view aborts construction
   * with IllegalStateException. Views bound before the failure stay assigned on target, and no
   * unbinder is returned that could clear them.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    // Banner and FlowLayout are bound the same way as platform widgets: findRequiredViewAsType
    // only requires the view with that id to be an instance of the given class.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.courseRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'courseRecyclerView'", RecyclerView.class);
    target.llIndicatorDot = Utils.findRequiredViewAsType(source, R.id.ll_indicator_dot, "field 'llIndicatorDot'", LinearLayout.class);
    target.flHotSearch = Utils.findRequiredViewAsType(source, R.id.fl_hot_search, "field 'flHotSearch'", FlowLayout.class);
    View view;
    // The description names both a field and a method because this one view is stored on the
    // fragment and also receives clicks, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.include_no_network_page, "field 'includeNoNetworkPage' and method 'onClick'");
    target.includeNoNetworkPage = Utils.castView(view, R.id.include_no_network_page, "field 'includeNoNetworkPage'", RelativeLayout.class);
    viewNoNetworkPage = view;
    // Clicks first pass the library's debouncing, which drops repeats arriving before it resets,
    // and then reach target.onClick with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_home, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_discount_banner, "field 'ivDiscountBanner' and method 'onClick'");
    target.ivDiscountBanner = Utils.castView(view, R.id.iv_discount_banner, "field 'ivDiscountBanner'", ImageView.class);
    viewDiscountBanner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_discount_banner2, "field 'ivDiscountBanner2' and method 'onClick'");
    target.ivDiscountBanner2 = Utils.castView(view, R.id.iv_discount_banner2, "field 'ivDiscountBanner2'", ImageView.class);
    viewDiscountBanner2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a method is bound here, so the description names no field and nothing is cast; a view
    // of any type is accepted.
    view = Utils.findRequiredView(source, R.id.tv_top_search, "method 'onClick'");
    // Must be captured before the next lookup reassigns view; otherwise this listener could never
    // be removed.
    viewTopSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_top_scan, "method 'onClick'");
    viewTopScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_server, "method 'onClick'");
    viewServer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_history, "method 'onClick'");
    viewHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all_course, "method 'onClick'");
    viewAllCourse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all_profession, "method 'onClick'");
    viewAllProfession = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_hot, "method 'onClick'");
    viewMoreHot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_classic, "method 'onClick'");
    viewMoreClassic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_new, "method 'onClick'");
    viewMoreNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_profession, "method 'onClick'");
    viewMoreProfession = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_teacher, "method 'onClick'");
    viewMoreTeacher = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Last of the twelve method-only views. All fifteen listeners call the same onClick, so the
    // handler can distinguish them only through v.
    view = Utils.findRequiredView(source, R.id.tv_more_article, "method 'onClick'");
    viewMoreArticle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second call finds target null and throws, rather than touching view fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine views declared on the fragment are cleared here; the twelve method-only views
    // never had fragment fields.
    target.llTop = null;
    target.banner = null;
    target.courseRecyclerView = null;
    target.llIndicatorDot = null;
    target.flHotSearch = null;
    target.includeNoNetworkPage = null;
    target.progressBar = null;
    target.ivDiscountBanner = null;
    target.ivDiscountBanner2 = null;

    // Detaching each listener matters because every anonymous listener holds target, which would
    // keep the fragment reachable from any view that outlives this binding.
    viewNoNetworkPage.setOnClickListener(null);
    viewNoNetworkPage = null;
    viewDiscountBanner.setOnClickListener(null);
    viewDiscountBanner = null;
    viewDiscountBanner2.setOnClickListener(null);
    viewDiscountBanner2 = null;
    viewTopSearch.setOnClickListener(null);
    viewTopSearch = null;
    viewTopScan.setOnClickListener(null);
    viewTopScan = null;
    viewServer.setOnClickListener(null);
    viewServer = null;
    viewHistory.setOnClickListener(null);
    viewHistory = null;
    viewAllCourse.setOnClickListener(null);
    viewAllCourse = null;
    viewAllProfession.setOnClickListener(null);
    viewAllProfession = null;
    viewMoreHot.setOnClickListener(null);
    viewMoreHot = null;
    viewMoreClassic.setOnClickListener(null);
    viewMoreClassic = null;
    viewMoreNew.setOnClickListener(null);
    viewMoreNew = null;
    viewMoreProfession.setOnClickListener(null);
    viewMoreProfession = null;
    viewMoreTeacher.setOnClickListener(null);
    viewMoreTeacher = null;
    // Fifteen listeners are removed in all, one for each setOnClickListener call in the
    // constructor.
    viewMoreArticle.setOnClickListener(null);
    viewMoreArticle = null;
  }
}
