package com.brisaro.eventapple;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
