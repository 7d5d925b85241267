package com.rentezo.vps.activities;

import android.app.Dialog;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.View;

import com.rentezo.vps.PSSLibApp;

/**
 * Resets the counter stored under "launch_count"; the activity argument is not kept.
 */
class ResetLaunchCountClickListener implements View.OnClickListener {
    final Editor editor;
    final Dialog dialog;

    /**
     * The constructor.
     * 
     * @param activity The Activity.
     * @param dialog The dialog.
     * @param editor The shared preferences editor.
     */
    ResetLaunchCountClickListener( 
            final DefaultActivity activity,
            final Dialog dialog,
            final Editor editor
        ) {
        this.editor = editor;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog and resets the stored launch count to 0.
     * 
     * @param view The view object.
     */
    @Override
    public void onClick(
        final View view
    ) {
        dialog.dismiss();

        // Stored as a long; reading this key with getInt would throw ClassCastException.
        editor.putLong( "launch_count", 0 );
        editor.commit();

        Log.v( PSSLibApp.logTag, "Rater: make launch count to 0" );
    }
}
