/*
 * Reads a VAST Wrapper element into this ad. It takes the followAdditionalWrappers and
 * fallbackOnNoAd flags, and the error, impression, pricing and creative trackers through the
 * VastImps parsers. It also stores the trimmed VASTAdTagURI text, which names the VAST answer to
 * fetch next.
 */
package com.quanebex.ad.vastcore;

import org.w3c.dom.Node;

/**
 * A Wrapper ad: its trackers and the url of the VAST answer it wraps.
 */
public class WrapperVast extends VastImps {
    public String adTagUri;

    public WrapperVast() {
        setVastType("Wrapper");
    }

    @Override
    public void setVastAdElement(Node adElement) {
        // A node that is not itself a Wrapper is passed to MetaXUtil.findNextNodeByName; when that
        // gives null, the method returns and changes nothing.
        if (adElement != null && !adElement.getNodeName().equals("Wrapper")) {
            adElement = MetaXUtil.findNextNodeByName(adElement, "Wrapper");
        }
        if (adElement == null) {
            return;
        }
        // Only the exact text "true" sets a flag; "TRUE", "1" or a missing attribute all give
        // false.
        setCondition("true".equals(MetaXUtil.getAttrValueString(adElement, "followAdditionalWrappers")));
        setFallback("true".equals(MetaXUtil.getAttrValueString(adElement, "fallbackOnNoAd")));
        parseErrorUri(MetaXUtil.findChildNodeByName(adElement, "Error"));
        parseImpreUri(MetaXUtil.findChildNodeByName(adElement, "Impression"));
        parsePricing(adElement);
        Node creatives = MetaXUtil.findChildNodeByName(adElement, "Creatives");
        parseLinearTrackEventUri(creatives);
        parseClickTrackEventUri(creatives);
        Node uri = MetaXUtil.findChildNodeByName(adElement, "VASTAdTagURI");
        // Without a VASTAdTagURI child, adTagUri is set to null.
        adTagUri = uri == null ? null : uri.getTextContent().trim();
    }
}
