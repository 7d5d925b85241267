package com.rentezo.vps.activities;

import android.app.Dialog;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.View;

import com.rentezo.vps.PSSLibApp;

/**
 * Sets the same "dontshowagain" flag as RateAppClickListener, without opening the store.
 */
class DontShowAgainClickListener implements View.OnClickListener {
    final Editor editor;
    final Dialog dialog;

    /**
     * The constructor.
     * 
     * @param activity The Activity.
     * @param editor The shared preferences editor.
     * @param dialog The dialog.
     */
    DontShowAgainClickListener( 
            final DefaultActivity activity,
            final Editor editor,
            final Dialog dialog
        ) {
        this.editor = editor;
        this.dialog = dialog;
    }

    /**
     * Stores the never-show-again state and closes the dialog.
     * 
     * @param view The view object.
     */
    @Override
    public void onClick(
        View view
    ) {
        // A null editor is allowed; the click then only closes the dialog.
        if ( editor != null ) {
            editor.putBoolean( "dontshowagain", true );
            editor.commit();

            Log.v( PSSLibApp.logTag, "Rater: do not show again" );
        }

        dialog.dismiss();
    }
}
