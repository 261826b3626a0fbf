/*
 * Calls the order endpoints over HTTP and turns their JSON replies into the model objects carried
 * by OrderResponse. Each public method stamps the current Unix time in seconds, builds a signed
 * request URL from an endpoint held in RequestRegistry, and sends it through sendRequest or
 * sendRequestTo; refreshToken posts through the client directly. It then reads the body as UTF-8
 * text. Status 200 maps to code 0 with parsed data, any other status to the integer at error.code
 * in the body, and any exception, including a missing JSON key, to code 1. The collaborators are
 * fetched once and reused by every call.
 */
package com.evrovan.valdatra.app.search.order;

import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.DeviceInfo2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.network.RequestSigner;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderServiceImpl implements OrderService {
    private RequestRegistry urlConfig;
    private DeviceInfo2 settings;
    private HttpClient2 httpClient;

    /**
     * Looks up the endpoint registry, device info and HTTP client once from their singletons,
     * rather than on each request.
     */
    public OrderServiceImpl() {
        urlConfig = RequestRegistry.getInstance();
        settings = ServiceLocator.getInstance().getDeviceInfo();
        httpClient = ServiceLocator.getInstance().getService(HttpClient2.class);
    }

    /**
     * Appends params to baseUrl as a query string, in the map's key order, with each value
     * inserted as given, so any value that needs encoding must be encoded by the caller, as
     * submitOrder does. Returns null, not the bare baseUrl, when params is null or empty. For
     * example, base /x with a TreeMap {a=1, b=2} gives /x?a=1&b=2.
     */
    private String buildUrl(String baseUrl, Map<String, String> params) {
        String inputUrl = null;
        if (params != null && params.size() >= 1) {
            StringBuilder query = new StringBuilder();
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                query.append(String.format("&%s=%s", key, params.get(key)));
            }
            // Each pair is written with a leading ampersand, so the first character is dropped
            // before joining with the question mark: &a=1&b=2 becomes a=1&b=2.
            inputUrl = baseUrl + "?" + (query.toString().startsWith("&") ? query.toString().substring(1) : query.toString());
        }

        return inputUrl;
    }

    /**
     * Builds a POST, PUT or GET for the URI, adds the token header and any body, and executes it
     * through the shared client; any method other than POST or PUT falls back to GET.
     */
    private HttpResponse sendRequest(URI url, String authToken, HttpMethod method, HttpEntity postData) 
                                            throws ClientProtocolException, IOException {
        HttpRequestBase request;
        if (method == HttpMethod.POST) {
            request = new HttpPost(url);
        } else if (method == HttpMethod.PUT) {
            request = new HttpPut(url);
        } else {
            request = new HttpGet(url);
        }

        // The Authorization header is sent only for a non-null, non-empty token, so a call without
        // a token goes out with no header at all rather than an empty one.
        if (!"".equals(authToken) && authToken != null)
            request.setHeader("Authorization", "Token " + authToken);
        // A body is attached only to a POST, so a PUT always goes out without one. Every caller in
        // this class passes null, so no request here carries a body.
        if (postData != null && method == HttpMethod.POST) {
            ((HttpPost)request).setEntity(postData);
        }

        HttpResponse response = httpClient.execute(request, 20000);
        return response;
    }

    /**
     * Works like sendRequest but takes the URL as a string; submitOrder uses it because it
     * assembles its query string itself through buildUrl.
     */
    private HttpResponse sendRequestTo(String url, String authToken, HttpMethod method, HttpEntity postData) 
                                            throws ClientProtocolException, IOException {
        HttpRequestBase request;
        if (method == HttpMethod.POST) {
            request = new HttpPost(url);
        } else if (method == HttpMethod.PUT) {
            request = new HttpPut(url);
        } else {
            request = new HttpGet(url);
        }

        if (!"".equals(authToken) && authToken != null)
            request.setHeader("Authorization", "Token " + authToken);
        if (postData != null && method == HttpMethod.POST) {
            ((HttpPost)request).setEntity(postData);
        }

        HttpResponse response = httpClient.execute(request, 20000);
        return response;
    }

    /**
     * Looks up what can be bought for a phone number. On 200, the body's cell, province and
     * carrier, plus each entry of its products array, become a CellInfo. Every field is read with
     * getString or getJSONArray, so a missing key throws and the whole call reports code 1.
     */
    @Override
    public OrderResponse getCellProducts(String cell, String authToken) {
        OrderResponse response;
        // Seconds since the epoch, as a decimal string; every request in this class carries such a
        // timestamp parameter.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RequestBuilder builder = new RequestBuilder(urlConfig.getItem(urlConfig.rechargeProduct).getUrl());
        builder.setSigned(true);
        builder.addExtraParam("cell", cell);
        builder.addExtraParam("timestamp", timestamp);

        try {
            HttpResponse httpResponse = sendRequest(builder.build(), authToken, HttpMethod.GET, null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(result);
                CellInfo cellInfo = new CellInfo(jsonObject.getString("cell"), 
                                            jsonObject.getString("province"),
                                            jsonObject.getString("carrier")); 
                JSONArray productJsonArray = jsonObject.getJSONArray("products");
                for (int i = 0; i < productJsonArray.length(); i++) {
                    JSONObject productJsonObject = productJsonArray.getJSONObject(i);
                    cellInfo.addProduct(productJsonObject.getString("id"),
                                            productJsonObject.getString("name"),
                                            productJsonObject.getString("credit"),
                                            productJsonObject.getString("price"));
                }
                response = new OrderResponse(0, cellInfo);
            } else {
                // A non-200 body must hold an error object with an integer code; if the body is
                // not JSON or lacks that object, the catch below yields code 1 instead.
                JSONObject jsonObject = new JSONObject(result).getJSONObject("error");
                response = new OrderResponse(jsonObject.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }

    /**
     * Creates a paid order for a product and phone number through a signed POST with no body, the
     * parameters travelling in the query. On 200, the reply's transaction_id and total, plus two
     * strings from its notify object, become a PaymentInfo.
     */
    @Override
    public OrderResponse createOrder(String productId, String cell, String authToken) {
        OrderResponse response;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RequestBuilder builder = new RequestBuilder(urlConfig.getItem(urlConfig.orderCreate).getUrl());
        builder.setSigned(true);
        builder.addExtraParam("product_id", productId);
        builder.addExtraParam("cell", cell);
        builder.addExtraParam("timestamp", timestamp);
        
        try {
            HttpResponse httpResponse = sendRequest(builder.build(), authToken, HttpMethod.POST, null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject notifyJsonObject = jsonObject.getJSONObject("notify");
                PaymentInfo paymentInfo = new PaymentInfo(jsonObject.getString("transaction_id"),
                                            jsonObject.getString("total"),
                                            notifyJsonObject.getString("alipay"),
                                            notifyJsonObject.getString("sohupay")); 
                response = new OrderResponse(0, paymentInfo);
            } else {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("error");
                response = new OrderResponse(jsonObject.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }
    
    /**
     * Exchanges a refresh token for a new token pair. The POST goes through
     * httpClient.postResponse, not sendRequest, so no Authorization header is added here.
     */
    @Override
    public OrderResponse refreshToken(String refreshToken) {
        OrderResponse response;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RequestBuilder builder = new RequestBuilder(urlConfig.getItem(urlConfig.tokenRefresh).getUrl());
        builder.setSigned(true);
        builder.addExtraParam("refresh_token", refreshToken);
        builder.addExtraParam("timestamp", timestamp);
        
        try {
            HttpResponse httpResponse = httpClient.postResponse(builder.build(), (HttpEntity) null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(result);
                // The expiry is read from the key spelled valid_util; a reply without it, or
                // without either token, throws and maps to code 1.
                AuthToken authToken = new AuthToken("",
                                            jsonObject.getString("token"),
                                            jsonObject.getString("refresh_token"),
                                            jsonObject.getString("valid_util"));
                response = new OrderResponse(0, authToken);
            } else {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("error");
                response = new OrderResponse(jsonObject.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }

    /**
     * Lists the products on offer. Each reply entry's id, name, price and phone become an
     * ExpressProduct, kept in reply order.
     */
    @Override
    public OrderResponse getProducts(String authToken) {
        OrderResponse response;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RequestBuilder builder = new RequestBuilder(urlConfig.getItem(urlConfig.lifeExpress).getUrl());
        builder.setSigned(true);
        builder.addExtraParam("timestamp", timestamp);

        try {
            HttpResponse httpResponse = sendRequest(builder.build(), authToken, HttpMethod.GET, null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            // The body is parsed before the status check, so a 200 reply that is not JSON also
            // ends as code 1, like an unreadable error reply.
            JSONObject jsonObject = new JSONObject(result);
            if (responseCode == 200) {
                // An empty products array yields an empty list with code 0, not null.
                List<ExpressProduct> products = new ArrayList<ExpressProduct>();
                JSONArray productsJsonArray = jsonObject.getJSONArray("products");
                for (int i = 0; i < productsJsonArray.length(); i++) {
                    JSONObject product = productsJsonArray.getJSONObject(i);
                    ExpressProduct expressProduct = new ExpressProduct(product.getString("id"),
                                                                product.getString("name"),
                                                                product.getString("price"),
                                                                product.getString("phone"));
                    products.add(expressProduct);
                }
                response = new OrderResponse(0, products);
            } else {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                // code 42 gets no special handling
                if(errorObj.getInt("code") == 42){
                }
                response = new OrderResponse(errorObj.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }

    /**
     * Places an express order with the sender's contact details, all sent as query parameters of a
     * POST with no body. The signature is computed over the raw values, while the URL carries
     * province, city, district and address URL-encoded; phone, product id and timestamp go out
     * unencoded.
     */
    @Override
    public OrderResponse submitOrder(String productId, String mail_telphone, String mail_province, String mail_city,
                                        String mail_district, String mail_address, String authToken) {
        OrderResponse response;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // TreeMap keeps keys sorted, so the query string lists them alphabetically: product_id,
        // sender_address, sender_city, sender_district, sender_province, sender_telphone, sig,
        // timestamp.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("product_id", productId);
        params.put("sender_telphone", mail_telphone);
        params.put("sender_province", mail_province);
        params.put("sender_city", mail_city);
        params.put("sender_district", mail_district);
        params.put("sender_address", mail_address);
        params.put("timestamp", timestamp);

        // Holds the same keys as params plus sig. Only the four free-text fields are encoded here,
        // so a parameter added to one map must be added to the other, or the signature and the URL
        // will disagree.
        Map<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("product_id", productId);
        urlParams.put("sender_telphone", mail_telphone);
        urlParams.put("sender_province", RequestSigner.urlEncode(mail_province));
        urlParams.put("sender_city", RequestSigner.urlEncode(mail_city));
        urlParams.put("sender_district", RequestSigner.urlEncode(mail_district));
        urlParams.put("sender_address", RequestSigner.urlEncode(mail_address));
        urlParams.put("timestamp", timestamp);
        urlParams.put("sig", RequestSigner.sign(params));

        // buildUrl cannot return null here, because urlParams always has eight entries.
        String createUrl = buildUrl(urlConfig.getItem(urlConfig.orderCreateRetry).getUrl().toString(), urlParams); 
        try {
            HttpResponse httpResponse = sendRequestTo(createUrl, authToken, HttpMethod.POST, null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(result);
                // Reads order_id, total and order_status into the three-argument PaymentInfo;
                // these are different keys from those of createOrder's reply.
                PaymentInfo paymentInfo = new PaymentInfo(jsonObject.getString("order_id"),
                                            jsonObject.getString("total"),
                                            jsonObject.getString("order_status")); 
                response = new OrderResponse(0, paymentInfo);
            } else {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("error");
                response = new OrderResponse(jsonObject.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }
    
    /**
     * Fetches orders filtered by family=life and genus=express. It builds one ExpressOrder for
     * each entry in the reply's orders array, in reply order.
     */
    @Override
    public OrderResponse getOrders(String authToken) {
        OrderResponse response;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RequestBuilder builder = new RequestBuilder(urlConfig.getItem(urlConfig.orderRoot).getUrl());
        builder.setSigned(true);
        builder.addExtraParam("family", "life");
        builder.addExtraParam("genus", "express");
        builder.addExtraParam("timestamp", timestamp);

        try {
            HttpResponse httpResponse = sendRequest(builder.build(), authToken, HttpMethod.GET, null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            JSONObject jsonObject = new JSONObject(result);
            if (responseCode == 200) {
                List<ExpressOrder> orders = new ArrayList<ExpressOrder>();
                JSONArray ordersJsonArray = jsonObject.getJSONArray("orders");
                for (int i = 0; i < ordersJsonArray.length(); i++) {
                    JSONObject orderJsonObject = ordersJsonArray.getJSONObject(i);
                    JSONArray productJsonArray = orderJsonObject.getJSONArray("products");
                    // Only the first product of each order is read. An order whose products array
                    // is empty makes getJSONObject(0) throw, and the whole list call then returns
                    // code 1.
                    JSONObject productJsonObject = productJsonArray.getJSONObject(0);
                    // tracking_id is optional and becomes null when absent; has() is checked first
                    // because getString would throw on a missing key.
                    String trackingId = productJsonObject.has("tracking_id") ? productJsonObject.getString("tracking_id") : null;
                    // The product's name goes into the contact's company field. The sender_ fields
                    // are URL-decoded, the mirror of the encoding that submitOrder applies to the
                    // free-text ones.
                    ExpressContact contact = new ExpressContact(productJsonObject.getString("id"),
                                                                productJsonObject.getString("name"),
                                                                trackingId,
                                                                RequestSigner.urlDecode(productJsonObject.getString("sender_telphone")),
                                                                RequestSigner.urlDecode(productJsonObject.getString("sender_province")),
                                                                RequestSigner.urlDecode(productJsonObject.getString("sender_city")),
                                                                RequestSigner.urlDecode(productJsonObject.getString("sender_district")),
                                                                RequestSigner.urlDecode(productJsonObject.getString("sender_address")));
                    ExpressOrder order = new ExpressOrder(orderJsonObject.getString("id"),
                                                                orderJsonObject.getString("status"),
                                                                orderJsonObject.getString("updated"),
                                                                orderJsonObject.getString("created"),
                                                                contact); 
                    orders.add(order);
                }
                response = new OrderResponse(0, orders);
            } else {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                // code 42 gets no special handling
                if(errorObj.getInt("code") == 42){
                }
                response = new OrderResponse(errorObj.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }

    /**
     * Fetches one order, with its id appended to the endpoint as a path segment. The reply object
     * is itself the order and is parsed the same way as each entry in getOrders.
     */
    @Override
    public OrderResponse getOrder(String orderId, String authToken) {
        OrderResponse response;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RequestBuilder builder = new RequestBuilder(urlConfig.getItem(urlConfig.orderRootAlt).getUrl());
        builder.setSigned(true);
        builder.appendPath(orderId);
        builder.addExtraParam("timestamp", timestamp);

        try {
            HttpResponse httpResponse = sendRequest(builder.build(), authToken, HttpMethod.GET, null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            JSONObject jsonObject = new JSONObject(result);
            if (responseCode == 200) {
                JSONArray productJsonArray = jsonObject.getJSONArray("products");
                // As in getOrders, only the first product is read, and an empty products array
                // ends in code 1.
                JSONObject productJsonObject = productJsonArray.getJSONObject(0); 
                String trackingId = productJsonObject.has("tracking_id") ? productJsonObject.getString("tracking_id") : null;
                ExpressContact contact = new ExpressContact(productJsonObject.getString("id"),
                                                            productJsonObject.getString("name"),
                                                            trackingId,
                                                            RequestSigner.urlDecode(productJsonObject.getString("sender_telphone")),
                                                            RequestSigner.urlDecode(productJsonObject.getString("sender_province")),
                                                            RequestSigner.urlDecode(productJsonObject.getString("sender_city")),
                                                            RequestSigner.urlDecode(productJsonObject.getString("sender_district")),
                                                            RequestSigner.urlDecode(productJsonObject.getString("sender_address")));
                ExpressOrder order = new ExpressOrder(jsonObject.getString("id"),
                                                            jsonObject.getString("status"),
                                                            jsonObject.getString("updated"),
                                                            jsonObject.getString("created"),
                                                            contact); 
                response = new OrderResponse(0, order);
            } else {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                // code 42 gets no special handling
                if(errorObj.getInt("code") == 42){
                }
                response = new OrderResponse(errorObj.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }

    /**
     * Cancels an order through a signed PUT that carries order_id as a query parameter and no
     * body.
     */
    @Override
    public OrderResponse cancelOrder(String orderId, String authToken) {
        OrderResponse response;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RequestBuilder builder = new RequestBuilder(urlConfig.getItem(urlConfig.orderCancel).getUrl());
        builder.setSigned(true);
        builder.addExtraParam("order_id", orderId);
        builder.addExtraParam("timestamp", timestamp);

        try {
            HttpResponse httpResponse = sendRequest(builder.build(), authToken, HttpMethod.PUT, null);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            // The body is parsed even though a successful reply's content is not used, so a 200
            // with a non-JSON body is reported as code 1, not as success.
            JSONObject jsonObject = new JSONObject(result);
            if (responseCode == 200) {
                // Success carries null data, so the code alone signals the outcome.
                response = new OrderResponse(0, null);
            } else {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                // code 42 gets no special handling
                if(errorObj.getInt("code") == 42){
                }
                response = new OrderResponse(errorObj.getInt("code"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new OrderResponse(1, null);
        }
        return response;
    }
}
