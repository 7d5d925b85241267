package com.rentezo.vps;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * A singleton holder for analytics trackers.
 *
 * To initialize:
 * <pre>
 *     public class MyApplication extends android.app.Application {
 *         @Override
 *         public void onCreate() {
 *             super.onCreate();
 *
 *             // Set up the Google Analytics trackers.. do this after the context has been set.
 *             AnalyticsTrackers.initialize(this);
 *         }
 *     }
 * </pre>
 *
 */
public final class AnalyticsTrackers {

    /**
     * Singleton instance
     */
    private static AnalyticsTrackers instance;

    /**
     * All the trackers we've created so far. Lazily filled.
     */
    private final Map<AnalyticsTarget, Tracker> trackers = new HashMap<>();

    /**
     * The application context.
     */
    private final Context appContext;


    /**
     * The constructor of the class
     */
    private AnalyticsTrackers(Context context) {
        // Holds the application context so the long-lived singleton does not keep an activity
        // alive.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Gets the tracker instance or throws if not initialized
     *
     * @return The tracker instance
     */
    public static synchronized AnalyticsTrackers getInstance() {
        // Throws instead of creating the instance, since no context is available here.
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    /**
     * Initializes the class
     *
     * @param context The application context to use
     */
    public static synchronized void initialize(Context context) {
        // A second call throws rather than replacing the instance, so trackers already created are
        // never discarded.
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    /**
     * Gets the specified tracker
     *
     * @param target The tracker to get
     * @return The tracker instance
     */
    public synchronized Tracker getTracker(AnalyticsTarget target) {
        // Each target's tracker is created on first request and reused afterwards.
        if (!trackers.containsKey(target)) {

            Tracker t;
            switch (target) {
                case APP:
                    t = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    break;
                default:
                    // Reached only if a target is added to the enum without a case here.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            trackers.put(target, t);
        }
        return trackers.get(target);
    }
}
