/*
 * Launches the app's launcher activity under Robolectric and prints what it shows: every visible
 * button found by walking the view tree down from the window's decor view, then the title, message
 * and buttons of each alert dialog still open. The application comes from RuntimeEnvironment, and
 * the launcher class is resolved by reflection from the launch intent the package manager builds.
 */
package com.rentezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, which plays the Android host: the application is created from
 * the manifest, the launcher activity that the manifest names is launched, and what the start
 * screen shows is printed. Run it with: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void start() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        // The package manager returns null when the manifest names no launcher activity, so
        // getComponent() would then throw.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so the start screen is on
        // screen before anything is printed.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println(application.getClass().getName() + " started " + launcher.getName());
        printButtons(activity.getWindow().getDecorView());
        // getShownDialogs also lists dialogs that have since been dismissed, hence the isShowing
        // check. Only AlertDialogs are printed, since the title and message come from their
        // shadow.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog)
                printDialog((AlertDialog) dialog);
    }

    /**
     * Only a Button's own visibility is checked, so a visible button inside a hidden parent is
     * still printed.
     */
    private static void printButtons(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE)
            System.out.println("button: " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printButtons(((ViewGroup) view).getChildAt(i));
    }

    private static void printDialog(AlertDialog dialog) {
        System.out.println("dialog in front: " + shadowOf(dialog).getTitle());
        System.out.println("  " + shadowOf(dialog).getMessage());
        printButtons(dialog.getWindow().getDecorView());
    }
}
