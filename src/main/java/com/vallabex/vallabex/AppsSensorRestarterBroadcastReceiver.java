/*
 * Starts AppsSensorService again whenever a broadcast reaches this receiver. The service sends
 * such a broadcast from onDestroy while its static running flag is set.
 */
package com.vallabex.vallabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppsSensorRestarterBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(AppsSensorRestarterBroadcastReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");
        context.startService(new Intent(context, AppsSensorService.class));
    }
}
