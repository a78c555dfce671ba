package com.quasara.homenet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
