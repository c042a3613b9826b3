/*
 * Starts the app's screens under Robolectric and checks two things. The privacy screen's WebView
 * loads the policy address from the string resources, and choosing the home (up) menu item
 * finishes each listed activity.
 */
package com.vallabex.vallabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends VallaBexTestBase {

    @Test
    public void privacyPageLoadsThePolicyAddress() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.privacy_policy_webView);
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void upArrowClosesEachScreen() {
        // Built and dropped. Only what its constructor does to shared state matters here, since
        // VallaBexTestBase clears AppsManager's static lists before each test.
        new AppsManager(app);
        Class<?>[] screens = {MonitoringActivity.class, SettingsActivity.class, AppsActivity.class, PrivacyPolicyActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            shadowOf(activity).clickMenuItem(android.R.id.home);
            // The screen's simple name is the failure message, so a failed assertion names the
            // activity whose up arrow did not finish it.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
