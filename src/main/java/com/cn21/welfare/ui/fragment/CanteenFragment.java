/*
 * Tab fragment that shows its "url" page in a bridged WebView and loads it lazily. onCreateView
 * inflates the shared layout, fills the inherited webView and errorView, configures the WebView
 * and, if the tab is already visible, calls lazyLoad; otherwise LazyFragment starts the load once
 * the visibility hint turns on. loadData installs an error-aware client whose retry reloads the
 * same url, then loads it.
 */
package com.cn21.welfare.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.welfare.R;
import com.cn21.welfare.util.ErrorAwareWebViewClient;
import com.cn21.welfare.util.WebViewSettings;

public class CanteenFragment extends LazyFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_main, null);
        webView = view.findViewById(R.id.webView);
        errorView = view.findViewById(R.id.webView_error);

        // Must run before lazyLoad, which sets the cache mode on this WebView and loads into it.
        initWebView();
        // Catches a visibility hint that arrived before the view existed, so that the first load
        // still happens.
        if (userVisible) {
            lazyLoad();
        }
        return view;
    }

    protected void initWebView() {
        WebViewSettings.configureWebView(context, webView);
        WebViewSettings.applyRenderSettings(webView);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        webView.setWebViewClient(new ErrorAwareWebViewClient(context, webView, errorView, new ErrorAwareWebViewClient.ErrorCallback() {
            @Override
            public void onRetry() {
                webView.loadUrl(url);
            }

            @Override
            public void onCancel() {

            }
        }));
        webView.loadUrl(url);
    }
}
