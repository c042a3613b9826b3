/*
 * Robolectric tests of AwarenessService, driven by reporting in-vehicle activity starting or
 * ending and running the main looper after each report. With the autosavedrive flag set, a drive
 * state goes to MainActivity when the app is in front, and otherwise to the "serviceState"
 * preference and to ControlService. Further tests check the entries in "drive_monitoring_list"
 * after a restart and repeated ends, the child reminder delay, the monitoring-time log in
 * "general_monitoring_list", and the start on boot.
 */
package com.vallabex.vallabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.DetectedActivityFence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class AwarenessServiceTest extends VallaBexTestBase {

    /**
     * Runs pending main-looper work so registration has finished before any activity is reported.
     */
    private ServiceController<AwarenessService> startService() {
        ServiceController<AwarenessService> controller = Robolectric.buildService(AwarenessService.class).create().startCommand(0, 1);
        idleMainLooper();
        return controller;
    }

    private void reportDriving(boolean began) {
        Awareness.FenceApi.reportActivity(app, DetectedActivityFence.IN_VEHICLE, began);
        idleMainLooper();
    }

    /**
     * Reads the state MainActivity picks up in onResume; null while nothing is saved.
     */
    private String savedServiceState() {
        return app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("serviceState", null);
    }

    @Test
    public void driveInBackgroundIsSavedAndHandedToControlService() {
        manager().saveBoolean("autosavedrive", true);
        ServiceController<AwarenessService> controller = startService();
        assertEquals(app.getString(R.string.registered), controller.get().statusMessage);

        // With autosavedrive on and the app not in front, a drive start is saved as "Active" and
        // also sent to ControlService with source "AwarenessService".
        reportDriving(true);
        assertTrue(AwarenessService.drivingActive);
        assertEquals("Active", savedServiceState());
        Intent control = shadowOf(app).getNextStartedService();
        assertEquals(ControlService.class.getName(), control.getComponent().getClassName());
        assertEquals("Active", control.getStringExtra("state"));
        assertEquals("AwarenessService", control.getStringExtra("source"));

        reportDriving(false);
        assertEquals("NotActive", savedServiceState());
        assertEquals("NotActive", shadowOf(app).getNextStartedService().getStringExtra("state"));
        // One start and one end entry are expected, each a prefix, " : " and the time, in the form
        // addDateTimeEntry writes.
        ArrayList<String> drives = manager().getStringList("drive_monitoring_list");
        assertEquals(2, drives.size());
        assertTrue(drives.get(0).startsWith("s - t : "));
        assertTrue(drives.get(1).startsWith("e - f : "));
        controller.destroy();
    }

    @Test
    public void driveWithTheAppInFrontOpensTheMainScreen() {
        manager().saveBoolean("autosavedrive", true);
        manager().saveBoolean("childreminder", true);
        ServiceController<AwarenessService> controller = startService();
        bringToFront("com.vallabex.vallabex");

        // With the app in front, the state goes to MainActivity in its intent and nothing is saved
        // under "serviceState".
        reportDriving(true);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Active", main.getStringExtra("state"));
        assertEquals(null, savedServiceState());

        reportDriving(false);
        assertEquals("NotActive", shadowOf(app).getNextStartedActivity().getStringExtra("state"));
        controller.destroy();
    }

    @Test
    public void driveWithoutAutoSaveIsOnlyRecorded() {
        ServiceController<AwarenessService> controller = startService();
        reportDriving(true);
        // Without autosavedrive no state is saved, but the drive is still logged, its start marked
        // "s - f" rather than "s - t".
        assertEquals(null, savedServiceState());
        assertTrue(manager().getStringList("drive_monitoring_list").get(0).startsWith("s - f : "));
        controller.destroy();
    }

    @Test
    public void restartedServiceRecordsEachDriveOnceWithOneEnd() {
        ServiceController<AwarenessService> controller = startService();
        // the system restarts sticky services with a null intent
        assertEquals(Service.START_STICKY, Robolectric.buildService(ControlService.class).create().get().onStartCommand(null, 0, 1));
        // debugEnabled is set only around this second start command, which reaches the running
        // service with a null intent.
        MainActivity.debugEnabled = true;
        controller.get().onStartCommand(null, 0, 2);
        MainActivity.debugEnabled = false;
        idleMainLooper();

        reportDriving(true);
        reportDriving(false);
        // A second end with no new start must add no entry, so the list holds exactly one start
        // and one end.
        reportDriving(false);
        ArrayList<String> drives = manager().getStringList("drive_monitoring_list");
        assertEquals(2, drives.size());
        assertTrue(drives.get(1).startsWith("e - f : "));
        controller.destroy();
    }

    @Test
    public void childReminderRingsTenSecondsAfterTheDriveEndsUnlessANewDriveStarts() {
        final MediaPlayer[] players = new MediaPlayer[1];
        // Media report a 500 ms duration, and the created player is captured so the test can check
        // that it plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0] = player);
        ServiceController<AwarenessService> controller = startService();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // The first end is followed by a new start before ten seconds pass, so eleven idle seconds
        // bring no vibration.
        reportDriving(true);
        reportDriving(false);
        reportDriving(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(shadowOf(vibrator).isVibrating());

        reportDriving(false);
        // After an end that lasts, nine seconds are not enough and the tenth starts vibration,
        // sound and the reminder toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(players[0].isPlaying());
        assertEquals(app.getString(R.string.child_reminder_alert), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void monitoringTimeKeepsOneTrailingPingAndEndsOnDestroy() throws Exception {
        ServiceController<AwarenessService> controller = startService();
        String start = MonitoringActivity.formatPeriodStart(MonitoringActivity.Period.DAY);
        assertTrue(manager().getStringList("general_monitoring_list").get(0).startsWith("s : "));

        // After 4.5 seconds of real time a single ping entry follows the start, because only one
        // trailing "p" entry is kept.
        Thread.sleep(4500);
        ArrayList<String> times = manager().getStringList("general_monitoring_list");
        assertEquals(2, times.size());
        assertTrue(times.get(1).startsWith("p : "));

        // Destroying appends the end entry for three in all and starts AwarenessService again.
        controller.destroy();
        idleMainLooper();
        times = manager().getStringList("general_monitoring_list");
        assertEquals(3, times.size());
        assertTrue(times.get(2).startsWith("e : "));
        assertEquals(AwarenessService.class.getName(), nextStartedServiceClass());
        // formatScore over today must give a share above 0 and at most 100 once monitoring time is
        // logged.
        double covered = Double.parseDouble(MonitoringActivity.formatScore(start, app));
        assertTrue(covered > 0 && covered <= 100);
    }

    @Test
    public void bootStartsDriveDetection() {
        new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AwarenessService.class.getName(), nextStartedServiceClass());
    }
}
