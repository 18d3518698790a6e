package com.pridarix;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
