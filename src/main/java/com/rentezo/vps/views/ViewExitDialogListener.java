/*
 * Dialog button handler that, on any click, calls onBackPressed on the activity held by its
 * ViewOutOfMemoryTask owner.
 */
package com.rentezo.vps.views;

import android.content.DialogInterface;

class ViewExitDialogListener implements DialogInterface.OnClickListener {
    
    final ViewOutOfMemoryTask owner;

    ViewExitDialogListener(ViewOutOfMemoryTask outOfMemoryTask) {

        owner = outOfMemoryTask;
    }

    public void onClick(DialogInterface dialog, int which) {

        owner.activity.onBackPressed();
    }
}
