package com.rentezo.activities;

class EditableImageBufferResetTask implements Runnable {
    final EditableImageBufferActivity activity;

    EditableImageBufferResetTask(EditableImageBufferActivity activity) {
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
