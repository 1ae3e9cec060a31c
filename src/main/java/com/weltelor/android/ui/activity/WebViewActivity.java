package com.weltelor.android.ui.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltelor.android.R;
import com.weltelor.android.base.BaseTopBarActivity;

/**
 * Shows the page whose address comes in the Bundle extra "bundle" under "url"; the bar shows the
 * page's title.
 */
public class WebViewActivity extends BaseTopBarActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getBundleExtra("bundle").getString("url"));
    }
}
