/*
 * Shows a driving alert with two choices. The positive button turns VallaBex on through the
 * hosting MainActivity, and the neutral button sends the user to the home screen. Both buttons
 * cancel the dialog afterwards.
 */
package com.vallabex.vallabex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class DriveAlertDialog extends androidx.fragment.app.DialogFragment
{
    private Context mainActivity;

    /**
     * The context is stored in a field rather than in arguments; onCreateDialog sets it again to
     * the hosting activity, which is the new one when the system recreates the dialog.
     */
    public static DriveAlertDialog newInstance(Context activity){

        DriveAlertDialog driveAlertDialog = new DriveAlertDialog();
        driveAlertDialog.mainActivity = activity;

        return driveAlertDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mainActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getText(R.string.drive_alert));
        builder.setIcon(R.drawable.vallabex);
        builder.setMessage(getString(R.string.disable_recommendation));

        builder.setPositiveButton(getString(R.string.got_it),
                new DialogInterface.OnClickListener() {
                    // The cast needs the host to be MainActivity; any other activity makes this
                    // throw ClassCastException.
                    public void onClick(DialogInterface dialog, int id) {


                        ((MainActivity)mainActivity).toggleVallaBex(true);

                            dialog.cancel();

                    }
                });

        builder.setNeutralButton(getString(R.string.i_am_passenger),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {

                            // A MAIN intent with the HOME category opens the launcher; if starting
                            // it throws, the error is printed and the dialog still closes.
                            Intent startMain = new Intent();
                            startMain.setAction(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            mainActivity.startActivity(startMain);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

}
