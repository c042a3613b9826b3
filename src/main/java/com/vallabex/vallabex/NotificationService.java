/*
 * Keeps itself in the foreground as a started service with a silent, ongoing notification; tapping
 * the notification opens MainActivity. Each start command creates the channel on API 26 and later,
 * builds the notification and calls startForeground with one fixed ID, so repeated starts replace
 * the same notification.
 */
package com.vallabex.vallabex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            String channelId = "SaveDrive";
            // The channel ID also serves as its visible name, and the builder below must use this
            // same ID.
            CharSequence name = channelId;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription("VallaBex Channel");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            channel.setSound(null, null);
            // Creating a channel that already exists does not fail, so this can run on every
            // start.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showForegroundNotification() {
        createNotificationChannel();
        // Create the PendingIntent
        Intent i=new Intent(NotificationService.this, MainActivity.class);
        // Android 12 and later require an explicit mutability flag; FLAG_UPDATE_CURRENT updates an
        // existing matching PendingIntent with this intent's extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,  i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "SaveDrive");
        // Ongoing stops the user from swiping the notification away, and private visibility hides
        // its text on a secure lock screen.
        builder.setSmallIcon(R.drawable.vallabex_notif)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.notification_text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pIntent)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        // Notification ID cannot be 0
        startForeground(5552, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("RunService", "Starting RunService");
        showForegroundNotification();
        // If the system kills the service, it is not recreated until something starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

    }
}
