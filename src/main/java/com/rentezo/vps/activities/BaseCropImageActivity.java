/*
 * Base for activities that obtain an image from the gallery or the camera and keep the picking
 * state across recreation. onCreate creates the storage folders and restores the image URI, camera
 * file, name, path and picker flag that onSaveInstanceState writes under matching keys.
 * startPicker launches the chosen picker at most once unless forced, with request code 100 for the
 * gallery and 200 for the camera. releaseResources frees the bitmap and the crop view.
 */
package com.rentezo.vps.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.rentezo.vps.R;
import com.rentezo.vps.views.CropImageView;
import com.rentezo.vps.views.CropWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseCropImageActivity extends MonitoredActivity {

    /**
     * Computed once at class load from the external storage root; cameraDir is nested inside
     * appDir.
     */
    public static final String appDir = (Environment.getExternalStorageDirectory() + "/Plastic Surgery/");
    public static final String cameraDir = appDir + "/Camera/";
    protected Matrix         imageMatrix = new Matrix();
    protected CropImageView cropView;
    public CropWindow        cropWindow;
    protected int            pendingAction;
    /**
     * Set only on the camera path and reset to null at every picker launch, so a gallery pick
     * leaves no stale file behind.
     */
    protected File           cameraFile;
    protected Bitmap         bitmap         = null;
    protected Uri            imageUri       = null;
    protected String imagePath;
    protected String imageName;
    public boolean cropActive;
    public boolean cropBusy;
    /**
     * Becomes true after the first startPicker call and is saved across recreation, so a restored
     * activity does not relaunch the picker by itself.
     */
    protected boolean pickDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create needed dirs if need
        new File(appDir).mkdirs();
        new File(cameraDir).mkdirs();

        // Only a recreated activity has saved state; onSaveInstanceState writes the strings only
        // when they are non-null, hence the key checks.
        if (savedInstanceState != null) {
            pickDialogShown = savedInstanceState.getBoolean("pick_dialog_showed", false);
            if (savedInstanceState.containsKey("image_uri") && savedInstanceState.getString("image_uri") != null) {
                imageUri = Uri.parse(savedInstanceState.getString("image_uri"));
            }
            if (savedInstanceState.containsKey("camera_file") && savedInstanceState.getString("camera_file") != null) {
                cameraFile = new File(savedInstanceState.getString("camera_file"));
            }
            imageName = savedInstanceState.getString("image_name");
            imagePath = savedInstanceState.getString("image_path");

        }
    }

    /**
     * Launches the gallery picker (request 100) or the camera (request 200),
     * depending on the "type" extra of the intent.
     *
     * @param startUnspecified -  true - start even if the picker was already shown.
     *                         false - do nothing if the picker was already shown
     */
    public void startPicker(boolean startUnspecified){
        // Example: once a first call has set pickDialogShown, startPicker(false) returns at once
        // while startPicker(true) launches again.
        if (pickDialogShown && !startUnspecified) return;
        cameraFile = null;
        Intent intent;
        Bundle extras = getIntent().getExtras();

        // Enum constants stay singletons even after serialization, so == matches the extra; any
        // other value launches nothing but still marks the picker as shown.
        if (extras.get("type") == ImageSource.GALLERY) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.GalleryPicker)), 100);
        } else if (extras.get("type") == ImageSource.CAMERA) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // Names the file by the current second, so two captures within the same second share
            // one name.
            cameraFile = new File(cameraDir + sdf.format(new Date()) + ".jpg");
            // imageUri is set before launch so the capture has an output target and the URI
            // survives recreation through onSaveInstanceState.
            imageUri = Uri.fromFile(cameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 200);
        }
        pickDialogShown = true;
    }

    /**
     * Expects cropView to be non-null; the bitmap is recycled before its reference is dropped, so
     * it must not be drawn afterwards.
     */
    public void releaseResources() {
        if (bitmap != null) bitmap.recycle();
        cropView.clear();
        cropView = null;
        bitmap = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Only non-null values are written after the flag, which is why onCreate checks for each
        // key before reading it.
        out.putBoolean("pick_dialog_showed", pickDialogShown);
        if (imageUri != null) out.putString("image_uri", imageUri.toString());
        if (cameraFile != null) out.putString("camera_file", cameraFile.getAbsolutePath());
        if (imageName != null) out.putString("image_name", imageName);
        if (imagePath != null) out.putString("image_path", imagePath);
    }

}
