/*
 * Keeps a single bitmap and its base file name in static fields so one screen can hand an image to
 * the next. set stores both, get reads the bitmap, reset recycles and clears them, and filename
 * builds a timestamped name that filenameLast returns later.
 */
package com.rentezo.vps.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/*******************************************************************************
 * Statics method and variables for sharing bitmap
 ******************************************************************************/
public class BitmapStorage {
	private static final String TAG = BitmapStorage.class.getSimpleName();

	protected static Bitmap bitmap;
	protected static String filename;
	protected static String filenameLast;
	protected static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

	// simple and static access

	public static String filename() {
		// Appends "_", the current time as yyyyMMdd_HHmmss, and ".jpg" to the stored base name,
		// and remembers the result for filenameLast.
		filenameLast = filename + "_" + formatter.format(new Date()) + ".jpg";
		return filenameLast;
	}

	public static String filenameLast() {
		return filenameLast;
	}

	public static Bitmap get() {
		return bitmap;
	}

	public static void reset() {
		// release memory
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
		filename = null;
	}

	/**
	 * Replaces only the bitmap and keeps the base name from the last set or reset.
	 */
	public static void set(Bitmap b) {
		set(b, filename);
	}

	public static void set(Bitmap b, String name) {
		Log.i(TAG, "saving bitmap : " + name + "; bitmap: " + b);
		bitmap = b;
		filename = name;
	}
}
