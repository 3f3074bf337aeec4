package com.welrario.download;

/**
 * Generated style id used for the dialogs.
 */
public final class R$style {
  public static final int CircleDialogStyle;
  static {
    CircleDialogStyle = 2131951893;
  }
}
