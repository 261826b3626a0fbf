/*
 * Plain holder for one received SMS row (thread, message id, sender, body, date), built by
 * ResultFetcher while it scans the SMS provider.
 */
package com.evrovan.valdatra.framework.recognize.cache;

public class CachedEntry {
    public long threadId;
    public long messageId;
    public String address;
    public String body;
    public long date;
    /**
     * The thread id arrives as an int and is widened into the long field.
     */
    public CachedEntry(int temp_threadId,long temp_messageId, String tempaddress, String tempbody,
            long tempdate) {
        super();
        this.messageId = temp_messageId;
        this.threadId = temp_threadId;
        this.address = tempaddress;
        this.body = tempbody;
        this.date = tempdate;
    }
}
