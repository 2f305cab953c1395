package com.misavex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
