package com.dramelix.search;

import com.dramelix.bean.TelNode;

public class SearchItem {

    public String key;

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
        if (TelNode.hasHiddenFlag(node)) {
            key = "102" + node.displayName;
        } else {
            if (TelNode.hasLockFlag(node)) {
                key = String.valueOf(101);
            } else if (TelNode.hasPinnedFlag(node)) {
                key = String.valueOf(100);
            } else {
                key = "103" + node.phoneNumber;
            }
        }
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns displayName; getName returns phoneNumber.
     */
    public String getNumber() {
        return node.displayName;
    }

    public String getName() {
        return node.phoneNumber;
    }

    public TelNode getNode() {
        return node;
    }
}
