package com.rentezo.vps.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RetryOrBuyClickListener implements DialogInterface.OnClickListener {
     final LicenseActivity activity;
     final boolean         retry;

    /**
     * The constructor
     *
     * @param retry
     *            True for a retry button, false for a buy button.
     */
    RetryOrBuyClickListener(
        LicenseActivity activity,
        boolean retry
    ) {
        this.activity = activity;
        this.retry = retry;
    }

    /**
     * Either sends the user to the buy app page or retries the license check,
     * depending on which button is shown in the dialog.
     */
    @Override
    public void onClick(
        DialogInterface dialog,
        int which
    ) {
        // Retry repeats the onResume sequence and does nothing when activity.policy.a() returns
        // true.
        if ( retry ) {
            if ( !activity.policy.a() ) {
                activity.progressDialog.show();
                activity.licenseChecker.a(
                    activity.licenseCallback
                );
            }
        } else {
            // The activity is not finished here, so returning from the store runs onResume, which
            // may start another check.
            Intent buyIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "http://market.android.com/details?id="
                        + activity.getPackageName()
                )
            );
            activity.startActivity( buyIntent );
        }
    }
}
