/*
 * Declares the order operations and the result wrapper they all return. In OrderServiceImpl,
 * OrderResponse.code is 0 on success, 1 when the call threw, and otherwise the server's error
 * code. Data holds the parsed result, whose type depends on the method, and is null on every
 * failure.
 */
package com.evrovan.valdatra.app.search.order;

public interface OrderService {
    public static enum HttpMethod {
        GET,
        POST,
        PUT,
    }

    public static class OrderResponse {
        public int code;
        public Object data;
        public OrderResponse(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    public OrderResponse getCellProducts(String cell, String authToken);
    public OrderResponse createOrder(String productId, String cell, String authToken);
    public OrderResponse refreshToken(String refreshToken);
    public OrderResponse getProducts(String authToken);
    public OrderResponse submitOrder(String productId, String mailPhone, String mailProvince, String mailCity,
                                        String mailDistrict, String mailAddress, String authToken);
    public OrderResponse getOrders(String authToken);
    public OrderResponse getOrder(String orderId, String authToken);
    public OrderResponse cancelOrder(String orderId, String authToken);
}
