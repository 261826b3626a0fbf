package com.evrovan.valdatra.app.search.order;

import java.io.Serializable;

/**
 * cancelTime (the server's "updated") and createTime are kept as the server's strings, unparsed.
 * contact holds the first product's data.
 */
public class ExpressOrder implements Serializable {
    public String id;
    public String status;
    public String cancelTime;
    public String createTime;
    public ExpressContact contact;
    public ExpressOrder(String id, String status, String cancelTime, String createTime, ExpressContact contact) {
        this.id = id;
        this.status = status;
        this.cancelTime = cancelTime;
        this.createTime = createTime;
        this.contact = contact;
    }
}
