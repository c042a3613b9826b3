/*
 * Robolectric tests of MainActivity: start-up and its buttons, the safe-drive toggle with the
 * services and foreground notification it controls, the alarm toast, and the drive alert dialog
 * reached by intent or through the saved "serviceState" preference. start builds the activity with
 * setup, which runs onCreate through onResume, then runs the main looper so dialogs and posted
 * work are in place before the asserts.
 */
package com.vallabex.vallabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends VallaBexTestBase {

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    @Test
    public void startScreenStartsDriveDetectionAndOpensEachScreen() {
        MainActivity activity = start(null);
        // onCreate's AwarenessService start is the first started service.
        assertEquals(AwarenessService.class.getName(), nextStartedServiceClass());
        assertNotNull(AppsManager.appList);

        int[] buttons = {R.id.monitoring_btn, R.id.settings_btn, R.id.apps_btn, R.id.privacy_policy_btn};
        Class<?>[] screens = {MonitoringActivity.class, SettingsActivity.class, AppsActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStartedActivityClass());
        }
    }

    @Test
    public void safeDriveToggleStartsAndStopsTheSensorAndNotification() {
        MainActivity activity = start(null);
        // Drains the AwarenessService start so the next reads see only the services the toggle
        // starts.
        nextStartedServiceClass();
        ToggleButton toggle = activity.findViewById(R.id.vallabex_toggle);

        // The first click checks the toggle, so toggleVallaBex(true) starts the sensor, then the
        // notification service, in that order.
        toggle.performClick();
        assertTrue(MainActivity.vallaBexActive);
        assertTrue(AppsSensorService.isRunning());
        assertEquals(AppsSensorService.class.getName(), nextStartedServiceClass());
        assertEquals(NotificationService.class.getName(), nextStartedServiceClass());

        // Robolectric only recorded the toggle's start intent, so the notification service is
        // started here to check that its foreground notification carries the notification text and
        // opens MainActivity.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_text), shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The second click unchecks the toggle, and both services are stopped in the order they
        // were started.
        toggle.performClick();
        assertFalse(MainActivity.vallaBexActive);
        assertFalse(AppsSensorService.isRunning());
        assertEquals(AppsSensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void alarmIntentTellsTheUserToCloseTheBlockedApp() {
        start(new Intent(app, MainActivity.class).putExtra("AlarmAppPackageName", "com.whatsapp"));
        // The text is the close_app_while_drive string followed directly by the package name.
        assertEquals("Please close this app while driving: com.whatsapp", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driveAlertGotItTurnsSafeDriveOnAndNotActiveTurnsItOff() {
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("state", "Active"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.drive_alert), shadowOf(dialog).getTitle().toString());

        // The positive button must turn safe drive on and check the toggle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(MainActivity.vallaBexActive);
        assertTrue(((ToggleButton) activity.findViewById(R.id.vallabex_toggle)).isChecked());
        // drive detection, then the sensor and the notification, each started once
        assertEquals(3, shadowOf(app).getAllStartedServices().size());

        // A "NotActive" intent to the running screen goes through onNewIntent to
        // toggleVallaBex(false).
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("state", "NotActive"));
        assertFalse(MainActivity.vallaBexActive);
        assertFalse(AppsSensorService.isRunning());
    }

    @Test
    public void driveAlertPassengerGoesHomeWithoutSafeDrive() {
        start(new Intent(app, MainActivity.class).putExtra("state", "Active"));
        // The neutral button must open the home screen and leave safe drive off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleMainLooper();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(MainActivity.vallaBexActive);
    }

    @Test
    public void savedServiceStateIsActedOnWhenTheScreenComesToTheFrontAndCleared() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The state is saved while the screen is paused, and the resume must pick it up.
        controller.pause();
        app.getSharedPreferences("MyPrefsFile", 0).edit().putString("serviceState", "Active").apply();
        controller.resume();
        idleMainLooper();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // onResume removed the saved state, so a later resume will not open the dialog again.
        assertEquals(null, app.getSharedPreferences("MyPrefsFile", 0).getString("serviceState", null));

        // the system recreates the screen and its dialog; got-it still turns safe-drive on
        controller.recreate();
        idleMainLooper();
        // The recreated dialog is found by the tag handleState uses, and its button must still
        // reach the new activity.
        DriveAlertDialog alert = (DriveAlertDialog) controller.get().getSupportFragmentManager().findFragmentByTag("DriveAlertDialog");
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(MainActivity.vallaBexActive);
    }
}
