package com.evrovan.valdatra.framework.report;

import java.util.Arrays;

/**
 * Container of reporting information for sending to server
 */
class ReportItem {
    /**
     * A numeric type kept as a string, which ReportManager parses.
     */
    public String type;
    /**
     * Row ids combined into content, deleted together once sent.
     */
    public int[] ids;
    public String content;
    
    @Override
    public String toString() {
        return "[type=" + type + ",content=" + content + "]\n" 
                + "ids:" + Arrays.toString(ids);
    }
}
