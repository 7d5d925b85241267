package com.rentezo.vps.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop rectangle over a CropImageView. The rectangle is kept in the pixels of the unrotated
 * bitmap; the matrix maps them to the view (rotation included) and its inverse maps touches back.
 */
public class CropWindow {

	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 4;
	private static final int BOTTOM = 8;

	/**
	 * How far from an edge a touch still catches it, in dp.
	 */
	private static final float EDGE_REACH_DP = 20f;

	/**
	 * Smallest side while growing, in bitmap pixels.
	 */
	private static final float MIN_SIZE = 16f;

	private final CropImageView view;
	private final Matrix matrix = new Matrix();
	private final Matrix inverse = new Matrix();
	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();
	private boolean circle;
	private boolean enabled;

	private final float edgeReach;
	private TouchMode mode = TouchMode.None;
	/**
	 * Edge flags caught by the last touch, for Grow.
	 */
	private int edges;
	private float lastX, lastY;

	private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path shade = new Path();
	private final Path outline = new Path();

	public CropWindow(CropImageView view) {
		this.view = view;
		float density = view.getResources().getDisplayMetrics().density;
		edgeReach = EDGE_REACH_DP * density;
		shadePaint.setColor(Color.argb(136, 0, 0, 0));
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2 * density);
		outlinePaint.setColor(Color.WHITE);
	}

	/**
	 * @param matrix     bitmap pixels to view; copied, and replaced by the view's image matrix
	 *                   once the window is added to it
	 * @param imageRect  the bitmap bounds, which the window never leaves
	 * @param cropRect   the starting window, in bitmap pixels
	 * @param circle     draw an oval instead of a rectangle
	 * @param keepAspect not kept: growing keeps no width/height ratio (the only caller passes false)
	 */
	public void initialize(Matrix matrix, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
		setMatrix(matrix);
		this.imageRect.set(imageRect);
		this.cropRect.set(cropRect);
		this.circle = circle;
		view.invalidate();
	}

	/**
	 * A disabled window is neither drawn nor touchable.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		view.invalidate();
	}

	/**
	 * The window in bitmap pixels, each side rounded.
	 */
	public Rect getCropRect() {
		Rect rect = new Rect();
		cropRect.round(rect);
		return rect;
	}

	void setMatrix(Matrix matrix) {
		this.matrix.set(matrix);
		// A singular matrix (no layout yet) leaves the previous inverse.
		this.matrix.invert(inverse);
	}

	/**
	 * Starts a gesture at (x, y) in view content coordinates: Grow when on or near an edge (both
	 * within the reach), Move when inside otherwise, None elsewhere or when disabled.
	 */
	TouchMode touch(float x, float y) {
		lastX = x;
		lastY = y;
		edges = 0;
		mode = TouchMode.None;
		if (!enabled)
			return mode;

		float[] point = {x, y};
		inverse.mapPoints(point);
		float px = point[0];
		float py = point[1];
		float reach = inverse.mapRadius(edgeReach);

		boolean alongX = px > cropRect.left - reach && px < cropRect.right + reach;
		boolean alongY = py > cropRect.top - reach && py < cropRect.bottom + reach;
		if (alongY && Math.abs(px - cropRect.left) < reach)
			edges |= LEFT;
		if (alongY && Math.abs(px - cropRect.right) < reach)
			edges |= RIGHT;
		if (alongX && Math.abs(py - cropRect.top) < reach)
			edges |= TOP;
		if (alongX && Math.abs(py - cropRect.bottom) < reach)
			edges |= BOTTOM;

		// A window thinner than twice the reach catches both opposite edges; keep the nearer.
		if ((edges & (LEFT | RIGHT)) == (LEFT | RIGHT))
			edges &= px - cropRect.left < cropRect.right - px ? ~RIGHT : ~LEFT;
		if ((edges & (TOP | BOTTOM)) == (TOP | BOTTOM))
			edges &= py - cropRect.top < cropRect.bottom - py ? ~BOTTOM : ~TOP;

		if (edges != 0)
			mode = TouchMode.Grow;
		else if (cropRect.contains(px, py))
			mode = TouchMode.Move;
		return mode;
	}

	/**
	 * Moves or grows the window by the movement since the last point, mapped to bitmap pixels.
	 */
	void drag(float x, float y) {
		float[] delta = {x - lastX, y - lastY};
		lastX = x;
		lastY = y;
		inverse.mapVectors(delta);

		if (mode == TouchMode.Move) {
			cropRect.offset(
				clamp(delta[0], imageRect.left - cropRect.left, imageRect.right - cropRect.right),
				clamp(delta[1], imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom));
		}
		else if (mode == TouchMode.Grow) {
			float minWidth = Math.min(MIN_SIZE, imageRect.width());
			float minHeight = Math.min(MIN_SIZE, imageRect.height());
			if ((edges & LEFT) != 0)
				cropRect.left = clamp(cropRect.left + delta[0], imageRect.left, cropRect.right - minWidth);
			if ((edges & RIGHT) != 0)
				cropRect.right = clamp(cropRect.right + delta[0], cropRect.left + minWidth, imageRect.right);
			if ((edges & TOP) != 0)
				cropRect.top = clamp(cropRect.top + delta[1], imageRect.top, cropRect.bottom - minHeight);
			if ((edges & BOTTOM) != 0)
				cropRect.bottom = clamp(cropRect.bottom + delta[1], cropRect.top + minHeight, imageRect.bottom);
		}
		view.invalidate();
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Darkens the image outside the window and outlines the window, in view content coordinates.
	 * The paths are mapped before stroking, so the outline width stays in screen units.
	 */
	void draw(Canvas canvas) {
		if (!enabled)
			return;

		outline.reset();
		if (circle)
			outline.addOval(cropRect, Path.Direction.CW);
		else
			outline.addRect(cropRect, Path.Direction.CW);
		outline.transform(matrix);

		// Even-odd filling of the image bounds plus the window leaves the window clear.
		shade.reset();
		shade.setFillType(Path.FillType.EVEN_ODD);
		shade.addRect(imageRect, Path.Direction.CW);
		shade.transform(matrix);
		shade.addPath(outline);

		canvas.drawPath(shade, shadePaint);
		canvas.drawPath(outline, outlinePaint);
	}
}
