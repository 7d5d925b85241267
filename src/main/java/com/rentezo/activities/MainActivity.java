/*
 * Start screen that wires the info links and the gallery and camera pickers, then opens
 * CropImageActivity with a "type" extra naming the image source. Both pickers need write-storage
 * and camera permission. When either is missing, both are requested, with code 1000 for the camera
 * picker and 2000 for the gallery picker, and onRequestPermissionsResult opens the cropper for the
 * matching source once both are granted.
 */
package com.rentezo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rentezo.vps.CrashReporter;
import com.rentezo.vps.R;
import com.rentezo.vps.activities.ImageSource;
import com.rentezo.vps.activities.LicenseActivity;

public class MainActivity extends LicenseActivity {
	
	@Override
	public void onBackPressed() {
		// The task is sent to the background before the normal back handling runs.
		moveTaskToBack(true);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.main);
			
	        findViewById(R.id.menu_company).setOnClickListener(view -> showInfoDialog(1));
	        findViewById(R.id.menu_dislaimer)
	        		.setOnClickListener(view -> openUrl(getString(R.string.PrivacyURL)));
	        findViewById(R.id.menu_url).setOnClickListener(view -> openUrl(getString(R.string.AboutURL)));
	        appLaunched();
	        
	        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
	        	findViewById(R.id.camera_picker).setEnabled(false);
		} catch (OutOfMemoryError e) {
			// Out of memory during setup shows an alert whose button leaves through onBackPressed.
			CrashReporter.report(e);
			showDialog(getString(R.string.Alert),
					getString(R.string.OutOfMemoryError),
					false,
					(dialog, which) -> onBackPressed());
		}
	}
	
	public void onClickFeature(View view) {
		if (view.getId() == R.id.gallery_picker) {
			if (hasStoragePermissions())
				openCropper(false);
			else
				ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA },
					2000);
		} else if (view.getId() == R.id.camera_picker) {
			if (hasStoragePermissions())
				openCropper(true);
			else
				ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA },
					1000);
		}
	}
	
	private void openCropper(boolean fromCamera) {
		// The cropper opens only when an SD card is available; otherwise an alert is shown.
		if (isSdCardAvailable()) {
			Intent intent = new Intent(MainActivity.this, CropImageActivity.class);
			startActivity(intent.putExtra("type", fromCamera ? ImageSource.CAMERA : ImageSource.GALLERY));
		} else {
			showDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);			
		}
	}
	
	/**
	 * Both permissions are required, even for the gallery picker.
	 */
	private boolean hasStoragePermissions() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 
				PackageManager.PERMISSION_GRANTED && 
				ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
				PackageManager.PERMISSION_GRANTED;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, 
			int[] grantResult) {
		if (1000 == requestCode ||
			2000 == requestCode) {
			// The first and second results must both be granted; otherwise this screen finishes.
			if (0 < grantResult.length &&
				PackageManager.PERMISSION_GRANTED == grantResult[0] &&
				PackageManager.PERMISSION_GRANTED == grantResult[1])
				openCropper(1000 == requestCode);
			else
				finish();
		}
	}
	
	public void showInfoDialog(int text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(getString(R.string.Done), 
	    	(dialog, id) -> dialog.cancel());
        
		// 0 shows the disclaimer and 1 the company text; any other value gives a dialog with only
		// the Done button.
		if (text == 0)
			builder.setMessage(getString(R.string.DisclaimerText));
		else if (text == 1) 
			builder.setMessage(getString(R.string.CompanyText));
		
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
