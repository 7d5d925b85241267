package com.rentezo.vps.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A class for handling a bitmap and its rotation.
 *
 */
public class BitmapRotator {
    /**
     * the bitmap and its rotation in degrees
     */
    private Bitmap bitmap;
    private int rotation;

    /**
     * Returns the rotation matrix.
     */
    public Matrix getRotationMatrix() {

        Matrix matrix = new Matrix();

        // Zero returns the identity. Otherwise the steps are centre, rotate, re-centre. For
        // example, a 400x300 bitmap at 90 is shifted by (-200,-150), rotated, then shifted by
        // (150,200).
        if (rotation != 0) {

            // Move the bitmap center to the origin for pivoting
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));

            // Rotate around the origin
            matrix.postRotate(rotation);

            // Move the rotated bitmap to the center of the rotated display area
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }

        return matrix;
    }

    /**
     * Returns the rotation
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Returns the bitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Sets the rotation
     * (does not rotate image data)
     */
    public void setRotation(int step) {
        // Stored as given, without the full-turn reduction the constructor applies.
        rotation = step;
    }

    /**
     * Sets the bitmap data
     * (does not rotate image data)
     */
    public void setBitmap(Bitmap b) {
        bitmap = b;
    }

    /**
     * Calculates the displays height relative
     * to the current rotation state.
     */
    public int getDisplayHeight() {
        // Swaps the sides for 90 and 270, including -90. 0, 180 and any angle under 90 such as 45
        // do not swap. For example, 90 on 400x300 gives height 400.
        boolean transposed = (rotation / 90) % 2 != 0;
        return transposed ? bitmap.getWidth() : bitmap.getHeight();
    }

    /**
     * Calculates the displays width relative
     * to the current rotation state.
     */
    public int getDisplayWidth() {
        boolean transposed = (rotation / 90) % 2 != 0;
        return transposed ? bitmap.getHeight() : bitmap.getWidth();
    }

    public BitmapRotator(Bitmap b, int rSum) {
        bitmap = b;
        // Java's % keeps the sign, so -450 becomes -90 and 720 becomes 0.
        rotation = rSum % 360;  // discard full turns
    }

    public BitmapRotator(Bitmap b) {
        bitmap = b;
        rotation = 0;
    }

    /**
     * Static method for rotating bitmap data
     * by a given angle - in degrees
     */
    static public Bitmap rotate(Bitmap bm, int deg) {
        // A null bitmap or zero angle returns the input unchanged.
        if ((deg == 0) || (bm == null))
            return bm;
        Matrix matrix = new Matrix();
        matrix.setRotate(deg, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        // On OutOfMemoryError the unrotated original is returned and is not recycled.
        try {
            Bitmap bmr = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            // The source is recycled only when a new bitmap was made, so callers must use the
            // returned one.
            if (bm != bmr) {
                bm.recycle();
                bm = bmr;
            }
        } catch (OutOfMemoryError ex) {
            // We have no memory to rotate. Return the original bitmap.
        }

        return bm;
    }
}
