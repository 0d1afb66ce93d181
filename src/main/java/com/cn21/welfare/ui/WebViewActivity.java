/*
 * Standalone page screen that loads the intent's URL into a DWebView with the shared web view
 * settings. A failed load shows an error view with a retry, and back walks the page history before
 * the screen closes.
 */
package com.cn21.welfare.ui;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.cn21.welfare.R;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.util.ErrorAwareWebViewClient;
import com.cn21.welfare.util.WebViewSettings;

/**
 * 展示intent中"url"指向的网页
 */
public class WebViewActivity extends BaseActivity {

    private DWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the tab fragments' layout, which supplies both webView and webView_error.
        setContentView(R.layout.fragment_main);
        webView = findViewById(R.id.webView);
        RelativeLayout errorView = findViewById(R.id.webView_error);
        final String url = getIntent().getStringExtra("url");

        WebViewSettings.configureWebView(this, webView);
        WebViewSettings.applyRenderSettings(webView);
        webView.setWebViewClient(new ErrorAwareWebViewClient(this, webView, errorView, new ErrorAwareWebViewClient.ErrorCallback() {
            @Override
            public void onRetry() {
                // Retry loads the intent's URL again, not whatever page had been reached since.
                webView.loadUrl(url);
            }

            @Override
            public void onCancel() {

            }
        }));
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is released with the activity and must not be used after this.
        webView.destroy();
    }
}
