package com.rentezo.vps.activities;

/**
 * Base of the crop screen.
 */
public abstract class MonitoredActivity extends DefaultActivity {
}
