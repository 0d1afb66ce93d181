package com.cn21.welfare.lib.okjsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Answers a page's call once, by evaluating on the UI thread the page function that the call
 * named, with the value as a JS string or with nothing.
 */
public class JsCallback<T> {
    private final DWebView webView;
    private final String function;
    /**
     * Only the first complete call reaches the page; later ones are dropped.
     */
    private final AtomicBoolean completed = new AtomicBoolean();

    JsCallback(DWebView webView, String function) {
        this.webView = webView;
        this.function = function;
    }

    public void complete(T value) {
        // quote makes a JS string literal, e.g. ab"c becomes "ab\"c"; a null value calls the
        // function with no argument.
        answer(value == null ? "" : JSONObject.quote(value.toString()));
    }

    public void complete() {
        answer("");
    }

    private void answer(final String argument) {
        // The flag is set even when there is no function, so the answer counts as given either
        // way.
        if (completed.getAndSet(true) || TextUtils.isEmpty(function)) {
            return;
        }
        // evaluateJavascript has to run on the UI thread, and bridge calls may arrive on another
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(function + "(" + argument + ")", null);
            }
        });
    }
}
