/*
 * Fills MissionActivity's ten view fields from a layout and sends taps on ten views to the
 * activity's single onClick through debouncing listeners. Five of the clickable views are also
 * stored as fields; the other five are looked up only to attach a listener. unbind reverses the
 * constructor: it nulls the fields, detaches each listener, and throws if called a second time.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class MissionActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; null after unbind, which lets a repeated unbind be detected.
     */
    private MissionActivity target;

    /**
     * Holds the sign-up view for unbind; each view field here exists only so that its listener can
     * be removed later.
     */
    private View viewSignUp;

    private View viewRewardPhone;

    private View viewRewardMail;

    private View viewRewardFocus;

    private View viewRewardNotify;

    private View viewToMall;

    private View viewCategoryReturn;

    private View viewCheckMedal;

    private View viewPoster;

    private View viewSignRecord;

    /**
     * Every one of the fifteen ids must exist in source, because each required lookup fails with
     * its description text otherwise.
     */
    public MissionActivity_ViewBinding(final MissionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also checks the type, so the layout's ll_top must be a
        // RelativeLayout.
        target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", RelativeLayout.class);
        // Sign-up is both a field and a click source, so one lookup serves the cast, the listener
        // and unbind.
        view = Utils.findRequiredView(source, R.id.tv_sign_up, "field 'tvSignUp' and method 'onClick'");
        target.tvSignUp = Utils.castView(view, R.id.tv_sign_up, "field 'tvSignUp'", TextView.class);
        viewSignUp = view;
        // All ten listeners call the same onClick with the tapped view, so the view's id is the
        // only thing that tells the taps apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The field tvUserPoint is bound to id tv_point; renaming either one means updating this
        // line.
        target.tvUserPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tvUserPoint'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_reward_phone, "field 'tvRewardPhone' and method 'onClick'");
        target.tvRewardPhone = Utils.castView(view, R.id.tv_reward_phone, "field 'tvRewardPhone'", TextView.class);
        viewRewardPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_reward_mail, "field 'tvRewardMail' and method 'onClick'");
        target.tvRewardMail = Utils.castView(view, R.id.tv_reward_mail, "field 'tvRewardMail'", TextView.class);
        viewRewardMail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_reward_focus, "field 'tvRewardFocus' and method 'onClick'");
        target.tvRewardFocus = Utils.castView(view, R.id.tv_reward_focus, "field 'tvRewardFocus'", TextView.class);
        viewRewardFocus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_reward_notify, "field 'tvRewardNotify' and method 'onClick'");
        target.tvRewardNotify = Utils.castView(view, R.id.tv_reward_notify, "field 'tvRewardNotify'", TextView.class);
        viewRewardNotify = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These three views are display-only: they get fields but no listener, so unbind has
        // nothing to detach for them.
        target.tvSignDay = Utils.findRequiredViewAsType(source, R.id.tv_sign_day, "field 'tvSignDay'", TextView.class);
        target.llRewardPhone = Utils.findRequiredViewAsType(source, R.id.ll_reward_phone, "field 'llRewardPhone'", LinearLayout.class);
        target.llRewardMail = Utils.findRequiredViewAsType(source, R.id.ll_reward_mail, "field 'llRewardMail'", LinearLayout.class);
        // From here on the views are click-only and have no MissionActivity field.
        view = Utils.findRequiredView(source, R.id.tv_to_mall, "method 'onClick'");
        viewToMall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
        viewCategoryReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_check_medal, "method 'onClick'");
        viewCheckMedal = view;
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
        view = Utils.findRequiredView(source, R.id.tv_sign_record, "method 'onClick'");
        viewSignRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Nulling this.target before any clearing means a second unbind throws instead of running
        // on cleared views.
        MissionActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.llTop = null;
        target.tvSignUp = null;
        target.tvUserPoint = null;
        target.tvRewardPhone = null;
        target.tvRewardMail = null;
        target.tvRewardFocus = null;
        target.tvRewardNotify = null;
        target.tvSignDay = null;
        target.llRewardPhone = null;
        target.llRewardMail = null;

        // The listeners are removed through the kept view references, since the activity's fields
        // were already set to null above.
        viewSignUp.setOnClickListener(null);
        viewSignUp = null;
        viewRewardPhone.setOnClickListener(null);
        viewRewardPhone = null;
        viewRewardMail.setOnClickListener(null);
        viewRewardMail = null;
        viewRewardFocus.setOnClickListener(null);
        viewRewardFocus = null;
        viewRewardNotify.setOnClickListener(null);
        viewRewardNotify = null;
        viewToMall.setOnClickListener(null);
        viewToMall = null;
        viewCategoryReturn.setOnClickListener(null);
        viewCategoryReturn = null;
        viewCheckMedal.setOnClickListener(null);
        viewCheckMedal = null;
        viewPoster.setOnClickListener(null);
        viewPoster = null;
        viewSignRecord.setOnClickListener(null);
        viewSignRecord = null;
    }
}
