/*
 * Robolectric tests of MainActivity and WebViewActivity as a user sees them. They cover the first
 * tab at launch, tab switches that keep each page where it was, a reload when a tab's view is
 * rebuilt, the first-start permission dialog and its policy links, the error view with its retry,
 * and back within a page before leaving.
 */
package com.cn21.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.ui.MainActivity;
import com.cn21.welfare.ui.WebViewActivity;
import com.cn21.welfare.util.WelfarePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends WelfareTestCase {

    @Test
    public void launchesOnTheFirstTabAndLoadsItsPage() {
        // Only create runs here, so the first page load can be checked before the activity
        // resumes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).create();
        MainActivity activity = controller.get();
        assertEquals(5, activity.navigation.getMenu().size());
        assertEquals("首页", activity.navigation.getMenu().getItem(0).getTitle().toString());
        assertEquals(AppConstants.pageUrls[0], shadowPage(shownPage(activity)).getLastLoadedUrl());
        // After create the pager holds just one page view.
        assertEquals(1, activity.viewPager.getChildCount());

        controller.start().resume().visible();
        // Resuming runs a page hook through a javascript: URL, which then counts as the last
        // loaded URL.
        assertEquals("javascript:window.triggerVisibleEven&&triggerVisibleEven()", shadowPage(shownPage(activity)).getLastLoadedUrl());
    }

    @Test
    public void aTabTapShowsItsPageLoadedOnce() {
        MainActivity activity = launch();
        // Child i of the navigation bar is tapped as tab i; index 2 is the mall.
        activity.navigation.getChildAt(2).performClick();
        DWebView mall = shownPage(activity);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(AppConstants.pageUrls[2], shadowPage(mall).getLastLoadedUrl());
        assertTrue(activity.navigation.getMenu().getItem(2).isChecked());

        // The mall page moves on to /detail; after switching away and back, the same DWebView must
        // show, still at /detail and not reloaded.
        mall.loadUrl(AppConstants.pageUrls[2] + "/detail");
        activity.navigation.getChildAt(4).performClick();
        assertEquals(AppConstants.pageUrls[4], shadowPage(shownPage(activity)).getLastLoadedUrl());
        activity.navigation.getChildAt(2).performClick();
        assertEquals(mall, shownPage(activity));
        assertEquals(AppConstants.pageUrls[2] + "/detail", shadowPage(mall).getLastLoadedUrl());
    }

    @Test
    public void aTabWhoseViewIsMadeAgainLoadsItsPageAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).create().get();
        android.app.Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        // Detaching and then attaching the home fragment destroys and recreates its view, and the
        // new view must load the home URL again.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(AppConstants.pageUrls[0], shadowPage(shownPage(activity)).getLastLoadedUrl());
    }

    @Test
    public void permissionDialogConfirmsOnceTickedAndNotAgain() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View confirm = dialog.findViewById(R.id.confirm);
        View check = dialog.findViewById(R.id.check_img);
        // Confirm stays disabled until the check box is ticked, and unticking disables it again.
        assertFalse(confirm.isEnabled());
        check.performClick();
        assertTrue(check.isSelected());
        assertTrue(confirm.isEnabled());
        check.performClick();
        assertFalse(confirm.isEnabled());
        check.performClick();
        confirm.performClick();
        assertFalse(dialog.isShowing());
        // Confirming dismisses the dialog and stores a 16-character device identifier.
        assertEquals(16, WelfarePreferences.getString(activity, "deviceImei", "").length());

        // A second launch must show no further dialog, since MainActivity skips it once the
        // permissionDialogDispay preference is true.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void policyLinksOpenTheirPages() {
        MainActivity activity = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.check_content);
        Spanned text = (Spanned) content.getText();
        // The first clickable span is taken as the privacy policy link and the second as the
        // service agreement link.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] urls = {AppConstants.privacyPolicyUrl, AppConstants.serviceAgreementUrl};
        for (int i = 0; i < urls.length; i++) {
            links[i].onClick(content);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            // The WebViewActivity built from the started intent must load that link's URL.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(urls[i], shadowPage((DWebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() {
        MainActivity activity = launch();
        activity.navigation.getChildAt(1).performClick();
        DWebView page = shownPage(activity);
        ShadowWebView shadow = shadowPage(page);
        // The error view is a sibling of the web view inside the same parent.
        View errorView = ((View) page.getParent()).findViewById(R.id.webView_error);
        assertEquals(View.GONE, errorView.getVisibility());

        // A load error is simulated through the client the page installed.
        shadow.getWebViewClient().onReceivedError((android.webkit.WebView) page.getView(), -2, "net::ERR_NAME_NOT_RESOLVED", AppConstants.pageUrls[1]);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // Loading about:blank first means the canteen URL can only be the last loaded URL if the
        // retry reloads it.
        page.loadUrl("about:blank");
        errorView.findViewById(R.id.webView_retry).performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(AppConstants.pageUrls[1], shadow.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageBeforeLeaving() {
        MainActivity activity = launch();
        ShadowWebView page = shadowPage(shownPage(activity));
        // Two history entries let the page go back once.
        page.pushEntryToHistory(AppConstants.pageUrls[0]);
        page.pushEntryToHistory(AppConstants.pageUrls[0] + "/detail");
        pressBack(activity);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no earlier entry left, the second back press leaves the activity instead.
        pressBack(activity);
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        // Both key down and key up are sent, because an activity acts on a tracked back key only
        // when it is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
