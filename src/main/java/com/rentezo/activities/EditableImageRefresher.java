package com.rentezo.activities;

import android.os.Build;

class EditableImageRefresher implements Runnable {
    final EditableImageActivity activity;

    EditableImageRefresher(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Restores the last clicked view to the activity's default color, then redraws the action
        // bar.
        activity.lastClickedView.setBackgroundColor(activity.defaultColor);
        int sdkVersion = Build.VERSION.SDK_INT;
        activity.actionBar.invalidate();
    }
}
