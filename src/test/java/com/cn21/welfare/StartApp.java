/*
 * Starts MainActivity stage by stage and prints its state: the page the shown tab loaded during
 * create, then, once resumed and the main looper drained, the tab row and the texts of any dialog
 * showing.
 */
package com.cn21.welfare;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README): launches MainActivity through its launcher intent
 * with AppConstants.baseUrl on the server stand-in, and prints what the screen shows. Not a test.
 */
public class StartApp extends WelfareTestCase {

    @Test
    public void start() {
        System.out.println("server stand-in: " + AppConstants.baseUrl);
        System.out.println("launcher intent: " + launcherIntent());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).create();
        MainActivity activity = controller.get();
        // Read before start and resume, so this is the page loaded during onCreate.
        System.out.println("shown tab's page: " + shadowPage(shownPage(activity)).getLastLoadedUrl());
        controller.start().resume().visible();
        // Runs work posted while starting, so the screen below reflects it.
        idle();

        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < activity.navigation.getMenu().size(); i++) {
            // A checked tab prints as " [title]", the others as "  title", e.g. "tabs: [A]  B".
            tabs.append(activity.navigation.getMenu().getItem(i).isChecked() ? " [" : "  ")
                    .append(activity.navigation.getMenu().getItem(i).getTitle())
                    .append(activity.navigation.getMenu().getItem(i).isChecked() ? "]" : "");
        }
        System.out.println("tabs:" + tabs);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever made; a dismissed one counts as not
        // shown.
        System.out.println("dialog" + (dialog != null && dialog.isShowing() ? ":" : " not shown"));
        if (dialog != null && dialog.isShowing()) {
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk that prints each visible TextView, buttons included, and marks disabled
     * ones; a hidden TextView is skipped, but a hidden ViewGroup's children are still visited.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
