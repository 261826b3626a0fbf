/*
 * Binds a user and a client id, reusing BindServiceRequest's parsing.
 */
package com.sg.quaririo.net;

public class UserDeviceBindRequest extends BindServiceRequest {

    @Override
    protected String getUrl() {
        return ApiUrls.bindUserDeviceUrl + userId + "/clientid/" + clientId;
    }
}
