package com.welrario.openinet;

public final class BuildConfig {
    public static final boolean hasDownload = true;
    public static final boolean TEST_JS = false;
}
