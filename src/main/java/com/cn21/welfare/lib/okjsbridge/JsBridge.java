/*
 * Routes a page's bridge call by reflection to the registered object and method that the name
 * picks, passing the call's data object and a JsCallback bound to the page function that takes the
 * answer.
 */
package com.cn21.welfare.lib.okjsbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The object that pages call as DEBridge.call(name, args): name is "Namespace.method", or a bare
 * "method" for namespace ""; args is {"data": {...}, "callback": "name of a page function"}.
 */
public class JsBridge {
    private static final String TAG = "JsBridge";
    private final DWebView webView;

    public JsBridge(DWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void call(String name, String args) {
        // "Storage.setStorage" gives dot 7, namespace "Storage" and method "setStorage";
        // "checkJsApi" gives dot -1, namespace "" and, through substring(0), the whole name.
        int dot = name.lastIndexOf('.');
        Object target = webView.getJavascriptObject(dot < 0 ? "" : name.substring(0, dot));
        try {
            JSONObject argsObj = new JSONObject(TextUtils.isEmpty(args) ? "{}" : args);
            // getMethod finds only a public method taking exactly (Object, JsCallback); for any
            // other it throws NoSuchMethodException, which the catch logs without answering.
            Method method = target == null ? null : target.getClass().getMethod(name.substring(dot + 1), Object.class, JsCallback.class);
            if (method == null || !method.isAnnotationPresent(JavascriptInterface.class)) {
                Log.w(TAG, "no bridge answers " + name);
                return;
            }
            method.invoke(target, argsObj.optJSONObject("data"), new JsCallback<String>(webView, argsObj.optString("callback", null)));
        } catch (Exception e) {
            Log.w(TAG, "call " + name + " failed", e);
        }
    }
}
