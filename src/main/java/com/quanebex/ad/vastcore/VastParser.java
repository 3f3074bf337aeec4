/*
 * Parses one VAST answer into a VastNode, then fetches and parses each wrapper's target in turn,
 * merging the inline ads it finds into the outer node. The answer reaches the caller's callback
 * exactly once: onFailParser when the XML can't be read, else onComplate or onVastError, but only
 * after every wrapper has been tried.
 */
package com.quanebex.ad.vastcore;

import com.quanebex.ad.http.CallBackUtil;
import com.quanebex.ad.http.OkhttpUtil;
import com.quanebex.ad.util.AppUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses a VAST answer into a VastNode. Wrapper ads are followed to the answer they wrap (at most
 * five deep), and the wrapper's trackers are added to each inline ad found there.
 */
public class VastParser {
    /**
     * Depth counts fetched levels: the first answer is depth 0, and a wrapper is not followed once
     * depth reaches 5.
     */
    private static final int MAX_WRAPPER_DEPTH = 5;

    /**
     * Three outcomes: ads found, a VAST with no inline ads, or XML that can't be parsed.
     */
    public interface VastParserComplate {
        void onComplate(VastNode vastNode);

        void onVastError(VastNode vastNode);

        void onFailParser(VastNode vastNode, String reason);
    }

    /**
     * parent is the wrapper that led to this answer, or null for the first one.
     */
    public static void parser(VastImps parent, String xml, VastParserComplate callback) {
        // Depth starts at 0 for a top-level call.
        parser(parent, xml, callback, 0);
    }

    private static void parser(VastImps parent, String xml, VastParserComplate callback, int depth) {
        // Made before parsing, so the failure callbacks get an empty node too.
        VastNode vastNode = new VastNode();
        Element root;
        try {
            // A null xml throws inside this try and is reported through onFailParser, as bad XML
            // is.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            root = document.getDocumentElement();
        } catch (Exception e) {
            callback.onFailParser(vastNode, "bad xml: " + e.getMessage());
            return;
        }
        if (root == null || !"VAST".equals(root.getNodeName())) {
            callback.onFailParser(vastNode, "no VAST element");
            return;
        }
        // getAttribute gives "" when the attribute is absent, never null.
        String version = root.getAttribute("version");
        // Only Error elements directly under VAST are collected, in document order and trimmed.
        for (Node error = MetaXUtil.findChildNodeByName(root, "Error"); error != null;
             error = MetaXUtil.findNextNodeByName(error, "Error")) {
            vastNode.getVastErr().add(error.getTextContent().trim());
        }
        List<WrapperVast> wrappers = new ArrayList<>();
        for (Node ad = MetaXUtil.findChildNodeByName(root, "Ad"); ad != null; ad = MetaXUtil.findNextNodeByName(ad, "Ad")) {
            VastImps imps;
            // An Ad with an InLine child is taken as inline even if it also has a Wrapper; an Ad
            // with neither is skipped.
            if (MetaXUtil.findChildNodeByName(ad, "InLine") != null) {
                imps = new InlineVast();
            } else if (MetaXUtil.findChildNodeByName(ad, "Wrapper") != null) {
                imps = new WrapperVast();
                wrappers.add((WrapperVast) imps);
            } else {
                continue;
            }
            imps.setVastVersion(version);
            imps.setAdID(((Element) ad).getAttribute("id"));
            String sequence = ((Element) ad).getAttribute("sequence");
            try {
                // A missing or non-numeric sequence becomes 0; "2" becomes 2.
                imps.setAdSeq(sequence.isEmpty() ? 0 : Integer.parseInt(sequence));
            } catch (NumberFormatException e) {
                imps.setAdSeq(0);
            }
            imps.setVastDetail(ad);
            if (imps instanceof InlineVast) {
                // Inline ads inside a wrapped answer get the wrapper's track events, so the
                // wrapper's trackers go with the ad.
                if (parent != null) {
                    imps.setTrackEvents(parent.getTrackEvents());
                }
                // Wrappers are not put in the ad list; only their resolved inline ads get there.
                vastNode.getVastAdList().add(imps);
            }
            // While no pricing type is set, each Ad sets both type and price, so the first Ad with
            // a non-empty type decides them.
            if (vastNode.getPricingType().isEmpty()) {
                vastNode.setPricingType(imps.getVastType());
                vastNode.setPricing(imps.getPricing());
            }
        }
        // With no wrappers, or at the depth limit, the node is answered at once.
        if (wrappers.isEmpty() || depth >= MAX_WRAPPER_DEPTH) {
            finish(vastNode, callback);
            return;
        }
        followWrappers(vastNode, wrappers, 0, callback, depth);
    }

    /**
     * Wrappers are followed one after another, not in parallel. Each fetch or parse outcome calls
     * this again with the next index, and running past the end calls finish exactly once.
     */
    private static void followWrappers(VastNode vastNode, List<WrapperVast> wrappers, int index,
                                       VastParserComplate callback, int depth) {
        if (index >= wrappers.size()) {
            finish(vastNode, callback);
            return;
        }
        WrapperVast wrapper = wrappers.get(index);
        // A wrapper without a tag uri is skipped.
        if (wrapper.adTagUri == null || wrapper.adTagUri.isEmpty()) {
            followWrappers(vastNode, wrappers, index + 1, callback, depth);
            return;
        }
        OkhttpUtil.requestByGet(AppUtil.getUa(), wrapper.adTagUri, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                // A failed fetch only skips this wrapper; the outer answer still finishes.
                followWrappers(vastNode, wrappers, index + 1, callback, depth);
            }

            @Override
            public void onResponse(int code, String response) {
                // Merges the wrapped answer into the outer node instead of reporting to the
                // caller; the wrapped answer's pricing is dropped.
                VastParserComplate collect = new VastParserComplate() {
                    @Override
                    public void onComplate(VastNode child) {
                        // The wrapped inline ads go after the ones already collected, in wrapper
                        // order.
                        vastNode.getVastAdList().addAll(child.getVastAdList());
                        followWrappers(vastNode, wrappers, index + 1, callback, depth);
                    }

                    @Override
                    public void onVastError(VastNode child) {
                        // A wrapped answer without inline ads contributes only its Error urls.
                        vastNode.getVastErr().addAll(child.getVastErr());
                        followWrappers(vastNode, wrappers, index + 1, callback, depth);
                    }

                    @Override
                    public void onFailParser(VastNode child, String reason) {
                        followWrappers(vastNode, wrappers, index + 1, callback, depth);
                    }
                };
                // The status code is not checked: any body is parsed, and a body that isn't VAST
                // ends in onFailParser.
                parser(wrapper, response, collect, depth + 1);
            }
        });
    }

    private static void finish(VastNode vastNode, VastParserComplate callback) {
        // Error urls alone don't count: with no inline ad at all, the caller gets onVastError.
        if (vastNode.getVastAdList().isEmpty()) {
            callback.onVastError(vastNode);
        } else {
            callback.onComplate(vastNode);
        }
    }
}
