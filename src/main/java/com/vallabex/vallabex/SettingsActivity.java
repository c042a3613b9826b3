/*
 * onCreate sets up the toolbar with up navigation and then wires three toggles, each with an info
 * button that opens a popup. Every toggle follows one pattern. When its flag is on, a tap clears
 * it and saves. When it is off, it turns on only if usage-stats and overlay permission are both
 * granted; otherwise the button is unchecked again and a dialog leads to system settings for the
 * missing ones. Turning on the Bluetooth or child-reminder toggle also starts AwarenessService
 * unless it is already running.
 */
package com.vallabex.vallabex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen with three toggles. Each choice is kept in a static flag that other classes
 * read, and most are also saved through VallaBexManager.
 */
public class SettingsActivity extends AppCompatActivity {
    private ToggleButton advisorToggle;
    private ImageView infoButton;
    /**
     * Starts true but is overwritten from the saved "autosavedrive" value when the screen is set
     * up.
     */
    public static boolean autoSaveDrive = true;

    private ToggleButton bluetoothToggle;
    private ImageView bluetoothInfoButton;
    /**
     * Reset to false each time the screen is set up, so the toggle opens unchecked.
     */
    public static boolean bluetoothEnabled = false;

    private ToggleButton childReminderToggle;
    private ImageView childReminderInfoButton;
    /**
     * Holds the inverse of the saved "childreminder" value, as set up in setupChildReminderToggle.
     */
    public static boolean childReminderEnabled = false;



