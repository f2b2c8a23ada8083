// Stand-in for the adorkable iOS-style AlertDialog (com.adorkable:iosdialog, not served by Maven
// Central): a plain Android dialog with a title, a message and up to two buttons.
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private LinearLayout buttonRow;
    private Button negativeButton;
    private Button positiveButton;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth((int) (270 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        root.setBackground(background);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        msgView = new TextView(context);
        msgView.setGravity(Gravity.CENTER);
        msgView.setTextSize(15);
        msgView.setTextColor(Color.DKGRAY);
        msgView.setPadding(padding, padding, padding, padding);
        msgView.setVisibility(View.GONE);
        root.addView(msgView);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonRow);
        negativeButton = addButton();
        positiveButton = addButton();

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return this;
    }

    private Button addButton() {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setTextColor(Color.parseColor("#037BFF"));
        button.setVisibility(View.GONE);
        buttonRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title line here, whereas the library shows the title
        // line with a default text when the title is empty.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the dialog just as it was built, so with no title, message or button set it comes up
     * blank and has no button; the library's show instead adds a default title and a single
     * dismissing button in that case.
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
