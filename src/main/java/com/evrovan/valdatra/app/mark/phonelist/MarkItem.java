package com.evrovan.valdatra.app.mark.phonelist;

/**
 * One number marked by the user: the number, the tag given to it and when it was marked.
 */
public class MarkItem {
    private final String number;
    private String tag;
    private final long createdAt;

    public MarkItem(String number, String tag, long createdAt) {
        this.number = number;
        this.tag = tag;
        this.createdAt = createdAt;
    }

    public String getNumber() {
        return number;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
