/*
 * Polls about once a second, on a Timer thread, for any app marked blocked in the shared
 * AppsManager.appList that is in the foreground, and opens MainActivity with that package name as
 * an extra. onStartCommand starts or restarts the timer, and START_STICKY lets the system recreate
 * the service after killing it. The static running flag is changed only through setRunning and
 * decides whether onDestroy asks AppsSensorRestarterBroadcastReceiver to start the service again.
 */
package com.vallabex.vallabex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AppsSensorService extends Service {
    /**
     * Static, so AwarenessService can read it without a reference to this service.
     */
    private static boolean running = false;

    private Timer timer;
    private TimerTask timerTask;

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public static boolean isRunning() {
        return running;
    }

    public void initTimerTask() {
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Log.i(AppsSensorService.class.getSimpleName(), "initializeTimerTask");
                if (AppsManager.appList == null) {
                    // the constructor fills the shared app list
                    new AppsManager(getApplicationContext());
                }
                ArrayList<AppInfo> apps = AppsManager.appList;
                if (apps != null && apps.size() > 0) {
                    for (AppInfo app : AppsManager.appList) {
                        String appPackage = app.packageName;
                        // A blocked app is reported on every tick it stays in the foreground, so
                        // MainActivity may be started about once a second until it leaves.
                        if (app.blocked && VallaBexManager.getInstance(getApplicationContext()).isForegroundApp(appPackage)) {
                            Log.i(AppsSensorService.class.getSimpleName(), getText(R.string.close_app_while_drive) + appPackage);
                            launchAlarm(appPackage);
                        }
                    }
                }
            }
        };
    }

    public void launchAlarm(String packageName) {
        Intent alarmIntent = new Intent(this, MainActivity.class);
        alarmIntent.putExtra("AlarmAppPackageName", packageName);
        alarmIntent.putExtra("source", "AppsSensorService");
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alarmIntent);
    }

    public void startTimer() {
        // Cancelling any earlier timer first keeps repeated start commands from running two
        // polling loops at once.
        stopTimer();
        timer = new Timer();
        try {
            initTimerTask();
        } catch (Exception e) {}
        // First check after 200 ms, then one every 1000 ms.
        timer.schedule(timerTask, 200, 1000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "onDestroy! AppsSensorService.IS_ON: " + AppsSensorService.isRunning());
        if (AppsSensorService.isRunning()) {
            Intent broadcastIntent = new Intent(this, AppsSensorRestarterBroadcastReceiver.class);
            sendBroadcast(broadcastIntent);
        }
        stopTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        return START_STICKY;
    }
}
