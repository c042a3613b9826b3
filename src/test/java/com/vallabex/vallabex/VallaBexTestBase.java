/*
 * Base for the app's Robolectric tests. Before each test it takes the current Application and puts
 * the app's static fields back to their starting values. It also offers helpers that read the
 * manager and the shadows' records of started activities and services.
 */
package com.vallabex.vallabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Each test gets a new Application, while the app's static state lives on: it is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VallaBexTestBase {

    protected Application app;

    @Before
    public void resetAppState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton field is cleared by reflection so that the next getInstance call does not
        // hand back the manager left over from an earlier test's Application.
        Field instance = VallaBexManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity.vallaBexActive = false;
        MainActivity.debugEnabled = false;
        AppsSensorService.setRunning(false);
        AppsManager.appList = null;
        AppsManager.blockedApps = null;
        AwarenessService.drivingActive = false;
    }

    protected VallaBexManager manager() {
        return VallaBexManager.getInstance(app);
    }

    protected void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records in the usage stats that packageName has just come to the front. */
    protected void bringToFront(String packageName) {
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped one second before now, so it is already in the past when the code
        // under test reads the usage stats.
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    protected String nextStartedActivityClass() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Gives null when no start is left. Each call takes one intent off the shadow's queue, so
        // repeated calls walk the starts in order.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected String nextStartedServiceClass() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
