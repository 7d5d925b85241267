package com.rentezo.vps;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Reports crashes to Google Analytics.
 *
 */
public final class CrashReporter {


    /**
     * Reports an exception
     *
     * @param e The exception to report
     */
    public static void report(final Throwable e) {

        // Logs first, so the error is recorded even if getInstance() throws because nothing was
        // initialized.
        Log.e(PSSLibApp.logTag, "error", e);

        final Tracker ga = AnalyticsTrackers.getInstance().getTracker(
                AnalyticsTarget.APP);

        // Sends only the thread name and localized message. The stack trace goes only to the log.
        ga.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(String.format("Thread name - %s; description - %s",
                                Thread.currentThread().getName(), e.getLocalizedMessage()))
                        .build()
        );
    }
}
