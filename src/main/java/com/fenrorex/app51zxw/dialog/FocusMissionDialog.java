/*
 * Shows a centred dialog with a QR code image and a send button that passes message 1 to the
 * caller's Handler before closing. The caller supplies the Handler and can fetch the image view to
 * fill in once the dialog is created. The close icon only dismisses.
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

public class FocusMissionDialog extends Dialog {

    private Handler handler;
    private ImageView qrCodeView;
    private Bitmap qrBitmap;

    public FocusMissionDialog(Context context) {
        super(context, R.style.UpdateDialog);
    }

    /**
     * Returns null until onCreate has run on the first show, because the view is only looked up
     * there.
     */
    public ImageView getQrCodeView() {
        return qrCodeView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_focus_mission);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setAttributes(windowParams);
        window.setGravity(Gravity.CENTER);

        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);

        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setHandler must have been called first; the message goes out before dismiss.
                handler.sendEmptyMessage(1);
                dismiss();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    /**
     * Only stores the bitmap for getQrBitmap; nothing in this class draws it into qrCodeView.
     */
    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
