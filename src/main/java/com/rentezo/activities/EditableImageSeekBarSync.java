/*
 * Runnable that passes the activity's bar sizes to the static EditableImageView and moves the seek
 * bar to the view's radius.
 */
package com.rentezo.activities;

import com.rentezo.vps.views.EditableImageView;

class EditableImageSeekBarSync implements Runnable {
    final EditableImageActivity activity;

    EditableImageSeekBarSync(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EditableImageView.distortionsBar(activity.deformBar.getWidth(), activity.deformBar.getHeight());
        EditableImageView.actionBar(activity.actionBar.getWidth(), activity.actionBar.getHeight());
        // Detaching the listener keeps this setProgress from being sent back to seekbar(); it is
        // reattached afterwards.
        activity.seekBar.setOnSeekBarChangeListener(null);
        // A radius of 0.35 gives progress 35, truncated.
        activity.seekBar.setProgress((int) (EditableImageView.getRadius() * 100));
        activity.seekBar.setOnSeekBarChangeListener(activity.seekListener);
    }
}
