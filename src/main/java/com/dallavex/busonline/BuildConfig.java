package com.dallavex.busonline;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
