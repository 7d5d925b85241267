/*
 * Callback contract through which a listener hears when a MonitoredActivity is attached, detached,
 * paused or resumed.
 */
package com.rentezo.vps.activities;

public interface ActivityListener {

    void onActivityAttached(MonitoredActivity activity);

    void onActivityDetached(MonitoredActivity activity);

    void onActivityPaused(MonitoredActivity activity);

    void onActivityResumed(MonitoredActivity activity);
}
