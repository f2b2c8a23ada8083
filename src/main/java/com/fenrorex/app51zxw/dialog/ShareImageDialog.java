/*
 * Shows a QR code bitmap with three share buttons. Each share button sends a bare message code of
 * 1, 2 or 3 to the caller's Handler and closes the dialog, leaving the sharing itself to the
 * caller. Close only dismisses.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrorex.app51zxw.R;

public class ShareImageDialog extends Dialog {
    /**
     * Passed in by the caller; the dialog only displays it.
     */
    private Bitmap qrcode;
    private Handler handler;
    private ImageView qrcodeImage;

    public ShareImageDialog(Context context, Bitmap qrcode) {
        super(context, R.style.UpdateDialog);
        this.qrcode = qrcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_image);
        //居中显示
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        qrcodeImage = findViewById(R.id.iv_qrcode);
        qrcodeImage.setImageBitmap(qrcode);
        // The codes are plain what values: 1 for this button and 2 and 3 for the next two, so the
        // receiving Handler must use the same numbers.
        findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(1);
                dismiss();
            }
        });
        findViewById(R.id.tv_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2);
                dismiss();
            }
        });
        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(3);
                dismiss();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Must be called before any share button is tapped, since the listeners use this field
     * directly.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
