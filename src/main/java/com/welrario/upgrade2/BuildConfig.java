package com.welrario.upgrade2;

public final class BuildConfig {
    public static final Integer versionCode = 1;
}
