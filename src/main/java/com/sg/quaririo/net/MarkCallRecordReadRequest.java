package com.sg.quaririo.net;

/**
 * Inherits setSessionId and its cacheEnabled switch; only the endpoint differs.
 */
public class MarkCallRecordReadRequest extends DeleteCallRecordRequest {

    public MarkCallRecordReadRequest() {
        super();
    }

    @Override
    public String getUrl() {
        return ApiUrls.setRecordReadUrl + detailId;
    }

}
