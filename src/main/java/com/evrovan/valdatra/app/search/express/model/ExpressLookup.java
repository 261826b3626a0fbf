/*
 * Declares the contract for pulling a tracking number and carrier out of message text by keyword,
 * plus the small holder returned for a match.
 */
package com.evrovan.valdatra.app.search.express.model;

import com.evrovan.valdatra.framework.refresh.record.RecordCache;

public interface ExpressLookup extends RecordCache {
    
    public static class ExpressInfo{
        public String number;
        public String company;
        ExpressInfo(String number, String company) {
            this.number = number;
            this.company = company;
        }
    }
    
    public ExpressInfo lookup(String keyword, String text);
    
}
