/*
 * Runs as a foreground service that registers an Awareness API activity fence and reacts when
 * driving starts or stops (walking in dev mode). Each start command rebuilds the GoogleApiClient,
 * the broadcast PendingIntent and the FenceReceiver, then registers the fence. Fence broadcasts
 * reach FenceReceiver, which sets the static drivingActive flag and passes the state on: it either
 * opens MainActivity, or saves the state to SharedPreferences and broadcasts it to
 * ControlServiceBroadcastReceiver. FenceReceiver also logs start and end entries through
 * VallaBexManager. When driving ends, a delayed vibration, sound and toast follow unless the saved
 * childreminder flag is true or driving resumes first. With statistics on, a Timer keeps one ping
 * entry current at the end of a monitoring list, and onDestroy may ask a restarter receiver to
 * start the service again.
 */
package com.vallabex.vallabex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AwarenessService extends Service {

    private MediaPlayer alarmPlayer;

    private GoogleApiClient googleApiClient;
    private PendingIntent fencePendingIntent;
    private FenceReceiver fenceReceiver;
    /**
     * Set by the fence registration callback and repeated in each timer log line.
     */
    public String statusMessage = "";
    /**
     * Counts timer runs for logging only, and is incremented on the Timer thread.
     */
    public int tickCount = 0;
    /**
     * Holds the id returned for the current drive's start entry. Empty means no start entry is
     * waiting for its end entry.
     */
    private String drivePingId = "";
    /**
     * Delay between driving end and the reminder. At 10000 ms, a drive that resumes within ten
     * seconds suppresses the reminder.
     */
    private static int reminderDelayMs = 10000;
    /**
     * The delayed reminder reads this flag to decide whether to fire, and FenceReceiver sets it on
     * each fence change.
     */
    public static Boolean drivingActive = false;

    private Timer timer;
    private TimerTask timerTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The channel is built with high importance and then lowered to IMPORTANCE_NONE before it is
     * registered. The returned id links the foreground notification to this channel.
     */
    private String createNotificationChannel(NotificationManager notificationManager){
        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is put in the foreground only from Android O onward. On older versions it
        // runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId  =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    createNotificationChannel(notificationManager) : "";
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.vallabex_notif)
                    .setContentTitle(getText(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // 101 is the notification id. Calling startForeground in onCreate puts the service in
            // the foreground before any start command is handled.
            startForeground(101, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("VallaBex", "AwarenessService - onStartCommand");
        // A new client, PendingIntent, receiver and fence are created on every start command,
        // including restarts; the previous client, receiver and player are let go first.
        if (googleApiClient != null) googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Awareness.API)
                .build();
// Connect to the Awareness API
        googleApiClient.connect();

        // The action must match the IntentFilter below, or fence broadcasts would never reach
        // FenceReceiver. setPackage limits delivery to this app.
        Intent fenceIntent = new Intent("com.vallabex.vallabexFENCE_RECEIVER_ACTION");
        fenceIntent.setPackage(getPackageName());
        // Mutable, so the fence state can be filled into the intent when the fence fires.
        fencePendingIntent = PendingIntent.getBroadcast(this, 0, fenceIntent, PendingIntent.FLAG_MUTABLE);
        // Dropping the previous receiver before creating a new one keeps repeated start commands
        // from leaving several receivers that each handle every fence broadcast.
        if (fenceReceiver != null) unregisterReceiver(fenceReceiver);
        fenceReceiver = new FenceReceiver();

        // RECEIVER_NOT_EXPORTED stops other apps from sending broadcasts to this receiver.
        ContextCompat.registerReceiver(this, fenceReceiver,
                new IntentFilter("com.vallabex.vallabexFENCE_RECEIVER_ACTION"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // walking fence in dev mode, otherwise in-vehicle fence
        if (MainActivity.devWalkEvent) {
            registerFence(DetectedActivityFence.WALKING, "WalkingFence");
        } else {
            registerFence(DetectedActivityFence.IN_VEHICLE, "InVehicleFence");
        }

        // Releasing the old player frees its resources on restart. The reminder in onDrivingEnded
        // plays whichever player is current when it fires.
        if (alarmPlayer != null) alarmPlayer.release();
        alarmPlayer = MediaPlayer.create(this, R.raw.childreminder); //select music file

        // In debug mode, a start intent that carries a "state" extra simulates a fence event three
        // seconds later. A null intent, as on a sticky restart, is skipped.
        if (MainActivity.debugEnabled) {
            String stateStr = intent != null ? intent.getStringExtra("state") : null;
            if (stateStr != null) {
                scheduleStateAction(stateStr);
            }
        }

        // With statistics on, a start entry is logged and the ping timer begins. onDestroy writes
        // the matching "e" entry and stops the timer.
        if (MainActivity.statsEnabled) {
            VallaBexManager.getInstance(this).addDateTimeEntry("s", "general_monitoring_list");
            startTimer();
        }

        // START_STICKY lets the system recreate the service after killing it, and it then calls
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    /**
     * Hands the state to ControlServiceBroadcastReceiver as an explicit broadcast, with this
     * service named as the source.
     */
    public void sendStateBroadcast(String state) {
        Intent intent = new Intent(this, ControlServiceBroadcastReceiver.class);
        intent.putExtra("state", state);
        intent.putExtra("source", "AwarenessService");
        sendBroadcast(intent);
    }

    public void startTimer() {
        stopTimer();
        timer = new Timer();
        initTimerTask();
        // First tick after one second, then one every MonitoringActivity.POLL_INTERVAL_MS.
        timer.schedule(timerTask, 1000, MonitoringActivity.POLL_INTERVAL_MS);
    }

    /**
     * Stored under "serviceState" in "MyPrefsFile". Passing null removes the key, and apply()
     * writes to disk asynchronously.
     */
    public void saveServiceState(String state) {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("serviceState", state);
        editor.apply();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
     */
    public void launchMainActivity(String state) {
        Intent serviceIntent = new Intent(getApplicationContext(), MainActivity.class);
        serviceIntent.putExtra("state", state);
        serviceIntent.putExtra("source", "AwarenessService");
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(serviceIntent);
    }

    /**
     * Any state other than "Active" is treated as driving ended. new Handler() binds to the
     * calling thread's looper, which is the main thread when called from onStartCommand.
     * fenceReceiver is already set at that point.
     */
    public void scheduleStateAction(String state) {
        if (state.equals("Active")) {
            new Handler().postDelayed(
                    new Runnable() { public void run() { fenceReceiver.onDrivingStarted(); }}, 3000);
        } else {
            new Handler().postDelayed(
                    new Runnable() { public void run() { fenceReceiver.onDrivingEnded(); }}, 3000);
        }
    }

    public void initTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("vallabex", "initializeTimerTask - timer ++++ " + statusMessage + "  " + tickCount++ );

                // Held on the manager, as addDateTimeEntry is, so an entry added meanwhile is not
                // saved over with the list read here.
                VallaBexManager manager = VallaBexManager.getInstance(getApplicationContext());
                synchronized (manager) {
                    ArrayList<String> list = manager.getStringList("general_monitoring_list");
                    // A missing or empty list gets no ping, so pings are added only after at least
                    // one entry, such as the start entry, exists.
                    if (list != null && !list.isEmpty()) {
                        String lastEntry = list.get(list.size() - 1);
                        // Only one ping is kept at the end of the list. For example, [start, p :
                        // T1] becomes [start, p : T2] on the next tick, while [start] becomes
                        // [start, p : T1].
                        if (lastEntry.contains("p")) { // replace prior ping with latest ping
                            list.remove(list.size() - 1);
                        }
                        String curPingDateTime = "p : " + VallaBexManager.getDateTimeString();
                        list.add(curPingDateTime);
                        manager.saveStringList(list, "general_monitoring_list");
                        Log.i("vallabex", "initializeTimerTask - curPingDateTime:  " + curPingDateTime);
                    }
                }
            }
        };
    }

    /**
     * Declared as an inner class so it can reach the service's fields and methods. In debug mode,
     * scheduleStateAction also calls its two handlers directly.
     */
    public class FenceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FenceState fenceState = FenceState.extract(intent);
            // FALSE: the activity stopped; TRUE: it began; UNKNOWN is ignored.
            switch (fenceState.getCurrentState()) {
                case FenceState.FALSE:
                    onDrivingEnded();
                    break;
                case FenceState.TRUE:
                    onDrivingStarted();
                    break;
            }
        }

        /**
         * Setting drivingActive first means a pending reminder from an earlier end sees that the
         * drive resumed. With "autosavedrive" on, the state goes straight to MainActivity when
         * this app is in the foreground and the saved state is cleared. Otherwise the state is
         * saved and broadcast.
         */
        public void onDrivingStarted() {
            drivingActive = true;
            boolean isSaveAllDrive = VallaBexManager.getInstance(getApplicationContext()).getSavedBoolean("autosavedrive");
            if (isSaveAllDrive) {
                if (MainActivity.debugEnabled) {
                    Toast.makeText(getApplicationContext(), getText(R.string.start_driving), Toast.LENGTH_LONG).show();
                }
                if (VallaBexManager.getInstance(getApplicationContext()).isForegroundApp("com.vallabex.vallabex")) {
                    saveServiceState(null); // reset
                    launchMainActivity("Active");
                } else {
                    saveServiceState("Active"); // set
                    sendStateBroadcast("Active");
                }
            }
            // The prefix becomes "s - t" when drives are auto-saved or the apps sensor is running,
            // and "s - f" otherwise. The returned id marks the drive as open.
            if (MainActivity.awarenessEnabled) {
                String evtPrefix = "s";
                if (isSaveAllDrive || AppsSensorService.isRunning()) {
                    evtPrefix += " - t";
                } else {
                    evtPrefix += " - f";
                }
                drivePingId = VallaBexManager.getInstance(getApplicationContext()).addDateTimeEntry(evtPrefix, "drive_monitoring_list");
            }
        }

        /**
         * Unlike onDrivingStarted, this passes the state on regardless of "autosavedrive". That
         * setting only controls the debug toast here.
         */
        public void onDrivingEnded() {
            drivingActive = false;
            if (VallaBexManager.getInstance(getApplicationContext()).getSavedBoolean("autosavedrive") && MainActivity.debugEnabled) {
                Toast.makeText(getApplicationContext(), getText(R.string.end_driving), Toast.LENGTH_LONG).show();
            }
            if (VallaBexManager.getInstance(getApplicationContext()).isForegroundApp("com.vallabex.vallabex")) {
                saveServiceState(null); // reset
                launchMainActivity("NotActive");
            } else {
                saveServiceState("NotActive"); // set
                sendStateBroadcast("NotActive");
            }

            // The reminder is scheduled only when "childreminder" reads false. After
            // reminderDelayMs it vibrates for 3.5 s, plays the sound and shows a toast, unless
            // drivingActive has been set again in the meantime.
            if (!VallaBexManager.getInstance(getApplicationContext()).getSavedBoolean("childreminder")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!drivingActive) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); //vibrate
                            // VibrationEffect exists from API 26. Older versions use the plain
                            // millisecond overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createOneShot(3500, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                v.vibrate(3500);
                            }
                            alarmPlayer.start();
                            Toast.makeText(getApplicationContext(), getText(R.string.child_reminder_alert), Toast.LENGTH_LONG).show();
                        }
                    }
                }, reminderDelayMs);
            }

            // The id is cleared once its end entry is written, so each start gets one end.
            if (MainActivity.awarenessEnabled && !drivePingId.isEmpty()) {
                // The end prefix depends only on the apps sensor flag: "e - t" when it is running,
                // otherwise "e - f".
                String evtPrefix = "e";
                if (AppsSensorService.isRunning()) {
                    evtPrefix += " - t";
                } else {
                    evtPrefix += " - f";
                }
                VallaBexManager.getInstance(getApplicationContext()).addDateTimeEntry(evtPrefix, "drive_monitoring_list");
                drivePingId = "";
            }
        }
    }

    /**
     * Registers one fence under fenceKey that is true while the given detected activity is going
     * on, and delivers changes through fencePendingIntent. The result callback records the outcome
     * in statusMessage and shows it as a toast in debug mode.
     */
    private void registerFence(int type, final String fenceKey) {
        FenceUpdateRequest fenceUpdateRequest;

        fenceUpdateRequest =
                new FenceUpdateRequest.Builder()
                        .addFence(fenceKey, DetectedActivityFence.during(type), fencePendingIntent)
                        .build();


        Awareness.FenceApi.updateFences(googleApiClient, fenceUpdateRequest)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            statusMessage = getResources().getString(R.string.registered);
                        } else {
                            statusMessage = getResources().getString(R.string.not_registered) + status;
                        }
                        Log.e(getClass().getSimpleName(), statusMessage);
                        if (MainActivity.debugEnabled) {
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    @Override
    public void onDestroy() {
        try {
            // Any exception in this block is printed and skips the remaining steps, but
            // super.onDestroy still runs.
            unregisterReceiver(fenceReceiver);

            // With awareness on, the restarter receiver starts the service again, so the service
            // stays stopped only when this flag is off.
            if (MainActivity.awarenessEnabled) {
                Log.i("vallabex", "AwarenessService - onDestroy");
                Intent broadcastIntent = new Intent(this, AwarenessServiceRestarterBroadcastReceiver.class);
                sendBroadcast(broadcastIntent);
            }

            if (MainActivity.statsEnabled) {
                stopTimer();
                VallaBexManager.getInstance(getApplicationContext()).addDateTimeEntry("e", "general_monitoring_list");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
