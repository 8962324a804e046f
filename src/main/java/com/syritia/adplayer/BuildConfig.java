package com.syritia.adplayer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.syritia.adplayer";
    public static final String SDK_VERSION = "1.5.0";
    public static final int SDK_VERSION_CODE = 17;
    public static final String SDK_FULL_VERSION_NAME = "1.5.0-legacy-publish";
    public static final String API_VERSION = "2.3.2";
    public static final String CONFIG_URL = "https://sdk-config.vendor.example/config/sdk";
    public static final String ECHO_CONFIG_URL = "https://sdk-config.vendor.example/echo";

    public static final String BUILD_TYPE = "release";
    public static final String BUILD_COMPATIBILITY = "legacy";
    public static final String BUILD_PURPOSE = "publish";
}
