/*
 * Runnable that passes the activity's bar sizes to the static EditableImageBufferView and moves
 * the seek bar to the view's radius.
 */
package com.rentezo.activities;

import com.rentezo.vps.views.EditableImageBufferView;

class EditableImageBufferSyncTask implements Runnable {
    final EditableImageBufferActivity activity;

    EditableImageBufferSyncTask(EditableImageBufferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EditableImageBufferView.distortionsBar(activity.deformBar.getWidth(), activity.deformBar.getHeight());
        EditableImageBufferView.actionBar(activity.actionBar.getWidth(), activity.actionBar.getHeight());
        // The listener is detached while progress is set, so that change is not sent back to
        // seekbar(), then it is reattached.
        activity.seekBar.setOnSeekBarChangeListener(null);
        // A radius of 0.35 gives progress 35; the cast truncates toward zero.
        activity.seekBar.setProgress((int) (EditableImageBufferView.getRadius() * 100));
        activity.seekBar.setOnSeekBarChangeListener(activity.seekListener);
    }
}
