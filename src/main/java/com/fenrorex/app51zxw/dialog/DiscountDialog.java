/*
 * Shows a centred promotional dialog around a round image, with three ways out. Tapping the image
 * sends message 1 to the caller's Handler, the close icon just dismisses, and the "no more" row
 * saves a preference flag before dismissing. setHandler must be called before the image can be
 * tapped.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.library.YLCircleImageView;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;

public class DiscountDialog extends Dialog {

    private Handler handler;
    private YLCircleImageView imageView;

    public DiscountDialog(Context context) {
        super(context, R.style.UpdateDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discount);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setAttributes(windowParams);
        window.setGravity(Gravity.CENTER);

        imageView = (YLCircleImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is sent before dismiss, so the caller receives it even though the
                // dialog is closing.
                handler.sendEmptyMessage(1);
                dismiss();
            }
        });

        View closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.ll_no_more_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the NoMoreHomePopView flag in the default shared preferences; apply writes
                // it asynchronously.
                PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                        .putBoolean("NoMoreHomePopView", true).apply();
                dismiss();
            }
        });
    }

    /**
     * Returns null until onCreate runs on the first show, because the view is only looked up
     * there.
     */
    public YLCircleImageView getImageView() {
        return imageView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
