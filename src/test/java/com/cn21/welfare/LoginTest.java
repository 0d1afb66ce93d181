/*
 * Robolectric tests of sign-in started by a page's Interface.toLogin call. They cover success
 * against the test server, a refused exchange followed by a retry, a device with no network, and a
 * stored user copy that fails to decrypt. The result arrives later than the call, so awaitToast
 * polls for the result toast before the checks.
 */
package com.cn21.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.d.ApiFactory;
import com.cn21.welfare.e.LoginManager;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.ui.MainActivity;
import com.cn21.welfare.util.AppUtils;
import com.cn21.welfare.util.WelfarePreferences;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.CookieManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends WelfareTestCase {

    @Test
    public void toLoginSignsInThroughTheServer() throws Exception {
        MainActivity activity = launch();
        // The permission dialog shown at launch is kept so that the loading dialog can be told
        // apart from it.
        Dialog permissionDialog = ShadowDialog.getLatestDialog();
        DWebView page = shownPage(activity);
        CookieManager.getInstance().setCookie(AppConstants.pageUrls[0], "session=old");
        // toLogin is answered at once with an empty string, and the planted cookie is already gone
        // before any server reply.
        assertEquals("", call(page, "Interface.toLogin", "{}"));
        assertNull(CookieManager.getInstance().getCookie(AppConstants.pageUrls[0]));
        awaitToast("登录成功");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(permissionDialog, loading);
        assertFalse(loading.isShowing());
        // A successful sign-in reloads the shown page once, so the page reads the new login state.
        assertEquals(1, shadowPage(page).getReloadInvocations());

        String token = WelfareApplication.userInfoJsonObject.getString("token");
        String stored = WelfarePreferences.getString(activity, "WelfareUserInfo", "");
        // The stored copy must exist and must not hold the token as plain text.
        assertFalse(stored.isEmpty() || stored.contains(token));
        // With the in-memory user cleared, the answers below cannot be read from this field.
        WelfareApplication.userInfoJsonObject = null;
        JSONObject user = new JSONObject(call(page, "Interface.getUserInfo", "{}"));
        assertEquals("Interface.getUserInfo:success", user.getString("errMsg"));
        assertEquals(token, user.getString("token"));
        assertTrue(user.getString("userId").matches("\\d+"));
        assertFalse(user.getString("openId").isEmpty());
        assertTrue(new JSONObject(call(page, "Interface.checkLogin", "{}")).getBoolean("isLogin"));
        assertEquals(token, new JSONObject(call(page, "Interface.getClientToken", "{}")).getString("token"));
    }

    @Test
    public void aRefusedExchangeToastsThenRetries() throws Exception {
        // This loopback server listens on a port the system picks (port 0) and refuses every
        // request with success false.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"resultCode\":\"10002\",\"success\":false}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        MainActivity activity = launch();
        DWebView page = shownPage(activity);
        try {
            useServer("http://" + refusing.getAddress().getAddress().getHostAddress() + ":" + refusing.getAddress().getPort() + "/");
            call(page, "Interface.toLogin", "{}");
            awaitToast("登录失败");
            assertNull(WelfareApplication.userInfoJsonObject);
            assertEquals(0, shadowPage(page).getReloadInvocations());
        } finally {
            // The finally block restores the test server and stops the refusing one even when a
            // check above fails.
            useServer(server.baseUrl());
            refusing.stop(0);
        }
        // Sign-in is retried without another page call, now against the restored test server, and
        // succeeds.
        awaitToast("登录成功");
        assertEquals(2, shadowPage(page).getReloadInvocations());
        assertTrue(AppUtils.isLoggedIn());
    }

    @Test
    public void aFailedSignInFinishesTheActivity() throws Exception {
        MainActivity activity = launch();
        // With no active network the sign-in fails, though the page call is still answered with an
        // empty string.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("", call(shownPage(activity), "Interface.toLogin", "{}"));
        idle();
        // The failure finishes the activity, hides the loading dialog and keeps no user.
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(WelfareApplication.userInfoJsonObject);
    }

    @Test
    public void aStoredCopyThatDoesNotDecryptGivesNoUser() {
        Context context = RuntimeEnvironment.getApplication();
        // This stored value does not decrypt, so reading the user must give null rather than
        // throw.
        WelfarePreferences.putString(context, "WelfareUserInfo", "bm90IGVuY3J5cHRlZCBhdCBhbGw=");
        assertNull(LoginManager.getInstance().getUserInfo(context));
        assertFalse(AppUtils.isLoggedIn());
    }

    /** Points the app's API client at another server, as a new start with that baseUrl would. */
    private static void useServer(String baseUrl) throws Exception {
        AppConstants.baseUrl = baseUrl;
        // instance is private and is replaced only while it is null, so changing baseUrl alone
        // would leave the old service in use; setting it to null by reflection makes the next
        // getInstance build a client on the new URL.
        Field instance = ApiFactory.ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds, calling idle each time, until the latest toast
        // has the text; if time runs out, the assert after the loop fails and shows the last toast
        // seen.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (text.equals(ShadowToast.getTextOfLatestToast())) {
                break;
            }
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // One more idle lets work queued with the toast run before the caller's checks.
        idle();
    }
}
