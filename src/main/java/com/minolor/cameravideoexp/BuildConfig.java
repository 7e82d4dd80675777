package com.minolor.cameravideoexp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
