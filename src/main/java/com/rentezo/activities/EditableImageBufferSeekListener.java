/*
 * Forwards seek bar changes to the static EditableImageBufferView as a fraction; the activity
 * argument is not kept.
 */
package com.rentezo.activities;

import android.widget.SeekBar;

import com.rentezo.vps.views.EditableImageBufferView;

class EditableImageBufferSeekListener implements SeekBar.OnSeekBarChangeListener {
    EditableImageBufferSeekListener(EditableImageBufferActivity activity) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Float division maps progress to a fraction without truncating, e.g. progress 35 passes
        // 0.35.
        EditableImageBufferView.seekbar(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }
}
