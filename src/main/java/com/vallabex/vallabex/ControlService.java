/*
 * Started service that only reports the "state" extra of each start command, as a toast in debug
 * mode and in the log. It returns START_STICKY so the system recreates it if it is killed.
 */
package com.vallabex.vallabex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

public class ControlService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after a sticky restart, gives a null state, which string concatenation
        // turns into the text "null".
        String stateStr = intent != null ? intent.getStringExtra("state") : null;
        if (MainActivity.debugEnabled) {
            Toast.makeText(getApplicationContext(), getText(R.string.control_service_on_start_command) + stateStr, Toast.LENGTH_LONG).show();
        }
        Log.i("VallaBex", "ControlService - onStartCommand: state - " + stateStr);
        return START_STICKY;
    }
}
