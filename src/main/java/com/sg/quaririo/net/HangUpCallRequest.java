/*
 * Ends a call session by appending the id from setSessionId to hangUpUrl; the setter also sets
 * cacheEnabled to false.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

public class HangUpCallRequest extends AbsRequestClient {
    protected String userKey;

    public HangUpCallRequest() {
        super();
    }

    public void setSessionId(String userKey) {
        this.userKey = userKey;
        this.cacheEnabled = false;
    }

    @Override
    public String getUrl() {
        return ApiUrls.hangUpUrl + userKey;
    }
}
