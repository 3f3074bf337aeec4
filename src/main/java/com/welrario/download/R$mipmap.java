package com.welrario.download;

/**
 * Generated icon ids, one for each kind of downloaded file.
 */
public final class R$mipmap {
  public static final int icon_apk;
  public static final int icon_image;
  public static final int icon_other;
  public static final int icon_pic;
  public static final int icon_video;
  static {
    icon_apk = 2131689540;
    icon_image = 2131689541;
    icon_other = 2131689543;
    icon_pic = 2131689544;
    icon_video = 2131689545;
  }
}
