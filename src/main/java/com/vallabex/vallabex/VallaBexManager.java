/*
 * Wraps the "MyPrefsFile" preferences, which hold string lists stored as JSON arrays and boolean
 * flags, and adds system queries for the app in front, permissions and running services.
 * getInstance builds one shared instance on the application context, so activities and services
 * all read the same preferences object. addDateTimeEntry builds on getStringList and
 * saveStringList to append time-stamped log entries.
 */
package com.vallabex.vallabex;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's one manager: its saved lists and flags, the permission checks and the services.
 */
public class VallaBexManager {

    private static VallaBexManager instance;
    /**
     * How far back the usage-stats events are read to find the app in front.
     */
    private static final long FOREGROUND_WINDOW_MS = 10000;

    private final Context context;
    private final SharedPreferences prefs;

    private VallaBexManager(Context appContext) {
        context = appContext;
        prefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    public static synchronized VallaBexManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton does
            // not hold an activity alive.
            instance = new VallaBexManager(context.getApplicationContext());
        }
        return instance;
    }

    public static String getDateTimeString() {
        // Uses the default time zone and locale at second precision, for example "2026-01-01
        // 10:00:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Null while nothing was saved under key.
     */
    public ArrayList<String> getStringList(String key) {
        String saved = prefs.getString(key, null);
        if (saved == null) {
            return null;
        }
        // A corrupt JSON value is logged and yields the items read before the error, possibly an
        // empty list, rather than null.
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e("VallaBex", "VallaBexManager - getStringList. Error: " + e.getMessage());
        }
        return list;
    }

    public synchronized void saveStringList(List<String> list, String key) {
        // Overwrites the whole list under key; apply writes to disk later but updates the
        // in-memory prefs at once, so a following getStringList already sees the new list.
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /**
     * Synchronized so two callers cannot both read the old list and lose each other's entry; for
     * example prefix "s - t" appends "s - t : 2026-01-01 10:00:00".
     */
    public synchronized String addDateTimeEntry(String prefix, String key) {
        ArrayList<String> list = getStringList(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        String entry = prefix + " : " + getDateTimeString();
        list.add(entry);
        saveStringList(list, key);
        return entry;
    }

    public boolean getSavedBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Replays the last FOREGROUND_WINDOW_MS of usage events and keeps the package of the latest
     * move-to-foreground event; false when none falls in the window, such as for an app brought up
     * eleven seconds ago and not moved since.
     */
    public boolean isForegroundApp(String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - FOREGROUND_WINDOW_MS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String foregroundPackage = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundPackage = event.getPackageName();
            }
        }
        return packageName.equals(foregroundPackage);
    }

    public boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public boolean hasOverlayPermission() {
        // Before Android M overlays need no runtime grant, so the check passes there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void stopAppsSensor() {
        context.stopService(new Intent(context, AppsSensorService.class));
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices lists only the caller's own services, which
        // is all this check needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startAwarenessService() {
        // Skipping the start while it runs avoids another onStartCommand call on the running
        // service.
        if (!isServiceRunning(AwarenessService.class)) {
            context.startService(new Intent(context, AwarenessService.class));
            Log.i("VallaBex", "AwarenessService Started");
        }
    }

    public void logDriveModeState() {
        Log.i("VallaBex", "Drive mode - vallaBexActive: " + MainActivity.vallaBexActive
                + ", drivingActive: " + AwarenessService.drivingActive);
    }
}
