package com.rentezo.vps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.rentezo.vps.media.BitmapRotator;

import java.util.ArrayList;

/**
 * Shows a bitmap, rotated by a BitmapRotator, fitted whole and centred in the view, with crop
 * windows drawn over it. The image matrix maps the bitmap's own pixels to the content area
 * (inside the padding), and the overlays draw through a copy of it.
 */
public class CropImageView extends ImageView {

	/**
	 * Crop windows over the image, drawn in the order they were added.
	 */
	public final ArrayList<CropWindow> overlays = new ArrayList<CropWindow>();

	private BitmapRotator rotator;

	/**
	 * The overlay taking the current gesture, or null.
	 */
	private CropWindow touched;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap unrotated; see setImageRotated.
	 */
	public void setImageBitmap(Bitmap bitmap, boolean reset) {
		setImageRotated(new BitmapRotator(bitmap), reset);
	}

	/**
	 * Shows the rotator's bitmap through its rotation, fitted and centred. The overlays are not
	 * touched; recenter() brings them up to date.
	 *
	 * @param reset accepted for the callers but changes nothing: the view keeps no zoom or pan
	 *              of its own, so the fit is always computed afresh.
	 */
	public void setImageRotated(BitmapRotator rotator, boolean reset) {
		this.rotator = rotator;
		Bitmap bitmap = rotator.getBitmap();
		BitmapDrawable drawable = null;
		if (bitmap != null) {
			drawable = new BitmapDrawable(getResources(), bitmap);
			// No density scaling, so one drawable unit is one bitmap pixel for the image matrix.
			drawable.setTargetDensity(bitmap.getDensity());
		}
		setImageDrawable(drawable);
		fit();
	}

	/**
	 * Fits and centres the image again, e.g. after a rotation, and gives every overlay the new
	 * image matrix.
	 */
	public void recenter() {
		fit();
		Matrix matrix = getImageMatrix();
		for (CropWindow overlay : overlays)
			overlay.setMatrix(matrix);
		invalidate();
	}

	public void addOverlay(CropWindow overlay) {
		overlays.add(overlay);
		overlay.setMatrix(getImageMatrix());
		invalidate();
	}

	/**
	 * Lets go of the bitmap, which the caller then recycles. The overlays stay.
	 */
	public void clear() {
		rotator = null;
		setImageDrawable(null);
	}

	/**
	 * Sets the image matrix to the rotation, then the uniform scale and translation that fit the
	 * rotated bitmap whole in the content area, centred. Does nothing until the view has a size.
	 */
	private void fit() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (rotator == null || rotator.getBitmap() == null || width <= 0 || height <= 0)
			return;

		float displayWidth = rotator.getDisplayWidth();
		float displayHeight = rotator.getDisplayHeight();
		float scale = Math.min(width / displayWidth, height / displayHeight);

		Matrix matrix = rotator.getRotationMatrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((width - displayWidth * scale) / 2, (height - displayHeight * scale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Here rather than in onSizeChanged, which runs before ImageView has applied its frame,
		// so getImageMatrix() would still return the old matrix.
		if (changed)
			recenter();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// ImageView draws the image inside the padding, so the overlays are too.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		for (CropWindow overlay : overlays)
			overlay.draw(canvas);
		canvas.restore();
	}

	/**
	 * A press picks the topmost overlay that the touch hits; moves go to it until the gesture
	 * ends.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getPaddingLeft();
		float y = event.getY() - getPaddingTop();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touched = null;
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).touch(x, y) != TouchMode.None) {
					touched = overlays.get(i);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched != null)
				touched.drag(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = null;
			break;
		default:
			break;
		}
		return true;
	}
}
