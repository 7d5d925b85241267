package com.rentezo.activities;

class EditableImageResetTask implements Runnable {
    final EditableImageActivity activity;

    EditableImageResetTask(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Closes the dialog and ends the task before the reset is completed.
        activity.dialog.dismiss();
        activity.onTaskFinished();
        activity.completeReset();
    }
}
