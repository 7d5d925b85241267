package com.rentezo.vps;

/**
 * Enumeration of analytics targets we support
 *
 */
public enum AnalyticsTarget {

    /**
     * Just track the app
     */
    APP
}
