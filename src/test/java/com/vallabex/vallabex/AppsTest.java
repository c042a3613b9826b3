/*
 * Robolectric tests of the apps list, its saved "blocked_apps_list" and AppsSensorService.
 * Packages are installed into the shadow package manager, then a fresh AppsManager rebuilds the
 * static AppsManager.appList that AppsActivity shows. The tests cover listing order and which apps
 * are blocked by default, how row checkboxes rewrite the saved list, the sensor's alarm for a
 * blocked app in front, and its restart after onDestroy.
 */
package com.vallabex.vallabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AppsTest extends VallaBexTestBase {

    /**
     * Sets only the package names and the system flag, since system apps are listed under a
     * narrower rule than others.
     */
    private void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ArrayList<String> listedPackages() {
        ArrayList<String> packages = new ArrayList<>();
        for (AppInfo info : AppsManager.appList) {
            packages.add(info.packageName);
        }
        return packages;
    }

    @Test
    public void appsScreenListsBlockedFirstAndItsTogglesSaveTheBlockedList() {
        install("com.example.game", false);
        install("com.whatsapp", false);
        new AppsManager(app);
        ListView list = Robolectric.buildActivity(AppsActivity.class).setup().get().findViewById(R.id.apps_list);
        ListAdapter adapter = list.getAdapter();
        // com.whatsapp is blocked by default and listed first, and only it is saved as blocked
        // before any click.
        assertEquals("com.whatsapp", ((AppInfo) adapter.getItem(0)).packageName);
        assertEquals(Collections.singletonList("com.whatsapp"), manager().getStringList("blocked_apps_list"));

        for (int i = 0; i < adapter.getCount(); i++) {
            AppInfo info = (AppInfo) adapter.getItem(i);
            String packageName = info.packageName;
            View row = adapter.getView(i, null, list);
            assertEquals(info.name, ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
            // Clicking both checkboxes flips each app: whatsapp is unblocked and the game blocked,
            // so the saved list ends as just the game.
            if (packageName.equals("com.example.game") || packageName.equals("com.whatsapp")) {
                row.findViewById(R.id.list_view_item_checkbox).performClick();
            }
        }
        assertEquals(Collections.singletonList("com.example.game"), manager().getStringList("blocked_apps_list"));
    }

    @Test
    public void appsScreenOpensOnAnEmptyListAndShowsAppsAddedLater() {
        AppsManager.appList = new ArrayList<>();
        ListView list = Robolectric.buildActivity(AppsActivity.class).setup().get().findViewById(R.id.apps_list);
        AppsManager.appList.add(new AppInfo("Game", null, "com.example.game", false));
        AppsManager.appList.add(new AppInfo("Chat", null, "com.whatsapp", true));
        ((AppListAdapter) list.getAdapter()).notifyDataSetChanged();
        // Measuring and laying out makes the list create its rows, so a child count of 2 shows the
        // adapter saw both apps added after the screen opened on an empty list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void messagingRuleSeedsTheDefaultBlockedListOnlyWhenNoneIsSaved() {
        install("com.google.android.gm", true);
        install("com.facebook.services", true);
        install("com.android.calculator", true);
        new AppsManager(app);
        // system apps are listed only as messaging apps, and an exclusion wins over ".facebook"
        assertEquals(Arrays.asList("com.google.android.gm", "com.vallabex.vallabex"), listedPackages());
        assertTrue(AppsManager.appList.get(0).blocked);
        assertEquals(Collections.singletonList("com.google.android.gm"), manager().getStringList("blocked_apps_list"));

        // An empty saved list still counts as saved, so rebuilding keeps it empty instead of
        // seeding the default, and Gmail is no longer blocked.
        manager().saveStringList(new ArrayList<String>(), "blocked_apps_list");
        new AppsManager(app);
        assertTrue(manager().getStringList("blocked_apps_list").isEmpty());
        assertFalse(AppsManager.appList.get(0).blocked);
    }

    @Test
    public void sensorRaisesTheAlarmForABlockedAppInFront() throws Exception {
        install("com.whatsapp", false);
        new AppsManager(app);
        bringToFront("com.whatsapp");
        ServiceController<AppsSensorService> controller = Robolectric.buildService(AppsSensorService.class).create().startCommand(0, 1);
        Intent alarm = null;
        // The alarm arrives after a delay, so the loop polls every 100 ms, at most 50 times or
        // about five seconds, for the first started activity.
        for (int i = 0; i < 50 && alarm == null; i++) {
            Thread.sleep(100);
            alarm = shadowOf(app).getNextStartedActivity();
        }
        controller.destroy();
        assertEquals(MainActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("com.whatsapp", alarm.getStringExtra("AlarmAppPackageName"));
    }

    @Test
    public void sensorIsRestartedAfterOnDestroyOnlyWhileRunning() {
        // With the running flag not set, destroying the sensor starts no service.
        Robolectric.buildService(AppsSensorService.class).create().destroy();
        idleMainLooper();
        assertEquals(null, shadowOf(app).getNextStartedService());

        AppsSensorService.setRunning(true);
        // Once setRunning(true) is called, onDestroy is expected to start AppsSensorService again
        // after the main looper runs.
        Robolectric.buildService(AppsSensorService.class).create().destroy();
        idleMainLooper();
        assertEquals(AppsSensorService.class.getName(), nextStartedServiceClass());
    }
}
