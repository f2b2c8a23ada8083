/*
 * Binds four groups of image, text and layout views from a NewMainActivity layout to the
 * activity's fields, and sends clicks on the four layouts to its onVeiwClicked method. Each
 * clickable layout is also kept in a private field so unbind can clear its listener later. unbind
 * nulls all twelve activity fields, and because it clears target first, a second call throws.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrorex.app51zxw.R;

public class NewMainActivity_ViewBinding implements Unbinder {
    private NewMainActivity target;

    private View viewLin1;
    private View viewLin2;
    private View viewLin3;
    private View viewLin4;

    /**
     * Each required lookup throws if the id is missing or its view has another type, and the
     * message names the quoted field. A layout lacking any of the twelve ids therefore fails
     * during binding.
     */
    public NewMainActivity_ViewBinding(final NewMainActivity target, View source) {
        this.target = target;

        View view;
        target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
        // Only lin1 to lin4 get listeners. The view passed on is the tapped layout, so
        // onVeiwClicked can tell the four apart by its id.
        view = Utils.findRequiredView(source, R.id.lin1, "field 'lin1' and method 'onVeiwClicked'");
        target.lin1 = Utils.castView(view, R.id.lin1, "field 'lin1'", LinearLayout.class);
        viewLin1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVeiwClicked(v);
            }
        });
        target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lin2, "field 'lin2' and method 'onVeiwClicked'");
        target.lin2 = Utils.castView(view, R.id.lin2, "field 'lin2'", LinearLayout.class);
        viewLin2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVeiwClicked(v);
            }
        });
        target.img3 = Utils.findRequiredViewAsType(source, R.id.img3, "field 'img3'", ImageView.class);
        target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tv3'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lin3, "field 'lin3' and method 'onVeiwClicked'");
        target.lin3 = Utils.castView(view, R.id.lin3, "field 'lin3'", LinearLayout.class);
        viewLin3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVeiwClicked(v);
            }
        });
        target.img4 = Utils.findRequiredViewAsType(source, R.id.img4, "field 'img4'", ImageView.class);
        target.tv4 = Utils.findRequiredViewAsType(source, R.id.tv4, "field 'tv4'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lin4, "field 'lin4' and method 'onVeiwClicked'");
        target.lin4 = Utils.castView(view, R.id.lin4, "field 'lin4'", LinearLayout.class);
        viewLin4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVeiwClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling this.target first makes a repeated unbind throw instead
        // of clearing twice.
        NewMainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img1 = null;
        target.tv1 = null;
        target.lin1 = null;
        target.img2 = null;
        target.tv2 = null;
        target.lin2 = null;
        target.img3 = null;
        target.tv3 = null;
        target.lin3 = null;
        target.img4 = null;
        target.tv4 = null;
        target.lin4 = null;

        // Removing each listener ends the path from the layout back to the activity through the
        // listener's captured target.
        viewLin1.setOnClickListener(null);
        viewLin1 = null;
        viewLin2.setOnClickListener(null);
        viewLin2 = null;
        viewLin3.setOnClickListener(null);
        viewLin3 = null;
        viewLin4.setOnClickListener(null);
        viewLin4 = null;
    }
}
