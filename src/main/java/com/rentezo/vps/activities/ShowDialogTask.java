package com.rentezo.vps.activities;

/**
 *  Shows the unlicensed dialog; posted to the activity's handler
 */
class ShowDialogTask implements Runnable {
     final LicenseActivity activity;
    /**
     * Indicates whether to show a retry button or not.
     */
    final boolean showRetry;

    /**
     * The constructor
     *
     * @param showRetry
     *            Indicates whether to show a retry button or not.
     */
    ShowDialogTask(
        LicenseActivity activity,
        boolean showRetry
    ) {
        this.activity = activity;
        this.showRetry = showRetry;
    }

    /**
     * Shows the alert dialog
     */
    @Override
    public void run() {
        // Builds a new dialog on each run, so every posted task shows its own dialog.
        activity.createDialog( showRetry ).show();
    }
}
