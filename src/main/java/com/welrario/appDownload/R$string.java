package com.welrario.appDownload;

/**
 * Generated resource id holder; values must match the packaged resources.
 */
public final class R$string {
  public static final int app_has_been_uninstalled_please_reinstall;
  static {
    app_has_been_uninstalled_please_reinstall = 2131886143;
  }
}
