package com.welrario.download;

/**
 * Generated view ids for the download dialogs; do not edit by hand.
 */
public final class R$id {
  public static final int cancel;
  public static final int fileSize;
  public static final int icon;
  public static final int ok;
  public static final int onlyCancel;
  public static final int storageLeft;
  public static final int storageValue;
  public static final int title;
  static {
    cancel = 2131361926;
    fileSize = 2131362074;
    icon = 2131362117;
    ok = 2131362255;
    onlyCancel = 2131362261;
    storageLeft = 2131362379;
    storageValue = 2131362380;
    title = 2131362424;
  }
}
