/*
 * A plain holder for one parsed Companion's sizes, attributes, resources and click urls, filled by
 * writing its public fields.
 */
package com.quanebex.ad.vastcore;

import java.util.List;
import java.util.Map;

/**
 * One Companion of a creative, as parsed.
 */
public class CompanionItem {
    public int width, height, assetWidth, assetHeight, expandedWidth, expandedHeight;
    public String companionId, apiFramework, adSlotID, required, staticResource, iFrameResource, hTMLResource,
            companionClickThrough, companionClickTracking;
    public List<Map<String, String>> trackingEvents;

    /**
     * The list is kept as passed, not copied.
     */
    public void setTrackingEvents(List<Map<String, String>> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }
}
