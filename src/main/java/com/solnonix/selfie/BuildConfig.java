package com.solnonix.selfie;

public final class BuildConfig {
    public static final String APPLICATION_ID = "mobileinfo.selfie";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "selfieProd";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "0.9.27";
}
