/*
 * Presents HTML text as a bottom sheet that fills the screen width and 80% of its height, with a
 * close button that dismisses it. The text is kept from construction and loaded into the web view
 * when the dialog is created.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fenrorex.app51zxw.R;

/**
 * Shows the whole course description (HTML from the course details) in a web view. A null text
 * shows an empty page.
 */
public class CourseWebDialog extends Dialog {
    private String html;

    public CourseWebDialog(Context context, String html) {
        super(context, R.style.UpdateDialog);
        this.html = html;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_web);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is 80% of the display height, with the fraction dropped; a 1920 px screen
        // gives 1536 px.
        lp.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        WebView webView = findViewById(R.id.web_view_course_all);
        // With a null base URL, relative links and image paths in the HTML have no site to resolve
        // against.
        webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "utf-8", null);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
