/*
 * Dialog button listener that finishes the held EditableImageBufferActivity whichever button was
 * pressed; the dialog and which arguments are ignored.
 */
package com.rentezo.activities;

import android.content.DialogInterface;

class EditableImageBufferDismissListener implements DialogInterface.OnClickListener {
    final EditableImageBufferActivity activity;

    EditableImageBufferDismissListener(EditableImageBufferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
