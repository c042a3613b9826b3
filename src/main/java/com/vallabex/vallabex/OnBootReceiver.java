/*
 * Starts the awareness service through VallaBexManager after boot, or after any other broadcast
 * this receiver gets while MainActivity.awarenessEnabled is set.
 */
package com.vallabex.vallabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // When debugging is enabled, a long toast shows that the receiver ran.
            if (MainActivity.debugEnabled){
                Toast.makeText(context, context.getResources().getString(R.string.on_boot_receiver_on_receive), Toast.LENGTH_LONG).show();
            }
            Log.i("VallaBex", "OnBootReceiver - onReceive");
            VallaBexManager sm = null;
            // A null action throws here and is only logged by the catch below.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                sm = VallaBexManager.getInstance(context);
            } else if (MainActivity.awarenessEnabled){
                sm = VallaBexManager.getInstance(context);
            } else {
                return;
            }
            sm.startAwarenessService();
        } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
            Log.e("VallaBex", "OnBootReceiver - onReceive. Error: " + e.getMessage());
        }
    }
}
