/*
 * Runnable posted to the UI thread by ViewSurfaceRenderer after an OutOfMemoryError. It shows the
 * out-of-memory alert with a ViewExitDialogListener as its button handler.
 */
package com.rentezo.vps.views;

import com.rentezo.vps.R;
import com.rentezo.vps.activities.DefaultActivity;

class ViewOutOfMemoryTask implements Runnable
{
    final DefaultActivity activity;

    ViewOutOfMemoryTask(ViewSurfaceRenderer surfaceRenderer, DefaultActivity defaultActivity) {

        activity = defaultActivity;
    }

    public void run()
    {
        activity.showDialog(
                activity.getString(R.string.Alert),
                activity.getString(R.string.OutOfMemoryError),
                false,
                new ViewExitDialogListener( this));
    }
}
