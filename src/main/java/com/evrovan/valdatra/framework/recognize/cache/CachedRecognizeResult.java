/*
 * Holds a cached recognition result for one message: an id derived from MD5 of sender plus body,
 * the info text, a timestamp, a type and a subtype. RecognizeCache writes these as rows and maps
 * rows back into them.
 */
package com.evrovan.valdatra.framework.recognize.cache;

import com.evrovan.valdatra.core.util.codec.HashUtil;

import java.io.Serializable;

public class CachedRecognizeResult implements Serializable {
    private String infoId;
    private String info;
    private long timestamp;
    private int type;
    private int subType;

    public int getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getInfo() {
        return info;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Builds a fresh result from the raw sender and body, deriving the id; the second constructor
     * takes an id already read from storage.
     */
    public CachedRecognizeResult(long timestamp, String mobile, String body, String info,
                                 int type, int sType) {
        this.infoId = computeInfoId(mobile, body);
        this.info = info;
        this.timestamp = timestamp;
        this.type = type;
        this.subType = sType;
    }

    /**
     * ResultFetcher keys its map with the same md5(address + body) formula, so its keys can be
     * looked up in the cache directly.
     */
    public static String computeInfoId(String mobile, String body) {
        return HashUtil.md5((mobile + body).getBytes());
    }

    public CachedRecognizeResult(String infoId, String info, long timestamp,
                                 int type, int sType) {
        super();
        this.infoId = infoId;
        this.info = info;
        this.timestamp = timestamp;
        this.type = type;
        this.subType = sType;
    }

}
