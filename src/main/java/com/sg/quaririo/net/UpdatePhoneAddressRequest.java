/*
 * Updates one address config item; the long from setId, stored as timestamp, is appended in
 * decimal to updateUserAddrConfigItemUrl.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

public class UpdatePhoneAddressRequest extends AbsRequestClient {

    private long timestamp;

    public void setId(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.updateUserAddrConfigItemUrl + timestamp;
    }
}
