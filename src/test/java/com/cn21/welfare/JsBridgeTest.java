/*
 * Robolectric tests that make bridge calls as the pages would and check the string each call is
 * answered with, or null when no answer comes. They cover the checkJsApi lookup and Storage values
 * written by one tab's page and read by another. They also cover Tabbar control of MainActivity's
 * bar and pager, Interface answers when nobody is signed in, and names that no bridge answers.
 */
package com.cn21.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.ui.MainActivity;
import com.cn21.welfare.ui.WebViewActivity;
import com.cn21.welfare.util.WelfarePreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class JsBridgeTest extends WelfareTestCase {

    @Test
    public void checkJsApiTellsWhichNamesAreRegistered() throws Exception {
        DWebView page = shownPage(launch());
        // scanCode is asked for alongside three registered names, so a false entry is checked as
        // well.
        JSONObject answer = new JSONObject(call(page, "checkJsApi", "{\"jsApiList\":[\"setStorage\",\"qrCode\",\"toLogin\",\"scanCode\"]}"));
        assertEquals("checkJsApi:success", answer.getString("errMsg"));
        JSONObject result = answer.getJSONObject("checkResult");
        assertTrue(result.getBoolean("setStorage") && result.getBoolean("qrCode") && result.getBoolean("toLogin"));
        assertFalse(result.getBoolean("scanCode"));
        // Without a jsApiList the call is still answered, with an empty string.
        assertEquals("", call(page, "checkJsApi", "{}"));
    }

    @Test
    public void storageSetByOnePageIsReadByAnother() throws Exception {
        MainActivity activity = launch();
        DWebView home = shownPage(activity);
        // Both values are written from the home tab's page, and each write is answered with an
        // empty string.
        assertEquals("", call(home, "Storage.setStorage", "{\"key\":\"city\",\"value\":\"广州\"}"));
        assertEquals("", call(home, "Storage.setStorage", "{\"key\":\"shop\",\"value\":\"1\"}"));
        // Tapping the fourth tab (index 3, the cart) shows another fragment's DWebView, so the
        // read below shows that storage is shared across pages.
        activity.navigation.getChildAt(3).performClick();
        DWebView cart = shownPage(activity);
        assertEquals("广州", new JSONObject(call(cart, "Storage.getStorage", "{\"key\":\"city\"}")).getString("city"));

        // A removal made from the cart page is seen by the home page: the removed key reads back
        // as an empty string under its own name, while the other key survives until
        // removeallStorage.
        assertEquals("", call(cart, "Storage.removeStorage", "{\"key\":\"city\"}"));
        assertEquals("", new JSONObject(call(home, "Storage.getStorage", "{\"key\":\"city\"}")).getString("city"));
        assertEquals("1", new JSONObject(call(home, "Storage.getStorage", "{\"key\":\"shop\"}")).getString("shop"));
        assertEquals("", call(cart, "Storage.removeallStorage", "{}"));
        assertEquals("", new JSONObject(call(home, "Storage.getStorage", "{\"key\":\"shop\"}")).getString("shop"));

        // a missing key or value stores nothing and is still answered
        assertEquals("", call(home, "Storage.setStorage", "{\"key\":\"shop\"}"));
        assertEquals("", new JSONObject(call(home, "Storage.getStorage", "{\"key\":\"shop\"}")).getString("shop"));
        // With no key, getStorage still succeeds and answers an empty value under the empty-string
        // key.
        JSONObject noKey = new JSONObject(call(home, "Storage.getStorage", "{}"));
        assertEquals("Storage.getStorage:success", noKey.getString("errMsg"));
        assertEquals("", noKey.getString(""));
    }

    @Test
    public void tabbarActsOnTheNavigationAndPager() throws Exception {
        MainActivity activity = launch();
        DWebView home = shownPage(activity);
        // hideTabbar and showTabbar set the bottom navigation bar to GONE and then back to
        // VISIBLE.
        assertEquals("", call(home, "Tabbar.hideTabbar", "{}"));
        assertEquals(View.GONE, activity.navigation.getVisibility());
        assertEquals("", call(home, "Tabbar.showTabbar", "{}"));
        assertEquals(View.VISIBLE, activity.navigation.getVisibility());
        // Selecting index 4 moves the pager, checks the matching menu item through the page-change
        // listener, and shows that tab's page at its URL.
        assertEquals("", call(home, "Tabbar.selectedTabbar", "{\"index\":4}"));
        assertEquals(4, activity.viewPager.getCurrentItem());
        assertTrue(activity.navigation.getMenu().getItem(4).isChecked());
        assertEquals(AppConstants.pageUrls[4], shadowPage(shownPage(activity)).getLastLoadedUrl());

        // A page in a separate WebViewActivity is still answered, but MainActivity's pager stays
        // on tab 4.
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("", call((DWebView) other.findViewById(R.id.webView), "Tabbar.selectedTabbar", "{\"index\":1}"));
        assertEquals(4, activity.viewPager.getCurrentItem());
    }

    @Test
    public void interfaceAnswersWithNoUserSignedIn() throws Exception {
        MainActivity activity = launch();
        // The device identifier is written to preferences first, so the answers below can echo it.
        WelfarePreferences.putString(activity, "deviceImei", "0000123456789abc");
        DWebView page = shownPage(activity);
        assertFalse(new JSONObject(call(page, "Interface.checkLogin", "{}")).getBoolean("isLogin"));
        JSONObject token = new JSONObject(call(page, "Interface.getClientToken", "{}"));
        // With no user, the token call fails but still answers with an empty token field.
        assertEquals("Interface.getClientToken:fail", token.getString("errMsg"));
        assertEquals("", token.getString("token"));
        // getUserInfo also fails, yet it still carries the stored device identifier.
        JSONObject user = new JSONObject(call(page, "Interface.getUserInfo", "{}"));
        assertEquals("Interface.getUserInfo:fail", user.getString("errMsg"));
        assertEquals("0000123456789abc", user.getString("deviceId"));
        assertEquals("0000123456789abc", new JSONObject(call(page, "Interface.getDeviceId", "{}")).getString("deviceId"));
        assertEquals("true", new JSONObject(call(page, "Interface.getImmerseValid", "{}")).getString("valid"));
        JSONObject version = new JSONObject(call(page, "Interface.getVersionInfo", "{}"));
        assertEquals("1.0.0", version.getString("version"));
        assertEquals(1, version.getInt("channel"));
        // finishSelf answers first and then finishes the calling page's activity.
        assertEquals("", call(page, "Interface.finishSelf", "{}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnregisteredNameIsNotAnswered() throws Exception {
        MainActivity activity = launch();
        DWebView page = shownPage(activity);
        // The Interface object exists but has no scanCode method, so the lookup throws and the
        // call is only logged.
        assertNull(call(page, "Interface.scanCode", "{}"));
        // No object is registered under Scanner; the bar staying visible shows that the failed
        // call changed nothing.
        assertNull(call(page, "Scanner.checkLogin", "{}"));
        assertEquals(View.VISIBLE, activity.navigation.getVisibility());
    }
}
