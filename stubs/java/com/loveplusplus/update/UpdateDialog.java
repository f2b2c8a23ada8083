// Stand-in for the loveplusplus update library's UpdateDialog (not served by Maven Central): shows the
// new version and its notes; "update now" sends message 1638 to the caller's handler, which
// starts the download.
package com.loveplusplus.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its whole view in the constructor: a title with the version, notes that scroll past
 * twelve lines, and two equal-width buttons. Both buttons dismiss the dialog, and the update
 * button also sends MSG_START_DOWNLOAD, but only when setHandler has been called before the tap.
 */
public class UpdateDialog extends Dialog {

    /** what of the message sent when the user chooses to update. */
    public static final int MSG_START_DOWNLOAD = 1638;

    private Handler handler;

    /** reType and downloadUrl stay with the caller, which downloads on MSG_START_DOWNLOAD. */
    public UpdateDialog(Context context, String reType, String about, String downloadUrl, String version) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("发现新版本 " + version);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        root.addView(title);

        TextView notes = new TextView(context);
        notes.setText(about);
        notes.setPadding(0, padding, 0, padding);
        notes.setMaxLines(12);
        notes.setMovementMethod(new ScrollingMovementMethod());
        root.addView(notes);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button later = new Button(context);
        later.setText("以后再说");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button update = new Button(context);
        update.setText("立即更新");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_START_DOWNLOAD);
                }
                dismiss();
            }
        });
        buttons.addView(later, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(update, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
