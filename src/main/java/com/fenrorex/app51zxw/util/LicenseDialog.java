/*
 * Builds the first-start agreement dialog in code, with no layout file: a bold title, a message
 * whose two bracketed titles open pages in WebViewActivity, and a row with decline and accept
 * buttons. The constructor passes the dialog itself to buildView as the one to dismiss, and other
 * dialogs can call buildView with their own texts. Each button writes the boolean show51zxwLicense
 * to the given preferences before dismissing: true on accept and false on decline.
 */
package com.fenrorex.app51zxw.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.app51zxw.android.webView.WebViewActivity;

/**
 * The user agreement and privacy policy, asked at the first start. "同意" stores the consent
 * (show51zxwLicense); "不同意" leaves it unset. Either closes the dialog.
 */
public class LicenseDialog extends Dialog {

    /**
     * These pages open from the two links, passed to WebViewActivity as the webURL extra.
     */
    static final String SERVICE_URL = "https://appserv.learnsite.example/zt_html5/about_fuwu.html";
    static final String PRIVACY_URL = "https://appserv.learnsite.example/zt_html5/about_yinse.html";

    public LicenseDialog(Context context, final SharedPreferences preferences) {
        super(context);
        // The message must contain the exact strings 《用户协议》 and 《隐私政策》; otherwise link leaves that
        // part as plain text.
        setContentView(buildView(context, "用户协议与隐私政策",
                "欢迎使用！在使用前，请阅读并同意《用户协议》和《隐私政策》。我们依据其中的说明收集和使用必要的信息，"
                        + "用于登录、学习记录、离线缓存等功能。",
                "不同意", "同意", this, preferences));
    }

    /** The agreement view shared with PromptDialog: title, message with the two links, two buttons. */
    public static View buildView(final Context context, String title, String message, String declineText,
                          String acceptText, final Dialog dialog, final SharedPreferences preferences) {
        // Padding is 20 dp in pixels, so at density 3.0 it is 60 px. It is halved to 30 px at the
        // bottom, above and below the message, and above and below each button.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        SpannableString text = new SpannableString(message);
        link(context, text, "《用户协议》", SERVICE_URL);
        link(context, text, "《隐私政策》", PRIVACY_URL);
        TextView messageView = new TextView(context);
        messageView.setText(text);
        messageView.setTextSize(14);
        messageView.setTextColor(Color.DKGRAY);
        // Without LinkMovementMethod the ClickableSpans would still be drawn, but taps would not
        // reach them.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView decline = button(context, declineText, Color.GRAY, padding);
        TextView accept = button(context, acceptText, Color.parseColor("#2982ff"), padding);
        // Width 0 with weight 1 gives each button an equal half of the row, whatever the length of
        // its text.
        buttons.addView(decline, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(accept, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes to disk in the background, but readers of the same preferences see
                // the new value at once.
                preferences.edit().putBoolean("show51zxwLicense", false).apply();
                dialog.dismiss();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.edit().putBoolean("show51zxwLicense", true).apply();
                dialog.dismiss();
            }
        });
        return root;
    }

    private static TextView button(Context context, String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding / 2, 0, padding / 2);
        button.setClickable(true);
        return button;
    }

    private static void link(final Context context, SpannableString text, String part, final String url) {
        // Only the first occurrence of the part gets a span. If the part is missing, the method
        // returns and the text stays unlinked.
        int start = text.toString().indexOf(part);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The page to show travels as the webURL extra.
                intent.putExtra("webURL", url);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with the blue of the accept button and no
                // underline.
                ds.setColor(Color.parseColor("#2982ff"));
                ds.setUnderlineText(false);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
