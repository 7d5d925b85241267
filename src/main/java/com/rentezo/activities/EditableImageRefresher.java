/*
 * Runnable that restores the last clicked view's background to the activity's default color and
 * then redraws the action bar.
 */
package com.rentezo.activities;

class EditableImageRefresher implements Runnable {
    final EditableImageActivity activity;

    EditableImageRefresher(EditableImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lastClickedView.setBackgroundColor(activity.defaultColor);
        activity.actionBar.invalidate();
    }
}
