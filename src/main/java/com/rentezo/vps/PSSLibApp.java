/*
 * Base application that registers the analytics trackers once at startup and installs a StrictMode
 * VM policy.
 */
package com.rentezo.vps;

import android.app.Application;
import android.os.StrictMode;

public abstract class PSSLibApp extends Application {
    /**
     * Also used as the log tag by CrashReporter.
     */
    public static String logTag = "VPSJNI";

    @Override
    public void onCreate() {
        super.onCreate();


        // Set up the Google Analytics trackers
        AnalyticsTrackers.initialize(this);

        // Built with no detect options, this policy replaces any VM policy set before it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
    }
}
