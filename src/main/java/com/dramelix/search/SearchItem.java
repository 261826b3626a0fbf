package com.dramelix.search;

import com.dramelix.bean.TelNode;

public class SearchItem {

    public String tssid;

    public int count;

    public long lastTime;

    public float score;

    private int type;

    private TelNode node;

    /**
     * Hidden nodes key by "102" plus name, others by "103" plus number; all lock-flag nodes share
     * "101" and all pinned ones "100", so each group maps to one item. Hidden is tested first.
     */
    public static String keyFor(TelNode node) {
        String key;
        if (TelNode.isSenderGroup(node)) {
            key = "102" + node.name;
        } else {
            if (TelNode.isStrangerGroup(node)) {
                key = String.valueOf(101);
            } else if (TelNode.isPinned(node)) {
                key = String.valueOf(100);
            } else {
                key = "103" + node.number;
            }
        }
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the name; getAddr returns the number.
     */
    public String getTitle() {
        return node.name;
    }

    public String getAddr() {
        return node.number;
    }

    public TelNode getNode() {
        return node;
    }
}
