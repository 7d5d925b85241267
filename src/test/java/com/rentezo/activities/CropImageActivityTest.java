/*
 * Drives the crop screen through Robolectric. Each test starts it with an image source, feeds the
 * gallery or camera result back through receiveResult, then checks the crop window, the bitmap
 * left in BitmapStore and the editor or picker started next. start keeps the controller so that a
 * test can recreate the same screen. onScreen maps bitmap pixels through the view's image matrix,
 * so that synthetic touches land where the window is drawn.
 */
package com.rentezo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.rentezo.AppTest;
import com.rentezo.vps.R;
import com.rentezo.vps.activities.BaseCropImageActivity;
import com.rentezo.vps.activities.ImageSource;
import com.rentezo.vps.media.BitmapStore;
import com.rentezo.vps.views.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

public class CropImageActivityTest extends AppTest {

    private ActivityController<CropImageActivity> controller;
    private CropImageActivity activity;

    @Before
    public void mountSdCard() {
        // DefaultActivity.isSdCardAvailable reads this state, so every test starts with storage
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private ShadowActivity.IntentForResult start(ImageSource source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("type", source);
        controller = Robolectric.buildActivity(CropImageActivity.class, intent).setup();
        activity = controller.get();
        // getNextStartedActivityForResult takes the first intent started for result, here the
        // picker or camera that setup launched.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Picks the image from the gallery and lays the crop screen out. */
    private void pick(Uri image) {
        ShadowActivity.IntentForResult picker = start(ImageSource.GALLERY);
        assertEquals(100, picker.requestCode);
        // The picked image reaches the screen as the result intent's data uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Runs the work that the result handling posted to the main looper before the window is
        // read.
        idle();
    }

    private void pick(File file) {
        pick(Uri.fromFile(file));
    }

    private Rect window() {
        return activity.cropWindow.getCropRect();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static File photo(int width, int height) throws IOException {
        return writeJpeg(new File(BaseCropImageActivity.appDir, "photo.jpg"), width, height);
    }

    @Test
    public void aPickedImageShowsWithTheWindowCentredAtTheDisplayAspect() throws IOException {
        pick(photo(300, 200));

        Display display = activity.getWindowManager().getDefaultDisplay();
        // The window is expected to span the full image height, with a width of height times the
        // display's aspect. For a 480x800 display: 200 * 0.6 = 120 wide, left (300 - 120) / 2 =
        // 90, giving Rect(90, 0, 210, 200).
        int width = (int) (200 * (display.getWidth() / (float) display.getHeight()));
        assertEquals(new Rect((300 - width) / 2, 0, (300 - width) / 2 + width, 200), window());
        assertTrue(((CropImageView) activity.findViewById(R.id.image)).getDrawable() != null);
    }

    private static void drag(View view, float[] from, float dx) {
        // All three events share one down time and move along x only. The final ACTION_UP makes
        // CropImageView drop the touched overlay, so each drag starts a fresh gesture.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, from[0] + dx, from[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, from[0] + dx, from[1], 0));
    }

    /** A point of the window, in bitmap pixels, on the screen. */
    private float[] onScreen(CropImageView view, float x, float y) {
        float[] point = { x, y };
        // CropImageView subtracts its padding from touch coordinates, so these points only hit the
        // window while the view has no padding.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void draggingInsideMovesTheWindowWithinTheImageAndDraggingAnEdgeResizesIt() throws IOException {
        pick(photo(300, 200));
        CropImageView view = (CropImageView) activity.findViewById(R.id.image);
        Rect start = window();

        // A press at the centre is inside the window and far from its edges, so the gesture is a
        // Move.
        drag(view, onScreen(view, start.exactCenterX(), start.exactCenterY()), -20);
        Rect moved = window();
        assertTrue(moved.left < start.left);
        assertEquals(start.width(), moved.width());

        // A Move is clamped at the image bounds, so the window stops with its left side at 0. The
        // window already spans the full 200 pixels of height, so it stays at top 0 and bottom 200.
        drag(view, onScreen(view, moved.exactCenterX(), moved.exactCenterY()), -1000);
        assertEquals(new Rect(0, 0, moved.width(), 200), window());

        // With the window now at left 0, x = moved.width() is its right edge. The press catches
        // that edge and starts a Grow: the width shrinks while the left side stays at 0.
        drag(view, onScreen(view, moved.width(), 100), -20);
        assertEquals(0, window().left);
        assertTrue(window().width() < moved.width());
    }

    /** Where the rotation that made the bitmap turns the x axis: (0, 1) for a quarter turn right. */
    private static float[] xAxisTurnedBy(Bitmap rotated) {
        float[] axis = { 1, 0 };
        // The shadow keeps the matrix that the bitmap was created through. mapVectors ignores its
        // translation, and rounding removes float error.
        shadowOf(rotated).getCreatedFromMatrix().mapVectors(axis);
        return new float[] { Math.round(axis[0]), Math.round(axis[1]) };
    }

    private void assertEditorOpened() {
        assertEquals(EditableImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropHandsTheEditorTheWindowWithEvenSidesTurnedByTheRotations() throws IOException {
        // The height of 201 is odd on purpose; the window covers all of it.
        pick(photo(300, 201));
        assertEquals(201, window().height());

        click(R.id.action_transform_cw);
        click(R.id.action_crop);

        Bitmap cropped = BitmapStore.getBitmap();
        // After a quarter turn clockwise, the window's 201-pixel height becomes the width and is
        // rounded up to an even 202. The window's width becomes the height, likewise made even.
        assertEquals(202, cropped.getWidth());
        assertEquals(window().width() + window().width() % 2, cropped.getHeight());
        assertArrayEquals(new float[] { 0, 1 }, xAxisTurnedBy(cropped), 0);
        assertEditorOpened();
    }

    @Test
    public void useAllHandsTheWholeImageAndCancelGoesBack() throws IOException {
        pick(photo(300, 201));

        click(R.id.action_transform_ccw);
        click(R.id.action_selectall);

        Bitmap whole = BitmapStore.getBitmap();
        // Use-all keeps the odd 201 unrounded: a counter-clockwise turn of 300x201 gives 201x300,
        // and the x axis maps to (0, -1).
        assertEquals(201, whole.getWidth());
        assertEquals(300, whole.getHeight());
        assertArrayEquals(new float[] { 0, -1 }, xAxisTurnedBy(whole), 0);
        assertEditorOpened();

        // pick starts a new screen in the activity field, so cancel is checked on a fresh screen.
        pick(photo(300, 200));
        click(R.id.action_cancel);
        assertTrue(activity.isFinishing());
    }

    /** The media store, which gives a picked image's file in its data column. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can set the path before Robolectric creates the provider instance.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets a single row in the requested projection, holding the path.
            // getPathFromUri reads the DATA column of that first row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryContentUriIsReadThroughTheMediaStore() throws IOException {
        MediaStoreProvider.path = photo(300, 200).getPath();
        // Registered under MediaStore.AUTHORITY, so the external images content uri resolves to
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        // A content uri goes through getPathFromUri's query branch rather than its file branch.
        pick(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));

        assertEquals(200, window().height());
    }

    @Test
    public void anImageThatCannotBeReadGivesAToastAndThePickerAgain() {
        // With no provider registered for the authority, the image cannot be read. The screen
        // toasts and starts the gallery picker again with the same request code.
        pick(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));

        assertEquals(activity.getString(R.string.UnableToLoadAnImage), ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aCameraCaptureIsLoadedTurnedByItsExifOrientation() throws IOException {
        ShadowActivity.IntentForResult capture = start(ImageSource.CAMERA);
        assertEquals(200, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera intent carries its output file in EXTRA_OUTPUT; the test writes the capture
        // there itself.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        assertEquals(new File(BaseCropImageActivity.cameraDir), file.getParentFile());

        // A 200x300 capture tagged with a 90-degree EXIF orientation. It comes back from use-all
        // as 300x200, so the orientation was applied as a quarter turn.
        writeJpeg(file, 200, 300);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The camera result carries no data intent; the file is known only from EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        click(R.id.action_selectall);

        assertEquals(300, BitmapStore.getBitmap().getWidth());
        assertEquals(200, BitmapStore.getBitmap().getHeight());
    }

    @Test
    public void aCancelledCaptureClosesTheScreen() {
        ShadowActivity.IntentForResult capture = start(ImageSource.CAMERA);

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenReloadsItsImageWithoutAnotherPicker() throws IOException {
        pick(photo(300, 200));
        Rect window = window();

        // recreate destroys the screen and builds a new one from its saved state. The same window
        // returns, and no picker is started again.
        activity = controller.recreate().get();
        idle();

        assertEquals(window, window());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
