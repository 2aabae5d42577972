package com.dorvador;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
