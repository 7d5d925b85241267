/*
 * Activity base that starts a license check on each resume unless policy.a() returns true, showing
 * a non-cancelable progress dialog meanwhile. onCreate builds the handler, callback, policy and
 * checker that onResume, createDialog and RetryOrBuyClickListener share. LicenseCheckCallback
 * posts ShowToastTask and ShowDialogTask to the handler, which dismiss the progress dialog and
 * show createDialog's retry or buy dialog. onDestroy calls licenseChecker.a().
 */
package com.rentezo.vps.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import c.b.a.a.a.k;
import c.b.a.a.a.q;

import com.rentezo.vps.R;

public class LicenseActivity extends DefaultActivity {
    /**
     * Passed, together with the package name and device id, into the a_2 object from which the
     * policy is built.
     */
    private static final byte[] salt = { 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0 };

    c.b.a.a.a.j licenseChecker;
    /**
     * Created in onCreate on the main thread, so the tasks LicenseCheckCallback posts run on the
     * UI thread.
     */
    Handler               handler;
    ProgressDialog        progressDialog;
    k licenseCallback;
    q policy;

    /**
     * When resuming, starts license check
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Skipped when policy.a() is true; otherwise every resume, including a return from the buy
        // page, starts another check.
        if (!policy.a()) {
            progressDialog.show();
            licenseChecker.a( licenseCallback );
        }
    }

    /**
     * Creates and returns the unlicensed dialog
     *
     * @param showRetry
     *            True for a retry button, false for a buy button.
     * @return the dialog
     */
    protected Dialog createDialog(
        boolean showRetry
    ) {
        // The dialog is not cancelable, so the user must press retry/buy or quit; showRetry
        // selects both the message and the positive button.
        return new AlertDialog.Builder( this )
            .setTitle( R.string.unlicensed_dialog_title )
            .setMessage(
                showRetry
                    ? R.string.unlicensed_dialog_retry_body
                    : R.string.unlicensed_dialog_body
            )
            .setPositiveButton(
                showRetry
                    ? R.string.retry_button
                    : R.string.buy_button,
                new RetryOrBuyClickListener( this, showRetry )
            )
            .setNegativeButton(
                R.string.quit_button,
                new QuitClickListener( this )
            )
            .setCancelable( false )
            .create();
    }

    /**
     * Initializes the activity
     */
    @Override
    public void onCreate(
        Bundle bundle
    ) {
        // Fields are built in dependency order: the callback and policy come before the checker
        // that takes them, and onResume relies on all of them.
        super.onCreate( bundle );

        // initialize handler
        handler = new Handler();

        // read the device id
        String deviceId =
            Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID
            );

        // initialize callback
        licenseCallback = new LicenseCheckCallback( this, null );

        // create policy, license checker
        policy =
            new q(
                this,
                new c.b.a.a.a.a_2(
                    salt,
                    getPackageName(),
                    deviceId
                )
            );

        licenseChecker =
            new c.b.a.a.a.j(
            this,
            policy,
            "BASE64_PUBLIC_KEY_PLACEHOLDER"
        );

        // initialize progress dialog
        progressDialog = new ProgressDialog( this );
        progressDialog.setMessage(
            getString(R.string.checking_license)
        );
        // Non-cancelable, so only ShowToastTask's dismiss closes it.
        progressDialog.setCancelable( false );
    }

    /**
     * Releases the license checker
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // licenseChecker was set in onCreate, so it is non-null here.
        licenseChecker.a();
    }
}
