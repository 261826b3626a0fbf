/*
 * ServerPush with a response time, ordered by that time so an array of these can be sorted in
 * ascending order.
 */
package com.evrovan.udp.push.packet;

public class SortedServerPush extends ServerPush implements Comparable<SortedServerPush> {
    private long responseTime;

    public static final String RESPONSE_TIME = "response_time";

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    /**
     * Orders by responseTime, smallest first: 40 against 120 gives -1, and equal times give 0. A
     * null argument returns 1, which places this object after it.
     */
    @Override
    public int compareTo(SortedServerPush another) {
        if (another == null) {
            return 1;
        }
        else if (this == another) {
            return 0;
        }
        else if (this.getResponseTime() < another.getResponseTime()) {
            return -1;
        }
        else if (this.getResponseTime() > another.getResponseTime()) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
