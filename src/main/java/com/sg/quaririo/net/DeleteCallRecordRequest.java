/*
 * Deletes a call record by appending the session id to deleteCallRecordUrl.
 * MarkCallRecordReadRequest subclasses it to reuse the id field and setter.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

public class DeleteCallRecordRequest extends AbsRequestClient {

    protected String detailId;

    public DeleteCallRecordRequest() {
        super();
    }

    public void setSessionId(String detailId) {
        this.detailId = detailId;
        this.cacheEnabled = false;
    }

    @Override
    public String getUrl() {
        return ApiUrls.deleteCallRecordUrl + detailId;
    }

}
