/*
 * Connects MallActivity's @BindView fields and its @OnClick method to the inflated layout. The
 * constructor looks up each required view by id, stores it in the matching field, and gives every
 * clickable view a DebouncingOnClickListener that forwards to target.onClick. ButterKnife.bind in
 * MallActivity builds this object, finding it by the activity's class name with _ViewBinding
 * appended. unbind reverses this work and may run only once.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class MallActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which uses that null to detect a second call.
     */
    private MallActivity target;

    /**
     * Each clickable view is kept in its own field so unbind can remove the listener it was given.
     */
    private View viewShowAllCourse;

    private View viewReturn;

    private View viewExchangeButton;

    private View viewShowMission;

    private View viewShowHistory;

    private View viewShowAllHistory;

    private View viewPoster;

    public MallActivity_ViewBinding(final MallActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view is not of
        // the given class. The quoted text names the field in that error message.
        target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", RelativeLayout.class);
        target.tvExPoint = Utils.findRequiredViewAsType(source, R.id.tv_exchange_point, "field 'tvExPoint'", TextView.class);
        target.tvUserPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tvUserPoint'", TextView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.et_num, "field 'editText'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'recyclerView'", RecyclerView.class);
        // tv_show_all_course is both a bound field and a click target. It is found once as a plain
        // View, cast for the field, and the same view receives the listener.
        view = Utils.findRequiredView(source, R.id.tv_show_all_course, "field 'tvShowAllCourse' and method 'onClick'");
        target.tvShowAllCourse = Utils.castView(view, R.id.tv_show_all_course, "field 'tvShowAllCourse'", TextView.class);
        viewShowAllCourse = view;
        // The debouncing listener ignores clicks that arrive before it re-enables itself on the
        // next main-thread pass, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.tvBottom = Utils.findRequiredViewAsType(source, R.id.tv_bottom, "field 'tvBottom'", TextView.class);
        // The remaining click targets have no field in MallActivity, so only the listener is set,
        // and the error text mentions just the method.
        view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_exchange_button, "method 'onClick'");
        viewExchangeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_show_mission, "method 'onClick'");
        viewShowMission = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_show_history, "method 'onClick'");
        viewShowHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_show_all_history, "method 'onClick'");
        viewShowAllHistory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_poster, "method 'onClick'");
        viewPoster = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local before nulling the field lets the rest of the method still
        // reach the activity.
        MallActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the view fields and removing the listeners drops the references linking the
        // views, the listeners and the activity, since each listener holds target.
        target.llTop = null;
        target.tvExPoint = null;
        target.tvUserPoint = null;
        target.editText = null;
        target.recyclerView = null;
        target.tvShowAllCourse = null;
        target.scrollView = null;
        target.tvBottom = null;

        viewShowAllCourse.setOnClickListener(null);
        viewShowAllCourse = null;
        viewReturn.setOnClickListener(null);
        viewReturn = null;
        viewExchangeButton.setOnClickListener(null);
        viewExchangeButton = null;
        viewShowMission.setOnClickListener(null);
        viewShowMission = null;
        viewShowHistory.setOnClickListener(null);
        viewShowHistory = null;
        viewShowAllHistory.setOnClickListener(null);
        viewShowAllHistory = null;
        viewPoster.setOnClickListener(null);
        viewPoster = null;
    }
}
