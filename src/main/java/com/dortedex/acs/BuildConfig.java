package com.dortedex.acs;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BuildConfig {
    public static final AtomicBoolean AUTOMATIC_TESTING = new AtomicBoolean(false);

    public static final boolean BETA_FEATURES_ON = false;

    public static final boolean LOGS_ON = false;

    public static final String APPLICATION_ID = "com.dortedex.acs";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 50203;
    public static final String VERSION_NAME = "5.2.3";
}
