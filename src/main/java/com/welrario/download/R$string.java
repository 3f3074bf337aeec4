package com.welrario.download;

/**
 * Generated string ids for download status and disk space messages.
 */
public final class R$string {
  public static final int Add_to_download_queue;
  public static final int Download_finished;
  public static final int Insufficient_Disk_Space;
  public static final int Start_downloading;
  public static final int download_size;
  static {
    Add_to_download_queue = 2131886081;
    Download_finished = 2131886086;
    Insufficient_Disk_Space = 2131886090;
    Start_downloading = 2131886099;
    download_size = 2131886183;
  }
}
