/*
 * Forwards seek bar changes to the static EditableImageView as a fraction; the activity argument
 * is not kept.
 */
package com.rentezo.activities;

import android.widget.SeekBar;

import com.rentezo.vps.views.EditableImageView;

class EditableImageSeekListener implements SeekBar.OnSeekBarChangeListener {
    EditableImageSeekListener(EditableImageActivity activity) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 50 passes 0.5; float division keeps the fraction.
        EditableImageView.seekbar(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //nothing to do
    }
}
