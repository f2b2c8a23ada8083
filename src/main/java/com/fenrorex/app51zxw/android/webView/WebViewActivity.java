/*
 * Hosts a web page screen. onCreate wires the views and turns on JavaScript and DOM storage. It
 * installs a client that keeps http and https pages in the WebView and a chrome client that feeds
 * the title bar and progress bar, then loads the address from the Intent. goBack is shared by the
 * on-screen button and the back key, and onDestroy releases the WebView.
 */
package com.fenrorex.app51zxw.android.webView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.BaseActivity;
import com.fenrorex.app51zxw.config.ServerRoute;

/**
 * 网页浏览页
 * Shows the page named by the "webURL" extra (through the server setting, see ServerRoute). The title
 * bar takes the page's own title; back goes back in the page history first and closes the screen
 * when there is none.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_web_page);
        titleView = (TextView) findViewById(R.id.iv_top_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_web_page);
        webView = (WebView) findViewById(R.id.wv_web_page);
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // False lets the WebView load the page itself.
                    return false;
                }
                // Other schemes (tel:, mailto:, an app's own scheme) are handed to the system.
                try {
                    // When no app handles the scheme, the exception is caught and the link does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                // True stops the WebView from trying to load a scheme it cannot show.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the previous text in the bar.
                if (title != null) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again while the next page
                // loads.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = getIntent().getStringExtra("webURL");
        // Without an address there is nothing to show, so the screen closes at once.
        if (url != null && url.length() > 0) {
            webView.loadUrl(ServerRoute.route(url));
        } else {
            finish();
        }
    }

    private void goBack() {
        // Steps back through the pages visited inside this screen before leaving it.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the Activity's default back handling does not
            // also close the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stops any load and destroys the WebView before super.onDestroy, releasing its
            // resources with the screen.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
