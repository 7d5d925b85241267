package com.rentezo.vps.activities;

import c.b.a.a.a.k;

import com.rentezo.vps.R;

/**
 * All UI work is posted to activity.handler rather than done in place, and nothing is posted once
 * the activity is finishing.
 */
class LicenseCheckCallback implements k {
    final LicenseActivity activity;

    /**
     * The constructor
     */
    LicenseCheckCallback(
        LicenseActivity activity,
        QuitClickListener quitListener
    ) {
        this.activity = activity;
    }

    /**
     * Stops the progress dialog
     */
    @Override
    public void a( int reason ) {
        // stop the progress dialog
        if ( activity.isFinishing() ) return;
        activity.handler.post(
            new ShowToastTask( activity, null )
        );
    }

    /**
     * Called when an error has occured checking for a valid license
     */
    @Override
    public void b( int reason ) {
        // b always offers retry, c offers retry only for reason 291, and a only closes the
        // progress dialog.
        if ( activity.isFinishing() ) return;

        // Generate a message for the error code and show a toast
        String errorCode = String.format(
            activity.getString(
                R.string.application_error
            ),
            reason
        );
        // Posted before the dialog task; the handler runs them in order, so the progress dialog is
        // dismissed first.
        activity.handler.post(
            new ShowToastTask( activity, errorCode )
        );

        // show a dialog
        activity.handler.post(
            new ShowDialogTask( activity, true )
        );
    }

    /**
     * Stops the progress dialog and shows the unlicensed dialog, with a retry
     * button when the reason is 291
     */
    @Override
    public void c( int reason ) {
        // stop the progress dialog
        if ( activity.isFinishing() ) return;
        activity.handler.post(
            new ShowToastTask(activity, null)
        );

        // show a dialog
        activity.handler.post(
            new ShowDialogTask(
                activity,
                reason == 291
            )
        );
    }
}
