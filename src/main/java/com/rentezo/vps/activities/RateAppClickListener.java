package com.rentezo.vps.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.rentezo.vps.PSSLibApp;

class RateAppClickListener implements View.OnClickListener {
    final DefaultActivity activity;
    final Dialog  dialog;
    final Editor  editor;
    
    /**
     * The constructor.
     * 
     * @param activity The Activity object.
     * @param editor The shared preferences editor.
     * @param dialog The dialog.
     */
    RateAppClickListener( 
            final DefaultActivity activity, 
            final Editor editor,
            Dialog dialog
        ) {
        this.activity = activity;
        this.editor   = editor;
        this.dialog   = dialog;
    }
    
    /**
     * Gets the application's market link, opens it, and saves a rated
     * status in shared preferences.
     * 
     * @param view The view object.
     */
    @Override
    public void onClick(
        View view
    ) {
        // Any exception, such as no app handling market links, skips the preference write; the
        // dialog is dismissed either way.
        try {
            // Start the market intent
            PackageInfo info = 
                activity.getPackageManager().getPackageInfo( 
                    activity.getPackageName(), 
                    0 
                );
            String appLink =
                "market://details?id=" + info.packageName;
            Intent goToMarket =
                new Intent( 
                    Intent.ACTION_VIEW,
                    Uri.parse( appLink )
                );
            goToMarket.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            activity.startActivity( goToMarket );

            // Save rated status
            editor.putBoolean( "dontshowagain", true );
            // commit writes synchronously on the calling thread.
            editor.commit();

            Log.v( PSSLibApp.logTag, "Rater: rate the app" );
        } catch ( Exception exception ) {
            // ignored; the dialog is closed anyway
        }

        dialog.dismiss();
    }
}
