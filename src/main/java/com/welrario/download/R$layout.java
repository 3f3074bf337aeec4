package com.welrario.download;

/**
 * Generated layout ids for the download and note dialogs.
 */
public final class R$layout {
  public static final int fragment_download_dialog;
  public static final int note_dialog;
  static {
    fragment_download_dialog = 2131558473;
    note_dialog = 2131558543;
  }
}
