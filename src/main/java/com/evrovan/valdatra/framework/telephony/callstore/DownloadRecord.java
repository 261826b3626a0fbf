/*
 * Plain public-field holder for one download's local path, source URL, start time, size and tag.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

public class DownloadRecord {
    public String path;
    public String url;
    public long startTime;
    public long size;
    public String tag;
}
