/*
 * Writes a user's common config at setUserCommonConfigUrl plus the key from setNumber, which also
 * sets cacheEnabled to false.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

public class SetUserConfigRequest extends AbsRequestClient {

    protected String productKey;

    public SetUserConfigRequest() {
        super();
    }

    public void setNumber(String productKey) {
        this.productKey = productKey;
        this.cacheEnabled = false;
    }

    @Override
    public String getUrl() {
        return ApiUrls.setUserCommonConfigUrl + productKey;
    }
}
