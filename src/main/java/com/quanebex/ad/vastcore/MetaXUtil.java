/*
 * Walks a DOM tree by element name, reads attributes and turns a VAST time string into seconds.
 */
package com.quanebex.ad.vastcore;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DOM helpers for the VAST parser; each one takes a null node and answers null.
 */
public class MetaXUtil {
    public static Node findChildNodeByName(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        // Only direct children are searched, and text and comment nodes are skipped. The name must
        // match getNodeName exactly, with its case.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    public static Node findNextNodeByName(Node node, String name) {
        if (node == null) {
            return null;
        }
        // The search starts after node, not at it, so findChildNodeByName followed by repeated
        // calls of this visits every child with that name, in order.
        for (Node next = node.getNextSibling(); next != null; next = next.getNextSibling()) {
            if (next.getNodeType() == Node.ELEMENT_NODE && name.equals(next.getNodeName())) {
                return next;
            }
        }
        return null;
    }

    public static String getAttrValueString(Node node, String attr) {
        if (node == null) {
            return null;
        }
        NamedNodeMap attributes = node.getAttributes();
        // Nodes that are not elements have no attributes; they answer null, as a missing attribute
        // does.
        Node item = attributes == null ? null : attributes.getNamedItem(attr);
        return item == null ? null : item.getNodeValue();
    }

    /**
     * "HH:MM:SS[.mmm]" in whole seconds; 0 when it can't be read.
     */
    public static int GetTimerByStr(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        // Without exactly three parts the string is not read: "1:30" gives 0.
        if (parts.length != 3) {
            return 0;
        }
        try {
            // For example, "00:01:30.500" gives 0*3600 + 1*60 + 30 = 90, because the cast drops
            // the fraction.
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + (int) Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
