package com.rentezo.activities;

import com.rentezo.vps.R;

class EditableImageSaveToAlbumTask implements Runnable {
    final EditableImageActivity activity;

    EditableImageSaveToAlbumTask(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Ends the task and closes the activity's dialog before telling the user the image was
        // saved.
        activity.onTaskFinished();
        activity.dialog.dismiss();
        activity.showDialog(activity.getString(R.string.SaveToAlbum), activity.getString(R.string.SavedToAlbum), null);
    }
}
