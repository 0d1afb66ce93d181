/*
 * Toggles an error view for the X5 view: a load error shows it, and its retry button hides it and
 * passes the reload to the caller's ErrorCallback.onRetry. No other step in this class hides the
 * view, so it stays showing until retry is pressed.
 */
package com.cn21.welfare.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn21.welfare.R;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 主页面加载失败时显示错误页，点击重试后隐藏错误页并回调onRetry
 */
public class ErrorAwareWebViewClient extends WebViewClient {
    private final RelativeLayout errorView;

    public ErrorAwareWebViewClient(Context context, DWebView webView, final RelativeLayout errorView, final ErrorCallback callback) {
        this.errorView = errorView;
        // The retry button must be a child of errorView; it is looked up once, here in the
        // constructor.
        errorView.findViewById(R.id.webView_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                callback.onRetry();
            }
        });
    }

    //此回调只在主页面加载失败时触发
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        errorView.setVisibility(View.VISIBLE);
    }

    public interface ErrorCallback {
        void onRetry();

        void onCancel();
    }
}
