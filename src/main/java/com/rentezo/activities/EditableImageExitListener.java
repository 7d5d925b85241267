/*
 * Dialog button listener that runs the held activity's back-press handling and then finishes it,
 * whichever button was pressed.
 */
package com.rentezo.activities;

import android.content.DialogInterface;

class EditableImageExitListener implements DialogInterface.OnClickListener {
    final EditableImageActivity activity;

    EditableImageExitListener(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
        activity.finish();
    }
}
