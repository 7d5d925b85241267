/*
 * Handler for the quit button of the license dialogs: clicking it finishes the LicenseActivity it
 * was given.
 */
package com.rentezo.vps.activities;

import android.content.DialogInterface;

class QuitClickListener implements
    DialogInterface.OnClickListener
 {

    final LicenseActivity activity;

    /**
     * The constructor
     */
    QuitClickListener(
        LicenseActivity activity
    ) {
        this.activity = activity;
    }

    /**
     * Finishes the activity
     */
    @Override
    public void onClick(
        DialogInterface dialog,
        int which
    ) {
        activity.finish();
    }
}
