package com.rentezo.activities;

class EditableImageResetTask implements Runnable {
    final EditableImageActivity activity;

    EditableImageResetTask(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Closes the dialog and adds the saved file to the gallery before the email picker opens.
        activity.dialog.dismiss();
        activity.addToGallery();
        activity.runEmailPicker();
    }
}
