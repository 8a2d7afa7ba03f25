package com.fentavik.carbon.videoplayer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.fentavik.carbon.videoplayer";
    public static final String BUILD_TYPE = "release";
    public static final String CARBON_PLAYER_CONFIG_URL = "https://player-config.example/api/player";
}
