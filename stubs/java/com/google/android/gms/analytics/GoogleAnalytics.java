package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics is not served by any registry): makes
 * trackers from a tracker settings xml resource.
 */
public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /**
     * @param configResId the tracker settings, an xml resource holding the string ga_trackingId
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(context, configResId);
    }
}
