/*
 * Builds the url for adding an address config item by appending the value given to setPhoneNumber
 * to addUserAddrConfigItemUrl.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

public class AddPhoneAddressRequest extends AbsRequestClient {

    private String id;

    public void setPhoneNumber(String id) {
        this.id = id;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.addUserAddrConfigItemUrl + id;
    }
}
