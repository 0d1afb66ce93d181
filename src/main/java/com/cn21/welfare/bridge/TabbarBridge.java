/*
 * Lets the page show or hide the bottom navigation bar and switch the visible pager tab of the
 * main screen. The views are captured once at construction, and only when the context is a
 * MainActivity. For any other activity they stay null, and every call only completes the callback.
 * View changes are posted with runOnUiThread, and the callback completes before they run.
 */
package com.cn21.welfare.bridge;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cn21.welfare.lib.okjsbridge.JsCallback;
import com.cn21.welfare.ui.MainActivity;
import com.cn21.welfare.view.WelfareViewPager;

import org.json.JSONException;
import org.json.JSONObject;

public class TabbarBridge {
    private Context context;
    private BottomNavigationView navigation;
    private WelfareViewPager viewPager;


    public TabbarBridge(Context context) {
        this.context = context;
        if (CommonBridge.registeredApis != null) {
            CommonBridge.registeredApis.add("showTabbar");
            CommonBridge.registeredApis.add("hideTabbar");
            CommonBridge.registeredApis.add("selectedTabbar");
        }
        // If MainActivity's navigation or viewPager is still null at this point, the bridge keeps
        // null and never picks up views assigned later.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            this.navigation = activity.navigation;
            this.viewPager = activity.viewPager;
        }
    }

    @JavascriptInterface
    public void showTabbar(Object data, JsCallback<String> callback) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (navigation != null) {
                        navigation.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        callback.complete();
    }

    @JavascriptInterface
    public void hideTabbar(Object data, JsCallback<String> callback) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (navigation != null) {
                        navigation.setVisibility(View.GONE);
                    }
                }
            });
        }
        callback.complete();
    }

    @JavascriptInterface
    public void selectedTabbar(Object data, JsCallback<String> callback) {
        JSONObject bodyObj = (JSONObject) data;
        // A missing index falls back to 0, the first tab.
        int position = 0;
        try {
            position = bodyObj.getInt("index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int finalPosition = position;
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        // Passing false switches tabs without the smooth-scroll animation.
                        viewPager.setCurrentItem(finalPosition, false);
                    }
                }
            });
        }
        callback.complete();
    }
}
