/*
 * Binds views from a MyMedalActivity layout to the activity's fields and sends clicks on six of
 * them to its onClick method, then undoes both in unbind. The constructor looks up each required
 * view in the given source view and casts it to the field's declared type. For the five medal
 * images and the return button, it also keeps a private reference so the listener can be removed
 * later. unbind may run only once. Afterwards the activity's view fields are null and none of the
 * six views still holds a listener that points back at the activity.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class MyMedalActivity_ViewBinding implements Unbinder {
    private MyMedalActivity target;

    /**
     * These fields are kept only so unbind can clear each view's click listener; views bound
     * without a listener need no such field.
     */
    private View viewMedalSign;
    private View viewMedalShare;
    private View viewMedalStudy;
    private View viewMedalSolider;
    private View viewMedalStar;
    private View viewCategoryReturn;

    /**
     * Each required lookup throws if the id is missing from source or its view has the wrong type,
     * and the message names the quoted field. A layout that lacks any of these ids therefore fails
     * here rather than leaving a null field for later.
     */
    public MyMedalActivity_ViewBinding(final MyMedalActivity target, View source) {
        this.target = target;

        View view;
        target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", RelativeLayout.class);
        target.tvLevelNum = Utils.findRequiredViewAsType(source, R.id.tv_level_num, "field 'tvLevelNum'", TextView.class);
        target.tvMissionNum = Utils.findRequiredViewAsType(source, R.id.tv_mission_num, "field 'tvMissionNum'", TextView.class);
        // findRequiredView followed by castView, rather than findRequiredViewAsType, keeps the
        // uncast View in the local so the same object can get a listener and be stored for unbind.
        view = Utils.findRequiredView(source, R.id.iv_medal_sign, "field 'ivMedalSign' and method 'onClick'");
        target.ivMedalSign = Utils.castView(view, R.id.iv_medal_sign, "field 'ivMedalSign'", ImageView.class);
        viewMedalSign = view;
        // The debouncing listener passes on the tapped view itself, so the activity's single
        // onClick can tell the five medals and the return button apart by the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_medal_share, "field 'ivMedalShare' and method 'onClick'");
        target.ivMedalShare = Utils.castView(view, R.id.iv_medal_share, "field 'ivMedalShare'", ImageView.class);
        viewMedalShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_medal_study, "field 'ivMedalStudy' and method 'onClick'");
        target.ivMedalStudy = Utils.castView(view, R.id.iv_medal_study, "field 'ivMedalStudy'", ImageView.class);
        viewMedalStudy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_medal_solider, "field 'ivMedalSolider' and method 'onClick'");
        target.ivMedalSolider = Utils.castView(view, R.id.iv_medal_solider, "field 'ivMedalSolider'", ImageView.class);
        viewMedalSolider = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_medal_star, "field 'ivMedalStar' and method 'onClick'");
        target.ivMedalStar = Utils.castView(view, R.id.iv_medal_star, "field 'ivMedalStar'", ImageView.class);
        viewMedalStar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvMedalSign = Utils.findRequiredViewAsType(source, R.id.tv_medal_sign, "field 'tvMedalSign'", TextView.class);
        target.tvMedalShare = Utils.findRequiredViewAsType(source, R.id.tv_medal_share, "field 'tvMedalShare'", TextView.class);
        target.tvMedalStudy = Utils.findRequiredViewAsType(source, R.id.tv_medal_study, "field 'tvMedalStudy'", TextView.class);
        target.tvMedalSolider = Utils.findRequiredViewAsType(source, R.id.tv_medal_solider, "field 'tvMedalSolider'", TextView.class);
        target.tvMedalStar = Utils.findRequiredViewAsType(source, R.id.tv_medal_star, "field 'tvMedalStar'", TextView.class);
        // The return button has no field in the activity; it is looked up only to attach the
        // listener, which is why its description names just the method.
        view = Utils.findRequiredView(source, R.id.ibn_category_return, "method 'onClick'");
        viewCategoryReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling this.target before clearing anything makes a second
        // unbind call fail with the exception instead of running again.
        MyMedalActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's view fields drops its references into the view tree once the
        // bindings end.
        target.llTop = null;
        target.tvLevelNum = null;
        target.tvMissionNum = null;
        target.ivMedalSign = null;
        target.ivMedalShare = null;
        target.ivMedalStudy = null;
        target.ivMedalSolider = null;
        target.ivMedalStar = null;
        target.tvMedalSign = null;
        target.tvMedalShare = null;
        target.tvMedalStudy = null;
        target.tvMedalSolider = null;
        target.tvMedalStar = null;

        // Clearing each listener removes the path from the view back to the activity through the
        // listener's captured target.
        viewMedalSign.setOnClickListener(null);
        viewMedalSign = null;
        viewMedalShare.setOnClickListener(null);
        viewMedalShare = null;
        viewMedalStudy.setOnClickListener(null);
        viewMedalStudy = null;
        viewMedalSolider.setOnClickListener(null);
        viewMedalSolider = null;
        viewMedalStar.setOnClickListener(null);
        viewMedalStar = null;
        viewCategoryReturn.setOnClickListener(null);
        viewCategoryReturn = null;
    }
}
