/*
 * Exercises both editors under Robolectric without a GL thread. Before each test, a red 136x202
 * bitmap is stored as the cropped result and the views' static state is reset.
 * handTheRendererTheImage then calls the renderer's surface callbacks itself, with a proxy GL10.
 * The tests press the bar buttons, the save menu and back, then check the static view state,
 * button backgrounds, dialogs, started intents and the saved JPEG, which ImageIO reads back.
 * Saving runs on a background thread, so choose and logged poll with sleeps and looper idles.
 */
package com.rentezo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.rentezo.AppTest;
import com.rentezo.vps.R;
import com.rentezo.vps.activities.BaseCropImageActivity;
import com.rentezo.vps.media.BitmapStore;
import com.rentezo.vps.views.EditableImageBufferView;
import com.rentezo.vps.views.EditableImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.microedition.khronos.opengles.GL10;

public class EditableImageActivityTest extends AppTest {

    private EditableImageActivity activity;

    @Before
    public void storeACroppedImage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(BaseCropImageActivity.appDir).mkdirs();
        Bitmap cropped = Bitmap.createBitmap(136, 202, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // Saved files take their names from this stored path, as the photo_ prefix check in
        // assertSavedJpeg shows.
        BitmapStore.store(cropped, BaseCropImageActivity.appDir + "photo");
        // The views keep static state (radius, modification, drags), which would carry from one
        // test into the next without these resets.
        EditableImageView.reset();
        EditableImageBufferView.reset();
    }

    private void open(Class<? extends EditableImageActivity> editor) {
        activity = Robolectric.buildActivity(editor).setup().get();
    }

