/*
 * Dialog button handler that, on any click, calls onBackPressed on the activity held by its owning
 * out-of-memory task.
 */
package com.rentezo.vps.views;

import android.content.DialogInterface;

class BufferExitDialogListener implements DialogInterface.OnClickListener {
    
    final BufferOutOfMemoryTask owner;

    BufferExitDialogListener(BufferOutOfMemoryTask outOfMemoryTask) {

        owner = outOfMemoryTask;
    }

    public void onClick(DialogInterface dialog, int which) {

        owner.activity.onBackPressed();
    }
}
