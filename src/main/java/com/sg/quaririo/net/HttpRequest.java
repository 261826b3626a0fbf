/*
 * Builds the address-book upload url from requestKey and always adds the query "?async=false"
 * after it.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

public class HttpRequest extends AbsRequestClient {

    private String requestKey;

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.uploadAddressBookUrl + requestKey + "?async=false";
    }
}
