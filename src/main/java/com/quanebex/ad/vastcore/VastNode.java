package com.quanebex.ad.vastcore;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST answer: its inline ads (wrappers resolved), its Error urls and the price of the
 * outermost ad, with "Wrapper" as its pricing type when that ad was a wrapper.
 */
public class VastNode {
    /**
     * The lists are final and the getters return them live, which is how the parser fills and
     * merges them.
     */
    private final List<VastImps> vastAdList = new ArrayList<>();
    private final List<String> vastErr = new ArrayList<>();
    /**
     * Empty until the first Ad sets it. The parser tests that emptiness so the first ad's type and
     * price are kept.
     */
    private String pricingType = "";
    private float pricing;

    public List<VastImps> getVastAdList() {
        return vastAdList;
    }

    public List<String> getVastErr() {
        return vastErr;
    }

    public String getPricingType() {
        return pricingType;
    }

    public void setPricingType(String pricingType) {
        this.pricingType = pricingType;
    }

    public float getPricing() {
        return pricing;
    }

    public void setPricing(float pricing) {
        this.pricing = pricing;
    }

    /**
     * True when at least one inline ad has an mp4 media file.
     */
    public boolean isValidMedia() {
        for (VastImps ad : vastAdList) {
            // Only inline ads are looked at, and wrappers are skipped.
            if (ad instanceof InlineVast && ((InlineVast) ad).getMediaItemList() != null) {
                for (MediaItem item : ((InlineVast) ad).getMediaItemList()) {
                    // The type must equal video/mp4 exactly, and a null source doesn't count.
                    if ("video/mp4".equals(item.getType()) && item.getMediaSrc() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
