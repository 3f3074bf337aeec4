package com.quanebex.ad.request;

/**
 * What an ad request asks for; the fields fill the placeholders of adServerUrl.
 */
public class AdRequest {
    /**
     * Strings start empty and ints at 0, so an unset field never holds null.
     */
    public String adServerUrl = "";
    public String appname = "";
    public String appdomain = "";
    public String appver = "";
    public String bundle = "";
    public String storeurl = "";
    public String ifa = "";
    public String ifaType = "";
    public String lang = "";
    public String gdpr = "";
    public String gdpr_consent = "";
    public String appid = "";
    public String ua = "";
    public int w;
    public int h;
    public int place;
    public int max_ad_duration;
    public int min_ad_duration;
    public int dnt;
}
