/*
 * Lets the user pick or shoot a photo, shows it in a crop view, and saves either the cropped
 * region or the whole image before opening EditableImageActivity. onCreate starts the picker, and
 * onActivityResult takes the result URI and calls loadImage. loadImage decodes a bitmap sized to
 * the display, applies the EXIF rotation and places a centred crop window with the screen's
 * proportions. The rotate buttons change only pendingAction and the preview; saveCropped and
 * saveAll apply pendingAction to the stored bitmap. bitmap, cropView, cropWindow, imagePath,
 * imageName and pendingAction are inherited state shared by these steps.
 */
package com.rentezo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentezo.vps.CrashReporter;
import com.rentezo.vps.PSSLibApp;
import com.rentezo.vps.R;
import com.rentezo.vps.activities.BaseCropImageActivity;
import com.rentezo.vps.media.BitmapRotator;
import com.rentezo.vps.media.BitmapStore;
import com.rentezo.vps.views.CropWindow;

import java.io.File;

public class CropImageActivity extends BaseCropImageActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// After a restore with a known URI the image is reloaded at once, and the picker is still
		// started afterwards.
		if(savedInstanceState != null &&
			imageUri != null)
			loadImage();
		
	    startPicker(false);
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(PSSLibApp.logTag,
			"requestCode = " + requestCode +
			"; resultCode - " + resultCode +
			"; intent - " + intent);
	    // Any non-OK result leaves the screen. For request 200 the content entry at imageUri is
	    // also deleted, and a failed delete is only logged.
	    if(resultCode != RESULT_OK){	        	
	    	onBackPressed();
	    	if (200 == requestCode) {
				try {
					getContentResolver().delete(imageUri, null, null);
				} catch (Exception e) {
		    		Log.e(PSSLibApp.logTag, "getContentResolver().delete: e - " + e.getLocalizedMessage());
				}
	    	}
	    	finish();
	        return;
	    }
 
	    // Only request 100 reads the URI from the intent data; other results keep the imageUri
	    // already set.
	    if(requestCode == 100){
	        imageUri = intent.getData();
	        Log.d(PSSLibApp.logTag, "chosenImageUri - " + imageUri);
	    }

	   	loadImage();
	}
	
	private void loadImage() {
		setContentView(R.layout.image_crop);		
            	
		Toast msg = null;

        try {
        	// A camera file takes precedence over the URI. Without one, the URI must resolve to a
        	// file path, or loading falls through to the generic error branch.
        	if (cameraFile == null) {
        		if ((imagePath = getPathFromUri(imageUri)) == null)
        			throw new Exception("There is no path uri");
        	}
        	else
        		imagePath = cameraFile.getAbsolutePath();
        	        	
        	/* Check if turned. Rotate accordingly */
        	int orientationReference;
			ExifInterface exif = new ExifInterface(imagePath);
			String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing EXIF tag counts as normal orientation. Only the 90, 180 and 270 tags set
			// pendingAction, which is applied and then cleared after decoding.
			orientationReference = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

			switch (orientationReference) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				pendingAction = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				pendingAction = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				pendingAction = 270;
				break;
			default:
				break;
			}

        	// imageName is the file name without its last extension, e.g. photo.v2.jpg becomes
        	// photo.v2; the saved result is stored under it.
        	imageName = new File(imagePath).getName();
        	int index;
        	if (-1 != (index = imageName.lastIndexOf(".")))
        		imageName = imageName.substring(0, index);

		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // This first pass reads only the dimensions and allocates no pixels.
		    options.inJustDecodeBounds = true;

		    BitmapFactory.decodeFile(imagePath, options);
		    int bitmapWidth = options.outWidth;
		    int bitmapHeight = options.outHeight;
		    
		    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		    int displayWidth = display.getWidth();
		    int displayHeight = display.getHeight();

		    /* Prepare options for decoding the bitmap, sampled down to the display size */
		    options = new BitmapFactory.Options();
		    options.inScaled = false;
		    options.inTempStorage = new byte[16 * 1024];
		    options.inJustDecodeBounds = false;
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    options.inSampleSize = 1;
		    // The sample size is the larger rounded-up ratio of image to display. For example, a
		    // 4000x3000 image on a 1080x1920 display gives max(ceil(3.70), ceil(1.56)) = 4.
		    int sampleSize = (int)Math.max(Math.ceil(bitmapWidth / (float)displayWidth), Math.ceil(bitmapHeight / (float)displayHeight));
		    if(sampleSize > 1)
		        options.inSampleSize = sampleSize;
		    
		    Log.v(PSSLibApp.logTag, "bitmap sample size " + options.inSampleSize);

		    try {
		    	bitmap = BitmapFactory.decodeFile(imagePath, options);
		    } catch (OutOfMemoryError e) {
				Log.e(PSSLibApp.logTag, "error", e);	
				// On out-of-memory the decode is retried once with the sample size raised by one;
				// a second failure reaches the outer OutOfMemoryError handler.
				options.inSampleSize += 1;
			    Log.v(PSSLibApp.logTag, "try again with increased sample size " + options.inSampleSize);
			    bitmap = BitmapFactory.decodeFile(imagePath, options);
		    }
		    
		    if (pendingAction != 0) {
				bitmap = BitmapRotator.rotate(bitmap, pendingAction);
				// The EXIF rotation is now part of bitmap, so pendingAction is reset to keep it
				// from being applied again at save.
				pendingAction = 0;
			}

			cropView = findViewById(R.id.image);
			cropView.setImageBitmap(bitmap, true);

			final CropWindow cropWindow = new CropWindow(cropView);
			int loadedWidth = bitmap.getWidth();
			int loadedHeight = bitmap.getHeight();
		    int newCropWidth, newCropHeight;

		    /* Choose the larger dimension of bitmap to fill, but scalable */
		    Rect newBitmapRect = new Rect(0, 0, loadedWidth, loadedHeight);		    
		    
		    float displayAspect = displayWidth / (float)displayHeight;
		    float bitmapAspect = loadedWidth / (float)loadedHeight;
				    
		    // The crop window takes the display's aspect ratio and fills the image along the
		    // limiting side. Example: a 2000x1000 bitmap on a 1080x1920 display has aspect 2 >
		    // 0.5625, so the height stays 1000, the width becomes 562, and the window is centred
		    // at left 719.
		    if (bitmapAspect > displayAspect) {
			    newCropHeight = loadedHeight;
			    newCropWidth = (int)(newCropHeight * displayAspect);
		    }
		    else {
			    newCropWidth = loadedWidth;
			    newCropHeight = (int)(newCropWidth / displayAspect);
		    }		    
		    
		    RectF newCropRect = new RectF((loadedWidth - newCropWidth) / 2, (loadedHeight - newCropHeight) / 2,
		    	(loadedWidth - newCropWidth) / 2 + newCropWidth, (loadedHeight - newCropHeight) / 2 + newCropHeight);			    
			cropWindow.initialize(imageMatrix, newBitmapRect, newCropRect, false, false);
			// The window is added as an overlay and then read back as the view's first overlay,
			// which becomes the active crop window.
			cropView.addOverlay(cropWindow);
			this.cropWindow = cropView.overlays.get(0);
			this.cropWindow.setEnabled(true);
		}
        catch (OutOfMemoryError e) {
        	// Out of memory leaves the screen and shows a technical-error toast that names the
        	// error class.
        	e.printStackTrace();
        	CrashReporter.report(e);
			onBackPressed();
			msg = Toast.makeText(this, getString(R.string.TechnicalError)+ " "+e.getClass().getName(), Toast.LENGTH_LONG);
        }	
        catch (Throwable t) {
    		Log.e(PSSLibApp.logTag, "loading bitmap error", t);	
        	// Any other failure clears the URI, reopens the picker and shows an unable-to-load
        	// toast.
        	imageUri = null;
        	startPicker(true);
        	msg = Toast.makeText(this, R.string.UnableToLoadAnImage, Toast.LENGTH_LONG);
        }	
        
        // Both error branches set msg, and it is shown here after the try.
        if (msg != null)
        	msg.show();
	}

	/**
	 * Copies the crop region into a new bitmap whose sides are rounded up to even numbers, e.g.
	 * 301x200 becomes 302x200, so the region is scaled by at most one pixel per side. The source
	 * bitmap is recycled, the result is rotated by pendingAction and stored, and the editor opens.
	 * Any error shows an alert and keeps this screen open.
	 */
	public void saveCropped(){
		Rect cropRect = cropWindow.getCropRect();
		
		/* Round the crop dimensions up to even values */
		int right = cropRect.width();
		int bottom = cropRect.height();
		
		if (0 < right % 2)
			right++;
		
		if (0 < bottom % 2)
			bottom++;

		try {
		    Bitmap result = Bitmap.createBitmap(right, bottom, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(result);
		
		    Rect crop = new Rect(0, 0, right, bottom);
			canvas.drawBitmap(bitmap, cropRect, crop, null);
			
			cropView.clear();
			bitmap.recycle();
			
			// pendingAction here holds only the user's rotate presses, because loadImage cleared
			// the EXIF angle.
			if (pendingAction != 0)
				result = BitmapRotator.rotate(result, pendingAction);
			
			BitmapStore.store(result, appDir + imageName);
			
			cropView = null;
			bitmap = null;			

			startActivity(new Intent(CropImageActivity.this, EditableImageActivity.class));
			finish();
		} catch (OutOfMemoryError e) {
			CrashReporter.report(e);
			showDialog(getString(R.string.Alert), getString(R.string.OutOfMemoryError), null);	
		} catch (Exception e) {
			CrashReporter.report(e);
			showDialog(getString(R.string.Alert), getString(R.string.TechnicalError), null);	
		}
	}
	
	/**
	 * Stores the whole loaded bitmap, rotated by pendingAction, under the same name that
	 * saveCropped uses, then opens the editor; unlike saveCropped it does not recycle the source
	 * bitmap.
	 */
	public void saveAll() {		
		if (pendingAction != 0)
			bitmap = BitmapRotator.rotate(bitmap, pendingAction);
			
		BitmapStore.store(bitmap, appDir + imageName);
		
		// cropView is checked before clearing because it can be null here.
		if (cropView != null)
			cropView.clear();

		cropView = null;
		bitmap = null;
		
		startActivity(new Intent(CropImageActivity.this, EditableImageActivity.class));		
		finish();
	}

	public void onClickFeature(View view) {
		switch (view.getId()) {
		case R.id.action_transform_ccw:
			// Each press shifts pendingAction by 90 without wrapping, so values such as -90 or 450
			// reach BitmapRotator. Only the preview is rotated until the image is saved.
			pendingAction -= 90;
			cropView.setImageRotated(new BitmapRotator(bitmap, pendingAction), false);
			cropView.recenter();
			// The button turns gray, and CropImageOverlayClearer is posted to run on it 400 ms
			// later.
			view.setBackgroundColor(Color.GRAY);
			view.postDelayed(new CropImageOverlayClearer(this, view), 400l);
			break;
		case R.id.action_transform_cw:
			pendingAction += 90;
			cropView.setImageRotated(new BitmapRotator(bitmap, pendingAction), false);
			cropView.recenter();
			view.setBackgroundColor(Color.GRAY);
			view.postDelayed(new CropImageViewClearer(this, view), 400l);
			break;
		case R.id.action_crop:
			saveCropped();
			break;
		case R.id.action_selectall:
			saveAll();
			break;
		case R.id.action_cancel:
			// Cancel leaves through onBackPressed and then calls releaseResources.
			onBackPressed();
			releaseResources();
			break;
		default:
			break;
		}
	}	
}
