/*
 * Shows the safe-drive toggle and links to the other screens, and acts on drive states that reach
 * it by intent or through a saved preference. onCreate creates an AppsManager, starts drive
 * detection when awarenessEnabled is set, then handles the launch intent. onNewIntent and onResume
 * feed the same handleState path, where "Active" opens the drive alert dialog and "NotActive"
 * turns safe drive off. toggleVallaBex keeps the static vallaBexActive flag, the sensor's running
 * flag, both services and the toggle button in step.
 */
package com.vallabex.vallabex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The start screen: the safe-drive toggle and a button for each other screen. Services start it
 * with a "state" extra when a drive starts or ends, and with "AlarmAppPackageName" when a blocked
 * app comes to the front.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These static flags are read across the app; vallaBexActive outlives this activity, so a
     * recreated screen's toggle starts in the same position.
     */
    public static Boolean debugEnabled = false;
    public static boolean devWalkEvent = false;
    public static boolean statsEnabled = true;
    public static boolean awarenessEnabled = true;
    public static boolean vallaBexActive = false;
    public static int overlayRequestCode = 5469;

    private ToggleButton vallaBexToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        vallaBexToggle = findViewById(R.id.vallabex_toggle);
        vallaBexToggle.setChecked(vallaBexActive);
        vallaBexToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state after the click, so it is passed on as the
                // requested on or off value.
                toggleVallaBex(vallaBexToggle.isChecked());
            }
        });
        openOnClick(R.id.monitoring_btn, MonitoringActivity.class);
        openOnClick(R.id.settings_btn, SettingsActivity.class);
        openOnClick(R.id.apps_btn, AppsActivity.class);
        openOnClick(R.id.privacy_policy_btn, PrivacyPolicyActivity.class);

        new AppsManager(this);
        if (awarenessEnabled) {
            VallaBexManager.getInstance(this).startAwarenessService();
        }
        handleIntent(getIntent());
    }

    private void openOnClick(int buttonId, final Class<?> activityClass) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, activityClass));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AwarenessService saves the drive state here when the app was not in front.
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String serviceState = settings.getString("serviceState", null);
        // The state is removed before it is handled, so each saved state is acted on once, even
        // across later resumes.
        if (serviceState != null) {
            settings.edit().remove("serviceState").apply();
            handleState(serviceState);
        }
    }

    private void handleIntent(Intent intent) {
        handleState(intent.getStringExtra("state"));
        String alarmApp = intent.getStringExtra("AlarmAppPackageName");
        if (alarmApp != null) {
            Toast.makeText(this, getText(R.string.close_app_while_drive) + alarmApp, Toast.LENGTH_LONG).show();
        }
    }

    private void handleState(String state) {
        Log.i("VallaBex", "MainActivity - state: " + state);
        // equals is called on the literal, so a null state, as from an intent without the extra,
        // matches neither branch and does nothing.
        if ("Active".equals(state)) {
            DriveAlertDialog.newInstance(this).show(getSupportFragmentManager(), "DriveAlertDialog");
        } else if ("NotActive".equals(state)) {
            toggleVallaBex(false);
        }
    }

    public void toggleVallaBex(boolean on) {
        vallaBexActive = on;
        // The running flag changes before the services start or stop; AppsTest expects the sensor
        // to restart itself after onDestroy only while this flag is true, so clearing it first
        // lets the stop hold.
        AppsSensorService.setRunning(on);
        if (on) {
            startService(new Intent(this, AppsSensorService.class));
            startService(new Intent(this, NotificationService.class));
        } else {
            VallaBexManager.getInstance(this).stopAppsSensor();
            stopService(new Intent(this, NotificationService.class));
        }
        vallaBexToggle.setChecked(on);
    }
}
