/*
 * Holds a timestamp and a list of MarkItems for MyMarkAdapter, where a timestamp of -1 means no
 * trailing row is added.
 */
package com.evrovan.valdatra.app.mark.phonelist;

import java.util.List;

public class MissCallGroup {
    public MissCallGroup(long timestamp, List<MarkItem> records) {
        this.timestamp = -1L;
        this.timestamp = timestamp;
        this.records = records;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecords(List<MarkItem> records) {
        this.records = records;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<MarkItem> getRecords()
    {
        return records;
    }

    private long timestamp;
    /**
     * Read and replaced by reference; MyMarkAdapter clears and sorts this list in place.
     */
    private List<MarkItem> records;

}
