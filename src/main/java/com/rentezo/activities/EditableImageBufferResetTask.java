package com.rentezo.activities;

class EditableImageBufferResetTask implements Runnable {
    final EditableImageBufferActivity activity;

    EditableImageBufferResetTask(EditableImageBufferActivity activity) {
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
