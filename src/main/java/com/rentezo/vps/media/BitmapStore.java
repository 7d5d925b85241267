package com.rentezo.vps.media;

import android.graphics.Bitmap;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static store for the bitmap to save.
 *
 */
public class BitmapStore {
    private static final String logTag = "a";
    /**
     * A single shared instance. SimpleDateFormat is not thread-safe, so nextFileName must not run
     * concurrently.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    protected static String baseName; // not a path or a dir at all.
    protected static String fileName;
    protected static Bitmap bitmap = null;

    /**
     * Builds a file name from the base name and the current time
     * and remembers it.
     */
    public static String nextFileName() {
        // The base "img" gives img_yyyyMMdd_HHmmss.jpg in local time. Two calls within one second
        // give the same name. With no base set, the name starts with "null".
        fileName = baseName + "_" + dateFormat.format(new Date()) + ".jpg"; // ends with .jpg
        return fileName;
    }

    public static void store(Bitmap b, String name) {
        Log.i(logTag, "saving bitmap : " + name + "; bitmap: " + b);
        bitmap = b;
        baseName = name;
    }

    public static String getFileName() {
        return fileName;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void clear() {
        // Recycles only a live bitmap, so repeated calls do no harm. fileName is kept.
        if ((bitmap != null) && !bitmap.isRecycled()) {
            bitmap.recycle();
        } // dereference for GC later
        bitmap = null;
        baseName = null;
    }
}
