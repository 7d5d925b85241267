/*
 * Runnable posted to the UI thread by BufferSurfaceRenderer after an OutOfMemoryError. It shows
 * the out-of-memory alert, whose button handler sends the activity back.
 */
package com.rentezo.vps.views;

import com.rentezo.vps.R;
import com.rentezo.vps.activities.DefaultActivity;

class BufferOutOfMemoryTask implements Runnable
{
    final DefaultActivity activity;

    BufferOutOfMemoryTask(BufferSurfaceRenderer surfaceRenderer, DefaultActivity defaultActivity) {

        activity = defaultActivity;
    }

    public void run()
    {
        activity.showDialog(
                activity.getString(R.string.Alert),
                activity.getString(R.string.OutOfMemoryError),
                false,
                new BufferExitDialogListener(this));
    }
}
