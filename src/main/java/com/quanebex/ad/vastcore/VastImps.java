/*
 * Base for a parsed VAST ad, holding its version, type, ad id, expiry, price, and a map from event
 * key to the tracking URLs collected for it. Each parse helper takes a DOM node, walks the
 * matching elements and appends TrackEvent entries through insertOneTrack2Map. Each entry is
 * stamped with the ad id current at that moment, so setAdID has to come first. setVastDetail hands
 * the first child of a node to setVastAdElement, which subclasses override. Here, setVastAdElement
 * only logs an error and setClickThrough does nothing.
 */
package com.quanebex.ad.vastcore;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.quanebex.ad.event.TrackEvent;
import com.quanebex.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class VastImps {
    /**
     * Compared as an exact string such as "2.0" when InlineVast chooses its pricing parser.
     */
    public String mVastVer = "";
    public String mVastType = "";
    public String mAdID = "";
    /**
     * Stays -1 when no Expires value was given.
     */
    public int expires = -1;
    /**
     * Holds the lowest price found by the pricing parsers, or a price whose source is "metax"; it
     * stays 0 when none is set.
     */
    public float pricing = 0;
    /**
     * Set only by parseExtensionPrice, and only to "metax"; otherwise it stays null.
     */
    public String pricingSource;
    public int mAdSeq = 0;
    public boolean mCondition = false;
    public boolean mFallback = false;

    /**
     * Keys are "1" for Error URLs, "2" for Impression URLs, "18" for ClickTracking URLs, and the
     * TrackEvent.getTrackType result for Tracking elements. Each list keeps insertion order and
     * any duplicates.
     */
    public Map<String, List<TrackEvent>> mTrackMap = new ArrayMap<>();

    // 获取vast规定的tracking事件，没有则返回空。
    public Map<String, List<TrackEvent>> getTrackEvents() {
        // Returns the live map, so changes by the caller affect this object.
        return mTrackMap;
    }

    /**
     * Appends each incoming list onto any existing list for the same key, never replacing or
     * de-duplicating entries. It always returns true.
     */
    public boolean setTrackEvents(Map<String, List<TrackEvent>> trackEvents) {
        // 子wrapper的tracker可能有多个url，多个track时会叠加。最后的trackerMap可能有多个url
        for (String key : trackEvents.keySet()) {
            List<TrackEvent> tmpTrackList = trackEvents.get(key);
            List<TrackEvent> trackList = mTrackMap.get(key);
            if (trackList == null) {
                trackList = new ArrayList<>();
            }
            for (TrackEvent tmpEvent : tmpTrackList) {
                trackList.add(tmpEvent);
            }
            mTrackMap.put(key, trackList);
        }


        return true;
    }

    /**
     * Subclasses override this to parse their own element; this base version only logs.
     */
    public  void setVastAdElement( Node adElement ){
        LogUtil.e("METAX-VastImps", "Error VastImps must be Wrapper or InLine");
    }

    public void setVastType(String type){
        this.mVastType = type;
    };

    // error
    public boolean parseErrorUri(Node errorNode) {
        // Starting from the given node, or the next Error after it, each Error element becomes a
        // TrackEvent under "1" with the current ad id. It returns true if at least one was added.
        if (errorNode == null) {
            return false;
        }
        boolean bFlag = false;
        // parse error
        Node node = errorNode;
        if (!errorNode.getNodeName().equals("Error")) {
            node = MetaXUtil.findNextNodeByName(errorNode, "Error");
        }
        while (null != node) {
            TrackEvent errUrlItem = new TrackEvent();
            errUrlItem.adid = mAdID;
            errUrlItem.trackurl = node.getTextContent();
            insertOneTrack2Map("1", errUrlItem);
            node = MetaXUtil.findNextNodeByName(node, "Error");
            bFlag = true;
        }

        return bFlag;
    }

    public void insertOneTrack2Map(String event, TrackEvent errEvent) {

        List<TrackEvent> tmpTrackList = mTrackMap.get(event);
        if (tmpTrackList == null) {
            tmpTrackList = new ArrayList<TrackEvent>();
        }

        tmpTrackList.add(errEvent);

        mTrackMap.put(event, tmpTrackList);
    }

    // impression
    public boolean parseImpreUri(Node impResNode) {
        // Works like parseErrorUri but files under "2". The walk stops at the first Impression
        // whose text is null, so later Impressions are not read.
        if (impResNode == null) {
            return false;
        }
        boolean bFlag = false;
        Node impNode = impResNode;
        if (!impResNode.getNodeName().equals("Impression")) {
            impNode = MetaXUtil.findNextNodeByName(impResNode, "Impression");
        }
        while (null != impNode) {
            if (impNode.getTextContent() == null) {
                break;
            }
            TrackEvent imprUrlItem = new TrackEvent();
            imprUrlItem.adid = mAdID;
            imprUrlItem.trackurl = impNode.getTextContent();
            insertOneTrack2Map("2", imprUrlItem);
            impNode = MetaXUtil.findNextNodeByName(impNode, "Impression");
            bFlag = true;
        }

        return bFlag;
    }

    public void parsePricing(Node adElement) {
        // Keeps the lowest Pricing value, starting from 999999, so values at or above that never
        // replace the default 0. For example, Pricing 2.5 then 1.8 sets 2.5 and then 1.8.
        // Non-numeric text makes Float.valueOf throw.
        if (adElement == null) {
            return;
        }
        Node pricingNode = adElement;
        if (!adElement.getNodeName().equals("Pricing")) {
            pricingNode = MetaXUtil.findChildNodeByName(adElement, "Pricing");
        }
        float min = 999999;
        while (pricingNode != null) {
            float price = Float.valueOf(pricingNode.getTextContent());
            if (min > price) {
                min = price;
                // 设置成更低的那个
                setPricing(min);
            }
            pricingNode = MetaXUtil.findNextNodeByName(pricingNode, "Pricing");
        }
    }

    public void parseExtensionPrice(Node adElement) {
        // Scans Extension children for a Price. A Price with source "metax" sets both price and
        // source, and nodeItem is cleared right after. Otherwise the lowest price under 10000 is
        // kept and pricingSource is left unchanged; for example, 3.0 then 2.0 gives 2.0.
        if (adElement == null) {
            return;
        }
        Node extensionsNode = adElement;
        if (!adElement.getNodeName().equals("Extensions")) {
            extensionsNode = MetaXUtil.findChildNodeByName(adElement, "Extensions");
        }
        Node nodeItem = MetaXUtil.findChildNodeByName(extensionsNode, "Extension");

        float min = 10000;
        while (null != nodeItem) {
            Node price = MetaXUtil.findChildNodeByName(nodeItem, "Price");
            if (price != null) {
                String source = MetaXUtil.getAttrValueString(price, "source");
                float price1 = Float.valueOf(price.getTextContent());
                if ("metax".equals(source)) {
                    setPricing(price1);
                    setPricingSource("metax");
                    nodeItem = null;
                } else if (min > price1) {
                    min = price1;
                    setPricing(min);
                }
            }

            nodeItem = MetaXUtil.findNextNodeByName(nodeItem, "Extension");
        }

    }


    // expires
    public boolean parseExpire(Node expiresNode) {
        // Returns false only for a null node; when no Expires element is found, it still returns
        // true after setting -1.
        if (expiresNode == null) {
            setExpires(-1);
            return false;
        }
        Node node = expiresNode;
        if (!expiresNode.getNodeName().equals("Expires")) {
            node = MetaXUtil.findNextNodeByName(expiresNode, "Expires");
        }
        if (null != node && node.getTextContent() != null) {
            // The text is trimmed, as XML often pads it; Integer.valueOf throws on non-numeric
            // text; -1 means no expiry given.
            setExpires(Integer.valueOf(node.getTextContent().trim()));
        } else {
            setExpires(-1);
        }
        return true;
    }

    /**
     * For each Creative, sends every Tracking element under Linear/TrackingEvents to
     * parseOneTracking. It returns true once any Tracking element has been handled.
     */
    public boolean parseLinearTrackEventUri(Node creativesNode) {
        if (null == creativesNode) {
            return false;
        }
        Node creativeNode = creativesNode;
        if (!creativesNode.getNodeName().equals("Creatives")) {
            creativeNode = MetaXUtil.findChildNodeByName(creativesNode, "Creatives");
        }

        // parse creative
        creativeNode = MetaXUtil.findChildNodeByName(creativeNode, "Creative");
        boolean isParse = false;
        while (null != creativeNode) {
            // TrackingEvents
            Node trackEvents =
                    MetaXUtil.findChildNodeByName(creativeNode, "Linear");

            trackEvents = MetaXUtil.findChildNodeByName(trackEvents, "TrackingEvents");

            if (trackEvents != null) {
                // 查找标签
                Node nodeItem = null;
                nodeItem = MetaXUtil.findChildNodeByName(trackEvents, "Tracking");
                while (null != nodeItem) {
                    parseOneTracking(nodeItem);
                    nodeItem = MetaXUtil.findNextNodeByName(nodeItem, "Tracking");
                    isParse = true;
                }
            }

            creativeNode = MetaXUtil.findNextNodeByName(creativeNode, "Creative");
        }

        return isParse;
    }

    // click tracking
    public boolean parseClickTrackEventUri(Node creativesNode) {
        // Reads each Creative's Linear/VideoClicks. ClickThrough goes to setClickThrough, so later
        // creatives overwrite earlier ones, and each ClickTracking becomes a TrackEvent under "18"
        // with a zero offset. Only a ClickThrough makes the result true; ClickTracking alone
        // returns false.
        if (null == creativesNode) {
            return false;
        }
        Node creativeNode = creativesNode;
        if (!creativesNode.getNodeName().equals("Creatives")) {
            creativeNode = MetaXUtil.findChildNodeByName(creativesNode, "Creatives");
        }

        // parse creative
        creativeNode = MetaXUtil.findChildNodeByName(creativeNode, "Creative");

        boolean hasUrl = false;
        while (null != creativeNode) {
            // TrackingEvents
            Node trackEvents = MetaXUtil.findChildNodeByName(creativeNode, "Linear");

            trackEvents = MetaXUtil.findChildNodeByName(trackEvents, "VideoClicks");

            Node clickThrough = null;
            Node clickTracking = null;

            if (trackEvents != null) {
                clickThrough = MetaXUtil.findChildNodeByName(trackEvents, "ClickThrough");
                clickTracking = MetaXUtil.findChildNodeByName(trackEvents, "ClickTracking");
            }

            if (clickThrough != null) {
                hasUrl = true;
                setClickThrough(clickThrough.getTextContent());
            }
            // 查找标签
            while (null != clickTracking) {
                TrackEvent trackEvent = new TrackEvent();
                trackEvent.trackurl = clickTracking.getTextContent();
                trackEvent.adid = getAdID();
                trackEvent.secType = 0;
                trackEvent.msecValue = 0;

                insertOneTrack2Map("18", trackEvent);

                clickTracking = MetaXUtil.findNextNodeByName(clickTracking, "ClickTracking");
            }

            creativeNode = MetaXUtil.findNextNodeByName(creativeNode, "Creative");
        }

        return hasUrl;
    }

    /**
     * The first child may be a text node rather than the ad element; InlineVast copes by searching
     * for InLine when the name differs. This method always returns false.
     */
    public boolean setVastDetail(Node detailNode) {
        Node adElement = detailNode.getFirstChild();
        setVastAdElement(adElement);
        return false;
    }

    /**
     * Does nothing here; InlineVast overrides it to keep the URL.
     */
    public void setClickThrough(String str) {
    }

    // Tracking Event
    public boolean parseOneTracking(Node trackingNode) {
        // Files one Tracking URL under TrackEvent.getTrackType(event). An offset with "%" stores
        // the integer percent with secType 1, so "25%" gives msecValue 25. Any other offset stores
        // GetTimerByStr's value times 1000 with secType 0, so 5 gives 5000. A missing offset
        // leaves both values at 0.
        if (trackingNode == null) {
            return false;
        }
        String content;

        String event = MetaXUtil.getAttrValueString(trackingNode, "event");
        String time = MetaXUtil.getAttrValueString(trackingNode, "offset");
        String trackType = TrackEvent.getTrackType(event);
        int offset = 0;
        int isProportion = 0;
        if (!TextUtils.isEmpty(time)) {
            int idx = time.indexOf("%");
            if (idx == -1) {
                offset = MetaXUtil.GetTimerByStr(time);
                offset *= 1000;
            } else {
                // A fractional percent such as "12.5%" makes Integer.parseInt throw.
                offset = Integer.parseInt(time.substring(0, idx));
                isProportion = 1;
            }
        }
        TrackEvent trackEvent = new TrackEvent();
        content = trackingNode.getTextContent();

        trackEvent.trackurl = content;
        trackEvent.adid = getAdID();
        trackEvent.secType = isProportion;
        trackEvent.msecValue = offset;

        insertOneTrack2Map(trackType, trackEvent);

        return true;
    }

    // VastVersion
    public String getVastVersion() {
        return mVastVer;
    }
    public void setVastVersion(String vastVer) {
         mVastVer = vastVer;
    }

    public String getVastType() {
        return mVastType;
    }

    // adid
    public String getAdID() {
        return mAdID;
    }

    public void setAdID(String adid) {
        mAdID = adid;
    }

    // expire
    public int getExpires() {
        return expires;
    }

    public void setExpires(int expire) {
        expires = expire;
    }

    // pricing
    public float getPricing() {
        return pricing;
    }

    public void setPricing(float price) {
        pricing = price;
    }

    public String getPricingSource() {
        return pricingSource;
    }
    public void setPricingSource(String price) {
        pricingSource = price;
    }

    // advertisement serial number
    public int getAdSeq() {
        return mAdSeq;
    }

    public void setAdSeq(int mAdSeq) {
        this.mAdSeq = mAdSeq;
    }

    public void setCondition(boolean condition) {
        this.mCondition = condition;
    }

    public void setFallback(boolean fallback) {
        this.mFallback = fallback;
    }
}
