/*
 * Public fields hold one MediaFile's attributes. Four getters read the type, size and source, and
 * VastNode.isValidMedia uses type and source to find an mp4.
 */
package com.quanebex.ad.vastcore;

/**
 * One MediaFile of a linear creative.
 */
public class MediaItem {
    public String mediaId, delivery, type, codec, mediaSrc;
    public int bitrate, minBitrate, maxBitrate, width, height;
    public boolean scalable, specRatio;

    public String getType() { return type; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getMediaSrc() { return mediaSrc; }
}
