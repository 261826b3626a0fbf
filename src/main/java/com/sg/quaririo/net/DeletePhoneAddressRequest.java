/*
 * Deletes one address config item; the numeric id from setId is appended in decimal to
 * deleteUserAddrConfigItemUrl.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

public class DeletePhoneAddressRequest extends AbsRequestClient {

    private long numericId;

    public void setId(long numericId) {
        this.numericId = numericId;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.deleteUserAddrConfigItemUrl + numericId;
    }
}
