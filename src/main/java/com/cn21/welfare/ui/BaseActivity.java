/*
 * Shared activity base that clears the X5 cookie store before sign-in and afterwards reloads every
 * DWebView in the window.
 */
package com.cn21.welfare.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.tencent.smtt.sdk.CookieManager;

public class BaseActivity extends FragmentActivity {

    /**
     * 登录前清除页面的cookie（调用方已清除本地用户信息）
     */
    public void toLoginBase() {
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 重新加载本页面的所有网页，使其读取新的登录状态
     */
    public void refreshUI() {
        reload(getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first from the decor view; a DWebView is reloaded and not
     * descended into, and other groups are walked child by child.
     */
    private static void reload(View view) {
        if (view instanceof DWebView) {
            ((DWebView) view).reload();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                reload(group.getChildAt(i));
            }
        }
    }
}