    /** A GL10 of the test's own: a texture limit of 2048 and no extensions. */
    static GL10 gl(Throwable failure) {
        // The proxy returns null for every other call. Any GL10 method with a primitive return
        // type would therefore throw, since null cannot be unboxed; methods returning void or an
        // object are fine.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetIntegerv"))
                        ((int[]) args[1])[0] = 2048;
                    if (method.getName().equals("glGetString")) {
                        // An Error or RuntimeException passes through the proxy unchanged. A
                        // checked exception would arrive wrapped in UndeclaredThrowableException.
                        if (failure != null)
                            throw failure;
                        return "";
                    }
                    return null;
                });
    }

    /** Calls the view's renderer as the GL thread would once the surface exists. */
    static void handTheRendererTheImage(GLSurfaceView view, Throwable failure) {
        // GLSurfaceView keeps its renderer in a private field, read here by reflection because no
        // GL thread will call it.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(gl(failure), null);
        // onSurfaceChanged, with a 320x400 surface, only follows a creation that did not fail.
        if (failure == null)
            renderer.onSurfaceChanged(gl(null), 320, 400);
        // Lets the UI-thread work that the renderer posted run, such as the seek bar sync checked
        // in a later test.
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int background(int id) {
        // Fails with ClassCastException unless the button's background is a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private boolean modified() {
        return ((EditableImageView) activity.renderView).isModified();
    }

    /** Whether a log of the tag mentions the text, waiting a while for background threads. */
    private static boolean logged(String tag, String text) throws InterruptedException {
        // Up to 200 tries 10 ms apart, about two seconds, for the saving thread to log.
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
                if (item.msg.contains(text))
                    return true;
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Item positions in the save button's menu list.
     */
    private static final int SAVE_TO_ALBUM = 0;
    private static final int SEND_BY_EMAIL = 1;

    /** Opens the save button's menu and picks an item. */
    private void pickFromTheSaveMenu(int position) {
        click(R.id.save);
        idle();
        // The latest alert dialog is the save menu that the click just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle();
    }

    /** Saves through the save button's menu and waits for the task to end on the UI thread. */
    private void choose(int position) throws InterruptedException {
        pickFromTheSaveMenu(position);
        // Waits up to about five seconds. Idling lets the task passed to runOnUiThread run and
        // dismiss the dialog. A null dialog means no save started.
        for (int i = 0; i < 500 && activity.dialog != null && activity.dialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The saved file: <image>_<yyyyMMdd_HHmmss>.jpg in the app's folder, a JPEG of the cropped size. */
    private static File assertSavedJpeg() throws IOException {
        File saved = new File(BitmapStore.getFileName());
        assertTrue(saved.getPath().startsWith(BaseCropImageActivity.appDir + "photo_"));
        // The name is photo_ followed by eight digits, an underscore, six digits and .jpg.
        assertTrue(saved.getName().matches("photo_\\d{8}_\\d{6}\\.jpg"));
        // ImageIO decodes on the JVM side, apart from Android's decoder, and checks that the
        // format and the 136x202 size match the stored bitmap.
        try (ImageInputStream in = ImageIO.createImageInputStream(saved)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            assertEquals("JPEG", reader.getFormatName().toUpperCase());
            reader.setInput(in);
            BufferedImage decoded = reader.read(0);
            assertEquals(136, decoded.getWidth());
            assertEquals(202, decoded.getHeight());
        }
        return saved;
    }

    @Test
    public void theEditorOpensOnTheImageAndHighlightsOneModeAtATime() {
        open(EditableImageActivity.class);

        assertTrue(activity.renderView instanceof EditableImageView);
        assertEquals(activity.renderView.getParent(), activity.findViewById(R.id.renderer));
        // Drag is the mode highlighted at start; one click moves the black background to the
        // chosen mode only.
        assertEquals(Color.BLACK, background(R.id.drag));

        click(R.id.grow);
        assertEquals(Color.BLACK, background(R.id.grow));
        assertEquals(Color.TRANSPARENT, background(R.id.drag));
        assertEquals(Color.TRANSPARENT, background(R.id.shrink));
        assertEquals(Color.TRANSPARENT, background(R.id.zoom));
    }

    @Test
    public void theBarButtonsActOnTheRendererAndTheBars() {
        open(EditableImageActivity.class);
        handTheRendererTheImage(activity.renderView, null);
        EditableImageView view = (EditableImageView) activity.renderView;

        // dragFrom marks the image modified; undo and reset must each clear that.
        EditableImageView.dragFrom(10, 10);
        click(R.id.undo);
        assertFalse(view.isModified());
        EditableImageView.dragFrom(10, 10);
        click(R.id.reset);
        assertFalse(view.isModified());

        boolean dual = view.isDualViewMode();
        click(R.id.before_and_after);
        assertNotEquals(dual, view.isDualViewMode());

        click(R.id.animation);
        // The animation button keeps its state as a string tag, toggled together with its
        // background.
        assertEquals("true", activity.findViewById(R.id.animation).getTag());
        assertEquals(Color.BLACK, background(R.id.animation));
        click(R.id.animation);
        assertEquals("false", activity.findViewById(R.id.animation).getTag());
        assertEquals(Color.TRANSPARENT, background(R.id.animation));

        // Maximize swaps the full bar for the minimal one; the minimal bar's own maximize button
        // swaps them back.
        click(R.id.maximize);
        assertEquals(View.GONE, activity.actionBar.getVisibility());
        assertEquals(View.VISIBLE, activity.actionBarMin.getVisibility());
        activity.actionBarMin.findViewById(R.id.maximize).performClick();
        assertEquals(View.VISIBLE, activity.actionBar.getVisibility());
        assertEquals(View.GONE, activity.actionBarMin.getVisibility());

        click(R.id.help);
        assertEquals(activity.getString(R.string.HelpURL), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSeekBarSendsItsRadiusAndTheRendererSyncsIt() {
        open(EditableImageActivity.class);
        // Progress maps to radius as progress / 100: 40 gives 0.4.
        activity.seekBar.setProgress(40);
        assertEquals(0.4f, EditableImageView.getRadius(), 0.001f);

        // A radius set on the renderer side before the surface exists shows up on the seek bar, as
        // 25, once the renderer has the image.
        EditableImageView.seekbar(0.25f);

        handTheRendererTheImage(activity.renderView, null);
        assertEquals(25, activity.seekBar.getProgress());

        activity.seekBar.setProgress(70);
        assertEquals(0.7f, EditableImageView.getRadius(), 0.001f);
    }

    @Test
    public void cancelAndBackAskBeforeDiscardingAModifiedImage() {
        open(EditableImageActivity.class);
        handTheRendererTheImage(activity.renderView, null);

        // A lone ACTION_MOVE, with no ACTION_DOWN before it, is enough to mark the image modified.
        activity.renderView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
                android.view.MotionEvent.ACTION_MOVE, 50, 50, 0));
        assertTrue(modified());
        // With a modified image, back asks for confirmation and does not finish yet. Confirming
        // starts HomeActivity and finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.SureDiscard), shadowOf(discard).getMessage().toString());
        assertFalse(activity.isFinishing());

        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesAnUntouchedImageAtOnce() {
        open(EditableImageActivity.class);
        handTheRendererTheImage(activity.renderView, null);

        // An untouched image closes at once, with no dialog and no other activity started.
        click(R.id.cancel);

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveToAlbumWritesTheJpegAndSaysSo() throws InterruptedException, IOException {
        open(EditableImageActivity.class);
        handTheRendererTheImage(activity.renderView, null);

        choose(SAVE_TO_ALBUM);

        File saved = assertSavedJpeg();
        // The media scanner connection's log must mention the saved path.
        assertTrue(logged("MediaScannerConnection", saved.getPath()));
        assertEquals(activity.getString(R.string.SavedToAlbum),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sendByEmailSavesTheJpegAndOffersItToAnEmailApp() throws InterruptedException, IOException {
        open(EditableImageActivity.class);
        handTheRendererTheImage(activity.renderView, null);

        choose(SEND_BY_EMAIL);

        File saved = assertSavedJpeg();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, with the saved file's uri as
        // the stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Uri.fromFile(saved), email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutAMountedSdCardTheSaveButtonAndItsMenuShowTheNoSdcardAlert() {
        open(EditableImageActivity.class);
        click(R.id.save);
        idle();
        // Storage is unmounted after the menu opens but before an item is picked, so the item must
        // check storage itself. It shows NoSdcard and starts no save, so the dialog stays null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SEND_BY_EMAIL);
        idle();
        AlertDialog fromTheMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.NoSdcard), shadowOf(fromTheMenu).getMessage().toString());
        assertNull(activity.dialog);

        // The save button then checks storage too, opening a new NoSdcard alert instead of the
        // menu.
        click(R.id.save);
        AlertDialog fromTheButton = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(fromTheMenu, fromTheButton);
        assertEquals(activity.getString(R.string.NoSdcard), shadowOf(fromTheButton).getMessage().toString());
    }

    @Test
    public void theBufferEditorSavesThroughItsOwnView() throws InterruptedException, IOException {
        // The buffer editor uses its own view class and static radius, asks before discarding a
        // drag, and saves through runBufferTask.
        open(EditableImageBufferActivity.class);
        assertTrue(activity.renderView instanceof EditableImageBufferView);
        activity.seekBar.setProgress(40);
        assertEquals(0.4f, EditableImageBufferView.getRadius(), 0.001f);
        handTheRendererTheImage(activity.renderView, null);

        EditableImageBufferView.dragFrom(10, 10);
        click(R.id.cancel);
        assertEquals(activity.getString(R.string.SureDiscard),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        choose(SAVE_TO_ALBUM);
        assertSavedJpeg();
        assertEquals(activity.getString(R.string.SavedToAlbum),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutNpotTexturesASideIsHalvedOnlyUpToHalfwayToItsPowerOfTwo() {
        open(EditableImageActivity.class);
        handTheRendererTheImage(activity.renderView, null);

        // The asserted result is 800 to 1024 and 600 to 512. Halfway between 512 and 1024 is 768:
        // 800 lies above it and 600 below.
        assertArrayEquals(new int[] { 1024, 512 }, ((EditableImageView) activity.renderView).getPow(800, 600, true));
    }

    @Test
    public void aRendererOutOfMemoryIsReportedAndItsAlertLeavesTheEditor() throws InterruptedException, IOException {
        open(EditableImageActivity.class);

        // The error is thrown from glGetString during onSurfaceCreated, so onSurfaceChanged is
        // skipped.
        handTheRendererTheImage(activity.renderView, new OutOfMemoryError("no room for the texture"));

        // The analytics log carries the error's message. The alert cannot be cancelled, and its OK
        // button goes to HomeActivity.
        assertTrue(logged("Analytics", "description - no room for the texture"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.OutOfMemoryError), shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anyOtherRendererFailureClosesTheEditor() {
        open(EditableImageBufferActivity.class);

        // Any failure other than running out of memory finishes the editor; only that outcome is
        // checked here.
        handTheRendererTheImage(activity.renderView, new IllegalStateException("no GL context"));

        assertTrue(activity.isFinishing());
    }
}
