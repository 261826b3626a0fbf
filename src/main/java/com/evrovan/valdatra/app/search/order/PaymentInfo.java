package com.evrovan.valdatra.app.search.order;

/**
 * What an order call hands back: createOrder gives the transaction id, the total and the two
 * payment links; submitOrder gives the order id, the total and the order's state.
 */
public class PaymentInfo {
    private String orderId;
    private String total;
    private String state;
    private String alipayUrl;
    private String payUrl;

    public PaymentInfo(String orderId, String total, String alipayUrl, String payUrl) {
        this.orderId = orderId;
        this.total = total;
        this.alipayUrl = alipayUrl;
        this.payUrl = payUrl;
    }

    public PaymentInfo(String orderId, String total, String state) {
        this.orderId = orderId;
        this.total = total;
        this.state = state;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTotal() {
        return total;
    }

    public String getState() {
        return state;
    }

    public String getAlipayUrl() {
        return alipayUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }
}
