package com.velberen.queue;

import android.os.Bundle;
import android.text.TextUtils;

import com.velberen.error.AuthFailureError;
import com.velberen.error.VolleyError2;
import com.velberen.queue.base.CacheEntry;
import com.velberen.queue.impl.RetryPolicy;
import com.lormetec.apt.service.http.ErrorListener;
import com.lormetec.util.Logger2;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all network requests.
 * 所有网络请求的基类
 *
 * @param <T> The type of parsed response this request expects.
 *            此请求希望解析响应的类型。
 */
public abstract class Request<T> implements Comparable {
    /**
     * Default encoding for POST or PUT parameters. See
     * {@link #getParamsEncoding()}.
     * POST或PUT参数的默认编码。查看{@link #getParamsEncoding()}
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Supported request methods.
     * 支持的请求方式
     */
    public interface Method {
        /**
         * Only GET and POST exist. EncryptDispatcher turns every encrypted request into a POST.
         */
        int GET = 0;
        int POST = 1;
    }

    /**
     * Request method of this request.
     * <p/>
     * 请求方式
     */
    private int method;

    /**
     * URL of this request.
     * 此请求的URL
     */
    private final String originalUrl;
    /**
     * Once set, getUrl returns this instead of originalUrl. EncryptDispatcher sets it to either
     * the URL with parameters appended or the fixed encryption url.
     */
    private String redirectUrl;

    /**
     * Listener interface for errors. 错误监听器接口
     */
    private ErrorListener errorListener;

    /**
     * Sequence number of this request, used to enforce FIFO ordering. 这个请求的序列号,用于实施先进先出排序。
     */
    private Integer sequence;

    /**
     * CacheEntry for this request.
     */
    private CacheEntry cacheEntry;

    /**
     * Request queue for this request.  此请求的请求队列。
     */
    private RequestQueue2 requestQueue;

    /**
     * Indicates whether this request has been canceled. 指示此请求是否已被取消。
     */
    private boolean canceled = false;

    /**
     * Whether or not a response has been delivered for this request yet.指示此请求是否已被送出一个响应。
     */
    private boolean responseDelivered = false;
    private boolean cacheable = false;

    /**
     * Defaults to true, so every request is encrypted unless it opts out.
     */
    private boolean needEncrypt = true;

    /**
     * EncryptDispatcher sets this to the encrypted string, and getBody turns it into bytes.
     */
    private String body;

    private boolean deliverOnBackground = false;

    /**
     * Creates a new request with the given method.
     * 创建一个新的给定的方法请求
     *
     * @param method        the request {@link Method} to use 该方法用于请求
     * @param url           URL to fetch the response at 以获取响应的URL
     * @param errorListener Error listener, or null to ignore errors  错误监听
     */
    public Request(int method, String url, ErrorListener errorListener) {
        this.method = method;
        this.originalUrl = url;
        this.errorListener = errorListener;
        // Every request starts with a RetryPolicy as its CacheEntry, so getTrafficStatsTag has an
        // entry to ask unless a caller replaces it with null.
        setCacheEntry(new RetryPolicy());
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }

    public void setCacheable(boolean is) {
        this.cacheable = is;
    }

    public boolean getCacheable() {
        return this.cacheable;
    }

    public void setNeedEncrypt(boolean need) {
        this.needEncrypt = need;
    }

