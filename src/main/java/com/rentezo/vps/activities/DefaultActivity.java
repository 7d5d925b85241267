package com.rentezo.vps.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.rentezo.vps.R;

/**
 * Base of the app's screens: alerts, links, storage checks and the rate prompt.
 */
public class DefaultActivity extends Activity {
    /**
     * Launches of the start screen after which the rate prompt shows.
     */
    static final long LAUNCHES_UNTIL_PROMPT = 5;

    /**
     * Shows a cancelable alert; its one button runs the listener, or only closes it when the
     * listener is null.
     */
    public void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        showDialog(title, message, true, listener);
    }

    public void showDialog(String title, String message, boolean cancelable,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, listener)
            .show();
    }

    /**
     * Confirming runs the listener; the other button only closes the dialog.
     */
    public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file's path for a file: uri, or the media store's data column for a content: uri; null
     * where there is none.
     */
    public String getPathFromUri(Uri uri) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String[] projection = { MediaStore.Images.Media.DATA };
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst())
                return null;
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    /**
     * Counts a launch of the start screen; from the threshold on, asks the user to rate the app
     * unless they chose never to be asked.
     */
    public void appLaunched() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("dontshowagain", false))
            return;

        SharedPreferences.Editor editor = preferences.edit();
        long launchCount = preferences.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        editor.commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT)
            return;

        Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.RateTitle);
        dialog.setContentView(R.layout.rate);
        dialog.findViewById(R.id.rate).setOnClickListener(new RateAppClickListener(this, editor, dialog));
        dialog.findViewById(R.id.later).setOnClickListener(new ResetLaunchCountClickListener(this, dialog, editor));
        dialog.findViewById(R.id.never).setOnClickListener(new DontShowAgainClickListener(this, editor, dialog));
        dialog.show();
    }
}
