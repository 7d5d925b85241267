package com.rentezo.vps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
