/*
 * Loads a picked or camera image scaled down to the screen and turned upright from its EXIF tag,
 * then shows it in a crop view with one centred selection. Rotate buttons add quarter turns to
 * mImageAngle, which is applied only when the result is built. cropBitmap and cropAllBitmap put
 * the result in BitmapStorage under PATH_TO_SAVE_RESULT plus the image name, free the local bitmap
 * and view, and open an edit screen chosen by SDK level. loadImage must run before any crop or
 * rotate action, because those use mBitmap, mImageView and mCrop.
 */
package com.rentezo.vpsx.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentezo.vps.R;
import com.rentezo.vps.activities.BaseCropImageActivity;
import com.rentezo.vps.utils.BitmapStorage;
import com.rentezo.vps.utils.RotateBitmap;
import com.rentezo.vps.views.CropImageView;
import com.rentezo.vps.views.HighlightView;
import com.rentezo.vpsx.PSSApp;

import java.io.File;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImageActivity extends BaseCropImageActivity {

	private static final String TAG = CropImageActivity.class.getSimpleName();

	/**
	 * Uses the whole loaded bitmap with no cropping. Only the quarter turns the user added are
	 * applied, because loadImage already set the angle to zero after fixing the EXIF orientation.
	 */
	public void cropAllBitmap() {
		// rotation
		if (mImageAngle != 0)
			mBitmap = RotateBitmap.rotate(mBitmap, mImageAngle);

		// set modified bitmap
		String newPath = PATH_TO_SAVE_RESULT + mImageName;
		BitmapStorage.set(mBitmap, newPath);

		// release memory
		if (mImageView != null)
			mImageView.clear();
		// The bitmap now belongs to BitmapStorage, so only the local reference is dropped here and
		// it is not recycled.
		mBitmap = null;
		mImageView = null;

		// go to edit screen
		if (Build.VERSION.SDK_INT >= 8)
			startActivity(new Intent(this, EditableImageActivity.class));
		else
			startActivity(new Intent(this, EditableImageBufferActivity.class));
		finish();
	}

	public void cropBitmap() {
		Rect r = mCrop.getCropRect();

		int width = r.width();
		int height = r.height();

		// Odd sizes are rounded up to even: a 301x200 selection gives a 302x200 bitmap, and
		// drawBitmap stretches the source rect to fill it.
		if (width % 2 > 0)
			width += 1;

		if (height % 2 > 0)
			height += 1;

		try {

			// crop selected area
			Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			{
				Canvas canvas = new Canvas(croppedImage);
				Rect dstRect = new Rect(0, 0, width, height);
				// Drawing has to finish before mBitmap is recycled a few lines below.
				canvas.drawBitmap(mBitmap, r, dstRect, null);
			}

			// release memory
			mImageView.clear();
			mBitmap.recycle();

			// rotation
			if (mImageAngle != 0)
				croppedImage = RotateBitmap.rotate(croppedImage, mImageAngle);

			// set modified bitmap
			String newPath = PATH_TO_SAVE_RESULT + mImageName;
			BitmapStorage.set(croppedImage, newPath);

			// release memory
			mImageView = null;
			mBitmap = null;

			// go to edit screen
			if (Build.VERSION.SDK_INT >= 8)
				startActivity(new Intent(this, EditableImageActivity.class));
			else
				startActivity(new Intent(this, EditableImageBufferActivity.class));
			finish();

		} catch (OutOfMemoryError e) {
			// Any failure shows a dialog and stays on this screen without navigating.
			standardAlertDialog(getString(R.string.Error), getString(R.string.OutOfMemory), null);
		} catch (Exception e) {
			standardAlertDialog(getString(R.string.Error), getString(R.string.TechnicalError), null);
		}
	}

	public void onClickFeature(final View v) {
		switch (v.getId()) {
		case R.id.action_cancel:
			onBackPressed();
			releaseMemory();
			break;
		case R.id.action_selectall:
			cropAllBitmap();
			break;
		case R.id.action_transform_ccw:
			// rotate the complete image left
		{
			// Turns add up without being wrapped, so two left turns give -180 and then feed
			// RotateBitmap.
			mImageAngle -= 90;
			// The view is handed the unchanged source bitmap with the new angle, and
			// updateHighlightMatrixes then realigns the selection to the rotated display.
			mImageView.setImageRotateBitmapResetBase(new RotateBitmap(mBitmap, mImageAngle), false);
			mImageView.updateHighlightMatrixes();
			// Gives the pressed button brief gray feedback and clears it after 400 ms.
			v.setBackgroundColor(Color.GRAY);
			v.postDelayed(new Runnable() {
				public void run() {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
			}, 400);
		}
			break;
		case R.id.action_transform_cw:
			// rotate the complete image right
		{
			mImageAngle += 90;
			RotateBitmap r = new RotateBitmap(mBitmap, mImageAngle);
			mImageView.setImageRotateBitmapResetBase(r, false);
			mImageView.updateHighlightMatrixes();
			v.setBackgroundColor(Color.GRAY);
			v.postDelayed(new Runnable() {
				public void run() {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
			}, 400);
		}
			break;
		case R.id.action_crop:
			cropBitmap();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Continues only when the result is OK. Only request 100 takes a new URI from the intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: // pick image
				// Only this request code replaces chosenImageUri, and every OK result then reloads
				// the image from the current URI or camera file.
				chosenImageUri = intent.getData();
				break;
			default:
				break;
			}
			loadImage();
		} else {
			onBackPressed();
			// Only a failed request 200 deletes the content at chosenImageUri; any error from the
			// delete is ignored.
			if (200 == requestCode) {
				try {
					// discard the content at the chosen uri
					getContentResolver().delete(chosenImageUri, null, null);
				} catch (Exception e) {
				}
			}
			finish();
		}
	}

	private void loadImage() {
		setContentView(R.layout.image_crop);

		try {
			// The camera file takes priority over the picked URI, and a URI that cannot be turned
			// into a path fails through to the Throwable handler below.
			if (mCameraFile == null) {
				mImagePath = getRealPathFromURI(chosenImageUri);
				if (mImagePath == null)
					throw new Exception("There is no path uri");
			} else {
				mImagePath = mCameraFile.getAbsolutePath();
			}

			ExifInterface exif = new ExifInterface(mImagePath);
			// images without an orientation tag are treated as not rotated
			switch (exif.getAttributeInt("Orientation", 1)) {
			case 6:
				mImageAngle = 90;
				break;
			case 8:
				mImageAngle = 270;
				break;
			case 3:
				mImageAngle = 180;
				break;
			}

			// The base name has its extension removed, so "IMG_1.jpg" becomes "IMG_1", which the
			// crop methods then append to PATH_TO_SAVE_RESULT.
			mImageName = new File(mImagePath).getName();

			// remove extension
			int ind = mImageName.lastIndexOf(".");
			if (ind != -1)
				mImageName = mImageName.substring(0, ind);

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the image size is read into outWidth and
			// outHeight, and no pixels are decoded.
			BitmapFactory.decodeFile(mImagePath, bounds);

			int imageWidth = bounds.outWidth;
			int imageHeight = bounds.outHeight;
			int imageSize = Math.max(imageWidth, imageHeight);

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();
			int displaySize = Math.max(displayWidth, displayHeight);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inTempStorage = new byte[16 * 1024];
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1;

			// For a 4000x3000 image on a 1080x1920 display, the ratios are ceil(3.70)=4 and
			// ceil(1.56)=2, so inSampleSize becomes 4 and decodes about 1000x750.
			int widthRatio = (int) Math.ceil((float) imageWidth / (float) displayWidth);
			int heightRatio = (int) Math.ceil((float) imageHeight / (float) displayHeight);
			int maxRatio = Math.max(widthRatio, heightRatio);

			if (maxRatio > 1) {
				options.inSampleSize = maxRatio;
			}

			Log.v(PSSApp.LOG_TAG, "bitmap sample size " + options.inSampleSize);

			try {
				mBitmap = BitmapFactory.decodeFile(mImagePath, options);
			} catch (OutOfMemoryError e) {
				Log.e(PSSApp.LOG_TAG, "error", e);
				// Makes a single retry with a sample size one higher, for example 4 to 5; a second
				// OutOfMemoryError reaches the outer handler.
				options.inSampleSize++;
				Log.v(PSSApp.LOG_TAG, "try again with increased sample size " + options.inSampleSize);
				mBitmap = BitmapFactory.decodeFile(mImagePath, options);
			}

			if (mImageAngle != 0) {
				mBitmap = RotateBitmap.rotate(mBitmap, mImageAngle);
				// The bitmap is now upright, so the angle is reset and from here on counts only
				// the user's rotate presses.
				mImageAngle = 0;
			}

			mImageView = (CropImageView) findViewById(R.id.image);
			mImageView.setImageBitmapResetBase(mBitmap, true);

			// The block runs exactly once.
			do {
				HighlightView hv = new HighlightView(mImageView);
				imageWidth = mBitmap.getWidth();
				imageHeight = mBitmap.getHeight();
				float proportions = (float) imageWidth / imageHeight;

				Rect imageRect = new Rect(0, 0, imageWidth, imageHeight);

				float screenProportions = (float) displayWidth / displayHeight;

				// largest centered area with the screen proportions
				int cropWidth;
				int cropHeight;

				// Chooses the largest centred rectangle with the screen's aspect ratio. For
				// 1000x750 (1.333) on 1080x1920 (0.5625), the height stays 750, the width is
				// (int)(750*0.5625)=421, and x=(1000-421)/2=289 with y=0.
				if (proportions > screenProportions) {
					cropHeight = imageHeight;
					cropWidth = (int) (cropHeight * screenProportions);
				} else {
					cropWidth = imageWidth;
					cropHeight = (int) (cropWidth / screenProportions);
				}

				int x = (imageWidth - cropWidth) / 2;
				int y = (imageHeight - cropHeight) / 2;

				RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

				// initialize crop
				hv.setup(mImageMatrix, imageRect, cropRect, false, false);
				mImageView.add(hv);

			} while (false);

			// set crop
			mCrop = mImageView.mHighlightViews.get(0);
			mCrop.setFocus(true);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			onBackPressed();
			// Running out of memory leaves the screen with a toast, while other load errors below
			// clear the URI and call runRequiredPicker(true) instead.
			Toast.makeText(this, getString(R.string.TechnicalError) + " " + e.getClass().getName(), 5000).show();
		} catch (Throwable e) {
			Log.e(TAG, "loading bitmap error", e);
			chosenImageUri = null;
			runRequiredPicker(true);
			Toast.makeText(this, R.string.UnableToLoadAnImage, 5000).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "Create");
		// A restored instance reloads only when chosenImageUri is already set, and
		// runRequiredPicker(false) runs on every create.
		if (savedInstanceState != null) {
			if (chosenImageUri != null)
				loadImage();
		}

		runRequiredPicker(false);
	}

}
