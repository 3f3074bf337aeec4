/*
 * Parses one VAST InLine ad from a DOM node into its media files, companion banners, duration,
 * skip offset and click-through URL. Through the inherited VastImps helpers, it also collects
 * error, impression, linear and click tracking URLs, plus expiry and price. setVastAdElement
 * drives the parse: it finds the Error, Impression, Expires and Creatives children and hands each
 * to a helper. The helpers append into mMediaItemList, mCompanionList and the inherited track map,
 * so a second call on the same object adds duplicates. setAdID and setVastVersion must be called
 * before it, because tracking entries copy the current ad id and the version selects the pricing
 * parser.
 */
package com.quanebex.ad.vastcore;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.quanebex.ad.event.TrackEvent;
import com.quanebex.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class InlineVast extends VastImps {
    /**
     * Comes from a Linear Duration through MetaXUtil.GetTimerByStr. It stays 0 until one is found,
     * and a later Creative with a Duration overwrites an earlier one.
     */
    public int mDuration;
    /**
     * Stored at 1000 times mDuration's unit. It is 0 when no skipoffset was given or when the
     * offset would fall past the end of the ad.
     */
    public int mSkipOffset;
    /**
     * Holds one MediaItem per MediaFile across all Linear creatives, in the order parsed.
     */
    public List<MediaItem> mMediaItemList;
    /**
     * Holds one CompanionItem per Companion across all CompanionAds, in the order parsed.
     */
    public List<CompanionItem> mCompanionList;
    /**
     * Filled by the inherited parseClickTrackEventUri; when several creatives have a ClickThrough,
     * the last one wins.
     */
    public String clickThrough;

    public InlineVast() {
        mDuration = 0;
        mSkipOffset = 0;
        mMediaItemList = new ArrayList<>();
        mCompanionList = new ArrayList<>();
        clickThrough = "";
        LogUtil.d("METAX-InlineVast", "InlineVast");
        setVastType("InLine");
    }

    /**
     * Overrides the base no-op, so the URL found by parseClickTrackEventUri is kept on this
     * object.
     */
    @Override
    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    /**
     * setVastDetail passes the first child of its node, which may not be the InLine element
     * itself. When the name differs, findNextNodeByName looks further for InLine, and a null
     * result leaves the object unchanged.
     */
    @Override
    public void setVastAdElement(Node adElement) {
        Node curElemNode;

        if (adElement == null) {
            return;
        } else {
            if (!adElement.getNodeName().equals("InLine")) {
                adElement = MetaXUtil.findNextNodeByName(adElement, "InLine");
            }
            if (adElement != null) {
                // parse error uri
                curElemNode = MetaXUtil.findChildNodeByName(adElement, "Error");
                parseErrorUri(curElemNode);

                // parse impression
                curElemNode = MetaXUtil.findChildNodeByName(adElement, "Impression");
                parseImpreUri(curElemNode);

                // parse expire
                curElemNode = MetaXUtil.findChildNodeByName(adElement, "Expires");
                parseExpire(curElemNode);

                // parse creatives
                curElemNode = MetaXUtil.findChildNodeByName(adElement, "Creatives");

                // The same Creatives node feeds all four creative parsers, and each one walks the
                // Creative children on its own.
                parseCompanionBannerAds(curElemNode);
                // parse media files
                parseMediaFiles(curElemNode);

                // parse linear tracking events
                parseLinearTrackEventUri(curElemNode);
                // parse click tracking
                parseClickTrackEventUri(curElemNode);

                String version = getVastVersion();
                // Only version "2.0" reads the price from Extensions/Extension/Price. Every other
                // version string, including an empty one, reads the InLine element's Pricing
                // children.
                if ("2.0".equals(version)) {
                    parseExtensionPrice(adElement);
                } else if ("3.0".equals(version) || "4.0".equals(version) || "4.1".equals(version)) {
                    parsePricing(adElement);
                } else {
                    parsePricing(adElement);
                }

                LogUtil.d("METAX-InlineVast", "success inline");
            }
        }
    }

    /**
     * Applied to companion resources, click URLs and media sources, where the indentation and line
     * breaks of pretty-printed XML would otherwise end up inside the URL.
     */
    public static String replaceSpecialStr(String str) {
        if (str != null) {
            // The pattern can match empty, so all whitespace, tabs and line breaks are removed,
            // including spaces inside URLs; null becomes "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        }
        return "";
    }

    /**
     * Reads one Companion element into a CompanionItem and appends it to mCompanionList; it
     * returns false only for null. Numeric attributes go through Integer.valueOf, so non-numeric
     * text such as width="auto" throws NumberFormatException before anything is added. Unknown
     * attributes are ignored.
     */
    public boolean parseOneCompanion(Node companionNode) {
        if (companionNode == null) {
            return false;
        }
        CompanionItem companionItem = new CompanionItem();
        Node tmpNode;

        String content;

        NamedNodeMap attrArray = companionNode.getAttributes();

        for (int i = 0; i < attrArray.getLength(); i++) {
            if (attrArray.item(i).getNodeName().equals("width")) {
                companionItem.width = Integer.valueOf(attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("height")) {
                companionItem.height = Integer.valueOf(attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("id")) {
                companionItem.companionId = (attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("assetWidth")) {
                companionItem.assetWidth = Integer.valueOf(attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("assetHeight")) {
                companionItem.assetHeight = Integer.valueOf(attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("expandedWidth")) {
                companionItem.expandedWidth = Integer.valueOf(attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("expandedHeight")) {
                companionItem.expandedHeight = Integer.valueOf(attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("apiFramework")) {
                companionItem.apiFramework = (attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("adSlotID")) {
                companionItem.adSlotID = (attrArray.item(i).getNodeValue());
            } else if (attrArray.item(i).getNodeName().equals("required")) {
                companionItem.required = (attrArray.item(i).getNodeValue());
            }
        }

        // static resource
        tmpNode = MetaXUtil.findChildNodeByName(companionNode, "StaticResource");
        // An empty resource or click text is kept as read, since the stripping step runs only on
        // non-empty text.
        if (tmpNode != null) {
            companionItem.staticResource = tmpNode.getTextContent();
            if (!TextUtils.isEmpty(companionItem.staticResource)) {
                companionItem.staticResource = replaceSpecialStr(companionItem.staticResource);
            }
        }

        // iframe resource
        tmpNode = MetaXUtil.findChildNodeByName(companionNode, "IFrameResource");

        if (tmpNode != null) {
            companionItem.iFrameResource = tmpNode.getTextContent();
            if (!TextUtils.isEmpty(companionItem.iFrameResource)) {
                companionItem.iFrameResource = replaceSpecialStr(companionItem.iFrameResource);
            }
        }
        // html resource
        tmpNode = MetaXUtil.findChildNodeByName(companionNode, "HTMLResource");

        if (tmpNode != null) {
            companionItem.hTMLResource = tmpNode.getTextContent();
            if (!TextUtils.isEmpty(companionItem.hTMLResource)) {
                // markup keeps the spaces between its tag names and attributes
                companionItem.hTMLResource = companionItem.hTMLResource.trim();
            }
        }

        // CompanionClickThrough Url
        tmpNode = MetaXUtil.findChildNodeByName(companionNode, "CompanionClickThrough");

        if (tmpNode != null) {
            companionItem.companionClickThrough = tmpNode.getTextContent();
            if (!TextUtils.isEmpty(companionItem.companionClickThrough)) {
                companionItem.companionClickThrough =
                        replaceSpecialStr(companionItem.companionClickThrough);
            }
        }

        // CompanionClickTracking Url
        tmpNode = MetaXUtil.findChildNodeByName(companionNode, "CompanionClickTracking");

        if (tmpNode != null) {
            companionItem.companionClickTracking = tmpNode.getTextContent();
            if (!TextUtils.isEmpty(companionItem.companionClickTracking)) {
                companionItem.companionClickTracking =
                        replaceSpecialStr(companionItem.companionClickTracking);
            }
        }

        // Tracking Event
        Node trackEvents = MetaXUtil.findChildNodeByName(companionNode, "TrackingEvents");

        // Each Tracking child becomes its own single-entry map from its resolved track type to its
        // URL. This keeps repeated event types as separate list entries instead of letting one
        // overwrite another.
        if (trackEvents != null) {
            Map<String, String> trackEvent;
            //查找标签
            Node node = MetaXUtil.findChildNodeByName(trackEvents, "Tracking");

            List<Map<String, String>> trackingEvents = new ArrayList<Map<String, String>>();
            while (node != null) {
                trackEvent = new ArrayMap<>();

                String event = MetaXUtil.getAttrValueString(node, "event");
                String trackType = TrackEvent.getTrackType(event);
                content = node.getTextContent();
                LogUtil.d("METAX-InlineVast", "companion trackType: " + trackType + "  ,tracking:  " + content);
                //存入hash
                trackEvent.put(trackType, content);
                trackingEvents.add(trackEvent);

                node = MetaXUtil.findNextNodeByName(node, "Tracking");
            }

            companionItem.setTrackingEvents(trackingEvents);
        }

        mCompanionList.add(companionItem);
        return true;
    }

    /**
     * Walks every Creative under Creatives and parses each Companion of its CompanionAds into
     * mCompanionList. The required attribute is only logged. The method returns false on both
     * paths, so callers learn what was found from the list.
     */
    public boolean parseCompanionBannerAds(Node creativesNode) {
        if (null == creativesNode) {
            return false;
        }
        Node creativeNode = creativesNode;
        if (!creativesNode.getNodeName().equals("Creatives")) {
            creativeNode = MetaXUtil.findNextNodeByName(creativesNode, "Creatives");
        }

        // parse creative
        creativeNode = MetaXUtil.findChildNodeByName(creativeNode, "Creative");

        while (null != creativeNode) {
            Node companionAds = MetaXUtil.findChildNodeByName(creativeNode, "CompanionAds");
            LogUtil.d("METAX-InlineVast", "companionAds:  " + companionAds);
            if (companionAds != null) {
                NamedNodeMap attrArray = companionAds.getAttributes();
                for (int i = 0; i < attrArray.getLength(); i++) {
                    if (attrArray.item(i).getNodeName().equals("required")) {
                        LogUtil.d("METAX-InlineVast", "required:  " + attrArray.item(i).getNodeValue());
                        break;
                    }
                }
                //查找标签
                Node node = MetaXUtil.findChildNodeByName(companionAds, "Companion");

                while (node != null) {
                    parseOneCompanion(node);
                    node = MetaXUtil.findNextNodeByName(node, "Companion");
                }
            }
            creativeNode = MetaXUtil.findNextNodeByName(creativeNode, "Creative");
        }
        return false;
    }

    // Get media src , type, url
    public boolean parseOneMediaFile(Node mediaFileNode) {
        // Builds one MediaItem from a MediaFile element and appends it. Attributes are never
        // element nodes, so the type check lets each one through. scalable and maintainAspectRatio
        // are true only for the exact text "1", so "true" reads as false. Integer attributes throw
        // NumberFormatException on non-numeric text, before the item is added.
        if (mediaFileNode == null) {
            return false;
        }
        String content;

        MediaItem mediaItem = new MediaItem();
        NamedNodeMap attrArray = mediaFileNode.getAttributes();

        for (int i = 0; i < attrArray.getLength(); i++) {
            if (attrArray.item(i).getNodeType() != Node.ELEMENT_NODE) {
                if (attrArray.item(i).getNodeName().equals("id")) {
                    mediaItem.mediaId = (attrArray.item(i).getNodeValue());
                } else if (attrArray.item(i).getNodeName().equals("delivery")) {
                    mediaItem.delivery = (attrArray.item(i).getNodeValue());
                } else if (attrArray.item(i).getNodeName().equals("type")) {
                    mediaItem.type = (attrArray.item(i).getNodeValue());
                } else if (attrArray.item(i).getNodeName().equals("bitrate")) {
                    mediaItem.bitrate = (Integer.valueOf(attrArray.item(i).getNodeValue()));
                } else if (attrArray.item(i).getNodeName().equals("minBitrate")) {
                    mediaItem.minBitrate = (Integer.valueOf(attrArray.item(i).getNodeValue()));
                } else if (attrArray.item(i).getNodeName().equals("maxBitrate")) {
                    mediaItem.maxBitrate = (Integer.valueOf(attrArray.item(i).getNodeValue()));
                } else if (attrArray.item(i).getNodeName().equals("width")) {
                    mediaItem.width = (Integer.valueOf(attrArray.item(i).getNodeValue()));
                } else if (attrArray.item(i).getNodeName().equals("height")) {
                    mediaItem.height = (Integer.valueOf(attrArray.item(i).getNodeValue()));
                } else if (attrArray.item(i).getNodeName().equals("codec")) {
                    mediaItem.codec = (attrArray.item(i).getNodeValue());
                } else if (attrArray.item(i).getNodeName().equals("scalable")) {
                    mediaItem.scalable = (attrArray.item(i).getNodeValue().equals("1"));
                } else if (attrArray.item(i).getNodeName().equals("maintainAspectRatio")) {
                    mediaItem.specRatio = (attrArray.item(i).getNodeValue().equals("1"));
                }
            }
        }

        // The element text is the media URL, and it is stripped of all whitespace so padding
        // around it in the XML does not reach the player.
        content = mediaFileNode.getTextContent();

        mediaItem.mediaSrc = content;
        if (null != mediaItem.mediaSrc) {
            mediaItem.mediaSrc = replaceSpecialStr(mediaItem.mediaSrc);
        }
        mMediaItemList.add(mediaItem);
        return true;
    }

    /**
     * Walks every Creative that has a Linear child, updating duration and skip offset and
     * appending its MediaFile entries. It returns false on both paths.
     */
    public boolean parseMediaFiles(Node creativesNode) {
        if (null == creativesNode) {
            return false;
        }
        Node creativeNode = creativesNode;
        if (!creativesNode.getNodeName().equals("Creatives")) {
            creativeNode = MetaXUtil.findNextNodeByName(creativesNode, "Creatives");
        }
        // parse creative
        creativeNode = MetaXUtil.findChildNodeByName(creativeNode, "Creative");

        while (null != creativeNode) {
            Node linear = MetaXUtil.findChildNodeByName(creativeNode, "Linear");
            String skipValue = MetaXUtil.getAttrValueString(linear, "skipoffset");

            if (linear != null) {
                // duration
                Node nodeItem = MetaXUtil.findChildNodeByName(linear, "Duration");
                if (nodeItem != null) {
                    String content = nodeItem.getTextContent();
                    mDuration = MetaXUtil.GetTimerByStr(content);
                    // The skip offset is read only when a Duration exists; without one, that
                    // creative's skipoffset is ignored.
                    if (!TextUtils.isEmpty(skipValue)) {
                        int idx = skipValue.indexOf("%");
                        if (idx == -1) {
                            // In clock form, the value from GetTimerByStr is multiplied by 1000,
                            // the same scale the check below applies to mDuration. For example, a
                            // value of 5 gives 5000.
                            mSkipOffset = MetaXUtil.GetTimerByStr(skipValue) * 1000;
                        } else {
                            // In percent form, p% of mDuration times 1000 equals p * mDuration *
                            // 10. For example, "25%" with mDuration 30 gives 7500. A fractional
                            // percent such as "12.5%" makes Integer.parseInt throw.
                            String subStr = skipValue.substring(0, idx);
                            mSkipOffset = Integer.parseInt(subStr) * mDuration * 10;
                        }
                    }
                    // An offset past the whole ad is reset to 0, the same value as no skipoffset.
                    // For example, "150%" with mDuration 30 gives 45000, which is over 30000.
                    if (mSkipOffset > mDuration * 1000) {
                        mSkipOffset = 0;
                    }
                }
                nodeItem = MetaXUtil.findChildNodeByName(linear, "MediaFiles");
                if (nodeItem != null) {
                    // Every MediaFile is added whatever its type, delivery or size; no filtering
                    // happens here.
                    Node mediaFileNode = MetaXUtil.findChildNodeByName(nodeItem, "MediaFile");

                    while (mediaFileNode != null) {
                        parseOneMediaFile(mediaFileNode);
                        mediaFileNode = MetaXUtil.findNextNodeByName(mediaFileNode, "MediaFile");
                    }
                }
            }
            creativeNode = MetaXUtil.findNextNodeByName(creativeNode, "Creative");
        }
        return false;
    }


    /**
     * Returns the live list, so changes by the caller affect this object.
     */
    public List<MediaItem> getMediaItemList() {
        return mMediaItemList;
    }
}
