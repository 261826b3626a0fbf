package com.evrovan.valdatra.app.search.order;

import java.io.Serializable;

/**
 * updatedAt and createdAt are kept as the server's strings, unparsed. shipping holds the first
 * product's data.
 */
public class ExpressOrder implements Serializable {
    public String id;
    public String status;
    public String updatedAt;
    public String createdAt;
    public ExpressContact shipping;
    public ExpressOrder(String id, String status, String updatedAt, String createdAt, ExpressContact shipping) {
        this.id = id;
        this.status = status;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.shipping = shipping;
    }
}
