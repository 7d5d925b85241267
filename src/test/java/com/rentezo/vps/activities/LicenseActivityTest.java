/*
 * Checks the error path of the licence callback on MainActivity, held here as a LicenseActivity.
 * Calling the callback's b with code 3 must toast that code and offer a retry dialog. The retry
 * dialog's positive button runs a fresh check, which ends in the unlicensed dialog.
 */
package com.rentezo.vps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.rentezo.AppTest;
import com.rentezo.activities.MainActivity;
import com.rentezo.vps.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LicenseActivityTest extends AppTest {

    @Test
    public void anApplicationErrorShowsItsCodeAndARetryThatChecksAgain() {
        LicenseActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Sharing LicenseActivity's package lets the test reach licenseCallback and call b
        // directly instead of waiting for a check to answer.
        activity.licenseCallback.b(3);
        idle();
        assertEquals("Application error: 3", ShadowToast.getTextOfLatestToast());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unlicensed_dialog_retry_body),
                shadowOf(retry).getMessage().toString());

        // Retry starts a new check, and its refusal shows a new dialog with the unlicensed body
        // instead of the retry body.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(answer != retry && answer.isShowing());
        assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(answer).getMessage().toString());
    }
}
