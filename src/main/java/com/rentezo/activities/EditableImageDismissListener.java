/*
 * Dialog button listener that finishes the held EditableImageActivity whichever button was
 * pressed; the dialog and which arguments are ignored.
 */
package com.rentezo.activities;

import android.content.DialogInterface;

class EditableImageDismissListener implements DialogInterface.OnClickListener {
    final EditableImageActivity activity;

    EditableImageDismissListener(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
