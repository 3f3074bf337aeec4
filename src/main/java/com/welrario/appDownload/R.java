package com.welrario.appDownload;

public final class R {
    /**
     * Generated resource id holder; values must match the packaged resources.
     */
    public static final class string {
        public static final int app_has_been_uninstalled_please_reinstall;
        static {
            app_has_been_uninstalled_please_reinstall = 2131886143;
        }
    }
}
