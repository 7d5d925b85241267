package com.rentezo.vps.activities;

import android.widget.Toast;

/**
 *  Dismisses the progress dialog and optionally shows a toast; posted to the
 *  activity's handler
 */
class ShowToastTask implements Runnable {
    final LicenseActivity activity;

    /**
     * The message to show in the toast, or null for none
     */
    final String message;

    /**
     * The constructor
     *
     * @param message
     *            The message to show in the toast, or null for none
     */
    ShowToastTask(
        LicenseActivity activity,
        String message
    ) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Dismisses the progress dialog and shows a toast with the specified
     * message
     */
    @Override
    public void run() {
        // stop the progress dialog
        activity.progressDialog.dismiss();

        if ( message != null ) {
            // show a message to the user
            Toast.makeText( activity, message, 5000 ).show();

        }
    }
}
