/*
 * Runnable that sets the given view's background to transparent when run; the activity argument is
 * not kept.
 */
package com.rentezo.activities;

import android.graphics.Color;
import android.view.View;

class CropImageViewClearer implements Runnable {
    final View view;

    CropImageViewClearer(CropImageActivity activity, View v) {
        view = v;
    }

    @Override
    public void run() {
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
