/*
 * Drives SettingsActivity's toggles and info buttons under Robolectric. start fixes both
 * permissions the toggles depend on before the activity is built: usage-stats access through the
 * AppOps shadow, and drawing over other apps through ShadowSettings. With the permissions granted,
 * clicks flip the toggles and save their flags through VallaBexManager. Without them, a click
 * leaves the toggle off and raises a dialog whose positive button opens the overlay and
 * usage-access settings screens.
 */
package com.vallabex.vallabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

public class SettingsActivityTest extends VallaBexTestBase {

    private SettingsActivity start(boolean permitted) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                permitted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(permitted);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Services started while the activity was set up are dropped here. Later
        // nextStartedServiceClass calls then return only services started by the test's own
        // clicks.
        shadowOf(app).clearStartedServices();
        return activity;
    }

    @Test
    public void togglesSaveTheirSettingsWithThePermissions() {
        SettingsActivity activity = start(true);
        ToggleButton advisor = activity.findViewById(R.id.checkbox_advisor);
        ToggleButton bluetooth = activity.findViewById(R.id.checkbox_bluetooth);
        ToggleButton childReminder = activity.findViewById(R.id.checkbox_child_reminder);
        assertFalse(advisor.isChecked());
        // Starting state is advisor off and child reminder on. The child reminder's saved flag
        // runs opposite to its checked state: unchecking it saves true, and checking it again
        // saves false.
        assertTrue(childReminder.isChecked());

        advisor.performClick();
        assertTrue(advisor.isChecked());
        assertTrue(manager().getSavedBoolean("autosavedrive"));
        advisor.performClick();
        assertFalse(manager().getSavedBoolean("autosavedrive"));

        childReminder.performClick();
        assertFalse(childReminder.isChecked());
        assertTrue(manager().getSavedBoolean("childreminder"));
        childReminder.performClick();
        assertFalse(manager().getSavedBoolean("childreminder"));

        bluetooth.performClick();
        assertTrue(manager().getSavedBoolean("bluetooth"));
        // Turning bluetooth on also starts AwarenessService. With the permissions granted, no
        // dialog is shown.
        assertEquals(AwarenessService.class.getName(), nextStartedServiceClass());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void togglesAskForThePermissionsWithoutThem() {
        SettingsActivity activity = start(false);
        ToggleButton advisor = activity.findViewById(R.id.checkbox_advisor);
        advisor.performClick();
        // Without the permissions, the click is undone and nothing is saved under the advisor's
        // key.
        assertFalse(advisor.isChecked());
        assertFalse(manager().getSavedBoolean("autosavedrive"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.allow_messages_apps_access), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the button click before the started activities
        // are read.
        idleMainLooper();
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay screen is requested with MainActivity.overlayRequestCode and is seen twice.
        // It appears in the activity's started-for-result record and in the application's start
        // queue, where it comes ahead of the usage-access settings screen.
        assertEquals(MainActivity.overlayRequestCode, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void infoButtonsShowTheirPopups() {
        SettingsActivity activity = start(true);
        int[] buttons = {R.id.info_btn, R.id.bluetooth_info_btn, R.id.child_reminder_info_btn};
        int[] texts = {R.string.info_popup, R.string.bluetooth_info_popup, R.string.child_reminder_info_popup};
        // buttons and texts are parallel arrays: button i must show a popup whose text view holds
        // string i.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals(app.getString(texts[i]),
                    ((TextView) popup.getContentView().findViewById(R.id.popup_text_view)).getText().toString());
            popup.dismiss();
        }
    }
}
