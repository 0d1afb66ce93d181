package com.cn21.welfare.lib.okjsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The X5 WebView that pages reach native code through: JsBridge calls the bridge objects
 * registered here, each under its namespace.
 */
public class DWebView extends WebView {
    /**
     * One bridge object per namespace; adding another under the same namespace replaces the
     * earlier one.
     */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private String domain;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace, object);
    }

    /**
     * Package-private so only JsBridge resolves names; returns null for a namespace never
     * registered.
     */
    Object getJavascriptObject(String namespace) {
        return javascriptObjects.get(namespace);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
