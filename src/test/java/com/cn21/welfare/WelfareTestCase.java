package com.cn21.welfare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.lib.okjsbridge.JsBridge;
import com.cn21.welfare.server.WelfareServer;
import com.cn21.welfare.ui.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Runs the app under Robolectric against the server stand-in, and plays the pages' part. */
@RunWith(RobolectricTestRunner.class)
public abstract class WelfareTestCase {
    /**
     * Static, so one server serves every test in the run: it starts with the first test and is
     * never stopped.
     */
    protected static WelfareServer server;
    /**
     * Gives each call its own callback name, so it never takes an answer left by an earlier call.
     */
    private static int calls;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 takes a free port, so baseUrl is only known once the server has started.
            server = new WelfareServer(0);
            AppConstants.baseUrl = server.baseUrl();
        }
        // Each test starts signed out and with no fetched server time.
        WelfareApplication.userInfoJsonObject = null;
        WelfareApplication.serverTime = 0;
    }

    protected static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cn21.welfare");
    }

    protected static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the shown tab. */
    protected static DWebView shownPage(MainActivity activity) {
        ViewGroup pager = activity.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i).findViewById(R.id.webView);
            }
        }
        return null;
    }

    /** The Android WebView that the X5 one wraps here: it tells what the page loaded and evaluated. */
    protected static ShadowWebView shadowPage(DWebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /**
     * Calls DEBridge.call(name, {data, callback}) as a page does, and waits up to three seconds for
     * the callback: its argument, "" when called with nothing, null when not called.
     */
    protected static String call(DWebView webView, String name, String data) throws Exception {
        String callback = "answer" + (++calls);
        ((JsBridge) shadowPage(webView).getJavascriptInterface("DEBridge"))
                .call(name, "{\"data\":" + data + ",\"callback\":\"" + callback + "\"}");
        // Polls every 20 ms and idles the main looper each time, because the answer arrives as
        // JavaScript evaluated there.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            String js = shadowPage(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(callback + "(")) {
                // Strips "answerN(" and the closing parenthesis: answer3("x") gives "x". The
                // brackets let JSONArray parse that one value.
                String argument = js.substring(callback.length() + 1, js.length() - 1);
                return argument.isEmpty() ? "" : new JSONArray("[" + argument + "]").getString(0);
            }
        }
        return null;
    }
}
