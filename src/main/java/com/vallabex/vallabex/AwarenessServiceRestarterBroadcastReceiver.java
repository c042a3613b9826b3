/*
 * Starts AwarenessService again whenever a broadcast reaches this receiver. AwarenessService sends
 * one from onDestroy while MainActivity.awarenessEnabled is set.
 */
package com.vallabex.vallabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AwarenessServiceRestarterBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("vallabex", "AwarenessServiceRestarterBroadcastReceiver - Service Stops! Oooooooooooooppppssssss!!!!");
        context.startService(new Intent(context, AwarenessService.class));
    }
}
