/*
 * Forwards each broadcast to ControlService as a new start intent, copying just the "state" and
 * "source" extras; an extra that is missing passes on as null.
 */
package com.vallabex.vallabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands the drive state that AwarenessService broadcasts on to ControlService.
 */
public class ControlServiceBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("VallaBex", "ControlServiceBroadcastReceiver - onReceive: state - " + intent.getStringExtra("state"));
        Intent serviceIntent = new Intent(context, ControlService.class);
        serviceIntent.putExtra("state", intent.getStringExtra("state"));
        serviceIntent.putExtra("source", intent.getStringExtra("source"));
        // Creates ControlService if needed and hands it this intent.
        context.startService(serviceIntent);
    }
}
