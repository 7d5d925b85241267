/*
 * Drives MainActivity under Robolectric and checks five areas: its start screen, the licence
 * dialogs, the company and link buttons, the permission and storage checks before the crop screen,
 * and the rate prompt. Each test launches one or more fresh activities through the create, start
 * and resume cycle. It then reads results from Robolectric's shadows: started intents, requested
 * permissions and shown dialogs. The rate prompt tests rely on the default shared preferences
 * lasting across launches within one test, so the launch count builds up.
 */
package com.rentezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.rentezo.AppTest;
import com.rentezo.vps.R;
import com.rentezo.vps.activities.ImageSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * Order matters here: the gallery test compares this array with the requested permissions as
     * lists, so reordering it fails that test even though the members stay the same.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

    /**
     * Each call builds a new activity and runs it through create, start and resume, so every call
     * counts as one more launch for the rate prompt.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the intent the click started, or null when the click started nothing, which the
     * storage test relies on.
     */
    private static Intent clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The view must be a Button, or the cast throws ClassCastException.
     */
    private static String text(MainActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startScreenShowsItsButtonsAndDisablesTheCameraWithoutOne() {
        MainActivity activity = launch();

        assertEquals("Gallery", text(activity, R.id.gallery_picker));
        assertEquals("Camera", text(activity, R.id.camera_picker));
        assertEquals("Company", text(activity, R.id.menu_company));
        assertEquals("Privacy", text(activity, R.id.menu_dislaimer));
        assertEquals("About", text(activity, R.id.menu_url));
        // Robolectric's package manager reports no camera here, so the camera button starts
        // disabled; after the feature is added, a fresh launch is what shows it enabled.
        assertFalse(activity.findViewById(R.id.camera_picker).isEnabled());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(launch().findViewById(R.id.camera_picker).isEnabled());
    }

    @Test
    public void everyResumeChecksTheLicenceAndTheUnlicensedDialogOffersBuyAndQuit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The shown-dialog list keeps dismissed dialogs too: the progress dialog of the licence
        // check comes first and is already closed, while the refusal dialog is still up.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.get(0) instanceof ProgressDialog);
        assertFalse(shown.get(0).isShowing());
        AlertDialog unlicensed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(unlicensed.isShowing());
        assertEquals(activity.getString(R.string.unlicensed_dialog_title),
                shadowOf(unlicensed).getTitle().toString());

        // The positive button of the refusal dialog opens the app's store page with ACTION_VIEW.
        unlicensed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://market.android.com/details?id=com.rentezo.vps", buy.getDataString());

        // A pause and resume must bring up a second, separate refusal dialog, showing that the
        // check runs on every resume and not only at creation.
        controller.pause().resume();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != unlicensed && again.isShowing());

        // The negative button quits, leaving the activity finishing.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void companyDialogClosesOnDoneAndTheLinksOpenInABrowser() {
        MainActivity activity = launch();

        activity.findViewById(R.id.menu_company).performClick();
        AlertDialog company = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.CompanyText), shadowOf(company).getMessage().toString());
        // The negative button of the company dialog closes it.
        company.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(company.isShowing());

        // The privacy and about buttons open their URL strings with ACTION_VIEW; for about, only
        // the data string is compared.
        Intent privacy = clickAndGetStarted(activity, R.id.menu_dislaimer);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.PrivacyURL), privacy.getDataString());
        assertEquals(activity.getString(R.string.AboutURL), clickAndGetStarted(activity, R.id.menu_url).getDataString());
    }

    @Test
    public void galleryAsksForPermissionsThenOpensTheCropScreen() {
        // Storage is marked mounted so that the missing-card alert, checked in the last picker
        // test, does not apply.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launch();

        activity.findViewById(R.id.gallery_picker).performClick();
        // With nothing granted, a gallery click asks for both permissions under request code 2000.
        assertEquals(2000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(PERMISSIONS), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Feeding back a grant of both permissions under that same code 2000 starts the crop
        // screen with type GALLERY in its extras.
        activity.onRequestPermissionsResult(2000, PERMISSIONS,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(ImageSource.GALLERY, crop.getSerializableExtra("type"));
    }

    @Test
    public void cameraWithPermissionsGrantedOpensTheCropScreenForACapture() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the permissions granted up front, no request is needed, so the click goes straight
        // to the crop screen with type CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();

        Intent crop = clickAndGetStarted(activity, R.id.camera_picker);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(ImageSource.CAMERA, crop.getSerializableExtra("type"));
    }

    @Test
    public void refusedPermissionsCloseTheScreen() {
        MainActivity activity = launch();

        // One denial among the results is enough: the activity finishes and starts nothing; this
        // uses code 1000 rather than the gallery's 2000.
        activity.onRequestPermissionsResult(1000, PERMISSIONS,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAMountedSdCardThePickersShowTheNoSdcardAlert() {
        // Permissions are granted but storage is not set to mounted, so the gallery click starts
        // nothing and shows the NoSdcard message instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = launch();

        assertNull(clickAndGetStarted(activity, R.id.gallery_picker));
        assertEquals(activity.getString(R.string.NoSdcard),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Finds the rate prompt by its rate view among every dialog shown so far, skipping dismissed
     * ones that the list still holds; returns null when none is showing.
     */
    private static Dialog ratePrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.rate) != null && dialog.isShowing())
                return dialog;
        return null;
    }

    /**
     * These are the default preferences in which the activity keeps launch_count and
     * dontshowagain, so the tests can read and preset them.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ratePromptComesAtTheThresholdLaunchAndRateEndsIt() {
        // Four launches stay below the threshold and show no prompt; the fifth brings it, so a
        // count reaching 5 triggers the prompt.
        for (int i = 0; i < 4; i++)
            launch();
        assertNull(ratePrompt());

        MainActivity activity = launch();
        Dialog prompt = ratePrompt();
        assertNotNull(prompt);

        prompt.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.rentezo.vps", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing());
        launch();
        assertNull(ratePrompt());
    }

    @Test
    public void laterStartsTheCountAgainAndNoThanksStopsThePrompt() {
        // Presetting launch_count to 4 makes the next launch the fifth, which shows the prompt at
        // once.
        preferences().edit().putLong("launch_count", 4).commit();
        launch();
        // Later sets the count back to 0, so the launch right after reaches only 1 and shows no
        // prompt.
        ratePrompt().findViewById(R.id.later).performClick();
        assertEquals(0, preferences().getLong("launch_count", -1));
        launch();
        assertNull(ratePrompt());

        preferences().edit().putLong("launch_count", 4).commit();
        launch();
        // No thanks stores dontshowagain as true, after which even a count of 10, well past the
        // threshold, brings no prompt.
        ratePrompt().findViewById(R.id.never).performClick();
        assertTrue(preferences().getBoolean("dontshowagain", false));
        preferences().edit().putLong("launch_count", 10).commit();
        launch();
        assertNull(ratePrompt());
    }
}