    public boolean getNeedEncrypt() {
        return this.needEncrypt;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Background delivery hands the answer to the listeners on the network thread; otherwise they
     * get it on the main thread.
     */
    public void setDeliverOnBackground(boolean deliverOnBackground) {
        this.deliverOnBackground = deliverOnBackground;
    }

    public boolean isDeliverOnBackground() {
        return deliverOnBackground;
    }

    public Request<?> setCacheEntry(CacheEntry entry) {
        cacheEntry = entry;
        return this;
    }

    /**
     * Associates this request with the given queue. The request queue will be
     * notified when this request has finished. 把这个请求与给定的队列关联。
     * 当这个请求已经完成时，将通知请求队列
     *
     * @return
     */
    public Request<?> setRequestQueue(RequestQueue2 requestQueue2) {
        requestQueue = requestQueue2;
        return this;
    }

    /**
     * Sets the sequence number of this request. Used by
     * {@link RequestQueue2}.
     * 设置此请求的序列号。 被使用的组件 {@link RequestQueue2}
     *
     * @return This Request object to allow for chaining.
     */
    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /**
     * Returns the URL of this request. 返回请求的url
     */
    public String getUrl() {
        return ((redirectUrl != null) ? redirectUrl : originalUrl);
    }

    public void setRedirectUrl(String url) {
        this.redirectUrl = url;
    }

    /**
     * Returns true if this request has been canceled.
     * 如果请求已经取消，则返回true
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Returns a list of extra HTTP headers to go along with this request. Can throw {@link AuthFailureError} as authentication may be required to
     * provide these values.
     *
     * @throws AuthFailureError In the event of auth failure 返回要与此请求一起使用的一个额外的HTTP头的列表。
     *                          可以看到{@link AuthFailureError} 身份验证或可能需要提供的值。
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /**
     * Returns a Map of parameters to be used for a POST or PUT request.
     * 返回一组参数用于POST或PUT请求
     * Can throw {@link AuthFailureError} as authentication may be required to provide these values.
     *
     * <p>Note that you can directly override {@link #getBody()} for custom data.</p>
     *
     * @throws AuthFailureError in the event of auth failure
     */
    protected Bundle getParams() throws AuthFailureError {
        return null;
    }

    /**
     * Returns the encoding used in the content type returned by {@link #getBodyContentType()}.
     * 返回 {@link #getBodyContentType()} 中使用的编码
     *
     * @return The encoding to use, e.g. "UTF-8"
     */
    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * Returns the content type of the POST or PUT body.
     * 返回POST或PUT body的内容类型
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * Returns the raw POST or PUT body to be sent, or null if no body was set.
     * 返回要发送的POST或PUT body
     */
    public byte[] getBody() {
        // A null or empty body gives null, not an empty array. String.getBytes() uses the platform
        // default charset, not getParamsEncoding.
        return !TextUtils.isEmpty(body) ? body.getBytes() : null;
    }

    /**
     * Priority values.  Requests will be processed from higher priorities to lower priorities, in FIFO order.
     * 优先值 请求将从高优先级到低优先级进行处理，以FIFO（先进先出）的顺序。
     */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     * 返回这个请求的优先级
     * 默认情况下为{@link Priority#NORMAL}
     */
    public Priority getPriority() {
        // With every request at NORMAL, queue order falls back to sequence numbers, i.e. FIFO.
        return Priority.NORMAL;
    }

    /**
     * Returns the value reported by the {@link CacheEntry} of this request.
     */
    public final int getTrafficStatsTag() {
        return cacheEntry.getTrafficStatsTag();
    }

    /**
     * @return The {@link CacheEntry} of this request.
     */
    public CacheEntry getCacheEntry() {
        return cacheEntry;
    }

    /**
     * Mark this request as having a response delivered on it.  This can be
     * used later in the request's lifetime for suppressing identical responses.
     * <p/>
     * 标记此请求是否有响应被发送。 这里可以使用在请求的生命周期中压制相同的响应。
     */
    public void markDelivered() {
        responseDelivered = true;
    }

    /**
     * Returns true if this request has had a response delivered for it.判断此请求是否有响应被发送
     */
    public boolean hasHadResponseDelivered() {
        return responseDelivered;
    }

    /**
     * Subclasses must implement this to parse the raw network response and return an appropriate response type. This method will be called from a
     * worker thread.
     * 方法必须实现这个解析的原始网络响应和返回一个适当的响应类型。这种方法将被称为从一个工作线程。
     *
     * @param response Response from the network
     * @return The parsed response, or null in the case of an error
     */
    protected abstract Response2<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Subclasses can override this method to parse 'networkError' and return a more specific error.
     * 子类可以覆盖该方法来解析 ‘networkError’ 并返回一个更具体的错误
     *
     * <p>The default implementation just returns the passed 'networkError'.</p>
     * 默认的实现只是返回传递的 ‘networkError’
     *
     * @param volleyError the error retrieved from the network
     * @return an NetworkError augmented with additional information
     */
    protected VolleyError2 parseNetworkError(VolleyError2 volleyError) {
        return volleyError;
    }

    /**
     * Subclasses must implement this to perform delivery of the parsed response to their listeners.
     * 子类必须实现这个解析执行往他们的监听器发送响应。
     *
     * @param response The parsed response returned by
     *                 {@link #parseNetworkResponse(NetworkResponse)}
     */
    public abstract void deliverResponse(T response, Map<String, String> headers);

    /**
     * Notify request when delivery error occurs.
     * 当请求发送错误时发出通知
     */
    public void deliverError(VolleyError2 error) {
        // A null listener means errors are dropped.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * Our comparator sorts from high to low priority, and secondarily by sequence number to provide FIFO ordering.
     * 我们的比较器从高到低优先级进行排序，其次是序列号提供先进先出排序
     */
    public int compareTo(Object other) {
        // Unchecked cast: comparing with anything other than a Request throws ClassCastException.
        return compareWith((Request<T>) other);
    }

    /**
     * Example: HIGH (ordinal 2) against NORMAL (ordinal 1) gives 1 - 2 = -1, so HIGH sorts first.
     * At equal priority, sequences 5 and 7 give -2, so the earlier request goes first.
     */
    public int compareWith(Request<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        // 高优先级的请求是“更少的”，所以他们被从大到小排序。
        // 相等优先级的请求按序列号排序来提供先进先出排序
        return (left == right) ? this.sequence - other.sequence : right.ordinal() - left.ordinal();
    }

    public void addMarker(String tag) {
        // Checked first so the log string is only built when verbose logging is on.
        if (Logger2.verbose) {
            Logger2.verbose("Request", "[REQUEST=" + this.hashCode() + ", " + getClass().getName() + "][url=" + getUrl() + "][tag=" + tag + "]");
        }
    }

    /**
     * Notifies the request queue that this request has finished (successfully or with error).
     * 通知请求队列，该请求已经完成（成功或错误）
     */
    public void finish(final String tag) {
        // Without a queue, finish only logs and keeps the listener. With one, the listener is
        // cleared after the queue is notified, so any later deliverError does nothing.
        if (requestQueue != null) {
            requestQueue.finish(this);
            clearListener();
        }
        addMarker(tag);
    }

    protected void clearListener() {
        errorListener = null;
    }
}
