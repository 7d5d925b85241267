package com.rentezo.activities;

import com.rentezo.vps.R;

class EditableImageSaveToAlbumTask implements Runnable {
    final EditableImageActivity activity;

    EditableImageSaveToAlbumTask(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Adds the saved file to the gallery and closes the dialog before telling the user the
        // image was saved.
        activity.addToGallery();
        activity.dialog.dismiss();
        activity.showDialog(activity.getString(R.string.SaveToAlbum), activity.getString(R.string.SavedToAlbum), null);
    }
}