    /**
     * Reads the saved choice, starts AwarenessService when MainActivity.awarenessEnabled is set,
     * and logs the drive mode state if driving is already active. Any exception ends this setup
     * early, leaving the toggle or info button after the failing step unwired, and is only
     * printed.
     */
    private void setupAdvisorToggle() {
        try {

            autoSaveDrive = VallaBexManager.getInstance(this).getSavedBoolean("autosavedrive");
            if (MainActivity.awarenessEnabled) {
                // Activate Awareness
                startAwarenessService();
                if (AwarenessService.drivingActive)
                {
                    VallaBexManager.getInstance(this).logDriveModeState();
                }
            }


            advisorToggle = findViewById(R.id.checkbox_advisor);
            advisorToggle.setChecked(autoSaveDrive);
            // The listener ignores the passed state and flips the static flag instead. Its own
            // setChecked calls do not fire it again, as a button does not re-enter its listener.
            advisorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (autoSaveDrive) {
                        autoSaveDrive = false;
                        advisorToggle.setChecked(false);
                        VallaBexManager.getInstance(getApplicationContext()).saveBoolean("autosavedrive", false);
                        // The apps sensor and notification service are stopped only when the
                        // sensor is running and VallaBex is not active; while VallaBex is active
                        // they are left running.
                        if (AppsSensorService.isRunning() && !MainActivity.vallaBexActive) {
                            AppsSensorService.setRunning(false);
                            VallaBexManager.getInstance(getApplicationContext()).stopAppsSensor();
                            stopService(new Intent(getApplicationContext(), NotificationService.class));
                        }
                    } else {
                        // Turning on requires both usage-stats and overlay permission.
                        if (VallaBexManager.getInstance(getApplicationContext()).hasUsageStatsPermission() &&
                                VallaBexManager.getInstance(getApplicationContext()).hasOverlayPermission()) {

                            VallaBexManager.getInstance(getApplicationContext()).saveBoolean("autosavedrive", true);
                            autoSaveDrive = true;
                            advisorToggle.setChecked(true);

                        }
                        else
                        {
                            // The tap has already checked the button, so unchecking it here keeps
                            // it matching the flag, which stays false.
                            advisorToggle.setChecked(false);
                            showPermissionDialog();
                        }
                    }
                }
            });

            infoButton = findViewById(R.id.info_btn);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoPopup(v, getString(R.string.info_popup));
                }
            });
        } catch (Exception ex) {
            System.out.println("Error " + ex.getMessage());
        }
    }

    private void setupBluetoothToggle() {
        try {

            bluetoothEnabled = false;

            bluetoothToggle = findViewById(R.id.checkbox_bluetooth);
            bluetoothToggle.setChecked(bluetoothEnabled);
            bluetoothToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Follows the advisor toggle's pattern, flipping the flag rather than using b;
                    // enabling also starts AwarenessService.
                    if (bluetoothEnabled) {
                        bluetoothEnabled = false;
                        bluetoothToggle.setChecked(false);
                        VallaBexManager.getInstance(getApplicationContext()).saveBoolean("bluetooth", false);
                    } else {
                        if (VallaBexManager.getInstance(getApplicationContext()).hasUsageStatsPermission() &&
                                VallaBexManager.getInstance(getApplicationContext()).hasOverlayPermission()) {

                            VallaBexManager.getInstance(getApplicationContext()).saveBoolean("bluetooth", true);
                            bluetoothEnabled = true;
                            bluetoothToggle.setChecked(true);
                            startAwarenessService();
                        }
                        else
                        {
                            bluetoothToggle.setChecked(false);
                            showPermissionDialog();
                        }
                    }
                }
            });

            bluetoothInfoButton = findViewById(R.id.bluetooth_info_btn);
            bluetoothInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoPopup(v, getString(R.string.bluetooth_info_popup));
                }
            });
        } catch (Exception ex) {
            System.out.println("Error " + ex.getMessage());
        }
    }


    private void setupChildReminderToggle() {
        try {

            // The saved value is stored inverted, so false on disk means enabled. For example, a
            // saved false becomes true here and the toggle opens checked.
            childReminderEnabled = VallaBexManager.getInstance(this).getSavedBoolean("childreminder");
            childReminderEnabled = !childReminderEnabled;

            childReminderToggle = findViewById(R.id.checkbox_child_reminder);
            childReminderToggle.setChecked(childReminderEnabled);
            childReminderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (childReminderEnabled) {
                        childReminderEnabled = false;
                        childReminderToggle.setChecked(false);
                        // Disabling writes true and enabling writes false, which keeps the
                        // inverted encoding read at setup.
                        VallaBexManager.getInstance(getApplicationContext()).saveBoolean("childreminder", true);
                    } else {
                        if (VallaBexManager.getInstance(getApplicationContext()).hasUsageStatsPermission() &&
                                VallaBexManager.getInstance(getApplicationContext()).hasOverlayPermission()) {

                            VallaBexManager.getInstance(getApplicationContext()).saveBoolean("childreminder", false);
                            childReminderEnabled = true;
                            childReminderToggle.setChecked(true);
                            startAwarenessService();
                        }
                        else
                        {
                            childReminderToggle.setChecked(false);
                            showPermissionDialog();
                        }
                    }
                }
            });

            childReminderInfoButton = findViewById(R.id.child_reminder_info_btn);
            childReminderInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoPopup(v, getString(R.string.child_reminder_info_popup));
                }
            });
        } catch (Exception ex) {
            System.out.println("Error " + ex.getMessage());
        }
    }

    /**
     * Opens the system overlay settings page for this package only when the grant is missing; the
     * result comes back under MainActivity.overlayRequestCode.
     */
    private void requestOverlayPermission()
    {
         // Check if Marshmallow, if not then no permission required for overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted...
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,  Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, MainActivity.overlayRequestCode);
            }
        }
    }

    /**
     * OK opens settings for each missing permission; Cancel only closes the dialog.
     */
    private void showPermissionDialog() {

        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.allow_messages_apps_access))
                .setMessage(getText(R.string.allow_app_determine_apps_usage))
                .setPositiveButton(R.string.ok, new PermissionDialogListener())
                .setNegativeButton(R.string.cancel, new NoOpClickListener())
                .show();
    }


    /**
     * Builds a new popup on each call from the popup_window layout with message as its text, sized
     * to its content and centred on screen.
     */
    public void showInfoPopup(View view, String message) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout's own root parameters are dropped and the PopupWindow size
        // set below applies instead.
        View popupView = inflater.inflate(R.layout.popup_window, null);

        TextView text = popupView.findViewById(R.id.popup_text_view);
        text.setText(message);


        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // dismiss the popup window when touched
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                // Returning true consumes the touch, so it does not reach views inside the popup.
                return true;
            }
        });
    }

    class PermissionDialogListener implements DialogInterface.OnClickListener
    {
        PermissionDialogListener()
        {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Each missing permission gets its own screen; when both are missing, both are
            // started, the overlay one last.
            if (!VallaBexManager.getInstance(getApplicationContext()).hasUsageStatsPermission()) {
                // open the usage access settings
                final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            }

            if(!VallaBexManager.getInstance(getApplicationContext()).hasOverlayPermission()) {
                requestOverlayPermission();
            }
        }
    }


    /**
     * Dialog buttons close the dialog by themselves, so Cancel needs no action here.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener
    {
        public NoOpClickListener()
        {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }


    public void startAwarenessService()
    {
        // The check avoids starting a running service again, which would deliver another
        // onStartCommand to it.
        if (!VallaBexManager.getInstance(this).isServiceRunning(AwarenessService.class))
        {
            // Start awareness service
            startService(new Intent(this, AwarenessService.class));

            Log.i("VallaBex", "AwarenessService Started");
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Up navigation is handled in onOptionsItemSelected, where android.R.id.home finishes this
        // activity.
        if (getSupportActionBar() != null) {
            // Add Back to Home
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }



        // Each setup catches its own exceptions, so a failure in one still lets the others run.
        setupAdvisorToggle();
        setupChildReminderToggle();
        setupBluetoothToggle();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case finishes the activity but still falls through to super, whose result is
        // returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }




}
