package com.rentezo.vps.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.rentezo.vps.R;
import com.rentezo.vps.media.BitmapStore;
import com.rentezo.vps.media.MediaScanner;
import com.rentezo.vps.views.EditableImageBufferView;
import com.rentezo.vps.views.EditableImageView;

import java.io.File;

/**
 * Base of the editors: saving the edited image away from the UI thread, then telling the media
 * scanner or sending it by email.
 */
public abstract class BaseEditableImageActivity extends DefaultActivity {
    /**
     * The bars' background alpha.
     */
    protected int barAlpha = 160;

    /**
     * A button's background when not selected.
     */
    public int defaultColor = Color.TRANSPARENT;

    /**
     * The progress dialog that a running task shows; the task dismisses it.
     */
    public ProgressDialog dialog;

    /**
     * Saves EditableImageView's image to the next file name, then runs the task on the UI thread.
     */
    public void runTask(Runnable task) {
        save(() -> EditableImageView.saveBitmap(BitmapStore.nextFileName()), task);
    }

    /**
     * The same as runTask, for EditableImageBufferView.
     */
    public void runBufferTask(Runnable task) {
        save(() -> EditableImageBufferView.saveBitmap(BitmapStore.nextFileName()), task);
    }

    private void save(Runnable saving, Runnable task) {
        dialog = ProgressDialog.show(this, null, getString(R.string.SaveToAlbum), true);
        new Thread(() -> {
            saving.run();
            runOnUiThread(task);
        }).start();
    }

    /**
     * Tells the media scanner of the saved file.
     */
    public void addToGallery() {
        new MediaScanner(this, BitmapStore.getFileName(), "image/jpeg").connect();
    }

    /**
     * Opens an email chooser with the saved JPEG attached.
     */
    public void runEmailPicker() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("image/jpeg");
        email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(BitmapStore.getFileName())));
        startActivity(Intent.createChooser(email, getString(R.string.SendByEmail)));
    }
}
