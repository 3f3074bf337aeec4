package com.quanebex.ad.event;

/**
 * One tracking url of an ad: secType 0 gives msecValue in ms, 1 in percent of the duration.
 */
public class TrackEvent {
    public String trackurl;
    public String adid;
    public int secType;
    public int msecValue;

    public TrackEvent() {
    }

    /**
     * The code under which a VAST tracking event is kept and fired.
     */
    public static String getTrackType(String vastEventName) {
        if (vastEventName == null) {
            return "0";
        }
        // The names match case exactly as VAST spells them, so "error" or "Start" falls to 0.
        switch (vastEventName) {
            case "Error": return "1";
            case "Impression": return "2";
            case "start": return "3";
            case "firstQuartile": return "4";
            case "midpoint": return "5";
            case "thirdQuartile": return "6";
            case "complete": return "7";
            case "creativeView": return "8";
            case "progress": return "9";
            case "mute": return "10";
            case "unmute": return "11";
            case "pause": return "12";
            case "resume": return "13";
            case "rewind": return "14";
            // close, closeLinear and skip share code 15, so they can't be told apart once stored.
            case "close":
            case "closeLinear":
            case "skip": return "15";
            case "fullscreen": return "16";
            case "exitFullscreen": return "17";
            case "ClickTracking": return "18";
            default: return "0";
        }
    }
}
