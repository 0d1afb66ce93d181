/*
 * Configures the app's bridged WebViews in two passes, which the fragments call in this order:
 * configureWebView sets storage, cache, file-access, zoom and image options and registers the
 * JavaScript bridge objects, and applyRenderSettings enables JavaScript and sets layout,
 * text-zoom, window and cookie behaviour. Both methods are synchronized on the class, so
 * concurrent calls run one at a time.
 */
package com.cn21.welfare.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cn21.welfare.bridge.InterfaceBridge;
import com.cn21.welfare.bridge.CommonBridge;
import com.cn21.welfare.bridge.PaymentBridge;
import com.cn21.welfare.bridge.StorageBridge;
import com.cn21.welfare.bridge.TabbarBridge;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.lib.okjsbridge.JsBridge;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;

public class WebViewSettings {
    /**
     * 配置DWebView的基本设置并注册JS接口
     */
    public static synchronized void configureWebView(Context context, DWebView customWebView) {

        WebSettings webSettings = customWebView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }
        // File URLs may be opened, but scripts on file pages may not read other file URLs or
        // content from other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setAppCacheEnabled(true);//是否使用缓存
        // The app's internal cache directory is used as the app cache location.
        if (!TextUtils.isEmpty(context.getCacheDir().toString())) {
            webSettings.setAppCachePath(context.getCacheDir().toString());//设置 Application Caches 缓存目录
        }

        // This LOAD_DEFAULT is replaced by the fragments' lazy load, which picks the cache mode
        // from connectivity each time a tab becomes visible.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);//开启 database storage API 功能
        webSettings.setDomStorageEnabled(true);//开启 DOM storage API 功能
        webSettings.setGeolocationDatabasePath(context.getFilesDir().toString());//设置定位的数据库路径

        // *****************************支持缩放**********************************************
        webSettings.setSupportZoom(true);//触摸放大缩小
        webSettings.setBuiltInZoomControls(true);//启用内置的缩放功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        }

        webSettings.setDefaultTextEncodingName("UTF-8");
        // Images load automatically only on KITKAT and later; on older versions automatic image
        // loading is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // JsBridge is exposed to page script as window.DEBridge through the interface mechanism,
        // apart from the namespaced objects registered below.
        customWebView.addJavascriptInterface(new JsBridge(customWebView), "DEBridge");

        // CommonBridge is registered with an empty namespace; the other four bridges go under the
        // names given.
        customWebView.addJavascriptObject(new CommonBridge(context), "");
        customWebView.addJavascriptObject(new TabbarBridge(context), "Tabbar");
        customWebView.addJavascriptObject(new PaymentBridge(context), "Payment");
        customWebView.addJavascriptObject(new InterfaceBridge(context), "Interface");
        customWebView.addJavascriptObject(new StorageBridge(context), "Storage");
        customWebView.setDomain("webapp.example");
    }

    public static synchronized void applyRenderSettings(DWebView customWebView) {
        // ***************************提高渲染的优先级***************************************
        WebSettings webSettings = customWebView.getSettings();

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // **************************支持内容重新布局*******************************************
        webSettings.setLoadWithOverviewMode(true);
        // With overview mode above, a wide viewport makes the page use its viewport meta tag and
        // fit the screen width when first shown.
        webSettings.setUseWideViewPort(true);

        // **************************文字大小调整*********************************************
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixes text zoom at 100 percent so the system font size setting does not scale page
            // text.
            webSettings.setTextZoom(100);
        }

        // ****************************不阻塞网络图片加载************************
        webSettings.setBlockNetworkImage(false);

        // The bridge objects registered in configureWebView can be called from page script only
        // with JavaScript enabled.
        webSettings.setJavaScriptEnabled(true);//允许WebView使用JavaScript

        //允许JavaScript 打开新的Window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //禁用地理定位
        webSettings.setGeolocationEnabled(false);

        // With multiple windows unsupported, window.open requests allowed above load in this same
        // WebView rather than a new one.
        webSettings.setSupportMultipleWindows(false);

        //保存表单数据
        webSettings.setSaveFormData(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted for this WebView on LOLLIPOP and later only.
            CookieManager.getInstance().setAcceptThirdPartyCookies(customWebView, true);
        }
    }

}
