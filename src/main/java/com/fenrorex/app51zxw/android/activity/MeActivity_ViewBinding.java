/*
 * Connects MeActivity's annotated fields to views in the given layout, and sends taps on ten views
 * through debouncing listeners to the activity's two click handlers. The constructor fills the
 * fields and attaches the listeners. unbind detaches every listener, nulls the fields and its own
 * references, and may run only once. The ids routed to onClick and to onNeedLoginClick match the
 * two @OnClick lists in MeActivity, so an id added to either list is only wired once it also
 * appears here.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class MeActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, which is how a second unbind is detected.
     */
    private MeActivity target;

    /**
     * Kept only so unbind can remove this view's click listener; the same holds for each view
     * field below.
     */
    private View viewHead;

    private View viewLogin;

    private View viewExpert;

    private View viewAttention;

    private View viewMoreSet;

    private View viewMyComments;

    private View viewExpenseCalendar;

    private View viewRecharge;

    private View viewAccountSet;

    private View viewMyNote;

    /**
     * Each findRequiredView call fails with its description text when the id is missing from
     * source, so the layout must contain all thirteen ids used here.
     */
    public MeActivity_ViewBinding(final MeActivity target, View source) {
        this.target = target;

        View view;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        // The avatar is both a field and a click source, so the view is fetched once, then cast
        // for the field and kept for unbind.
        view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClick'");
        target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", ImageView.class);
        viewHead = view;
        // DebouncingOnClickListener drops a tap that arrives right after another one, so a quick
        // double tap opens one screen, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvVb = Utils.findRequiredViewAsType(source, R.id.tv_vb, "field 'tvVb'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onClick'");
        target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
        viewLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // line_expert is stored as a plain View because MeActivity only changes its visibility.
        target.lineExpert = Utils.findRequiredView(source, R.id.line_expert, "field 'lineExpert'");
        // The expert button goes to onNeedLoginClick rather than onClick, so the login check runs
        // before TeacherCommentsActivity opens.
        view = Utils.findRequiredView(source, R.id.bt_personal_expert, "field 'expertBtn' and method 'onNeedLoginClick'");
        target.expertBtn = Utils.castView(view, R.id.bt_personal_expert, "field 'expertBtn'", Button.class);
        viewExpert = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNeedLoginClick(p0);
            }
        });
        // Click-only views have no MeActivity field; they are looked up just to attach the
        // listener.
        view = Utils.findRequiredView(source, R.id.bt_personal_attention, "method 'onClick'");
        viewAttention = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_personal_more_set, "method 'onClick'");
        viewMoreSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_personal_my_comments, "method 'onNeedLoginClick'");
        viewMyComments = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNeedLoginClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_personal_expense_calendar, "method 'onNeedLoginClick'");
        viewExpenseCalendar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNeedLoginClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_personal_recharge, "method 'onNeedLoginClick'");
        viewRecharge = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNeedLoginClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_account_set, "method 'onNeedLoginClick'");
        viewAccountSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNeedLoginClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_personal_my_note, "method 'onNeedLoginClick'");
        viewMyNote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNeedLoginClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local and nulling the field first makes a repeated unbind throw
        // instead of touching views that are already cleared.
        MeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvName = null;
        target.ivHead = null;
        target.tvVb = null;
        target.tvLogin = null;
        target.lineExpert = null;
        target.expertBtn = null;

        // Removing each listener drops the view's hold on the anonymous listener, which refers to
        // the activity.
        viewHead.setOnClickListener(null);
        viewHead = null;
        viewLogin.setOnClickListener(null);
        viewLogin = null;
        viewExpert.setOnClickListener(null);
        viewExpert = null;
        viewAttention.setOnClickListener(null);
        viewAttention = null;
        viewMoreSet.setOnClickListener(null);
        viewMoreSet = null;
        viewMyComments.setOnClickListener(null);
        viewMyComments = null;
        viewExpenseCalendar.setOnClickListener(null);
        viewExpenseCalendar = null;
        viewRecharge.setOnClickListener(null);
        viewRecharge = null;
        viewAccountSet.setOnClickListener(null);
        viewAccountSet = null;
        viewMyNote.setOnClickListener(null);
        viewMyNote = null;
    }
}
